/*
 * Runs a 60-second rest countdown before an exercise, showing the exercise title, an animated GIF
 * read from assets, a numeric timer and a progress bar. The two flags isPaused and isCanceled are
 * shared by every button handler and by both timers: any handler that sets one makes the running
 * timer cancel itself on its next tick, and "continue" replaces that timer with a new one started
 * from the saved timeRemaining. When a timer finishes, the screen optionally whistles and speaks
 * the exercise name, then opens MainActivity15 and closes the task's stack. onStop and onStart
 * pause and auto-resume a running countdown, and a bottom banner ad loads unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen whose countdown state lives in fields, because the anonymous listeners, the timers
 * and the lifecycle callbacks all read and write it.
 */
public class Pause_15 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, share, pause and close actions and by onStop; a timer tick that sees it
     * true cancels that timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through next, previous or the exit dialog, so the timer cannot keep ticking
     * behind the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a tick; "continue" uses it as the length of the replacement
     * timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 opens the PREF_FILE store privately; this store holds the subscription flags, apart
     * from the default preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();

    }

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device identifier in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Returns false when the key has never been saved, so a fresh install shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {

        boolean isPurchased = false;
        isPurchased = getPreferenceObject().getBoolean(subscribeItemId, false);
        return isPurchased;

    }

    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean isPurchased) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(subscribeItemId, isPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Spoken by the "previous" button; it holds the same string resource as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m9_6);

        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        // Asset file name loaded below and handed, together with the video id, to the detail
        // screen.
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because GifImageView takes raw bytes; if the file
        // cannot be opened the exception is swallowed and the view just stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView segundo = findViewById(R.id.ejer15);
        segundo.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        segundo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info7 = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it resumes only through the continue
        // button or, if onStop ran first, through onStart.
        info7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent newActivity = new Intent(Pause_15.this, DetailActCls.class);
                newActivity.putExtra("titulo", finalTitulo);
                newActivity.putExtra("desc", finalDesc);
                newActivity.putExtra("gif", finalGif);
                newActivity.putExtra("video", finalVideo);
                startActivity(newActivity);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is stored; the biyearly and yearly
        // checks sit inside that branch, so with only one of those two set the ad still loads.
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

        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String number = "60";
        // Fixed rest length of 60 seconds; the tick handlers also use it to scale the progress
        // bar.
        duration = Integer.parseInt(number);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored, so it empties from the opposite side as
        // the count falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int and then widened to long.
        long millisInFuture = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_15.this);
            }
        });

        // Ticks every 100 ms, so pausing takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinshed) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 59,950 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinshed / 1000));
                    // remaining time as a percentage of the full duration
                    int value = (int) (millisUntilFinshed / (duration * 10));
                    progressBar.setProgress(value);
                    timeRemaining = millisUntilFinshed;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Whistle and voice cues each depend on their own preference, so either one can be
                // turned off alone.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent deInicioainicio10 = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(deInicioainicio10);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity15 does not return to the rest screen.
                finishAffinity();
            }
        }.start();

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses here; the dialog decides whether to leave or keep going.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser; the countdown is paused while the
                // chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume aloud when voice is on, before the animation and the timer
                // restart.
                boolean voz1 = sharedPref.getBoolean("voz", true);
                if (voz1) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;
                long duracionNueva = timeRemaining;

                // Resuming cancels the old timer and starts a fresh one from the saved remaining
                // time. Progress is still scaled against the full duration, so the bar picks up
                // where it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement repeats the first timer's tick and finish logic; only its
                // starting length differs.
                countDownTimer = new CountDownTimer(duracionNueva, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // Same cue order as the first timer: whistle, then the spoken exercise
                        // name, then the jump to MainActivity15.
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent deInicioainicio10 = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(deInicioainicio10);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer stops itself on its next tick, leaving
                // timeRemaining at the last shown value.
                isPaused = true;

                boolean voz1 = sharedPref.getBoolean("voz", true);
                if (voz1) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the old timer at its next tick, so it cannot fire
                // onFinish and open MainActivity15 a second time.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent deInicioActivity = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(deInicioActivity);
                overridePendingTransition(0, 0);
                // Plain finish() here, unlike onFinish, so earlier screens in the task remain.
                finish();
            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same shutdown as "next", but it speaks ejercicio0Name and opens MainActivity14.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent deInicioactivity = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(deInicioactivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, including its voice cue, so the countdown resumes from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused is left paused; only a running one is stopped and
        // marked for auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the same exit confirmation as the close button instead of leaving at
        // once.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back leaves the countdown paused, as the
            // continue button of the dialog does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer canceled so its next tick stops it once the activity is
                    // closing.
                    isCanceled = true;
                    finish();
                    // Goes back to Clase13ActivityEntreno18 instead of the next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno18.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the banner with the test device added; both listener callbacks are empty, so load and
     * close events change nothing.
     */
    private void setUpBottomBanner() {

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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the AdView so the banner pauses, resumes and is destroyed
        // along with the activity.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
