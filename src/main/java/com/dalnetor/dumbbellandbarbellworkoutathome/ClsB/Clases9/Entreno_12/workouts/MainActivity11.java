/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF from assets and a
 * 35-second countdown with a progress bar, voice prompts and an optional whistle. Pausing works by
 * raising the isPaused or isCanceled flags; the running CountDownTimer checks them on each tick
 * and cancels itself, leaving the last seen remaining time in timeRemaining. The resume button
 * then builds a new timer from that value, and onStop/onStart reuse this path by simulating a
 * resume click. When the countdown ends, or the arrow buttons are used, control passes to Pause_12
 * or Pause_11 and this activity finishes. Subscription flags read from a private preference file
 * decide whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state in fields shared by every click listener, the timer callbacks and the
 * lifecycle methods, so they must agree on the flag rules below.
 */
public class MainActivity11 extends AppCompatActivity {

    /**
     * Default shared preferences for the user's settings; the "voz" (voice) and "pito" (whistle)
     * keys are read from here, each defaulting to true when absent.
     */
    private SharedPreferences sharedPref;

    //subscription
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the subscription preference file in mode 0, which is Context.MODE_PRIVATE, so only
     * this app can read it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE , 0);
    }

    /**
     * Returns a fresh editor on each call; changes are written only when the caller commits it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item,false);
    }

    /**
     * commit() writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item,boolean value){
        getPreferenceEditObject().putBoolean(item,value).commit();
    }

    //ad
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //Text to Voice
    private TTSManager ttsManager = null;

    // progress bar attribute
    private ProgressBar progressBar;
    //Timer attribute(provides information on thread state)
    private TextView textView;
    //Duration (in seconds) attribute
    private int duration;
    // flag attribute for pausing CountDownTimer
    private boolean isPaused = false;
    // flag attribute for canceling CountDownTimer
    private boolean isCanceled = false;

    //attribute for remaining time before the countdown is done
    private long timeRemaining=0;
    /**
     * Replaced by a new instance on every resume; the previous one is cancelled first so two
     * timers never update the views at once.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * ejercicioNext is spoken before moving on to the next screen; the other four are passed to
     * the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The GIF name must match a file in the assets folder, or the animation is silently
        // skipped by the catch below.
        ejercicioName = getResources().getString(R.string.barra_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_22);
        ejercicioGif = "barra_m7_22.gif";
        ejercicioVideo = "G82bd1oOk1E";
        ejercicioNext = getResources().getString(R.string.barra_m7_22);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream;
        byte[] bytes;
        // Reads the whole GIF into memory before handing it to the view; on IOException the view
        // stays empty and the rest of onCreate continues.
        try {
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView tool = findViewById(R.id.ejer11);
        tool.setImageResource(R.drawable.ic_tool_8);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the timer but does not set resumeOnStart, so on return
        // the user must press resume to continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity11.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; it also scales the progress bar, so 35 gives 35000 ms and a
        // divisor of 350.
        duration = Integer.parseInt("35");

        final ImageView buttonRepsClases = findViewById(R.id.buttonInfoClases);
        // Pauses the timer and opens the routine info dialog; the dialog does not restart the
        // countdown itself.
        buttonRepsClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno12(MainActivity11.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and when it is
        // false the banner ad is requested.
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

        final ImageView buttonResume = findViewById(R.id.continuar);
        // Resumes by starting a new timer from timeRemaining, since a cancelled timer is not
        // restarted; both flags are cleared first so the new timer's first tick does not cancel
        // it.
        buttonResume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // re initialize countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining,100) {

                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer: a raised flag cancels this timer on
                        // its next tick, leaving timeRemaining at the last value shown.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Progress Bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //update countdown's remaining time
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                //TTS
                if (sharedPref.getBoolean("voz",true)){
                    //Text To Speech
                    String TextToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TextToSpeech);
                }
            }
        });

        final ImageView buttonPause = findViewById(R.id.pausa);
        // Only raises isPaused; the running timer sees it on its next tick and cancels, keeping
        // timeRemaining for a later resume.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                //TTS
                if (sharedPref.getBoolean("voz",true)){
                    //Text To Speech
                    String TextToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextToSpeech);
                }
                isPaused = true;
            }
        });

        final ImageView buttonBack = findViewById(R.id.left);
        // Stops the countdown for good (isCanceled) before leaving for Pause_11, so the finishing
        // activity's timer cannot fire onFinish and also start Pause_12.
        buttonBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz",true)){
                    //Text To Speech
                    String TextToSpeech = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(TextToSpeech);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonNext = findViewById(R.id.right);
        // Skips ahead to Pause_12, the same screen a finished countdown opens, after speaking the
        // next exercise name.
        buttonNext.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                //TTS
                if (sharedPref.getBoolean("voz",true)){
                    //Text To Speech
                    String TextToSpeech = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(TextToSpeech);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // Pauses the workout while the close-routine dialog is open; dismissing the dialog leaves
        // the timer paused until resume is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // Pauses the timer and opens the system share chooser with a plain-text store link for
            // the app.
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id" +
                                "=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(
                        share,
                        "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar fills from the opposite side as progress drops toward
        // zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after all listeners are attached, but listeners only run after onCreate returns,
        // so ttsManager is set before any of them uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // CountDownTimer usage to decrease the Timer text view
        countDownTimer = new CountDownTimer((long) (duration * 1000),100) {

            // Initial timer of duration * 1000 ms. On each unpaused tick the label shows whole
            // seconds and progress = millis / (duration * 10); for example 17500 ms gives 17 on
            // screen and 17500 / 350 = 50, and 35000 ms gives 100.
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Progress Bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //update countdown's remaining time
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //Display Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is built with the application context and is shown only from the close
        // dialog's exit button.
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloads right after the ad is closed, so a later exit can show a new ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }

    /**
     * Runs on first launch too, when resumeOnStart is false; after a stop that interrupted a
     * running countdown, it resumes through the same click handler so the timer is rebuilt from
     * timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // start animation
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * If the countdown was running, it is paused and cancelled at once rather than on the next
     * tick, and resumeOnStart remembers to restart it; an already paused timer stays paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // stop animation (or ImageView will run a lot of process in your app,
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action: instead of finishing, it pauses the workout and asks
     * through the close dialog.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity11.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // method to inflate custom dialog with custom view
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog; the created object is not kept, and each
         * button closes the dialog on its own.
         */
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            // Leaves the routine: it opens the workout list, shows an interstitial for users
            // without the monthly flag, then cancels the countdown and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Goes back to the workout list and finishes this activity.
                    Intent intent = new Intent(MainActivity11.this.getApplicationContext(), Clase9ActivityEntreno12.class);
                    startActivity(intent);

                    // Only the monthly flag decides whether the ad is shown; the nested lookups do
                    // nothing else.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // The flag makes this activity's running timer cancel on its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses; isPaused stays true, so the countdown continues only after the
            // resume button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * This method is called when the countdown has finished
     * starts the next activity
     */
    private void onCountdownFinish() {

        // Shared end of the exercise: it empties the bar, plays the whistle and speaks the next
        // exercise name when those settings are on (both default on), then replaces this screen
        // with Pause_12 without a transition animation.
        progressBar.setProgress(0);

        //sound
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        //TTS
        if (sharedPref.getBoolean("voz",true)){
            //Text To Speech
            String TextToSpeech = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(TextToSpeech);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests a banner ad with the DEVICE_ID test device added; both listener callbacks are
        // empty, so load and close events have no effect.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy events; the null checks
        // only matter if a lifecycle call arrives before onCreate has looked up the view.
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
        // Destroys the banner view when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a new interstitial using the same test device value as DEVICE_ID; it is called once
     * from onCreate and again each time the ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }

}
