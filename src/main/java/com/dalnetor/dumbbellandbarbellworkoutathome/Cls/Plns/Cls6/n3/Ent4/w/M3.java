/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a GIF read
 * from assets, then counts down a fixed 20 seconds with a progress bar and a number readout.
 * Pausing works through flags: buttons set isPaused or isCanceled, and the running timer cancels
 * itself on its next tick. The last remaining time is saved in timeRemaining, so the continue
 * button can start a fresh timer from there. When the countdown ends, or the user taps forward or
 * back, the screen can whistle and speak, then opens P4 or P3 with no transition animation and
 * finishes. Banner and interstitial ads are used only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.Clase6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.DialogInfoClases6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Exercise data is set once in onCreate; ejercicioNext names the following exercise and is
     * spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the per-product subscription flags, kept
     * apart from the default preferences read for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Timer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor that turns milliseconds left into a
     * progress value.
     */
    private int duration;
    /**
     * Default preferences, read for the "voz" (speech) and "pito" (whistle) switches; both count
     * as on when the key is missing.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    //Voice
    private TTSManager ttsManager = null;
    /**
     * Checked by every onTick. Setting it does not stop the timer at once; the timer cancels
     * itself on its next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a timer that is still running cancels itself instead
     * of reaching onCountdownFinish and opening P4 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically but
     * keeps a pause the user chose.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE; going through the application context gives the same file
     * whichever activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get Boolean value stored in the SharedPreferences for in-app product subscription
     *
     * @return boolean
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_ID) {
        // A missing key reads as false, so a product that was never saved counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(ITEM_ID, false);
    }

    /**
     * Save Boolean value in the SharedPreferences for in-app product subscription
     *
     * @param value
     */
    public void saveSubscribeItemValueToPref(String ITEM_ID, boolean value) {
        // commit() writes synchronously and returns only after the write has been attempted.
        getPreferenceEditObject().putBoolean(ITEM_ID, value).commit();
    }


    /**
     * Click listeners are registered first, but no tap can arrive before onCreate returns. By then
     * the views and the TTS manager they use have been looked up, and the first timer is started
     * only after the progress bar, text view and TTS manager exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every dialog or detail screen opened from here first stops the GIF and pauses
                // the countdown, which then stays paused until the continue button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno4(M3.this);
            }
        });

        this.ejercicioName = getResources().getString(R.string.z38);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z38);
        this.ejercicioGif = "z38.gif";
        this.ejercicioVideo = "8XToAM3I8YE";
        this.ejercicioNext = getResources().getString(R.string.z39);

        ImageView image = findViewById(R.id.image);
        TextView titulo = findViewById(R.id.titulo);
        image.setImageResource(R.drawable.clases_06);
        titulo.setText(this.ejercicioName);

        // Finds the gif view
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if opening or reading fails, the exception is
            // ignored and the view gets no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            // Sets the gif bytes to the view
            gifImageView.setBytes(bytes);
            // Starts the animation

            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies so the anonymous click listener below can capture them.
        final String title = this.ejercicioName;
        final String description = this.ejercicioDesc;
        final String gifName = this.ejercicioGif;
        final String videoId = this.ejercicioVideo;

        //Preview
        ImageView infoPreview = (ImageView) findViewById(R.id.ejer3);
        infoPreview.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoCard = (LinearLayout) findViewById(R.id.info);
        infoCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise data under the keys titulo, desc, gif and video.
                Intent activityExercise = new Intent(M3.this, DetailActCls.class);
                activityExercise.putExtra("titulo", title);
                activityExercise.putExtra("desc", description);
                activityExercise.putExtra("gif", gifName);
                activityExercise.putExtra("video", videoId);
                startActivity(activityExercise);
            }
        });

        //Get info from preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal to the int 20, so totalTime below is 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Subscription result
        boolean isMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean isBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean isYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

        // The banner is hidden whenever the monthly flag is true; the nested checks on the other
        // two flags only hide it again. When the monthly flag is false, the banner is loaded
        // whatever the other two flags hold.
        if(isMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            if(isBiYearly) {
                mBottomBanner.setVisibility(View.GONE);
                if(isYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView sgt = findViewById(R.id.continuar);
        sgt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled. A paused timer stops updating
                // timeRemaining, so this holds the time left when the pause took effect.
                long remainingTime = timeRemaining;
                // Resuming cancels the old timer and creates a new one from the saved time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // With duration 20, the full 20000 ms maps to 100, and 15000 ms left
                            // gives 15000 / 20 / 10 = 75. The value is the percentage of the whole
                            // 20 seconds still left, even after a resume.
                            int progress = (int) (millisUntilFinished / duration / 10);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice feedback is on unless the "voz" preference has been set to false.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView stp = findViewById(R.id.pausa);
        stp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set; the timer stops itself on its next tick, so timeRemaining
                // keeps the last value shown.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cannot finish later and
                // launch P4 after this screen has moved back to P3.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise's name, not the next one.
                    String textNext = ejercicioName;
                    ttsManager.initQueue(text + textNext);
                }
                Intent activity = new Intent(M3.this, P3.class);
                M3.this.startActivity(activity);
                M3.this.overridePendingTransition(0, 0);
                M3.this.finish();
            }
        });

        ImageView rgt = findViewById(R.id.right);
        rgt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same destination as the countdown ending, but it skips the whistle and leaves at
                // once.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String textNext = ejercicioNext;
                    ttsManager.initQueue(text + textNext);
                }
                Intent activity = new Intent(M3.this, P4.class);
                M3.this.startActivity(activity);
                M3.this.overridePendingTransition(0, 0);
                M3.this.finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The GIF stops and the countdown
                // stays paused while it is open and after it is dismissed.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //stop
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store listing as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turning the bar half a circle flips the direction in which its fill shrinks as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // For the TextToSpeech
        ttsManager = new TTSManager();
        // Created before the timer starts, because onCountdownFinish and the buttons call
        // initQueue on it.
        ttsManager.init(this);

        // Initializing timer
        long totalTime = duration * 1000; // Total time in milliseconds
        // Passes a 100 ms tick interval; each tick either updates the readout and saved time, or
        // cancels the timer when a flag is set.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished / duration / 10);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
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

        // Each time the interstitial is closed a new one is requested, so another ad starts
        // loading for the next exit.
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
        // Resumes the gif animation
        gifImageView.startAnimation();
        // A simulated tap on the continue button rebuilds the timer from timeRemaining, with the
        // same spoken cue as a manual resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped here. Its timer is cancelled
        // directly rather than waiting for the next tick, and resumeOnStart records that it should
        // restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen by itself; it pauses the countdown and asks through the
        // close dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This method is called when the countdown finishes.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);
        // Play sound and voice feedback if enabled in settings
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle and the speech are controlled by separate preferences, each on by
            // default, so either can play without the other.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String textNext = ejercicioNext;
            ttsManager.initQueue(text + textNext);
        }
        // Start the next screen
        startActivity(new Intent(this, P4.class));
        // Transition with no animation
        overridePendingTransition(0, 0);
        // End the current activity
        finish();
    }

    /**
     * Builds a banner request and starts loading it; both listener callbacks are empty, so load
     * results are not acted on here.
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
     * Builds and shows the close-routine dialog in its constructor, so callers only create it and
     * drop the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens the routine screen Clase6Nivel3Entreno4. The interstitial is
                    // shown only when the monthly subscription flag is false; then the countdown
                    // is marked cancelled and this screen finishes.
                    Intent activity = new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class);
                    startActivity(activity);

                    //Subscription result
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }  else {
                        //show interstitial ad
                        mInterstitialAd.show();
                    }
                    // Marked cancelled before finish, so the paused timer cannot later reach
                    // onCountdownFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; the countdown resumes only when the screen's
            // continue button is tapped.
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
     * Forwards the activity lifecycle to the banner, so it resumes, pauses and is released
     * together with the screen.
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
     * Each call builds a fresh request and loads the interstitial again; it runs once at startup
     * and after every close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
