/*
 * Runs one timed exercise screen. It shows the exercise title, a looping GIF read from assets, a
 * progress bar and a seconds counter, all driven by a 40-second countdown. Pause, info, share,
 * close and back set isPaused, and the running timer then cancels itself on its next tick. The
 * continue button builds a fresh timer from the saved timeRemaining. When the countdown ends or
 * the right arrow is tapped, it may whistle and speak the next exercise, then opens P11 and
 * finishes; the left arrow opens P10 instead. onStop and onStart pause and resume a running
 * countdown through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.C4N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.DialogInfoClases4Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    /**
     * Exercise data is set once in onCreate; ejercicioNext is the name spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Subscription flags live in the private file named by PREF_FILE. They are kept apart from the
     * default preferences, which hold the "voz" and "pito" switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }

    /**
     * commit writes synchronously, so the flag is stored by the time the call returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId,
                                             boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. Both timers multiply it by 1000 to get milliseconds and by 10
     * to get the progress divisor.
     */
    private int duration;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;

    /**
     * State shared by both timers. Every onTick reads isPaused and isCanceled, and either one
     * being true makes the timer cancel itself. timeRemaining holds the milliseconds left at the
     * last unpaused tick and seeds the timer that continue creates. resumeOnStart records that
     * onStop interrupted a running countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick.
                // Nothing resumes it when the dialog closes, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno6(M10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView ejercicio = (ImageView) findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before decoding. A failed read is swallowed, and the
        // screen keeps working without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies, so the info listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The exercise data goes to DetailActCls under the keys "titulo", "desc", "gif"
                // and "video".
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif );
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, giving a 40-second exercise.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden; otherwise setUpBottomBanner requests
        // an ad.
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
            @Override
            public void onClick(View v) {
                // Resumes after a pause. It clears both flags and cancels any existing timer so
                // that two timers never tick together, then starts a new one for the saved
                // timeRemaining.
                gifImageView.startAnimation();
                // Continue countdown
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long timeLeft) {
                        if (isPaused || isCanceled) {
                            // If the user pressed the pause button, stop the timer
                            cancel();
                        } else {
                            // Update the text view with the time left
                            textView.setText(String.valueOf(timeLeft / 1000));

                            // Update the progress bar
                            int progress = (int) (timeLeft / (duration * 10));
                            // With duration 40 the divisor is 400. So 40000 ms left gives 100,
                            // 20000 gives 50 and 399 gives 0: the bar value falls from 100 to 0 as
                            // time runs out.
                            progressBar.setProgress(progress);

                            // Save the time left
                            timeRemaining = timeLeft;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" defaults to true, so speech stays on unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    // Get the string to say
                    String queueString = M10.this.getResources().getString(R.string.sn_weiter);

                    // Add the string to the TTSManager queue
                    ttsManager.initQueue(queueString);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here. Its next onTick sees isPaused and cancels
                // itself, and timeRemaining keeps the value from the last running tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // Get the string to say
                    String queueString = M10.this.getResources().getString(R.string.sn_pause);

                    // Add the string to the TTSManager queue
                    ttsManager.initQueue(queueString);
                }
                // Pause the countdown
                isPaused = true;
            }
        });

        ImageView imageViewMapLeft = (ImageView) findViewById(R.id.left);
        imageViewMapLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the countdown
                isPaused = true;
                // Setting isCanceled as well means the following onStop does not set
                // resumeOnStart, so this screen never restarts itself.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Get the string to say
                    String queueString = M10.this.getResources().getString(R.string.pausa);
                    // The spoken text is the pause phrase followed by the current exercise name.
                    queueString += ejercicioName;

                    // Add the string to the TTSManager queue
                    ttsManager.initQueue(queueString);
                }

                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);

                // The switch shows no transition animation, and finish removes this screen so that
                // back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewMapRight = (ImageView) findViewById(R.id.right);
        imageViewMapRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the countdown
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Get the string to say
                    String queueString = M10.this.getResources().getString(R.string.pausa);
                    // Unlike the left arrow, this one announces the next exercise, matching what
                    // onCountdownFinish says.
                    queueString += ejercicioNext;

                    // Add the string to the TTSManager queue
                    ttsManager.initQueue(queueString);
                }

                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the countdown while it is open.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before handing the text to the system chooser. The countdown stays paused
                // after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Find the progress bar and turn it around
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        // Find the text view to show the numbers
        textView = (TextView) findViewById(R.id.timer);

        // Initialize the TTSManager
        ttsManager = new TTSManager();
        // Must be ready before any speech is queued, whether from a button or from
        // onCountdownFinish.
        ttsManager.init(this);

        // Start the countdown
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Same tick logic as the timer built by the continue button, with the full duration of
            // 40000 ms as its starting time.
            public void onTick(long timeLeft) {
                if (isPaused || isCanceled) {
                    // If the user pressed the pause button, stop the timer
                    cancel();
                } else {
                    // Update the text view with the time left
                    textView.setText(String.valueOf(timeLeft / 1000));

                    // Update the progress bar
                    int progress = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the time left
                    timeRemaining = timeLeft;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Started directly in onCreate, so the countdown begins as soon as the screen is created.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarted on every start because onStop always stops the animation.
        gifImageView.startAnimation();
        // resumeOnStart is true only after onStop interrupted a running countdown. performClick
        // reuses the continue logic, so the countdown resumes from timeRemaining and "sn_weiter"
        // is spoken if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here. One the user paused, or one stopped by
        // navigation, stays as it was, so coming back does not restart it. cancel stops ticking at
        // once instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the exit dialog. The object itself holds no state; the
     * dialog and its listeners keep working on their own.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by touching outside behaves like the close and continue
            // buttons. The dialog closes and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps onStop from arming resumeOnStart. finishAffinity
                    // closes this activity and the activities below it in the task with the same
                    // affinity, and then C4N3E6 is started.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N3E6.class);
                    startActivity(intent);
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

    /**
     * Called from both timers' onFinish. It uses the same exit path as the right arrow but also
     * resets the bar and can whistle, which "pito" enables by default.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);

        // Play the whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // Get the string to say
            String queueString = M10.this.getResources().getString(R.string.pausa);
            queueString += ejercicioNext;

            // Add the string to the TTSManager queue
            ttsManager.initQueue(queueString);
        }

        // Start the next activity
        Intent intent = new Intent(M10.this, P11.class);
        // The next screen is P11, the same target as the right arrow.
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The request is built with DEVICE_ID registered as a test device. The listener is attached
     * after loadAd, and both of its callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate even when it is hidden, so resume, pause and destroy
        // reach it in every case.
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
