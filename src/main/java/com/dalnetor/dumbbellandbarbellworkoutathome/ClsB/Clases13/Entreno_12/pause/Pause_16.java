/*
 * Runs a 60-second rest countdown before one workout exercise. It shows the exercise title and an
 * animated GIF read from assets, counts down on a progress bar and a seconds label, and then opens
 * the exercise screen. A custom CountDownTimer ticks every 100 ms while the shared flags isPaused
 * and isCanceled are both false. Pausing only sets a flag, so the next tick cancels the timer, and
 * resuming builds a new timer from the last saved timeRemaining. onStop and onStart use the same
 * path by clicking the resume button in code, while voice and whistle cues follow the default
 * preferences and a bottom banner ad is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    /**
     * Countdown length in whole seconds, set to 60 in onCreate. It gives the timer length (60 ×
     * 1000 = 60000 ms) and also scales the progress, since millis / (duration × 10) runs from 100
     * down to 0.
     */
    private int duration;

    /**
     * ejercicioName is spoken when this rest ends or is skipped forward, and ejercicio0Name is
     * spoken when the left button goes back.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Either flag makes the next onTick cancel the running timer. isCanceled also marks that the
     * screen is being left, so onStop does not plan a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisecond count seen by onTick. The resume button starts a new timer from this value,
     * so the countdown goes on from the last tick rather than from the exact moment of pausing.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown. onStart clears it and resumes
     * through the resume button.
     */
    private boolean resumeOnStart = false;


    // preferences object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags keyed by product
        // id, apart from the default preferences that hold the sound options.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    // method to gets value
    public boolean getSubscribeItemValueFromPref(String type) {
        // A key that was never saved reads as false, so a fresh install counts as unsubscribed and
        // gets the banner.
        return getPreferenceObject().getBoolean(type, false);
    }

    // method to save value
    public void saveSubscribeItemValueToPref(String itemType,
                                             boolean recValue) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(itemType, recValue).commit();
    }

    // preferences file name
    public static final String PREF_FILE = "MyPrfDB";

    // Banners
    private AdView mBottomBanner;

    //Implementamos id de Dispositivo de prueba
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds the whole screen, wires every button and starts the first countdown at once, so the
     * timer already runs before onStart.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name of the exercise before this rest, announced only by the left button.
        ejercicio0Name = this.getResources().getString(R.string.man_m8_1);

        ejercicioName = this.getResources().getString(R.string.man_m8_14);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m8_14);
        ejercicioGif = "man_m8_14.gif";
        ejercicioVideo = "srnTNb93xU4";

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen runs
        // without animation. The timer and buttons do not depend on it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView image16 = (ImageView) findViewById(R.id.ejer16);
        image16.setImageResource(R.drawable.ic_ejercicios);
        image16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // sending values to intent
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set, so the running timer stops at its next tick. isPaused is
                // already true when onStop runs, so coming back from the detail screen leaves the
                // countdown paused until the resume button is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }

        });

        // check for first premium adjust ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks hide it again. When it is false the ad is loaded, whatever
        // the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            /**
             * AdMob Banner Setup
             */
            setUpBottomBanner();
        }

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(com.dalnetor.dumbbellandbarbellworkoutathome.R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so duration is 60 here. Changing the string changes both the
        // total time and the progress scale.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        ProgressBar pb = findViewById(R.id.progressBar);
        // Same view as progressBar. It is rotated 180 degrees so the shrinking progress value is
        // drawn from the opposite end.
        pb.setRotation(180f);

        textView = findViewById(R.id.timer);

        // Inicializar TTS
        ttsManager = new TTSManager();
        // Set up here, before any handler or timer callback calls initQueue on it.
        ttsManager.init(this);

        // Obtener la duración del temporizador
        long duration2 = duration * 1000; // 60 segundos en milisegundos

        //BUTON TUTORIAL
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Nothing in this handler resumes the timer, so after the tutorial the countdown
                // stays paused until the resume button is pressed.
                isPaused = true;

                DialogInfoClase9Entreno5 TutorialDialog = new DialogInfoClase9Entreno5(Pause_16.this);
            }
        });

        // Crear el temporizador
        countDownTimer = new CountDownTimer(duration2, 100) { // intervalo de 100 ms

            @Override
            public void onTick(long millisUntilFinished) {
                // Worked example with duration 60: at 45000 ms left, the label shows 45 and
                // progress is 45000 / 600 = 75. At 59950 ms the label shows 59, because integer
                // division truncates.
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del TextView con los segundos restantes
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10)); // actualizar el progreso
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;

                } else {
                    // This branch is how a pause takes effect. The flag is seen on the next tick
                    // and the timer stops, leaving timeRemaining at the last value shown.
                    cancel(); // cancelar el temporizador
                }
            }

            @Override
            public void onFinish() {
                // Runs only if the timer was never cancelled. Both options default to true when
                // the key is missing, and the whistle plays before the name is queued for speech.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    // Nombre del ejercicio
                    String message = ejercicioName;
                    // Llamar al método initQueue del TTSManager para obtener y configurar el TTS
                    ttsManager.initQueue(message);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task, so Back from the
                // exercise screen does not return to this rest.
                finishAffinity();
            }
        };

        // Starts the first countdown straight from onCreate. Later starts all go through the
        // resume handler.
        countDownTimer.start(); // iniciar el temporizador

        // BUTON y DIALOGO CERRAR RUTINA
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference is kept. The flag
                // set below stops the timer while the dialog is open, and closing the dialog does
                // not resume it.
                DialogCerrarRutina tutorialDialog = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        // BUTON COMPARTIR APP
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pausing first keeps the countdown still while the share sheet is open. Because
                // onStop then sees isPaused already set, the user has to press resume on return.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // NEXT
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the resume phrase before the countdown restarts, when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(pause);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;

                // Obtener el tiempo restante
                long millisUntilFinished2 = timeRemaining;

                // Reanudar el temporizador desde el tiempo restante
                if (countDownTimer != null) {
                    // Stops the old timer in case it is still running, for example when resume is
                    // pressed without a pause, so two timers never update the views at once.
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time. Progress still divides by the full
                // duration, so the bar goes on from where it stopped: 30000 ms resumes at 50.
                countDownTimer = new CountDownTimer(millisUntilFinished2, 100) { // intervalo de 100 ms

                    @Override
                    public void onTick(long millisUntilFinished2) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el texto del TextView con los segundos restantes
                            textView.setText(String.valueOf(millisUntilFinished2 / 1000));

                            int progress = (int) (millisUntilFinished2 / (duration * 10)); // actualizar el progreso
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished2;
                        } else {
                            cancel(); // cancelar el temporizador
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Nombre del ejercicio
                        String message = ejercicioName;
                        // Llamar al método initQueue del TTSManager para obtener y configurar el TTS
                        if (sharedPref.getBoolean("pito", true)) {
                            // Same ending as the first timer: whistle, spoken name, progress
                            // reset, then the exercise screen with the whole task finished.
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(message);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                };

                countDownTimer.start(); // reanudar el temporizador
            }
        });

        // PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pausing only sets the flag. The countdown stops at the next tick, within 100 ms,
                // and timeRemaining keeps the last value for the resume button.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pause);
                }
            }
        });

        // LEFT
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well means onStop, which runs once this screen is left,
                // does not mark the timer for resuming.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Nombre del ejercicio anterior
                    String message = ejercicio0Name;
                    // Llamar al método initQueue del TTSManager para obtener y configurar el TTS
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so activities below this one in the
                // task stay in place.
                finish();

            }
        });

        // RIGTH
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the countdown and opens the same screen onFinish opens, but
                // with no whistle.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Nombre del ejercicio
                    String message = ejercicioName;
                    // Llamar al método initQueue del TTSManager para obtener y configurar el TTS
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume handler, so the timer is rebuilt from timeRemaining and the resume
            // phrase is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resuming. A countdown the user
        // had paused stays paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick runs while the
            // activity is stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving. super is not called, so the activity is
        // never finished here.
        DialogCerrarRutina tutorialDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // AdView setup
    private void setUpBottomBanner() {

        // create ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // load ad and set listener to adview
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // The null check only guards the view lookup. A banner hidden by a subscription was never
        // loaded but still gets resume, pause and destroy.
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
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    // Dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating the object is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {
            //custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it like the close button, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Linea para Cerrar el cuadro de dialogo al pulsar en cerrar
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Linea para salir de la rutina al pulsar en salir
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // isCanceled keeps onStop from planning a resume once this activity is
                    // finished.
                    isCanceled = true;

                    finish();
                    // finish() only schedules the end of the activity, so the routine screen can
                    // still be started from it afterwards.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno12.class));
                }
            });

            //Linea para Cerrar el cuadro de dialogo al pulsar en continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses. The countdown stays paused until the resume button is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
