/*
 * Runs one timed exercise screen of a workout. It shows the exercise's title and looping GIF,
 * counts down 35 seconds with a number and a reversed progress bar, and at zero plays a whistle
 * and speech before opening the Pause_4 screen and finishing. Pausing only sets isPaused: the
 * running timer cancels itself at its next tick, and resuming builds a new timer from
 * timeRemaining, the last value a tick stored. onStop and onStart share resumeOnStart to pause and
 * resume across the screen leaving and returning to view. Subscription flags read from the
 * PREF_FILE preferences decide whether the banner is loaded and whether an interstitial is shown
 * on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Countdown state lives in fields shared by the click handlers, both timer instances and the
 * lifecycle callbacks.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Set once in onCreate; ejercicioNext is spoken when moving forward and ejercicioName when
     * moving back.
     */
    String ejercicioName,ejercicioDesc,ejercicioNext,ejercicioGif,ejercicioVideo;

    /**
     * Added to every ad request built here so that device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Returns a new editor on the private PREF_FILE store; its changes take effect only once
     * committed or applied.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();

        return editor;
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref;
    }

    /**
     * A product id that was never saved reads as false, so a fresh install counts as unsubscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public  void saveSubscribeItemValueToPref(String productId, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(productId, isSubscribed).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown at its next tick and is cleared by the resume button;
     * isCanceled marks the screen as leaving, so no tick updates the views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif="man_m8_1.gif";
        ejercicioVideo="pepNEunDZx4";
        ejercicioNext = getResources().getString(R.string.man_m8_15);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView= (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view to animate.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies so the anonymous click listener below can capture them.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;


        ((ImageView)findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The countdown stays paused after returning from the details, because
                        // isPaused remains true until the resume button is pressed.
                        Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                        i.putExtra("titulo",titu);
                        i.putExtra("desc",des);
                        i.putExtra("gif",gif);
                        i.putExtra("video",video);
                        startActivity(i);

                    }
                }
        );


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Fixed at 35 seconds, which gives the first timer 35000 ms.
        String durationValue = "35";

        duration = Integer.parseInt(durationValue);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; the countdown is paused first.
                new DialogInfoClase9Entreno11 (MainActivity3.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true; otherwise it is set up and loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }



        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer from the last ticked time, after the earlier one
                // is cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses a 100 ms interval. Each tick rechecks both flags, so a pause set between
                // ticks cancels this timer on its next tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same percentage formula as the first timer below.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // Speaks only when the voz setting is on; a missing setting counts as on.
                if(sharedPref.getBoolean("voz", true)) {
                    String txtSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtSpeak);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag is set here; the timer itself is cancelled by its next tick.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String txtSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtSpeak);
                }

                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags ensures no later tick touches the views while the Pause_3
                // screen takes over.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Going back announces the pause text followed by this exercise's name.
                    String sig = ejercicioName;
                    ttsManager.initQueue(text + sig);
                }

                Intent myIntent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(myIntent);
                // With no transition animation the swap is immediate, and finish removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Going forward announces the next exercise instead, matching what
                    // onCountdownFinish says.
                    String sig = ejercicioNext;
                    ttsManager.initQueue(text + sig);
                }

                Intent myIntent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating the object is all that
                // is needed.
                DialogCerrarRutina alertDialog = new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a plain-text store link through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must exist before any click handler or onCountdownFinish calls initQueue.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed as an int and then widened to long.
        long durationInMilliSeconds = duration * 1000;

        countDownTimer = new CountDownTimer(durationInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Percent of time left: the divisor is duration * 10 = 350, so 35000 ms gives
                    // 100, 17500 ms gives 50, and 349 ms or less gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Stored only while the countdown runs, so after a pause it keeps the last
                    // value shown.
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //************************** requestNewInterstitial **************************

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each close loads another ad, so one can be ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts loading the first ad while the exercise runs.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();

        // On the first start resumeOnStart is still false, so only the timer begun in onCreate
        // runs.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler to rebuild the timer from timeRemaining and
            // restart the GIF and speech.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resumption; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the dialog instead of leaving, and pauses the
        // countdown meanwhile.
        DialogCerrarRutina alertDialog = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Reached from either timer's onFinish. It ends on the same Pause_4 screen as the right arrow,
     * after the optional whistle and speech.
     */
    private void onCountdownFinish(){
        // The last tick can leave a small nonzero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);

        // Whistles only when the pito setting is on; a missing setting counts as on.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String sig = ejercicioNext;
            ttsManager.initQueue(text + sig);
        }

        Intent myIntent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Loads the banner with a test-device request; both listener callbacks do nothing.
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


    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner: pause stops its loading and refresh
            // while the screen is hidden, and destroy releases it.
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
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
     * Builds a new request each time; runs once in onCreate and again after every interstitial is
     * closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the routine, built and shown entirely in its constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (final Context context){

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch only dismisses it, like the close and continue buttons,
            // leaving isPaused set so the countdown waits for the resume button.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Exit opens the workout's exercise list and shows the interstitial when the
                    // monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno22.class));


                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                //do nothing...
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps any pending tick from updating the views once the screen
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Name of the private preferences file holding the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
}
