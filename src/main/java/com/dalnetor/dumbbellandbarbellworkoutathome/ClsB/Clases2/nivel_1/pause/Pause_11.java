/*
 * Runs a 60-second countdown before the next exercise in a workout, and shows that exercise's GIF,
 * title and a banner ad. A timer updates a text and progress bar every 100 ms and, when it ends,
 * plays a whistle, speaks the exercise name and opens MainActivity11. Pausing only sets flags; the
 * next tick sees them and cancels the timer, and timeRemaining keeps the last tick so the continue
 * button can start a new timer from that point. Lifecycle callbacks use the same flags to stop the
 * countdown when the screen is hidden and resume it when it is shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen between exercises, with pause, resume, skip back or forward, share, info and a
 * close-routine dialog.
 */
public class Pause_11 extends AppCompatActivity {

    /**
     * Exercise name, description, asset GIF file and video id; all are set once in onCreate and
     * read by the listeners and timer callbacks.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Preference file that holds the subscription flags; it is separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * isPaused stops the running timer at its next tick, and setting isCanceled as well keeps
     * onStop from scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Mode 0 is private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit() writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation never recreates the activity and restarts
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both name fields hold the same string resource; ejercicio0Name is spoken when moving
        // back and ejercicioName when moving forward.
        ejercicio0Name = getResources().getString(R.string.barra_m2_14);
        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the error is ignored and the screen shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer11);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_02);

        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen, so onStop does not set resumeOnStart; the
        // countdown stays paused until the user taps continue.
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_11.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides whether an ad is requested; the nested checks hide the
        // same banner again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView descanso = (TextView) findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        // The whistle ("pito") and voice ("voz") settings come from the default preferences and
        // are treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "60";

        // Fixed duration in seconds; it is used for the timer length and as the progress divisor.
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar appear to drain from the other end as it counts
        // down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /** it is in miliseconds, convert it from second to milisecond **/
        long timerInterval = duration * 1000;

        ImageView info_weider = (ImageView) findViewById(R.id.buttonInfoClases);
        info_weider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The dialog constructor builds and shows the dialog itself; the pause flag stops
                // the timer at its next tick.
                isPaused = true;
                DialogInfoWeider dialogInfo = new DialogInfoWeider(Pause_11.this);
            }
        });

        /** now initialize the Timer, first parameter is the duration, second is the internal
         * to call the onTick function **/
        countDownTimer = new CountDownTimer(timerInterval, 100) {

            /** callback function, called when the time is up **/
            public void onFinish() {
                // The whistle and the voice cue play together at the end, each only if its setting
                // is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String TTSspeakText = ejercicioName;
                    ttsManager.initQueue(TTSspeakText);
                }
                progressBar.setProgress(0)
                ;
                Intent i = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task below the next exercise, so
                // Back from there does not return to this rest screen.
                finishAffinity();
            }

            /** called on regular interval with the remaining time, updates the timer
             * text and the progress bar **/
            public void onTick(long remainingTime) {
                // Pausing works through this check: a flag set anywhere cancels the timer here,
                // within one 100 ms interval.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(remainingTime / 1000));
                    // Gives 0–100 for a 60 s rest: 60000 / (60*10) = 100 at the start, 30000 / 600
                    // = 50 halfway.
                    int progress = (int) (remainingTime / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only updated while running, so after a pause it keeps the time shown on the
                    // last tick.
                    timeRemaining = remainingTime;
                }

            }
        };
        //we have initialized the Timer, its time to call our Timer
        countDownTimer.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it stays paused after the user returns until
                // continue is tapped.
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Resumes the countdown; onStart also triggers this by performClick, so the spoken cue
        // plays there too.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String TTSspeakText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TTSspeakText);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                /* resume countDown after it is paused */
                long remainingTime = timeRemaining;
                // Cancels the previous timer so that two timers never tick against the same views
                // and fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's callbacks, but its length is the saved remaining time
                // rather than the full duration.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    /** callback function, called when the time is up **/
                    public void onFinish() {

                        // This finish plays the whistle and speaks the next exercise name as "pito"
                        // and "voz" say.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String TTSspeakText = ejercicioName;
                            ttsManager.initQueue(TTSspeakText);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                    /** called on regular interval with the remaining time, updates the timer
                     * text and the progress bar **/
                    public void onTick(long remainingTime) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(remainingTime / 1000));
                            int progress = (int) (remainingTime / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = remainingTime;
                        }
                    }
                };
                //we have initialized the Timer, its time to call our Timer
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the value for resuming.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TTSspeakText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TTSspeakText);
                }

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // isCanceled keeps onStop from setting resumeOnStart while this activity is
                // finishing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TTSspeakText = ejercicio0Name;
                    ttsManager.initQueue(TTSspeakText);
                }
                // Goes back to the previous exercise; only this activity is finished, unlike the
                // timer's end, which finishes the whole task.
                Intent i = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                Pause_11.this.finish();
            }
        });

        // Skips the rest of the countdown and opens the next exercise at once.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TTSspeakText = ejercicioName;
                    ttsManager.initQueue(TTSspeakText);
                }
                Intent i = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                Pause_11.this.finish();

            }
        });

    }


    /**
     * Runs on first launch and after each return; the resume happens only if onStop interrupted a
     * running countdown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the timer restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is running; if the user had already paused or cancelled,
        // nothing is resumed later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen: it pauses and opens the close-routine dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the ad request with DEVICE_ID registered as a test device and loads it into the
     * bottom banner; the listener adds nothing beyond the default callbacks.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * The banner is found in onCreate even when it is hidden, so the resume, pause and destroy
     * calls below run for subscribers too.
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
     * Close-routine dialog. Closing it or choosing continue only dismisses it and leaves the timer
     * paused; choosing exit leaves the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // FEATURE_NO_TITLE must be requested before setContentView, or Android throws an
            // exception.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled, so its next tick stops it and onStop does
                    // not schedule a resume.
                    isCanceled = true;
                    Pause_11.this.finish();
                    // Opens the level's class list after finishing this screen.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
                }
            });

            // Dismisses only; the user must tap the screen's continue button to restart the
            // countdown.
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
