package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.Clase6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.DialogInfoClases6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timed screen for one exercise. It counts down from duration seconds, then moves on to P5; left
 * goes back to P4 and right skips ahead to P5. A timer is never stopped in place: onTick cancels
 * it once isPaused or isCanceled is set, and resuming starts a new timer from timeRemaining.
 */
public class M4 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Boolean para saber si la actividad se pausó.
     */
    private boolean isPaused = false;

    /**
     * Boolean para saber si el temporizador se canceló.
     */
    private boolean isCanceled = false;

    /**
     * Milisegundos restantes del temporizador.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /* This method returns the app's Shared Preference object. */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This file holds the subscription flags, while the voice and
        // whistle settings live in the default preferences read into sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /* This method returns the Shared Preference editor object. */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * This method returns the Shared Preference Boolean value for the key item passed.
     * key Preference Item value key String
     * returns the Boolean preference value
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never written reads as false, so the user counts as unsubscribed until a
        // true value is saved.
        return pref.getBoolean(key, false);
    }

    /**
     * This method saves the Boolean value for the key item passed in the Preferences file.
     * @param key Preference Item
     * @param value Preference Item Boolean value.
     */

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit() writes synchronously, so the flag is stored by the time this returns.
        editor.commit();
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno8(M4.this);
            }
        });

        ejercicioName = getString(R.string.z01);
        ejercicioDesc = getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getString(R.string.z38);

        ImageView viewFondo = findViewById(R.id.image);
        viewFondo.setImageResource(R.drawable.clases_06);

        TextView menuEnt = findViewById(R.id.titulo);
        menuEnt.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the gif view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the click handler below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        String data = "30";

        // Both timers and the progress formula derive from this value of 30 seconds.
        this.duration = Integer.parseInt(data);


        // Setup Ad Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Check for Subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides. When it is false the banner loads, whatever the other
            // two flags hold.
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



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resumes from timeRemaining, which holds the value of the last tick that ran
                // unpaused. Up to one 100 ms step is therefore lost per pause.
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer's first tick, or that timer
                // would cancel itself at once.
                isPaused = false;
                isCanceled = false;
                // Obtener la duración restante del temporizador.
                long timerDuration = timeRemaining;
                // Crear una nueva instancia de CountDownTimer con la duración restante.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(final long milisRemaining) {
                        // Solo si el temporizador no está pausado, se actualiza el texto y la barra de progreso.
                        if (!isPaused && !isCanceled) {
                            // Actualizar el texto del temporizador.
                            textView.setText(String.valueOf(milisRemaining / 1000));
                            // Actualizar el progreso de la barra de progreso.
                            int progress = (int) (milisRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante del temporizador.
                            timeRemaining = milisRemaining;
                        } else {
                            // A pause takes effect here, on the first tick after the flag is set,
                            // and timeRemaining keeps the value from before the pause.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Al finalizar el temporizador se pasa a la actividad P5.
                        onCountdownFinish();
                    }
                }.start();
                // A missing "voz" key counts as enabled, so the voice speaks by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                // The timer stops at its next tick, not at this line.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well makes the running timer cancel itself at its next
                // tick before the screen changes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoWeiter = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textoWeiter + ejercicioName);
                }
                // Iniciar la actividad anterior
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Deshabilitar animación de transición
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // As with left, both flags stop the running timer at its next tick.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoWeiter = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textoWeiter + ejercicioNext);
                }
                // Iniciar la siguiente actividad
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Deshabilitar animación de transición
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the dialog does not resume anything: isPaused stays true until the
                // continuar button is tapped.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String number_Url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, number_Url);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // The views and ttsManager must exist before the timer below starts, because onTick and
        // onCountdownFinish use them. The click handlers also use ttsManager, but they cannot run
        // before onCreate returns.
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar empties from the opposite end as the value falls.
        progressBar.setRotation(180.f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 30 seconds gives 30000 ms, counted down in 100 ms ticks.
        final long timerDuration = this.duration * 1000; // Duración total en milisegundos.
        final long interval = 100; // Intervalo de tiempo en milisegundos (100ms = 0.1s).

        countDownTimer = new CountDownTimer(timerDuration, interval) {
            @Override
            public void onTick(final long milisRemaining) {
                // Solo si el temporizador no está pausado, se actualiza el texto y la barra de progreso.
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del temporizador.
                    textView.setText(String.valueOf(milisRemaining / 1000));
                    // Actualizar el progreso de la barra de progreso.
                    int progress = (int) (milisRemaining / (duration * 10));
                    // milisRemaining runs from duration*1000 down to 0, so progress stays within 0
                    // to 100. With duration 30 the divisor is 300: 30000 ms gives 100, 15000 ms
                    // gives 50. The text truncates, so 29950 ms shows "29".
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante del temporizador.
                    timeRemaining = milisRemaining;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Al finalizar el temporizador se pasa a la actividad P5.
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * The gif plays only while the activity is visible. A running countdown is paused in onStop and
     * resumed in onStart.
     */
    protected void onStart() {
        super.onStart();
        // start gif
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // stop gif
        gifImageView.stopAnimation();
    }



    /**
     * Back never leaves directly. Because super is not called, it only opens the close dialog and
     * pauses.
     */
    @Override
    public void onBackPressed() {
        // Bloquear el regreso a la actividad anterior.

        //Mostrar el dialogo personalizado
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();


                isPaused = true;// Pausar antes de dejar la actividad
        }

    /**
     * Método llamado al finalizar el temporizador.
     * Aquí se inicia la siguiente actividad llamada P5.
     */
    private void onCountdownFinish() {
        // Actualizar el progreso a 0.
        progressBar.setProgress(0);

        // Whistle and voice are both on unless turned off, since a missing key reads as true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        // Iniciar la siguiente actividad
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Deshabilitar animación de transición
        finish();
    }

    /**
     * Clase que representa el diálogo de cerrar la rutina de entrenamiento.
     */
    private class DialogCerrarRutina {
        /**
         * Constructor de la clase DialogCerrarRutina.
         *
         * @param context Contexto de la actividad.
         */
        private DialogCerrarRutina(Context context) {
            // Crea una instancia del diálogo
            final Dialog dialog = new Dialog(context);

            // Deshabilita el título de la ventana
            dialog.requestWindowFeature(getWindow().FEATURE_NO_TITLE);

            // Permite cerrar el diálogo con el botón atrás
            dialog.setCancelable(true);

            // Hace que el fondo del diálogo sea transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Establece la vista del diálogo a partir del layout diseñado
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Obtiene las referencias a los botones del diálogo
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Configura las acciones de los botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acciones al hacer clic en el botón "Salir"
                    isCanceled = true;
                    // isCanceled stops this screen's timer. finishAffinity closes this task's
                    // activities, and then a fresh Clase6Nivel3Entreno8 is started.
                    finishAffinity(); // Cierra las actividades de la tarea
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Muestra el diálogo
            dialog.show();
        }


    }


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle and is only touched when findViewById returned
        // a view.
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
}
