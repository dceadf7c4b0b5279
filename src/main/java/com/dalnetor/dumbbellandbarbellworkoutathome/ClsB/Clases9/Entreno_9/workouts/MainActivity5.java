/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and a looping GIF from
 * assets, and counts down 35 seconds, refreshing the text and a reversed progress bar every 100
 * ms. Pause, info, share, close and back handlers only stop the animation and raise isPaused; the
 * running CountDownTimer sees the flag on its next tick and cancels itself, and the continue
 * button builds a fresh timer from the stored timeRemaining. onStop and onStart use the same flags
 * to suspend and resume a countdown that was running when the screen was hidden. When the
 * countdown ends, or an arrow is tapped, the screen may speak an announcement, then opens a pause
 * screen and finishes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * A bottom banner is loaded unless the stored monthly subscription flag is set; an interstitial is
 * always preloaded but shown only on exit without that flag.
 */
public class MainActivity5 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set to 35 in onCreate; both the timer length and the progress
     * divisor are derived from it.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last tick that was not paused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * isPaused stops the countdown while the screen stays open; isCanceled marks that the screen
     * is being left, and both make a running timer cancel itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Separate preferences file holding the subscription flags, apart from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device in every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Shared Preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemKey) {
        // A missing key reads as false, so ads stay enabled until a flag has been saved as true.
        return getPreferenceObject().getBoolean(itemKey, false);
    }

    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would rerun onCreate
        // and start the countdown again from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Datos Obtenidos

        ejercicioName = getResources().getString(R.string.barra_m1_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_10);
        ejercicioGif = "barra_m1_10.gif";
        ejercicioVideo = "yeTtpNDL0k8";
        ejercicioNext = getResources().getString(R.string.barra_m1_10);

        //Setear Imagen Rutina
        ImageView ejercicioTitulo = (ImageView) findViewById(R.id.image);
        ejercicioTitulo.setImageResource(R.drawable.clases_b_09);

        //Setear Nombre Rutina
        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        String ejercicioName = this.ejercicioName;
        nombreEjercicio.setText(ejercicioName);

        //Setear gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If it can't be read, the screen goes on
            // without an animation.
            byte[] bytes0 = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes0);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copied into final locals so the anonymous card listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Setear imagen material
        ImageView material = (ImageView) findViewById(R.id.ejer5);
        material.setImageResource(R.drawable.ic_tool_8);

        //Datos Card
        LinearLayout tituloCard = (LinearLayout) findViewById(R.id.info);
        tituloCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when this screen stops, onStop does not set
                // resumeOnStart, so on return the countdown stays paused until continue is tapped.
                isPaused = true;
                Intent detalleEjercicio = new Intent(MainActivity5.this, DetailActCls.class);
                detalleEjercicio.putExtra("titulo", titulo);
                detalleEjercicio.putExtra("desc", desc);
                detalleEjercicio.putExtra("gif", gif);
                detalleEjercicio.putExtra("video", video);
                startActivity(detalleEjercicio);
            }
        });

        // Acceso a valores de la configuración
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del contador
        String time = "35";
        // "35" parses to 35 seconds, giving 35000 ms for the first timer.
        duration = Integer.parseInt(time);

        //Click Abrir Diálogo Clase Informativa
        ImageView openDialogInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        openDialogInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The instance is not kept; only the pause side effect above matters here.
                DialogInfoClase9Entreno9 cdd = new DialogInfoClase9Entreno9(MainActivity5.this);
            }
        });

        //Banner Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //ADMOD
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden whenever the monthly flag is true; the biyearly and yearly
            // checks only hide it again, and only a false monthly flag loads the banner.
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

        // Acceso a elementos del layout
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start Animation
                gifImageView.startAnimation();

                // Reanudar turno
                isPaused = false;
                isCanceled = false;

                // Crear contador
                long finishTime = timeRemaining;
                // Cancelling any previous timer keeps two timers from both updating the text and
                // both calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the stored remaining time with 100 ms ticks; paused at 20400 ms, it
                // resumes at 20400 ms rather than at the full 35 seconds.
                countDownTimer = new CountDownTimer(finishTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause and exit handlers only set a flag, and each timer cancels
                        // itself on its next tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Establecer texto con los segundos restantes
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);

                            // Actualizar barra de progreso
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            // millis/(duration*10) scales the remaining time to 0–100: with 35 s,
                            // 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            progressBar.setProgress(progressValue);

                            // Almacenar tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Auto avanzar en el contador de la turno al finalizar
                        onCountdownFinish();
                    }
                };

                // Iniciar contador
                countDownTimer.start();

                // Reproducir de nuevo mensaje de voz
                if (sharedPref.getBoolean("voz", true)) {
                    // The voice setting defaults to true when it has never been saved.
                    String ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);
                }
            }
        });

        // Acceso a elementos del layout
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Parar Animación
                gifImageView.stopAnimation();

                // Reproducir voz
                if (sharedPref.getBoolean("voz", true)) {
                    String rest = getResources().getString(R.string.sn_pause);
                    // The timer keeps running until its next tick sees isPaused, at most about 100
                    // ms later.
                    ttsManager.initQueue(rest);
                }

                // Establecer estado de turno
                isPaused = true;
            }
        });

        // Acceso a elementos del layout
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Establecer estados de turno y contador
                isPaused = true;
                // Setting isCanceled as well means a live timer cancels itself and onStop, which
                // runs after finish, does not arm resumeOnStart.
                isCanceled = true;

                // Reproducir mensaje de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pausado = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausado + ejercicio);
                }

                // Avanzar en el uso del activity
                Intent PauseOne = new Intent(MainActivity5.this, Pause_5.class);
                MainActivity5.this.startActivity(PauseOne);
                // Passing 0 for both animations switches to the pause screen with no transition.
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so back from the pause screen does not return to
                // it.
                finish();
            }
        });

        // Acceso a elementos del layout
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Establecer estados de turno y contador
                isPaused = true;
                isCanceled = true;

                // Reproducir mensaje de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pausado = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausado + ejercicio);
                }

                // Avanzar en el uso del activity
                Intent PauseOne = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(PauseOne);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Click abrir diálogo cerrar
        ImageView openDialogCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        openDialogCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself inside its constructor; its exit button is
                // what actually leaves the screen.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir app
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain text share through the system chooser; the countdown stays paused until
                // continue is tapped.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Barra de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation mirrors the bar, so it drains from the other end as the value falls from
        // 100 toward 0.
        progressBar.setRotation(180);

        // Acceso al contador
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar TTS
        ttsManager = new TTSManager();
        // Created before the first countdown starts; the click handlers and onCountdownFinish all
        // queue speech through it.
        ttsManager.init(this);

        // Iniciar contador
        int countdownTime = duration * 1000;
        // 35 × 1000 = 35000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same flag rule as the continue timer: the first tick after a pause or exit
                // cancels the countdown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Establecer texto
                    String text = String.valueOf(millisUntilFinished / 1000);
                    // Integer division truncates, so 12900 ms shows 12 and the last second shows
                    // 0.
                    textView.setText(text);

                    // Actualizar barra de progreso
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);

                    // Almacenar tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Auto Avance en el Contador
                onCountdownFinish();
            }
        };

        // Start Countdown
        countDownTimer.start();

        //AdMob-Intersicial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close means a later exit has a fresh ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Preload the next interstitial
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows onStart and onStop, and so does a running countdown: onStop
        // pauses it and this resumes it.
        gifImageView.startAnimation();
        // Clearing the flag first means only one restart happens per stop; performClick reuses the
        // continue handler, which restarts from timeRemaining and speaks the resume message.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused or left is not armed for resume, so it stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of finishing the activity.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        // Parar animación
        gifImageView.stopAnimation();

        // Establecer estado de turno
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish; it resets the bar, plays the optional whistle and
     * voice, then moves to Pause_6.
     */
    private void onCountdownFinish() {
        // Restablecer barra de progreso
        progressBar.setProgress(0);

        // Reproducir sonido del pito
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle setting defaults to true when it has never been saved.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Reproducir mensaje de voz
        if (sharedPref.getBoolean("voz", true)) {
            String rest = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            // Speech is only queued here and plays on after this activity finishes.
            ttsManager.initQueue(rest+ejercicio);
        }

        // Avanzar en el uso del activity
        Intent PauseOne = new Intent(MainActivity5.this, Pause_6.class);
        MainActivity5.this.startActivity(PauseOne);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Confirmation dialog for leaving the workout; nothing keeps a reference to it once shown.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or a tap outside dismiss it; like the close and continue
            // buttons, dismissing leaves the countdown paused until the main continue button is
            // tapped.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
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
                    // Opens the class screen and finishes this one. An interstitial is shown
                    // only when the monthly flag is unset.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno9.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Raising isCanceled makes any live timer cancel itself and keeps onStop from
                    // arming a resume before finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded in case the layout has no banner view; the banner follows the activity's resume,
        // pause and destroy.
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

    private void requestNewInterstitial() {
        // A new request is built for every load, each registering the same test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
