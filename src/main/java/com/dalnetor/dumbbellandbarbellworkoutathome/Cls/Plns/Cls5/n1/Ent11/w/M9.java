/*
 * Runs one timed exercise screen within a workout sequence. It loads the exercise's title,
 * description and GIF asset and shows a countdown with a progress bar. It speaks cues through
 * text-to-speech and shows banner and interstitial ads unless a subscription flag is stored. A
 * single timer drives the countdown and is stopped by raising isPaused or isCanceled, which the
 * next tick sees. Resuming builds a fresh timer from the last ticked timeRemaining. The back arrow
 * opens P9, while the forward arrow or the end of the countdown opens P10, and this activity
 * finishes in each case.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state in fields shared by the click listeners, the lifecycle callbacks and
 * onCountdownFinish, so all of them must keep isPaused, isCanceled and timeRemaining consistent.
 */
public class M9 extends AppCompatActivity {
    /**
     * Passed as the test device to both ad requests, for the banner and for the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it sets the total milliseconds and also the divisor that
     * turns milliseconds into a progress value.
     */
    private int duration;
    /**
     * Checked on every tick: when either flag is true the running timer cancels itself on its next
     * tick, so setting a flag is how every button stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated only by ticks that run, so it keeps the milliseconds left at the last tick before a
     * pause and is the start time for a resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    /**
     * Exercise details filled in onCreate and reused for the title, the detail screen extras and
     * the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /** Constante para el nombre del archivo de almacenamiento */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Opens the named preference file in mode 0 (private), which holds the subscription flags,
     * separate from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the id was never saved, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // Uses commit, so the flag is written synchronously before the method returns.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the activity is not recreated by rotation during the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases =(ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The constructor call alone is expected to present the info dialog; the countdown
                // is only flagged as paused, and continuar resumes it.
                DialogInfoClases5Nivel1Entreno11 dialogInfoClases5Nivel1Entreno11 = new DialogInfoClases5Nivel1Entreno11(M9.this);

            }
        });

        // Exercise text comes from string resources, while the next exercise's name is used only
        // for the spoken cue when moving forward.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // Asset file name opened below and also passed to the detail screen.
        ejercicioGif = "z64.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z65);


        // Imagen de fondo
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05); // Demimos la imagen, está es una referencia

        // Título Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view; on an IOException
        // nothing is shown and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies fixed at this point are what the detail listener sends as extras.
        String ejercicioName2= ejercicioName;
        String ejercicioDesc2= ejercicioDesc;
        String ejercicioGif2= ejercicioGif;
        String ejercicioVideo2= ejercicioVideo;

        ImageView ej9 = findViewById(R.id.ejer9);
        ej9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                // Creamos un nuevo Intent

                intent.putExtra("titulo",ejercicioName2);
                intent.putExtra("desc",ejercicioDesc2);
                intent.putExtra("gif",ejercicioGif2);
                intent.putExtra("video",ejercicioVideo2);
                startActivity(intent);
            }
        });

        // Sound settings live in the default preferences: "voz" controls spoken cues and "pito"
        // the whistle, and both are treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 35 seconds, which becomes 35000 ms for the timer below.
        duration = Integer.parseInt("35");


        /* Implementación de inapp */

        mBottomBanner =(AdView) findViewById(R.id.av_bottom_banner);
        // Banner visibility depends only on the monthly flag: when it is true the banner is
        // hidden, and the nested biyearly and yearly checks only set GONE again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);


            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);


                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        }if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Loads the banner only when the monthly flag is false.
            setUpBottomBanner();

        }





        // Agregar el botón continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Create a new CountDownTimer based on the remaining time

                long timeToStart = timeRemaining;
                // Cancels any earlier timer so that two timers never tick against the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time, e.g. a pause at 20000 ms resumes a
                // 20-second countdown with the same 100 ms interval.
                countDownTimer = new CountDownTimer(timeToStart, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // A tick that finds either flag set stops this timer without touching the
                        // display, so the saved time stays at the last value shown.
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales milliseconds to progress by dividing by duration*10: with 35
                            // seconds the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50
                            // and the bar falls to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stop the timer if it's paused or canceled
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Reaching zero on a resumed timer moves on to the next exercise exactly
                        // like the first timer does.
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued after the timer starts; ttsManager is created later in
                // onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        // Agregar el botón Pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // Only the flag is set here; the timer cancels itself on its next tick and
                // timeRemaining keeps the resume point.
                isPaused = true;// Set paused flag


            }
        });

        // Agregar el botón back
        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;// Set paused flag
                // Both flags are set so the timer stops before this screen is replaced.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String ej_name=ejercicioName;
                    ttsManager.initQueue(textToSpeak+ej_name);
                }
                // Going back opens P9 with no transition animation, and finish removes this screen
                // from the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();


            }
        });

        // Agregar el botón siguiente
        ImageView buttonNext2 = findViewById(R.id.right);
        buttonNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;// Set paused flag
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String ej_name_next=ejercicioNext;
                    ttsManager.initQueue(textToSpeak+ej_name_next);
                }
                // Skipping ahead goes to P10, the same target as when the countdown finishes.
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Cerrar modal
        ImageView cerrarOne = findViewById(R.id.buttonClose);
        cerrarOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation; the countdown is paused while it is shown, and its
                // continue button only dismisses it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Wraps the send intent in a chooser so the user picks the app that shares the
                // text.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Initialize the ProgressBar amd start countdown
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes a falling progress value shrink from the opposite
        // side.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds times 1000 gives 35000 ms for the first countdown.
        long totalTimeMillis = (long) (duration * 1000);
        long interval = 100;
        // First countdown, started immediately when the screen is created; its tick logic matches
        // the resume timer in continuar.
        countDownTimer = new CountDownTimer(totalTimeMillis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stop the timer if it's paused or canceled
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        }.start();

        // iniciando ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here and shown only from the exit dialog's leave button.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for a later show call.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, since onStop halts it.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume twice; the click
        // reuses continuar's logic to rebuild the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; one that the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick or finish runs
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Detener la accion cuando presionan el botón atrás

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        // Back does not leave the screen directly: it shows the exit dialog and pauses, so leaving
        // happens only through the dialog's leave button.
        isPaused = true;
    }
    /** Called when the timer reaches 0 **/
    private void onCountdownFinish() {
        // Sets the bar to 0 because the last tick can leave a small positive value, e.g. 300 ms
        // divided by 350 rounds to 0 but 400 ms gives 1.
        progressBar.setProgress(0);
        //pito
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays before the spoken cue is queued and before the next screen starts.
            SoundPool.playWhistle(getApplicationContext()); //reproduce sonido de silbato
        }
        // Voz
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String ej_name_next=ejercicioNext;
            // Speaks the pause phrase followed by the next exercise's name, so the listener hears
            // what comes next.
            ttsManager.initQueue(textToSpeak+ej_name_next);
        }
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        // Finishing after startActivity leaves P10 on top without this screen in the back stack.
        finish();
    }

    /**
     * Called from onCreate only when the monthly flag is false; its listener adds no behaviour of
     * its own.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {

            }
        });
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // The banner field is set in onCreate, and these null checks guard the lifecycle calls.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
    /**
     * Each call builds a new request with the test device and starts loading the same interstitial
     * instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //Componente para la modal
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog, so callers only construct it and keep no
         * reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets a touch outside or the system back dismiss the dialog; the countdown
            // then stays paused until continuar is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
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

                    // Returns to the C5N1E11 screen before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), C5N1E11.class));

                    // The interstitial is shown only for users without the monthly flag; the
                    // biyearly and yearly checks that follow have empty bodies.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        mInterstitialAd.show();
                    }
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    }
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    }

                    // Stops the running timer; the dialog is dismissed and this screen is finished
                    // below.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; the countdown stays paused until continuar is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            // Shown at the end of the constructor, after all three buttons have listeners.
            dialog.show();
        }
    }
}
