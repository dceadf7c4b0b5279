package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Ejecución del ejercicio 10 de la clase 4 nivel 1 entreno 6.
 */
public class P10 extends AppCompatActivity {

    // Identificador de dispositivo para anuncios
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Identificadores generales
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Componentes de la interfaz
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    // Preferencia compartida para mantener las configuraciones de la aplicación.
    public static final String PREF_FILE = "MyPrfDB";

    // Métodos para gestionar las preferencias de suscripción
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. Subscription flags read false when they were never saved, so a
        // fresh install counts as unsubscribed.
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // Publicidad
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // Inicialización de la actividad cuando se crea
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is locked next because a rotation would recreate the activity. The countdown
        // state lives only in fields and is not saved, so it would restart from 40 seconds.
        super.onCreate(savedInstanceState);

        // Bloquear el modo horizontal
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Configuración del diseño de la actividad
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Configuración del botón de información de clases
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Al hacer clic en el botón de información de clases, se detiene la animación del GIF.
                gifImageView.stopAnimation();
                // Se pausa la ejecución del ejercicio y se muestra un diálogo con información de las clases.
                isPaused = true;
                // The information dialog does not resume anything when it closes. isPaused stays
                // true, so the timer stays stopped until play is pressed.
                new DialogInfoClases4Nivel1Entreno6(P10.this);
            }
        });

        // Asignación de nombres y descripciones de ejercicios
        ejercicio0Name = getResources().getString(R.string.z32);
        // ejercicio0Name is the previous exercise and is spoken when going back to M9.
        // ejercicioName is this exercise and is spoken on finish and when skipping forward to M10.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);

        // Configuración de gráficos del GIF
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        // Configuración del título
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // Datos
        String title = ejercicioName;
        // These locals are captured by the info button's listener, which requires them to be
        // effectively final.
        String description = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable asset is swallowed. The view stays empty and the countdown
            // still runs.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Configuración de iconos
        ImageView ejerciciosIcon3 = findViewById(R.id.ejer10);
        ejerciciosIcon3.setImageResource(R.drawable.ic_ejercicios);
        ejerciciosIcon3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen adicional
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Configuración de la información del ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener animación del GIF y pausar la actividad
                gifImageView.stopAnimation();
                isPaused = true;

                // Crear un intent para abrir la actividad "DetailActCls"
                Intent intent = new Intent(P10.this, DetailActCls.class);
                // Pasar datos al intent
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                // Iniciar la actividad"DetailActCls"
                startActivity(intent);
            }
        });

        // Solicitud de publicidad AdMob
        this.mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Verificación de suscripción y configuración de anuncios
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthlyId flag decides here. When it is true the banner is hidden whatever
            // biyearlyId and yearlyId hold, and when it is false the banner is loaded.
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

        // Configuración de texto de pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Configuración de tiempo de ejercicio
        String minTime = "40";
        // duration is in whole seconds. It sets both the timer length and the progress scale, so
        // changing it rescales the bar as well.
        duration = Integer.parseInt(minTime);

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar drains from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Configuración de texto a voz
        ttsManager = new TTSManager();
        // The TTS manager must exist before the timer starts, since onFinish and the buttons queue
        // speech through it.
        ttsManager.init(this);

        // Lógica de temporizador
        long millisInFuture = duration * 1000;
        // A 100 ms tick means a pause takes effect within one interval.
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // A running CountDownTimer is never suspended. Instead, each tick checks the two
                // flags and the timer cancels itself. Play then starts a new timer from
                // timeRemaining, which holds the value of the last tick before the pause, at most
                // one 100 ms interval behind.
                if (!isPaused && !isCanceled) {
                    // This shows whole seconds rounded down, so 39,950 ms displays as 39.
                    textView.setText(String.valueOf((millisUntilFinished) / 1000));
                    // Progress runs from 100 down to 0. With duration 40 the divisor is 400, so
                    // 40,000 ms gives 100, 20,000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Reproducir sonido al finalizar si está habilitado
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Iniciar la actividad M10 al finalizar
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so back from M10 never returns to this exercise.
                finishAffinity();
            }
        }.start();


        // Botón para cerrar el ejercicio y mostrar un diálogo de confirmación para salir de la rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mostrar un diálogo para confirmar el cierre del ejercicio y pausar el GIF
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón para compartir una aplicación
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el GIF y crear un intent para compartir una aplicación
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intentShare, "Share with"));
            }
        });

        // Botón para continuar con el entrenamiento
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Realizar acciones al hacer clic en el botón de reproducción
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Iniciar la animación del GIF, marcar la actividad como no pausada y no cancelada
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Configurar el temporizador para la duración restante
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished) / 1000));
                            // Actualizar la barra de progreso y el tiempo restante solo cuando la actividad no está pausada ni cancelada
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si la actividad está pausada o cancelada
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Iniciar la actividad M10 al finalizar
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Botón para pausar el ejercicio
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Al hacer clic en el botón de pausa, se detiene la animación del GIF y se marca la actividad como pausada
                gifImageView.stopAnimation();
                // The timer stops itself on its next tick. timeRemaining keeps the last value
                // recorded before the pause, and play restarts from that value.
                isPaused = true;

                // Si la opción de voz está habilitada, se lee el texto "pause"
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Botón para navegar al ejercicio anterior (M9)
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set before leaving so the timer, which is still running, cancels
                // itself on its next tick. Otherwise it would reach onFinish and open M10 after
                // this screen has moved to M9. finish() closes only this activity, so the earlier
                // ones stay in the stack.
                isCanceled = true;

                // Si la opción de voz está habilitada, se lee el texto del ejercicio anterior (M9)
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Iniciar la actividad del ejercicio anterior (M9)
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // Botón para navegar al siguiente ejercicio (M10)
        ImageView buttonRigth = findViewById(R.id.right);
        buttonRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer stops on its next tick. Otherwise its
                // onFinish would open M10 a second time after this button already has.
                isCanceled = true;

                // Si la opción de voz está habilitada, se lee el texto del siguiente ejercicio (M10)
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Iniciar la actividad del siguiente ejercicio (M10)
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Configuración de publicidad intersticial
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed interstitial triggers a fresh load, so the next show has an ad
                // ready.
                requestNewInterstitial();
            }
        });

        // Solicitar una nueva publicidad intersticial
        requestNewInterstitial();

    }

    // Método que se llama cuando la actividad se inicia o se muestra después de ser detenida
    @Override
    protected void onStart() {
        // The GIF restarts every time the activity becomes visible, including after returning from
        // DetailActCls or the share chooser. A countdown paused by onStop resumes; one the user
        // paused stays stopped until play is pressed.
        super.onStart();
        // Iniciar la animación del GIF cuando la actividad se vuelve visible
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // Método que se llama cuando la actividad se detiene o ya no está en primer plano
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detener la animación del GIF cuando la actividad ya no es visible
        gifImageView.stopAnimation();
    }

    // Método que se llama cuando el botón de retroceso del dispositivo es presionado
    @Override
    public void onBackPressed() {
        // Mostrar un diálogo personalizado para cerrar la rutina
        new DialogCerrarRutina(this);
        // Pausar el GIF y marcar la actividad como pausada
        gifImageView.stopAnimation();
        // super is not called, so back never leaves the screen directly; the confirmation dialog
        // decides.
        isPaused = true;
    }

    // Método para mostrar anuncios en un banner en la parte inferior de la actividad
    private void setUpBottomBanner() {
        // DEVICE_ID is added as a test device on every banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            // Método llamado cuando el anuncio ha sido cerrado
            @Override
            public void onAdClosed() {
            }

            // Método llamado cuando el anuncio se ha cargado exitosamente
            @Override
            public void onAdLoaded() {
            }
        });
    }

    // Método de ciclo de vida llamado cuando la actividad se reanuda
    @Override
    public void onResume() {
        super.onResume();
        // Verificar si el banner de anuncios está disponible
        if (mBottomBanner != null) {
            // Reanudar la carga de anuncios en el banner
            mBottomBanner.resume();
        }
    }

    // Método de ciclo de vida llamado cuando la actividad se pausa
    @Override
    public void onPause() {
        super.onPause();
        // Verificar si el banner de anuncios está disponible
        if (mBottomBanner != null) {
            // Pausar la carga de anuncios en el banner
            mBottomBanner.pause();
        }
    }

    // Método de ciclo de vida llamado cuando la actividad se destruye
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Verificar si el banner de anuncios está disponible
        if (mBottomBanner != null) {
            // Destruir el banner de anuncios
            mBottomBanner.destroy();
        }
    }

    // Método para solicitar un nuevo anuncio intersticial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Clase interna para mostrar un diálogo personalizado para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown as a side effect of construction. Closing it with the X or
         * with Continuar leaves isPaused set, so the exercise resumes only from the play button.
         */
        private DialogCerrarRutina(final Context context) {
            // Crear un nuevo diálogo y configurar su apariencia
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Obtener referencias a los elementos del diálogo
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Configurar el clic en el botón de cerrar diálogo
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Configurar el clic en el botón Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finalizar todas las actividades anteriores en la pila
                    finishAffinity();

                    // Iniciar la actividad "C4N1E6"
                    startActivity(new Intent(getApplicationContext(), C4N1E6.class));

                    // Mostrar publicidad intersticial según el estado de la suscripción
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // The interstitial is shown only when monthlyId is false. The biyearlyId
                        // and yearlyId reads do not change that outcome.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the running timer on its next tick, so it cannot reach onFinish and
                    // open M10 after the user has left for C4N1E6.
                    isCanceled = true;
                }
            });

            // Configurar el clic en el botón Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Mostrar el diálogo
            dialog.show();
        }

    }

}
