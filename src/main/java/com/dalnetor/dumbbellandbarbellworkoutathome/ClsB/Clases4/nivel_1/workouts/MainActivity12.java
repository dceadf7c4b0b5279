/*
 * Runs one timed exercise screen in a workout sequence. onCreate shows the exercise title and a
 * GIF read from assets, wires the control buttons and starts a 35-second countdown that updates a
 * text label and a progress bar every 100 ms. Pausing only sets the shared isPaused and isCanceled
 * flags, which the running timer reads on its next tick before cancelling itself. Resuming builds
 * a new timer from the last recorded timeRemaining. The left and right arrows and the natural end
 * of the countdown all close this screen and open a pause screen, with spoken cues and a whistle
 * controlled by default preferences, while onStop and onStart pause and resume an active
 * countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Set by every control that should halt the countdown. A running timer checks it on each tick
     * and cancels itself, so the stop takes effect within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown must not resume by itself. It is set when leaving through the
     * arrows or the exit dialog, and onStop checks it with isPaused so a screen that is going away
     * is not flagged for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick. Continuar uses it as the length of the new
     * timer, so a resume continues from the last 100 ms step rather than from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and a
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Series length in seconds; it sets both the initial timer length and the scale of the
     * progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file holding the subscription flags, separate from the
     * default preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a device with no saved purchase is treated
     * as unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously before returning, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Obtener los nombres y descripciones de los ejercicios desde el archivo de recursos
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        // Asset file name read as raw bytes below; ejercicioVideo is only passed on to the detail
        // screen.
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";

        // QUE SIGUE
        ejercicioNext = getResources().getString(R.string.barra_m7_9);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Actualiza el nombre del ejercicio a mostrar en la vista
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Actualiza el GIF con la animación a mostrar en la vista
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the view stays without
        // animation, but the rest of the screen, including the countdown, still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Local copies are fixed here so the anonymous click listener below captures these values.
        String fTitulo = ejercicioName;
        String fDesc = ejercicioDesc;
        String fGif = ejercicioGif;
        String fVideo = ejercicioVideo;

        ImageView imagen1 = findViewById(R.id.ejer12);
        imagen1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            // Setting isPaused makes the countdown cancel itself on its next tick. Because onStop
            // then sees isPaused true, it does not flag a resume, so after returning from the
            // detail screen the timer stays stopped until continuar is tapped, although onStart
            // restarts the GIF.
            @Override public void onClick(View v) {
                // Detener el gif antes de crear el Intent nuevo
                gifImageView.stopAnimation();

                // Detener el temporizador de la actividad actual
                isPaused = true;

                // Iniciar el Intent para la actividad de detalle
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", fTitulo);
                intent.putExtra("desc", fDesc);
                intent.putExtra("gif", fGif);
                intent.putExtra("video", fVideo);
                startActivity(intent);
            }
        });

        // Obtén una referencia a las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración fija de la serie de ejercicio, en segundos
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides visibility. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks just hide it again. When it is false the banner is
        // loaded whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            // Conectó la suscripción mensual
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                // Conectó la suscripción bianual
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    //Conectó la suscripción anual
                }
            }
        } else {
            // Cargue el banner de admob en la parte inferior
            setUpBottomBanner();
        }


        // Agregar un OnClickListener al botón continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                // Reanudar el temporizador
                isPaused = false;
                isCanceled = false;

                // Resuming replaces any old timer with a fresh one whose length is timeRemaining,
                // and cancelling the old one first keeps two timers from updating the same views.
                // Example: a pause when the last tick saw 21400 ms restarts at 21400, showing 21
                // and progress 61.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage: dividing by duration*10 = 350 maps 35000
                            // ms to 100 and 17500 ms to 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so spoken cues play unless the user switched them off.
                // ttsManager is created further down in onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only flags the timer; the remaining time stays at the last tick value for
                // continuar to pick up.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Cambiar el estado del temporizador
                isPaused = true;
            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        // Going back sets both flags, which stop the timer and keep onStop from scheduling a
        // resume. The cue speaks the pause word followed by this exercise's own name, and Pause_12
        // opens without a transition before this screen finishes.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Cambiar el estado del temporizador
            isPaused = true;
            isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        // Same as the left arrow, but the cue names the next exercise and Pause_13 opens, the same
        // target the countdown reaches when it ends.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Cambiar el estado del temporizador
            isPaused = true;
            isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer stops whatever the user picks. The dialog's close and continue buttons
                // only dismiss it, so the countdown resumes only through continuar.
                new MainActivity12.DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                // Cambiar el estado del temporizador
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Cambiar el estado del temporizador
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the timer stays
                // paused afterward.
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Cambiar el estado del temporizador
                isPaused = true;
            DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(MainActivity12.this);
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the fill drains from the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts; the listeners above call initQueue and rely on
        // this being set by the time a click arrives.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int multiplication gives 35000 before widening to long.
        long durationInMillis = duration * 1000;
        // Iniciar la cuenta regresiva
        long remaining = durationInMillis;
        // First run of the countdown, ticking every 100 ms. Its onTick and onFinish match the
        // timer built by continuar, and both hand off to onCountdownFinish.
        countDownTimer = new CountDownTimer(remaining, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        // The animation follows onStart and onStop; a running countdown is paused in
        // onStop and resumed here.
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only a countdown stopped by onStop is
        // resumed. performClick reuses the continuar handler, which also speaks the resume cue
        // when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged and cancelled here, directly rather than by waiting
        // for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the exit confirmation and stops the timer, the
        // same as the close button.
        new MainActivity12.DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        // Cambiar el estado del temporizador
        isPaused = true;
    }
    /**
     * Called when a timer reaches zero. The bar is set to 0 because the last tick may have left a
     * small value. The whistle plays if "pito" is on (default true) and the voice cue names the
     * next exercise, then Pause_13 opens, as with the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }
        // Iniciar la siguiente clase
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Used for its side effect: the constructor creates, wires and shows the dialog, and callers
     * discard the instance. As an inner class, its exit button can set isCanceled and finish this
     * activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            // Crea un cuadro de diálogo con estilo personalizado
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it the same way as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Obtén las referencias a los elementos del cuadro de diálogo
            ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Agrega un listener al botón de cerrar
            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Agrega un listener al botón de salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that onStop, which runs as the
                    // activity goes away, does not flag a resume.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase4ActivityNivel_1.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            // Agrega un listener al botón de continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Muestra el cuadro de diálogo
            dialog.show();
        }
    }
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener callbacks are empty, so a
        // finished load or a closed ad changes nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is found in onCreate whether or not an ad was requested, so these lifecycle
        // calls reach it even when it is hidden for subscribers.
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
