/*
 * Runs one timed exercise step of a workout. onCreate loads the exercise text and an asset GIF,
 * wires the control buttons, and starts a 35-second countdown that drives a text timer and a
 * progress bar. Pausing is cooperative: buttons and dialogs set isPaused or isCanceled, and the
 * next tick of the running timer cancels it, while timeRemaining keeps the last recorded value.
 * The continue button, and onStart after a stop that interrupted a running count, build a fresh
 * timer from timeRemaining. When the count ends, or the user skips back or forward, optional voice
 * prompts play and the activity hands off to a pause screen and finishes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single timed exercise; the flags isPaused, isCanceled and resumeOnStart are shared
 * by the timer callbacks, button listeners and lifecycle methods to decide whether the countdown
 * keeps running.
 */
public class MainActivity10 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner to register a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    /**
     * Length of the countdown in seconds; it scales both the timer (duration * 1000 ms) and the
     * progress value (milliseconds divided by duration * 10).
     */
    private int duration;

    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close and back actions; only the continue button clears it,
     * so any of those actions leave the countdown stopped until the user resumes.
     */
    private boolean isPaused = false;

    /**
     * Set when the user leaves the step by skipping or through the exit dialog; it stops ticks and
     * keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Milliseconds left as of the last processed tick; the continue button restarts the count from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running count was interrupted, so onStart resumes just that case
     * and not a count the user had paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the preference file holding subscription flags, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key)
    {
        // Returns false when the key was never stored, so a device with no saved subscription
        // flags counts as unsubscribed.
        return getPreferenceObject().getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean flag)
    {
        // commit writes synchronously on the calling thread, so the value is stored by the time
        // this returns.
        getPreferenceEditObject().putBoolean(key,flag).commit();
    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //1) SETEAR VARIABLES
        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";
        ejercicioNext = getResources().getString(R.string.man_m1_20);

        //2) SETEAR TITULOS DE EJERCICIO
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //3) SETEAR GIF EXLICATIVO
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the exception is swallowed, leaving the GIF view
        // without frames while the rest of the screen keeps working.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //4) DATOS PARA EL DETALLE DEL EJERCICIO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //ICONO EJERCICIO
        ImageView ejercicio_desc = findViewById(R.id.ejer10);
        ejercicio_desc.setImageResource(R.drawable.ic_tool_8);
        //INFO EJERCICIO
        LinearLayout vIdeo = findViewById(R.id.info);
        // Opening the detail screen pauses the count: the next tick cancels the timer. Because
        // isPaused is already true, onStop won't schedule a resume, so the user must press
        // continue on return.
        vIdeo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity10.this, DetailActCls.class);

                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);

            }
        });

        //VARIABLES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed value to 35 seconds.
        duration = Integer.parseInt("35");

        //BUTTONINFO INFO CLASE
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(MainActivity10.this);
            }
        });

        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden; otherwise an
        // ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }
//BUTTON CONTINUAR EJERCICIO
        ImageView startCounter = findViewById(R.id.continuar);
        // Resuming replaces any earlier timer with a new one counting down from timeRemaining and
        // ticking every 100 ms. Clearing both flags first lets its ticks update the UI instead of
        // cancelling.
        startCounter.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Repeats the initial timer's tick logic, so both timers show time and
                        // progress the same way.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Example: with duration 35, 17500 ms left gives 17500 / 350 =
                                    // 50, and the full 35000 ms gives 100, so progress runs from
                                    // 100 down to 0.
                                    final int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            public void onFinish() {
                                onCountdownFinish();
                            }
                        }.start();
                        //VOZ AL REANUDAR CONTADOR
                        if(sharedPref.getBoolean("voz", true)){
                            String instruccion = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(instruccion);
                        }

                    }
                });
//BUTTON PAUSAR EJERCICIO
        ImageView stopCounter = findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer is cancelled on its next tick, and timeRemaining
        // keeps the value from the tick before.
        stopCounter.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        if(sharedPref.getBoolean("voz", true)){
                            String instruccion = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(instruccion);
                        }
                        isPaused = true;

                    }
                });
//BUTTON RETROCEDER EJERCICIO
        ImageView lest = findViewById(R.id.left);
        // Skipping back speaks the pause phrase with the current exercise name, opens Pause_10
        // without a transition animation and finishes this screen; isCanceled stops any further
        // ticks.
        lest.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        if(sharedPref.getBoolean("voz", true)){
                            String pausa = getResources().getString(R.string.pausa);
                            String next = ejercicioName;
                            ttsManager.initQueue(pausa + next);
                        }
                        Intent i = new Intent(MainActivity10.this, Pause_10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                });
//BUTTON SIGUIENTE EJERCICIO
        ImageView ritgh = findViewById(R.id.right);
        // Skipping forward mirrors the back button but announces ejercicioNext and opens Pause_11,
        // the same screen that the natural end of the count leads to.
        ritgh.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        if(sharedPref.getBoolean("voz", true)){
                            String pausa = getResources().getString(R.string.pausa);
                            String next = ejercicioNext;
                            ttsManager.initQueue(pausa + next);
                        }
                        Intent i = new Intent(MainActivity10.this, Pause_11.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
//BUTTON CERRAR CANCELAR
        ImageView cnclar = findViewById(R.id.buttonClose);
        // The close dialog pauses the count; its close and continue buttons only dismiss it, so
        // the user resumes with the continue button.
        cnclar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogCerrarRutina(MainActivity10.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });
//BUTTON SHARE
        ImageView compartir = findViewById(R.id.buttonShare);
        // Sharing pauses the count and sends a plain-text store link through the system chooser.
        compartir.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });

        //PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its filled part sits at the opposite end from
        // the default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //VOZ (TEXT TO SPEECH)
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // 35 * 1000 = 35000 ms, computed as an int and widened to long.
        long itime = duration * 1000;

        // The initial countdown ticks every 100 ms. When paused or cancelled, a tick cancels the
        // timer rather than skipping it, so a stopped count restarts only through the continue
        // button or onStart.
        countDownTimer = new CountDownTimer(itime, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update UI with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Stop the timer when paused or canceled
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate, so the GIF also resumes after
        // returning from another screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue button's logic, restarting from timeRemaining and
            // speaking the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was actually running is stopped here and flagged for resume; a count
        // the user had already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //SONIDO PITO FINAL DEL CONTADOR
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        Intent i = new Intent(this, Pause_11.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    //BANNER ADDS
    private void setUpBottomBanner() {

        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        // The listener callbacks are empty, so load results have no effect on the screen.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
            }
        });

    }
    /**
     * Lifecycle calls are forwarded to the ad view so it pauses, resumes and is released along
     * with the activity.
     */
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

    //DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog at once; callers create it only for that effect and
         * keep no reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on an outside tap or back press, with the
            // count still paused.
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
                public void onClick(View view) {

                    // Exiting marks the step cancelled, so neither ticks nor onStop restart the
                    // count, then returns to Clase9ActivityEntreno5 and finishes this screen.
                    isCanceled = true;
                    Intent i = new Intent(getApplicationContext(), Clase9ActivityEntreno5.class);
                    startActivity(i);
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
