package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause message when this screen moves on to Pause_11.
     */
    String ejercicioNext;

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private int duration;

    /**
     * Default preferences hold the "voz" and "pito" switches. Subscription flags live separately
     * in PREF_FILE.
     */
    private SharedPreferences sharedPref;

    // ******************** Begin of Subs *****************************
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously before returning. Its boolean result is not checked.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    // ******************** end of Subs *****************************

    //Calling ADView
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait orientation avoids recreation on rotation, which would start a new
        // countdown from the full duration.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho";
        ejercicioNext = getResources().getString(R.string.man_m2_9);

        // Obtener referencia a la imagen
        ImageView imageView = findViewById(R.id.image);

        // Establecer la imagen en la ImageView
        imageView.setImageResource(R.drawable.clases_b_02);

        TextView tvNombre = findViewById(R.id.titulo);
        tvNombre.setText(ejercicioName);

        // Obtener referencia al GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Intenta cargar y mostrar el GIF
        try {
            // Obtener el InputStream del archivo GIF desde los activos
            InputStream inputStream = getAssets().open(ejercicioGif);
            // GifImageView takes a byte array rather than a stream, so the whole asset is read
            // into memory first.
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Establecer el GIF en el GifImageView
            gifImageView.setBytes(gifBytes);

            // Iniciar la animación del GIF
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede cargar, la pantalla sigue sin animación
        }

        //DetailActCls def
        // Asociar los extras al título con el nombre del ejercicio, la descripción, el gif y el video
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        // Cargar imagen en ImageView
        ImageView imageEjercicio = findViewById(R.id.ejer10);
        imageEjercicio.setImageResource(R.drawable.ic_tool_8);
        // Establecer el listener de clic para el botón de información
        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the countdown, and coming back does not restart it.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                // Establecer isPaused a true para detener el cronómetro
                isPaused = true;
                // Crear un Intent para abrir la nueva actividad
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                // Iniciar la nueva actividad
                startActivity(intent);
            }
        });

        // Obtener las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Obtener la duración del cronómetro
        duration = Integer.parseInt("35");

        //DialogInfoSuperSet
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                // Establecer isPaused a true para detener el cronómetro
                isPaused = true;
                new DialogInfoSuperSet(MainActivity10.this);
            }
        });

        // SUBSCRIPTION
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. A missing key reads as false,
        // so no stored flag means the ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Definir el comportamiento del botón reanuddas
        ImageView button = findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining; // Comenzar desde el último valor establecido
                // The restarted countdown begins at the last ticked value, not the full duration.
                // A pause at 20400 ms resumes at 20400 ms, with ticks every 100 ms.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a timer directly. Each timer stops itself on its
                        // first tick after isPaused or isCanceled is set, so it may run up to 100
                        // ms longer.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Seconds are truncated, so 34999 ms shows 34 and the last second before
                        // finishing shows 0.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Progress is remaining time as a percentage of the full duration. With
                        // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50
                        // and 349 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Actualizar el valor del último tiempo avanzado
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken resume message depends only on "voz". The timer above restarts
                // regardless.
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

            }
        });

        // Definir el comportamiento del botón pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Speech is queued before isPaused is set. The running timer still stops on its
                // next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }

                isPaused = true;
            }
        });
        // Definir el comportamiento del botón left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled as well as isPaused is set, so the running timer cancels on its next
                // tick instead of continuing after this screen closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.pausa);
                    String guardar = ejercicioName;
                    ttsManager.initQueue(mensaje + guardar);
                }
                // Iniciar nueva activity
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                // Passing 0, 0 disables the transition animation, so the screen swap looks
                // instant.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so back from the pause screen
                // does not return to a stopped timer.
                finish();
            }
        });
        // Definir el comportamiento del botón next
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set before leaving for the next exercise, so the current
                // countdown cancels itself on its next tick.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.pausa);
                    String guardar = ejercicioNext;
                    ttsManager.initQueue(mensaje + guardar);
                }
                // Iniciar nueva activity
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Close
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity10.this);
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                // Establecer isPaused a true para detener el cronómetro
                isPaused = true;
            }
        });

        //RechDialogShare
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                // Establecer isPaused a true para detener el cronómetro
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                // createChooser always shows the app picker instead of using a default share
                // target.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Progreso circular
        progressBar = findViewById(R.id.progressBar);
        // Rotar la barra de progreso para que comience desde abajo y rote hacia la izquierda
        progressBar.setRotation(180);
        // textView and progressBar must be assigned before the timer below starts, because every
        // tick writes to them.
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Configurar el cronómetro
        long millisInFuture = duration * 1000;
        // The first countdown runs for duration * 1000 ms, 35000 ms for 35, ticking every 100 ms.
        // Each tick stores timeRemaining so resume can continue from it.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Comprobar si el cronómetro debe detenerse
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Same percentage as the resume timer: remaining milliseconds divided by duration
                // * 10, so 35 s maps to 0–100.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Actualizar el valor del último tiempo avanzado
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Llamar al metodo onCountdownFinish() cuando el cronómetro haya terminado
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Returning from the detail or share screens restarts the GIF here, but the countdown stays
     * paused until resume is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Reanudar la animación del GIF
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
        // Detener la animación del GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        // Detener la animación del GIF
        gifImageView.stopAnimation();
        // Establecer isPaused a true para detener el cronómetro
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero. It resets the bar, optionally whistles and announces,
     * then moves to Pause_11 and closes this screen.
     */
    private void onCountdownFinish() {
        // Establecer la barra de progreso a 0%
        progressBar.setProgress(0);

        // "pito" and "voz" default to true, so sound and speech stay on unless a false value is
        // stored.
        if (sharedPref.getBoolean("pito", true)) {
        // Reproducir el sonido de un pito
        SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
        // Anunciar en voz alta la pausa y el siguiente ejercicio
        String mensaje = getResources().getString(R.string.pausa);
        String guardar = ejercicioNext;
        ttsManager.initQueue(mensaje + guardar);
        }
        // Iniciar la actividad siguiente
        startActivity(new Intent(this, Pause_11.class));
        overridePendingTransition(0,0);
        finish();
    }

    // SUBSCRIPTION
    private void setUpBottomBanner() {

        // addTestDevice marks ad requests from the matching device as test requests.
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
        // Banner lifecycle calls are forwarded even when the banner is hidden for subscribers.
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

    //Dialogo cerrar rutina
    /******************************************Dialog Cerrar Plan***************************************************/
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog leaves isPaused true, whether by back, an outside tap or
            // either button. The countdown only starts again through the resume button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //setting custom layout to dialog

            //Botones
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //Se tiene que hacer casting al Button inflado
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            //Se tiene que hacer casting al Button inflado
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //buttonSalir cancela la rutina y regresa
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled makes the countdown's next tick cancel it while the
                    // routine list is opened.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //now that the dialog is set up, it's time to show it
            dialog.show();
        }
    }

}
