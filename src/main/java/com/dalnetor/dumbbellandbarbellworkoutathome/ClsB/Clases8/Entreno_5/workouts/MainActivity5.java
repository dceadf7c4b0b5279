package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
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

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked before the layout is set, so the screen is laid out for
        // portrait only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m9_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_2);
        ejercicioGif = "barra_m9_2.gif";
        ejercicioVideo = "47O2YtExQQg";
        ejercicioNext = getResources().getString(R.string.barra_m9_2);

        ImageView ImageSfondo = findViewById(R.id.image);
        ImageSfondo.setImageResource(R.drawable.clases_b_06);
        TextView nom_ejercicio= findViewById(R.id.titulo);
        nom_ejercicio.setText(ejercicioName);

        // Cargar y establecer el GIF animado
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are made so the click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView btn_Weider = findViewById(R.id.ejer5);
        btn_Weider.setImageResource(R.drawable.ic_tool_8);

        // Obtener el LinearLayout y configurar el OnClickListener
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acción al hacer clic en el LinearLayout
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // Crear un Intent para iniciar la actividad deseada
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                // The extra key names must match wherever DetailActCls reads them. Renaming one
                // here needs the same change there.
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                // Iniciar la actividad
                startActivity(intent);
            }
        });

        // Obtener las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Tiempo del ejercicio en segundos
        String timeString = "35";
        // Convertir la cadena a un valor entero
        duration = Integer.parseInt(timeString);

        //boton Consejos
        ImageView btnConsejos = findViewById(R.id.buttonInfoClases);
        btnConsejos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Subscription flags come from the private MyPrfDB file, not from the default preferences
        // used for the voice and whistle settings. A flag that has never been saved reads as
        // false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // No establecer anuncios si la suscripción mensual está activa
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // No establecer anuncios si la suscripción de 6 meses está activa
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Obtener el ImageView y configurar el OnClickListener
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acción al hacer clic en el ImageView
                // Empezar o continuar la animación del GIF
                gifImageView.startAnimation();
                // Restablecer el flag de pausa
                isPaused = false;
                // Restablecer el flag de cancelación
                isCanceled = false;

                // Crear un nuevo CountDownTimer con el tiempo restante desde donde se pausó
                final long tiempoActual = timeRemaining;
                // Resuming builds a fresh timer from the last remaining time recorded by a tick.
                // The earlier timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoActual, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full duration: with duration 35 the
                            // divisor is 350, so 35000 ms left gives 100 and 17500 ms gives 50.
                            // Changing the exercise time keeps this scale only if duration holds
                            // the same seconds value the timer was started with.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar la variable con el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausar el CountDownTimer actual
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Reanudar el CountDownTimer
                countDownTimer.start();

                // Reproducir el audio si "voz" está activado
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAudio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoAudio);
                }
            }
        });

        // Obtener el ImageView y configurar el OnClickListener
        ImageView pausarButton = findViewById(R.id.pausa);
        pausarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acción al hacer clic en el ImageView
                // Pausar la animación del GIF
                gifImageView.stopAnimation();

                // Reproducir el audio si "voz" está activado
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAudio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAudio);
                }

                // Actualizar el flag de pausa
                isPaused = true;
            }
        });

        // Obtener el ImageView "left" y configurar el OnClickListener
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar ambos contadores
                isPaused = true;
                isCanceled = true;

                // Reproducir el audio si "voz" está activado
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken cue names this exercise because the left button opens Pause_5.
                    // The right button opens Pause_6 and names ejercicioNext instead.
                    String textoAudio = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textoAudio);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Starting the pause screen and finishing without a transition makes it replace
                // this screen. The flags are set first so that no pending tick can trigger
                // onCountdownFinish again.
                finish();
            }
        });

        // Obtener el ImageView "right" y configurar el OnClickListener
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar ambos contadores
                isPaused = true;
                isCanceled = true;

                // Reproducir el audio si "voz" está activado
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAudio = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textoAudio);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Obtener el ImageView "close" y configurar el OnClickListener
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acción al hacer clic en el ImageView
                new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                // Pausar la animación del GIF
                gifImageView.stopAnimation();
                // Activar el flag de pausa
                isPaused = true;
            }
        });

        // Obtener el ImageView "share" y configurar el OnClickListener
        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animación del GIF
                gifImageView.stopAnimation();
                // Activar el flag de pausa
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Configurar el tiempo ........................

        // Girar el ProgressBar 180 grados
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated so that the drop from 100 toward 0 runs in the opposite direction on
        // screen.
        progressBar.setRotation(180);

        // Agregar textView para mostrar el temporizador
        textView = findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        // The click handlers use ttsManager, which is null until this line. They cannot fire
        // before onCreate returns, so creating it after the listeners are set still works.
        ttsManager.init(MainActivity5.this);

        // Configurar y empezar el CountDownTimer
        long getDuration = duration * 1000;
        // progressBar and textView must be assigned before this timer starts, because its ticks
        // write to them.
        countDownTimer = new CountDownTimer(getDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so 34999 ms shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualizar la variable con el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausar el CountDownTimer actual
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Anuncio intermedio interstitial ........................

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()) {
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is loaded after each close so that a later exit has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reiniciar la animación del GIF
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pausar la animación del GIF
        gifImageView.stopAnimation();
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            // Creación del Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Obtenemos los botones
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Agregamos el funcionamiento a los botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Volver a la pantalla de la rutina
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // No establecer anuncios si la suscripción mensual está activa
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // No establecer anuncios si la suscripción de 6 meses está activa
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // No establecer anuncios si la suscripción anual es activa
                            }
                        }
                    } else {
                        //Interstitial Ad
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled makes the running timer cancel on its next tick, so it
                    // cannot reach onCountdownFinish after the user has chosen to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Back does not leave the screen. It opens the exit dialog and pauses, so leaving goes through
     * the dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        // Acción al presionar el botón "Atrás"
        MainActivity5.DialogCerrarRutina dialog = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
        // Pausar la animación del GIF
        gifImageView.stopAnimation();
        // Activar el flag de pausa
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero. It plays the whistle and the spoken cue, each only if
     * its setting allows, then moves to Pause_6.
     */
    private void onCountdownFinish() {
        // Acción a realizar cuando el temporizador llega a cero
        progressBar.setProgress(0);

        // Reproducir el audio si "pito" está activado
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Reproducir el audio si "voz" está activado
        if (sharedPref.getBoolean("voz", true)) {
            String textoAudio = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textoAudio);
        }

        // Crear el intent para iniciar la actividad de pausa 6
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Sin animación de transición
        // Finishing removes this screen from the back stack, so Back from the pause screen does
        // not return to a countdown that has already ended.
        finish(); // Finalizar la actividad actual
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate, so it is normally set here. Lifecycle calls are
        // forwarded to it even when it is hidden for subscribers.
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
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
