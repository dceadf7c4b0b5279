/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 35 seconds with a text readout and a progress bar, then moves on to P15. The
 * pause, continue, previous and next buttons share the isPaused, isCanceled and timeRemaining
 * fields. A set pause flag makes the running timer cancel itself on its next tick, and continue
 * builds a fresh timer from the last stored remaining time. onStop and onStart use resumeOnStart
 * to pause a running countdown while the screen is hidden and restart it on return. Spoken cues, a
 * whistle and ads depend on flags in shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.Clase6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.DialogInfoClases6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

     ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
     /**
      * Exercise content is set once in onCreate; ejercicioName and ejercicioNext are also spoken
      * by the navigation and finish handlers.
      */
     String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    /**
     * Subscription flags are read from this private file, while the voice and whistle switches
     * come from the default preferences, so the two groups live in separate stores.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the timer runs for duration * 1000 ms, and the progress
     * calculation divides by duration * 10.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the timer at its next tick and is cleared by the continue button. isCanceled
     * is set when the screen is being left. Together they tell onStop whether a countdown was
     * actually running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Returns false for any item that was never saved, so an unknown subscription counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }


    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick while
                // the info dialog is open; the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno7 dialog = new DialogInfoClases6Nivel1Entreno7(M9.this);
            }
        });

        //Contenido
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z99);

        ejer9 = findViewById(R.id.ejer9);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array; if the asset
        // cannot be read, the exception is swallowed and no animation is shown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies let the anonymous click listener pass the exercise content to the detail
        // screen as intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ejer9.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });
        // Default preferences hold the voz (speech) and pito (whistle) switches; both count as on
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Set the duration to the desired value

        duration = Integer.parseInt("35");
        // With duration at 35 seconds, duration * 10 is 350 in the progress calculation.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks set the same GONE state again. When it is false a banner ad is loaded.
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

        ImageView btnWeiter = findViewById(R.id.continuar);
        btnWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the button click here
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from updating the same views and
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Restarts counting from timeRemaining, the last value stored by a tick that
                    // ran while not paused. The earlier timer is cancelled first and is not reused.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == true || isCanceled == true) {
                            cancel();
                        } else {
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            // progress = ms / (duration * 10). With 35 s, 35000 ms gives 100 and
                            // 17500 ms gives 50, so the bar shows the share of time left.
                            progressBar.setProgress(progress);

                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Do something when the countdown finishes
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    // Use the Text-to-Speech engine to say the desired text
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // Use the Text-to-Speech engine to say the desired text
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here; the timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the old timer and keeps onStop from
                // scheduling a resume for a screen that is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Use the Text-to-Speech engine to say the desired text
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }
                // overridePendingTransition(0, 0) removes the switch animation, and finish() drops
                // this screen from the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same exit path as the left button, but it speaks the next exercise and opens
                // P15, the same target as onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Use the Text-to-Speech engine to say the desired text
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the countdown while it is showing.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown so it does not run out while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M9.this.startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize the TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a new CountDownTimer object
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused == true || isCanceled == true) {
                    cancel();
                } else {
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Do something when the countdown finishes
                onCountdownFinish();
            }
        }.start();

        // The listener requests a new ad each time one is closed, so a fresh load starts after
        // each shown ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // The animation restarts on every start. The countdown only resumes when onStop
        // interrupted it, by replaying the continue button's click, which also speaks its resume
        // cue if voice is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled is left alone, so returning to the
        // screen keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Show your dialog here
       DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds, wires and shows the exit confirmation in its constructor, so callers only create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving opens Clase6Nivel1Entreno7 and shows the interstitial only when the
                    // monthly flag is false; isCanceled and finish() then end this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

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
                public void onClick(View view) {

                    // Only closes the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Shared end of a countdown from either timer: it resets the bar, plays the whistle and speech
     * if they are enabled, then moves to P15 without a transition and closes this screen.
     */
    private void onCountdownFinish() {
        // Do something when the countdown finishes
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Use the SoundPool to play the whistle
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Use the Text-to-Speech engine to say the desired text
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }
        Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Both ad requests in this class mark DEVICE_ID as a test device.
        final AdRequest bannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerAdRequest);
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
        // These overrides forward the activity lifecycle to the banner so it resumes, pauses and
        // is destroyed with the screen.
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
     * Called once from onCreate and again after every closed interstitial.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
