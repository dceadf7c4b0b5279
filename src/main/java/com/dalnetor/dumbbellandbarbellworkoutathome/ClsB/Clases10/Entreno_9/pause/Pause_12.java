/*
 * Runs a 60-second rest countdown before the next workout exercise. It shows that exercise's title
 * and looping GIF and drains a progress bar. When time runs out it plays a whistle and speaks the
 * exercise name, each behind a default-true preference, then opens the next exercise screen. Every
 * control shares the isPaused and isCanceled flags, which the running timer checks on each tick
 * and stops itself when either is set; resuming builds a fresh timer from timeRemaining. onStop
 * and onStart use resumeOnStart to pause and resume the countdown while the screen is hidden, and
 * subscription flags decide whether ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("all")
public class Pause_12 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, not the milliseconds the timer reports.
     */
    private TextView textView;
    /**
     * Set by every control that interrupts the countdown; the timer reads it on each tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so any tick still pending stops the timer instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Length in seconds, used both for the timer length and for scaling progress to the 0–100
     * range.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    // CLASE
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when moving back to the previous exercise screen.
     */
    String ejercicio0Name;

    /**
     * Holds the subscription flags, separate from the default preferences that hold the pito and
     * voz settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Mode 0 is the private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key never saved reads as false, so a user with no stored flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    /**
     * Added to every ad request below to mark that device as a test device.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // EJERCICIO ACTUAL
        ejercicio0Name  = getResources().getString(R.string.man_m1_20);

        // SIGUIENTE EJERCICIO
        ejercicioName   = getResources().getString(R.string.man_m1_20);

        ejercicioDesc   = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif    = "man_m1_20.gif";
        ejercicioVideo  = "P_jkzJaUPWI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The whole GIF asset is read into memory before playback; if it can't be opened, the
            // screen carries on without an animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red using SRC_IN, so only its opaque pixels take the color.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView pausa = findViewById(R.id.image);
        pausa.setImageResource(R.drawable.clases_b_09);

        // DETALLES
        final String titulo$ = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Setting isPaused before leaving means onStop finds the countdown already paused
                // and doesn't set resumeOnStart, so on return it stays stopped until continue is
                // pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo$);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true; the inner checks just set GONE
        // again, so a biyearly or yearly flag alone still loads the banner.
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

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds gives millisInFuture = 60 * 1000 = 60000.
        duration = Integer.parseInt("60");
        final long millisInFuture = duration * 1000;

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must run before any initQueue call below speaks text.
        ttsManager.init(this);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno5(Pause_12.this);
            }
        });

        // TIMER
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // Si pulsamos el botón pausa, el temporizador se para en el momento que es
            public void onTick(long millisUntilFinished) {

                // Cancelling here leaves timeRemaining at the last running tick, which is where
                // continue resumes.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales milliseconds to 0–100: with duration 60, 60000 / 600 = 100 at the
                    // start and 30000 / 600 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Si está pausado o cancelado, detener el temporizador
                    cancel();
                }
            }

            public void onFinish() {

                // Both sound and voice default to on when the user has never changed these
                // settings.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and the ones below it in the task, so back
                // from the next exercise doesn't return to this rest.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the countdown while the exit confirmation is shown.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Plain-text share, sent through a chooser so the user picks the target app each
                // time.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // PARAR PAUSA
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                // Reanudar la animación del GIF
                gifImageView.startAnimation();

                // Reanudar el temporizador
                isPaused = false;
                isCanceled = false;
                // If no tick has run, timeRemaining is still 0 and the new timer starts with
                // nothing left.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and updating
                    // the views at once.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, so the resumed countdown ends
                // the same way.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Si está pausado o cancelado, detener el temporizador
                            cancel();
                        }

                    }
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing doesn't cancel the timer directly; its next tick sees isPaused and stops it.
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView izqButton = findViewById(R.id.left);
        izqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled stops the timer for good, since only continue clears it.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicio0Name;
                    ttsManager.initQueue(exercise);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish rather than finishAffinity, so screens below in the task stay open.
                finish();
            }
        });

        ImageView derButton = findViewById(R.id.right);
        derButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Skipping ahead opens the same screen the countdown opens when it ends.
                finish();
            }
        });

        // ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        } else {
        }
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Loads a fresh ad after each close, so a later show has one ready.
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time the exit dialog is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Iniciar la animación del GIF al iniciar la actividad
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, so resuming from the background also speaks the
            // continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user already paused stays paused
        // after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly rather than waiting for a tick, since ticks aren't shown
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        // Detener la animación del GIF al parar la actividad
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back doesn't leave the screen; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // CUADRO DE DIALOGO - SALIR RUTINA
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor, so callers just create the object
         * and keep no reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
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

                    // Returns to the workout overview screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno9.class));

                    // ADS
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set before finishing so any pending tick stops the timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; isPaused stays true, so the countdown waits for the continue
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device, as the banner's request does.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly flag is false.
     */
    private void setUpBottomBanner() {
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

    // PAUSAR EL BANNER
    public void onResume() {
        super.onResume();
        // Pauses, resumes and destroys the banner with the activity; the null checks cover the
        // case where onCreate did not assign it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
