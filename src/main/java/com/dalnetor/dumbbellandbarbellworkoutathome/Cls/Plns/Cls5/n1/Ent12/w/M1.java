/*
 * Runs one timed exercise screen. It loads an animated GIF from assets and starts a 40-second
 * countdown that updates a seconds label and a reversed progress bar. When the countdown ends it
 * plays a whistle and a spoken cue, depending on preferences, and moves on to P2. Pause, continue,
 * exit and the lifecycle methods coordinate through the shared flags isPaused and isCanceled and
 * the saved timeRemaining. Continuing builds a new timer from timeRemaining, and the stop and
 * start callbacks use resumeOnStart to carry a running countdown across the screen being hidden.
 * Banner and interstitial ads are shown unless the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity{

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Name of the preferences file that holds the subscription flags. It is a different store from
     * the default preferences in sharedPref, which hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name, description, GIF file and video id go to the detail screen. ejercicioNext is appended
     * to the spoken cue announced when leaving this exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise. The running timer checks it on each tick
     * and calls cancel() on itself instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good (next exercise or exit). Like isPaused, it stops the
     * timer on its next tick, and onStop checks it so no resume is scheduled.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time, in milliseconds, seen by an unpaused tick. It stays 0 until the first
     * such tick and is the starting length of the timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it once the
     * screen is visible again.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is the private mode value; each call fetches the same named file through the
     * application context.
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
     * Returns false when the key was never saved, so a user counts as unsubscribed until a flag is
     * stored.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemName) {
        return getPreferenceObject().getBoolean(SubscribeItemName, false);
    }

    public void saveSubscribeItemValueToPref(String SubscribeItemName, boolean Value) {
        // commit() writes synchronously, and its success result is ignored.
        getPreferenceEditObject().putBoolean(SubscribeItemName, Value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(
                new View.OnClickListener() { public void onClick (View v){
                    // Opening the info dialog pauses both the animation and, through isPaused, the
                    // countdown. Neither resumes until the continue button is pressed.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases5Nivel1Entreno12(M1.this);
                }
                });

        ejercicioName = getResources().getString(com.dalnetor.dumbbellandbarbellworkoutathome.R.string.z11);
        ejercicioDesc = getResources().getString(com.dalnetor.dumbbellandbarbellworkoutathome.R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(getResources().getString(R.string.z11));

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is dropped and the screen carries on with the
        // countdown but no animation.
        try {
            InputStream inputStream = getAssets().open("z11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the info listener below and sent to DetailActCls as the extras
        // "titulo", "desc", "gif" and "video".
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);

        (findViewById(R.id.info)).setOnClickListener(
                new View.OnClickListener() { public void onClick (View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                        Intent intent = new Intent(M1.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });



        // Default preferences supply the "voz" (spoken cues) and "pito" (whistle) switches. Both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. The timer uses 40 × 1000 = 40000 ms, and the progress
        // formula divides by 40 × 10 = 400.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only set GONE again. When it is false the banner ad is loaded
        // whatever the other two flags hold.
        boolean isSusbscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSusbscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSusbscribed1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSusbscribed1) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSusbscribed2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSusbscribed2) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

// Set the button click listener
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the GIF animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue the timer and progress bar
                long remainingTime = timeRemaining;

                // The old timer is cancelled first so two timers never tick against the same views
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the last saved remaining time, not from the full
                // duration. If no unpaused tick has run yet, timeRemaining is still 0 and the
                // timer gets a length of 0.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining milliseconds onto a 0–100 scale. For example, 40000 /
                            // 400 = 100 at the start, 20000 / 400 = 50 halfway, and 399 / 400 = 0
                            // near the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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

                // The resume cue is spoken only when "voz" is on. ttsManager is created later in
                // onCreate, before any click can reach this listener.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

// Set the pause button click listener
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the GIF and timer
                gifImageView.stopAnimation();

                // Announce the pause
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                // The flag takes effect on the next tick, which then calls cancel(); timeRemaining
                // keeps the last value so continue can resume from it.
                isPaused = true;
            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow, the close button and the back key all share this path: open the
                // exit dialog and pause. Dismissing the dialog does not resume the timer.
                new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is also set, so onStop does not schedule a resume. Unlike
                // onCountdownFinish, this path does not call finish(), so this screen stays on the
                // back stack.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(message+ejercicioNext);}
                Intent intent = new Intent(M1.this,
                        com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(
                new View.OnClickListener() { public void onClick (View v) {
                    gifImageView.stopAnimation();
                    isPaused = true; Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    M1.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
                });

        // The views and ttsManager are assigned here, after the listeners but before the first
        // timer starts, because onTick and the cues use them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long, giving 40000.
        long totalTime = duration * 1000;

        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue timer: it updates the label, for example 12345
                // ms shows "12", and the bar, and it records timeRemaining only while neither flag
                // is set.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so one is loaded for the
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
        // Runs on the first launch as well, when resumeOnStart is false and only the animation
        // starts.
        gifImageView.startAnimation(); // Start the GIF animation
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, which rebuilds the timer from timeRemaining
            // and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resuming. A
        // countdown already paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Stop the GIF animation
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen directly; it opens the same exit dialog and
        // pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to 0 explicitly rather than relying on the last tick's value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            ttsManager.initQueue(message+ejercicioNext);
        }
        // Start the next activity
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish() removes this screen, so going back from P2 does not return to a finished
        // exercise.
        finish(); // Close the current activity
    }

    /**
     * Builds and shows the exit confirmation as a side effect of construction; callers create it
     * with new and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog yourDialog = new Dialog(context);
            yourDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it like the close and
            // continue buttons, leaving the exercise paused.
            yourDialog.setCancelable(true);
            yourDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            yourDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = yourDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = yourDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = yourDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yourDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities before starting C5N1E12.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E12.class));
                    // As with the banner, only a false monthly flag shows the interstitial. The
                    // nested biyearly and yearly reads do not affect the outcome.
                    boolean isSusbscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSusbscribed) {
                        boolean isSusbscribed1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSusbscribed1) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any timer that is still ticking, since this screen is being left.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yourDialog.dismiss();
                }
            });

            yourDialog.show();
        }
    }

    private void setUpBottomBanner(){

        // The request registers DEVICE_ID as a test device before the banner loads.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner receives the activity's resume, pause and destroy callbacks. The null checks
        // guard these calls if the view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    // Pauses the bottom banner AdView
    @Override
    public void onPause() {

        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    // Destroys the bottom banner AdView
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
