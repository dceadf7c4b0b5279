/*
 * Runs one timed exercise screen of a workout: it shows a looping exercise GIF, counts down 35
 * seconds with a text readout and a progress bar, and then moves on to the next screen. All
 * controls steer one CountDownTimer through two shared flags, isPaused and isCanceled, which every
 * tick checks; timeRemaining carries the last shown value so that resuming can rebuild the timer
 * from it. Previous, next and the natural end each start a pause screen and finish this one, with
 * an optional voice cue and whistle. Ads are hidden or loaded depending on subscription flags read
 * from a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Only the on-screen controls and the lifecycle callbacks drive this activity; nothing here reads
 * extras from the intent that started it.
 */
public class MainActivity7 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription booleans. It is separate
     * from the default preferences, which hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicioNext holds the same string resource as ejercicioName, so the "next" voice cue
     * announces this exercise's name.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private int duration;
    /**
     * Set by every pause-like action. A running timer sees it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    private TTSManager ttsManager = null;
    /**
     * Set only when leaving the screen. Together with isPaused it stops onStop from scheduling a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display. It stays 0 until the first
     * tick runs, and resuming starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a countdown that
     * the system stopped, not one the user paused.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag and returns false when the key was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Each exercise text comes from resources and the GIF from assets. The title, description,
        // GIF and video values also feed the detail screen.
        this.ejercicioName = getResources().getString(R.string.barra_m3_11);
        this.ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_11);
        this.ejercicioGif = "barra_m3_11.gif";
        this.ejercicioVideo = "zaeHcX6VDFU";
        this.ejercicioNext = getResources().getString(R.string.barra_m3_11);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_15);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        this.gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. If the asset can't
        // be opened, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // The final copies let the anonymous click listener capture the values as they stand at
        // this point.
        final String title_ejer = ejercicioName;
        final String desc_ejer = ejercicioDesc;
        final String gif_ejer = ejercicioGif;
        final String video_ejer = ejercicioVideo;
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. It stays paused after returning until
        // the user taps continue, because onStop sets resumeOnStart only while the timer is
        // running.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", title_ejer);
                intent.putExtra("desc", desc_ejer);
                intent.putExtra("gif", gif_ejer);
                intent.putExtra("video", video_ejer);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. The timer uses it as 35 * 1000 = 35000 ms, and the progress
        // math divides by 35 * 10 = 350.
        duration = Integer.parseInt("35");

        ImageView verInformacion = findViewById(R.id.buttonInfoClases);
        verInformacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog also sets isPaused, so the countdown halts on its next tick.
                new DialogInfoClase15(MainActivity7.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the biyearly and yearly
        // flags say. Only a false monthly flag loads the banner.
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

        ImageView iniciar = findViewById(R.id.continuar);
        iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume handler, also triggered from onStart. Clearing both flags before building
                // the new timer keeps its ticks from cancelling it right away.
                gifImageView.startAnimation();
                isPaused = false; // Reanudar el temporizador
                isCanceled = false; // Resetear la cancelación
                long timeLeft = timeRemaining;

                // Restablecer el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Cancelling first stops two timers from updating the same views. The new timer
                // runs only the remaining time, for example 12400 ms if the pause came at 12.4 s.
                countDownTimer = new CountDownTimer(timeLeft, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer cancels itself on its next tick after a flag is set, so it can
                        // run up to 100 ms past a pause. timeRemaining keeps the last value shown,
                        // and resuming starts from it.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100. For example, 17500 / 350 = 50,
                            // and 35000 / 350 = 100 at the start.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador actual si se pausa
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Anunciar la reanudación por voz
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken cue runs on every resume, including the automatic one from
                    // onStart.
                    String reanudar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reanudar);
                }

            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The voice cue plays before the flag is set. The timer itself stops on its next
                // tick, not here.
                gifImageView.stopAnimation();

                // Anunciar la pausa por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String action = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(action);
                }

                // Establecer isPaused en true
                isPaused = true;
            }
        });

        ImageView previo = findViewById(R.id.left);
        previo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel itself on its next tick. It
                // can't call onFinish and launch a second screen after this one has moved on.
                isPaused = true; // Asegurarse de que el temporizador se pause
                isCanceled = true; // Cancelar cualquier temporizador en ejecución

                if (sharedPref.getBoolean("voz", true)) {
                    String action = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(action + next);
                }

                // Previous goes to Pause_7, while next and the natural finish both go to Pause_8.
                Intent ir = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                finish(); // Finalizar la actividad actual
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same shutdown as the previous button, so the old timer can't fire
                // onCountdownFinish after the jump.
                isPaused = true; // Asegurarse de que el temporizador se pause
                isCanceled = true; // Cancelar cualquier temporizador en ejecución

                if (sharedPref.getBoolean("voz", true)) {
                    String action = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(action + next);
                }

                // overridePendingTransition(0, 0) swaps screens without an animation, and finish
                // removes this one from the back stack.
                Intent ir = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                finish(); // Finalizar la actividad actual
            }

        });

        /*  Cerrar rutina  */
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog shows it right away. The pause flag is set in the same
                // click, so the countdown halts while the dialog is open.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /*  Compartir   */
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Inicializar la barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so it drains in
        // the other direction as the progress value falls.
        progressBar.setRotation(180);

        // Inicializar el TextView
        textView = findViewById(R.id.timer);

        // Inicializar el TTS
        ttsManager = new TTSManager();
        // Set up before the first timer starts and before any click can reach initQueue.
        ttsManager.init(this);

        // Iniciar el contador de tiempo
        long millisInFuture = duration * 1000;
        // Started only after progressBar, textView and duration are assigned, because onTick uses
        // all three. Its ticks behave exactly like those of the resume timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador actual si se pausa
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        /**  Interstitial  */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close leaves a loaded ad ready for the next show call from the
        // close-routine dialog.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts here, so one may be ready before the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF even while the countdown is paused. A countdown paused by onStop
        // resumes below.
        gifImageView.startAnimation();
        // The flag is cleared before performClick so a later onStart won't resume again. The click
        // runs the full resume path, including the voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. A countdown already paused by the user
        // stays paused when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /*  DIALOG CERRAR RUTINA    */
    private class DialogCerrarRutina {
        /**
         * Building the object creates, wires and shows the dialog. It keeps no reference beyond
         * its listeners.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or an outside tap closes it like the close icon
            // does. The countdown then stays paused until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine's list screen before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));

                    // The interstitial shows only when the monthly flag is false. With monthly
                    // true, nothing happens whatever the other flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the countdown cancelled stops onStop from scheduling a resume, and
                    // any tick that is still pending cancels the timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Dismissing from here does not restart the countdown, because isPaused remains true
            // from the action that opened the dialog.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {

        /*  Cerrar rutina  */
        new DialogCerrarRutina(MainActivity7.this);
        // Back never leaves directly. It opens the close-routine dialog and pauses the countdown,
        // and only the exit button in the dialog finishes the screen.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It always advances to Pause_8, the same target as the
     * next button.
     */
    private void onCountdownFinish() {
        // Reiniciar la barra de progreso
        progressBar.setProgress(0);

        // Reproducir el pito si está habilitado en las configuraciones
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle and the voice cue use separate preference switches, and both default to
            // on when they were never set.
            SoundPool.playWhistle(getApplicationContext());
        }

        //Reproducir el audio.
        if (sharedPref.getBoolean("voz", true)) {
            String action = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(action + next);
        }

        // Iniciar la siguiente actividad
        Intent ir = new Intent(MainActivity7.this, Pause_8.class);
        // Finishing here ends this exercise screen, so returning from the pause screen does not
        // come back to it.
        startActivity(ir);
        overridePendingTransition(0, 0);
        finish(); // Finalizar la actividad actual
    }

    private void setUpBottomBanner() {
        // Runs only for users without the monthly flag. The listener overrides below only call
        // their super methods.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null guard covers the case where the layout has no banner. The banner follows the
        // activity's resume, pause and destroy callbacks.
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
     * Builds a new request every time, and it is called both at startup and after each close of
     * the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
