/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, then counts down 35 seconds on a progress bar and a text timer before moving on to
 * the next pause screen. The button listeners, the lifecycle callbacks and the timer callbacks
 * share the isPaused and isCanceled flags and timeRemaining. Pausing stops the running timer at
 * its next tick, and continuing builds a new timer from the last remaining time. Leaving the step
 * by left, right, timeout or the close dialog finishes the activity, and spoken prompts and the
 * whistle follow the "voz" and "pito" default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Silences deprecation warnings for APIs used below, such as android.preference.PreferenceManager.
 */
@SuppressWarnings("deprecation")

public class MainActivity11 extends AppCompatActivity{

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    /**
     * Step length in seconds; it also scales the progress value in both timers' onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * When set, the next timer tick cancels the timer instead of updating the display; the gif is
     * stopped separately by each caller.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is being left, so a still-running timer stops on its next tick and onStop
     * does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a tick that ran while unpaused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it; a user pause
     * is kept across stop and start.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicioNext is the name spoken after the "pausa" prompt when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /*-------------------------------------AdMob Subscribir-------------------------------------*/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /*--------------------------------------SharedPreferences-------------------------------------*/

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, not in the
     * default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref){
        return getPreferenceObject().getBoolean(pref, false);
    }
    public void saveSubscribeItemValueToPref(String pref, boolean value){
        // commit writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(pref, value).commit();
    }
    /*-------------------------------------*****Entrar*****------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_4);
        ejercicioGif = "barra_m3_4.gif";
        ejercicioVideo = "QTMg2_gVyXU";
        ejercicioNext = getResources().getString(R.string.barra_m3_4);

        ImageView gifAnim =(ImageView) findViewById(R.id.image);
        gifAnim.setImageResource(R.drawable.clases_b_09);

        TextView textViewAnim = (TextView) findViewById(R.id.titulo);
        textViewAnim.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the GIF view stays empty and the rest of the screen is
        // still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejerImage =(ImageView) findViewById(R.id.ejer11);
        ejerImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonDesc = findViewById(R.id.info);
        buttonDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; because isPaused is now true,
                // onStop will not schedule an automatic resume on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this,DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String selDuration = "35";
        // The length is fixed at 35 seconds, parsed from a string.
        duration = Integer.parseInt(selDuration);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(MainActivity11.this);
            }
        });
        /*-------------------------------------AdMob Subscribir-------------------------------------*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading it; the nested
        // biyearly and yearly checks run only when it is true and set the same GONE state again.
        boolean isSubscribeMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribeMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribeBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribeBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribeUserAccount = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribeUserAccount) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        /*-------------------------------------INTENTO WEIDER-------------------------------------*/
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Resumes the countdown: clears both flags, cancels any existing timer and starts
                // a fresh one from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Taken before cancel so the new timer starts from the last value recorded by a
                // tick.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; the tick body matches the first timer built further down in
                // onCreate.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 is 350, so 35000 ms left gives 100 and 17500 ms gives
                            // 50; the bar runs from 100 down to 0 over the step.
                            int progress = (int) (millisUntilFinished / ((duration) * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself on the first tick after a pause or cancel,
                            // leaving timeRemaining at the last unpaused tick.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference defaults to true, so prompts are spoken unless the user
                // turned them off.
                boolean isSound = sharedPref.getBoolean("voz", true);
                if(isSound) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels on its next tick, at most
                // about 100 ms later.
                gifImageView.stopAnimation();
                boolean isSound = sharedPref.getBoolean("voz", true);
                if(isSound) {
                String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Going back: both flags stop the timer on its next tick before this activity
                // finishes and Pause_11 starts.
                isPaused = true;
                isCanceled = true;
                boolean isSound = sharedPref.getBoolean("voz", true);
                if(isSound) {
                String voz1 = getResources().getString(R.string.pausa);
                String ejercicioName1 = ejercicioName;
                // The spoken text is the pause prompt followed directly by the current exercise's
                // name.
                ttsManager.initQueue(voz1 + ejercicioName1);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Going forward follows the same path as a finished countdown, but without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                boolean isSound = sharedPref.getBoolean("voz", true);
                if(isSound) {
                String voz1 = getResources().getString(R.string.pausa);
                String ejercicioNext1 = ejercicioNext;
                ttsManager.initQueue(voz1 + ejercicioNext1);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog is shown immediately; closing it by the X or continue button leaves
                // the step paused until the continue button is pressed.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
                // Shares a fixed plain-text message through the system chooser and pauses the step
                // while it is open.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String app_image = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, app_image);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        /*-------------------------CONFIGURACIONES BASICAS PARA-------------------------*/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are set up, which works because those listeners only run
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms for the first run of the countdown.
        long duration1 = duration * 1000;
        countDownTimer = new CountDownTimer(duration1, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((duration) * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, with both flags false.
        countDownTimer.start();

        // The interstitial is loaded for every user, but it is only shown from the close dialog
        // when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Loads a new ad after each close, so a later show has content.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the step stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the timer restarts from
            // timeRemaining and the resume prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resume; a user pause or cancel
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called when a timer reaches zero: sets the bar to empty, plays the whistle and prompt by
     * preference, and replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean isSound = sharedPref.getBoolean("pito", true);
        if(isSound) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        boolean isSound1 = sharedPref.getBoolean("voz", true);
        if(isSound1) {
        String voz1 = getResources().getString(R.string.pausa);
            String ejercicioNext1 = ejercicioNext;
        ttsManager.initQueue(voz1 + ejercicioNext1);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Building an instance shows the dialog at once; the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView  buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Returns to the workout's list screen before deciding on the ad, so the
                    // interstitial appears over that screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno7.class));
                    /*-------------------------------------AdMob Subscribir-------------------------------------*/
                    boolean isSubscribeMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // As with the banner, the interstitial is shown only when the monthly flag is
                    // false; the inner checks have no effect.
                    if (isSubscribeMonthly) {
                        boolean isSubscribeBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribeBiyearly) {
                            boolean isSubscribeUserAccount = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isSubscribeUserAccount) {
                            }
                        }
                    }else {
                        mInterstitialAd.show(); }
                    // Marks the step as left so any timer still running cancels on its next tick
                    // after this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }});
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});
            dialog.show();
        }
    }

    /*-------------------------------------AdMob Subscribir-------------------------------------*/

    private AdView mBottomBanner;
    /**
     * Loads the banner with a request that also registers a test device; both listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner()
    {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            public void onAdClosed()
            {
            }
            public void onAdLoaded() {
            }
        });
    }
    /**
     * Forwards resume to the banner; the null check covers a layout without the banner view.
     */
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Frees the banner when the activity is destroyed.
     */
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a fresh request for each load, with the same test device as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
