/*
 * Runs a 90-second rest countdown between two exercises of one routine, showing the next
 * exercise's title and looping gif, a progress bar and the seconds left. The countdown is driven
 * by the flags isPaused and isCanceled and the remaining time in timeRemaining. Every pause
 * control sets a flag, the running timer cancels itself on its next tick, and Continue builds a
 * new timer from timeRemaining. onStop and onStart use resumeOnStart to pause and resume a
 * countdown the user did not pause. When the countdown ends, or on the arrows, it moves to the
 * adjacent exercise screen with optional whistle and spoken cues; a bottom ad shows unless the
 * monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Preference file read only by the subscription helpers below; the whistle and voice switches
     * come from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should halt the countdown; the next onTick sees it and cancels the
     * timer instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set only by the arrow buttons and the dialog's exit button; in onTick and onStop it acts the
     * same as isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continue starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown itself, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor used to scale the remaining time to a
     * percentage for the progress bar.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so with no stored subscription the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String KEY_NAME) {
        return getPreferenceObject().getBoolean(KEY_NAME, false);
    }

    /**
     * commit() writes synchronously, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String KEY_NAME, boolean value) {
        getPreferenceEditObject().putBoolean(KEY_NAME, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Evitar que gire la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        //Informacion del ejercicio
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_4);
        // Asset file name for the gif; it is loaded below and also passed to the detail screen.
        ejercicioGif = "man_m7_4.gif";
        // Passed as the "video" extra to the detail screen; it is not used anywhere else in this
        // class.
        ejercicioVideo= "X-YRKOOHBUw";

        //Nombre del ejercicio.
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //Imagen del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // On an IOException the view simply has no gif; the later startAnimation and stopAnimation
        // calls still run on it.
        try {
            //Obtenemos el gif del assets.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            //Asignamos el gif al gifImagen.
            gifImageView.setBytes(bytes);
            //Iniciamos la animacion del gif.
            gifImageView.startAnimation();
        }catch (IOException ignored){}

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it fully in the colorRojo resource.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        //Informacion del ejercicio
        final String titulo = ejercicioName;
        // Local copies captured by the info listener below and sent as the extras "titulo",
        // "desc", "gif" and "video".
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Parar imagen gif
                gifImageView.stopAnimation();

                //Parar cuenta regresiva
                isPaused = true;

                // Pausing here does not set resumeOnStart, so after returning from the detail
                // screen the countdown stays paused until Continue is pressed.
                Intent movIntent = new Intent(Pause_5.this, DetailActCls.class);
                movIntent.putExtra("titulo", titulo);
                movIntent.putExtra("desc", desc);
                movIntent.putExtra("gif", gif);
                movIntent.putExtra("video", video);
                startActivity(movIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: the biyearly and yearly checks run only once it is
        // already true and hide an already hidden banner, and any other case loads the ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Get ProgressBar and TextView
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 90 seconds.
        duration = 1 * Integer.parseInt("90");

        progressBar = findViewById(R.id.progressBar);
        // A half turn makes the bar fill from the opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // init must come before any initQueue call in the timer and button handlers.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts to milliseconds: 90 * 1000 = 90000.
        long duration1 = duration * 1000;

        ImageView buttonInfoClases= findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Parar imagen gif
                gifImageView.stopAnimation();

                //Parar cuenta regresiva
                isPaused = true;

                // Only the constructor runs here; the object is not kept.
                DialogInfoWeider cuadroDialogo = new DialogInfoWeider(Pause_5.this);
            }
        });

        // Start the countdown timer
        countDownTimer = new CountDownTimer(duration1, 100) {
            // Ticks every 100 ms. When a flag is set, it cancels instead of drawing, so a pause
            // takes effect within one tick and the last stored timeRemaining is kept.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0–100 with integer division, for example 45000
                    // / (90 * 10) = 50; the text above truncates too, so 89900 ms shows "89".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown timer when paused
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The "pito" and "voz" settings default to true when unset.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){

                    //Informacion del ejercicio
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Empties the bar before leaving, because the last tick may have left it slightly
                // above zero.
                progressBar.setProgress(0);

                //ENVIAR A LA PROXIMA ACTIVIDAD
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause and gif stop happen after the dialog is built; the exit button finishes
                // the routine, while the close and continue buttons only dismiss it and leave the
                // countdown paused.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_5.this);

                //Parar imagen gif
                gifImageView.stopAnimation();

                //Parar cuenta regresiva
                isPaused = true;
            }
        });

        ImageView image1 = findViewById(R.id.buttonShare);
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Parar imagen gif
                gifImageView.stopAnimation();

                //Parar cuenta regresiva
                isPaused = true;

                // Plain-text share intent shown through a chooser; the countdown is paused first
                // and needs Continue afterwards.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume by voice when "voz" is on, and does so also when onStart
                // triggers this button through performClick.
                if (sharedPref.getBoolean("voz", true)){

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //Continuar imagen gif
                gifImageView.startAnimation();

                // Resume the countdown timer
                isPaused = false;
                // Both flags are cleared so that the new timer's ticks draw instead of cancelling.
                isCanceled = false;

                // Resume the countdown timer
                long millisUntilFinished = timeRemaining;
                // A fresh timer is built from the stored remaining time after the first one is
                // cancelled.
                if (countDownTimer != null) {
                    // Stops the old timer in case its cancel in onTick has not happened yet, so
                    // two timers never update the views.
                    countDownTimer.cancel();
                }
                // Built with timeRemaining as its whole length, but progress is still scaled by
                // the full duration, so the bar continues from where it stopped rather than
                // refilling.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Store the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown timer when paused
                            cancel();
                        }
                    }

                    // Same ending as the first timer: optional whistle and spoken exercise name,
                    // empty bar, open the next exercise screen and close this task's stack.
                    @Override
                    public void onFinish() {

                        //Informacion del ejercicio
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        //ENVIAR A LA PROXIMA ACTIVIDAD
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausar imagen gif
                gifImageView.stopAnimation();

                //Pausar cuenta regresiva
                isPaused = true;

                // Announces the pause only by voice; the timer itself stops at its next tick
                // through isPaused.
                if (sharedPref.getBoolean("voz", true)){

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView image2 = findViewById(R.id.left);
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Detener cuenta regresiva
                isPaused = true;
                // Setting isCanceled as well keeps onStop from arming resumeOnStart while this
                // screen is being left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    //Informacion del ejercicio
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                //Enviar a la actividad anterior
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen is closed.
                finish();
            }
        });

        ImageView image3 = findViewById(R.id.right);
        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Detener cuenta regresiva
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    //Informacion del ejercicio
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //Enviar a la siguiente actividad
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Reanudar imagen gif al abrir la actividad
    @Override
    protected void onStart() {
        super.onStart();

        //Reanudar el gif
        gifImageView.startAnimation();
        // Runs after each onStop that paused a live countdown; clearing the flag first makes the
        // resume happen only once.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler so the resume speaks, restarts the gif and builds the
            // timer the same way a tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    //Pausar imagen gif al detener la actividad
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is running, and records that it should resume;
        // countDownTimer is always set by onCreate before this can run.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        //Pausar el gif
        gifImageView.stopAnimation();
    }

    //Llamar al cuadro de dialogo al presionar el boton atras del dispositivo
    @Override
    public void onBackPressed() {

        //Generar cuadro de dialogo
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_5.this);

        //Parar imagen gif
        gifImageView.stopAnimation();

        //Parar cuenta regresiva
        isPaused = true;

    }

    /**
     * The AdListener callbacks are empty, so loading the banner has no effect on the rest of the
     * screen.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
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

    /**
     * Inner class, so its buttons can set isCanceled and call finish and startActivity on the
     * enclosing activity.
     */
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown entirely inside the constructor; callers only create the
         * object and do not keep it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or an outside tap dismisses it like the close button and leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Detener cuenta regresiva
                    isCanceled = true;

                    //Volver a la pantalla del entrenamiento
                    finish();
                    // Returns to the routine screen; isCanceled is set before finish so onStop
                    // will not arm a resume.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno4.class));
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the ad view, which exists only after onCreate has
        // run.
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
            // Releases the banner's resources; the paused countdown timer and the TTS manager are
            // not released here.
            mBottomBanner.destroy();
        }
    }
}
