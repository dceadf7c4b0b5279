/*
 * Runs one timed exercise screen within a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, then counts down 45 seconds, refreshing a label and a progress
 * bar every 100 ms. When the countdown ends it whistles, speaks the next exercise's name and
 * replaces itself with P4; the left and right buttons jump to P3 or P4 instead. Pausing works
 * through the shared flags isPaused and isCanceled, which each tick checks before cancelling its
 * own timer. Resuming builds a new timer from timeRemaining, and onStop/onStart use the same path
 * to pause and resume automatically.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.DialogInfoClases6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Default app preferences, which hold the voice ("voz") and whistle ("pito") switches; both
     * are read with a default of true.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the first timer's length and the divisor that scales
     * milliseconds to progress.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Ticks read isPaused and isCanceled; setting either makes the running timer cancel itself on
     * its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished a tick recorded; it stays 0 until the first tick runs, and the
     * continue button restarts from it.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only screens the system
     * interrupted, not ones the user paused.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags live in the separate "MyPrfDB" file, opened in private mode (0), not in
     * the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored purchase is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey)
    {
        return getPreferenceObject().getBoolean(itemKey, false);
    }
    public void saveSubscribeItemValueToPref(String itemKey, boolean value)
    {
        // commit() writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }


    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and pauses the timer; nothing here
                // resumes it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno2(M3.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed and the view is left without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }


        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is paused before the detail screen opens, so time does not run while
                // the user reads it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duration_string = "45";
        // Parses to 45, giving a first timer of 45 * 1000 = 45000 ms.
        duration = Integer.parseInt(duration_string);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when true the banner is hidden (the nested
        // checks set the same GONE state), and when false an ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming never restarts the old timer: it is cancelled, and a fresh timer runs
                // from the last remaining time it recorded.
                long millisInFuture = timeRemaining;
                // 100 ms between ticks matches the first timer, so the label and the progress bar
                // update at the same rate after a resume.
                long countDownInterval = 100;

                // Cancelling first keeps two timers from ticking at once when continue is pressed
                // while a timer is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            // Integer division truncates, so 44999 ms shows as 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is duration * 10 = 450, so 45000 ms gives 100, 22500 ms
                            // gives 50 and 449 ms gives 0.
                            int mDigitalTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mDigitalTime);



                            timeRemaining = millisUntilFinished;

                            // Timer has not been canceled and paused
                        } else {

                            // Canceling the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // Says the resume phrase only when the voice setting is on; ttsManager exists by
                // now because it is created later in onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }

            }
        });


        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only sets the flag, so the timer keeps running until its next tick, where
                // it cancels itself and timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                isPaused = true;
            }
        });


        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the current timer cancels on its next tick instead of
                // reaching onFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    String from = ejercicioName;
                    // The spoken text joins the pause phrase with the current exercise's name,
                    // since going back leads to the previous screen.
                    ttsManager.initQueue(txt + from);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Zero transition animations make the switch to the neighbouring exercise look
                // instant; finish() removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    // Going forward, like a finished countdown, announces the name of the next
                    // exercise.
                    String from = ejercicioNext;
                    ttsManager.initQueue(txt + from);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close shows the confirmation dialog and pauses the timer; dismissing the dialog
                // does not resume it.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });




        // The progress bar and label must be assigned before the timer below starts, because its
        // ticks write to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180° rotation flips the bar, so it drains in the opposite direction as progress
        // falls from 100 toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // TTS is set up after the click listeners, but before any of them can run, since clicks
        // are only delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer starts right away from the full length; pause, resume and the lifecycle
        // methods work through the flags and timeRemaining.
        long millisInFuture = duration*1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                    // Timer has not been canceled and paused
                } else {

                    // Canceling the timer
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

        // Once an interstitial is closed, another one is requested, so a loaded ad is ready for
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
        // Also runs on first launch; resumeOnStart is false then, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the restart uses the same
            // timeRemaining logic and speech as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is auto-paused; a timer the user paused or cancelled stays that way
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, not through the flags, so no tick can fire while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity, because super is not called; it opens the same
        // confirmation dialog as the close button.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // Method to perform action when the CountDownTimer finishes
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String txt = getResources().getString(R.string.pausa);
            String from = ejercicioNext;
            ttsManager.initQueue(txt + from);
        }

        startActivity(new Intent(M3.this, P4.class));
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner()
    {
        // Both banner and interstitial requests register DEVICE_ID as a test device.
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
        // The banner is assigned in onCreate even when hidden, so these checks only guard
        // lifecycle calls made before it is set.
        if(mBottomBanner != null)   mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)   mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null)    mBottomBanner.destroy();
    }



    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Creating an instance is enough to build and show the dialog; callers never keep the
     * reference.
     */
    private class DialogCerrarRutina {

        @SuppressLint("SetTextI18n")
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: back or an outside tap dismisses it, just like the close and continue
            // buttons, leaving the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this task's activity stack before the routine's
                    // overview screen starts, so back does not return to the exercises.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));

                    // An interstitial is shown only when the monthly flag is false; the nested
                    // reads change no state.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }

                    // Marks the timer cancelled, so any tick still pending cancels it instead of
                    // updating the finished screen.
                    isCanceled = true;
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
