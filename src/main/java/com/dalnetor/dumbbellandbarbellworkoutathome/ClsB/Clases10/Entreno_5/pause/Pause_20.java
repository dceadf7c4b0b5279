/*
 * Runs a 60-second rest countdown before one exercise of a workout, showing that exercise's name,
 * looping GIF and a timer that empties a progress bar. A single countdown is running or stopped at
 * a time: pausing, info, share and close actions set isPaused, the timer sees the flag on its next
 * tick and cancels itself, and timeRemaining keeps the last shown value. Continuing builds a fresh
 * timer from timeRemaining, and onStop/onStart reuse that path to stop and resume across the
 * activity going to the background. When a countdown ends, or the arrows are tapped, another
 * exercise screen is launched.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen that ends by opening MainActivity20, with arrow buttons leading to MainActivity19 or
 * MainActivity20.
 */
public class Pause_20 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that stops the countdown and cleared only by the continue button; a
     * running timer checks it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for another one, so a pending tick cancels its timer and
     * onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it once.
     */
    private boolean resumeOnStart = false;
    // add PAUSE data
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    // Adds
    private AdView mBottomBanner;

    /**
     * Named preference file that holds the subscription flags, separate from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation does not recreate the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // add PAUSE data
        ejercicio0Name = getResources().getString(R.string.man_m8_10);
        // Both names read the same string resource here; the left arrow announces ejercicio0Name
        // and the other paths announce ejercicioName.
        ejercicioName = getResources().getString(R.string.man_m8_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_10);
        ejercicioGif = "man_m8_10.gif";
        ejercicioVideo = "Gxc29CO1BUQ";

        // Add ejercicio name
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view; if the asset cannot be opened
            // the exception is swallowed and the view stays blank.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {}

        ImageView ejer20 = findViewById(R.id.ejer20);
        ejer20.setImageResource(R.drawable.ic_ejercicios);
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // CLASE 10 ENTRENO 5
        // Add PRE-DIALOG-INFO
        LinearLayout info = findViewById(R.id.info);
        // Copies into final locals so the anonymous click listener below can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        // Stops the animation and pauses the countdown before opening the detail screen, passing
        // the title, description, GIF file name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent dialogIntent = new Intent(Pause_20.this, DetailActCls.class);
                dialogIntent.putExtra("titulo", finalTitulo);
                dialogIntent.putExtra("desc", finalDesc);
                dialogIntent.putExtra("gif", finalGif);
                dialogIntent.putExtra("video", finalVideo);
                startActivity(dialogIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden and the nested
        // checks set the same GONE state; when it is false an ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Adds
            setUpBottomBanner();

        }
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both treated
        // as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; it drives both the timer length and the progress scale.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn flipped while its value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech engine is set up once here and shared by every announcement on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60000 ms; the timer below ticks every 100 ms.
        long timerDuration = duration * 1000;

        // Dialog INFO !!!
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno1 customDialog = new DialogInfoClase9Entreno1(Pause_20.this);
            }
        });

        // Iniciar timer
        countDownTimer = new CountDownTimer(timerDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // When a pause or exit flag is set, the tick updates nothing and cancels the
                // timer, leaving timeRemaining at the last running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Turns remaining time into a percentage: duration * 10 is 600 for 60 s, so
                    // 60000 ms gives 100, 30000 ms gives 50 and 600 ms gives 1.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // cancelar cuenta regresiva
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On completion the whistle and spoken exercise name each follow their own setting
                // before the next exercise screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioAName = ejercicioName;
                    ttsManager.initQueue(ejercicioAName);
                }
                progressBar.setProgress(0);
                Intent dialogIntent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(dialogIntent);

                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // the rest screen is not returned to with back.
                finishAffinity();

            }
        }.start();

        // SI CIERRAN
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown stays paused even if
                // it is dismissed, until continue is tapped.
                DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown first so the timer does not run out while the
                // chooser is open.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes the countdown; onStart also calls this by a simulated click, so
                // returning to the app speaks the same resume phrase.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;

                isCanceled = false;

                // Starts the new timer from the last unpaused tick rather than the full duration,
                // so a pause at 42300 ms resumes with "42" shown.
                long startTime = timeRemaining;
                long interval = 100;

                // Cancels any earlier timer so at most one countdown drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, interval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The percentage still divides by the full duration, so a resumed
                            // timer continues the bar from where it stopped instead of refilling
                            // it.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        final String ejercicioAName = ejercicioName;
                        // Like the first timer's finish, this follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioAName);
                        }
                        progressBar.setProgress(0);
                        Intent dialogIntent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(dialogIntent);

                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();

            }
        });


        // Pausing only sets the flag; the running timer notices on its next tick, at most 100 ms
        // later, and cancels itself.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
            }
        });

        // BOTONES LEFT - RIGHT
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so a pending tick cancels its timer and onStop does not
                // arrange a resume after leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioAName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAName);
                }
                // Unlike a finished countdown, the arrows call finish() only, leaving earlier
                // activities in the stack.
                Intent dialogIntent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(dialogIntent);

                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioAName = ejercicioName;
                    ttsManager.initQueue(ejercicioAName);
                }
                Intent dialogIntent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(dialogIntent);

                overridePendingTransition(0,0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() { super.onStart(); gifImageView.startAnimation();
        // The flag is cleared before the click so a later start does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() { super.onStop(); gifImageView.stopAnimation();
        // Only a countdown that is actually running is stopped and marked for resume; a paused or
        // exiting screen stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }
    /**
     * Back does not leave directly; it pauses the countdown and asks through the close dialog.
     */
    @Override
    public void onBackPressed() { DialogCerrarRutina customDialog = new DialogCerrarRutina(this); gifImageView.stopAnimation(); isPaused = true; }

    // Dialog to close the routine
    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless, untitled dialog whose transparent window background lets
         * the custom layout define its shape; it can be dismissed by touching outside.
         */
        private DialogCerrarRutina(Context contextx) {
            final Dialog dialog = new Dialog(contextx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as exiting so a pending tick stops its timer, then returns
                    // to the workout's activity.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno5.class));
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

    // ADS
    private void setUpBottomBanner() {
        // Builds an ad request that registers the test device, then loads it into the bottom
        // banner; the listener callbacks are empty.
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
    public void onPause() {
        super.onPause();
        // The banner is paused, resumed and destroyed with the activity; the null checks cover a
        // layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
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
