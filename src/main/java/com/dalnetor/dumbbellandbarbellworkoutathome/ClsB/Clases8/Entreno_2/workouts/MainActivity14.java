package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Shared Preferences
    private SharedPreferences sharedPref;

    // BACK KEY
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back never closes the screen by itself. The
        // dialog decides, and the timer and GIF stop while it is open.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Variable para controlar si el temporizador está pausado o no
    private boolean isPaused = false;

    // Variable para controlar si el temporizador se canceló o no
    private boolean isCanceled = false;

    // Variable para almacenar el tiempo restante del temporizador
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    // Duración total del temporizador en segundos.
    private int duration;

    // Variables para TextToSpeech
    private TTSManager ttsManager =null;

    private ProgressBar progressBar;

    private TextView textView;

    @Override
    protected void onStart() {
        super.onStart();
        // Reiniciar la animación.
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
        // Detener la animación.
        gifImageView.stopAnimation();
    }








    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Para cambiar el titulo y la imagen de este Activity
        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";
        ejercicioNext = getResources().getString(R.string.barra_m2_14);

        // Para mandar el titulo y descripción del ejercicio al cuadro flotante con los detalles.
        String title = ejercicioName;
        // Copies for the info listener, which sends them to the detail screen.
        String description = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        // Mostrar imagen del ejercicio
        ImageView ejer1 = findViewById(R.id.ejer14);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        // Para cambiar la imagen de la clase
        ImageView imagen_art = findViewById(R.id.image);
        imagen_art.setImageResource(R.drawable.clases_b_08);

        // Para cambiar el nombre del ejercicio
        TextView ejerc = findViewById(R.id.titulo);
        ejerc.setText(ejercicioName);

        // Gif para la animación
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the GIF view stays empty and the rest of the screen
            // still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        LinearLayout info_ejer = findViewById(R.id.info);
        info_ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el GIF
                gifImageView.stopAnimation();
                // Pausar el bucle
                isPaused = true;
                // Abrir los detalles del ejercicio
                Intent intent = new Intent(MainActivity14.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Inicializar SharedPreferences
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración de la cuenta regresiva en segundos
        duration = Integer.parseInt("35");

        // Para mostrar la información
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el GIF
                gifImageView.stopAnimation();
                // Pausar el bucle
                isPaused = true;
                new DialogInfoWeider(MainActivity14.this);
            }
        });



        //Anuncio inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // verificar que al hacer la suscripción se pueda eliminar el anuncio inferior
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reiniciar la animación.
                gifImageView.startAnimation();
                // Reanudar el bucle
                isPaused = false;
                // Clearing isCanceled here lets a timer stopped by the close dialog run again
                // after the user continues.
                isCanceled = false;
                // Obtener el tiempo restante para reanudar el temporizador
                long remaining = timeRemaining;
                // A fresh timer is started from the saved remaining time after the earlier one
                // is canceled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // verificar también isCanceled
                            // Actualizar el texto con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el progreso del progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Actualizar el progreso a 0 al finalizar el temporizador
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz",true)==true) {
                    // Texto a anunciar en voz alta
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)==true) {
                    // Texto a anunciar en voz alta
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Pausar el bucle
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el bucle
                isPaused = true;
                // Detener el timer
                isCanceled=true;
                // Texto a anunciar en voz alta
                if (sharedPref.getBoolean("voz",true)==true) {
                    // Anunciar el texto
                    String text = getResources().getString(R.string.pausa);
                    String ej = ejercicioName;
                    ttsManager.initQueue(text+ej);
                }
                // The previous button opens Pause_14 and the next button opens Pause_15. Both set
                // isCanceled first so that this timer cannot reach onFinish and open a second
                // screen.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el bucle
                isPaused = true;
                // Detener el timer
                isCanceled=true;
                // Texto a anunciar en voz alta
                if (sharedPref.getBoolean("voz",true)==true) {
                    // Anunciar el texto
                    String text = getResources().getString(R.string.pausa);
                    String ej = ejercicioNext;
                    ttsManager.initQueue(text+ej);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Para cerrar el Cuadro de dialogo depende de cada Clase
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para abrir un cuadro de dialogo
                new DialogCerrarRutina(MainActivity14.this);
                // Detener el GIF
                gifImageView.stopAnimation();
                // Pausar el bucle
                isPaused = true;
            }
        });

        //Para compartir la aplicación
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el GIF
                gifImageView.stopAnimation();
                // Pausar el bucle
                isPaused = true;
                // Texto a compartir
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Obtener referencia al progressBar
        progressBar = findViewById(R.id.progressBar);
        // Hacer que el progressBar gire 180 grados
        progressBar.setRotation(180);

        // Obtener referencia al TextView
        textView = findViewById(R.id.timer);

        // Inicializar el objeto TextToSpeech
        ttsManager = new TTSManager();
        // Must come before the first timer starts, because onCountdownFinish and the buttons call
        // ttsManager.initQueue.
        ttsManager.init(this);

        // Iniciar la cuenta regresiva
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer is never resumed; it stops itself on its next tick
                // after either flag is set, and a resume always builds a new timer from
                // timeRemaining.
                if (!isPaused && !isCanceled) { // verificar también isCanceled
                    // Actualizar el texto con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el progreso del progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Actualizar el progreso a 0 al finalizar el temporizador
                onCountdownFinish();
            }
        }.start();

    }

    //Método para cuando se cumple el tiempo
    private void onCountdownFinish() {
        // Forces the bar to empty, since the last tick can leave it at a small nonzero value.
        progressBar.setProgress(0);
        // Tocar el sonido
        if (sharedPref.getBoolean("pito",true)==true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Texto a anunciar en voz alta
        if (sharedPref.getBoolean("voz",true)==true) {
            // Anunciar el texto
            String text = getResources().getString(R.string.pausa);
            String ej = ejercicioNext;
            ttsManager.initQueue(text+ej);
        }
        // Finishing hands over to the next rest screen. Because finish() is called, this exercise
        // is not left on the back stack, and the zero transition makes the switch instant.
        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Codigo para poder hacer la Suscripcion
    // Get Preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so this file can only be read by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get Private mode reference object preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Verify if user subscribe to item
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    //Guardar el Valor de la Suscripcion
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously. Its success result is ignored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    // Preference PREF_FILE
    public static final String PREF_FILE = "MyPrfDB";

    /************************
     * Adconfig
     *******************************/
    // Bottom Banner Test Device Id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Bottom Banner
    private AdView mBottomBanner;

    // Setup Bottom Banner Ad
    private void setUpBottomBanner() {
        // Create ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading ad into the ad view
        mBottomBanner.loadAd(adRequest);

        // AdListener for ad callbacks.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner pauses and resumes with the activity, and is destroyed in onDestroy so it
        // does not keep loading after the screen is gone.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy adView
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Cuadro de dialogo
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside the dialog also dismisses it, with the same effect as the
            // close icon.
            dialog.setCancelable(true);
            //remove background color from alert dialog android
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button conStartBUTTON1 = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Both the close icon and the continue button only dismiss the dialog. isPaused stays
            // true, so the timer stays stopped until the continue arrow on the screen is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Detener el timer
                    isCanceled=true;
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno2.class));
                    dialog.dismiss();
                    finish();
                }
            });
            conStartBUTTON1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
