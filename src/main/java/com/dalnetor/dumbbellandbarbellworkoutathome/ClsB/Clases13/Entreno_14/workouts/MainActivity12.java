/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds with a text readout and a progress bar, then moves on to a
 * rest screen. A pause flag, a cancel flag and the milliseconds left are shared by the button
 * handlers, the lifecycle callbacks and the countdown, which stops itself on the tick after either
 * flag is set. The continue button rebuilds the countdown from the milliseconds left, and onStop
 * and onStart reuse that path to halt and resume it. Voice cues and a whistle depend on settings
 * in the default preferences, while subscription flags in a separate private preferences file
 * decide whether the bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity
{

    /**
     * Bottom ad banner. It is hidden when a subscription flag is set and loaded otherwise, and its
     * pause, resume and destroy follow this activity's lifecycle.
     */
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();

    }

    /**
     * Returns false for any item never saved, so the banner is set up until a flag is written as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    private int duration; /*<- seconds*/
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, detail, share and close handlers, the back key, both arrows and
     * onStop. The running timer checks it on each tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen through the arrows or the exit dialog, and cleared only
     * by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with neither flag set. It is 0 until that
     * first tick, and the continue button starts from this value.
     */
    private long timeRemaining = 0;
    /**
     * The live countdown. The continue button replaces it with a new timer instead of reusing it.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running countdown, so onStart restarts it and leaves a
     * user pause alone.
     */
    private boolean resumeOnStart = false;


    /**
     * Name is used for the title and the left-arrow voice cue; the next name is used for the
     * right-arrow and finish cues. The GIF asset file and video id go to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ImageView imageView;
        TextView tituloDelEjercicio;
        imageView =  this.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        ejercicioName = this.getResources().getString(R.string.barra_m3_4);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m3_4);
        ejercicioGif = "barra_m3_4.gif";
        ejercicioVideo = "QTMg2_gVyXU";
        ejercicioNext = this.getResources().getString(R.string.barra_m3_20);

        tituloDelEjercicio = findViewById(R.id.titulo);
        tituloDelEjercicio.setText(ejercicioName);

        gifImageView  = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes. An
            // IOException is caught and ignored, so onCreate goes on without an animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView toolShowDetailActivity;
        toolShowDetailActivity =   findViewById(R.id.ejer12);
        toolShowDetailActivity.setImageResource(R.drawable.ic_tool_8);
        LinearLayout showDetailClick =  findViewById(R.id.info);
        showDetailClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses first, so onStop finds isPaused set and
                // schedules no resume. On return the user restarts with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });


        sharedPref  = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of this exercise. It must be set before the first countdown is built at the
        // end of onCreate, and it must not be 0, since each tick divides by duration * 10.
        duration = Integer.parseInt("35"); /*<- seconds*/



        ImageView buttonInfo;
        buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(MainActivity12.this);
            }
        });


        // ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when any of the monthly, biyearly or yearly flags is true. An ad is
        // requested only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else
            {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else
                {
                    setUpBottomBanner();
                }
            }
        }


        ImageView contineBoton = findViewById(R.id.continuar);
        contineBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Restarts from timeRemaining rather than the full duration, so a pause resumes
                // where it stopped. Both flags are cleared first, or the new timer would cancel
                // itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start/resume the countdown timer with the updated time remaining
                final long remaining = timeRemaining;
                // Cancelling the old timer keeps two timers from ticking and both writing
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if (isPaused || isCanceled)
                        {
                            // Stop the countdown if it's paused or canceled
                            cancel();
                            return;
                        }
                        // Whole seconds, rounded down: 34999 ms shows 34.
                        textView.setText(String.valueOf((millisUntilFinished / 1000) ));
                        // Progress falls from 100 at the start to 0. With duration 35 the divisor
                        // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //VOZ AL PRESIONAR EL BOTON EMPEZAR
                if (sharedPref.getBoolean("voz", true )){
                    // Reached when the "voz" setting is true or was never saved. The cue is queued
                    // on the speech manager built near the end of onCreate.
                    final String PAUSA = MainActivity12.this.getResources().getString(R.string.sn_weiter);
                    String command = PAUSA;
                    ttsManager.initQueue(command);
                }
            }
        });



        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //VOZ AL PRESIONAR EL BOTON PAUSA
                if (sharedPref.getBoolean("voz", true )){
                    final String PAUSA = MainActivity12.this.getResources().getString(R.string.sn_pause);
                    String command = PAUSA;
                    ttsManager.initQueue(command);
                }
                // Pausing only sets the flag. The timer notices on its next tick, within 100 ms,
                // and cancels, which leaves timeRemaining at the last tick's value.
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;//Variable que hace pausar el conteo del ejercicio (lo que me debe durar el ejercicio)
                isCanceled = true;
                //Expresión voz
                if (sharedPref.getBoolean("voz", true )){
                    String comando = MainActivity12.this.getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioName;
                    comando = comando + nombreEjercicio;
                    ttsManager.initQueue(comando);
                }
                //PASADO A LA ACTIVIDAD DE PAUSA
                Intent myIntent = new Intent(MainActivity12.this,Pause_12.class);
                startActivity(myIntent);
                MainActivity12.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;//Variable que hace pausar el conteo del ejercicio (lo que me debe durar el ejercicio)
                isCanceled = true;
                //Expresión voz
                if (sharedPref.getBoolean("voz", true )){
                    String comando = MainActivity12.this.getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioNext;
                    comando = comando + nombreEjercicio;
                    ttsManager.initQueue(comando);
                }
                //PASADO A LA ACTIVIDAD DE PAUSA
                Intent myIntent = new Intent(MainActivity12.this,Pause_13.class);
                startActivity(myIntent);
                MainActivity12.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose;
        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses. The dialog's continue button only dismisses
                // it, so the countdown stays paused until this screen's continue button is
                // pressed.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare;
        buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends plain text through the system chooser. The countdown is paused first
                // because the chooser covers this screen.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains in the opposite visual direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Built before the first countdown starts. The voice cues in the listeners and in
        // onCountdownFinish all go through this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 seconds become 35000 ms, and ticks come every 100 ms.
        long time_in_miliseg = duration * 1000;
        // totaltime * 1000 (5 sec: 5000)
        countDownTimer = new CountDownTimer(time_in_miliseg, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (isPaused || isCanceled)
                {
                    // Stop the countdown if it's paused or canceled
                    cancel();
                    return;
                }
                textView.setText(String.valueOf((millisUntilFinished / 1000) ));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }


    /**
     * The GIF animates only while the activity is visible. A countdown paused by onStop resumes
     * here; one the user paused stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the continue button's handler reuses its flag reset and its rebuild of
            // the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is paused and marked for resume here. One already paused
        // or canceled is left as is. Cancelling directly stops it without waiting for the next
        // tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly. It shows the same exit dialog as the close button and
        // pauses.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows an exit confirmation dialog inside its constructor, so callers only create
     * an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context actividad) {
            final Dialog dialog = new Dialog(actividad);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it like the close icon, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The timer stops on its next tick before the home screen opens. The dialog is
                    // then dismissed and this activity finished.
                    isCanceled = true;
                    // The workout's home screen opens before this activity finishes.
                    Intent home = new Intent(getApplicationContext(),Clase13ActivityEntreno14.class);
                    startActivity(home);
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Runs when the countdown reaches zero unpaused. The bar is set to 0 because the last tick can
     * leave a small value. The whistle and the voice cue, each on by default, play before the rest
     * screen opens and this activity finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //Pito TERMINO
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        //Expresión voz
        if (sharedPref.getBoolean("voz", true)){
            String comando = getResources().getString(R.string.pausa);
            String nombreEjercicio = ejercicioNext;
            comando = comando + nombreEjercicio;
            ttsManager.initQueue(comando);
        }
        Intent myIntent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();

    }



    /**
     * Requests and loads an ad into the bottom banner. It is called only from onCreate when no
     * subscription flag is set, and the listener's callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // set listener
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
        // The banner's own resume, pause and destroy are forwarded only when the layout lookup in
        // onCreate returned a view.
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
