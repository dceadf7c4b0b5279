/*
 * Runs one timed exercise screen in a workout. It shows the exercise's title, its animated GIF and
 * a 35-second countdown, then moves to a rest screen when time runs out or the user skips ahead.
 * The play, pause, info, share and close handlers share the isPaused and isCanceled flags, and
 * each countdown tick checks them to decide whether to keep updating or stop itself. timeRemaining
 * holds the last ticked value, so play, or a return from the background through onStop and
 * onStart, can start a fresh timer from that point. Voice prompts and the finish whistle follow
 * the "voz" and "pito" settings, and a bottom banner ad shows unless the monthly subscription flag
 * is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Stays null until it is created near the end of onCreate, after the click listeners that use
     * it are registered.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it also sets the divisor that scales the remaining milliseconds
     * into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by every handler that interrupts the exercise, and cleared only by the play handler; a
     * running timer stops itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, through back, next or the exit dialog, so that the timer
     * stops and does not resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first tick and is
     * the starting point for any resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicioNext is the name announced when moving to the following screen; the other four
     * describe the current exercise and are passed to the detail screen.
     */
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Shared Preference
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false when the key was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(KEY, false);
    }
    public void saveSubscribeItemValueToPref(String KEY, boolean VALUE) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(KEY, VALUE);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }
    private AdView mBottomBanner;
    /**
     * Passed to each ad request to register that device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        // Sent to the detail screen as the "video" extra.
        ejercicioVideo = "bH4BnTbBrf0";

        ejercicioNext = getResources().getString(R.string.man_m9_3);

        ImageView imageView = findViewById(R.id.image);

        imageView.setImageResource(R.drawable.clases_b_09);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if it cannot be
        // read, the IOException is ignored and onCreate continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Local copies captured by the info click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView exerciseIconView = findViewById(R.id.ejer12);
        exerciseIconView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ll_help_ejercicio_info = findViewById(R.id.info);
        ll_help_ejercicio_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown at its next tick; the user resumes it with play after
                // coming back.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Get handle to sharedPref for later use
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the first timer runs for 35000 ms.
        int timeVal = Integer.parseInt("35");

        //initial 35 seconds
        duration = timeVal;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the dialog pauses the timer, and closing it does not restart it; only
                // play does.
                new DialogInfoClase9Entreno2(MainActivity12.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true, and the two inner checks set
        // the same GONE state again. When the monthly flag is false the ad is loaded, whatever the
        // other flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            // Initialize and load the bottom banner ad
            setUpBottomBanner();
        }

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start or resume on your action here
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Update timer based on remaining time
                long remainingTime = timeRemaining;
                // Create a new countdown timer with remaining time
                if (countDownTimer != null) {
                    // Cancels any earlier timer so that two timers never tick against the same
                    // fields.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time rather than the full duration. For
                // example, pausing at 20400 ms starts a new 20400 ms timer whose first text shows
                // 20.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update timer text here
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: with duration 35 the divisor is
                            // 350, so 17500 ms left gives 50.
                            int val = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(val);
                            timeRemaining = millisUntilFinished; // Update timeRemaining
                        } else {
                            cancel(); // Stop the timer if paused
                        }
                    }
                    public void onFinish() {
                        // Call onCountdownFinish() here
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Also start audio if enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String name = String.valueOf(getResources().getString(R.string.sn_weiter));
                    // Announces the resume when voice prompts are on, which is the default when
                    // "voz" is unset.
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String name = String.valueOf(getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(name);
                }
                // The flag is set after the voice prompt is queued; the running timer stops on its
                // next tick, within about 100 ms.
                isPaused = true;
            }
        });

        final ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = String.valueOf(getResources().getString(R.string.pausa));
                    // The pause phrase and the exercise name are joined with no separator added
                    // here.
                    String name = pausa + ejercicioName;
                    ttsManager.initQueue(name);
                }
                // Back leads to Pause_12, while the next button and the end of the countdown both
                // lead to Pause_13.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Turn off the animation of the new activity
                overridePendingTransition(0, 0);

                // Finishing removes this screen, so returning from the pause screen does not land
                // back on it.
                finish();
            }
        });

        final ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = String.valueOf(getResources().getString(R.string.pausa));
                    String nombreEjercicio = String.valueOf(ejercicioNext);
                    String name2 = pausa + nombreEjercicio;
                    ttsManager.initQueue(name2);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);

                // Turn off the animation of the new activity
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // custom dialog
                new DialogCerrarRutina(MainActivity12.this);
                // The dialog is shown first, then the animation and countdown are paused behind
                // it.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the app's store listing, offered through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Flip progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar shrinks from the opposite side as the progress value falls from its
        // start toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised with this activity as the context before the first timer starts.
        ttsManager.init(this);

        // The first countdown runs the full duration of 35000 ms with 100 ms ticks and starts
        // right away, without waiting for play.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // The flags are polled here, so the pause and exit handlers stop this timer by
                // setting isPaused or isCanceled.
                if (!isPaused && !isCanceled) {
                    // Update timer text here
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / (35 * 10): at 35000 ms it gives 100 and at 350 ms it
                    // gives 1, so the value tracks the percentage of time left.
                    int val = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(val);
                    // Saved on each unpaused tick so a paused or stopped timer can be resumed from
                    // here.
                    timeRemaining = millisUntilFinished; // Update timeRemaining
                } else {
                    cancel(); // Stop the timer if paused
                }
            }

            public void onFinish() {
                // Call onCountdownFinish() here
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start or resume on your action here
        gifImageView.startAnimation();
        // The flag is cleared before the click so that it triggers one resume only. performClick
        // runs the play handler, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; one paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, since tick polling alone would leave the timer running until its
            // next tick.
            countDownTimer.cancel();
        }
        // Stop or pause on your action here
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // custom dialog
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from the onFinish of whichever timer is current. It empties the progress bar, plays
     * the whistle and voice prompt if their settings allow, then hands off to Pause_13 with no
     * transition animation.
     */
    private void onCountdownFinish() {
        // This method is called when the countdown stops
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Play a sound or perform any action when the countdown stops
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = String.valueOf(getResources().getString(R.string.pausa));
            String nombreEjercicio = String.valueOf(ejercicioNext);
            String name2 = pausa + nombreEjercicio;
            ttsManager.initQueue(name2);
        }
        Intent intent = new Intent(this, Pause_13.class);
        startActivity(intent);

        // Turn off the animation of the new activity
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * The constructor alone builds, wires and shows the dialog; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Button salir, continuar;
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap just dismisses the dialog and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            salir = (Button) dialog.findViewById(R.id.buttonSalir);
            continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stops the countdown at its next tick. The dialog is then dismissed and this
                    // screen finished.
                    isCanceled = true;

                    // Setting isCanceled stops the timer, then the screen starts the training
                    // activity and finishes, so the user does not return to this exercise.
                    Intent intent = new Intent(MainActivity12.this.getApplicationContext(), Clase12ActivityEntreno10.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();

                }

            });

            // Dismisses only; the user must press play to restart the countdown.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Built with the test-device id above; the request is loaded before the listener is
        // attached.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events have no effect on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner, resuming it on resume, pausing it on
        // pause and releasing it on destroy.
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

}
