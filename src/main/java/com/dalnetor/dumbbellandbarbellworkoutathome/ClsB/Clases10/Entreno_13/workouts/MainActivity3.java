/*
 * Runs one timed exercise of a superset. It shows the exercise title and its looping GIF, and
 * counts down 35 seconds with a number and a progress bar. When the count ends it whistles, speaks
 * the next exercise's name and replaces itself with Pause_4. The pause, resume, back, forward,
 * info, share and close controls all steer the same countdown through the shared isPaused,
 * isCanceled and timeRemaining fields, which every timer's onTick checks before it updates the
 * screen. Pausing stops the running timer on its next tick, and resuming builds a new timer from
 * the last recorded remaining time. Spoken cues depend on the default preference "voz", and ads
 * are displayed only when the monthly subscription flag in a separate preferences file is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity holds a single live countdown at a time in countDownTimer; every path that leaves
 * or halts the exercise sets isPaused or isCanceled instead of touching the timer directly.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags, kept apart from the default
     * preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; both the initial timer length and the progress scaling in onTick
     * are derived from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Both flags are read inside onTick, so setting either one stops the running timer within one
     * 100 ms tick. isCanceled additionally marks that the screen is being left for good, which
     * onStop uses to avoid scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    /**
     * Per-exercise data: the name and description come from string resources, while the GIF is an
     * asset file name and the video value is passed on unchanged to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Get a reference to the SharedPreferences file for this app
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // Get an editor object that can be used to write to the file
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Get a key value from the preferences file
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, which counts as not subscribed and
        // therefore shows ads.
        return getPreferenceObject().getBoolean(key, false);
    }
    // write boolean value to preferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The current exercise (name, description, GIF, video) and the next exercise's name, which
        // is spoken before moving forward.
        ejercicioName = this.getResources().getString(R.string.man_m2_2);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m2_2);
        ejercicioGif = "man_m2_2.gif";
        ejercicioVideo = "Vy5iwRwEq6g";
        ejercicioNext = this.getResources().getString(R.string.barra_m2_8);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_02);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory, because GifImageView takes raw bytes. If the
        // asset cannot be opened, the view simply shows no animation and the countdown still
        // starts.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the info click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sets isPaused before opening the detail screen, so the countdown stays frozen
                // after returning until the user presses continue.
                Intent intent = new Intent( MainActivity3.this, DetailActCls.class );
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences holding the "voz" (speech) and "pito" (whistle) switches; both
        // default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 35 seconds, so the first timer runs for 35000 ms.
        String durationStr = "35";
        duration = Integer.parseInt(durationStr);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet( MainActivity3.this );
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag chooses between hiding the banner and loading it; when that flag
        // is false, the banner is set up whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            this.setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing both flags before the new timer starts is required, otherwise its first
                // onTick would see them and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemainingInMilliseconds = timeRemaining;

                // A fresh timer is needed because a cancelled timer cannot be restarted; the
                // previous one is cancelled first. It starts from the last timeRemaining recorded
                // by a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. The timer survives only while both flags are false, so any
                // pause action ends it on the next tick.
                countDownTimer = new CountDownTimer(timeRemainingInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100 for a 35 s duration. For example,
                            // 35000 / 350 = 100 at the start, 17500 / 350 = 50 at half time and 0
                            // at the end.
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

                // Speaks the continue cue when speech is enabled. This also runs when onStart
                // resumes through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag, so the running timer cancels itself on its next
                // tick, and timeRemaining keeps the last value for resuming.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer, and isCanceled also keeps onStop from scheduling a
                // resume while the activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }
                // Goes back to the Pause_3 screen, announcing the current exercise. The transition
                // animation is suppressed and this activity is finished, so it does not stay on
                // the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward ends the same way as a finished countdown: it speaks the next
                // exercise's name and opens Pause_4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina is enough, because its constructor builds and
                // shows the dialog. The countdown is paused while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through a system chooser; the countdown stays paused afterwards
                // until continue is pressed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // These views must be assigned before the first timer starts below, because its onTick
        // writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks from the opposite side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialize Text-to-Speech
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // Initial countdown of duration * 1000 = 35000 ms, started as soon as the screen is
        // created.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the resume timer: once a flag is set, the timer cancels
                // itself instead of updating the label.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        // Initialize interstitialad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // After each close, the listener requests a fresh ad, so a later show() has a newly loaded
        // one.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user exits through the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own handler, so the new timer and the spoken
            // cue work the same as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resuming. A user
        // pause or a cancel is left as it is, so the screen reopens still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog. Closing it with the X or continue button only dismisses it, which
     * leaves isPaused true, so the user must press continue to restart the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, with the same effect as the
            // X button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            // Opens the workout's class screen, shows the interstitial unless the monthly flag is
            // set, then marks the countdown canceled and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent( MainActivity3.this.getApplicationContext(), Clase10ActivityEntreno13.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        MainActivity3.this.mInterstitialAd.show();
                    }

                    // Setting isCanceled before finish() keeps onStop from scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer. onFinish is not called after cancel(), so a paused or
     * canceled countdown never reaches this.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle is on unless "pito" was turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }
        // Moves to Pause_4 with no transition animation and finishes this activity, so back does
        // not return to a completed countdown.
        Intent intent = new Intent( MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        // Initialize bottom banner and set up the request
        AdRequest adRequest = new AdRequest.Builder()
                // Test device, so that ad impressions from it are not counted
                .addTestDevice(DEVICE_ID)
                .build();

        // Load bottom Ad banner
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing the banner trigger no extra behavior.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    // Handle the lifecycle of the AdView object
    @Override
    public void onResume() {
        super.onResume();
        // The banner exists whenever the layout provides it; the null check only protects against
        // a missing view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner with the activity stops its work while the screen is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Request a new interstitial ad to be displayed to the user.
     */
    private void requestNewInterstitial() {

        // Builds the same kind of request as the banner, including the test device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
