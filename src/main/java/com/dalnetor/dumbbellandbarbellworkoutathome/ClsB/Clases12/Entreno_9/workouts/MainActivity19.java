/*
 * Runs one timed exercise screen: it shows the exercise's title and looping GIF, counts down a
 * fixed duration with a progress bar and seconds label, and then hands off to a rest screen. Two
 * flags, isPaused and isCanceled, are shared by every button, the lifecycle callbacks and the
 * timer's tick handler. Pausing only sets a flag, and the next tick cancels the timer itself.
 * Resuming builds a new timer from the last recorded remaining time. Spoken cues and a whistle
 * depend on the default preferences, and a bottom banner ad is shown unless a monthly subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the countdown; each tick checks this and
     * isCanceled before updating the UI, so setting either flag stops the running timer at its
     * next tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, through the left/right arrows or the exit button in
     * the close dialog; the resume button clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written only on ticks that actually ran, so after a pause it holds the
     * last value shown and becomes the start time of the next timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown, so onStart can restart it by
     * simulating a press on the resume button.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; also the divisor base that maps remaining milliseconds onto the
     * progress bar's 0–100 scale.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Name of the private preferences file holding subscription flags; these are separate from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the subscription file in mode 0 (Context.MODE_PRIVATE) from the application context on
     * every call; nothing is cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item id never saved, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean isAvailable) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(itemId, isAvailable).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the countdown
        // from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        // Name of a file in the assets folder, read as raw bytes below, and also passed to the
        // detail screen.
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext = getResources().getString(R.string.man_m2_1);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed, and the GIF view
        // stays empty while the rest of the screen works as usual.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final local copies that the info button's listener captures for the detail screen's
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageEjer18 = (ImageView) findViewById(R.id.ejer19);
        imageEjer18.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonDetallesEjercicio = (LinearLayout) findViewById(R.id.info);
        buttonDetallesEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; it is not resumed on
                // return, so the user must press the resume button.
                isPaused = true;
                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Voice ("voz") and whistle ("pito") settings come from the default preferences; both
        // default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        ImageView imageViewClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(MainActivity19.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides visibility: if it is stored true, the banner is hidden
        // whatever the other flags hold, and if it is false the ad is requested.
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

        ImageView buttonReanudar = (ImageView) findViewById(R.id.continuar);
        buttonReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Picks up where the last live tick left off; for example, pausing at 12,400 ms
                // left makes the new timer run 12,400 ms.
                long startTime = timeRemaining;
                // Resuming cancels the previous timer and builds a fresh one rather than restarting
                // the old one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35, the divisor is 350: 35,000 ms gives 100 and 17,500
                            // ms gives 50. The seconds label uses integer division, so 34,999 ms
                            // shows "34".
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancels the timer from inside its own tick; the remaining time is
                            // not updated here, so the pause keeps the value from the previous
                            // tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Announces the resume through the speech manager only when voice cues are
                // enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String languageToLoad  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(languageToLoad);
                }
            }
        });

        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String languageToLoad  = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(languageToLoad);
                }
                // Flag set after the spoken cue; the timer stops at its next tick rather than
                // immediately.
                isPaused = true;
            }
        });

        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop, which runs as this activity is
                // finished, from recording a resume for later.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String enunciado = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    String languageToLoad = enunciado + nombre;
                    ttsManager.initQueue(languageToLoad);
                }
                Intent i = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(i);
                // Zero animation values make the switch to the rest screen instant. finish()
                // removes this exercise from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String enunciado = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    String languageToLoad = enunciado + nombre;
                    ttsManager.initQueue(languageToLoad);
                }
                Intent i = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the confirmation dialog pauses the countdown; dismissing the dialog does
                // not unpause it.
                new MainActivity19.DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180° makes the bar drain in the opposite direction as the value falls.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts and before any listener can run, because every
        // spoken cue goes through this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35,000 ms, ticking every 100 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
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
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Starts the countdown immediately on creation; the resume path is only used after a
        // pause.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click so that the resume runs only once per
        // stop/start cycle. The click also restarts the GIF and plays the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for automatic resume; one the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same close confirmation as the close button instead of leaving the
        // screen; the countdown pauses until the user resumes it.
        new MainActivity19.DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It zeroes the bar, optionally plays the whistle and
     * announces the next exercise, and then replaces this screen with the same rest screen as the
     * right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String enunciado = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            String languageToLoad = enunciado + nombre;
            ttsManager.initQueue(languageToLoad);
        }
        Intent intent = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        ///////////////Load Ad//////////////
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called only when no monthly subscription flag is stored; the request marks the constant
        // device id as a test device.
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect on this
        // screen.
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
        // The banner is forwarded pause, resume and destroy calls even when it is hidden; the null
        // checks only guard calls made before onCreate assigns the field.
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
     * Builds and shows the close confirmation as a side effect of construction; callers discard
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back closes it like the cancel button, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so no tick updates the UI
                    // and onStop does not schedule a resume.
                    isCanceled = true;
                    // Exiting returns to the routine's list screen and finishes this exercise.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno9.class));
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown stays paused until the resume
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
