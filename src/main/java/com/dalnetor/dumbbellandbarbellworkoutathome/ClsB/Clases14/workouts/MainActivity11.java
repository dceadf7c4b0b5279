package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Esta clase maneja un temporizador que realiza los siguientes pasos:
 * 1. Establece la configuración del countdown. Esto incluye la duración del countdown (35 segundos) y los objetos requeridos
 * para la implementación, como la barra de progreso y el temporizador.
 * 2. Cada 100 milisegundos evalúa el tiempo restante y actualiza el temporizador y la barra de progreso.
 * 3. Después de que el countdown se ha completado, verifica y reproduce un sonido según sea necesario.
 */

public class MainActivity11 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private int duration; // duración del temporizador
    private ProgressBar progressBar; // barra de progreso
    private TextView textView; // texto que muestra el temporizador
    private TTSManager ttsManager = null;
    private boolean isPaused = false;   // variable para detener el temporizador cuando se hace clic en el botón de pausa
    private boolean isCanceled = false;
    private long timeRemaining = 0; // variable para guardar el tiempo restante cuando se produce la pausa
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Subscription flags live in the private file PREF_FILE, apart from the default preferences
     * used for voice and whistle.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(MainActivity11.PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(MainActivity11.PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }
    /**
     * A missing key reads as false, so an item never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Obliga a que la orientación de la pantalla siempre sea vertical
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo= "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.man_m7_1);

        ImageView bg = findViewById(R.id.image);
        bg.setImageResource(R.drawable.clases_b_14);

        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // If the asset is missing or unreadable, the exception is swallowed and the GIF view
            // stays empty. The countdown still runs.
            inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        final String titu = ejercicioName;
        final String des= ejercicioDesc;
        final String g= ejercicioGif;
        final String v= ejercicioVideo;

        ImageView iconEje = findViewById(R.id.ejer11);
        iconEje.setImageResource(R.drawable.ic_tool_8);

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            // Establecer el listener para el botón de información
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is paused before the detail screen opens. It stays paused on return
                // until continuar is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                // These four extras carry the exercise title, description, GIF asset name and
                // video value to DetailActCls.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        // This is assigned before any listener can run, and the listeners read "voz" from it.
        // Missing "voz" and "pito" keys default to true, so voice and whistle are on unless
        // switched off. These settings come from the default preferences, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // This is the timer length in seconds. 35 gives a millisInFuture of 35000 below.
        duration = Integer.parseInt("35");

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase14(MainActivity11.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner and skips loading it.
        // mBottomBanner stays non-null either way, so onResume, onPause and onDestroy still call
        // resume, pause and destroy on it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            // Establecer el listener para el botón continuar
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;
                // Crear un nuevo objeto CountDownTimer y restaurar el tiempo restante
                long timeRemainingLocal = timeRemaining;

                // This resumes from the last saved tick rather than from duration, so up to 100 ms
                // can be lost on each pause. A new timer is built after the previous one is
                // cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingLocal, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing and cancelling never stop a timer directly. The handlers only
                        // set flags, and the timer cancels itself on its next tick, up to 100 ms
                        // later. So timeRemaining holds the value from the last tick before the
                        // pause.
                        if (isPaused || isCanceled) { // si isPaused es verdadero, termina el temporizador actual
                            this.cancel();

                        } else {
                            // En cada iteración del temporizador, actualiza el texto del elemento TextView
                            // con el número de segundos restantes
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Ajustar la velocidad de la barra de progreso relativo a la duración total del temporizador.
                            int progressValue = (int) ((millisUntilFinished) / (duration * 10));
                            // With duration 35 the divisor is 350, so 35000 ms left gives 100,
                            // 17500 gives 50 and 349 gives 0. The value is the percentage of time
                            // still left. The seconds label above truncates the same way, so it
                            // shows 0 during the last 999 ms.
                            progressBar.setProgress(progressValue);
                            // guarda el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // En la finalización de la cuenta regresiva,
                        //ejecutar métodos y funciones relacionadas con la finalización de la cuenta regresiva.
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voz que indica que se ha activado el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Establece el indicador isPaused en verdadero
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;


            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled is set as well as isPaused, so the running timer stops on its next
                // tick. finish() then removes this screen, so going back from Pause_11 does not
                // return here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String dirPausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(dirPausa + ejer);
                }
                // Cambiar a la pantalla de pausa
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finaliza la clase actual
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This works like the left button, but it goes to Pause_12 and announces
                // ejercicioNext, the same target used when the countdown finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String dirPausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(dirPausa + ejer);
                }
                // Cambiar a la pantalla de pausa
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finaliza la clase actual
                finish();
            }
        });

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Añadir un OnClickListener para el botón de compartir
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creación de una instancia de la clase Intent
                Intent sendIntent = new Intent();

                // Establezca la acción del intent en ACTION_SEND
                sendIntent.setAction(Intent.ACTION_SEND);

                // Crear un extra para el contenido a compartir
                String msg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                // El extra EXTRA_TEXT almacena el texto que desea compartir
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);

                // Establecer el tipo de datos MIME del mensaje a compartir
                sendIntent.setType("text/plain");

                // Iniciar el intento con una intención de elección para compartir la información
                startActivity(Intent.createChooser(
                        sendIntent, "Share with"));
            }
        });

        // Inicializar el elemento ProgressBar y el elemento TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotar la barra de progreso 180 grados
        progressBar.setRotation(180);

        // Inicializar el temporizador TextView
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);

        // Configurar y crea la cuenta regresiva
        int millisInFuture = duration * 1000;
        // The 100 ms interval sets both how often the label refreshes and how quickly a pause or
        // cancel takes effect.
        int countDownInterval = 100; // Activa un evento cada 100 milésimas

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) { // si isPaused es verdadero, termina el temporizador actual
                    this.cancel();
                } else {
                    // En cada iteración del temporizador, actualiza el texto del elemento TextView
                    // con el número de segundos restantes
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Ajustar la velocidad de la barra de progreso relativo a la duración total del temporizador.
                    int progressValue = (int) ((millisUntilFinished) / (duration * 10));
                    // This is the same formula as in the resumed timer: remaining milliseconds
                    // over duration times 10. For example, 7000 ms left of 35 s gives 20. Both
                    // copies must change together if duration or the scale changes.
                    progressBar.setProgress(progressValue);
                    // guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Al finalizar la cuenta regresiva,
                // aquí se ejecutan los métodos y funciones relacionados con el final de la cuenta regresiva.
                onCountdownFinish();
            }
        };
        // The timer starts only after progressBar, textView and ttsManager are assigned above,
        // because every tick and the finish path use them.
        countDownTimer.start();

        //Crear instancia Google InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested after each close so one is loading for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop stops it again.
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
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back only opens the close dialog and pauses. Leaving goes
        // through buttonSalir.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private SharedPreferences sharedPref;
    /**
     * This is called only from onFinish. It resets the progress, plays the whistle, speaks, then
     * switches to Pause_12. It finishes last so this screen is not kept on the back stack.
     */
    private void onCountdownFinish() {
        // Esta función se ejecuta cuando la cuenta regresiva ha terminado.
        // Reinicia la barra de progreso a cero
        progressBar.setProgress(0);
        // Reproducir un sonido cuando se finaliza la cuenta regresiva
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Voz que indica que se ha finalizado el temporizador
        if (sharedPref.getBoolean("voz", true)) {
            String dirPausa = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(dirPausa + ejer);
        }
        // Cambiar a la pantalla de pausa
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finaliza la clase actual
        finish();
    }

    //Carga el anuncio de la parte inferior de la pantalla del teléfono
    private void setUpBottomBanner() {
        //Solicitud de Banner de Anuncios
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            //Anuncio cerrado
            @Override
            public void onAdClosed() {
                //Lo que hacer cuando el anuncio ha sido cerrado.
            }
            @Override
            public void onAdLoaded() {
                //Código para lo que debe hacerse entonces un anuncio está cargado.
            }

        });
    }

    //Google Banner Ads necesita pausarse dependiendo del estado del ciclo de vida de la actividad
    @Override
    public void onResume() {
        super.onResume();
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


    // La clase DialogCerrarRutina contiene el código necesario para mostrar y manejar el diálogo de confirmación.
    // Crea una nueva ventana de diálogo y la muestra en la pantalla.
    private class DialogCerrarRutina {
        // El constructor de la clase recibe un contexto como argumento.

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // The no-title feature has to be requested before setContentView, or the window
            // rejects it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Permite cerrar el diálogo tocando fuera de él o presionando el botón "Atrás".
            dialog.setCancelable(true);
            // Establece el fondo de la ventana de diálogo como transparente.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Establece el contenido de la ventana de diálogo utilizando el layout "cuadro_dialogo_cerrar_rutina".
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Encuentra las vistas necesarias en el layout para establecer el contenido del diálogo.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cierra la ventana de diálogo al pulsar el botón de cerrar.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cambia a la clase "ClaseB_14Activity" al hacer clic en el botón de "exit".
                    Intent intent = new Intent(MainActivity11.this.getApplicationContext(), ClaseB_14Activity.class);
                    startActivity(intent);
                    // Muestra el anuncio solo si el usuario no tiene ninguna suscripción activa.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    // This marks the timer as cancelled. The dialog is then dismissed and this
                    // activity is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown resumes only through the
                    // continuar button.
                    dialog.dismiss();
                }
            });

            // Muestra el cuadro de diálogo en la pantalla.
            dialog.show();
        }
    }

}
