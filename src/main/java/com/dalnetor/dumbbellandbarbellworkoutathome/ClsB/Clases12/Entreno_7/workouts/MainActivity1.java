/*
 * Runs a single timed exercise screen: a looping GIF, a 35-second countdown shown as whole seconds
 * and as a progress bar, and controls to pause, resume, skip to the rest screen or quit. Every
 * countdown timer reads the shared isPaused and isCanceled flags on each tick and cancels itself
 * once either is set, saving the last remaining time so the play button can start a fresh timer
 * from that point. When the countdown ends, or the forward control is used, an optional whistle
 * and spoken announcement play and Pause_2 opens. Subscription flags in a private preferences file
 * decide whether the banner and the quit-time interstitial ad are loaded and shown, while the
 * default preferences hold the "voz" and "pito" sound switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * At most one CountDownTimer is referenced at a time through countDownTimer, and the play listener
 * cancels the old one before replacing it.
 */
public class MainActivity1 extends AppCompatActivity {

    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the "voz" and "pito" switches read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been written, so an item with no stored value counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously on the calling thread and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    /**
     * Length of the exercise in seconds; both timers also use it as the divisor that turns
     * remaining milliseconds into a progress percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Shared stop flags: the click handlers only set them, and the running timer cancels itself on
     * its next tick, at most 100 ms later, instead of being cancelled directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the play button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes automatically only if
     * the user had not paused it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Set title, description, text and image in layout
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        // Appended to the "pausa" string in spoken announcements when moving to the rest screen.
        ejercicioNext = getResources().getString(R.string.man_m2_1);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Final copies so the anonymous info listener can capture the values as they are when
        // onCreate runs.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        // Assign gif to Gif view and start the gif animation
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The GIF is read from the app's assets as raw bytes because GifImageView takes a byte
            // array instead of a resource ID.
            inputStream = getAssets().open(gifName);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ilustracion = findViewById(R.id.ejer1);
        ilustracion.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause GIF
                gifImageView.stopAnimation();
                // Setting isPaused stops the countdown, and onStop then sees it paused, so
                // returning from the detail screen restarts the GIF in onStart but leaves the
                // timer stopped until play is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Preferences to change settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise time in seconds
        duration = Integer.parseInt("35");

        // When info button is clicked, stop gif animation and open info dialog
        ImageView info1 = findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown by its own constructor, so no reference to it is
                // kept.
                new DialogInfoClase9Entreno14(MainActivity1.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true; the inner checks only hide it again,
        // and the banner ad is requested only in the else branch.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: pausing with 20,400 ms left and pressing play builds a new timer of
                // 20,400 ms, whose first tick shows 20 and sets the bar to 58.
                long millisprogressb = timeRemaining;

                // Cancelling the previous timer first prevents two timers from ticking, updating
                // the views and calling onCountdownFinish twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisprogressb, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!(isPaused || isCanceled)) {
                            // Maintain the Countdown Timer text
                            String timeFormatted = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(timeFormatted);
                            // Maintain the progress bar as a percentage of the duration
                            int timeProgressBar = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timeProgressBar);
                            // Remember the remaining time to resume from
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // The "voz" switch defaults to true, so speech plays unless the user has turned it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String desc00 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(desc00);
                }

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause00 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause00);
                }
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // keeping timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                // Pause GIF
                gifImageView.stopAnimation();
                // Setting both flags stops the countdown while the quit dialog is open; if the
                // dialog is dismissed, only the play button starts it again.
                isPaused = true;
                // Cancel timer
                isCanceled = true;
            }
        });

        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause Timer
                isPaused = true;
                // Both flags stop the running timer so it cannot reach onFinish and open Pause_2 a
                // second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause00 = getResources().getString(R.string.pausa);
                    String ejercicioVel = ejercicioNext;
                    ttsManager.initQueue(pause00 + ejercicioVel);
                }
                // Go to the break
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the rest screen instant;
                // unlike onCountdownFinish, this activity is not finished, so it stays on the back
                // stack.
                overridePendingTransition(0, 0);
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the back arrow but without isCanceled, and isPaused alone is enough to
                // stop the ticks.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store link through the system chooser and leaves the
                // countdown paused afterwards.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Adapt progress bar from top instead of bottom
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        // The progress bar and text view must be assigned before the first timer starts below,
        // because onTick writes to both.
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech manager is created after every click listener is set, but listeners run only
        // after onCreate returns, so it exists before any announcement is queued.
        ttsManager.init(MainActivity1.this);

        // Start the exercise countdown
        long millis = duration * 1000;

        // Starts at 35,000 ms with a tick every 100 ms, so the second count and the bar update
        // about ten times per second.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!(isPaused || isCanceled)) {
                    String timeFormatted = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(timeFormatted);

                    int timeProgressBar = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timeProgressBar);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare an interstitial ad and set an AdListener and load an ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested so one can be ready for the
        // next quit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Preloads the first interstitial so it can be shown when the user quits from the dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the play listener, which rebuilds the timer from timeRemaining
            // and speaks the resume announcement.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; a user pause or cancel stays in
        // effect after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // When back button is pressed show a dialog to exit or continue
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity1.this);
        // Pause GIF
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar slightly above zero, so it is cleared here.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String desc00 = getResources().getString(R.string.pausa);
            String ejercicioVel = ejercicioNext;
            ttsManager.initQueue(desc00 + ejercicioVel);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so Back on the rest screen does not
        // return to a completed countdown.
        finish();
    }

    /**
     * Loads the bottom banner ad
     */
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device when loading the banner.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard these lifecycle callbacks against a missing banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Load a new interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading is asynchronous, so show() in the quit dialog only works after this request has
        // finished.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Quit confirmation dialog with three controls; only the exit button ends the exercise, while
     * the other two just close the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout list, then shows the interstitial only when the monthly
                    // flag is false, the same condition that controls the banner.
                    Intent inter = new Intent(getApplicationContext(), Clase12ActivityEntreno7.class);
                    startActivity(inter);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the countdown as cancelled before finish() stops any timer still
                    // running from doing more work on a closing screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the user must press play to continue the
                    // countdown.
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }
}
