/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds with a seconds label and a progress bar, and then opens
 * the next pause screen. Pausing, resuming, the lifecycle, the dialogs and the navigation buttons
 * all work through the shared isPaused, isCanceled and timeRemaining fields. A running
 * CountDownTimer cancels itself on the first tick that sees either flag set, and the Continuar
 * button builds a fresh timer from timeRemaining. Voice cues and a whistle depend on the "voz" and
 * "pito" default preferences, and a bottom ad banner is shown unless a stored subscription flag
 * hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that stops the exercise. The running timer checks it on each 100 ms
     * tick and cancels itself, so setting it takes effect within about one tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (Atras, Siguiente, the dialog's exit) and cleared
     * only by Continuar. Like isPaused, it stops onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0 and becomes the
     * start value of every timer that Continuar builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running, so that onStart resumes it
     * exactly once.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is also the base of the divisor that turns remaining
     * milliseconds into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when this flag is still false. After an
        // interrupted run it clears the flag and simulates a Continuar press, which rebuilds the
        // timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted here, so a screen the user
        // paused stays paused when it comes back. The timer is cancelled directly rather than on
        // its next tick, so it stops at once.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so the back key never closes the screen directly. It opens
        // the close dialog and pauses the countdown.
        new MainActivity12.DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*********** Subscription Managment Start ***********/

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in their own private preference file, separate from the default
        // preferences that hold the voz and pito settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, which is treated as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /********** Subscription Managment end *****************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Variables para intent compartido
        ejercicioName = getResources().getString(R.string.barra_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_22);
        ejercicioGif = "barra_m7_22.gif";
        ejercicioVideo = "G82bd1oOk1E";
        ejercicioNext = getResources().getString(R.string.barra_m6_1);

        // Rutina Section
        ImageView rutinas = (ImageView) findViewById(R.id.image);
        rutinas.setImageResource(R.drawable.clases_b_09);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF asset is read into memory and handed to the view as bytes. If opening or
        // reading fails, the exception is ignored and the view shows no animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Variables para el detalle del ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Ejercicio + info
        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Gif parado
                gifImageView.stopAnimation();
                // Because isPaused is already set when the detail screen stops this one, onStop
                // schedules no resume. The countdown stays paused on return until Continuar is
                // pressed.
                isPaused = true;

                //Abrir detalle del ejercicio
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 35, progress = millis / 350: 35000 ms gives 100, 17500 ms gives 50, and the last
        // 349 ms give 0.
        duration = Integer.parseInt("35");

        //Boton Informacion Clases
        ImageView info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno12(MainActivity12.this);
            }
        });

        //Initialize the bottom AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Visibility depends only on the monthly key. When it is true the banner is hidden and the
        // inner checks repeat the same setting; otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Boton Continuar
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no unpaused tick has run yet, this is still 0.
                long currentTimeInMillis = timeRemaining;
                // Each press of Continuar builds a new timer from timeRemaining rather than
                // restarting the old one, which is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(currentTimeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause button works by letting the running timer cancel itself on its
                        // next tick. That tick leaves timeRemaining at the last value shown, so
                        // Continuar can resume from there.
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34950 ms shows "34" and the label
                            // reads "0" during the final second.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The voice cue is on unless the "voz" preference has been saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Boton Pausa
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // isCanceled stays false here, so Continuar and the rest of the screen behave as
                // for a plain pause.
                isPaused = true;
            }
        });

        //Boton Atras
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so that the countdown stops on its next tick and the onStop
                // that follows finish schedules no resume. The previous pause screen then replaces
                // this one with no transition animation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text + text1);
                }
                // Mover activity
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Boton Siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // Same stopping steps as Atras, but it announces ejercicioNext and goes to
                // Pause_13, the same screen a finished countdown opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text1 = ejercicioNext;
                    ttsManager.initQueue(text + text1);
                }
                // Mover activity
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Boton Cerrar
        ImageView btn = findViewById(R.id.buttonClose);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same behaviour as the back key: the dialog opens and the countdown pauses until
                // Continuar is pressed.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Boton Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so returning from the chooser does not resume it
                // automatically.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while its value shrinks toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners that use it are registered but before onCreate returns, so
        // it exists before any click is handled.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms, ticking every 100 ms. This first timer starts without any
        // Continuar press; every later one is built by Continuar.
        long initialTimeInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(initialTimeInMillis, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    /**
     * Builds and shows the close-routine dialog as a side effect of construction; callers discard
     * the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the class screen, then dismisses the dialog and finishes this one.
                    // isCanceled makes the timer stop on its next tick.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno5.class));
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown remains paused until the screen's
                    // own Continuar button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called by whichever timer reaches zero. It empties the bar, optionally whistles and
     * announces the next exercise, then replaces this screen with Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text1 = ejercicioNext;
            ttsManager.initQueue(text + text1);
        }
        // Mover activity
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner.
     * Both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the screen's lifecycle to the banner so that it resumes, pauses and is
        // destroyed along with the activity. Each call is skipped if no banner view was found.
        super.onResume();
        // Resume the AdView objects
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        // Pause the AdView objects
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
