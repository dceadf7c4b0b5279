/*
 * Runs one timed exercise in a workout: it shows the exercise title, an animated GIF read from
 * assets and a 40-second countdown with a progress bar and a number, and it speaks cues through
 * text-to-speech when the "voz" preference is on. Pause, continue, info, share, skip and close all
 * go through the shared isPaused and isCanceled flags, which each countdown checks on every tick
 * and uses to cancel itself. When the countdown ends or the user skips, the app moves on to the P2
 * pause screen; leaving the routine goes through a confirmation dialog. Users who are not
 * subscribed get a banner ad and an interstitial ad when they quit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Default shared preferences, holding the "voz" (speech) and "pito" (whistle) switches;
     * subscription flags live in the separate PREF_FILE store instead.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by every control that interrupts the exercise; a running timer sees it on its next tick
     * and cancels itself, so timeRemaining keeps the last value shown.
     */
    private boolean isPaused =false;
    /**
     * Set when the user skips or quits, so a timer that is still running stops at its next tick
     * instead of updating the views.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused by hand stays paused.
     */
    private boolean resumeOnStart = false;


    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, so an unknown purchase counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean
            value) {
        // commit writes to disk before returning, so the value can be read again at once.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno1(M1.this);

            }
        });


        // Fixed content for this screen: the strings are localized resources, the GIF is read from
        // assets, and the video id is passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo ="FgA3zq0ygXE";
        ejercicioNext =  getResources().getString(R.string.z15);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset can't be read, the IOException is swallowed and the view stays without
        // animation while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc =ejercicioDesc;
        final String gif =ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageViewTool1 = findViewById(R.id.ejer1);
        imageViewTool1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);

        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing before opening the detail screen stops the countdown at its next tick;
                // the user resumes it with the continue button.
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String strSeconds = "40";
        // 40 seconds; duration is also the divisor for the progress percentage in onTick.
        duration = Integer.parseInt(strSeconds);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set; the biyearly and yearly flags are
        // read only inside that branch, so they change nothing on their own, and setUpBottomBanner
        // runs only when the monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // subscribed
            // hide banner ad
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // subscribed
                // hide banner ad
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // subscribed
                    // hide banner ad
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // not subscribed
            // show banner ad
            setUpBottomBanner();
        }

        ImageView imageViewContinue = findViewById(R.id.continuar);
        imageViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing both flags before building the new timer matters: its first tick checks
                // them, and a true flag would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeLeftInMillis = timeRemaining;

                // Resuming builds a new timer from the last value saved by a tick, so at most
                // about 100 ms of the interval is lost across a pause. The old timer is cancelled
                // first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // 100 ms ticks keep the progress bar smooth while the text shows whole seconds.
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer: the value is the percent of the
                            // full duration still left, e.g. 20000 ms / (40 × 10) = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                countDownTimer.start();

                // Speech defaults to on when the preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String msnWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msnWeiter);
                }
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String msnWeiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msnWeiter);
                }
                // The flag is set after the speech cue; the timer stops at its next tick, within
                // about 100 ms.
                isPaused=true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog opens first, and the timer is then paused so it doesn't run out
                // behind the dialog; continuing later needs the continue button.
                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel itself at its next tick, so
                // onCountdownFinish does not also start P2.
                isPaused=true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String msnWeiter = getResources().getString(R.string.pausa);
                    // Speaks the pause cue followed by the name of the next exercise.
                    ttsManager.initQueue(msnWeiter+ejercicioNext);
                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen look instant.
                overridePendingTransition(0, 0);
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalMillis = duration * 1000; // Convert seconds to milliseconds

        // The first countdown starts as soon as the screen is created; continue replaces it with a
        // new one that starts from timeRemaining.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100 and 10000 ms
                    // gives 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on ticks that run while not paused, so after a pause it holds the
                    // last value shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so one is ready for the
        // next exit.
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

            // Restarts the GIF each time the activity comes back into view; onStop stopped it.
            gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue goes through the same code as the user's button: both flags are
            // cleared, a new timer is built from timeRemaining, and the "continue" cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is remembered for resuming; if it was already paused or
        // canceled, it stays that way after the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The dialog's continue and close buttons only dismiss it, so the exercise stays paused
        // until the user taps continue.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;

        // super is not called, so the back button only opens the exit dialog
    }


    /**
     * Builds and shows the quit dialog as soon as it is created; callers use it with new and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, the same as its close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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

                    // finishAffinity closes this activity and the ones below it in the task before
                    // the routine's entry screen is started.
                    finishAffinity();
                    //Intent for your entry point
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));



                    // The interstitial is shown only when the monthly flag is false; the inner
                    // checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // subscribed

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            // subscribed
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                // subscribed
                            }
                        }
                    } else {
                        // not subscribed
                        // show interstitial ad
                        mInterstitialAd.show();
                    }


                    // Stops any timer still running so it cannot reach onFinish and open P2 after
                    // the user has left.
                    isCanceled = true;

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
     * Called from onFinish of whichever timer is active; this screen then finishes, so back from
     * P2 does not return to the ended exercise.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Update progress bar when countdown finishes

        // The whistle also defaults to on when the "pito" preference is missing.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String msnWeiter = getResources().getString(R.string.pausa);
            ttsManager.initQueue(msnWeiter+ejercicioNext);
        }

        // Start the pause screen before the next exercise
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // Requests are built with the DEVICE_ID test-device entry, as in requestNewInterstitial.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded each lifecycle call; the null checks allow for a layout without
        // the banner view.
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
     * Loads a new ad into the same InterstitialAd object; show() in the quit dialog uses whatever
     * has been loaded by then.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
