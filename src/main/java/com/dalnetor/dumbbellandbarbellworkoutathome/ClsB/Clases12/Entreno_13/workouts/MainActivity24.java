/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise title and an animated
 * GIF loaded from assets, counts down 35 seconds with a text timer and a progress bar, and
 * announces pause, resume and end by text-to-speech and a whistle when the sound settings allow.
 * The running timer and the button handlers share the isPaused and isCanceled flags: any handler
 * that sets one makes the timer cancel itself on its next tick, and the continue button builds a
 * fresh timer from timeRemaining. Leaving goes back to the Pause_24 screen, or through a confirm
 * dialog to the routine screen. Subscription flags in a private preference file decide whether
 * banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set to 35 in onCreate; it is also the base of the progress
     * formula in both timers.
     */
    private int duration;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that leaves or covers the screen, and read by the timer on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is left for good: the left button and the exit button of the close
     * dialog.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it starts at 0 and is where the
     * continue button resumes from.
     */
    private long timeRemaining = 0;
    /**
     * Always points at the newest timer, so the continue button and onDestroy cancel the current
     * one.
     */
    private CountDownTimer countDownTimer;
    private TextView textView;
    private ProgressBar progressBar;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as the test device id to every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for a key that was never saved, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m8_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif = "barra_m8_2.gif";
        ejercicioVideo = "ePEQpEVbALU";

        // These locals shadow the fields, and the rest of onCreate reads them.
        String ejercicioName = this.ejercicioName;
        String ejercicioDesc = this.ejercicioDesc;
        String ejercicioGif = this.ejercicioGif;
        String ejercicioVideo = this.ejercicioVideo;

        ((TextView) this.findViewById(R.id.titulo)).setText(ejercicioName);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        gifImageView =  findViewById(R.id.gifImageView);


        // The whole GIF is read into a byte array before it is handed to the view; if the asset
        // cannot be opened, the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies captured by the info listener and sent as extras to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Informacion del ejercicio al pulsar informacion
        ((LinearLayout) this.findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Pauses the countdown while the detail screen is open; nothing resumes it on
                // return except the continue button.
                isPaused = true;

                // Abre la pantalla en la que se encuentra configurado el DetailActCls
                Intent i = new Intent(MainActivity24.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);


                startActivity(i);

            }
        });

        // Ejercicio.
        ((ImageView) this.findViewById(R.id.ejer24)).setImageResource(R.drawable.ic_tool_8);

        // Cargamos configuracion de sonido.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion del ejercicio
        duration = Integer.parseInt("35");


        ((ImageView) this.findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the info dialog opens.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno5(MainActivity24.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, and the inner yearly checks only
        // hide it again. Without the monthly flag the banner loads, even if another flag is set.
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }
        } else {
            setUpBottomBanner();
        }


        // Continuar el contador de la rutina desde el tiempo restante
        ((ImageView) this.findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first, so two timers never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last saved time. Paused at 12400 ms, the new timer starts at
                // 12400 and the progress continues from 12400/350 = 35.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Si esta pausado o cancelado, detenemos el contador.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Cambiamos el texto del temporizador.
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Same progress formula as the first timer.
                            int timerProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timerProgress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // voz defaults to true, so speech is on unless the setting was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String ab = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ab);
                }

            }
        });



        // Boton para pausar el ejercicio
        ((ImageView) this.findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Decir "PAUSA" si esta configurado el sonido.
                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(a);
                }

                // The timer sees this flag and cancels itself on its next tick; timeRemaining
                // keeps the value for the continue button.
                isPaused = true;

            }
        });


        // Boton para ir a la pantalla de pausa anterior al ejercicio.
        ((ImageView) this.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(a);
                }

                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Zero for both animation resources turns off the transition.
                MainActivity24.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) this.findViewById(R.id.right)).setVisibility(View.GONE);


        // Boton para cerrar la pantalla de la rutina.
        ((ImageView) this.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close dialog also pauses the countdown until the user presses
                // continue on the screen.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Boton para enviar un mensaje utilizando otra aplicacion del celular
        ((ImageView) this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Offers the app's store listing as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The views and the speech manager are created before the timer starts, because the first
        // tick and onCountdownFinish use them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the other side as the progress falls.
        progressBar.setRotation(180);


        // Contador del ejercicio.
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity24.this);

        // Ticks every 100 ms over duration seconds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Si esta pausado o cancelado, detenemos el contador.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Cambiamos el texto del temporizador.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Dividing by duration*10 maps the remaining time onto 100..0. With 35 s,
                    // 35000/350 = 100 at the start and 17500/350 = 50 halfway; the text shows
                    // whole seconds, so 34900 ms shows 34.
                    int timerProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timerProgress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Runs when the helper reports that the countdown is over.
                onCountdownFinish();
            }

        }.start();

        // After each closed interstitial a new one is loaded, so one is ready for the next exit;
        // the first load is requested at the end of onCreate.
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

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible; the countdown flags are not
        // touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back navigation with the close dialog and pauses the countdown.
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the final state: empty bar, end text and stopped GIF, then the whistle if pito is
        // on and speech if voz is on; both settings default to true.
        progressBar.setProgress(0);

        // Cuando se cumple el tiempo decimos FIN.
        String a = getResources().getString(R.string.end);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Sonido fin del ejercicio('PITO').
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Decir "FIN" si esta configurado el sonido.
        if (sharedPref.getBoolean("voz", true)) {
            ttsManager.initQueue(a);
        }
    }

    private void requestNewInterstitial() {
        // Every interstitial request carries the test device id.
        AdRequest adRequest = new AdRequest
                .Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Loads the banner; its listener callbacks have empty bodies.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    // Dialogo que se muestra al presionar para cerrar la rutina.
    private class DialogCerrarRutina {

        // Constructor del cuadro del dialogo.
        private DialogCerrarRutina(Context context) {

            // Building this object shows the dialog at once, and callers keep no reference to it.
            // The close icon and the continue button only dismiss it, so the countdown stays
            // paused.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Boton Salir de la rutina
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Goes to the routine screen; the dialog is dismissed and this one finished at
                    // the end.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno13.class);

                    // Starts the routine screen before this one finishes.
                    startActivity(intent);

                    // Only the monthly flag decides here: the interstitial is shown when it is
                    // unset, the same rule that governs the banner in onCreate.
                    if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Cancelar el cronometro.

                    isCanceled = true;

                    // isCanceled was set just before, so the timer stops on its next tick before
                    // this activity finishes.
                    dialog.dismiss();
                    finish();
            }
        });

        continuar.setOnClickListener(new View.OnClickListener() {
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
        // Pauses and resumes follow the activity lifecycle; the null check covers a banner that
        // was never found.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner activity while the screen is not in the foreground.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer was created last, whether in onCreate or by the continue button.
        countDownTimer.cancel();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
