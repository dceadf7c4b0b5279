/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF, then counts down with a progress bar and optional spoken cues, and opens Pause_2
 * when the time runs out. The countdown and its UI listeners share the isPaused, isCanceled and
 * timeRemaining fields: any pause action sets a flag, the running timer cancels itself on its next
 * tick, and Continuar builds a new timer from the saved remaining time. onStop and onStart use
 * resumeOnStart so that only a countdown interrupted by leaving the screen resumes on its own.
 * Banner and interstitial ads are shown unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that store the sound and voice options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the preferences are looked up again on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so any product id with no saved value counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes to disk synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    /**
     * Set once in onCreate and then read by the click listeners and by onCountdownFinish.
     */
    String  ejercicioDesc,ejercicioVideo, ejercicioGif ,ejercicioNext;


    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last timer tick; Continuar restarts from this value, and it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0; // tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Becomes true only when onStop interrupts a countdown that is still running; onStart clears
     * it and resumes.
     */
    private boolean resumeOnStart = false;


    /**
     * Seconds; multiplied by 1000 for the timer length and by 10 for the progress divisor.
     */
    private int duration; // duración de la cuenta regresiva en segundos
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;


    private TextView textView;

    private TTSManager ttsManager = null;


    String ejercicioName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Definir como vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // cada layer llama a sus datos
        ejercicioName = this.getResources().getString(R.string.man_m7_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = this.getResources().getString(R.string.man_m7_1);


        // Define los datos pertenecientes a la clase y su respectivo ID, esto hay que cambiarlo en relacion a la cantidad de ejercicios
        //Imagen fondo
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        //titulo ejercicio
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName); //titulo


        // parte gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if the asset cannot
        // be opened, the view stays without an animation and the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //LLEVA A DETALLE DEL EJERCICIO
        final String titu = ejercicioName ;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //ejerc herramienta
        ImageView standingButton = (ImageView) findViewById(R.id.ejer1);//conectar id grafico
        standingButton.setImageResource(R.drawable.ic_tool_8);
        //INFO PRE ENTRENO
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        // Pausing here lets the timer cancel itself; because isPaused is already true when onStop
        // runs, the countdown does not resume on return.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                gifImageView.stopAnimation(); // Pausa el GIF al hacer clic en el botón
                isPaused = true;//pausa rutina conteo
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //pito
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración fija de la cuenta regresiva
        duration = Integer.parseInt("35"); //tiempo ejercicio

        // BOTON CLASE DE INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it, so the reference is never used afterwards.
                DialogInfoClase9Entreno4 dialogInfoClase13Entreno1 = new DialogInfoClase9Entreno4(MainActivity1.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the inner checks only hide it
        // again. Otherwise the banner is loaded.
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

        // Configura el botón "Continuar"
        ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation(); // Reanuda el GIF al hacer clic en el botón
                isPaused = false;
                isCanceled = false;
                // Any previous timer is cancelled first, so two timers never drive the same views;
                // the new one runs only for the milliseconds that were left.
                long timeRemainingToUse = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingToUse, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing does not stop the timer directly: the next tick, within about
                        // 100 ms, sees a flag, cancels, and returns before timeRemaining is
                        // overwritten.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Integer percent of the full duration left; with duration 35 the divisor
                        // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                        int progress = (int) ((millisUntilFinished / (duration * 10)));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) { // TTSButton is set on in the options
                        String text_weiter = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text_weiter);
                    }


            }
        });

        //boton pausa
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Pausa el GIF al hacer clic en el botón
                if (sharedPref.getBoolean("voz", true)) { // TTSButton is set on in the options
                        String text_pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text_pause);
                    }

                // timeRemaining keeps the value from the last tick before this flag was seen,
                // which is the point Continuar resumes from.
                isPaused = true;
            }
        });

            //boton regresar
        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is also set, so a later onStop will not schedule an automatic resume.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation(); // Pausa el GIF al hacer clic en el botón
                isPaused = true;
                isCanceled = true; // Cancela la cuenta regresiva
            }
        });

        //boton salto
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the current timer cancel itself on its next tick before the rest
                // screen opens.
                isPaused = true; // Pausa la cuenta regresiva
                isCanceled = true; // Cancela la cuenta regresiva

                if (sharedPref.getBoolean("voz", true)) {
                        String text_pausa = getResources().getString(R.string.pausa);
                        String Ejerciciosiguiente = ejercicioNext;
                        ttsManager.initQueue(text_pausa + Ejerciciosiguiente);
                    }


                // Pasa a la pausa
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });


        //boton cerrar class activity
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose); //boton cerrar
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so dismissing the dialog leaves the countdown paused until
                // Continuar.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation(); // Pausa el GIF al hacer clic en el botón
                isPaused = true; // Pausa la cuenta regresiva


            }
        });

        //BOTON COMPARTIR
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Pausa el GIF al hacer clic en el botón
                isPaused = true; // Pausa la cuenta regresiva
                // Plain-text share of the store listing through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" ;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //progreso del tiempo
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipped by 180 degrees, so the bar drains from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before any listener can be clicked, since the pause, continue and skip handlers
        // queue speech through it.
        ttsManager = new TTSManager(); //voz
        ttsManager.init(this); //voz
        // The first countdown runs duration * 1000 ms (35000) and ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                        return;
                    }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) ((millisUntilFinished / (duration * 10)));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Interstitial AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });


        requestNewInterstitial();
    }

    /**
     * The GIF restarts whenever the screen becomes visible. A countdown paused by onStop resumes;
     * one the user paused stays paused until Continuar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Reanuda el GIF
        gifImageView.startAnimation();
        // Cleared before the click so a later onStart does not resume twice; performClick runs the
        // Continuar listener, which also speaks its voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets marked for resume; a user pause or a cancel
        // stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detiene el GIF
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation dialog instead of leaving, and pauses the countdown
        // while it is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation(); // Pausa el GIF al hacer clic en el botón
        isPaused = true; // Pausa la cuenta regresiva
    }

    // FUNCIONES
    // Codigo para notificar que la cuenta regresiva ha terminado
    private void onCountdownFinish() {
        // On completion: clears the bar, plays the whistle if the "pito" preference allows it,
        // speaks the pause text joined to the next exercise name, then opens Pause_2.
        progressBar.setProgress(0);
        // Sonido campana
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); // Play sound when count stops
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text_pause = getResources().getString(R.string.pausa);
            String Ejerciciosiguiente = ejercicioNext;
            // The two strings are joined with no separator, so any spacing has to come from the
            // resources.
            ttsManager.initQueue(text_pause + Ejerciciosiguiente);
        }

        // Inicia pausa Activity no borrar
        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing keeps Back on the rest screen from returning to this exercise.
        finish();
    }
    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the banner;
        // both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }


    /*
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, so this guard matters only if a lifecycle callback
        // runs before it is set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }



    /*
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    /*
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private InterstitialAd mInterstitialAd;



    /**
     * Exit confirmation dialog, built and shown entirely by its constructor; Cerrar and Continuar
     * only dismiss it, while Salir leaves the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside or Back also dismisses the dialog and, like Continuar, leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Clase13ActivityEntreno11, which is the screen the user returns to
                    // after leaving this exercise.
                    Intent intent = new Intent(MainActivity1.this.getApplicationContext(), Clase13ActivityEntreno11.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads do not change the result.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Salir sets isCanceled, then dismisses the dialog and finishes this activity.
                    isCanceled = true; // Cancela la cuenta regresiva
                    dialog.dismiss();
                    finish();
                }
            });
            // Dismissing does not restart the timer; the countdown stays paused until the screen's
            // Continuar button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Each call sends a new ad request with the same test device; it is called once in onCreate
     * and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
