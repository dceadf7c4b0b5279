/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds with a progress bar and spoken cues, then opens
 * M6. The countdown state lives in the shared fields isPaused, isCanceled and timeRemaining. The
 * buttons, lifecycle callbacks and timer ticks all read or write these fields, and a running timer
 * stops itself on its next tick once either flag is set. Continuing builds a new CountDownTimer
 * from timeRemaining, which each tick keeps current. Subscription flags in a private preferences
 * file decide whether the banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription booleans read by
     * getSubscribeItemValueFromPref; it is separate from the default preferences that hold the
     * sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to both ad requests as a test device, so ads served to that device are marked as test
     * ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Title of the previous exercise; only the backward button speaks it before opening M5.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds. It sets the starting milliseconds and is also the divisor
     * that turns remaining time into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back; while true every tick cancels its timer and
     * leaves timeRemaining at the last shown value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, so a timer that is still running
     * stops instead of finishing and opening M6 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * from this value. It is zero until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can resume it; a
     * countdown the user had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;

    /**
     * Mode 0 is MODE_PRIVATE, so the file belongs only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    /**
     * Builds the screen, starts the 40-second countdown at once and wires every control to the
     * shared pause and cancel flags.
     */
    protected void onCreate(Bundle savedInstanceState) {
        InputStream stream = null;
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Exercises names

        ejercicio0Name = getResources().getString(R.string.z21);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        // Set title of exercise
        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        // Set GIF from Assets
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory because GifImageView takes raw bytes. A read
        // failure is swallowed and setup continues without the animation.
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Set icon of rutine
        ImageView imagenRutina = (ImageView) findViewById(R.id.ejer6);
        imagenRutina.setImageResource(R.drawable.ic_ejercicios);
        imagenRutina.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Set image of exercise in the right
        ImageView imagenClase = (ImageView) findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_01);

        // Exercise info

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout linearLayout1 = findViewById(R.id.info);

        linearLayout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Banner ads

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides the outcome: when it is true the banner is hidden,
        // otherwise an ad is requested; the inner checks only set the same visibility again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //PURCHASING ITEM IS NOT AVAILABLE

            setUpBottomBanner();
        }

        // Get audio info

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both default
        // to true when they were never stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        // Set rotation of the progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side, so it drains toward
        // the other end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Set the duration in milliseconds
        long durationInMillis = duration * 1000L;

        // Dialog Info Class 1
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown the same way the pause button does, but
        // says nothing by voice.
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM1(P6.this);
            }
        });

        // Exercise countdown
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // Pause, close and the arrows set isPaused or isCanceled, and the running timer cancels
            // itself on its next tick, within 100 ms.
            public void onTick(long millisUntilFinished) {
                // Check if the activity is paused or canceled
                if (!isPaused && !isCanceled) {
                    // Update the progress bar and timer text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 so the value runs from 100 down to 0: with 40
                    // seconds, 40000 / 400 = 100 at the start and 20000 / 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saving the value only on live ticks means a resume restarts from the last
                    // displayed time, losing at most one 100 ms step.
                    timeRemaining = millisUntilFinished;
                } else {
                    // If the activity is paused or canceled, stop the timer
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and the spoken title each play only if their setting is on. Both
                // read the setting at finish time, so a change made during the countdown takes
                // effect.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                progressBar.setProgress(0); // 0% when the timer finishes

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from M6 does not return to this exercise.
                finishAffinity();
            }
        }.start();

        // Dialog close
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself in its constructor, so the reference only keeps it alive
                // in scope; the countdown is paused while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Button continue
        ImageView continueButton = findViewById(R.id.continuar);
        // Each resume builds a new timer because a canceled CountDownTimer is not restarted here.
        // The new timer's total is the saved remaining time, while progress still divides by the
        // full duration, so the bar continues from where it stopped.
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The countdown is already running; nothing to resume.
                if (!isPaused && !isCanceled) {
                    return;
                }
                // Update sound and text
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

                // Resume animation and timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied before the new timer is created, because its ticks overwrite
                // timeRemaining.
                long timeRemainingInMillis = timeRemaining;

                // Resuming cancels the earlier timer and builds a fresh one from the saved
                // remaining time.
                if (countDownTimer != null) {
                    // Cancels the old timer before the new one starts, so two timers never tick
                    // against the same fields.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if the activity is paused or canceled
                        if (!isPaused && !isCanceled) {
                            // Update the progress bar and timer text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration, not the shortened total, so with 20000 ms
                            // left the bar resumes at 50 rather than jumping back to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If the activity is paused or canceled, stop the timer
                            cancel();
                        }
                    }

                    // Same finish steps as the first timer; the two bodies must be changed
                    // together to keep the sound, progress reset and navigation alike.
                    public void onFinish() {
                        // Announce the next exercise
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0); // 0% when the timer finishes

                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Button pause
        ImageView pauseButton = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the animation; the timer itself stops on its next
        // tick and keeps timeRemaining at the last value shown.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Update sound and text
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        // Button backward
        ImageView backwardButton = findViewById(R.id.left);
        // Setting both flags makes a running timer cancel itself instead of finishing into M6
        // after this screen has moved to M5.
        backwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Announce the previous exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }
                // Start the M5 activity
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, plain finish() closes only this screen and leaves the
                // earlier activities in the back stack.
                finish();
            }
        });

        // Button forward
        ImageView forwardButton = findViewById(R.id.right);
        // Skipping forward speaks this screen's exercise title, the same cue the timer gives when
        // it finishes, and then opens M6 at once.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Announce the next exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                // Start the M6 activity
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        }); // Close anonymous class

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Insert the Ad Unit Id
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reload a new Interstitial ad
                requestNewInterstitial();
            }
        });

        // Call the function for Load an Interstitial Ad
        requestNewInterstitial();

    }


    /**
     * onStart also runs when the activity first opens, when resumeOnStart is false. After a stop
     * it clicks the continue button, which builds a new timer from timeRemaining.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for auto-resume. Setting isPaused here also makes the
     * continue button's early-return check pass in onStart.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly rather than waiting for the next tick means no tick and no
            // onFinish run while the activity is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it pauses the countdown and asks through the exit dialog,
     * where only the exit button finishes the activity.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Loads a banner request marked for the test device. The listener callbacks are empty, so load
     * and close events have no effect.
     */
    private void setUpBottomBanner() {


        final AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.


            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner; the null check covers a lifecycle call that
     * arrives before onCreate has assigned it.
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
     * Called once during setup and again each time an interstitial is closed, so a fresh ad is
     * loading for the next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Exit confirmation dialog that is built and shown entirely in its constructor. Dismissing it
     * through the X or continue buttons leaves the countdown paused until the screen's own
     * continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen C1ActM1 before this screen finishes; the
                    // interstitial, when shown, is requested after that start call.
                    Intent intent = new Intent(getApplicationContext(), C1ActM1.class);
                    startActivity(intent);

                    // Show the interstitial only when no subscription is active
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //PURCHASING ITEM IS AVAILABLE
                        //DO NOTHING

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //DO NOTHING
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //DO NOTHING
                            }
                        }
                    } else {
                        //PURCHASING ITEM IS NOT AVAILABLE

                        mInterstitialAd.show();
                    }
                     // Marks the countdown canceled so the paused timer cannot resume or finish
                     // after the activity closes.
                     isCanceled = true;
                    dialog.dismiss();
                    // Only this activity is finished here, unlike the finishAffinity call used
                    // when the timer ends.
                    finish();
                }
            });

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
