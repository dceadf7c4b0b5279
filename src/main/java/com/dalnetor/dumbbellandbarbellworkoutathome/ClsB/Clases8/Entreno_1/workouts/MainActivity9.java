/*
 * Runs one timed exercise screen in a workout sequence: it fills in the exercise title, looping
 * GIF and detail text, counts down 35 seconds on a text label and a rotated progress bar, and then
 * opens the Pause_10 screen. The fields isPaused, isCanceled and timeRemaining are shared by every
 * countdown: each tick checks the two flags and cancels its own timer if either is set, and the
 * continue button starts a fresh timer from the saved remaining time. onStop and onStart use
 * resumeOnStart to pause a running countdown when the screen is hidden and pick it up again when
 * it returns. Spoken cues and a whistle depend on default preferences, and the banner and
 * interstitial ads depend on a subscription flag in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one exercise; only the exercise strings, GIF, next-exercise name and the two Pause
 * targets tie it to its place in the routine.
 */
public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name, opened through getAssets() and also passed to the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken after "pause" when the countdown ends or the user
     * skips forward.
     */
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;


    private SharedPreferences sharedPref;
    /**
     * Set by any action that should freeze the countdown; a running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;

    // Crea un bool isCanceled y configúralo en falso por defecto
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that passed the flag check; it stays 0 until a timer
     * ticks, so the continue button rebuilds from whatever the last tick saved.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was actually running, so onStart resumes it once;
     * screens the user opened from a button have already set isPaused and are not resumed
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Private file (mode 0) holding the subscription booleans, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;



    /**
     * Passed to every AdRequest builder so that this device is registered as an ad test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that has never been saved, so a user with no stored subscription
     * is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the value is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }




    /**
     * Sets up content, listeners, ads, the speech manager and the first countdown; the timer
     * starts at the end of setup, after the views it writes to have been looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // EJERCICIOS

        ejercicioName = getResources().getString(R.string.barra_m1_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_10);
        ejercicioGif = "barra_m1_10.gif";
        ejercicioVideo = "yeTtpNDL0k8";
        ejercicioNext = getResources().getString(R.string.barra_m1_4);


        final ImageView imagenTabata = (ImageView) findViewById(R.id.image);
        imagenTabata.setImageResource(R.drawable.clases_b_08);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // EJERCICIOS
        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory before the
        // animation starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // DETALLE
        final String titulo_detail = ejercicioName;
        // Final copies are needed so the anonymous click listener below can capture them.
        final String desc_detail = ejercicioDesc;
        final String gif_detail = ejercicioGif;
        final String video_detail = ejercicioVideo;

        // IMAGEN BOTTOM

        final ImageView im9 = (ImageView) findViewById(R.id.ejer9);
        im9.setImageResource(R.drawable.ic_tool_8);

        // WIDGET INFORMACIÓN EJERCICIOS
        final LinearLayout buttomRutina = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen freezes the countdown; the user must press continue to resume
        // it, because isPaused keeps onStop from setting resumeOnStart.
        buttomRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail = new Intent(MainActivity9.this, DetailActCls.class);

                detail.putExtra("titulo", titulo_detail);
                detail.putExtra("desc", desc_detail);
                detail.putExtra("gif", gif_detail);
                detail.putExtra("video", video_detail);


                startActivity(detail);
            }
        });

        // SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // DURACIÓN

        String durationStr = "35";
        // Seconds for this exercise; it is the base for both the timer length (times 1000) and the
        // progress divisor (times 10).
        duration = Integer.parseInt(durationStr);

        // INFORMACIÓN RÁPIDA

        final ImageView infoRapida = (ImageView) findViewById(R.id.buttonInfoClases);
        // The quick-info dialog also leaves the countdown paused until continue is pressed.
        infoRapida.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoSuperSet(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is set the banner is hidden, otherwise a
        // banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }



        // BOTÓNES DE INTERACCIÓN

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown by replacing whatever timer exists with a new one that runs for
        // the saved timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                // Actualiza isCanceled a falso e inicia un nuevo temporizador usando el tiempo restante
                isCanceled = false;
                // This local shadows the field, which is why the tick below reads
                // MainActivity9.this.duration to get the seconds value.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking at once if continue is
                    // pressed while one is still running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto a percentage: with 35 seconds the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
                            progressBar.setProgress(progress);
                            // Guarda el tiempo restante en la variable timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancela el temporizador si se ha cancelado
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice setting defaults to on when it has never been saved.
                if(sharedPref.getBoolean("voz", true)) {

                    String ts1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ts1);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the live timer stops within one 100 ms tick and leaves timeRemaining
        // at its last value.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // MENSAJE VOZ
                if(sharedPref.getBoolean("voz", true)) {

                    String ts1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ts1);

                }
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        // Skips back: both flags stop the timer for good, then this screen is replaced by Pause_9
        // with no transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String ts1 = getResources().getString(R.string.pausa);
                    String ts2 = ejercicioName;

                    ttsManager.initQueue(ts1 + ts2);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        final ImageView right = (ImageView) findViewById(R.id.right);
        // Skips forward to Pause_10, the same screen the countdown opens when it finishes,
        // announcing the next exercise.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ts1 = getResources().getString(R.string.pausa);
                    String ts2 = ejercicioNext;

                    ttsManager.initQueue(ts1 + ts2);
                }
                    Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
        });



        final ImageView closeWindow = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and freezes the countdown while it is open.
        closeWindow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Shares a plain-text store link through the system chooser, pausing the countdown first.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");

                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });


        // CONFIGURACIÓN PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation flips the bar, so its filled part shrinks from the opposite side as
        // progress falls from 100 toward 0.
        progressBar.setRotation(180f); // Rotate 180 degrees
        textView = (TextView) findViewById(R.id.timer);
        // CARGA DEL MANAGER DE LA VOZ
        ttsManager = new TTSManager();
        // The manager is created only after all the listeners are registered; that is safe because
        // none of them can run before onCreate returns.
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms; the 100 ms interval keeps the display and the pause checks
        // close to real time.
        long duration = this.duration * 1000; // Duración en milisegundos
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 17999 ms is shown as 17.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
                    progressBar.setProgress(progress);
                    // Guarda el tiempo restante en la variable timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancela el temporizador si se ha cancelado
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        };
        countDownTimer.start();



        // The interstitial is loaded up front so it can be shown when the user leaves through the
        // exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an ad is closed, a new one is requested so another is ready next time.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }

    /**
     * Restarts the GIF and, when onStop paused a running countdown, resumes it by simulating a
     * press on continue; that press also speaks the continue cue if voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Pauses only a countdown that is actually running, and records that it should resume; this
     * timer is always non-null after onCreate.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the same exit dialog as the close button instead of leaving directly.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity9.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Resets the bar, plays the whistle and speaks the next exercise (each on by default), then
     * replaces this screen with Pause_10.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir un silbato
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Reproducir una voz
            String ts1 = getResources().getString(R.string.pausa);
            String ts2 = ejercicioNext;

            ttsManager.initQueue(ts1 + ts2);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Requests a banner ad; both listener callbacks are empty, so loading has no other effect on
     * this screen.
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
    /**
     * Banner resume, pause and destroy follow the activity lifecycle; the null checks guard calls
     * made before the banner has been looked up.
     */
    @Override
    public void onResume() {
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


    /**
     * Builds a test-device request and loads the next interstitial into the same ad object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

////////////////////////////// VENTANA DE DIALOGO CERRAR RUTINA ////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////
private class DialogCerrarRutina {
    /**
     * Builds a borderless, transparent, cancelable dialog; closing it or choosing continue only
     * dismisses it, leaving the countdown paused until the user presses continue on the screen.
     */
    private DialogCerrarRutina(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
        dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Exit returns to the routine overview, shows the interstitial to users without the
        // monthly flag, then closes this screen.
        dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno1.class));

                // As with the banner, only the monthly flag decides whether the interstitial is
                // shown.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    // si el usuario está suscrito, no mostrar ningún anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                }
                else{
                    // si el usuario no está suscrito, mostrar el anuncio intersticial
                    mInterstitialAd.show();
                }
                // Setting the flag makes a timer still running cancel itself instead of reaching
                // onFinish and opening Pause_10.
                isCanceled = true;
                dialog.dismiss();
                finish();
            }
        });
        dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}


}
