/*
 * Runs a 60-second rest countdown before the next exercise, showing a title, a looping GIF from
 * assets and a bottom ad banner unless a stored subscription flag is set. One CountDownTimer at a
 * time updates a seconds label and a progress bar. Pausing only sets isPaused, which makes the
 * next tick cancel the timer, and resuming builds a new timer from timeRemaining. When the
 * countdown ends or the right arrow is tapped, the screen moves to MainActivity13; the left arrow
 * goes to MainActivity12. onStop pauses a running countdown and onStart replays the resume button,
 * while the close button and Back both open a dialog that can leave for Clase12ActivityEntreno8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Each call opens the file again and returns a new editor, so a caller must commit through the
     * same editor it wrote to.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns false for a key that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean subscribe) {
        getPreferenceEditObject().putBoolean(key, subscribe).commit();
    }

    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Every tick reads isPaused and isCanceled, and setting either one makes the next tick cancel
     * the running timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished a tick recorded, and the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Only onStop sets this, when it interrupts a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds, from which both the total milliseconds and the progress divisor are
     * derived.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when going back, while ejercicioName labels the screen, is
        // spoken when moving forward and is sent to the detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.barra_m3_4); ;
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_4);
        // The asset name is read below and also passed to the detail screen, and the video value
        // is only passed on as an extra.
        ejercicioGif = "barra_m3_4.gif";
        ejercicioVideo = "QTMg2_gVyXU";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if the asset can't
        // be opened the exception is swallowed and no animation plays.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it entirely with colorRojo.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo) , PorterDuff.Mode.SRC_IN);

        ImageView imagenBot = (ImageView) findViewById(R.id.image);
        imagenBot.setImageResource(R.drawable.clases_b_15);

        // These local copies are captured by the listener below and hold the values as they are at
        // this point.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif= ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the description sets isPaused, so the timer stops at its next tick, and because
        // onStop then finds isPaused already set, the countdown stays stopped on return until
        // resume is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent descripcion = new Intent(Pause_13.this, DetailActCls.class);
                descripcion.putExtra("titulo", finalEjercicioName);
                descripcion.putExtra("desc", finalEjercicioDesc);
                descripcion.putExtra("gif", finalEjercicioGif);
                descripcion.putExtra("video", finalEjercicioVideo);
                startActivity(descripcion);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausax = (TextView) findViewById(R.id.textPausa);
        textPausax.setText(R.string.preparate);

        // The default preferences hold the "pito" whistle and "voz" voice switches, each treated
        // as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar so its fill drains toward the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is set up before any initQueue call from the ticks or the buttons.
        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms, computed in int and then widened to long.
        long totalTimeInMillis = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only sets the flag and builds the dialog, so the countdown halts at its next
                // tick and needs resume afterwards.
                new DialogInfoClase15(Pause_13.this);
            }
        });

        // Starts at once with 100 as its second argument, and the same tick and finish logic is
        // repeated in the resume listener's timer.
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly; this check cancels it from within the
                // first tick after a flag is set, so timeRemaining keeps the previous tick's
                // value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // The whistle and the spoken next-exercise name both play unless their switches
                // were saved as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String saltar = ejercicioName;
                    ttsManager.initQueue(saltar);
                }
                progressBar.setProgress(0);
                Intent start = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // MainActivity13 does not lead here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog object is not kept; its constructor shows it, and its buttons act on
                // this activity's flags.
                DialogCerrarRutina dialogClass_cerrar_rutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text share chooser, and the countdown stays
                // paused after returning.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String s = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, s);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // onStart also reaches this listener through performClick, so the spoken cue plays
                // then too.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from writing to the same label
                // and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs from the last recorded remaining time rather than the full
                // duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer: sounds, then MainActivity13 with
                        // the task below cleared.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String saltar = ejercicioName;
                            ttsManager.initQueue(saltar);
                        }
                        progressBar.setProgress(0);
                        Intent start = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(start);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the animation and sets the flag, and the timer ends at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags cancels the timer at its next tick and keeps onStop from
                // arming resumeOnStart, and finish ends only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejecuta0 = ejercicio0Name;
                    ttsManager.initQueue(ejecuta0);
                }
                Intent ejercicios = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(ejercicios);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping forward matches the countdown's end except that no whistle plays and
                // only this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejecutar = ejercicioName;
                    ttsManager.initQueue(ejecutar);
                }
                Intent ejercicios = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(ejercicios);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Builds and shows an untitled dialog with a transparent background inside its constructor,
     * and has no other members.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a tap outside dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView dialogButtonCerrarRutinaCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonCerrarRutinaSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonCerrarRutinaContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButtonCerrarRutinaCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialogButtonCerrarRutinaSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that onStop does not mark the countdown
                    // for resuming.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno8.class));
                }
            });
            dialogButtonCerrarRutinaContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog, and the countdown stays paused until
                    // resume is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here; a countdown paused by onStop resumes, one the user paused
        // stays stopped until resume.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before performClick, which runs the resume listener with the
            // saved timeRemaining.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming, and a user pause or cancel is left
        // untouched, so it stays stopped on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Unlike the buttons, this cancels right away instead of waiting for a tick, so no
            // tick runs while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back keeps the activity open and behaves like the close button.
        DialogCerrarRutina dialogClass_cerrar_rutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the listener's callbacks do
        // nothing.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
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
        // The banner is assigned in onCreate even when it is hidden for subscribers, so pause,
        // resume and destroy still reach it.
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
