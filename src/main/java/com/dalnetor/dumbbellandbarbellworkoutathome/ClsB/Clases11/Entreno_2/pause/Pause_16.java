/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, showing that
 * exercise's title, animated GIF, timer text and progress bar. onCreate builds the screen, starts
 * one countdown and wires the buttons. All of them share the isPaused, isCanceled and
 * timeRemaining flags. A tick that sees either flag set cancels its own timer. The continue button
 * then starts a fresh timer from the last timeRemaining. When a countdown finishes, or the user
 * skips forward, the activity opens MainActivity16; skipping back opens MainActivity15 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets both the timer length and the divisor that scales
     * remaining milliseconds to progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any button that leaves or halts the countdown; the next tick reads it and cancels the
     * running timer rather than stopping it directly.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen for another exercise or exits the routine, so pending
     * ticks stop updating the UI.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Lets onStart resume a countdown that onStop interrupted, as opposed to one the user paused
     * on purpose.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Subscription flags are read from this file in private mode (0), which is separate from the
     * default preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription key that was never saved, so a fresh install counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String mSubscribeItemName) {
        return getPreferenceObject().getBoolean(mSubscribeItemName, false);
    }

    /**
     * Uses commit, which writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String mSubscribeItemName, boolean mSubscribeItemValue) {
        getPreferenceEditObject().putBoolean(mSubscribeItemName, mSubscribeItemValue).commit();
    }

    // Cuadro del diálogo
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog in the constructor, so creating an instance is enough
         * to display it. Close and continue only dismiss it and leave the countdown paused; the
         * user must press the screen's continue button to resume.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown canceled before finishing, so any tick still queued
                    // cancels its timer and does not update views.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno2.class));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is announced when going back, and ejercicioName when the countdown ends
        // or the user skips forward.
        ejercicio0Name = getResources().getString(R.string.man_m9_3);
        ejercicioName = getResources().getString(R.string.barra_m9_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_8);
        ejercicioGif = "barra_m9_8.gif";
        ejercicioVideo = "ZKWJK4TNk4k";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable GIF asset is ignored, leaving the image view blank while the
        // rest of the screen works.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Highlights exercise marker 16 in red among the routine's markers in the layout.
        ImageView cualEjercicio = findViewById(R.id.ejer16);
        cualEjercicio.setImageResource(R.drawable.ic_ejercicios);
        cualEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        
        ImageView imagenEjercicio = findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_b_09);

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it resumes only through the continue
        // button or via onStop and onStart.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Subscribers get no banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Hides the banner if any one of the three subscription flags is true; otherwise the
        // banner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest time is a fixed string parsed as an int, so duration is always 60 here.
        final String desdePref = "60";
        duration = Integer.parseInt(desdePref);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the other side as the remaining time
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Example: 60 × 1000 = 60000 ms. The int product is widened to long only after
        // multiplying.
        long t = duration * 1000;

        ImageView clasesInfo = findViewById(R.id.buttonInfoClases);
        clasesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(Pause_16.this);
            }
        });

        // Ticks every 100 ms. Pausing does not stop the timer directly: the next tick sees a flag
        // and cancels it, so timeRemaining keeps the last unpaused value.
        countDownTimer = new CountDownTimer(t, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to 0–100: with duration 60 the divisor is 600, so
                    // 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Whistle and voice both default to on when the preference has never been set; the
            // voice speaks the name of the exercise that comes next.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEjercicio = ejercicioName;
                    ttsManager.initQueue(nameEjercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity in
                // the task. Going back from the next exercise therefore does not return to this
                // rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first and the pause flags are set right after; the dialog
                // does not read them, so the order has no effect.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown like the other buttons; it resumes only through
                // continue, or through onStart if onStop found it running.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes by replacing the timer instead of restarting the old one. Its length is
        // timeRemaining, so pausing at 23400 ms gives a new 23400 ms countdown with the same tick
        // and finish behavior as the first.
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long t = timeRemaining;
                // Cancels any timer still running, so two timers never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(t, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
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
                            String nameEjercicio = ejercicioName;
                            ttsManager.initQueue(nameEjercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag and speaks; the timer stops on its next tick, at most about 100 ms
        // later.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // Goes back to the previous exercise. Setting both flags stops this countdown's later
        // ticks before the activity finishes.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nameEjercicio);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the remaining rest and opens the next exercise, as onFinish does, but without the
        // whistle and using finish rather than finishAffinity.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEjercicio = ejercicioName;
                    ttsManager.initQueue(nameEjercicio);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF on every start, even when the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before resuming so the next onStart does not resume twice. The simulated
        // click also speaks the continue prompt if voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stops the countdown when the screen is hidden. It records resumeOnStart only if the
     * countdown was running, so a countdown the user paused stays paused on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the timer directly instead of waiting for a tick, since ticks may not be
        // delivered while the activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it pauses the countdown and asks for confirmation through
     * the exit dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only for non-subscribers; it loads the ad before attaching the listener, and both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        final AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    /** Anuncio Resume */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausing and resuming the banner follows the activity lifecycle. The null checks guard
     * against calls made before onCreate has assigned it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // The banner is destroyed with the activity; the countdown and the TTS manager are not
        // released here.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
