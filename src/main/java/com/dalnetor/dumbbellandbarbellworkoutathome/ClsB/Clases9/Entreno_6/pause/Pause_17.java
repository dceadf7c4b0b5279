package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between two exercises. It runs a 60 s countdown and then opens MainActivity17.
 * The arrows jump straight to MainActivity16 or MainActivity17. Any pause action only sets
 * isPaused; the running timer then cancels itself on its next tick.
 */
public class Pause_17 extends AppCompatActivity {

    // Test device for the ad requests
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // bottom banner ad view
    private AdView mBottomBanner;


    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Declare variable
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    // Inizializzazione delle costanti per le preferenze della Suscripciòn
    public static final String PREF_FILE= "MyPrfDB";

    /** Obtenemos las preferencias de la Suscripciòn con el fin de guardarlas o extraerlas mas tarde **/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This file holds the subscription flags and is separate from the
        // default preferences that hold "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Recupera el valor booleano de Shared Preference para el item de suscripciòn dado
     * @return true = El usuario tiene la suscripciòn
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * Guarda el valor de las Preferences para el item de suscripciòn dado
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the next read in onCreate.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Establecer la visañizaciòn vertica de la APp
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Load the xml layout
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Datos del Ejercicio
        ejercicio0Name = getResources().getString(R.string.man_m9_7);
        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";

