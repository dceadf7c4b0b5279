package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private int duration;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock to portrait before inflating the layout so the screen is never built for landscape
        // first.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        //se asigna el nombre del ejercicio
        ejercicio0Name = this.getResources().getString(R.string.man_m8_9);
        // ejercicio0Name and ejercicioName read the same string resource, so the left button
        // announces the same name as this screen.
        ejercicioName = this.getResources().getString(R.string.man_m8_9);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m8_9);
        ejercicioGif = "man_m8_9.gif";
        ejercicioVideo = "UdscXvRghac";

        TextView tituloView = findViewById(R.id.titulo);

        tituloView.setText(ejercicioName);

        // Se le pasa el gifImageView a una variable
        gifImageView = findViewById(R.id.gifImageView);

        // se le asegina el gif al gifImageView
        try {
            // If the asset can't be read, the exception is swallowed and the screen runs with no
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejercicioIcon = findViewById(R.id.ejer7);
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // These finals are copies that the anonymous click listener below can capture.
        final String titulo, desc, gif, video;

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next tick; only
                // the Continuar button starts it again.
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored true, and the nested checks
        // only set the same GONE again; when that flag is false or missing, an ad is requested.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // se define el sharedPref para ver el estado de los audios (activo o no)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Inicializar la duración del progressBar
        duration = Integer.parseInt("60"); // 60 segundos

        // se asigna el progressBar
        progressBar = findViewById(R.id.progressBar);
        //rotacion del progressBar
        progressBar.setRotation(180);

        // se asigna el contadorde tiempo
        textView = findViewById(R.id.timer);

        //se inicializa la clase TextoVoz
        ttsManager = new TTSManager();
        // The TTS manager must exist before any timer or button can queue speech.
        ttsManager.init(this);

        // Inicializar el temporizador con la duración
        //multiplicamos por 1000 para pasarlo a milisegundos
        final long duracionActividadAnterior = duration * 1000; // 60 segundos

        //Configura el botón para mostrar el cuadro de diálogo del ejercicio.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the dialog is open; closing the dialog does not
                // resume it.
                isPaused = true;
                final DialogInfoWeider cuadro = new DialogInfoWeider(Pause_7.this);
            }
        });

        // Crear un temporizador que cuente hacia atrás desde duracionActividadAnterior
        //hasta 0 segunos con 100 milisegundos de intervalo
        countDownTimer = new CountDownTimer(duracionActividadAnterior, 100) {@Override
            public void onTick(long millisUntilFinished) {
                // Actualizar el texto en el TextView con el tiempo restante
                //dividimos entre 1000 para pasarlo a segundos
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el valor del progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50, a 0..100 scale.
                    progressBar.setProgress(progress);

                    // The last value written here is where Continuar restarts from; it stays 0
                    // until a tick has run.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer can't be suspended, so pausing cancels it and resuming builds a
                    // new one from timeRemaining.
                    cancel();
                }
            }

            public void onFinish() {
                // si el pitido esta activo reproducir el pitido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // si la voz esta activa la voz lee el nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioVoz);
                }

                // Restablecer el valor del progressBar a 0
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from MainActivity7 does not return to this pause.
                finishAffinity();
            }
        };
        // The countdown starts as soon as the screen is created, without waiting for any button.
        countDownTimer.start();

        // Configura el botón para cerrar la rutina y mostrar el cuadro de diálogo de cerrar rutina.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View v) {
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                // The dialog is shown from its constructor; only the pause flag stops the
                // countdown.
                isPaused = true;
            }
        });

        // Configura el botón buttonShare para compartir el enlace de la aplicación.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is a fixed store link for this package.
                String linkworkouts = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, linkworkouts);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // función que reanuda el temporizador desde el tiempo restante
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // si la voz esta activa la voz lee weiter
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioVoz);
                }

                // inicia el gif
                gifImageView.startAnimation();
                // Establecer el estado de pausa como falso
                isPaused = false;
                // Clears a cancel left by an earlier action so the new timer's ticks are not
                // cancelled at once.
                isCanceled = false;

                // Reanudar el temporizador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Actualizar el texto en el TextView con el tiempo restante
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el valor del progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        // si la voz esta activa la voz lee el nombre del ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioVoz = ejercicioName;
                            ttsManager.initQueue(ejercicioVoz);
                        }
                        // Restablecer el valor del progressBar a 0
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // función que pausa el GIF y el contador y la voz lee "PAUSE", y al pulsar conituar vuelve a iniciar
        // todo desde el punto donde se quedo en pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pausa el gif
                gifImageView.stopAnimation();
                // Establecer el estado de pausa como verdadero
                isPaused = true;
                // si la voz esta activa la voz lee PAUSE
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioVoz);
                }
            }
        });

        //función para retroceder al ejercicio anterior
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Establecer el estado de pausa como verdadero
                isPaused = true;
                // Marcar el temporizador como cancelado
                isCanceled = true;

                // si la voz esta activa la voz lee el nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = ejercicio0Name;
                    ttsManager.initQueue(ejercicioVoz);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only this activity is closed here, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        //función para avanzar al siguiente ejercicio
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Establecer el estado de pausa como verdadero
                isPaused = true;
                // Marcar el temporizador como cancelado
                isCanceled = true;

                // si la voz esta activa la voz lee el nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioVoz);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    // Estas son las funciones de ciclo de vida de la clase que controlan el comportamiento del GIF
    // y sus animaciones cuando la actividad se inicia y se detiene.
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even if the user had paused.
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
        // The animation stops here; a countdown still running was paused and cancelled above.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog and pauses instead of calling super, so it never
        // leaves directly.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Build the ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after the request is sent; its callbacks do nothing.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when the banner is hidden, so the ad view
        // follows the activity lifecycle in both cases.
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

    // La clase DialogCerrarRutina es una clase anidada de Pause_7 que define cómo
    // se comporta el cuadro de diálogo de cerrar rutina.
    private class DialogCerrarRutina {

        /**
         * Creating an instance is enough: the constructor builds and shows the dialog itself, and
         * nothing else keeps a reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by back or an outside tap, which leaves the
            // routine paused just like the close buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the timer; the user has to press Continuar.
                    dialog.dismiss();
                }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer cancelled so its onFinish can't start the next exercise
                    // after leaving.
                    isCanceled = true;
                    finish();
                    // finish only requests the close, so this activity can still start
                    // Clase10ActivityEntreno16 right after.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno16.class));
                }});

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
