/*
 * Runs the rest screen before an exercise: it shows that exercise's name and GIF, then counts down
 * 90 seconds on a text label and a progress bar. At zero it plays a whistle and speaks the
 * exercise name, each depending on default preferences, then opens MainActivity10. The two flags
 * isPaused and isCanceled are checked by the timer on each tick so it cancels itself, and
 * timeRemaining is what the continue button uses to build a fresh timer. onStop and onStart use
 * resumeOnStart to pause the count while the screen is hidden and resume it afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Private preferences file for subscription flags, separate from the default preferences that
     * hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    /**
     * Length of the rest in seconds; also the base of the progress divisor in both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    /**
     * isPaused is set by the pause, info, share and close actions; isCanceled is set when leaving
     * the screen. Either flag makes the next onTick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart resumes it; a pause the user
     * made stays paused.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //Preference related
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // An id that was never saved reads as false, so it counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken when the left arrow goes back to it.
        ejercicio0Name = getResources().getString(R.string.man_m7_22);

        // Nombre Grupo Musuclar /////////////////////////////////////////////////
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        // Data for the upcoming exercise, reused for the title, the GIF, the details screen extras
        // and the spoken announcement.
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // GIF /////////////////////////////////////////////////
        gifImageView = findViewById(R.id.gifImageView);

        byte[] bytes;
        try {
            // If the asset cannot be read, the IOException is swallowed and the GIF view stays
            // empty.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Ejercicio /////////////////////////////////////////////////
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (alpha) and replaces its colour with red.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);


        // Detalles /////////////////////////////////////////////////
        final String titulo1 = ejercicioName;
        // Final local copies, so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details screen pauses the count. Because isPaused is already true
                // when onStop runs, resumeOnStart is not set, and the count stays paused on return
                // until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                final Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Anuncios /////////////////////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true; the nested biyearly and yearly
        // checks set GONE again. Every other case loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Now we are subscribed ads will not show
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Now we are subscribed ads will not show
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Now we are subscribed ads will not show
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("90");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the shrinking fill recedes toward the
        // opposite end from the default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Voz /////////////////////////////////////
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Conversion
        final long secs = duration * 1000;


        // Entrenamiento
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; the countdown stops at its next tick.
                new DialogInfoGiantSet(Pause_10.this);
            }
        });


        // Contador
        countDownTimer = new CountDownTimer(secs, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself from inside the tick, so timeRemaining keeps the
                    // value from the last unpaused tick.
                    cancel();
                }
            }

            // Runs only when the count reaches zero without being cancelled. It plays the whistle
            // and announcement as set in preferences, then moves on.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_10.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                // Go Next Exercise
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                // Zero animations make the switch to the next exercise screen instant.
                overridePendingTransition(0, 0);

                // See you shortly
                finishAffinity();
            }

        }.start();

        // Cerrar Ejercicio
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is shown and the count pauses. Dismissing the dialog
                // with its X or continue button does not restart the timer.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser; the count stays
                // paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces resumption, then restarts the GIF and clears both flags so the new
                // timer's ticks are not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_10.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never tick and finish
                    // together.
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, but progress still divides by the full
                // duration, so the bar continues where it stopped: 30,000 ms left gives 33. Its
                // tick and finish bodies duplicate the first timer, so a change to one must be
                // made in both.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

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
                            String ejercicioName = Pause_10.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        // Go Next Exercise
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        // See you shortly
                        finishAffinity();
                    }

                }.start();
            }
        });


        // Pause
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself at its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_10.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });



        // Atras Arriba
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arming resumeOnStart.
                // The previous exercise's name is spoken, and finish() closes only this activity,
                // unlike the finishAffinity used on completion.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_10.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Go Previous Exercise
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // See you shortly
                finish();
            }
        });

        // Siguiente Abajo
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and opens the same next screen that completion
                // opens, but closes only this activity with finish().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_10.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                // Go Next Exercise
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // See you shortly
                finish();
            }
        });


        // Anuncios /////////////////////////////////////////////////
        String interstitialUnitKey = getResources().getString(R.string.interstitial_ad_unit_id);
        // The interstitial is created with the application context. Its close listener requests a
        // fresh ad, so one is loading again after each show; the first load is at the end of
        // onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(interstitialUnitKey);


        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts every time the screen becomes visible, even when the count remains
        // paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // The programmatic click reuses the continue logic, including its spoken phrase and a
            // new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resume. The timer is cancelled at once here rather
        // than waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it shows the close confirmation and pauses the count.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Both ad requests register DEVICE_ID through addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and its callbacks are empty.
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
        //Resuming ads if any
        if (mBottomBanner != null) {
            // The banner's resume, pause and destroy calls follow the activity lifecycle.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        //Pausing ads if any
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        //Destroying ads if any
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // Popup Cerrar Ejercicio
    private class DialogCerrarRutina {
        /**
         * Constructing the object shows the dialog; the outer activity's flags and ads are reached
         * through the inner-class reference.
         */
        private DialogCerrarRutina(final Context activity) {

            final Dialog dialog = new Dialog(activity);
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
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit opens the level screen, shows the interstitial unless the monthly flag
                    // is set, and then closes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Now we are subscribed ads will not show
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //Now we are subscribed ads will not show
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //Now we are subscribed ads will not show
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled stops any further ticks before the activity finishes.
                    isCanceled = true;
                    // Dismissing before finish() keeps the dialog window from outliving its
                    // activity.
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the count resumes only through the activity's
            // continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
