package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 20. It counts down 60 seconds with a progress bar, then opens
 * MainActivity20. It can also pause, resume, skip ahead, or go back to MainActivity19.
 */
public class Pause_20 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private int duration; // duración en segundos
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    // Your Test Device
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. Subscription flags live in this file, separate from the default
     * preferences used for "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // A missing key reads as false, so ads are shown until a flag has been saved.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean isSubscribed) {
        // commit() writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(item, isSubscribed).commit();
    }

    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Asigna la vista correspondiente a la actividad
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        // Asset file name and video id are passed unchanged to DetailActCls through the info
        // button.
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        // Obtén la referencia del TextView y establece el texto
        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the view stays empty and the rest of the screen still
        // loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Obtener ImageView que mostrará la imagen de fondo del ejercicio
        ImageView ejercicio20ImageView = findViewById(R.id.ejer20);

        // Establecer imagen de fondo del ejercicio en el ImageView
        ejercicio20ImageView.setImageResource(R.drawable.ic_ejercicios);

        // Aplicar filtro de color al ImageView
        ejercicio20ImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Obtener ImageView que mostrará la imagen del ejercicio del entrenador
        ImageView entrena20ImageView = findViewById(R.id.image);

        // Establecer imagen del ejercicio del entrenador en el ImageView
        entrena20ImageView.setImageResource(R.drawable.clases_b_16);


        // Definir la constante para la acción de clic en el LinearLayout
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Obtener el LinearLayout correspondiente y establecer el listener para el evento de clic
        LinearLayout infoLinearLayout = findViewById(R.id.info);
        infoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any action that leaves or covers the screen sets isPaused, and only the
                // continuar button starts a new countdown.
                gifImageView.stopAnimation();
                isPaused = true;

                // Crear un intent para iniciar la nueva actividad
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);

                // Agregar los datos al intent como extras
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                // Iniciar la nueva actividad
                startActivity(intent);
            }
        });


        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthlyId flag is stored as true; otherwise an ad
        // request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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




        // Obtén la referencia del TextView y establece el texto
        TextView textPausaTextView = findViewById(R.id.textPausa);
        textPausaTextView.setText(R.string.preparate);

        // "pito" (whistle) and "voz" (voice) both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración fija de la pausa
        duration = Integer.parseInt("60"); // 60 segundos

        // Obtiene la referencia a la ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Establece la rotación de la ProgressBar para que llene de derecha a izquierda
        progressBar.setRotation(180);
        // Obtiene la referencia al TextView
        textView = findViewById(R.id.timer);

        // Configura el objeto TextToSpeech para el contador de tiempo
        ttsManager = new TTSManager();
        // Initialised before any timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // Multiplies as int before widening to long; 60 s gives 60000 ms.
        long durationMillis = duration * 1000; // convertir segundos a milisegundos

        // Obtén la referencia al botón de información
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        // Establece un OnClickListener para abrir el diálogo DialogInfoClase16
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Mostrar el diálogo de información
                new DialogInfoClase16(Pause_20.this);
            }
        });

        // Configura el objeto CountDownTimer
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // Actualiza el valor de la ProgressBar y el TextView mientras no se haya pausado
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is on a 0–100 scale: dividing the remaining milliseconds by
                    // duration*10 (600 for 60 s) maps 60000 ms to 100 and 30000 ms to 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guardar el tiempo restante
                } else {
                    cancel(); // cancelar el contador si se ha pausado
                }
            }

            // Plays the whistle and announces the exercise before the next screen is opened.
            public void onFinish() {
                // Reproduce el silbato
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Anuncia por voz el siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String textoTTS = ejercicioName;
                    ttsManager.initQueue(textoTTS);
                }
                progressBar.setProgress(0);

                // Una vez que el tiempo de pausa ha terminado, se inicia la siguiente actividad
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                // Zero animations make the switch to the next screen look instantaneous.
                overridePendingTransition(0, 0);
                // Cerrar la actividad actual
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_20.this);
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
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Anuncia por voz la reanudación
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when voice prompts are enabled; the timer restarts either way.
                    String textoTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoTTS);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // el código de reanudación del ejercicio
                long timeRemainingTemp = timeRemaining; // guardar el tiempo restante en una variable temporal

                // Resuming cancels the previous timer and builds a new one from the saved
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingTemp, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Actualiza el valor de la ProgressBar y el TextView mientras no se haya pausado
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration as the base, so the bar resumes at the same
                            // fill it showed when paused.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // guardar el tiempo restante
                        } else {
                            cancel(); // cancelar el contador si se ha pausado
                        }
                    }

                    // Like the first timer, this one plays the whistle under "pito" and announces
                    // the exercise under "voz".
                    public void onFinish() {
                        // Anuncia por voz el siguiente ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoTTS = ejercicioName;
                            ttsManager.initQueue(textoTTS);
                        }
                        progressBar.setProgress(0);

                        // Una vez que el tiempo de pausa ha terminado, se inicia la siguiente actividad
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Cerrar la actividad actual
                        finishAffinity();
                    }
                }.start();
            }

        });


        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Anuncia por voz la pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String textoTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoTTS);
                }

            }
        });


        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer's next tick calls
                // cancel().
                isPaused = true;
                isCanceled = true;

                // Anuncia por voz el ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String textoTTS = ejercicio0Name;
                    ttsManager.initQueue(textoTTS);
                }

                // Vuelve al ejercicio anterior, MainActivity19.class
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is closed; earlier activities in the task remain.
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoTTS = ejercicioName;
                    ttsManager.initQueue(textoTTS);
                }

                // Salta la pausa e inicia la siguiente actividad
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // GIF animation follows visibility: it starts in onStart and stops in onStop.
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
        // Back opens the close-routine dialog instead of leaving, and pauses the countdown while
        // it is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this object builds and shows the dialog, so callers do not keep the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the layout's own shape show without the default window
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until continuar is
                    // tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets isCanceled so the paused countdown cannot resume, then returns to
                    // Clase12ActivityEntreno9.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno9.class));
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



    /**
     * Builds the ad request with DEVICE_ID registered as a test device. Both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // Forwards lifecycle to the AdView so ad refresh pauses while the screen is not in the
        // foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the AdView's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
