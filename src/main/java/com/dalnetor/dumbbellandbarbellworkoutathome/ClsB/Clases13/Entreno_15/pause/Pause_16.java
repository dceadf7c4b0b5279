/*
 * Runs a 60-second rest countdown before the exercise named by ejercicioName, showing its title,
 * GIF and image, and opens MainActivity16 when the time runs out. The isPaused and isCanceled
 * flags are shared by every click handler, the lifecycle methods and the timers. Each timer tick
 * checks these flags and either updates the text, the progress bar and timeRemaining, or cancels
 * itself. Resuming never restarts a paused timer: it builds a new one from timeRemaining.
 * Subscription flags are read from the MyPrfDB preference file, while the whistle and voice
 * switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * A single activity holds the rest screen, its timers and its close dialog. The timers and
 * handlers are anonymous inner classes, so they read and write this activity's fields directly.
 */
public class Pause_16 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate. Every spoken cue is queued through it.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by the info, share, close, back and pause actions and by onStop. It is cleared only by
     * the continue button, so any of these actions stops the countdown until continue is pressed,
     * even after a dialog is dismissed.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the close dialog. onStop then does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;

    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Mode 0 is Context.MODE_PRIVATE. This file is separate from the default preferences that hold
     * "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Holds the milliseconds left as of the last tick that ran unpaused. It stays 0 until the
     * first tick, so a resume before then starts a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken only by the left arrow, which goes back to MainActivity15.
        // ejercicioName is used for the title, the info screen and the cues toward MainActivity16.
        ejercicio0Name = getResources().getString(R.string.man_m6_13);
        ejercicioName = getResources().getString(R.string.man_m6_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);
        ejercicioGif = "man_m6_7.gif";
        ejercicioVideo = "AETP48Un85M";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the GIF view stays empty and the rest of the screen still
        // works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer16 = findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // These final copies are what the info click listener captures and sends to DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly checks
        // run only inside that branch, so the ad is loaded whenever the monthly flag is false.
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

        String resText = getResources().getString(R.string.preparate);
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(resText);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed at 60 seconds here, and duration also scales the progress bar
        // below.
        String time = "60";
        duration = Integer.parseInt(time);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite side as the value drops
        // toward 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_16.this);
        long diff;
        // 60 * 1000 = 60000 ms, counted down with ticks every 100 ms.
        diff = (duration * 1000);

        ImageView imageView2 = findViewById(R.id.buttonInfoClases);
        imageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(Pause_16.this);
            }
        });

        countDownTimer = new CountDownTimer(diff, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText((String.valueOf(millisUntilFinished / 1000)));
                    // Dividing by duration * 10 maps the remaining time onto 0 to 100. For
                    // example, 30000 / (60 * 10) = 50, and 60000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, this timer instance is not reused. Resuming creates
                    // a new one.
                    cancel();
                }
            }
            public void onFinish() {
                // Both cues default to on when the setting was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task, so
                // back from MainActivity16 does not return here. The arrow buttons use finish()
                // instead.
                finishAffinity();
            }
        }.start();

        ImageView imageViewCerrar = findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // When voice is on, the resume cue is spoken on every continue, including the
                // programmatic click from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String resText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long diff;
                // Picks up from the last unpaused tick. Any earlier timer is cancelled first so
                // two timers never update the same views.
                diff = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counted from the remaining
                // time, while progress is still scaled by the full duration. For example, 20000 ms
                // left gives a progress of 33.
                countDownTimer = new CountDownTimer(diff, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText((String.valueOf(millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer, this finish follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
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

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer notices it on its next tick, at
                // most 100 ms later, and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String resText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags before leaving makes the running timer cancel on its next
                // tick instead of reaching onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                // Returns to the previous exercise screen. The right arrow skips the rest and
                // opens the next one.
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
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
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override protected void onStart() {
        super.onStart();
        // This restarts the GIF whenever the screen becomes visible, even when isPaused is true. A
        // countdown paused by onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is cleared first, so later starts do not resume again unless onStop arms it
        // anew.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume. A user
        // pause or a cancellation is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The GIF stops whenever the screen stops, whatever the countdown state.
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the close dialog instead of leaving, and the countdown stays stopped until
     * continue is pressed.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is built with addTestDevice(DEVICE_ID), and the listener callbacks are
        // empty.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });
    }

    /**
     * The null checks matter because mBottomBanner is assigned only once onCreate reaches that
     * point.
     */
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its buttons can set isCanceled and call finish and
     * startActivity on the enclosing activity. The constructor builds and shows the dialog itself.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog  dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancellable dialog can be dismissed with back or an outside tap. Like the close
            // and continue buttons, that only dismisses it and leaves isPaused true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marking the countdown canceled stops the timer on its next tick before the
                    // routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno15.class));
                }
            });

            // Despite its name, this button only closes the dialog. The countdown resumes only
            // through the continue control on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();}
            });
            dialog.show();
        }
    }
}
