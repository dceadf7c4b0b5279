/*
 * Runs one timed exercise step as a full-screen portrait activity: it shows the exercise title and
 * an animated GIF from assets, and counts down 40 seconds on a text label and a progress bar. The
 * pause, continue, onStop and onStart paths all share isPaused, isCanceled and timeRemaining, so a
 * stopped countdown can restart from where it left off. When the countdown ends, or the right
 * arrow is tapped, it opens P10 and finishes; the left arrow opens P9 instead. Spoken cues and a
 * whistle depend on flags in the default preferences. Ads are loaded only when the stored
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Lives for one exercise: every path that moves on (arrows, countdown end, exit dialog) starts
 * another activity and calls finish() rather than reusing this one.
 */
public class M9 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the workout; a running timer checks it on its next tick and
     * cancels itself instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (arrows or exit), so a pause and a cancel can be told
     * apart; continuar clears both flags.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds shown by a tick, used as the start value when continuar restarts the
     * countdown; it is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just that case and
     * leaves a user pause alone.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Length of the exercise in whole seconds; tick handlers use it to scale the progress value.
     */
    private int duration = 0;

    // Preferences file for saving subscription items entitlement status
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request built here as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";



    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Store holding subscription flags, kept apart from the default preferences that hold the
     * voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so an unknown subscription counts as not subscribed
     * and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * Uses commit(), which writes the flag to disk before returning rather than in the background.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }


    /**
     * Wires all controls first, then creates the TTS manager and starts the first countdown, so
     * the click handlers that read ttsManager and countDownTimer only run after both exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the countdown without cancelling it; the user resumes with
        // continuar.
        ImageView mImageView = (ImageView) findViewById(R.id.buttonInfoClases);
        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(M9.this);
            }
        });




// Name, Descripcion, GIF, Video, Next exercise
        ejercicioName = getResources().getString(R.string.z01);
        // Title, description and next-exercise name come from string resources, while the GIF name
        // and video id are fixed values for this step.
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif =  "z01.gif";
        ejercicioVideo =  "qcRAk5ydfu0";
        ejercicioNext =  getResources().getString(R.string.z38);
        // Final copies let the anonymous click listeners below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the error is swallowed and the screen stays usable
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ((ImageView) findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);


        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the same four values, keyed as titulo, desc, gif
                // and video; the countdown stays paused until continuar is tapped.
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Worked example: 40 seconds gives a first timer of 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and when it is
        // false the banner is loaded. The nested checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Load the Bottom Banner
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            // Restarts the countdown from timeRemaining rather than from the full duration, so a
            // pause at 23400 ms resumes at 23400 ms.
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field, which is why the tick handler below reaches the
                // seconds value through M9.this.duration.
                long duration = timeRemaining;


                // Cancels any timer still held so that two timers never tick at once and both
                // write to the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Started with the remaining milliseconds and an interval of 100.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division maps the remaining time to 0..100: with 40 seconds
                            // the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (M9.this.duration * 10));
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
                // Voice cues default to on when the voz preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            // Only sets isPaused; the running timer cancels itself on its next tick, keeping the
            // last ticked value in timeRemaining.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);

                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            // Both flags are set before leaving so any tick still queued cancels the timer instead
            // of running onCountdownFinish.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(next+ejercicioName);
                }
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Same as the left arrow, but it announces the next exercise name and opens P10.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(next+ejercicioNext);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            // Pauses without cancelling, so choosing continuar in the dialog can resume with the
            // continue control.
            public void onClick(View v) {
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            // Pauses the workout and offers the app's store link through the system share chooser.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        // Views are looked up after the listeners are set but before any timer exists, so every
        // tick finds them assigned.
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so the falling progress value empties it from the
        // opposite side.
        progressBar.setRotation(180F);
        textView = (TextView)findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);
        long duration = this.duration *1000;

        // The first countdown starts right away at the full duration; its tick and finish logic
        // matches the one rebuilt by continuar.
        countDownTimer = new com. dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (M9.this.duration * 10));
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

        // Prepare the Interstitial Ad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

//Set the AdListener so that we can load a new Ad after the Ad is closed.

        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            // Loads a fresh interstitial each time one is closed, so a later exit can show an ad
            // again.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Call the Load Interstitial Ad function
        requestNewInterstitial();
    }
    /**
     * Resumes through the continue control's own handler, so the restart also replays its voice
     * cue.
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
     * Cancels only a timer that is actually running; if the user had paused, resumeOnStart stays
     * false and the screen stays paused on return.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    /**
     * Back does not leave at once: it pauses and opens the same exit dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Resets the bar, then plays the whistle and voice cue if they are enabled, and moves on to
     * P10; finish() keeps this step off the back stack.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            ttsManager.initQueue(next+ejercicioNext);

        }
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }
    // Prepare the Bottom Banner Ad
    private void setUpBottomBanner() {
        // A single request is built with the test device id and loaded into the bottom banner; the
        // listener callbacks do nothing.
        AdRequest request = (new AdRequest.Builder()).addTestDevice(DEVICE_ID).build();


        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        });
    }



    /**
     * Forwards the activity lifecycle to the banner when it exists, even if it was hidden because
     * of a subscription.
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
     * Used at startup and after each close, so an interstitial is normally loaded before the exit
     * button can show it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the exit prompt at once when constructed; the close icon and continuar only dismiss
     * it, leaving the workout paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imageCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // C5N2E6 is started before the interstitial is shown, and the interstitial
                    // appears only when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), C5N2E6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer cancelled so it cannot advance to the next exercise once the
                    // exit dialog has opened C5N2E6. The dialog is then dismissed and this activity
                    // finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
