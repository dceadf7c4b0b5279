/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a looping
 * animation from assets, counts down 35 seconds on a text label and a reversed progress bar, then
 * moves on to a rest screen. One CountDownTimer is governed by the shared isPaused and isCanceled
 * flags: each pause-like action sets them, and the timer checks them on every tick to cancel
 * itself, while the start button rebuilds the timer from the saved timeRemaining. Voice prompts
 * and a whistle follow the default preferences "voz" and "pito", and subscription flags in a
 * separate preferences file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding the subscription flags that
     * getSubscribeItemValueFromPref reads.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the exercise; the running timer reads it on its next tick and
     * cancels itself, so setting it is how pausing takes effect.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; like isPaused it stops the timer, and onStop checks both
     * to tell whether the countdown was still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the start button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Exercise length in seconds, used for the starting time in milliseconds and as the divisor
     * that turns remaining milliseconds into progress.
     */
    private int duration;

    /**
     * Opens the subscription file in private mode (0) through the application context, so every
     * caller reads the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns the stored flag for a subscription id, or false when it was never saved, so a fresh
     * install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.barra_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_9);
        ejercicioGif = "barra_m2_9.gif";
        ejercicioVideo = "hd8D9jtXcjM";
        // The next exercise's name is used only in the voice prompts spoken when moving forward.
        ejercicioNext = getResources().getString(R.string.barra_m2_1);

        ImageView headerImage = findViewById(R.id.image);
        headerImage.setImageResource(R.drawable.clases_b_02);

        TextView registerTextView = findViewById(R.id.titulo);
        registerTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory before handing it to the view; if the asset cannot be
        // opened, the exception is swallowed and no animation plays.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView exerciseIcon = findViewById(R.id.ejer3);
        exerciseIcon.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, resumeOnStart stays false, so the user must press start again after
        // returning.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent imageIntent = new Intent(MainActivity3.this, DetailActCls.class);
                imageIntent.putExtra("titulo", titulo);
                imageIntent.putExtra("desc", desc);
                imageIntent.putExtra("gif", gif);
                imageIntent.putExtra("video", video);
                startActivity(imageIntent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of 35 seconds for this exercise.
        String countDuration = "35";
        duration = Integer.parseInt(countDuration);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity3.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true; the nested checks of the other two
        // flags set the same visibility, so with the monthly flag false the banner is loaded
        // whatever they hold.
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

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags and cancels any previous timer before creating a new one, so
                // only a single timer ticks at a time.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused with 20400 ms left gives a new 20400 ms timer, showing 20 on the
                // label and progress 20400 / 350 = 58.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50, and under 350 ms gives 0, so progress falls from 100
                            // toward 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Spoken only when "voz" is unset or true, as in every prompt here.
                if (sharedPref.getBoolean("voz", true)) {
                    //Speaks
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag set below makes the timer cancel within one 100 ms tick, leaving
                // timeRemaining at its last value for a later resume.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    //Speaks
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags cancels the timer and keeps onStop from scheduling a resume.
                // This goes back to Pause_3, announcing the current exercise, with no transition
                // animation, and then closes this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Speaks
                    String toSpeak = getResources().getString(R.string.pausa);
                    String toSpeak2 = ejercicioName;
                    ttsManager.initQueue(toSpeak + toSpeak2);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the end of the countdown, opening Pause_4 and announcing the next
                // exercise, but without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Speaks
                    String toSpeak = getResources().getString(R.string.pausa);
                    String toSpeak2 = ejercicioNext;
                    ttsManager.initQueue(toSpeak + toSpeak2);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView backButton = findViewById(R.id.buttonClose);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer stays paused while the dialog is open; choosing to continue only
                // dismisses it, so the countdown waits for the start button.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers the store page as plain text through a chooser, pausing the exercise
                // first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any listener can fire, since clicks and onStart only happen after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms; this first timer starts at once with a 100 ms tick.
        long time = duration * 1000;

        // Same tick logic as the start button: cancel when paused or canceled, otherwise update
        // the label, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close reloads a fresh interstitial, so a later show has an ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed () {
                requestNewInterstitial(); // Load the next interstitial
            }
        });
        // First load, so an ad can be ready by the time the user leaves through the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even while paused; only the countdown waits for
        // resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing the start button's logic, including its voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is remembered; a paused or canceled one is not
        // resumed. countDownTimer was created in onCreate, so it is set here.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the same confirmation dialog as the close button instead of leaving directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when the timer reaches zero without having been canceled. It clears the bar,
     * whistles if "pito" is unset or true, announces the next exercise, opens Pause_4 and closes
     * this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            //Speaks
            String toSpeak = getResources().getString(R.string.pausa);
            String toSpeak2 = ejercicioNext;
            ttsManager.initQueue(toSpeak + toSpeak2);
        }

        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a custom dialog in its constructor; no reference is kept, because creating
     * an instance is enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving returns to Clase8ActivityEntreno7 and shows the interstitial unless the
            // monthly flag is true; the reads of the other two flags change nothing. isCanceled is
            // set before finish so the timer cannot tick again.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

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

    /**
     * Called only when the monthly flag is false; it registers DEVICE_ID as a test device in the
     * request and loads it into the bottom banner.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads:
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
        // Forwards the activity's lifecycle to the banner so it can pause, resume and release
        // itself with the screen.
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
     * Called once from onCreate and again after every close of the interstitial, each time with
     * DEVICE_ID marked as a test device.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

}
