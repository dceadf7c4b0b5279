/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name and
 * looping GIF, a countdown number, a progress bar and, for non-subscribers, a banner ad. Two
 * boolean flags, isPaused and isCanceled, are shared by every button, lifecycle callback and the
 * timer: handlers only set them, and the running timer cancels itself on its next 100 ms tick when
 * either is set. Counting restarts only through the continue button, which builds a fresh timer
 * from timeRemaining; onStop and onStart reuse that path when the screen goes to the background.
 * When the countdown ends, or an arrow is pressed, control passes to the next or previous exercise
 * screen, with an optional whistle and spoken announcement governed by the "pito" and "voz"
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private TextView textView;
    /**
     * Rest length in seconds (60). The progress formula reads this field through
     * Pause_9.this.duration, because onCreate declares a local of the same name that holds
     * milliseconds.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button and by any handler that leaves the screen. The timer only checks it
     * on its next tick, so counting stops up to 100 ms after the flag is set.
     */
    private boolean isPaused = false;
    /**
     * Marks the rest as abandoned (arrow navigation or the exit dialog), so neither the tick check
     * nor onStop treats the timer as still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, refreshed on every live tick. The continue handler starts its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes automatically
     * only in that case and not after a user-chosen pause.
     */
    private boolean resumeOnStart = false;
    String ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioName, ejercicio0Name;
    private GifImageView gifImageView;
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Device id passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this named file, separate
        // from the default preferences that hold the sound and voice settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a user with no saved subscription is
        // treated as unsubscribed and gets the banner.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Use Layout
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource. ejercicio0Name is announced by the left
        // arrow and ejercicioName by the right arrow and on finish.
        ejercicio0Name = getResources().getString(R.string.barra_m7_7);
        ejercicioName = getResources().getString(R.string.barra_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
        ejercicioGif = "barra_m7_7.gif";
        ejercicioVideo = "0PuG0p5MXMs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened, the exception is swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shows the exercise detail screen. isPaused is already true when onStop runs, so
                // resumeOnStart stays false and the countdown remains paused on return until
                // continue is pressed.
                Intent i = new Intent(Pause_9.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the outcome. When it is true the banner is hidden;
        // otherwise an ad is loaded. The inner yearly and biyearly checks run only inside the
        // monthly branch.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sValue = "60";
        // Fixed rest time in seconds
        duration = Integer.parseInt(sValue);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty toward the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Init TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Local millisecond value (60 × 1000 = 60000) that shadows the seconds field for the first
        // timer.
        long duration = this.duration * 1000;

        ImageView info_button = findViewById(R.id.buttonInfoClases);
        info_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown, and it stays paused until the continue
                // button is pressed.
                new DialogInfoClase9Entreno4(Pause_9.this);
            }
        });

        // we give the time remaining for how long the countdown
        // lasts and the interval in which to countdown.
        // note : we multiply by 1000 because it accepts in millis.
        // duration= the time remaining in seconds
        // duration*1000= the time remaining in millis
        countDownTimer = new CountDownTimer(duration, 100) {
            // Runs every 100 ms, so the text and bar update about ten times per second.
            public void onTick(long millisUntilFinished) {
                // Callback during the countdown
                // If the button has not been clicked yet i.e if the activity is active, perform
                // the countdown.
                if (!isPaused && !isCanceled) {
                    // update the text to show and also update time remaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration × 10 = 600, mapping 60000 ms to 100 and 30000 ms to 50,
                    // so the bar runs on a 0–100 scale proportional to the rest left.
                    int progress = (int) (millisUntilFinished / (Pause_9.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel() here is the timer's own method, so a pause or cancel flag set
                    // anywhere stops this instance on its next tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Countdown ended successfully. Go to the next exercise
                // If sound is set to true, ring the whistle.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // If voice is set to true, read the text to be read, string
                if (sharedPref.getBoolean("voz", true)) {
                    String tts_press_start_text = ejercicioName;
                    ttsManager.initQueue(tts_press_start_text);

                }
                // Reset the progress bar
                progressBar.setProgress(0);
                // Launch the next exercise
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from the next exercise does not return here. The arrow handlers use finish()
                // instead, which closes only this screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pause_9 activity = Pause_9.this;
                // Back and the close icon both open the same exit dialog and pause the countdown.
                new Pause_9.DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the countdown from running out while the
                // user is away.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Play a voice to indicate that the rest has restarted
                if (sharedPref.getBoolean("voz", true)) {
                    String tts_press_start_text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts_press_start_text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value. For example, with 23400 ms left the new
                // timer shows 23 and sets the bar to 23400 / 600 = 39.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so two timers never tick
                    // at once and race to launch the next exercise.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    // Same tick logic as the first timer. It still divides by the original
                    // 60-second duration, so the bar keeps its position and does not restart at
                    // 100.
                    public void onTick(long millisUntilFinished) {
                        // Callback during the countdown
                        // If the button has not been clicked yet i.e if the activity is active, perform
                        // the countdown.
                        if (!isPaused && !isCanceled) {
                            // update the text to show and also update time remaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (Pause_9.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Countdown ended successfully. Go to the next exercise
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts_press_start_text = ejercicioName;
                            ttsManager.initQueue(tts_press_start_text);
                        }
                        // Reset the progress bar
                        progressBar.setProgress(0);
                        // Launch the next exercise
                        Intent i = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        // Finishing a resumed rest leads to the same place as finishing an
                        // uninterrupted one: the next exercise screen, with this task cleared.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flags change here. The timer stops itself on its next tick, and
                // timeRemaining keeps the value that continue will resume from.
                isPaused = true;
                // Play a voice to indicate that the rest has paused
                if (sharedPref.getBoolean("voz", true)) {
                    String tts_press_start_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts_press_start_text);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the tick loop and keeps onStop from arming an automatic
                // resume while this screen closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts_press_start_text = ejercicio0Name;
                    ttsManager.initQueue(tts_press_start_text);

                }
                // Launch the previous exercise
                Intent i = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts_press_start_text = ejercicioName;
                    ttsManager.initQueue(tts_press_start_text);

                }
                // Launch the next exercise
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF, which onStop halted. The countdown is resumed separately below
        // when needed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining. When "voz" is
            // on, the resume announcement is spoken too.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown is actually running. A rest already paused or abandoned
        // stays that way when the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick runs while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the user must confirm leaving the routine in the
        // exit dialog.
        new DialogCerrarRutina(
                Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, like the close and continue
            // buttons. In every such case the countdown stays paused until the screen's continue
            // button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the rest as abandoned before leaving, so onStop does not arm an
                    // automatic resume.
                    isCanceled = true;
                    finish();
                    // Returns to the routine's overview screen after this activity is finished.
                    Intent i = new Intent(getApplicationContext(), Clase9ActivityEntreno4.class);
                    startActivity(i);
                }
            });

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the ad has no effect on the
        // countdown.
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the AdView so the banner resumes, pauses and
            // releases with the screen.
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
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }
}
