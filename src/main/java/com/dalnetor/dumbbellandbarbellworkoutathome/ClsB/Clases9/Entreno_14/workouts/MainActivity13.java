/*
 * Runs one timed exercise screen: it shows the exercise's looping GIF, counts 35 seconds down on a
 * text view and a progress bar, and then moves to the next rest screen. Play, pause, the info and
 * dialog buttons and the lifecycle callbacks all steer one timer through two shared flags
 * (isPaused, isCanceled) and the last ticked time (timeRemaining). The timer cancels itself on its
 * next tick once either flag is set, and play restarts it from the saved time. Ads show only when
 * the stored monthly subscription flag is false. Voice and whistle cues follow the default shared
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every path that leaves this screen (left, right, timer finish, or exit from the close dialog)
 * starts the next activity and calls finish(), so a fresh instance is created each time the
 * exercise is shown.
 */
public class MainActivity13 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back. A running timer sees it on its next tick and
     * cancels itself, so pausing is not instant.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; like isPaused it makes the next tick cancel the timer,
     * and the play button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; play builds a new timer
     * from this value, so the countdown resumes where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only if the timer was actually running, so onStart resumes just what the
     * system interrupted and not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; turned into milliseconds for the first timer and used as the
     * divisor when the progress is computed.
     */
    private int duration;

    /**
     * Text and asset names for the current exercise; the local copies in onCreate are what the
     * info screen receives, and ejercicioNext is the name spoken when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo,
            ejercicioNext;


    /**
     * Default preferences: "voz" turns spoken cues on and "pito" the finishing whistle, both true
     * when unset.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Separate preference file holding the subscription flags, one boolean per product id; mode 0
     * is MODE_PRIVATE.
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
     * Reports false for any id that was never saved, so a fresh install counts as not subscribed
     * and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean purchased) {
        getPreferenceEditObject().putBoolean(sku, purchased).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Orientation is fixed to portrait, so a rotation never recreates the screen and restarts
        // the countdown from the beginning.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m1_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_3);
        ejercicioGif = "man_m1_3.gif";
        ejercicioVideo = "rYuHLRqaFtk";

        ejercicioNext = getResources().getString(R.string.man_m1_3);

        ImageView photoView = (ImageView) findViewById(R.id.image);
        photoView.setImageResource(R.drawable.clases_b_09);

        TextView photoView1 = (TextView) findViewById(R.id.titulo);
        photoView1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view; if the asset
        // cannot be opened, the exception is ignored and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video =  ejercicioVideo;

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opens the detail screen and sets isPaused, so the timer stops on its next tick; nothing
        // resumes it on return except the play button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detalle = new Intent( MainActivity13.this, DetailActCls.class);
                detalle.putExtra("titulo", titulo);
                detalle.putExtra("desc", desc);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);
            }
        });

        // Get preference settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds; with the progress formula below this gives 35000 / 350 = 100 at the start
        // and 0 at the end.
        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno14 dialog = new DialogInfoClase9Entreno14(MainActivity13.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other flags hold, and when it is false the banner ad is requested.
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

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field: it is the saved millisecond value, not the 35
                // second setting.
                long duration = timeRemaining;

                // Initialize the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any earlier timer is cancelled first so two timers never update the same views;
                // the new one ticks every 100 ms from the saved time.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate progress
                            int progress = (int) (millisUntilFinished / (MainActivity13.this.duration * 10));
                            // Example: with 17500 ms left, 17500 / (35 * 10) = 50, so the bar
                            // reads half; the division by duration * 10 scales any length to 100
                            // at the start.
                            progressBar.setProgress(progress);

                            // Update the timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick is what actually stops the timer
                            // after pause or leave, and it also keeps onFinish from firing for a
                            // paused timer.
                            cancel(); // Stop the timer when paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This method is called when the countdown finishes
                        onCountdownFinish();
                    }
                };

                // Start the countdown timer
                countDownTimer.start();

                // Speech is queued after the timer starts, so the countdown does not wait for the
                // voice.
                if (sharedPref.getBoolean("voz", true)) {
                    String workoutText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(workoutText);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Handle pause logic
                if (sharedPref.getBoolean("voz", true)) {
                    String workoutText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(workoutText);
                }
                // The flag is set only after the GIF stops and the voice cue is queued; the timer
                // halts on its next tick and timeRemaining keeps the last shown value.
                isPaused = true;
            }
        });



        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before finish() so any tick still pending cancels the timer
                // instead of updating views of a closing screen.
                isPaused = true;
                // Stop the timer,
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nextExercisetextMessageBottom1 = ejercicioName;
                    ttsManager.initQueue(pause + nextExercisetextMessageBottom1);
                }

                // The transition animation is turned off so the move to the rest screen looks like
                // a screen swap.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right button
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Stop the timer
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nextExercisetextMessageBottom1 = ejercicioNext;
                    ttsManager.initQueue(pause + nextExercisetextMessageBottom1);
                }

                // Same target as the natural end of the countdown in onCountdownFinish, so
                // skipping forward and finishing lead to the same screen.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself; the object is not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text store link, after pausing like the
                // other buttons that leave the screen.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the other side as the remaining time falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created at the end of onCreate, but the listeners that call it can only run after
        // onCreate returns, so it exists by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Set the duration for the timer (in milliseconds)
        long duration = this.duration * 1000;

        // Initialize the countdown timer
        countDownTimer = new CountDownTimer(duration, 100) {
            // Same tick logic as in the play listener; this first timer runs for the full duration
            // * 1000 ms instead of the saved time.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate progress
                    int progress = (int) (millisUntilFinished / (MainActivity13.this.duration * 10));
                    progressBar.setProgress(progress);

                    // Update the timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Stop the timer when paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // This method is called when the countdown finishes
                onCountdownFinish();
            }
        };

        // Start the countdown timer
        countDownTimer.start();

        // The interstitial is loaded now and reloaded each time it closes, so one is ready when
        // the user exits through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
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
        gifImageView.startAnimation();
        // On first launch the flag is false and nothing is clicked; after an interruption,
        // simulating the play tap rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; a screen already paused by the user
        // stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the same
        // dialog as the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs to the end without being cancelled, because a paused timer
     * cancels itself from onTick.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Reset the progress bar

        // The whistle and the spoken next-exercise name both play before the next screen starts,
        // and each can be turned off separately in preferences.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String nextExercisetextMessageBottom1 = ejercicioNext;
            ttsManager.initQueue(pause + nextExercisetextMessageBottom1);
        }
        // finish() removes this screen so back from the rest screen does not return to a finished
        // countdown.
        Intent intent = new Intent(this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * The listener callbacks are empty; the banner only needs the request to load.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner calls in onResume, onPause and onDestroy.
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

    private InterstitialAd mInterstitialAd;
    /**
     * Builds a fresh request on each call with the same test device, for the initial load and
     * after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Confirmation dialog for leaving the workout; closing it or choosing continue only dismisses
     * it, so the timer stays paused until play is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine overview screen is started before the ad, so closing the ad
                    // reveals it.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno14.class));

                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown, and when it is true nothing happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marked canceled before finish() so the paused timer cannot be resumed by
                    // onStart while the screen is closing.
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
}
