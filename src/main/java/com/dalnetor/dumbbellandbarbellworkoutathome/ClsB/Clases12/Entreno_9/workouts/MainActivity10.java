package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timed exercise screen. A countdown runs over a looping GIF with voice and whistle cues, and the
 * screen hands off to Pause_10 going back or Pause_11 going forward. Pausing stops a running
 * countdown through isPaused and isCanceled.
 */
public class MainActivity10 extends AppCompatActivity {

    /**
     * File holding the subscription flags. Voice and whistle settings are read from the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;    private GifImageView gifImageView;
    private int duration; // duración total de la cuenta regresiva
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. The continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;


    // Banner bottom
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit();}

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning, so a later read sees the value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";
        // Spoken after the "pausa" prefix when moving forward, both on the right button and when
        // the countdown ends.
        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        ImageView ultEj = findViewById(R.id.image);
        ultEj.setImageResource(R.drawable.clases_b_16);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets by file name. If it fails to open, the screen shows no
            // animation but keeps working.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Captured by the info listener, so the extras carry the values fixed at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing stops the countdown at its next tick. Coming back from the detail screen
                // does not restart it; only the continue button clears isPaused.
                isPaused = true;

                Intent intent = new Intent(MainActivity10.this, DetailActCls.class); // Código para pasar a la actividad de detalle del ejercicio
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //inicializamos las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempoEntreno = "35";
        // Countdown length in seconds. It also sets the progress divisor: 35 gives 35000 ms in
        // total and a divisor of 350.
        duration = Integer.parseInt(tiempoEntreno);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase16 dialog = new DialogInfoClase16(MainActivity10.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored true. Otherwise an ad is
        // requested. The inner checks only repeat the hiding.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {setUpBottomBanner();}

        // Botón continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags before starting, or the new timer would cancel itself
                // on its first tick.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Creamos un nuevo CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // 100 milisegundos por tick
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Comprobamos si el temporizador está en pausa o cancelado
                        if (isPaused || isCanceled) {
                            cancel(); // Pausamos o cancelamos la cuenta regresiva
                        } else {
                            // Mostramos el tiempo restante en el TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizamos el valor de progreso en función del tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardamos el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Llamamos al método onCountdownFinish()
                        onCountdownFinish();
                    }
                };

                countDownTimer.start(); // Iniciamos la cuenta regresiva

                // Voice cues default to on when the key was never saved.
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    // Obtenemos el texto desde los recursos de cadena
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    // Llamamos al método initQueue con el texto
                    ttsManager.initQueue(ejercicioName);

                }
            }
        });

        // Botón pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    // Obtenemos el texto desde los recursos de cadena
                    String ejercicioName = getResources().getString(R.string.sn_pause);
                    // Llamamos al método initQueue con el texto
                    ttsManager.initQueue(ejercicioName);
                }

                // The countdown stops at its next tick, within 100 ms. timeRemaining keeps the
                // last shown value for the continue button.
                isPaused = true;
            }
        });

        // Botón izquierdo
        ImageView izquierdo = findViewById(R.id.left);
        izquierdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running countdown cancels itself on
                // its next tick. It then never reaches onCountdownFinish and never opens Pause_11
                // on its own.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    // Obtenemos el nombre del ejercicio desde los recursos de cadena
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity10.this.ejercicioName;
                    // Llamamos al método initQueue con el nombre del ejercicio
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                // Crear un nuevo intent para abrir la otra activity
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                // Desactivar la animación de transición
                overridePendingTransition(0, 0);
                // Cerrar la activity actual
                MainActivity10.this.finish();
            }
        });

        // Botón derecho
        ImageView derecho = findViewById(R.id.right);
        derecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown the same way as the left button, before moving forward by
                // hand.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    // Obtenemos el nombre del ejercicio desde los recursos de cadena
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity10.this.ejercicioNext;
                    // Llamamos al método initQueue con el nombre del ejercicio
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                // Crear un nuevo intent para abrir la otra activity
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                // Desactivar la animación de transición
                overridePendingTransition(0, 0);
                // Cerrar la activity actual
                MainActivity10.this.finish();
            }
        });

        // Botón cerrar y mostrar el diálogo
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The constructor builds and shows the dialog by itself, so the instance is not
                // kept. The countdown is paused while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Create intent object
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        // inicializa la barra de progreso y el TextView
        progressBar = findViewById(R.id.progressBar);
        // Progress counts down from 100 to 0. The rotation makes the fill shrink toward the
        // opposite end of the bar.
        progressBar.setRotation(180); // Girar 180 grados
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Must run before the first timer tick or click can reach initQueue.
        ttsManager.init(this);

        // duración total en milisegundos
        long TOTAL_TIME = (duration*1000);

        // Se crea el CountDownTimer
        countDownTimer = new CountDownTimer(TOTAL_TIME, 100) { // 100 milisegundos por tick
            // Ticks every 100 ms. The label shows whole seconds, truncated: 34999 ms reads "34".
            public void onTick(long millisUntilFinished) {
                // Comprobamos si el temporizador está en pausa o cancelado
                if (isPaused || isCanceled) {
                    // This is the only place a pause or cancel actually stops this timer.
                    cancel(); // Pausamos o cancelamos la cuenta regresiva
                } else {
                    // Se muestra el tiempo restante en el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizamos el valor de progreso en función del tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardamos el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }



            public void onFinish() {
                // Llamamos al método onCountdownFinish()
                onCountdownFinish();
            }
        }.start(); // Se inicia la cuenta regresiva

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF plays only while the screen is visible.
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
        // Back never leaves the screen directly. It pauses the countdown and asks through the
        // close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. It can be dismissed by the close icon, the
     * continue button or touching outside, because it is cancelable. None of these resume the
     * countdown.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window lets the rounded layout show without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar o descartar el diálogo
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Indicar que la cuenta regresiva se ha cancelado
                    isCanceled = true;
                    // Iniciar una nueva actividad
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno9.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar o descartar el diálogo
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Este es el método que se llama cuando termina la cuenta regresiva
    private void onCountdownFinish() {
        // Ponemos el progreso en cero
        progressBar.setProgress(0);

        // Obtenemos booleanos de las preferencias
        boolean pito = sharedPref.getBoolean("pito", true);
        boolean voz = sharedPref.getBoolean("voz", true);

        // Reproducimos el sonido si el pito está activado
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Hablamos el texto si el alerta voz está activado
        if (voz) {
            // Obtenemos el nombre del ejercicio desde los recursos de cadena
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity10.this.ejercicioNext;
            // Llamamos al método initQueue con el nombre del ejercicio
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        // Iniciamos una nueva actividad
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Desactivamos la animación de transición
        finish(); // Cerrar la actividad actual
    }

    private void setUpBottomBanner() {
        final AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The AdView follows the activity lifecycle. The null checks cover a banner that was never
        // assigned.
        if(mBottomBanner != null){mBottomBanner.resume();}
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null){mBottomBanner.pause();}
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null){mBottomBanner.destroy();}
    }
}
