/*
 * Runs one timed exercise screen. It shows a looping GIF from assets, counts down 40 seconds on a
 * text view and a reversed progress bar, then whistles, speaks the next exercise name and opens
 * P6. Pause, continue, the stop/start lifecycle, the exit dialog and the detail screen coordinate
 * only through the flags isPaused, isCanceled, resumeOnStart and timerGeneration, which every
 * running timer checks on each tick. Pausing keeps the last ticked time in timeRemaining, and
 * continuing starts a fresh timer from it. Stored subscription flags decide whether the banner and
 * interstitial ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Private preferences file for subscription flags, kept apart from the default preferences
     * that sharedPref reads.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context ties the file to the app rather
     * than to this activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never saved reads as false, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKeyValue) {
        return getPreferenceObject().getBoolean(itemKeyValue, false);
    }

    /**
     * commit() writes synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String itemKeyValue, boolean value) {
        getPreferenceEditObject().putBoolean(itemKeyValue, value).commit();
    }


    /**
     * Default app preferences holding the "voz" (speech) and "pito" (whistle) switches, each read
     * with a default of true, so both are on until turned off.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by pause, by every dialog and navigation path and by onStop; a running timer sees it at
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Like isPaused it stops timers, but it is set only when leaving the screen and is cleared
     * only by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Armed by onStop only when the countdown was running, so onStart resumes just what the
     * lifecycle paused, not what the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Length in seconds; it sets both the timer length and the progress scale.
     */
    private int duration;
    /**
     * Milliseconds left at the latest tick of the live timer, and the starting point for the
     * continue button; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    // Bumped by each continue; a timer whose number no longer matches stops at its next tick.
    private int timerGeneration = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    //Ad
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise name, description, GIF asset, video id and next name are fixed for this
        // screen.
        ejercicioName = getResources().getString(R.string.z21);
        ejercicioDesc = getResources().getString(R.string.Desc_z21);
        ejercicioGif = "z21.gif";
        ejercicioVideo = "MXCiTkb6AOU";
        ejercicioNext = getResources().getString(R.string.z23);


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_01);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory. On IOException the view stays without animation and
        // the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener below capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused before the detail screen opens means onStop will not arm
                // resumeOnStart, so on return the countdown stays paused until continue is
                // pressed.
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M5.this);
        // 40 seconds.
        duration = Integer.parseInt("40");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM1(M5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //------------------------AdMob--------------------------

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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Clears both flags so the new timer's checks pass and so later onStop calls can
                // arm resumeOnStart again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Get the remaining time from the paused state
                long remainingTime = timeRemaining;

                // Start the countdown timer with the remaining time

                final int generation = ++timerGeneration;
                // Ticks every 100 ms from the saved time, so a resumed countdown continues rather
                // than restarting at the full duration.
                new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled && generation == timerGeneration) {
                            // Integer division truncates the display: 39999 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 30000
                            // gives 75 and 4000 gives 10; the bar falls from 100 to 0 over the
                            // full length.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update the remaining time when countdown is ticked
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Only this instance stops. timeRemaining keeps its last value for the
                            // next continue.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A stale timer that still reaches its end must not navigate away, or the
                        // screen could leave twice.
                        if (generation == timerGeneration) {
                            onCountdownFinish();
                        }
                    }
                }.start();

                // ttsManager is assigned later in onCreate, before any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = M5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Only a flag: the running timer notices on its next tick, within about 100 ms,
                // and cancels.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code to go back to the previous page
                isPaused = true;
                // isCanceled also keeps onStop from arming a resume while this screen is being
                // left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M5.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa+ejercicioName);
                }

                // Transition animations are suppressed below, so the exercise screens swap without
                // motion.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable transition animation
                M5.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same stop sequence as the left arrow, but it announces and opens the next
                // exercise screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M5.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable transition animation
                M5.this.finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused here so it
                // does not run behind it.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent offered through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // These views must be bound before the first timer starts, because its onTick writes to
        // them.
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M5.this);

        // The int product 40000 is widened to long for the timer.
        long milisegundos = duration * 1000;
        new CountDownTimer(milisegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The initial timer is identified by generation 0, so the first continue press
                // makes it stale.
                if (!isPaused && !isCanceled && timerGeneration == 0) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update the remaining time when countdown is ticked
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skips finishing if a continue timer has replaced this one.
                if (timerGeneration == 0) {
                    onCountdownFinish();
                }
            }
        }.start();



        //------------------------AdMob--------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a fresh interstitial each time one is closed, so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows the lifecycle. A countdown paused by onStop resumes here; one the
        // user paused stays paused.
        gifImageView.startAnimation();
        // performClick runs the continue listener, which resets the flags and starts a timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is armed for resume; one already paused or canceled stays as it
        // is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end path. The bar is zeroed because the last tick usually leaves a small value. Then
     * the optional whistle and spoken next name play before P6 opens and this screen finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = M5.this.getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Disable transition animation
        M5.this.finish();
    }

    /**
     * The request registers the test device identifier before loading the banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these callbacks from failing if the banner was never bound.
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


    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog when constructed and keeps no state of its own; the caller
     * has already paused the countdown.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside touch dismiss the dialog, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                }
            });
            // Leaves for C1ActM1. As with the banner, only the monthly flag suppresses the
            // interstitial.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), C1ActM1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {


                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stops any live timer, so no countdown can navigate after this
                    // screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Dismissing here keeps the countdown paused; it restarts only through the continue
            // control.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called once at creation and again after every close, each time with the test device
     * identifier.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
