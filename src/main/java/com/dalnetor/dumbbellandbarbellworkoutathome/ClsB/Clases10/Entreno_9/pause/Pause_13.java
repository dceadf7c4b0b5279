/*
 * Runs a 60-second get-ready countdown for the next exercise, showing its title, an animation
 * loaded from assets and a progress bar. When the countdown ends it can whistle and speak the
 * exercise name, then opens MainActivity13 and clears the task. The countdown is stopped
 * cooperatively: handlers set isPaused or isCanceled, and each timer tick cancels its own timer
 * when either flag is set. timeRemaining records the last shown tick, so the continue button can
 * start a fresh timer from that point. onStop and onStart use resumeOnStart to pause a running
 * countdown while the screen is hidden and restart it when the screen is shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps two preference stores: the PREF_FILE store for subscription flags, and the default
 * preferences for the "pito" (whistle) and "voz" (voice) switches, both of which default to on.
 */
public class Pause_13 extends AppCompatActivity {

    /**
     * Flipped by 180 degrees in onCreate and fed values that fall from 100 toward 0 as time runs
     * down.
     */
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Each timer checks this flag on every tick; setting it stops the running timer within one
     * tick period, about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good, so no later tick updates views and onStop does not
     * arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that was not cancelled, and is the start value
     * for the timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when going back to the previous screen; ejercicioName is the title
     * and the text spoken for the upcoming exercise.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    protected void onCreate(Bundle saveInstance) {

        super.onCreate(saveInstance);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m1_20);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        // Asset file name, read as raw bytes below; an IOException leaves the view without an
        // animation.
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer13);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView d3 = (ImageView) findViewById(R.id.image);
        d3.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them as extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; because isPaused is
                // already true, onStop will not set resumeOnStart, so the user must press continue
                // on return.
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Without the monthly subscription flag the banner ad is loaded; with it, every branch
        // below hides the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == false) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == false) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it also scales the progress divisor, so both stay in step.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countdownPeriod = 100;
        // With duration 60 this gives 60000 ms, ticking every 100 ms.
        long timerDur = duration * 1000; // segundos * 1000 milisegundos

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(mButtonInfoClases);

        // Remaining seconds are shown with integer division, so 45500 ms shows "45". Progress is
        // millisUntilFinished / (duration * 10): 60000 / 600 = 100 at the start and 30000 / 600 =
        // 50 halfway.
        countDownTimer = new CountDownTimer(timerDur, countdownPeriod) {


            public void onTick(long millisUntilFinished) {

                // Cancelling from inside onTick is how pause and leave take effect; the views and
                // timeRemaining keep their last values.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only when the timer reaches zero without being cancelled. finishAffinity closes
            // this activity and those below it in the task, so MainActivity13 is left as the new
            // base.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicioName;
                    ttsManager.initQueue(ttsString);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Showing the dialog happens in its constructor; the countdown stays paused
                // whatever button is pressed, unless the user leaves through the exit button.
                DialogCerrarRutina dialogSalirAppBorrarRuina = new DialogCerrarRutina(Pause_13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The countdown is paused before the chooser opens and does not restart on return,
                // because onStop sees isPaused already set.
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Also runs when onStart replays this button after the activity was stopped, so
                // the resume phrase is spoken then too.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsString);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This is a new timer built from timeRemaining, started after any earlier timer is
                // cancelled. Both flags are cleared first, so the new timer does not cancel itself
                // on its first tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, so after a pause with 23400 ms left it
                // runs a further 23.4 s. Its progress still uses the full duration as divisor, so
                // the bar picks up at 39 rather than restarting at 100.
                countDownTimer = new CountDownTimer(timeRemaining, countdownPeriod) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: whistle, speak the exercise name, open
                    // MainActivity13 and clear the task.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsString = ejercicioName;
                            ttsManager.initQueue(ttsString);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The running timer sees this on its next tick and cancels itself; timeRemaining
                // keeps the value for the continue button.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsString);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Both flags are set so any tick still pending before finish() cancels the timer
                // instead of updating views or reaching onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicio0Name;
                    ttsManager.initQueue(ttsString);
                }

                // Goes back to the previous exercise screen, with the animation suppressed, and
                // closes only this activity.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to the next exercise without
                // whistle or finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicioName;
                    ttsManager.initQueue(ttsString);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation stopped in onStop, including on first start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button so the countdown resumes from timeRemaining through the
            // same code path.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming; one already paused by the
        // user stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since ticks may not run while
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    View.OnClickListener mButtonInfoClases = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Pauses the countdown while the info dialog is shown; resuming requires the continue
            // button.
            gifImageView.stopAnimation();
            isPaused = true;

            DialogInfoClase9Entreno5 dialogInfoClases = new DialogInfoClase9Entreno5(Pause_13.this);
        }
    };

    public void onBackPressed() {
        // Replaces the default back action: instead of closing, it pauses and asks through the
        // dialog.
        DialogCerrarRutina dialogSalirAppBorrarRuina = new DialogCerrarRutina(Pause_13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //boton cerra clase o rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back only closes the dialog, which leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Marks the countdown as cancelled before finishing, so a pending tick cannot
                    // reach onFinish and open the next exercise.
                    isCanceled = true;
                    finish();
                    // Returns to the workout's class screen after this activity is finished.
                    Intent myIntent = new Intent(getApplicationContext(), Clase10ActivityEntreno9.class);
                    startActivity(myIntent);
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

    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID registered as a test device, then loads it into the bottom
        // banner.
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
        // The banner field is set in onCreate, so the null checks here and below guard the
        // lifecycle calls if the view is missing.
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

        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
