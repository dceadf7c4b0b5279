/*
 * Runs one timed exercise screen of a workout: it shows the exercise's animated GIF, counts down
 * 35 seconds with a text timer and a progress bar, and can read cues aloud and play a whistle
 * depending on user settings. Pause, resume, skip, info, share and close buttons all work through
 * the isPaused, isCanceled and timeRemaining fields that the countdown callbacks read on every
 * tick. When the countdown ends, or the user skips, the screen hands off to a pause screen and
 * finishes itself. Subscription flags stored in a private preferences file decide whether the
 * banner ad is loaded and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each button handler stops work by setting flags rather than stopping the timer directly; the
 * running timer sees the flags on its next 100 ms tick and cancels itself.
 */
public class MainActivity11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds; also the divisor base for the progress bar, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    /**
     * ejercicioNext is the name spoken when moving on to the next step; here it is loaded from the
     * same string resource as ejercicioName.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be halted; set by pause, info, share and close, and cleared
     * only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (skip or exit), so any timer still ticking cancels itself
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; the continue button starts a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart can restart it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences used for the sound and voice toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // All exercise data is fixed here; the GIF name is a file under assets, and the video
        // value is only passed on to the detail screen.
        ejercicioName = (getResources().getString(R.string.barra_m3_4));
        ejercicioDesc = (getResources().getString(R.string.Desc_barra_m3_4));
        ejercicioGif = ("barra_m3_4.gif");
        ejercicioVideo = ("QTMg2_gVyXU");
        ejercicioNext = (getResources().getString(R.string.barra_m3_4));

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the GIF view stays empty,
        // while the timer and buttons still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {

        }

        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView buttonEjer11 =findViewById(R.id.ejer11);
        buttonEjer11.setImageResource(R.drawable.ic_tool_8);


        // Opening the detail screen pauses the countdown; it does not resume on return until the
        // user presses continue.
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity11.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        // The default preferences hold the "voz" (spoken cues) and "pito" (whistle) toggles, both
        // treated as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 35 seconds, which gives 35000 ms for the first timer below.
        String dur = "35";
        duration = Integer.parseInt(dur);

        ImageView buttonInfoClases =findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(MainActivity11.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other flags say, and when it is false the banner is loaded.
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

        // Resume replaces any existing timer with a new one that starts at timeRemaining, and
        // ticks every 100 ms like the first timer.
        ImageView buttonContinuar =findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Same tick logic as the timer started in onCreate; a tick that arrives
                        // after pause or skip cancels this timer without touching the views.
                        if(isPaused || isCanceled ){

                            cancel();
                        }else{
                            textView.setText("" + millisUntilFinished / 1000);

                            // Maps remaining time onto 0 to 100; with duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // ttsManager is created later in onCreate, but this listener only runs on a click,
                // after onCreate has finished.
                if (sharedPref.getBoolean("voz", true)) {
                    String mot1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mot1);
                }
            }
        });

        // Pause does not cancel the timer here; setting isPaused makes the timer cancel itself on
        // its next tick, keeping the last saved timeRemaining.
        ImageView buttonPausa =findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String mot1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mot1);
                }

                isPaused = true;
            }
        });

        ImageView buttonLeft =findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself; it would otherwise keep
                // ticking after finish() until the activity is torn down.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mot1 = getResources().getString(R.string.pausa);
                    String mot = ejercicioName;
                    ttsManager.initQueue(mot1+mot);
                }

                // Moves back to the previous step's pause screen with no transition animation,
                // then closes this exercise.
                Intent i = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                MainActivity11.this.finish();
            }
        });

        // Skips forward to the same pause screen that the countdown opens when it finishes
        // normally.
        ImageView buttonRight =findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mot1 = getResources().getString(R.string.pausa);
                    String mot = ejercicioNext;
                    ttsManager.initQueue(mot1+mot);
                }

                Intent i = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                MainActivity11.this.finish();
            }
        });

        // Close opens the exit dialog and pauses; choosing to continue in the dialog only
        // dismisses it, so the user must still press the continue button to restart the timer.
        ImageView buttonClose =findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown because the chooser covers the screen; the timer is not
        // restarted when the user comes back.
        ImageView buttonShare =findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it empties from the opposite side as the progress
        // value falls from 100 to 0.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);


        // Must be initialised before the timer starts, because onFinish and the button handlers
        // speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial run of duration * 1000 ms, that is 35000 ms, with a tick every 100 ms;
        // timeRemaining is updated on each active tick so the pause and resume path can restart
        // from it.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if(isPaused || isCanceled ){

                    cancel();
                }else{
                    textView.setText("" + millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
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
        // Each time the interstitial is closed, a new one is requested, so a later show() has an
        // ad loaded.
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
        gifImageView.startAnimation();
        // Clicking the continue button reuses its resume logic, including the spoken cue, rather
        // than copying it.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume; a screen the user
        // paused or left stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it shows the same exit confirmation as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer's onFinish, which follows the last tick, so the bar is forced to 0
     * here because the last tick can leave it above zero.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);


        // The whistle and spoken cue are each controlled by their own setting, and both default to
        // on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String mot1 = getResources().getString(R.string.pausa);
            String mot = ejercicioNext;
            ttsManager.initQueue(mot1 + mot);
        }

        // A finished countdown always leads to the same pause screen as the forward button.
        startActivity(new Intent(this, Pause_12.class));
        MainActivity11.this.overridePendingTransition( 0, 0);
        finish();
    }

    /**
     * Builds a request flagged with DEVICE_ID as a test device; the listener callbacks are empty,
     * so load and close events have no effect.
     */
    private void setUpBottomBanner() {
        AdRequest adBannerRequest = (new AdRequest.Builder()).addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adBannerRequest);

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
     * The banner's pause, resume and destroy calls follow the activity lifecycle; the null checks
     * cover any callback that runs before onCreate has set the banner.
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
     * Loads the next interstitial; called once from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = (new AdRequest.Builder()).addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so creating an instance is all a
     * caller needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView no = dialog.findViewById(R.id.buttonCerrar);
            Button si = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exit starts the workout's list screen, shows the interstitial only when the monthly
            // flag is false, then stops the countdown and closes this screen.
            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno14.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish() so the timer cancels itself on its next tick instead of
                    // updating views that are going away.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused because the caller already set isPaused.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
