/*
 * Runs a ten-second get-ready countdown before the next superset exercise, showing that exercise's
 * name and looping animation, then opens the next exercise screen. A CountDownTimer ticks every
 * 100 ms, updating a seconds label and a progress bar and storing the time left in timeRemaining.
 * The pause, info, share, close and navigation controls set isPaused or isCanceled, and the
 * running timer cancels itself on its next tick when either flag is set. Resuming builds a fresh
 * timer from timeRemaining, and onStop and onStart use resumeOnStart to hold the countdown while
 * the screen is hidden. A bottom banner ad is requested unless the monthly subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value, since milliseconds divided
     * by duration*10 gives a 0–100 percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * True once any control interrupts the countdown; the timer only stops on its next tick, so up
     * to 100 ms may pass first.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through navigation or the exit dialog; like isPaused, it makes the next
     * tick cancel the timer, and only the continue control clears it.
     */
    private boolean isCanceled = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Last millisUntilFinished seen while running; it starts at 0 and is the start value of the
     * timer built on resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so the user is treated as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when going back; ejercicioName is the upcoming exercise, used
        // as the title and spoken when the countdown ends or the right control is pressed.
        ejercicio0Name=getResources().getString(R.string.man_m9_10);
        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m9_6);
        ejercicioGif="man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets into memory; on IOException the view is left without
            // an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView op20 = findViewById(R.id.ejer20);
        int id = R.drawable.ic_ejercicios;
        op20.setImageResource(id);
        final int colorAct = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        op20.setColorFilter(colorAct, PorterDuff.Mode.SRC_IN);
        ImageView ima3 = findViewById(R.id.image);
        int im3=R.drawable.clases_b_06;
        ima3.setImageResource(im3);
        // Final copies so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, resumeOnStart stays false and
                // returning from the detail screen does not restart the countdown; the continue
                // control must be pressed.
                isPaused = true;
                Intent intento1 = new Intent(Pause_20.this, DetailActCls.class);
                intento1.putExtra("titulo", titulo1);
                intento1.putExtra("desc", desc);
                intento1.putExtra("gif", gif);
                intento1.putExtra("video", video);
                startActivity(intento1);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides: when it is set the banner is hidden, and the nested
        // checks only hide it again; otherwise an ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }  else {
            setUpBottomBanner();
        }
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) toggles, both
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the direction in which it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 10 * 1000 = 10000 ms.
        final long durationMs = duration * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the info dialog so the countdown does not run out behind it.
                isPaused = true;

                new DialogInfoSuperSet(Pause_20.this);
            }
        });



        countDownTimer = new CountDownTimer(durationMs, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 7999 ms shows as "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10, 7000 ms left gives 7000 / 100 = 70.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;  // Actualizar el tiempo restante

                } else {
                    // Cancels this timer once paused or canceled, leaving timeRemaining at the
                    // last running value for a later resume.
                    cancel();
                }
            }
            public void onFinish() {
                // Whistle, then speak the next exercise name, then move on to the exercise screen.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToBeSpoken = ejercicioName;
                    ttsManager.initQueue(textToBeSpoken);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back does
                // not return to this pause screen.
                finishAffinity();
            }
        };

        countDownTimer.start();

        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; dismissing it leaves the countdown paused
                // until continue is pressed.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                // Shares the app's store link as plain text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String linkApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, linkApp);

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue, restarts the animation and clears both flags before
                // building the new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToBeSpoken = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToBeSpoken);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continuar desde donde se pausó
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once.
                    countDownTimer.cancel();
                }
                // Restarts from the saved time, while progress is still divided by the full
                // duration, so 4000 ms left shows 40 percent rather than a full bar.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same ending as the first timer: optional whistle and voice, then the
                        // next exercise screen.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textToBeSpoken2 = ejercicioName;
                            ttsManager.initQueue(textToBeSpoken2);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();

            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag and speaks the pause cue; the running timer cancels itself on
                // its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToBeSpoken = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToBeSpoken);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown for good before moving back to the
                // previous exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToBeSpoken = ejercicio0Name;
                    ttsManager.initQueue(textToBeSpoken);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the next exercise at once.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToBeSpoken = ejercicioName;
                    ttsManager.initQueue(textToBeSpoken);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reanudar el GifImageView
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so nothing is
        // resumed on first launch.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume after returning also plays the spoken
            // resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume; one the user paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pausar el GifImageView
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, pausing the countdown meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog; its close and continue buttons only dismiss it, while the exit
     * button leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses it, with the countdown still
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so no later tick or resume treats the countdown as
                    // active.
                    isCanceled = true;
                    finish();
                    // Returns to the workout's class screen after finishing this one.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));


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
        // Builds the banner request with the test device id and starts loading the ad.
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

    // banner support

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it resumes, pauses and releases along
        // with the screen.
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
