/*
 * Runs a 60-second rest countdown before the next exercise in a workout, showing that exercise's
 * title, GIF and progress bar, and then opening the next workout screen. A custom CountDownTimer
 * ticks every 100 ms; pausing works by setting isPaused, so the next tick calls cancel() while
 * timeRemaining keeps the last value, and the continue button builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause while hidden and resume on return.
 * Sound and voice cues depend on the default preferences "pito" and "voz", and subscription flags
 * in a private preference file decide whether banner and interstitial ads are loaded. The inner
 * exit dialog ends the routine through the same shared flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class  Pause_10 extends  AppCompatActivity {

    /**
     * Shows the whole seconds left, updated on every tick.
     */
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Set by every control that halts the countdown; onTick checks it and cancels the running
     * timer on the next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so any timer still running cancels on its next tick instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value, and 0 is never reached by a tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop paused a countdown that was running, so onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the preference file holding the subscription flags, kept apart from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return Pause_10.this.getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = Pause_10.this.getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a user counts as unsubscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String item_sku) {
        return getPreferenceObject().getBoolean(item_sku, false);
    }

    public void saveSubscribeItemValueToPref(String item_sku, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(item_sku, value).commit();
    }

    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is the previous exercise, announced when going back; ejercicioName is the one
     * this rest leads into.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;

    @SuppressWarnings("all")
    protected void onCreate(final Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The title, description, GIF and video fields are all about the upcoming exercise, not
        // the previous one.
        ejercicio0Name = getResources().getString(R.string.barra_m3_6);
        ejercicioName = getResources().getString(R.string.man_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_8);
        ejercicioGif = "man_m3_8.gif";
        ejercicioVideo = "P3wb6cCzHBI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable GIF asset leaves the image empty and the screen keeps working.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejerciciosImage = findViewById(R.id.ejer10);
        ejerciciosImage.setImageResource(R.drawable.ic_ejercicios);
        ejerciciosImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagePause = findViewById(R.id.image);
        imagePause.setImageResource(R.drawable.clases_b_09);

        // Copies held in locals so the anonymous listener below can capture them.
        String titulo0 = ejercicioName;
        String desc0 = ejercicioDesc;
        String gif0 = ejercicioGif;
        String video0 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the detail screen pauses the countdown; it does not resume by
                        // itself when the user returns, because onStop sees isPaused already set.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent detailsIntent = new Intent(Pause_10.this, DetailActCls.class);
                        detailsIntent.putExtra("titulo", titulo0);
                        detailsIntent.putExtra("desc", desc0);
                        detailsIntent.putExtra("gif", gif0);
                        detailsIntent.putExtra("video", video0);

                        Pause_10.this.startActivity(detailsIntent);
                    }
                }
        );

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise a
        // banner ad is requested.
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

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds; all the math below relies on 60 here.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 makes the bar drain from the other end as the value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms for the first timer.
        final long millisPause = duration * 1000;

        ImageView infoWeiders = findViewById(R.id.buttonInfoClases);
        infoWeiders.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClase9Entreno13(Pause_10.this);
                    }
                }
        );

        // Ticks every 100 ms; a tick seen while paused or canceled cancels this timer instead of
        // updating the screen.
        countDownTimer = new CountDownTimer(millisPause, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time to 0 to 100 for a 60-second
                    // rest: 60000 / 600 = 100 at the start, 30000 / 600 = 50 halfway, 599 / 600 =
                    // 0 near the end.
                    int progressValue = (int) ((millisUntilFinished / (duration*10)));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
                else cancel();
            }

            // Plays the whistle and speaks the next exercise name when their settings are on (both
            // default to on), then opens the exercise screen.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); 
                }
                if (sharedPref.getBoolean("voz", true)){
                   String anounce = ejercicioName;
                   ttsManager.initQueue(anounce);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // going back from the exercise screen does not return to this rest.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(
                new View.OnClickListener (){

                    @Override
                    public void onClick (View view){
                        new DialogCerrarRutina(Pause_10.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id="+"com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(share, "Share with"));
                    }});

        // Resumes the countdown from where the last unpaused tick left it.
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new ImageView.OnClickListener() {

            @SuppressWarnings("all")
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)){
                    String anounce = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(anounce);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is canceled before a new one is made, so two timers never tick on
                // the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining
                // instead of the full 60 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) ((millisUntilFinished / (duration*10)));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }else cancel();
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); 
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String anounce = ejercicioName;
                            ttsManager.initQueue(anounce);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new ImageView.OnClickListener() {

            @SuppressWarnings("all")
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer stops on its next tick, at most
                // 100 ms later, and timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String anounce = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(anounce);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new ImageView.OnClickListener() {

            @SuppressWarnings("all")
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer, so it cannot fire
                // onFinish after this screen leaves.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String anounce = ejercicio0Name;
                    ttsManager.initQueue(anounce);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish this uses finish(), so only this activity closes and the rest of
                // the task stays.
                finish();

            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new ImageView.OnClickListener() {

            @SuppressWarnings("all")
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String anounce = ejercicioName;
                    ttsManager.initQueue(anounce);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // The interstitial is only shown from the exit dialog; loading it here means it may be
        // ready by then.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new ad is requested after each close, so a later show has one to use.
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
        gifImageView.startAnimation();
        // resumeOnStart is only set by onStop when the countdown was running, so a countdown the
        // user paused stays paused; the click also replays the voice cue for continuing.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for resuming; the timer is canceled right away
        // instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses and asks through the exit dialog.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The request marks DEVICE_ID as a test device for the ads library.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly subscription flag is false.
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
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }


    // DialogCerrarRutina
    private class DialogCerrarRutina{

        /**
         * Inner class so its buttons can reach this activity's flags, preferences, interstitial
         * and startActivity; the dialog is shown when constructed. Closing it with the X or
         * Continuar leaves the countdown paused until continuar is pressed.
         */
        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrarCR = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalirCR = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuarCR= dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarCR.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }
            );

            buttonSalirCR.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Opens the routine's overview screen before this one finishes.
                            startActivity(new Intent(Pause_10.this.getApplicationContext(), Clase12ActivityEntreno6.class));

                            // The interstitial is shown only when the monthly flag is false; a
                            // subscribed user exits without an ad.
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                }
                            } else {
                                mInterstitialAd.show();
                            }

                            // Makes any tick still pending cancel the timer, so it cannot open the
                            // next exercise after the user has left.
                            isCanceled = true;

                            dialog.dismiss();
                            finish();
                        }
                    }
            );

            buttonContinuarCR.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
