package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. Subscription flags live in PREF_FILE, separate from the default
     * preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        // A missing key reads as false, so an unknown item counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously and returns only after the write has been attempted.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //PERMITE QUE APAREZCAN LOS ANUNCIOS EN EL CELULAR
    private AdView mBottomBanner; //CREAR UN AnuncioView

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //El modo de visualización debe ser vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno6(M12.this);
            }
        });

        //***** 1 RECURSOS *****
        ejercicioName = getString(R.string.z55);
        ejercicioDesc = getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        ejercicioNext = getString(R.string.z49);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Copies taken here fix the values that the detail screen receives when the info row is
        // tapped.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //***** 2 RECURSOS *****
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //PERMITIR SONIDO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //DURACIÓN DE LA ACTIVIDAD
        int numberText = Integer.parseInt("40");
        duration = numberText;

        // AnuncioS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); //IDENTIFICAR EL ESPACIO CREADO EN EL XML

        //REVISAR QUE FUE SUSCRITO
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE); //SI HA SUSCRIBIDO, DEJARLO SIN ANUNCIOS
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE); //SI HA SUSCRIBIDO, DEJARLO SIN ANUNCIOS
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE); //SI HA SUSCRIBIDO, DEJARLO SIN ANUNCIOS
                }
            }
        }else {
            setUpBottomBanner();
        }

        //***** FUNCIONAMIENTO DE LOS BOTONES DEL CLACK TIME COUNTER *****

        // 1. Si presiona el botón de continuar el contador de reversa se ejecuta
        ImageView button = findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Recuperar el tiempo restante al presionar el botón play
                long remainingTime = timeRemaining;
                // Resumes from the last value saved by a tick, not from the full duration. A pause
                // stops at the next tick, so up to 100 ms can be lost.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // After a pause or cancel the timer stops itself here instead of skipping
                        // ticks. Resuming therefore always starts a new timer from timeRemaining.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time as a percentage of the full duration.
                            // With duration 40 the divisor is 400, so 40000 ms left gives 100 and
                            // 20000 ms gives 50. duration must be positive, or this divides by
                            // zero.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante en la variable timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Acción a ejecutar cuando el contador llega a 0
                        onCountdownFinish();
                    }
                }.start();

                //COMPROBACIÓN DE VOZ ACTIVADA O DESACTIVADA
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is only created near the end of onCreate. That is fine because no
                    // click can arrive before onCreate returns.
                    ttsManager.initQueue(text);
                }

            }
        });

        // 2. Si presiona el botón de pausa el contador de reversa se pausa
        ImageView button2 = findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //COMPROBACIÓN DE VOZ ACTIVADA O DESACTIVADA
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true; // Establecer isPaused en true
            }
        });

        // 3. Si presiona el botón de regresar de actividad
        ImageView button3 = findViewById(R.id.left);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //COMPROBACIÓN DE VOZ ACTIVADA O DESACTIVADA
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    // The prefix string and the exercise name are joined with no separator added
                    // here.
                    text += ejercicioName;
                    ttsManager.initQueue(text);
                }

                //Ir a la actividad de pausa
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                // Zero resources switch the transition animation off. finish() removes this
                // screen, so the next screen's back does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // 4. Si presiona el botón de avanzar a la siguiente actividad
        ImageView button4 = findViewById(R.id.right);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set before leaving so that a running timer stops at its next tick
                // instead of finishing and opening P13 a second time.
                isCanceled = true;

                //COMPROBACIÓN DE VOZ ACTIVADA O DESACTIVADA
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioNext;
                    ttsManager.initQueue(text);
                }

                //Ir a la actividad de pausa
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // 4. Si presiona el botón de cerrar rutina
        final ImageView button5 = findViewById(R.id.buttonClose);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the instance does not
                // need to be kept.
                DialogCerrarRutina cdd = new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true; // Establecer isPaused en true
            }
        });

        // 5. Si presiona el botón de compartir rutina
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Establecer isPaused en true
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });
        //***** FIN FUNCIONAMIENTO DE LOS BOTONES DEL CLACK TIME COUNTER *****

        //***** INICIAR CLACK TIME COUNTER *****
        // Obtener referencias a la ProgressBar y el TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotated so that as the value drops, the bar drains from the opposite end.
        progressBar.setRotation(180); // Rotar la ProgressBar 180 grados
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Configurar el contador de reversa y actualizar el progreso y el texto cada 100 milisegundos
        long millisecondsInFuture = duration * 1000;
        // The first run starts as soon as the screen is created. Every pause and resume after that
        // goes through the continue button.
        countDownTimer = new CountDownTimer(millisecondsInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Any screen that sets isPaused (info, detail, share, close dialog) stops this
                // timer within one tick. It stays stopped until continue is pressed.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante en la variable timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Acción a ejecutar cuando el contador llega a 0
                onCountdownFinish();
            }
        }.start();
    }
    //***** FIN INICIAR COLACK TIME COUNTER *****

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

    //CONTROLAR EL BOTÓN DE REGRESAR
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true; // Establecer isPaused en true
    }

    // Método que se ejecuta cuando el contador llega a 0
    private void onCountdownFinish() {
        // Ajustar la progressBar a 0
        progressBar.setProgress(0);

        //COMPROBACIÓN DE PITO ACTIVADO O DESACTIVADO
        if (sharedPref.getBoolean("pito", true)){
            //Reproducir un pito al finalizar el clack time counter
            SoundPool.playWhistle(getApplicationContext());
        }

        //COMPROBACIÓN DE VOZ ACTIVADA O DESACTIVADA
        if (sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.pausa);
            text += ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Same target as the forward arrow, so finishing the time and skipping lead to the same
        // screen.
        Intent intent = new Intent(M12.this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() { //CONFIGURACIONES DE CÓMO APARECEN LOS ANUNCIOS
        // DEVICE_ID is registered as a test device with the ad SDK.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {

            }

            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is also kept when subscribed and hidden. resume, pause and destroy are
        // then still called on a banner that never loaded.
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

    //DETENER LAS CARGAS Y PROCESOS DE ANUNCIOS AL CERRAR LA ACTIVIDAD
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //CUANDO SE PRESIONE EL BOTÓN DE CERRAR RUTINA SE ABRIRÁ UNA VENTANA CON LAS OPCIONES POSIBLES
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way as the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView botonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer canceled so that any tick still pending stops it before the
                    // screen is torn down.
                    isCanceled = true; // Establecer isCanceled en true
                    // Clears every activity in this task before C4N1E6 is opened as the new
                    // destination.
                    finishAffinity(); //FINALIZA TODAS LAS ACTIVIDADES
                    startActivity(new Intent(getApplicationContext(), C4N1E6.class)); //activity donde redirijo
                }
            });

            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
