/*
 * Runs a 60-second rest screen between two exercises. It shows the upcoming exercise's name and
 * GIF and counts down with a seconds label and a progress bar. When the countdown ends it can blow
 * a whistle and speak the next exercise name, then it opens MainActivity10 and finishes the
 * activities below. The fields isPaused, isCanceled and timeRemaining link the buttons, lifecycle
 * callbacks and timers. Actions that pause only set flags, the running timer cancels itself on its
 * next tick, and Continuar builds a fresh timer from the last remembered timeRemaining. onStop
 * pauses a running countdown and arms resumeOnStart, and onStart then replays Continuar. Banner
 * and interstitial ads run only when no subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    /**
     * After each close, the interstitial listener requests a new ad so a later Salir can show one.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * This value is added as a test device to every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // TTS object
    private TTSManager ttsManager = null;
    /**
     * Pause and the other clicks stop the running CountDownTimer through these flags:
     * once either is true, the timer cancels itself on its next tick. Only Continuar clears both.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left (arrows or Salir). Together with isPaused, it stops
     * onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Holds the millisUntilFinished from the last tick that did not cancel, and stays 0 before the
     * first tick. Continuar restarts from it, so a resume loses up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, and consumed once by the next
     * onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Holds the name of the exercise before this rest. The left arrow speaks it when going back.
     */
    String ejercicio0Name;
    /**
     * Holds the name of the exercise that follows this rest. The title, the Info screen and the
     * finish and right-arrow announcements all use it.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;

    // Preference File
    public static final String PREF_FILE = "MyPrfDB";

    // Get Preference Object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode. This file, which holds the subscription flags, is separate from
        // the default preferences that hold the pito and voz switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get Editor Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    // Read Purcheses Value from shared preferences
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so without stored purchases every plan counts as
        // unsubscribed and ads are shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Write Purcheses Value to shared preferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    // prAve
    private int duration;
    /**
     * These are the default shared preferences. Its pito and voz keys turn the whistle and spoken
     * announcements on or off, and both default to on.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // This screen sits between barra_m7_12, the previous exercise, and barra_m7_17, the
        // upcoming one.
        ejercicio0Name = getResources().getString(R.string.barra_m7_12);
        ejercicioName = getResources().getString(R.string.barra_m7_17);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_17);
        ejercicioGif = "barra_m7_17.gif";
        // The video id is passed through unchanged to DetailActCls by the Info click.
        ejercicioVideo = "2U73BepNO-I";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Tipo de Ejercicio
        ImageView ejer10 =  findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with red while keeping its transparency.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        // Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here makes the timer cancel while DetailActCls is open. Because isPaused
                // is already true when onStop runs, resumeOnStart is not armed, so the user must
                // tap Continuar after returning.
                isPaused = true;

                Intent detailActivity = new Intent(Pause_10.this, DetailActCls.class);
                detailActivity.putExtra("titulo", titulo);
                detailActivity.putExtra("desc", desc);
                detailActivity.putExtra("gif", gif);
                detailActivity.putExtra("video", video);
                startActivity(detailActivity);
            }
        });

        // Banner Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //if monthly plan is subscribed then hide ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Any one of the three plans hides the banner. A banner is requested only when all
            // three flags read false.
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            //if 6month plan is subscribed then hide ads
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            //if yearly plan is subscribed then hide ads
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Pause
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // PrAve
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets the rest length to 60 seconds. The progress math and the initial timer length both
        // depend on this value.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as progress falls toward 0 it drains from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Test TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 gives 60000 ms. This int product is widened to long and is far from
        // overflowing.
        final long mili = duration * 1000;

        // Info Clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog does not restart the countdown when it is dismissed.
                new DialogInfoClase9Entreno8(Pause_10.this);
            }
        });

        // Count Down
        countDownTimer = new CountDownTimer(mili, 100) {
            // Ticks every 100 ms. Cancelling inside the tick is how the pause flags take effect,
            // so a pause lands within one tick, and the ticks that cancel leave timeRemaining
            // untouched.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows as 59 and the last partial
                    // second shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // PrAve
                    int i = (int) (millisUntilFinished / (duration * 10));
                    // The divisor is 60 × 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // 599 ms gives 0. This is a 0–100 scale for a 60-second duration.
                    progressBar.setProgress(i);

                    // PrAve
                    timeRemaining = millisUntilFinished;
                }
            }
            // The whistle and voice each default to on when the preference is absent.
            public void onFinish() {
                 // si no tiene algún valor, devolverá "ON"
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }
                // si no tiene algún valor, devolverá "ON"
                if (sharedPref.getBoolean("voz", true)) {

                    String siguiente = ejercicioName;

                    // Initialize Queue
                    ttsManager.initQueue(siguiente);
                }
                // PrAve
                progressBar.setProgress(0);

                // PrAve Siguiente Ejercicio
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);

                startActivity(intent);
                // Passing zero animations makes the next exercise screen replace this one without
                // a visible transition.
                overridePendingTransition(0,0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so Back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        // Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog opens while isPaused stops the countdown. Only Salir actually
                // leaves the screen.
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
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                // Sends a plain-text ACTION_SEND wrapped in a chooser, so the user picks the
                // target app each time. The countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=" + appPackageName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // si no tiene algún valor, devolverá "ON"
                if (sharedPref.getBoolean("voz", true)) {

                    String siguiente = getResources().getString(R.string.sn_weiter);
                    // Initialize Queue
                    ttsManager.initQueue(siguiente);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                isPaused = false;

                isCanceled = false;

                // Count Down
                long mil = timeRemaining;
                // Cancels the old timer so two timers never tick at once. Two live timers would
                // both write the label and progress bar and both fire onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remainder. For example, pausing at 42300
                // ms resumes with a 42300 ms countdown, while the progress bar keeps the same 600
                // divisor and so continues from 70.
                countDownTimer = new CountDownTimer(mil, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // PrAve
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);

                            // PrAve
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Behaves the same as the first timer's onFinish: optional whistle, optional
                    // voice, then on to MainActivity10 with finishAffinity.
                    public void onFinish() {
                        String siguiente = ejercicioName;
                        // Initialize Queue
                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(siguiente);
                        }

                        // PrAve
                        progressBar.setProgress(0);

                        // PrAve Siguiente Ejercicio
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The timer stops itself on its next tick, and
                // timeRemaining keeps the last running value for Continuar.
                isPaused = true;

                // si no tiene algún valor, devolverá "ON"
                if (sharedPref.getBoolean("voz", true)) {

                    String siguiente = getResources().getString(R.string.sn_pause);
                    // Initialize Queue
                    ttsManager.initQueue(siguiente);
                }
            }
        });

        // Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from arming a resume as this
                // screen leaves.
                isCanceled = true;

                // si no tiene algún valor, devolverá "ON"
                if (sharedPref.getBoolean("voz", true)) {

                    String siguiente = ejercicio0Name;
                    // Initialize Queue
                    ttsManager.initQueue(siguiente);
                }

                // PrAve Siguiente Ejercicio
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);

                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // si no tiene algún valor, devolverá "ON"
                if (sharedPref.getBoolean("voz", true)) {

                    String siguiente = ejercicioName;
                    // Initialize Queue
                    ttsManager.initQueue(siguiente);
                }

                // PrAve Siguiente Ejercicio
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);

                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. The first load is requested at the end of onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // set the ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            // called when the ad is closed
            @Override
            public void onAdClosed() {
                // request a new ad
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial. Later loads come from the onAdClosed listener.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // GIF
        gifImageView.startAnimation();
        // onStart also runs on first launch, when resumeOnStart is false, so at that point only
        // the GIF starts.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying Continuar reuses its restart logic, including the spoken sn_weiter cue
            // when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. If the user had already
        // paused, the screen stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly. It pauses the countdown and asks for
        // confirmation through the close dialog.
        new Pause_10.DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * As an inner class, it reads and sets the activity's flags and uses its preferences and
     * interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Dialog Interstitial
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            // Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir returns to the workout list screen, shows the interstitial only when
                    // no plan is subscribed, and then finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));

                    // show the interstitial only when no plan is subscribed
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish keeps the stop that follows from arming a
                    // resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing the dialog this way leaves the countdown paused, and the user
                    // resumes it with the main Continuar button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Every interstitial request, both the first one and each reload after a close, is built here.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called only when no subscription flag is true. Otherwise the banner is hidden and never
        // loaded.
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
        if (mBottomBanner != null) {
            // The banner is forwarded the activity lifecycle so it stops work while paused and
            // releases resources on destroy.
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
