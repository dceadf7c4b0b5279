/*
 * Runs one timed exercise screen: it loops the exercise GIF from assets, counts down 35 seconds on
 * a text label and a progress bar, and when time runs out plays optional whistle and voice cues,
 * then hands over to Pause_2 and closes itself. Pausing works only through the shared isPaused and
 * isCanceled flags, which each timer's onTick checks; a timer that sees either flag cancels
 * itself, and timeRemaining keeps the last value it showed. Resuming builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause a running countdown and restart it.
 * Banner and interstitial ads are set up unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Created in onCreate before the first timer starts, so every click handler and
     * onCountdownFinish can use it without a null check.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on each tick that runs while neither flag is set; the continue
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it. A countdown the
     * user had already paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. It is both the timer total (duration * 1000 ms) and the divisor
     * that scales ticks into progress values.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;

    //Definición objetos para Anuncios
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //Definición objetos para Subs
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in the private preference file PREF_FILE, not in the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any product id that was never saved, so ads show unless a purchase flag
     * was written as true.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId,false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value){
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName=getResources().getString(R.string.man_m3_1);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif="man_m3_1.gif";
        ejercicioVideo="HApp2x3oACg";
        ejercicioNext=getResources().getString(R.string.man_m3_1);

        ImageView fondo=findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_03);
        final TextView Titulo= findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is swallowed and the screen keeps working
            // without the animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies so the anonymous click listener can capture them; they become the extras
        // for the detail screen.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        ImageView ejer1=findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen sets isPaused first. onStop then sees a paused timer
                // and leaves resumeOnStart false, so the user must tap continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent start = new Intent(MainActivity1.this, DetailActCls.class);
                start.putExtra("titulo", titu);
                start.putExtra("desc", des);
                start.putExtra("gif", gif);
                start.putExtra("video", video);
                startActivity(start);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds: the first timer runs 35000 ms and progress is divided by 350.
        duration = Integer.parseInt("35");
        ImageView infoclases= findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity1.this);
            }
        });

        //Definición de objetos para los Anuncios e información de la publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Desabilita los anuncios si esta suscrito
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }
        ImageView continuar= findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags and replaces any existing timer with one built from
                // timeRemaining. This is also the path onStart takes through performClick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 turns the time left into a value from 100
                            // down to 0. With 35 s, 17500 ms gives 17500 / 350 = 50, and the label
                            // shows 17500 / 1000 = 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing never stops a timer directly; the next tick that sees a flag
                            // cancels it, so timeRemaining stays at the last unpaused tick.
                            cancel(); // Cancel the timer when paused or canceled
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" setting defaults to true, so the voice cue plays until the user turns
                // it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String custom = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(custom);
                }
            }
        });

        ImageView pausa= findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String custom = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(custom);
                }
                // Only the flag is set here; the running timer stops itself on its next tick.
                isPaused = true;
            }
        });

        ImageView atras= findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused means onStop will not schedule a resume
                // while the close dialog is open.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView adelante= findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the current countdown through the flags, then opens Pause_2 without
                // calling finish, so this activity stays on the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause=getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pause+ejercicioNext);
                }
                Intent next_exercise = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(next_exercise);
                // Passing 0, 0 turns off the transition animation between the exercise and pause
                // screens.
                overridePendingTransition(0, 0);
            }
        });

        // Boton para cerrar la rutina
        ImageView closed= findViewById(R.id.buttonClose);
        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView shareexercises= findViewById(R.id.buttonShare);
        shareexercises.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent =  new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Referencias a los objetos visuales
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the draining progress value shrinks the bar from the opposite end
        // to the default.
        progressBar.setRotation(180 );
        textView = findViewById(R.id.timer);

        // Inicializa los motores de voz
        ttsManager = new TTSManager();

        ttsManager.init(this);
        // Con este metodo asignamos el tiempo a ejercitar un objeto.
        int total = duration * 1000;
        // First countdown, ticking every 100 ms. Its onTick and onFinish match the timer built by
        // the continue button, and the two must be changed together.
        countDownTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the timer when paused or canceled
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Funciones que inicializan Un anuncio Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here, and the close listener requests a new one each time an
        // ad is dismissed, so one is ready for the next exit.
        mInterstitialAd.setAdUnitId(getResources().getString (R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking the continue view in code, which also restarts the GIF, rebuilds
            // the timer and replays its voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is running, and cancels it directly because no further
        // tick may arrive while the screen is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog instead of leaving. It pauses without setting
        // isCanceled, so the routine is left only through the dialog's exit button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuadro de dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Building an instance shows the dialog at once; no reference is kept. Because it is
         * cancelable, back or a tap outside dismisses it, and the timer stays paused until
         * continue is tapped.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 makes the window background transparent, so only the layout's
            // own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar= dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);
            // Accion del boton para cerrar el dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Accion para cerrar y salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen first, then shows the interstitial only when the
                    // monthly flag is false, and finishes this activity.
                    Intent salir= new Intent(getApplicationContext(), Clase12ActivityEntreno3.class);
                    startActivity(salir);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //No mostrar anuncios
                            }
                        }
                    }
                    else{
                        // Muestra un anucio Interstitial de tamaño completo
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish makes any tick still pending cancel its
                    // timer instead of updating the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Accion del boton para retornar a la rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    // Despues de cumplir el tiempo del contador se deben hacer las siguientes acciones:
    private void onCountdownFinish() {
        // Clears the bar because the last tick may have left it just above zero.
        progressBar.setProgress(0);
        // The whistle follows the "pito" setting, which defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause=getResources().getString(R.string.pausa);
            // Speaks the pause phrase followed by the next exercise name, then starts Pause_2 and
            // finishes, so this screen is not kept on the back stack.
            ttsManager.initQueue(pause+ejercicioNext);
        }
        Intent pause = new Intent(this, Pause_2.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        finish();
    }

    // Funcion que inicializa banner publicidad
    private void setUpBottomBanner() {
        // Each banner request includes the test device id set in DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events have no effect here.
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
        // Null checks guard the banner lifecycle calls. They pass the activity's resume, pause and
        // destroy on to the banner.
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
    //Funcion para inicializar anuncio Interstitial proporcionando una nueva solicitud
    private void requestNewInterstitial() {
        // Builds a new request on every call; it is called once in onCreate and again after each
        // interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
