/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise name, a GIF read from
 * the app's assets and a 35-second countdown drawn as a seconds label and a reversed progress bar.
 * Pausing only sets isPaused, so the running timer cancels itself on its next tick and leaves
 * timeRemaining at the last ticked value; resuming builds a fresh timer from timeRemaining. When
 * the countdown ends, or the right arrow is pressed, the screen optionally speaks the next
 * exercise name and opens P8, then finishes; the left arrow opens P7 instead. Ads are shown only
 * while the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise; the state fields below are shared by the click listeners, the
 * two timer instances and the lifecycle callbacks.
 */
public class M7 extends AppCompatActivity {

    /**
     * Mode 0 opens the PREF_FILE store as private to the app; the subscription flags are read from
     * here, not from the default preferences kept in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never saved reads as false, so a device with no stored purchase is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe_item_name) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribe_item_name, false);
    }

    /**
     * commit() writes synchronously and its boolean result is discarded, so a failed write goes
     * unnoticed here.
     */
    public void saveSubscribeItemValueToPref(String subscribe_item_name, boolean val) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribe_item_name, val).commit();
    }

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int  duration;



    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;


    /**
     * isPaused and isCanceled are checked by each timer tick; setting either one stops the timer
     * on the next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can restart it.
     */
    private boolean resumeOnStart = false;


    public static final String PREF_FILE ="MyPrfDB";


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfoClases = findViewById(R.id.buttonInfoClases);
        buttoninfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause the GIF animation
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown by its constructor, so the new instance needs no
                // reference; the countdown stops on its next tick because isPaused is now true.
                new DialogInfoClases4Nivel1Entreno1(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);

        ejercicioDesc = getResources().getString(R.string.Desc_z102);

        ejercicioGif = "z102.gif";

        ejercicioVideo ="qWGC6RQJqGk";

        ejercicioNext = getResources().getString(R.string.z37);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        final TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored)
        {

        }

        // Final copies are needed because the anonymous click listener below captures them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoPlan = findViewById(R.id.info);
        infoPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the GIF animation
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the exercise details to the detail screen under the keys it reads; this
                // screen stays on the back stack, paused.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M7.this);

        // Countdown length in seconds; it also sets the progress scale, since progress is
        // millisUntilFinished / (duration * 10).
        duration = Integer.parseInt("35");


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, whatever the
        // biyearly and yearly flags hold, and when it is false the ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }


        ImageView iconContinuar = findViewById(R.id.continuar);
        iconContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Restarts the GIF and clears both flags before the new timer exists, so its first
                // tick is not cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any older timer first so two timers never write timeRemaining and the
                // progress bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the value saved at the last tick; for example, pausing at
                // 20,400 ms resumes with a label of 20 and a progress of 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                }.start();

                // The "voz" preference defaults to true, so voice prompts play unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);}
            }
        });


        ImageView iconPausa = findViewById(R.id.pausa);
        iconPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause the GIF animation
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);}

                // Setting the flag after the announcement still stops the timer, which cancels
                // itself on its next tick.
                isPaused = true;
            }
        });


        ImageView iconLeft = findViewById(R.id.left);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so any tick still pending cancels instead of updating views
                // of a screen that is closing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioNombre);
                }

                // overridePendingTransition(0, 0) with finish() swaps this exercise for the
                // previous one without animation and without leaving this screen on the back
                // stack.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

        ImageView iconRight = findViewById(R.id.right);
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioNext;

                    ttsManager.initQueue(pausa + ejercicioNombre);}

                // Skips straight to the next exercise screen, the same target onCountdownFinish
                // uses.
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Show the close dialog and pause the GIF animation
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the GIF animation
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink in the opposite direction, so a falling
        // progress value still looks like time draining.
        progressBar.setRotation(180); // Invert the ProgressBar

        textView = findViewById(R.id.timer);

        // The speech manager is created after the listeners are set, but before the screen
        // appears, so any click that speaks finds it ready.
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        // 35 * 1000 = 35,000 ms, which fits in an int before widening to long.
        long durationInMillis = duration * 1000;

        // First countdown, ticking every 100 ms; at the start 35000 / 350 gives a progress of 100
        // and a label of 35, and both fall toward 0 as time runs out.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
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
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad when one is closed keeps an interstitial loading for the next show()
        // call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart also runs on first launch, when resumeOnStart is still false, so only the
        // animation restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the resume path matches a manual resume,
            // including the spoken prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick updates views while
            // the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * Inner class so its buttons can call the activity's finishAffinity, startActivity, preference
     * helpers and interstitial.
     */
    private class DialogCerrarRutina
    {

        private DialogCerrarRutina(Context context)
        {
            // Custom Dialog Starts
            final Dialog dialog = new Dialog(context);
            // Remove Dialog Title Bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dialog can be cancelled
            dialog.setCancelable(true);
            // Setting custom Background & Transparency
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            // Dialog xml file taken
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Dialog configuration all starts
            ImageView imageCerrar = dialog.findViewById(R.id.buttonCerrar);
            // buttonSalir is the exit button and is held as buttonCerrar; imageCerrar, the
            // dialog's own close icon, only dismisses it.
            Button buttonCerrar = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // finishAffinity closes this screen and the ones below it in the task before
                    // the plan screen C4N1E1 is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E1.class));
                    // Mirrors the banner check in onCreate: only a true monthly flag skips the
                    // interstitial.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled so a tick that is still pending will not go on
                    // to open the next exercise.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            // Dialog configuration all ends
            dialog.show();
        }
    }

    /**
     * Shared end point for both timers: clears the bar, then plays the whistle if "pito" is on and
     * the voice prompt if "voz" is on, each defaulting to true, before handing off to P8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNombre = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNombre);
        }

        // finish() after startActivity removes this exercise from the back stack, so Back on P8
        // does not return here.
        Intent intent = new Intent(this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0); //0 for no animation
        finish();
    }

    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; the listener's callbacks
     * are empty.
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
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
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

    /**
     * Builds each request the same way as the banner's, also naming DEVICE_ID as a test device; it
     * is called once in onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
