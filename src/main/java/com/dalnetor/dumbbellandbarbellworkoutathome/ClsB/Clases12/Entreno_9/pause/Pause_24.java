/*
 * Runs a 60-second countdown that counts down to the next exercise in a workout sequence, showing
 * the exercise's title, an animated GIF read from assets, a seconds label and a progress bar. One
 * shared pair of flags, isPaused and isCanceled, is set by the pause, info, help, share, close and
 * navigation handlers, and each timer tick reads them and cancels the timer once either is set.
 * The continue button rebuilds the timer from the last recorded timeRemaining, and onStop/onStart
 * use resumeOnStart to pause and then replay that button when the screen is hidden and shown
 * again. When the countdown ends, or the user taps right, MainActivity24 opens; left opens
 * MainActivity23 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Ad banner visibility depends on subscription flags kept in a private preference file, while
 * whistle and voice cues follow the default shared preferences.
 */
public class Pause_24 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the timer's start time and is also the divisor that
     * scales remaining milliseconds onto the progress bar.
     */
    private int duration;
    /**
     * Set by every handler that interrupts the countdown; the next tick sees it and cancels the
     * running timer, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown that must not resume, set when the user leaves through left, right or the
     * exit dialog.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Last remaining time in milliseconds recorded by a live tick, so a restarted timer continues
     * from where the old one stopped instead of from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes just those countdowns
     * and not ones the user had paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    private TTSManager ttsManager = null;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Preference file holding the subscription booleans keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false for any product id never saved, so a user with no stored purchase is treated
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String product_id){
        return getPreferenceObject().getBoolean(product_id,false);
    }
    /**
     * Uses commit, so the flag is written before the call returns.
     */
    public void saveSubscribeItemValueToPref(String product_id,boolean isSubscribe){
        getPreferenceEditObject().putBoolean(product_id,isSubscribe).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Holds the same string as ejercicioName, and it is the name spoken when the user steps
        // back with the left arrow.
        ejercicio0Name = this.getResources().getString(R.string.man_m8_1);

        ejercicioName = this.getResources().getString(R.string.man_m8_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because the GIF view takes raw bytes; if the asset
        // cannot be opened, the view is left without an animation and the screen continues.
        try {
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer = findViewById(R.id.ejer24);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        final String nombre = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, and because isPaused is then true,
        // onStop does not set resumeOnStart, so the user must tap continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_24.this, DetailActCls.class);
                i.putExtra("titulo", nombre);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }});
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch: when it is true the banner is hidden,
        // otherwise an ad is requested.
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }}else {
            setUpBottomBanner();
        }
        TextView textProx = (TextView) findViewById(R.id.textPausa);
        textProx.setText(R.string.preparate);

        // Whistle ("pito") and voice ("voz") cues read this store and default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the remaining
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long periode = 100;
        // With duration 60 this is 60000 ms, ticked every 100 ms.
        long time = duration*1000;

        ImageView ayudaClases = (ImageView) findViewById(R.id.buttonInfoClases);
        ayudaClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_24.this);}});
        // A tick that finds the screen paused or canceled cancels this timer rather than skipping
        // updates, so it stops for good and a resume needs a new timer.
        countDownTimer = new CountDownTimer(time,periode){
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Maps remaining time onto 0–100 for a 60 s duration: 30000 / (60*10) = 50,
                    // and 60000 / 600 = 100.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // On completion the whistle and the spoken name of the next exercise are queued
                // before the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String resultadoPrueba = ejercicioName;
                    ttsManager.initQueue(resultadoPrueba); }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this,MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity together with the ones below it in its task,
                // so back on the next screen does not return here.
                finishAffinity();
            }
        }.start();


        //CERRAR Y CONTINUAR ENTRENANDO
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; dismissing the dialog leaves the countdown paused
        // until continue is tapped.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Clears both flags and starts a fresh timer of timeRemaining ms, so it also undoes a
        // canceled state; onStart triggers this same handler through performClick when resuming
        // after onStop.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long periode = 100;
                long time = timeRemaining;
                // The previous timer is cancelled first so two timers cannot tick and update the
                // same views together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time,periode){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first countdown, this finish follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String resultadoPrueba = ejercicioName;
                            ttsManager.initQueue(resultadoPrueba); }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this,MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer stops itself on its next tick, and
        // timeRemaining keeps the value from the last live tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Cancels the countdown and goes back to MainActivity23, using finish so that only this
        // screen is closed.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resultadoPrueba = ejercicio0Name;
                    ttsManager.initQueue(resultadoPrueba); }
                Intent intent = new Intent(Pause_24.this,MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity24 at once, the same target the
        // countdown opens when it runs out.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resultadoPrueba = ejercicioName;
                    ttsManager.initQueue(resultadoPrueba); }
                Intent intent = new Intent(Pause_24.this,MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    /**
     * The GIF restarts on every start even when the countdown stays paused; the countdown itself
     * restarts only if onStop recorded that it was running.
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
     * A countdown that is running when the screen is hidden is paused and its timer cancelled, and
     * resumeOnStart marks it to restart from timeRemaining.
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
     * Back does not leave directly; it pauses and asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        //CERRAR Y CONTINUAR ENTRENANDO
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // **********************************
// AdMob with adView
// **********************************
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Only reached for users without the monthly flag; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }

        });
    }

    /**
     * The banner lifecycle calls are guarded because the view reference may be null.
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
     * Builds and shows a dialog as soon as it is constructed; the instance itself is not kept by
     * callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarCerrarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Marks the countdown canceled so no tick or later restart continues it, then leaves
            // this screen for Clase12ActivityEntreno9.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno9.class);
                    startActivity(intent);
                }
            });
            // Dismissing here does not clear isPaused, so the countdown stays stopped until the
            // continue button is used.
            continuarCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


}
