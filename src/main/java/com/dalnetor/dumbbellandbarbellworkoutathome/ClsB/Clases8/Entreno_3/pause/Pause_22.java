/*
 * Runs a 70-second rest screen inside a workout. It shows the exercise that comes next, with its
 * name and GIF, and counts down with a number and a progress bar. When the countdown ends, it can
 * whistle and speak the exercise name, depending on the "pito" and "voz" settings, then opens
 * MainActivity22 and closes the task's activities. Every click handler, timer callback and
 * lifecycle method shares the isPaused and isCanceled flags. Setting either flag makes the running
 * timer cancel itself on its next tick, and timeRemaining lets the continue button start a fresh
 * timer from that point. A bottom ad banner loads unless a stored monthly subscription flag hides
 * it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the timer state in fields so the anonymous listeners, both timers and the lifecycle
 * callbacks all read and write the same values.
 */
public class Pause_22 extends AppCompatActivity {

    /**
     * Holds the subscription flags; this file is separate from the default preferences in
     * sharedPref, which hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * ejercicioName is spoken and opened when the rest ends or on the right arrow; ejercicio0Name
     * is spoken only when going back.
     */
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioDesc, ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Full rest length in seconds; progress is always computed against this value, including after
     * a resume with less time left.
     */
    private int duration;
    /**
     * Every pause-like action sets this; the countdown actually stops when the next tick sees it
     * and cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another activity, so the running timer stops and onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until such a tick has run,
     * and the continue button starts its new timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart resumes an interrupted
     * countdown but not one the user paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Passed to addTestDevice, so ad requests from the matching device receive test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /*** Bottom banner Ad ****/
    private AdView mBottomBanner;

    /**
     * Mode 0 is private mode; the application context is used for the lookup.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when no flag was ever stored for item_id.
     */
    public boolean getSubscribeItemValueFromPref(String item_id) {
        return getPreferenceObject().getBoolean(item_id, false);
    }

