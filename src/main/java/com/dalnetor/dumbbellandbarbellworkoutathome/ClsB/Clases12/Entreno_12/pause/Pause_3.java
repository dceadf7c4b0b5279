/*
 * Runs a 60-second rest countdown in one workout sequence, showing the exercise title, its GIF
 * from assets and a progress bar, then automatically opening MainActivity3 when time runs out. The
 * countdown is paused by setting isPaused; the timer's next tick sees the flag, stops itself, and
 * timeRemaining keeps the last value it stored. The resume button then builds a fresh
 * CountDownTimer from timeRemaining. onStop and onStart reuse this pause and resume path through
 * resumeOnStart. A bottom banner ad is loaded unless the monthly subscription flag in a private
 * preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Plays whistle and TTS cues depending on the "pito" and "voz" keys in the default shared
 * preferences, which are a separate store from PREF_FILE.
 */
public class Pause_3 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds, also the divisor base for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicio0Name;
    /**
     * Checked by every onTick; once true, the running timer cancels itself on its next tick, so
     * pausing takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves toward another screen, so onStop does not mark the countdown for
     * resumption.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick that ran unpaused; the resume handler starts
     * its new timer from this value, which is still 0 if no such tick has happened.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes only what
     * onStop stopped.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags are read from this file in private mode (0), not from the default
     * preferences used for sound settings.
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
     * A key that was never saved reads as false, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * Uses commit, so the value is written synchronously before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so the left and right buttons announce
        // the same text.
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view; if the asset cannot be
            // opened, the exception is ignored and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView2 = findViewById(R.id.ejer3);
        imageView2.setImageResource(R.drawable.ic_ejercicios);
        imageView2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView3 = findViewById(R.id.image);
        imageView3.setImageResource(R.drawable.clases_b_09);

        final String titulo_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the details screen pauses the countdown; it stays paused when the user returns
        // until the resume button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc_);
                intent.putExtra("gif", gif_);
                intent.putExtra("video", video_);
                startActivity(intent);
            }
        });

        // Get the Bottom Banner View
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading an ad. The nested
        // biyearly and yearly checks only set the same GONE state again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // Set up the Bottom Banner
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Holds the "pito" and "voz" switches; both default to true when they were never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String minutes = "60"; // duration in seconds
        // Parsed from a string literal, so the countdown is fixed at 60 seconds.
        duration = Integer.parseInt(minutes);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it reversed, so it shrinks from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts so onFinish and the button handlers can queue
        // speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60000 ms, ticking every 100 ms.
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;

        // Opening this info dialog pauses the countdown as well; nothing resumes it automatically.
        ImageView btbuttonInfoClases = findViewById(R.id.buttonInfoClases);
        btbuttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(Pause_3.this);
            }
        });

        // First countdown, started at once from the full duration. The resume handler replaces it
        // with an identical timer that starts from timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts the milliseconds left to a 0–100 scale: with duration 60 the
                    // divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante en milisegundos.
                } else {
                    // Pausing works by self-cancellation here, so timeRemaining keeps the value
                    // from the previous tick.
                    cancel(); // Detener el temporizador actual.
                }
            }
            // Runs only when the countdown reaches zero without being cancelled. It announces the
            // upcoming exercise, then moves on to the next screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                {
                    // Sound
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    // TTS
                    String ejercicio1Name_ = ejercicioName;
                    ttsManager.initQueue(ejercicio1Name_);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task, so Back from MainActivity3 does not return to earlier workout screens.
                finishAffinity();
            }
        };
        countDownTimer.start();



        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open and stays paused if the user dismisses it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown before the chooser opens; it is not resumed when
                // the user comes back.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        ImageView buttonReanudar = findViewById(R.id.continuar);
        buttonReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also triggered programmatically from onStart, so an automatic resume speaks the
                // "continue" cue as well.
                if (sharedPref.getBoolean("voz", true))
                {
                    // TTS
                    String continuarTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuarTTS);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining; // Utilizar el tiempo restante almacenado.
                long countDownInterval = 100;
                // Cancels any previous timer before a new one is created, so that two timers never
                // tick and write timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the initial timer, but its length is the stored
                // remaining time. Progress stays on the 60-second scale: 25000 ms left still shows
                // 41.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante en milisegundos.
                        } else {
                            cancel(); // Detener el temporizador actual.
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                        {
                            // Sound
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio1Name_ = ejercicioName;
                            ttsManager.initQueue(ejercicio1Name_);
                        }
                        progressBar.setProgress(0);
                        //********************************************** IR AL SIGUIENTE INTERVALO AUTOMATICAMENTE
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });
        // Only sets the flag and stops the GIF; the running timer stops on its own next tick.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    // TTS
                    String pausaTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaTTS);
                }
            }
        });
        // Going back sets both flags so the timer stops and onStop will not schedule a resume.
        // Only this activity is finished, unlike the forward path that uses finishAffinity.
        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    // TTS
                    String ejercicio2Name_ = ejercicio0Name;
                    ttsManager.initQueue(ejercicio2Name_);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips the rest of the pause and goes to MainActivity3 at once, the same target as
        // onFinish, but without the whistle.
        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    // TTS
                    String ejercicio2Name_ = ejercicioName;
                    ttsManager.initQueue(ejercicio2Name_);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the resume runs only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled is left as it is, so it is not resumed
        // automatically on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog that builds and shows itself in its constructor. It is an inner class
     * because the exit button changes the activity's isCanceled flag and starts activities.
     */
    private class DialogCerrarRutina {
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
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the user has to press the resume button
                    // to continue.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps onStop from scheduling a resume while this activity
                    // is being finished.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno12.class);
                    startActivity(intent);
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

    /**
     * Back does not leave directly; it pauses the countdown and asks for confirmation through the
     * same dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Set up the bottom banner ad
     */
    private void setUpBottomBanner() {
        // publicidad ON

        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Optionally populate the ad request builder.
        adRequestBuilder.addTestDevice(DEVICE_ID);

        // Add the ad request to the banner view.
        mBottomBanner.loadAd(adRequestBuilder.build());

        // The listener is attached after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Optionally handle actions when the ad closes.
            }

            @Override
            public void onAdLoaded() {
                // Optionally handle actions when the ad loads successfully.
            }
        });
    }

    /**
     * Forwarded to the AdView; the null check only guards against the banner view not being found
     * in the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * The ad is paused even when the banner is hidden for subscribers, since the view still
     * exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the AdView when the activity is destroyed; the countdown timer is not cancelled
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
