/*
 * Runs a ten-second countdown screen that shows a title, an animated GIF from assets and an
 * inverted progress bar, then moves on to MainActivity26. One CountDownTimer drives the number and
 * the bar. Pausing works through the shared flags isPaused and isCanceled: the running timer's
 * onTick sees them and cancels itself. Continuing replaces the timer with a new one started from
 * the last recorded timeRemaining, and onStop and onStart use resumeOnStart to do the same
 * automatically when the screen leaves view while counting. Whistle and voice cues are read from
 * the default shared preferences, while a separate private preference file holds three
 * subscription flags that decide whether the bottom banner ad is hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All countdown state lives in fields shared by the anonymous listeners and by both timer
 * instances, so every handler reads and writes the same isPaused, isCanceled and timeRemaining.
 */
public class Pause_26 extends AppCompatActivity {

    private AdView mBottomBanner;
    private GifImageView gifImageView;
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null; //voz
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicio0Name;
    /**
     * Set by every control that halts the countdown; the running timer's onTick checks it and
     * cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set together with isPaused when the screen is being left through previous, next or the exit
     * dialog; onTick and onStop treat either flag the same way, and only continue clears both.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button starts its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Carries across onStop and onStart the fact that the countdown was running when the screen
     * stopped, so onStart can restart it; a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Private file holding the subscription flags, kept apart from the default preferences that
     * hold the sound options.
     */
    public static final String PREF_FILE = "MyPrfDB"; //Database is: MyPrfDB

    /**
     * Mode 0 is MODE_PRIVATE, and the application context makes every call open the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit writes synchronously, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String value, boolean save) {
        getPreferenceEditObject().putBoolean(value, save).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is read aloud when the back button leads to MainActivity25, ejercicioName
        // when finishing or next leads to MainActivity26.
        ejercicio0Name = getResources().getString(R.string.man_m1_16);
        ejercicioName = getResources().getString(R.string.man_m1_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_21);
        ejercicioGif = "man_m1_21.gif";
        ejercicioVideo = "HOXAjee0ASw";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory for GifImageView; if it cannot be opened the
            // exception is dropped and the view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = findViewById(R.id.ejer26);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),  PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2  = ejercicioGif;
        final String video2  = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown while the detail
                // screen is open; it stays halted on return because onStop sees isPaused already
                // set and arranges no resume.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_26.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        //region Escuchar Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_26.this);
        //endregion
        //region Iniciar Tiempo

        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180L); //Cambiar la orientacion de la barra de progreso (invertido)
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager(); //voz
        ttsManager.init(this); //voz

        // Ten seconds becomes 10,000 ms; the long literal makes the multiplication run in long
        // arithmetic.
        long milliseconds = (duration) * 1000L;

        //endregion

        final ImageView infoBtn = findViewById(R.id.buttonInfoClases);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is created only so that it shows itself; the countdown stays
                // paused until continue is pressed.
                new DialogInfoGiantSet(Pause_26.this);
            }
        });

        //inicio del contador
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            // Integer division truncates, so at 7,300 ms the text shows 7 and the bar gets 7,300 /
            // (10 × 10) = 73; with a ten-second duration the bar value runs from 100 down toward
            // 0.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // The timer cancels itself instead of updating, so timeRemaining keeps the
                    // value from the last unpaused tick.
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Both cues default to on when their keys are absent from the default preferences.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String readText = ejercicioName;
                    ttsManager.initQueue(readText);
                }progressBar.setProgress(0);
                Intent intent2 = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so MainActivity26 starts without them behind it.
                finishAffinity();

            }
        };
        // Started at the end of onCreate; onStart runs afterwards but restarts nothing on first
        // launch, because resumeOnStart is still false.
        countDownTimer.start();

        //region Botones

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog also pauses the countdown; dismissing the dialog leaves
                // it paused.
                new DialogCerrarRutina(Pause_26.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and onStop will not auto-resume it because
                // isPaused is already true when the chooser covers the screen.
                isPaused = true;
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,sAux);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)){
                    String readText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(readText);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, because its onTick would
                // otherwise cancel it on the first tick.
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                // A fresh timer replaces the first one, which is cancelled here. It repeats the
                // tick logic against the same timeRemaining and duration, so both timers must keep
                // the same progress formula.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the saved remainder: with 6,400 ms left the first tick shows 6
                // and a bar of 64, because duration still holds 10 and the bar keeps its scale.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String readText = ejercicioName;
                            ttsManager.initQueue(readText);
                        }
                        progressBar.setProgress(0);
                        Intent intent2 = new Intent(Pause_26.this, MainActivity26.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer's onFinish, so a resumed countdown ends
                        // exactly like an uninterrupted one.
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stops the GIF and sets the flag; the timer cancels itself on its next tick
                // and timeRemaining keeps the point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                String readText;
                if (sharedPref.getBoolean("voz", true)){
                    readText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(readText);
                }
            }
        });

        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and onStop, which runs as
                // this screen is replaced, arranges no resume.
                isPaused = true;
                isCanceled = true;
                String readText;
                if (sharedPref.getBoolean("voz", true)){
                    readText = ejercicio0Name;
                    ttsManager.initQueue(readText);
                }
                Intent intent2 = new Intent(Pause_26.this, MainActivity25.class);
                startActivity(intent2);
                overridePendingTransition(0,0);
                // Plain finish here removes only this screen, unlike the countdown's
                // finishAffinity.
                finish();
            }
        });

        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and the whistle but still reads the next title
                // before opening MainActivity26.
                isPaused = true;
                isCanceled = true;
                String readText;
                if (sharedPref.getBoolean("voz", true)){
                    readText = ejercicioName;
                    ttsManager.initQueue(readText);
                }
                Intent intent2 = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(intent2);
                overridePendingTransition(0,0);
                finish();
            }
        });
        //endregion
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own listener, so the voice cue and a fresh
            // timer from timeRemaining follow exactly as for a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one already paused or cancelled is left alone,
        // so it is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back action is replaced by the exit dialog, so back never closes this screen
        // directly.
        new DialogCerrarRutina(Pause_26.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; the object is not kept, and as an
     * inner class its listeners act on the activity's isCanceled and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back can dismiss the dialog too, with the same result as the close and continue
            // buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrarRutina = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarRutina = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that onStop arranges no resume and any
                    // late tick cancels the timer.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));
                }
            });
            buttonContinuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //region publicidad
    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device, then loads it into the
        // banner.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed here even for subscribers, for whom it was
        // only hidden and never loaded.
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
    //endregion

}
