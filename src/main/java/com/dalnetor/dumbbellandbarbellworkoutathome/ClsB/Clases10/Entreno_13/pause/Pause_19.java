package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {

    // variables UI
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    // variables nombre ejercicios
    String ejercicio0Name;
    String ejercicioName;

    // variables info ejercicios
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // variables para el ProgressBar del contador
    private int duration;
    private boolean isPaused = false;

    // variable cancelar CountDownTimer cuando se den click EJERCICIO ANTERIOR/SIGUIENTE EJERCICIO
    private boolean isCanceled = false;

    // variable cuando se brinde PAUSA
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    // SharedPreferences de sonidos
    private SharedPreferences sharedPref;

    // device id AdMob para anuncios de prueba y AdView para publicidad inferior
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    // archivo SharedPreferences para almacenar los cambios en las subscripciones
    public static final String PREF_FILE = "MyPrfDB";

    // obtener el objeto del archivo SharedPreferences
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    // obtener el editor del archivo SharedPreferences
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    // obtener el valor de la subscripción del archivo SharedPreferences
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    // guardar los cambios en la subscripción en el archivo SharedPreferences
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // obtener nombre ejercicios
         ejercicio0Name = getResources().getString(R.string.man_m2_1);
         ejercicioName = getResources().getString(R.string.man_m2_5);

        // obtener info del ejercicio
         ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
         ejercicioGif = "man_m2_5.gif";
         ejercicioVideo = "X7u6Itq9aTI";

        // asignar el nombre al ejercicio
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        // asignar el GIF correspondiente al ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from the assets folder. If the file cannot be read, the view is left
        // without an image and the rest of the screen still works.
        try {
            byte[] bytes =  IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){}

        ImageView ejer19View =  (ImageView)findViewById(R.id.ejer19);
        ejer19View.setImageResource(R.drawable.ic_ejercicios);
        ejer19View.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView =  (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        // Información detallada para realizar el ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = (ejercicioVideo);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detener gif
                gifImageView.stopAnimation();
                // detener el temporizador
                isPaused = true;
                // intent con la información del ejercicio
                Intent intent = new Intent(Pause_19.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // inicializar la publicidad (si el usuario NO tiene una subscripción)
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription flags is true. Missing keys
        // read as false, so ads show by default.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Pre paración…
        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        // obtener las preferencias de sonido; la duración del ejercicio es fija
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 95 seconds and does not come from any preference.
        duration = Integer.parseInt("95");

        // temporizador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so the shrinking progress drains from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // inicializar Text-To-Speech (voz)
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duración en milisegundos
        long millisInFuture = duration * 1000;

        // boton info
        imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detener gif
                gifImageView.stopAnimation();
                // detener el temporizador
                isPaused = true;
                new DialogInfoSuperSet(Pause_19.this);
            }
        });

        // countdown timer para calcular la duración de tiempo de la cuenta regresiva
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly. The flags are checked on every 100 ms
                // tick, and the timer cancels itself on the first tick after either flag is set.
                // Resuming starts a new timer from timeRemaining.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 94999 ms shows as "94".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // sobrescribe timeRemaining con la cantidad actual de milisegundos restantes
                    timeRemaining = millisUntilFinished;

                }
                else {
                    // pausado o cancelado: detener este temporizador
                    this.cancel();
                }
            }

            // cuando temina el timer continua con la nueva actividad
            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so sound and voice are on until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    // reproducir pito
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    // reproducir voz indicando que continua con…
                    String ejercicio2text = ejercicioName;
                    ttsManager.initQueue(ejercicio2text);

                }

                // regresar el progressBar a cero
                progressBar.setProgress(0);

                // ir a nueva actividad
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                // A zero transition makes the screen change happen without animation.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from MainActivity19 does not return to earlier screens.
                finishAffinity();
            }
        }.start();

        // buton close = me sale de…
        imageView = findViewById(R.id.buttonClose);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // abrir el dialog para cerrar la rutina
                new DialogCerrarRutina(Pause_19.this);
                // detener gif
                gifImageView.stopAnimation();
                // detener el temporizador
                isPaused = true;
            }
        });

        // buton share
        imageView = findViewById(R.id.buttonShare);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detener gif
                gifImageView.stopAnimation();
                // detener el temporizador
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // buton play
        imageView = findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When voice is enabled, the resume message is spoken before the countdown
                // restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    // reproducir voz indicando que continúa el ejercicio resumido
                    String continuaejercicioText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuaejercicioText);
                }

                // iniciar gif
                gifImageView.startAnimation();

                // resume
                isPaused = false;

                // regresar cancelar CountDownTimer a su estado inicial
                isCanceled = false;

                // obtiene los milisegundos restantes de timeRemaining
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // sobrescribe timeRemaining con la cantidad actual de milisegundos restantes
                            timeRemaining = millisUntilFinished;

                        }
                        else {
                            // pausado o cancelado: detener este temporizador
                            this.cancel();
                        }
                    }

                    // cuando temina el timer continua con la nueva actividad
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            // reproducir pito
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            // reproducir voz
                            String ejercicio2text = ejercicioName;
                            ttsManager.initQueue(ejercicio2text);
                        }


                        // regresar el progressBar a cero
                        progressBar.setProgress(0);

                        // ir a nueva actividad
                        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same as the first timer: clears the task stack below so MainActivity19
                        // becomes the root.
                        finishAffinity();
                    }
                }.start();
            }
        });

        // pausar el ejercicio
        imageView = findViewById(R.id.pausa);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // detener gif
                gifImageView.stopAnimation();

                // detener el temporizador
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // reproducir voz indicando en pausa el ejercicio resumido
                    String ejercicio2text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio2text);
                }
            }
        });

        // Ir al ejercicio anterior
        imageView = findViewById(R.id.left);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // detener el temporizador
                isPaused = true;

                // cancelar CountDownTimer
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // reproducir voz indicando que continua con…
                    String ejercicio0text = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0text);
                }

                // ir a nueva actividad
                Intent intent = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity used when the timer
                // runs out.
                finish();
            }
        });

        // Ir al siguiente ejercicio
        imageView = findViewById(R.id.right);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // detener el temporizador
                isPaused = true;

                // cancelar CountDownTimer
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // reproducir voz indicando que continua con…
                    String ejercicio2text = ejercicioName;
                    ttsManager.initQueue(ejercicio2text);
                }

                // ir a nueva actividad
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when returning from the detail screen or dialog. A countdown the user
        // paused stays paused until the play button is pressed; one paused by onStop resumes.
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

    // Presionar boton físico atrás
    @Override
    public void onBackPressed() {
        // abrir el dialog para cerrar la rutina
        new DialogCerrarRutina(Pause_19.this);
        // detener gif
        gifImageView.stopAnimation();
        // detener el temporizador
        isPaused = true;
    }

    // cargar el banner inferior con el dispositivo de prueba
    private void setUpBottomBanner() {
        // Requests are marked for the configured test device. This has no effect on other devices.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    // Publicidad.
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards lifecycle calls in case the banner view was not found in the
        // layout.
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

    // Dialog para cerrar la rutina.
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // The title feature must be requested before setContentView, or the request fails.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // These views belong to the dialog's layout, so they are looked up on the dialog
            // rather than the activity.
            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // cancela cualquier cuenta atrás en curso
                    isCanceled = true;

                    // terminar actividad
                    finish();

                    // ir a la actividad con el listado de ejercicios
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno13.class);
                    startActivity(intent);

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
}