        // Asignar los Datos y las Imagenes a las Vistas
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Cargar el Gif del Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the gif stays empty
        }

        // conexiòn del Indicador de Ejercicios
        ImageView ejercicios = findViewById(R.id.ejer17);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // conexiòn del Indicador de las Imagenes de los Ejercicios
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Insertar la Información del Ejercicios con un las Desciprciones Nuevas con fotos
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();  // parar el temprizador
                // The countdown stays stopped while the detail screen is open. Only the continue
                // button restarts it.
                isPaused = true;

                // Abrir la Página con los Datos
                Intent actividad1 = new Intent(Pause_17.this, DetailActCls.class);

                // Pasar el Gif del Ejercicio +  Titulo + Descripciòn + Video TAG Youtube
                actividad1.putExtra("titulo", titulo2);
                actividad1.putExtra("desc", desc2);
                actividad1.putExtra("gif", gif2);
                actividad1.putExtra("video", video2);
                startActivity(actividad1);
            }
        });

        // load the bottom banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // if any subscription tier exists (Monthly, Biyearly or Yearly), cut the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // remove the ad
            mBottomBanner.setVisibility(View.GONE);
        }
        // without a subscription, just load the ad
        else {
            setUpBottomBanner();
        }

        // Conexiòn y Visibilidad del Text Preprate PAUSE
        TextView Preparate = findViewById(R.id.textPausa);
        Preparate.setText(R.string.preparate);

        // Obtenemos la preferencia
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obte el duration o la duración del conteo del Progressbar
        int duracion = Integer.parseInt("60");
        duration = duracion;

        // Set up our views
        progressBar = findViewById(R.id.progressBar);
        // Turned 180° so the bar drains from the opposite side as the remainder shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Time to run for, in milliseconds
        long timeInMilliSeconds = duration * 1000;

        // Clases de Información
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();  // parar el temprizador
                // Pauses the countdown while the info dialog is shown. Closing the dialog does not
                // resume it.
                isPaused = true;

                new DialogInfoClase9Entreno6(Pause_17.this);
            }
        });


        // Cunter del Progressbar
        countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinised) {
                // The flags are checked on every 100 ms tick. A pause or cancel stops this timer
                // within one tick, and timeRemaining keeps the last value for a later resume.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinised / 1000));
                    // Gives the share of the full run still left, scaled to 0–100. For example,
                    // 30000 ms left with duration 60 gives 30000 / 60 / 10 = 50, and the full
                    // 60000 ms gives 100. Changing the formula or duration changes this scale.
                    int time = ((int) (millisUntilFinised / duration / 10));
                    progressBar.setProgress(time);
                    // Only ticks that run update this value, so a resume starts from the last
                    // shown second and not from the full 60 s.
                    timeRemaining = millisUntilFinised;
                } else {
                    cancel();  // detiene el temprizador
                }
            }

            @Override
            public void onFinish() {
                // Toca el pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Si la voz está activada, anuncia el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = ejercicioName;
                    // Announces the coming exercise before moving to its screen.
                    ttsManager.initQueue(weiter);
                }
                //Set the value of the progress bar to 0 when the count down is finished
                progressBar.setProgress(0);
                // Volver a la siguente pagina
                Intent actividad2 = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(actividad2);
                // Volver Inmediatamente siguente Activity
                overridePendingTransition(0, 0);
                // Clears this and the lower activities of the task, so Back from MainActivity17
                // does not return into this rest screen. The arrow buttons use finish() instead.
                finishAffinity();
            }
        }.start();


        //Boton CER el Dialog de Cerrar el Entreno
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();  // parar el temprizador
                // The countdown stays paused whether the dialog is closed or continued. Only the
                // continue button restarts it.
                isPaused = true;

            }
        });

        //Boton para Compartir la APP
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  // parar el temprizador
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Reaunudar el Counter
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A spoken cue confirms the resume when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();  // reanudar la animación
                isPaused = false;
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it straight away.
                isCanceled = false;

                // Reanudar el Cunter del Progressbar
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinised) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinised / 1000));
                            int time = ((int) (millisUntilFinised / duration / 10));
                            progressBar.setProgress(time);
                            timeRemaining = millisUntilFinised;
                        } else {
                            cancel();  // detiene el temprizador
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Si la voz está activada, anuncia el ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiter = ejercicioName;
                            ttsManager.initQueue(weiter);
                        }

                        //Set the value of the progress bar to 0 when the count down is finished
                        progressBar.setProgress(0);
                        // Volver a la siguente pagina
                        Intent actividad2 = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(actividad2);
                        // Volver Inmediatamente siguente Activity
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer, so the next screen starts with a cleared
                        // stack after a resume too.
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton de PAUSA al PROGRAMA
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PAUSA DEL GIF Y DEL COUNTER
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //Boton Left ATRAS del Counter
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled makes the running timer stop at its next tick while this
                // screen is left for the previous exercise.
                isCanceled = true;
                // Si la voz está activada, anuncia el ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String navigateBack = ejercicio0Name;
                    // ejercicio0Name is the name announced when going back.
                    ttsManager.initQueue(navigateBack);
                }
                Intent actividad = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(actividad);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Right SIGUIENTE del Counter
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Stops the countdown before jumping ahead, so it does not keep ticking on this
                // closing screen.
                isCanceled = true;
                // Si la voz está activada, anuncia el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent actividad = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(actividad);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Iniciar la animación del gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again after onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // Parar la animación del gif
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

    // Creando el Diálogo de Cerrar el Entreno
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context cotext) {
            final Dialog dialog = new Dialog(cotext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside only closes the dialog. The countdown stays paused.
            dialog.setCancelable(true); // Enable close by tapping outside the dialog
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // ONCLICKLISTENER
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Boton de Cerrar el cuadro de dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Salir del Entreno y volver a la lista de la Clase
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cambiar la variable para no continuar con el Entreno - continuar ...
                    isCanceled = true;

                    // finish() runs before the new activity starts. The Intent uses the
                    // application context, so it does not depend on this closing activity.
                    finish();
                    Intent actividad3 = new Intent(getApplicationContext(), Clase9ActivityEntreno6.class);
                    startActivity(actividad3);
                }
            });
            // Boton de Continuar el Entexreno
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();  // parar el temprizador
        // Back does not leave the screen. It opens the close dialog and pauses, the same as the
        // close button.
        isPaused = true;
    }

    /**
     *
     * AD SUBSCRIPTION & BUY
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Only reached without a subscription. The request is tagged with DEVICE_ID.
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

    // resume the ad with the activity
    @Override
    public void onResume() {
        super.onResume();
        // The banner is null-checked because lifecycle calls may arrive without it being set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // pause the ad with the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // destroy the ad with the activity
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
