package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * One exercise screen with a 40-second countdown. Left goes to P6, right or the end of the
 * countdown goes to P7, and close or back offers to leave the routine.
 */
public class M6 extends AppCompatActivity {
    String ejercicioName; // Agrega una variable para almacenar el nombre del ejercicio
    String ejercicioDesc; // Agrega una variable para almacenar la descripción del ejercicio
    String ejercicioGif; // Agrega una variable para almacenar el nombre del GIF
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;

    private boolean isPaused = false; // Estado de pausa
    private boolean isCanceled = false; // Estado de cancelado
    private long timeRemaining = 0; // Tiempo restante al pausar
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE. This file holds only the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String name) {
        return getPreferenceObject().getBoolean(name, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not rebuild the activity, which would run onCreate
        // again and restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById (R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno11 dialogoInfoClases6Nivel3Entreno11 = new DialogInfoClases6Nivel3Entreno11(M6.this);
            }
        });

        // Obtener el nombre del ejercicio y el nombre del GIF desde los recursos
        this.ejercicioName = getResources().getString(R.string.z49);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z49);
        this.ejercicioGif = "z49.gif"; // Nombre del archivo GIF en la carpeta assets
        this.ejercicioVideo = "P7nsub4t6AE";

        this.ejercicioNext = getResources().getString(R.string.z52);
        // Obtener una referencia de ImageView en el layout
        ImageView imageView = findViewById(R.id.image);
        // Configurar el recurso de imagen en el ImageView
        imageView.setImageResource(R.drawable.clases_06);

        // Establecer el texto del TextView con id "titulo"
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName); // Establece el texto del nombre del ejercicio

        // Obtener referencia de GifImageView en el layout
        gifImageView = findViewById(R.id.gifImageView);

        // Cargar el GIF desde assets y mostrarlo en el GifImageView
        try {
            InputStream inputStream = getAssets().open(ejercicioGif); // Obtener el InputStream del archivo
            byte[] gifBytes = IOUtils.toByteArray(inputStream); // Convertir InputStream a bytes
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // Effectively final copies, so the anonymous click listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView ejer6 = findViewById (R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo); // Pasa el título como un extra
                intent.putExtra("desc", desc); // Agrega la descripción
                intent.putExtra("gif", gif); // Agrega el GIF
                intent.putExtra("video", video); // Agrega el video
                startActivity(intent);
            }
        });

        // Spoken cues ("voz") and the whistle ("pito") are read from the default preferences, and
        // both count as on when unset. Subscription flags live in the separate PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);
        String secondsString = "40"; // Define aquí el tiempo de cuenta regresiva en segundos

        // The string must hold only an integer, or parseInt throws NumberFormatException.
        duration = Integer.parseInt(secondsString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref (SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref (SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; // Reanuda la cuenta regresiva
                isCanceled = false; // No está cancelado

                // Calcula el tiempo correcto para la cuenta regresiva basado en el tiempo restante al pausar
                long timeRemains = timeRemaining; // Obtén el tiempo restante al pausar

                // Inicializa un nuevo CountDownTimer para reanudar la cuenta regresiva
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemains, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Every 100 ms tick checks the flags and cancels itself, so pausing only
                        // takes effect on the next tick.
                        if (!isPaused && !isCanceled) { // Verifica si no está pausado ni cancelado
                            // Convierte milisegundos a segundos como long
                            long ssecondsRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(ssecondsRemaining)); // Mostrar el tiempo como String

                            // Calcula el progreso actual como un entero (0 a 100)
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress); // Actualizar el progreso en el ProgressBar
                            // Saved on every tick so that continuar can start a fresh timer from
                            // this value. A resume can therefore lose up to one 100 ms interval.
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante al pausar
                        } else {
                            cancel(); // Cancela el contador si está pausado o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish(); // Lógica cuando finaliza el temporizador
                    }
                }.start();

                // Anunciar la reanudación por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String instruction = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(instruction);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String instruction = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(instruction);
                }
                isPaused = true; // Pausa la cuenta regresiva
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pausa la cuenta regresiva
                // Set before leaving so the timer still running cancels itself on its next tick,
                // instead of updating views of a finished activity.
                isCanceled = true; // Cancela la cuenta regresiva
                if (sharedPref.getBoolean("voz", true)) {
                    String nextt = getResources().getString(R.string.pausa);
                    String nextText = ejercicioName;
                    ttsManager.initQueue(nextt + nextText);
                }
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                // Called straight after startActivity, because Android applies the override only
                // to the transition that was just requested.
                overridePendingTransition(0, 0); // Desactivar la transición
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pausa la cuenta regresiva
                // Same as the left button: the flags stop the running timer before this activity
                // is finished.
                isCanceled = true; // Cancela la cuenta regresiva
                if (sharedPref.getBoolean("voz", true)) {
                    String nextt = getResources().getString(R.string.pausa);
                    String nextText = ejercicioNext;
                    ttsManager.initQueue(nextt + nextText);
                }
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactivar la transición
                finish();
            }
        });

        ImageView buttonClose = findViewById (R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so creating the object is
                // all that is needed.
                final DialogCerrarRutina d = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausa la cuenta regresiva
            }
        });

        // Botón de compartir
        ImageView buttonShare = findViewById (R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausa la cuenta regresiva
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity (Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Obtener referencia al ProgressBar
        progressBar = findViewById (R.id.progressBar);
        // Girar el ProgressBar 180 grados
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        this.ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 40 seconds gives 40000 ms.
        long durationInMillis = duration * 1000; // Convertir segundos a milisegundos
        // Inicializar el CountDownTimer con la duración total en milisegundos
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same self-cancelling check as the resume timer: pause, skip, close and share
                // only set flags, and the timer cancels itself on its next tick.
                if (isPaused || isCanceled) { // Verifica si está pausado o cancelado
                    cancel();
                } else {
                    // Convierte milisegundos a segundos como long
                    long ssecondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(ssecondsRemaining)); // Mostrar el tiempo como String

                    // Calcula el progreso actual como un entero (0 a 100)
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); // Actualizar el progreso en el ProgressBar
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante al pausar
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish(); // Lógica cuando finaliza el temporizador
            }
        }.start();
    }




    @Override
    protected void onStart () {
        super.onStart ();
        // The GIF animates only while the activity is visible, and onStop stops it again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop () {
        super.onStop ();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog and pauses instead of closing the
        // screen.
        final DialogCerrarRutina d = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausa la cuenta regresiva
    }

    /**
     * Reached when the countdown runs out, with the same effect as the right button: announce the
     * next exercise and move on to P7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String nextt = getResources().getString(R.string.pausa);
            String nextText = ejercicioNext;
            ttsManager.initQueue(nextt + nextText);
        }
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Desactivar la transición
        finish();
    }

    private void setUpBottomBanner() {
        // Requests from the device with DEVICE_ID are served test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded () {
            }

            @Override
            public void onAdClosed () {
            }
        });
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume () {
        super.onResume ();
        // The banner calls are forwarded so the ad view pauses, resumes and releases with the
        // activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause () {
        super.onPause ();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy () {
        super.onDestroy ();
        if (mBottomBanner != null) {
            mBottomBanner.destroy ();
        }
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {
            final Dialog dialogRoot = new Dialog (context);
            // Must be requested before setContentView, or the dialog throws.
            dialogRoot.requestWindowFeature (Window.FEATURE_NO_TITLE);
            dialogRoot.setCancelable (true);
            // Transparent, so only the rounded shape of the layout shows. requireNonNull throws if
            // the dialog has no window.
            Objects.requireNonNull(dialogRoot.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogRoot.setContentView (R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialogRoot.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogRoot.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogRoot.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    // Dismissing leaves isPaused set. The countdown and GIF resume only through
                    // the continuar button.
                    dialogRoot.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    isCanceled = true; // Cancela el contador

                    // Clears every activity of this task before opening the routine screen, so
                    // back does not return into the workout.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    dialogRoot.dismiss();
                }
            });

            dialogRoot.show();
        }
    }

}
