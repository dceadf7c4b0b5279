/*
 * Runs one timed exercise screen of a workout: it shows a title, a GIF loaded from assets and a
 * 35-second countdown that drives a progress bar and a seconds label. Pause, info, close, share
 * and back set isPaused, and the timer's own tick sees the flag and cancels itself, leaving the
 * last value in timeRemaining; the resume button then builds a new timer from that value. When the
 * countdown ends, or the right arrow is tapped, it can whistle and speak the next exercise, then
 * opens Pause_13 and finishes; the left arrow opens Pause_12 instead. A bottom banner ad loads
 * only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Exercise texts filled in onCreate; ejercicioNext is the name spoken when moving on to the
     * next screen.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID =
            "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Length in seconds, also the base of the progress divisor, so millis / (duration * 10) goes
     * from 100 at the start down toward 0.
     */
    private int duration;
    private boolean isPaused = false;
    /**
     * Marks leaving the screen for good; a tick cancels on it as on a pause, and onStop then arms
     * no resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes what the system
     * interrupted but not a pause the user chose.
     */
    private boolean resumeOnStart = false;

    //for sound:
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate; the listeners that speak through it only run on later
     * clicks or ticks.
     */
    private TTSManager ttsManager = null;

    /**
     * Holds the subscription flags, apart from the default preferences that hold the "voz" and
     * "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String prefName) {
        // A key never stored reads as false, so an unknown subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(prefName, false);
    }

    public void saveSubscribeItemValueToPref(String prefName, boolean status) {
        // commit writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(prefName, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set the content view
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_17);
        ejercicioGif = "barra_m7_17.gif";
        // Not used on this screen except as the "video" extra handed to the detail screen.
        ejercicioVideo = "2U73BepNO-I";
        ejercicioNext = getResources().getString(R.string.man_m6_13);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be opened the IOException is dropped, the view stays without
        // animation and the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Pass the values to the detail screen
        final String titulo = ejercicioName;
        // Final locals so the anonymous info listener can capture the exercise values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Returning from the detail screen does not restart the timer: onStop sees
                // isPaused already true and leaves resumeOnStart false, so the user must tap
                // resume.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Apply SharedPreferences:
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        duration = Integer.parseInt("35");


        // Set the click listener for the info button
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called; the dialog object is not kept.
                DialogInfoClase9Entreno8 dialog = new DialogInfoClase9Entreno8(MainActivity12.this);
            }
        });

        // Implementation of BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A true monthly flag hides the banner; the biyearly and yearly flags are read only inside
        // that branch and also just hide it, so with the monthly flag false the ad loads whatever
        // they hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //END Banner
        // Set the click listener for the button
        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Retrieve the remaining time
                long remainingTime = timeRemaining;

                // Restart the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking together, both
                    // writing timeRemaining and both calling onCountdownFinish.
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so it continues where it stopped:
                // 17500 ms left gives 17500 / 350 = 50.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Start the next activity when countdown finishes
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" defaults to true, so speech is on unless the setting was stored as false.
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String tap = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tap);
                }
                // The timer object is left in place; it cancels itself on its next tick, within
                // 100 ms.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels and onStop arms no resume once
                // finish() sends this screen away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String tap = getResources().getString(R.string.pausa);
                    String listo = ejercicioName;
                    // The pausa string and the name are joined with no separator added.
                    String ejercicio = tap + listo;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Zero resources turn off the transition animation between the two screens;
                // finish() drops this screen from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String tap = getResources().getString(R.string.pausa);
                    String resumir = ejercicioNext;
                    String ejercicio = tap + resumir;
                    ttsManager.initQueue(ejercicio);
                }
                // Skipping forward leads to the same screen as a finished countdown.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Set the click listener for the close button
        ImageView buttonC = findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog's exit button sets isCanceled; its continue and close buttons
                // just dismiss, leaving the timer stopped until resume is tapped.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Set the click listener for the share button
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String AppLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // The store page address is sent as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, AppLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the end opposite to its default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, so the finish cue can be spoken.
        ttsManager.init(this);

        // Set up the countdown timer
        int timeInMillis = duration * 1000; // Convert seconds to milliseconds
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving only sets flags, and the next tick (within 100 ms) cancels
                // the timer. The last running tick's value stays in timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the progress bar and text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms gives 50,
                    // and values under 350 ms give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Start the next activity when countdown finishes
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, where resumeOnStart is still false and no
        // resume happens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume listener, so it rebuilds the timer from timeRemaining and speaks
            // the resume cue when speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still running is interrupted and marked for resuming.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, which may not come while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Ask before leaving the routine
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor; as an inner class its listeners
     * reach the activity's flags and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView mCloseButton;
            Button mSalir,mContinuar;
            mCloseButton = dialog.findViewById(R.id.buttonCerrar);
            mSalir = dialog.findViewById(R.id.buttonSalir);
            mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish() so onStop arms no resume; the user goes
                    // back to the routine's class screen.
                    isCanceled = true;
                    Intent mainMenuIntent = new Intent(MainActivity12.this.getApplicationContext(), Clase9ActivityEntreno8.class);
                    startActivity(mainMenuIntent);
                    dialog.dismiss();
                    finish();
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Called from either timer's onFinish; it ends this exercise and always moves on to Pause_13.
     */
    private void onCountdownFinish() {
        // Reset progress bar to 0
        progressBar.setProgress(0);

        // Play a sound
        if (sharedPref.getBoolean("pito", true)){
            // "pito" defaults to true, like "voz".
            SoundPool.playWhistle(getApplicationContext());
        }
        // TTS notification:
        if (sharedPref.getBoolean("voz", true)){
            String tap = getResources().getString(R.string.pausa);
            String resumir = ejercicioNext;
            String ejercicio = tap + resumir;
            // Same spoken cue as the right arrow: the pausa string followed by the next exercise's
            // name.
            ttsManager.initQueue(ejercicio);
        }

        // Start the next activity

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // Built with the test device identifier, then loaded into the banner found in onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd and both callbacks are empty.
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
        // The banner is paused, resumed and destroyed with the activity so it follows its
        // lifecycle.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            // Releases the ad view's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }
}
