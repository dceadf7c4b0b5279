/*
 * Runs one timed exercise screen of a circuit: exercise title, an animated GIF from assets, and a
 * 35-second countdown with a progress bar, a seconds label, optional spoken prompts and a whistle.
 * Buttons, lifecycle callbacks and the close dialog share a pause flag that stops the running
 * timer on its next tick. The continue button builds a fresh timer from the saved remaining time.
 * The countdown ending or the right arrow opens Pause_6, and the left arrow opens Pause_5.
 * Subscription flags from a private preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in whole seconds, used both for the timer length and for scaling the
     * progress bar.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Either flag being true makes the next onTick cancel the timer, so setting isPaused is how
     * every button and dialog stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by an unpaused tick; the continue button starts its new
     * timer from this value, so it must be kept current on each tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so that onStart restarts it
     * automatically instead of leaving it paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    //Bottom banner
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this named private file, separate from the default preferences
     * that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE,
                MODE_PRIVATE).edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a flag that was never stored counts as not subscribed.
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously, so the flag is on disk before this method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m7_34);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_34);
        ejercicioGif = "man_m7_34.gif";
        ejercicioVideo = "LyRT_si_a7k";
        ejercicioNext = getResources().getString(R.string.man_m7_34);

        //Imagen fondo de pantalla
        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_09);

        //Título ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because the GIF view is fed raw bytes; if the file
            // cannot be opened the exception is swallowed and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous click listener below capture the exercise data.
        final String titulo_ejercicio = ejercicioName;
        final String desc_ejercicio = ejercicioDesc;
        final String gif_ejercicio = ejercicioGif;
        final String video_ejercicio = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_tool_8);
        // ######  INFORMADOR DEL EJERCICIO ######
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; it only resumes when the user
                // taps continue.
                isPaused = true;
                Intent Info = new Intent(MainActivity5.this, DetailActCls.class);
                Info.putExtra("titulo", titulo_ejercicio);
                Info.putExtra("desc", desc_ejercicio);
                Info.putExtra("gif", gif_ejercicio);
                Info.putExtra("video", video_ejercicio);
                startActivity(Info);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String DURAION = "35";
        // 35 seconds gives a starting timer of 35 × 1000 = 35000 ms.
        duration = Integer.parseInt(DURAION);

        // ######  INFORMADOR DEL CIRCUITO ######
        ImageView info_circuito = (ImageView) findViewById(R.id.buttonInfoClases);
        info_circuito.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Verifica si el usuario se suscribe
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            } else {
                setUpBottomBanner();
            }

        // ### CONTINUAR ENTRENO ###
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so two timers never tick the
                // same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer is rebuilt from timeRemaining, so the countdown continues where the
                // last unpaused tick left it and does not restart at 35 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is a percentage of the full length: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int calc = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(calc);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but click handlers only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(txt);
                }
            }
        });

        // ### PAUSAR ENTRENO ###
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                // The flag is set after the spoken prompt, and the timer stops on its next tick,
                // so up to about 100 ms more may count down.
                isPaused = true;
            }
        });

        // ## IZQUIERDA PAUSAR ##
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well as isPaused is set, so the timer stays stopped while the
                // activity is finishing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtPausa = getResources().getString(R.string.pausa);
                    String txtEjercicioPausa = ejercicioName;
                    String txt = txtPausa + txtEjercicioPausa;
                    ttsManager.initQueue(txt);
                }
                Intent iInicio = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(iInicio);
                // Zero animations make the move to the pause screen instant.
                overridePendingTransition(0,0);
                finish();
            }
        });

        // ## DERECHA PAUSAR ##
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtPausa = getResources().getString(R.string.pausa);
                    String txtEjercicioPausa = ejercicioNext;
                    String txt = txtPausa + txtEjercicioPausa;
                    ttsManager.initQueue(txt);
                }
                Intent iInicio = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(iInicio);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // ---- Call the dialog to close ----
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building the dialog object shows it at once; the timer is paused whether the
                // user then leaves or stays.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // ---- Call the dialog to share with friends ----
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // BARRA DE PROGRESO DE CUENTA ATRÁS
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar so that the falling progress drains in the opposite
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //  ******** INSTANCE THE CLASS TTSMANAGER
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run uses the full length; later runs started by the continue button use
        // timeRemaining instead.
        final long totalDuration = (duration*1000);
        countDownTimer = new CountDownTimer(totalDuration , 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the label, so 34999 ms shows 34, and the last
                    // second before finishing shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    int calc = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(calc);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

//Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so another ad is loading for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every return to the foreground, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue button rebuilds the timer from timeRemaining and speaks the
            // resume prompt if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina cerrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the countdown reaches its end; the whistle and the spoken next-exercise prompt
     * each depend on a default-preference setting that reads as true when unset.
     */
    private void onCountdownFinish() {
        // The last tick may leave a small value on the bar, so it is cleared explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String txtPausa = getResources().getString(R.string.pausa);
            String txtEjercicioPausa = ejercicioNext;
            String txt = txtPausa + txtEjercicioPausa;
            ttsManager.initQueue(txt);
        }

        Intent iInicio = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(iInicio);
        overridePendingTransition(0,0);
        // This activity is finished so that back from the pause screen does not return to a
        // completed exercise.
        finish();
    }

    private void setUpBottomBanner() {
        // Ad requests are built with the fixed device identifier registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    // BottomBanner
    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner so it pauses, resumes and releases its resources
        // with the activity.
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

    //close dialog
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means tapping outside or pressing back also dismisses the dialog without
            // leaving, keeping the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the workout list. The interstitial is shown unless the monthly
                    // flag is set, isCanceled stops the running timer, and the dialog is dismissed
                    // and this activity finished.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set after the next screen is started; finish then removes this
                    // activity from the back stack.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void requestNewInterstitial() {
        // Loads the next interstitial; it is shown only from the exit dialog when the monthly flag
        // is not set.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
