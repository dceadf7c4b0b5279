/*
 * Runs one timed exercise: it shows the exercise's GIF and counts down 35 seconds in 100 ms ticks
 * on a text view and a progress bar, then hands over to Pause_20, while the left and right arrows
 * jump to Pause_19 or Pause_20. Pausing works through the shared isPaused and isCanceled flags,
 * which the running timer checks on each tick before cancelling itself, leaving timeRemaining at
 * the last ticked value; resuming builds a fresh timer from that value. Voice cues and the whistle
 * follow the default preferences "voz" and "pito", while a separate preferences file holds the
 * subscription flags that decide whether the ad banner loads. onStop pauses a running countdown
 * and onStart resumes it by clicking the continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {
    // Preferences file holding the subscription flags, and the ad test device id
    public static final String PREF_FILE = "MyPrfDB", DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Stays null until near the end of onCreate; the handlers that speak through it can only run
     * after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Countdown length in seconds; it also scales the progress bar, with one progress unit per 10
     * * duration milliseconds.
     */
    private int duration;

    /**
     * Setting this makes the running timer cancel itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks the exercise as left or finished, so onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; it is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Subscription flags live in this named file, not in the default preferences; mode 0 is the
     * same value as MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE).edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }
    /**
     * commit writes synchronously; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject()
                .putBoolean(itemId, value)
                .commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";
        // ejercicioNext is the text spoken when moving on to Pause_20.
        ejercicioNext = getResources().getString(R.string.man_m3_21);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_15);

        // Initialize the title view
        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        // Initialize Gif View
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory; on an IOException the view is left
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous click listener below capture the current exercise data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer19);
        ejer.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first means the countdown is stopped while the detail screen is open,
                // and it stays stopped until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Default preferences hold the "voz" and "pito" switches, both treated as on when absent;
        // duration is fixed at 35 seconds right after.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity19.this);
        // Converse duration from string to integer
        duration = Integer.parseInt("35");

        // Initialize Info Button
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before DialogInfoClase15 is constructed, and nothing
                // here resumes it.
                final DialogInfoClase15 dial = new DialogInfoClase15(MainActivity19.this);
            }

        });

        // Ad banner, hidden for subscribers
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is set the banner is hidden, and the nested
        // biyearly and yearly checks only set the same GONE state again; otherwise an ad is
        // requested.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume the timer and the progress bar from the remaining time
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a new timer from the last ticked time rather than restarting the
                // old one, which is cancelled first.
                long millisInFuture = timeRemaining;
                // Cancelling the previous timer keeps two timers from ticking at once and
                // overwriting timeRemaining and the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, paused at 20400 ms, the new timer runs 20400 ms down to 0, showing
                // 20 at first and starting the bar at 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A paused timer ends itself here instead of through onFinish.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the timer text and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50; the bar falls linearly to 0.
                            int progress = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Call the onCountdownFinish method when the timer finishes
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when the "voz" preference is on, which is its
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String vozText = MainActivity19.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozText);
                }

            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String vozText = MainActivity19.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozText);
                }
                // Only the flag is set here; the timer stops itself at its next tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stop the timer
                isPaused = true;
                // Both flags are set, so the timer stops and onStop, which runs as this screen
                // goes away, does not schedule a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String vozText = MainActivity19.this.getResources().getString(R.string.pausa);
                    String textVoz = ejercicioName;
                    ttsManager.initQueue(vozText + textVoz);
                }

                // Start the pause activity
                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                // A transition of 0, 0 switches screens without animation, and finish removes this
                // exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stop the timer
                isPaused = true;
                // Same stop sequence as the left arrow, but it announces ejercicioNext and goes to
                // Pause_20.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String vozText = MainActivity19.this.getResources().getString(R.string.pausa);
                    String textVoz = ejercicioNext;
                    ttsManager.initQueue(vozText + textVoz);
                }

                // Start the pause activity
                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close
        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused and stays
                // so unless continue is pressed.
                MainActivity19.DialogCerrarRutina dial = new MainActivity19.DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Initialize Share Button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text share of the app's store page through the
                // system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Initialize the progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so it empties from the opposite side
        // as progress falls.
        progressBar.setRotation(180);

        // Initialize the timer
        textView = findViewById(R.id.timer);

        //tts
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the timer and the progress bar
        long millisInFuture = duration * 1000;
        // The first run covers duration * 1000 = 35000 ms, showing 34 after the first tick because
        // of integer division.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the timer text and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Call the onCountdownFinish method when the timer finishes
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, the first one included, because onStop stops the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its resume path, so a fresh timer starts from timeRemaining
            // and the resume cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted; a user pause or an exit is left
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of closing the screen at once.
        MainActivity19.DialogCerrarRutina dial = new MainActivity19.DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog asking whether to leave the routine
    private class DialogCerrarRutina {
        /**
         * The dialog builds and shows itself; callers only construct it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the timer stays paused until the
            // continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled before finishing keeps onStop from scheduling a resume.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno8.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void onCountdownFinish() {
        // Set the progress bar to 0 when the timer finishes
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" preference is on, its default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
         if (sharedPref.getBoolean("voz", true)) {
             String vozText = MainActivity19.this.getResources().getString(R.string.pausa);
             String textVoz = ejercicioNext;
             ttsManager.initQueue(vozText + textVoz);
         }

            // Go to next Activity
            Intent intent = new Intent(this, Pause_20.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

    }


    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID test device, and the listener callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // These lifecycle calls are forwarded to the banner so it pauses, resumes and is released
        // with the activity.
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
