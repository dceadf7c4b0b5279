/*
 * A single timed exercise screen from a workout series: it loads an animated demonstration from
 * assets, runs a 35-second countdown that drives a reversed progress bar and a seconds label, and
 * ends with an optional whistle and spoken cue. Pausing works by setting shared flags that make
 * the running timer cancel itself on its next tick, and resuming builds a fresh timer from the
 * last recorded remaining time. Buttons open exercise details, an equipment dialog, a pause
 * screen, sharing and an exit dialog. Ads are shown only when none of three subscription keys is
 * stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity holding the countdown state; the anonymous listeners and timers below read and write
 * its fields directly.
 */
public class MainActivity15 extends AppCompatActivity {

    /**
     * Created in onCreate before the first timer starts; every spoken cue goes through initQueue
     * on this instance.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, equipment, share, close and back actions; any tick that sees it true
     * cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen so a timer still ticking stops itself; cleared only by the
     * continue button.
     */
    private boolean isCanceled = false;
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private int duration;
    /**
     * Updated only inside onTick, so after a pause it holds the last displayed value rather than
     * the exact stop time; it starts at 0 until the first tick runs.
     */
    private long timeRemaining = 0; //in milliseconds
    private CountDownTimer countDownTimer;
    /**
     * Default preferences holding the "voz" and "pito" switches, both read with true as the
     * fallback.
     */
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //AdMob test device ID

    ///Code required only for Subscription
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * get shared preference object
     *
     * @return object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * get shared preference editor object
     *
     * @return editor object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * @param value subscription item key
     * @return whether the item is stored as subscribed
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        // Returns false for any key never written, so a missing entry counts as not subscribed.
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * @param key   subscription item key
     * @param value subscribed state to store
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    ///End code required for subscription

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Lock orientation to portrait  */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        //titulo con el nombre del ejercicio
        //Tilte activity
        String Clases_nivel_Name_exercise = getResources().getString(R.string.man_m9_8);
        ((TextView) findViewById(R.id.titulo)).setText(Clases_nivel_Name_exercise);

        // Name and description are read from resources, while the asset file and the video id are
        // fixed here and passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.man_m9_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_8);
        ejercicioGif = "man_m9_8.gif";
        ejercicioVideo = "mHP-xpV4-7M";

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        //image Circle
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into memory and handed to the view as bytes; if it cannot be
        // opened, the view stays without animation and the screen carries on.
        try {
            byte[] Bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(Bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Show info
        final String titulo = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                // Stops the countdown on its next tick; returning from the detail screen does not
                // resume it until continue is pressed.
                isPaused = true;

                MainActivity15.this.startActivity(new Intent(MainActivity15.this, DetailActCls.class)
                        .putExtra("titulo", titulo)
                        .putExtra("desc", desc)
                        .putExtra("gif", gif)
                        .putExtra("video", video));

            }

        });


        //static image
        ((ImageView) findViewById(R.id.ejer15)).setImageResource(R.drawable.ic_tool_8);

        // Must be assigned before any timer callback or button reads the "voz" or "pito" switch.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; every timer and progress value below is scaled from it.
        duration = Integer.parseInt("35") ;


        //Info equipment
        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity15.this);
            }
        });


        // BOTTOM BANNER PART
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three plans is stored as subscribed, and an ad is
        // requested only when none is.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

         /*
             Continue process after pause activity
          */

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v_bttn) {
                // Resume works by replacing the timer: flags are cleared, any old timer is
                // cancelled so two cannot tick at once, and a new one starts from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, with timeRemaining in place of the full
                // duration; with timeRemaining still 0 the new timer has nothing left to count.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps milliseconds left onto a scale of 100 down to 0: with duration
                            // 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stopping from inside the callback leaves timeRemaining at the value
                            // stored by the last running tick.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        /*
            Pause to activity
         */

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v_bttn) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // Only the flag stops counting; the timer object stays alive until its next tick
                // cancels it.
                isPaused = true;
            }
        });


        /*
             Show pause screen
          */
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the timer stops even if continue logic later clears only
                // one of them.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeaka1 = getResources().getString(R.string.pausa);
                    String textToSpeaka2 = ejercicioName;
                    String textToSpeak = textToSpeaka1 + textToSpeaka2;
                    ttsManager.initQueue(textToSpeak);
                }
                // The pause screen replaces this activity, opened with no transition animation;
                // finish removes this one from the back stack.
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);
        //Show exit dialog
        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer is halted at the same
                // time so it does not keep counting behind it.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share sheet with a fixed store link; the countdown is paused first
                // because the chooser covers the screen.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress value empties the bar from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer starts, so tick and finish callbacks can already queue
        // speech.
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms for the initial countdown.
        int timerInit = duration * 1000;

        // The timer is built with the total milliseconds and 100 as its second argument, and
        // onFinish runs the shared end-of-countdown routine.
        countDownTimer = new CountDownTimer(timerInit, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Counting begins as soon as the screen is created; there is no separate start button.
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so a loaded ad is ready for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested up front so it can load while the exercise runs.
        requestNewInterstitial();
    }

    /* Activity onStart */
    @Override
    protected void onStart() {
        super.onStart();
        // Animation restarts whenever the activity becomes visible again and stops in onStop when
        // it is hidden.
        gifImageView.startAnimation();
    }

    /* Activity onStop */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it opens the exit dialog and halts the countdown
        // rather than leaving at once.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {
        // Forces the bar and label to their final state, since the last tick may have run before
        // zero was reached.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // Whistle and spoken cue are each gated by their own preference, both defaulting to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.end);
            ttsManager.initQueue(textToSpeak);
        }
    }

    //For Ads

    private void requestNewInterstitial() {
        // Each request registers the constant device id as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the banner first and then attaches a listener whose callbacks do nothing.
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

    /**
     * Inner, non-static class so its buttons can call this activity's startActivity, finish and
     * subscription checks; the dialog is built and shown entirely in the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the custom layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageCloseButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialogButtonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation to the series screen is started before the interstitial is shown
                    // and before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));
                    // Interstitial only for users without any subscription
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        // Shown only to users with none of the three subscriptions stored as true.
                        mInterstitialAd.show();
                    }
                    // Makes any timer still ticking cancel itself while the activity shuts down.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Close and continue both just dismiss, leaving isPaused true, so counting resumes
            // only through the continue button.
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null check because the banner view is looked up in onCreate and may not be set yet.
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
        // Cancels whichever timer is current, since continue may have replaced the first one.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