    public void saveSubscribeItemValueToPref(String item_id, boolean isSubscribed) {
        // commit writes synchronously; its boolean success result is ignored.
        getPreferenceEditObject().putBoolean(item_id, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Forzar orientación vertical
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Nombre Ejercicio Actual
        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        // The name and description come from string resources, so the displayed and spoken text
        // follows the device language.
        ejercicioName = getResources().getString(R.string.man_m3_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_16);

        //Gif Actual
        ejercicioGif = "man_m3_16.gif";
        // Passed with the title, description and GIF file name to DetailActCls when the info area
        // is tapped.
        ejercicioVideo = "Uh-FSTBcqJU";

        TextView cuentaEjer = (TextView) findViewById(R.id.titulo);
        cuentaEjer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory and handed to GifImageView as bytes; an
            // IOException is swallowed, leaving the view without animation while the rest of the
            // screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            //get the byte array from the inputStream using Apache commons Library.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        //Color del icono de la pausa
        ImageView ejer22 = (ImageView) findViewById(R.id.ejer22);
        ejer22.setImageResource(R.drawable.ic_ejercicios);
        final int girlColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape but paints every visible pixel in colorRojo.
        ejer22.setColorFilter(girlColor, PorterDuff.Mode.SRC_IN);

        // Se modifica la imagen por cada pausa
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_08);

        //Cuadro informativo interactivo
        final String titulo = ejercicioName;
        // Final locals so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer stays stopped after returning from the detail screen; because isPaused
                // remains true, onStop does not arm an auto-resume, so the user must tap continue.
                isPaused = true;
                //Cuadro informativo interactivo
                Intent intencion  = new Intent(Pause_22.this, DetailActCls.class);
                intencion.putExtra("titulo", titulo);
                intencion.putExtra("desc", desc);
                intencion.putExtra("gif", gif);
                intencion.putExtra("video", video);
                startActivity(intencion);
            }
        });

        /*** Banner Ad ****/
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Ocultar banner si el usuario se suscribe
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides the outcome: true hides the banner, false loads an ad.
            // The biyearly and yearly flags are read only inside the true branch and set the same
            // GONE state.
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Mensaje de preparación
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences, distinct from PREF_FILE; "pito" and "voz" are read with a default
        // of true, so the whistle and speech are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración de la pausa en segundos
        String time = "70";
        // 70 becomes 70000 ms below; the same value scales the progress bar.
        duration = Integer.parseInt(time);

        //ProgressBar y TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value empties the bar from the opposite
        // side.
        progressBar.setRotation(180); //Rotacion ProgressBar
        textView = (TextView) findViewById(R.id.timer);

        //Llamar al TTS Manager para que lea el nombre de los ejercicios
        ttsManager = new TTSManager();
        // Initialized before any timer or button can ask it to speak.
        ttsManager.init(this);

        //Tiempo total en milisegundos calculado a partir de la Duracion
        long millisInFuture = duration * 1000;

        //Cuadro informativo si el usuario necesita más informacion sobre la ronda actual
        ImageView infoPausa = (ImageView) findViewById(R.id.buttonInfoClases);
        infoPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown and GIF are paused before DialogInfoGiantSet is constructed with
                // this activity.
                DialogInfoGiantSet puntuacion = new DialogInfoGiantSet(Pause_22.this);
            }
        });

        //Iniciar el CountDownTimer
        countDownTimer = new CountDownTimer(millisInFuture,100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Whole seconds left, truncated: 69999 ms shows 69, and 999 ms shows 0.
                    textView.setText("" + millisUntilFinished / 1000);

                    // duration * 10 is the number of milliseconds per percent: 70 * 10 = 700, so
                    // 70000 ms gives 100, 35000 gives 50 and 699 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how a pause or cancel takes effect;
                    // timeRemaining keeps the last running value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String EjercicioActual = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(EjercicioActual);
                }
                progressBar.setProgress(0);

                //Siguiente actividad
                Intent intencion = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intencion);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        //Cerrar rutina si el usuario lo desea
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it at once; the countdown is paused while it is
                // open.
                DialogCerrarRutina puntuacion = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detener gif y contador
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through a chooser; the timer is paused so the
                // rest does not end while the chooser is open.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Continuar el temporizador
        ImageView reanudar = (ImageView) findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz",true)) {
                    String Weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;

                //Continuar el cronometro donde se quedo
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from updating the display and both
                    // calling onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Same check as the first timer, so pause and continue can repeat any
                        // number of times; each continue builds a new timer from timeRemaining.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        String EjercicioActual = ejercicioName;
                        // The resumed timer follows "pito" and "voz" when it ends, then moves on
                        // the same way as the first timer.
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(EjercicioActual);
                        }
                        progressBar.setProgress(0);

                        //Siguiente actividad
                        Intent intencion = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(intencion);
                        overridePendingTransition(0, 0);
                        // Ends the same way as the first timer: opens MainActivity22 without
                        // animation and closes the task's activities.
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausar el timmer
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops itself at its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
            }
        });

        //Anterior Actividad
        ImageView previousExe = (ImageView) findViewById(R.id.left);
        previousExe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the countdown and keeps onStop from arming a resume while this
                // screen is being left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String Ejer0Name = ejercicio0Name;
                    ttsManager.initQueue(Ejer0Name);
                }

                //Anterior actividad y destruir la actual de la pila
                Intent intencion = new Intent(Pause_22.this,MainActivity21.class);
                startActivity(intencion);
                overridePendingTransition(0, 0);
                // finish removes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        //Siguiente Actividad
        ImageView nextExe = (ImageView) findViewById(R.id.right);
        nextExe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String Nombre = ejercicioName;
                    ttsManager.initQueue(Nombre);
                }

                //Siguiente actividad y destruir la actual de la pila
                Intent intencion = new Intent(Pause_22.this,MainActivity22.class);
                startActivity(intencion);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue handler, so it also speaks sn_weiter when "voz"
            // is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one that is paused or
        // canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses the countdown and asks for confirmation through
        // the close dialog.
        DialogCerrarRutina puntuacion = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog in its constructor, so callers keep no reference.
     * Close and continue only dismiss it, leaving isPaused true so the countdown waits for the
     * continue button; exit cancels and leaves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it the same way as the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            //No cerrar la rutina
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Cerrar rutina y devolverse a la actividad anterior
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop does not arm a resume for a screen
                    // that is closing.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));
                }
            });

            //Cerrar dialogo y continuar con la ronda actual
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Bottom Banner
     */
    private void setUpBottomBanner() {
        /*** Banner Ad ****/
        AdRequest adRequest20 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and both of its callbacks do nothing.
        mBottomBanner.loadAd(adRequest20);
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
        // Forwards the activity's lifecycle to the AdView; the null check matters if the view was
        // not found in the layout.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
