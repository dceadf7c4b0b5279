/*
 * Runs a ten-second countdown before an exercise, showing that exercise's title, looping GIF and a
 * draining progress bar, then opening MainActivity21 when time runs out. A CountDownTimer updates
 * the text and bar every 100 ms. The shared flags isPaused and isCanceled let button handlers, the
 * close dialog and onStop halt it from inside onTick, while timeRemaining records where it stopped
 * so the continue button can start a fresh timer from that point. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and resume it when it shows
 * again. Whistle and spoken cues follow the "pito" and "voz" preferences, and a banner ad loads
 * unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen state is shared by the anonymous listeners and timers created in onCreate, so each one
 * reads and writes the fields below directly.
 */
public class Pause_21 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by the pause, info, share and close actions; any running timer checks it on each tick
     * and calls cancel() once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by arrows or the exit dialog, so a still-running timer stops and
     * onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by onTick while running. It starts at 0 and only changes while
     * ticks arrive unpaused, and it is the start value for the timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was actually running, and consumed in onStart to
     * restart it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it is also the divisor base used to turn milliseconds into
     * progress.
     */
    private int duration;
    /**
     * Passed to addTestDevice when building the banner ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preference file holding subscription flags, separate from the default
     * preferences used for sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opened from the application context on each call, so the preference file does not depend on
     * this activity's lifetime.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so a device without saved subscription flags is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked before the layout is set, so the views are built only in that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name = getResources().getString(R.string.man_m2_8);
        ejercicioName = getResources().getString(R.string.man_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_8);
        // The asset name is built from the same key as the title and description strings, so all
        // three describe one exercise.
        ejercicioGif = "man_m2_8" + ".gif";
        ejercicioVideo = "UsZvVJwWlQw";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets into memory as raw bytes. If it cannot be read, the
        // exception is ignored and the screen keeps working without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejer21 = findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Final copies are taken because the anonymous click listener below can only capture
        // effectively final locals.
        final String desc = ejercicioDesc;
        final String titulo1 = ejercicioName;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details stops the GIF and sets isPaused, so the countdown halts until
                // the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored as true, the banner is hidden and no ad is requested;
        // otherwise the ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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
        final TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);
        // Default preferences hold the user toggles "pito" (whistle) and "voz" (voice); both read
        // as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as its value falls it empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // With duration 10 this gives 10000 ms for the first timer.
        final long timer = duration*1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoGiantSet(Pause_21.this);
                }
            }
        );
        // Ticks every 100 ms. Example: at 7450 ms left, the text shows 7450 / 1000 = 7 and
        // progress is 7450 / (10 * 10) = 74, so progress runs from 100 down to 0 over the ten
        // seconds.
        countDownTimer = new CountDownTimer(timer, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing is done by checking the flags here rather than cancelling at the click
                // site, so the next tick stops the timer.
                if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progressValue = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progressValue);
                timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador si el ejercicio se ha pausado o cancelado
                }
        }
            // On completion it plays the whistle and speaks the exercise name if enabled, then
            // opens the exercise screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those beneath it in the task that share
                // its affinity, so back navigation does not return to the countdown.
                finishAffinity();
        }}.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The dialog is shown before the countdown is paused; both happen in the same
                    // click, so no tick runs in between.
                    new DialogCerrarRutina(Pause_21.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            }
        );

        ImageView shareMenu = findViewById(R.id.buttonShare);
        shareMenu.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Pauses the countdown and shares a plain-text store link built from this
                    // package name through the system chooser.
                    final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                    startActivity(Intent.createChooser(share, "Share with"));
                }
            }
        );

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String week = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(week);
                }

                // Resuming clears both flags and replaces any timer with a new one that starts
                // from timeRemaining. Example: paused at 4300 ms left, the new timer starts at
                // 4300 and the bar resumes near 43.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer first prevents two timers ticking and both
                // finishing with a navigation.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This copy repeats the first timer's tick and finish logic so the resumed
                // countdown behaves the same as the original.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String phrase = ejercicioName;
                            ttsManager.initQueue(phrase);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
        }});

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag and stops the GIF; the timer itself stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String week = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(week);
                }
        }});

        // The left arrow goes back to the previous exercise screen, MainActivity20, and announces
        // ejercicio0Name. Setting isCanceled stops the timer so it cannot also fire onFinish.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 isPaused = true;
                 isCanceled = true;
                 if (sharedPref.getBoolean("voz", true)) {
                     String phrase = ejercicio0Name;
                     ttsManager.initQueue(phrase);
                 }
                 Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                 startActivity(intent);
                 overridePendingTransition(0,0);
                 // finish() closes only this screen, unlike the finishAffinity call used when the
                 // timer completes.
                 finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        // The right arrow skips the rest of the countdown and goes straight to MainActivity21.
        right.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 isPaused = true;
                 isCanceled = true;
                 if (sharedPref.getBoolean("voz", true)) {
                     String phrase = ejercicioName;
                     ttsManager.initQueue(phrase);
                 }
                 Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                 startActivity(intent);
                 overridePendingTransition(0,0);
                 finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate, because onStop stops the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's own listener, so it rebuilds the timer
            // from timeRemaining and also speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The state is saved only if the countdown was running; a countdown the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the exit dialog and pauses the countdown instead of
        // leaving directly.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor, so creating an instance is
     * enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //Cerrar dialog.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Dismissing leaves the countdown paused; it resumes only when the continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            //Salir de la rutina.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // isCanceled keeps onStop from scheduling a resume while this screen finishes
                    // and the workout's main screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                }
            });
            //Cerrar dialog.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the banner; the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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
        // The banner is forwarded this screen's resume, pause and destroy calls so the ad view
        // follows the activity lifecycle.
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
