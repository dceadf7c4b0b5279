/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from assets and a
 * 35-second countdown with a text readout and progress bar, then moves to Pause_13 when the
 * countdown ends. Pausing works through the shared isPaused and isCanceled flags, which every
 * timer checks on each tick before cancelling itself. Resuming builds a new timer from
 * timeRemaining, the value the last tick stored. onStop and onStart use resumeOnStart to stop a
 * running countdown while the screen is hidden and restart it on return. Spoken cues depend on the
 * "voz" preference, and a banner ad is requested only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Name of the private store that holds the subscription flags. It is separate from the default
     * preferences, which hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the base of the progress scale, where millis /
     * (duration * 10) runs from 100 down to 0.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Announced after the pause phrase when moving forward, either by the right button or when the
     * countdown ends.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every control that leaves or covers the exercise sets this flag. Running timers test it on
     * each tick and cancel themselves, so a pause takes effect within one 100 ms interval rather
     * than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by the left, right or exit controls. Unlike isPaused, it
     * also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, and the starting point of any resumed timer. It stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart resumes it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 opens the store as private to the app. Each call asks the application context for it
     * again.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so an unknown subscription reads as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing the screen in portrait avoids the recreation a rotation would cause, which would
        // rerun onCreate and restart the countdown from its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_22);
        ejercicioGif = "barra_m7_22.gif";
        ejercicioVideo = "G82bd1oOk1E";

        ejercicioNext = getResources().getString(R.string.barra_m6_1);


        final int imagenEjercicio = R.drawable.clases_b_09;
        ((ImageView) findViewById(R.id.image)).setImageResource(imagenEjercicio);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory. On an IOException no bytes are set, but the screen
        // carries on and the later start and stop animation calls still run.
        try {
            byte[] bytes = null;
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede cargar, se ignora
        }

        // Final copies, so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);


        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the details pauses the countdown through isPaused. Because the flag is
                // already set when onStop runs, the countdown does not resume on return until
                // continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity12.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String detailurl = "35";
        // Parsed from a fixed string, so duration is always 35 here, which gives a 35000 ms
        // countdown.
        duration = Integer.parseInt(detailurl);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno12(MainActivity12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. The inner biyearly and yearly checks just set
        // GONE again, and when the monthly flag is false the ad is requested whatever the other
        // two hold.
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


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled matters because a flag left set would make the new timer
                // cancel itself on its first tick.
                isCanceled = false; // Reset the isCanceled flag

                // Create a new CountDownTimer with the remaining time
                long timeRemainingToResume = timeRemaining;

                // The old timer is cancelled first so two timers never tick together and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingToResume, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Check the isPaused flag in the onTick() method
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText("" + (millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the remaining time when the timer ticks
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Start the new timer
                countDownTimer.start();
                // Voice prompts count as on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing does not cancel the timer directly. The next tick sees isPaused and
                // cancels it, which leaves timeRemaining at the last tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and onStop
                // schedules no resume before finish takes effect.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Going back announces this exercise's own name after the pause phrase. The
                    // right button and the natural finish announce the next one instead.
                    String ej = ejercicioName;
                    ttsManager.initQueue(pausa + ej);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // With zero animations the switch is instant, and finish removes this screen so
                // that back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }

                // Same target as a completed countdown, so skipping forward and finishing lead to
                // the same screen.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself in its constructor, so the instance is not kept.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties from the opposite end as progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Assigned before the first timer starts and before any click can arrive, because the
        // continue, pause and arrow listeners call it without a null check.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms for the first run; later runs start from timeRemaining instead.
        long timeRemainingToResume = duration * 1000;

        countDownTimer = new CountDownTimer(timeRemainingToResume, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Check the isPaused flag in the onTick() method
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Same 0 to 100 scale as the resume timer.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the remaining time when the timer ticks
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Start the new timer
        countDownTimer.start();
    }




    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return, even while the countdown stays paused.
        gifImageView.startAnimation();
        // Resuming by clicking continue reuses that handler's timer, flag reset and voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume, while one paused by the
        // user or abandoned stays stopped. Cancelling here stops ticks immediately while the
        // screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not call super, so the activity closes only through the dialog's exit button,
        // and the countdown is paused meanwhile.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Forces the bar to 0 whatever the last tick left, then whistles and speaks if the "pito" and
     * "voz" preferences allow it. Both default to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation from its constructor. As an inner class it reaches
     * the activity's flags, startActivity and finish directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            super();
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can also be dismissed by back or an outside tap. Like the close
            // and continue buttons, this does not clear isPaused, so the countdown stays paused
            // until the screen's continue control is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting isCanceled stops any timer still ticking and keeps onStop from
                    // scheduling a resume before finish completes.
                    isCanceled = true; // Set the isCanceled flag to true

                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno19.class);
                    startActivity(intent);

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Requests an ad with the test device registered. The listener is attached after loadAd, and
     * its callbacks do nothing.
     */
    private void setUpBottomBanner() {
// Place a banner in your app:
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }


            @Override
            public void onAdClosed() {

            }


        });
    }
    // Android lifecycle

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed along with the activity. The null check
        // covers a layout without it, and the calls also run when the banner is hidden by a
        // subscription.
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
        // Releases the banner even when no ad was ever requested.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
