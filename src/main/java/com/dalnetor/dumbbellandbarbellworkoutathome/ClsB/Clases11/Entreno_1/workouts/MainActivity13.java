package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    // Constants
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioNext,ejercicioGif,ejercicioName,ejercicioDesc,ejercicioVideo;

    //para el gif
    private GifImageView gifImageView;

    //Subscription.
    //pemite la gestión de las preferencias.
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in this private file. The voice and whistle switches are read
        // from the default shared preferences instead.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //busca el modo-edit de las preferencias, sirve para editar las preferencias.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //devuelve el valor de la preferencia guardada en ese momento.
    public boolean getSubscribeItemValueFromPref(String ITEM_KEY) {
        // A key that was never saved reads as false, so a fresh install counts as not subscribed.
        return getPreferenceObject().getBoolean(ITEM_KEY, false);
    }
    // Guarda las preferencias.
    public void saveSubscribeItemValueToPref(String ITEM_KEY, boolean VALUE) {
        // commit writes synchronously and returns a success flag, which is not checked here.
        getPreferenceEditObject().putBoolean(ITEM_KEY, VALUE).commit();
    }

    //Anuncios.
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is used in portrait only, which also avoids a rotation recreating the
        // activity and restarting the countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //PARAMETROS
        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";
        ejercicioNext = getResources().getString(R.string.man_m3_21);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //para el GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets by file name. If the read fails, the exception is swallowed
        // and the screen stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //fin codigo para gif

        //inclusión del boton de info del ejercicio.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        //boton del ejercicio.
        int id = R.drawable.ic_tool_8;
        ImageView iv = (ImageView) findViewById(R.id.ejer13);
        iv.setImageResource(id);
        //para que al dar click en ejercicio.
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Detener la animación del gif.
                gifImageView.stopAnimation();
                // Pausing here makes the countdown stop on its next tick while the detail screen
                // is open. It only resumes through the continue button.
                isPaused = true; // Restablecer el estado de pausa.

                //ir a información del ejercicio.
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        // Voz:·para el sonido.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //TIEMPO PARAMETRICO.
        duration = Integer.parseInt("35");

        //BOTON DE INFORMACIÓN GENERAL DE LAS CLASES.
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Detener la animación del gif.
                gifImageView.stopAnimation();
                isPaused = true; // Restablecer el estado de pausa.
                new DialogInfoClase9Entreno3(MainActivity13.this);
            }
        });
        //INCIO DE LOS ANUNCIOS.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //SI ESTAS SUBSCRIPTO NO APARESCA EL ANUNCIO.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //boton continuar o pulsar play.
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Empezar la animación del Gif.
                gifImageView.startAnimation();
                isPaused = false; // Reanudar la animación.
                // Without this reset, a flag left by an earlier button would make the new timer
                // cancel itself on its first tick.
                isCanceled = false; // Reanudar la cancelación.
                // Continuar desde donde se quedó con el contador.
                long remaining = timeRemaining; // Usar el tiempo guardado.
                // Definir el contador con el tiempo restante.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A pause works by letting the running timer cancel itself on its next
                        // tick, up to 100 ms later. The continue button then builds a new timer
                        // from timeRemaining, so both flags must be false before it starts.
                        if (isPaused || isCanceled) {
                            cancel(); // Detener si está pausado o cancelado.
                        } else {
                            // Whole seconds by integer division, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs 100 to 0 as time drains. The divisor is duration * 10,
                            // so with duration 35 it is 350: 35000 ms gives 100, 17500 ms gives
                            // 50, 349 ms gives 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10)); // Progreso inverso
                            // Calcular el progreso.
                            progressBar.setProgress(progressValue);
                            // Guardar el tiempo restante.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Qué hacer cuando el contador haya terminado.
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Si la voz está activada, decir "next".
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is only assigned near the end of onCreate, but clicks are
                    // delivered after onCreate returns, so it is set by then.
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });
        //BOTON PARA PASUAR LA ACTIVIDAD.
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Detener la animación del Gif.
                gifImageView.stopAnimation();
                // Si la voz está activada, decir "pause".
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true; // Pausar.
            }
        });
        // Izquierda.
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Both flags are set before leaving so the timer stops itself on its next tick
                // rather than running on to onCountdownFinish.
                isPaused = true; // Pausar y cancelar para volver a la actividad anterior.
                isCanceled = true;
                //Si el sonido está activado decir.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String textToSpeak = pausa + ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                // Ir a la actividad anterior.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Animación de entrada/salida cero, que no se vea la actividad en transición.
                overridePendingTransition(0, 0);
                // Cerrar actividad.
                finish();
            }
        });

        // Derecha.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                isPaused = true; // Pausar y cancelar para ir a la siguiente actividad.
                isCanceled = true;
                //Si el sonido está activado decir.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String textToSpeak = pausa + ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }
                // Ir a la siguiente actividad.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                // Animación de entrada/salida cero, que no se vea la actividad en transición.
                overridePendingTransition(0, 0);
                // Cerrar actividad.
                finish();
            }
        });

        //boton cerrar
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Abrir un diálogo con las opciones continuar o salir.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                // Detener la animación del Gif.
                gifImageView.stopAnimation();
                isPaused = true; // Restablecer el estado de pausa.
            }
        });

        //boton share.
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Detener la animación del Gif.
                gifImageView.stopAnimation();
                isPaused = true; // Restablecer el estado de pausa.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // progressBar and textView must be assigned before the first timer starts, because its
        // ticks write to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // En sentido inverso, empezar de 100 a 0
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Voz.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Duración del contador de tiempo en milisegundos.
        long durationInMillis = duration * 1000;
        // Contador de cuenta atrás.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Detener si está pausado o cancelado.
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10)); // Progreso inverso
                    // Calcular el progreso.
                    progressBar.setProgress(progressValue);
                    // Guardar el tiempo restante.
                    timeRemaining = millisUntilFinished;
                }
            }
            // Qué hacer cuando el contador haya terminado.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //ANUNCIO INTERSTICIAL AL CERRAR LA ACTIVIDAD.
        // Crear el InterstitialAd y establecer el adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Comprobar si está cargado.
        mInterstitialAd.isLoaded();

        // Listener para saber cuándo el anuncio se ha cerrado o salido.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar un nuevo interstitial.
                requestNewInterstitial();
            }
        });
        // Cargar el interstitial.
        requestNewInterstitial();
    }
    //fin codigo para el final del OnCreate.

    @Override
    protected void onStart() {
        super.onStart();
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
        // Abrir un diálogo con las opciones que terminar o continuar.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        // Detener la animación del Gif.
        gifImageView.stopAnimation();
        isPaused = true; // Restablecer el estado de pausa.
    }

    /**
     * Reached both from a timer finishing and, like the right button, leads to Pause_14. The
     * whistle and voice each follow their own switch.
     */
    private void onCountdownFinish() {
        // Ir a la siguiente actividad.
        progressBar.setProgress(0);

        //Si el sonido está activado sonar el silbato.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Si la voz está activada, decir "next".
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String textToSpeak = pausa + ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }
        // Ir a la actividad correspondiente.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        // finish comes after starting the next screen, so Back from there does not return to this
        // countdown.
        startActivity(intent);
        // Animación de entrada/salida cero, que no se vea la actividad en transición.
        overridePendingTransition(0, 0);
        // Cerrar actividad.
        finish();
    }

    /**
     * All the work happens in the constructor, which builds and shows the dialog. Callers need not
     * keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Se oculta la barra de titulo del dialogo.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparencia del cuadro de dialogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Se agrega la vista de "cuadro_dialogo_cerrar_rutina" al dialogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // Se agrega el boton para cerrar el dialogo
            ImageView botonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // Se agrega el boton para salir
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            // Se agrega el boton para continuar
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //Asignar función a botón cerrar
            botonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Asignar función a botón salir
            botonSalir.setOnClickListener(new View.OnClickListener() {
                // Opens the class screen and, for non-subscribers, shows the interstitial. It then
                // cancels the countdown so it cannot reach onCountdownFinish later.
                public void onClick(View v) {
                    //Ir a la actividad principal.
                    Intent intentA = new Intent(getApplicationContext(), Clase11ActivityEntreno1.class);
                    startActivity(intentA);
                    //MOSTRAR INTERSTICIAL.
                    //si estamos suscriptos nunca aparesce.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true; // Cancelar para que no vuelva a seguir.
                    dialog.dismiss();
                    finish();
                }
            });
            //Asignar función a botón de continuar
            botonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Requests are marked with DEVICE_ID as a test device, as is the interstitial request
        // below.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // The banner must be told about pause, resume and destroy so it stops refreshing in the
        // background and releases its resources.
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }

    //INICIO ANUNCIO INTESTUCIAL.
    // Solicitar un nuevo interstitialAd.
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

}
