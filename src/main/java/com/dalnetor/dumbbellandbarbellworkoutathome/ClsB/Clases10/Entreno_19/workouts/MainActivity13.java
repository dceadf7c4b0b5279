/*
 * Runs one timed exercise screen of a workout: it shows the exercise's name and animated GIF,
 * counts down from 35 seconds with a progress bar and spoken cues, then moves on to the Pause_14
 * screen. Pausing works through the shared isPaused and isCanceled flags: setting either one makes
 * the next timer tick cancel the timer, and timeRemaining keeps the last value, so the continue
 * button can start a fresh timer from there. onStop and onStart use resumeOnStart to pause and
 * resume around the activity going out of view. Subscription flags stored in preferences decide
 * whether the bottom banner loads and whether the exit dialog shows the interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The countdown, the button handlers and the exit dialog all share this activity's fields, and
 * they talk to each other only through the flags below.
 */
public class MainActivity13 extends AppCompatActivity {

    /**
     * Added as a test device to every ad request built here, both for the banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Named preference store that holds the subscription booleans, separate from the default
     * preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Once set, this makes the running timer cancel itself on its next tick; the continue button
     * clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen, so a timer that is still running stops on its next tick
     * instead of calling onCountdownFinish.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds still left, written only by ticks that run while not paused; it starts at 0, so
     * it holds a useful value only after at least one tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running timer, so that onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the store can be read only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();

    }

    public boolean getSubscribeItemValueFromPref(String subscripiotnId) {
        // An id that was never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(subscripiotnId, false);
    }

    public void saveSubscribeItemValueToPref(String subscripiotnId,
                                             boolean value) {
        // commit writes to the store right away; the boolean it returns is not used.
        getPreferenceEditObject().putBoolean(subscripiotnId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Bloquear la orientacion en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Nombre del ejercicio que se muestra
        ejercicioName = getResources().getString(R.string.man_m6_13);

        //Texto del cuadro de dialogo (Descripcion del ejercicio)
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);

        //Gif que muestra el ejercicio
        ejercicioGif = "man_m6_13.gif";

        //Video del ejercicio
        ejercicioVideo = "eYD9KZj9yP8";

        //Nombre del siguiente ejercicio, que se muestra en la pausa
        ejercicioNext = getResources().getString(R.string.man_m6_13);



        //IMAGEN DEL EJERCICIO
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        ImageView ejerc = findViewById(R.id.ejer13);
        ejerc.setImageResource(R.drawable.ic_tool_8);

        //NOMBRE DEL EJERCICIO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //CARGAR LA IMAGEN GIF
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view; if the asset fails to open, the
        // exception is ignored and the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ASIGNAR A UN STRING LOS VALORES DE LAS VARIABLES DE TEXTO PARA PASAR AL ACTIVITY DE INFORMACIÓN DEL EJERCICIO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //BOTON PARA ACCEDER AL INFO DEL EJERCICIO
        LinearLayout info = findViewById(R.id.info);
        // Pauses through the flag and opens the detail screen with the exercise's data; when the
        // user comes back, onStop has seen isPaused and did not set resumeOnStart, so the timer
        // waits for the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) settings,
        // both of which default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "35";

        // Exercise length in seconds; it sets the first timer's total and is the divisor used in
        // the progress formula.
        duration = Integer.parseInt(time);

        ImageView info1 = findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is only created and not kept, so its constructor alone must
                // open the dialog.
                DialogInfoClase9Entreno8 dialogo1 = new DialogInfoClase9Entreno8(MainActivity13.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and otherwise
        // the banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer first, so that two timers never tick at once and
                // update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded timeRemaining; for example, a pause at 20400 ms
                // resumes with 20400 ms left and shows 20.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a 0 to 100 value: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate, but that still happens before any click
                // can reach this handler.
                if (sharedPref.getBoolean("voz", true)) {
                    String fin = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(fin);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String dialogo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(dialogo);
                }
                // Pausing only sets the flag; the timer actually stops when its next tick sees the
                // flag and cancels itself.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer cancels on its next tick and can never
                // reach onCountdownFinish after this screen has been left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String dialogo = getResources().getString(R.string.pausa);
                    String dialogo1 = ejercicioName;
                    ttsManager.initQueue(dialogo + dialogo1);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Calling finish after the jump removes this screen from the back stack; the zero
                // transition above turns off the animation.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String dialogo = getResources().getString(R.string.pausa);
                    String dialogo1 = ejercicioNext;
                    ttsManager.initQueue(dialogo + dialogo1);
                }
                // Skipping ahead goes to the same Pause_14 screen that the countdown reaches when
                // it ends.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation; the timer pauses on its next tick until the user
                // continues or leaves.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated by 180 degrees, so its falling progress value drains in the flipped
        // direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager must exist before any handler calls initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // progressBar and textView are assigned just above because the very first tick writes to
        // them; the first run uses the full duration, 35 × 1000 = 35000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //-----------------ANUNCIO_INTERSTICIAL--------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean Loadedinterstitial = mInterstitialAd.isLoaded();
        // After each interstitial is closed, a new one is requested, so there is one loading for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //---------------------------------------------------------

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes by clicking the continue button, so the timer is rebuilt from timeRemaining just
        // as a manual resume would do.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This only acts on a timer that is actually running; a screen the user paused stays
        // paused when it comes back into view.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the same exit confirmation as the close button instead of leaving
        // right away.
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to 0 because the last tick may have left it at a small nonzero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String dialogo = getResources().getString(R.string.pausa);
            String dialogo1 = ejercicioNext;
            ttsManager.initQueue(dialogo + dialogo1);
        }
        // Moves on to the next pause screen and finishes this one, the same way the right button
        // does.
        startActivity(new Intent(MainActivity13.this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The listener callbacks are empty, so loading the banner has no side effects on the rest of
     * the screen.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        // Forwards the lifecycle to the banner; it stays null-checked even though onCreate assigns
        // it.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Called once from onCreate and again after each close, so each show is followed by a
        // fresh load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //DIALOGO
    private class DialogCerrarRutina{
        /**
         * Builds the dialog, wires it up and shows it, all in the constructor; callers only need
         * to create an instance.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, which leaves the timer
            // paused, just like the continue and close buttons do.
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno19.class));
                    // Only the monthly flag decides whether the interstitial is shown before
                    // leaving; the nested reads do not change that outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as canceled before finishing, so a timer that is still
                    // running cannot reach onCountdownFinish and open the pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog shows at once, at the moment the object is created.
            dialog.show();
        }
    }

}
