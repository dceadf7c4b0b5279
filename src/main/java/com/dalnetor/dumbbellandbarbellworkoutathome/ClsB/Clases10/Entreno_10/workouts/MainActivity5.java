/*
 * Runs a single timed exercise screen of a workout. It shows the exercise's title and animated GIF
 * from assets, counts down a 35-second period with a text readout and progress bar, and then moves
 * on to the next pause screen. The pause, continue, previous and next controls share the isPaused,
 * isCanceled and timeRemaining fields with the timer's tick callback. That callback cancels the
 * timer once a flag is set, so continuing can restart from the saved remaining time. Lifecycle
 * callbacks halt a running countdown on stop and resume it on start, and optional cues are spoken
 * through text-to-speech. Banner and interstitial ads are loaded unless a stored subscription flag
 * is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one exercise in the sequence; going back leads to Pause_5, while going forward or
 * finishing the countdown leads to Pause_6.
 */
public class MainActivity5 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file read for the subscription flags; the voice and whistle
     * settings come from the default preferences held in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Exercise data filled in onCreate; ejercicioNext is spoken when moving forward, ejercicioName
     * when moving back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    @SuppressWarnings("FieldCanBeLocal")
    private TTSManager ttsManager = null;

    /**
     * Set by any control that halts the countdown; the timer's onTick sees it and cancels itself,
     * so a pause takes effect at the next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous or next, or through the exit dialog, so later ticks cancel
     * the timer instead of updating views; continuing clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button builds a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    /**
     * Also used as the progress divisor: duration * 10 ms per progress unit turns the remaining
     * time into a 100-to-0 scale.
     */
    private int duration; // duration in seconds

    private AdView mBottomBanner;

    // Shared preference
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Editor for Shared preferences
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get Boolean Value from Shared preferences
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a flag that was never stored counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Set Boolean Value in the Shared Preferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the write completes.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        //set screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //set layout
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //set exercise data
        ejercicioName = getResources().getString(R.string.barra_m2_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_12);
        // Asset file name loaded into the GIF view below and also passed to the detail screen.
        ejercicioGif = "barra_m2_12.gif";
        ejercicioVideo = "o9Fhu6_0WL0";
        ejercicioNext = getResources().getString(R.string.barra_m2_12);


        // set exercise title
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // set gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it plays; if the asset cannot be opened or
        // read, the exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        //call details
        final String titulo = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // set exercise icon
        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);

        //set details
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first stops the countdown at its next tick while the detail screen is
                // open; the user resumes with the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        //get shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // set duration in seconds
        String duracion = "35";
        // 35 seconds, which gives a 35000 ms countdown.
        duration = Integer.parseInt(duracion);


        //show class info
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //noinspection unused
                new DialogInfoClase9Entreno6(MainActivity5.this);
            }
        });




        // ADS ----------------------------------------------

        // Bottom Banner setup
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set, whatever the nested biyearly and
        // yearly checks return; it is loaded only when the monthly flag is false.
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


        // ---------------------------------------------------------



        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so it does not keep ticking alongside the new
                // one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time; for example, pausing at 20000 ms gives a
                // new 20-second countdown with 100 ms ticks.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick ( long millisUntilFinished){
                        // Once a flag is set, the timer cancels itself here rather than in the
                        // click handler, leaving timeRemaining at the last unpaused tick.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35, 17500 ms / 350 = 50, so the bar is at half;
                            // integer division truncates any fraction.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            //noinspection ConstantConditions
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish () {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the setting has never been stored.
                if (sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                // The timer is not cancelled here; the flag stops it at its next tick, and
                // timeRemaining keeps the value that continue resumes from.
                isPaused = true;
            }
        });


        // left
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                // Both flags are set before leaving so that any further tick cancels the countdown
                // instead of touching the views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Speaks the pause cue followed by this exercise's own name.
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animation resources make the switch instant, and finish removes this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // right
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                // Going forward leads to the same pause screen as a finished countdown.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //close training
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //noinspection unused
                new DialogCerrarRutina(MainActivity5.this);
                // Opening the exit dialog also pauses the countdown; dismissing the dialog does
                // not resume it, so the user must tap continue.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // share training
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well, so time does not run while the chooser is
                // open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // ---------------------------------------------------------


        //initialize UI components
        //noinspection ConstantConditions
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the draining bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Text to Speech
        ttsManager = new TTSManager();
        // Created before any listener can be tapped, since the listeners call ttsManager only at
        // click time.
        ttsManager.init(this);

        //start countdown timer
        int seconds = duration * 1000;
        // Initial run of 35 s with 100 ms ticks; textView shows whole seconds left, so 34999 ms
        // reads as 34.
        countDownTimer = new CountDownTimer(seconds, 100) {
            @Override
            public void onTick ( long millisUntilFinished){
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    //noinspection ConstantConditions
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish () {
                onCountdownFinish();
            }
        }.start();

        //interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, the next one is requested so that one can be ready
        // for a later exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed () {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time the exit button calls show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart () {
        super.onStart();
        // The animation restarts on start even when the countdown stays paused.
        gifImageView.startAnimation();
        // Clicking the continue view reuses its handler, which rebuilds the timer from
        // timeRemaining, clears both flags and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop () {

        super.onStop();
        // Only a running countdown is halted and marked for resumption; one the user already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed () {
        //noinspection unused
        new DialogCerrarRutina(MainActivity5.this);
        // Back does not leave the screen directly; it opens the exit dialog and pauses the
        // countdown.
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from either timer's onFinish when the countdown reaches zero.
     */
    private void onCountdownFinish () {
        //clear progressBar
        progressBar.setProgress(0);

        //sound effect
        if (sharedPref.getBoolean("pito", true)){
            // The whistle setting defaults to on, like the voice setting.
            SoundPool.playWhistle(getApplicationContext());
        }

        // voz
        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }

        //go to next pause
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Closing this screen after starting the pause screen means back from there does not
        // return to a finished countdown.
        finish();
    }

    /**
     * Loads the bottom banner with DEVICE_ID marked as a test device; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Optionally populate the ad request builder.
        adRequestBuilder.addTestDevice(DEVICE_ID);

        // Start loading the ad
        mBottomBanner.loadAd(adRequestBuilder.build());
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
        // mBottomBanner is assigned in onCreate even when the banner is hidden, so it is paused,
        // resumed and destroyed along with the activity in both cases.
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
     * Builds a request with the same test device as the banner and starts loading into the single
     * shared interstitial.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    // DIALOGOS

    @SuppressWarnings("ALL")
    private class DialogCerrarRutina {
        /**
         * Builds and shows a dialog with no title and a transparent background; its buttons either
         * close it or leave the workout for the class screen.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            //noinspection ConstantConditions
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it without resuming the
            // countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit opens the class screen, shows the interstitial unless the monthly
                    // subscription flag is set, marks the countdown canceled and then closes this
                    // screen.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno10.class);
                    startActivity(intent);

                   // starts Ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // ends Ad

                    isCanceled = true;

                    // The dialog is dismissed before finish so it is not left attached to a
                    // finishing activity.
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
            dialog.show();
        }
    }
    

}
