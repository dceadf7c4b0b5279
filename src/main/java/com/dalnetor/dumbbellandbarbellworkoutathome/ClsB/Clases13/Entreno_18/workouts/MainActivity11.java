/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF read
 * from assets, and a 35-second countdown with a progress bar and seconds text, then opens the
 * Pause_12 screen when the count ends. Buttons and lifecycle callbacks steer the countdown only
 * through the isPaused and isCanceled flags and the timeRemaining value, which every timer tick
 * reads and writes; continuing builds a new timer from timeRemaining. Spoken cues and a whistle
 * play when the default preferences "voz" and "pito" allow them, and ads appear unless the stored
 * monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed through addTestDevice to both AdRequests built in this class, the banner one and the
     * interstitial one.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private long timeRemaining = 0; //Amount of time left in millis
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts the count by
     * clicking the continue button; it is cleared before that click so the restart happens once.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    /**
     * Separate preference file holding the subscription flags; the voice and whistle switches are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE ="MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a user with no stored flag is treated as not
     * subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Bloqueamos la orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name, the next-exercise text, the asset GIF file name and the video id are fixed
        // here and reused by the detail screen and the spoken cues.
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";
        ejercicioNext = getResources().getString(R.string.barra_m8_7);

        // Final copies let the anonymous click listeners below capture these values.
        final String ejercicio = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Imagen
        ImageView viewTitle = findViewById(R.id.image);
        viewTitle.setImageResource(R.drawable.clases_b_09);

        //Titulo
        TextView textTitle = findViewById(R.id.titulo);
        textTitle.setText(ejercicio);

        //Mostrar Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and no animation is shown; the
        // countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Mostrar imagen ejercicio
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        // INFO
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, and the
                // user resumes with the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicio);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds: the first timer runs for duration * 1000 ms, and the
        // progress maths divides by duration * 10.
        duration = Integer.parseInt("35");



        //ICON INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(MainActivity11.this);
            }
        });

        //************************ BANNER *************************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //comprobar si esta suscrito para eliminar o no el banner
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // The banner is loaded only when the monthly flag is false; when that flag is true,
            // the banner is hidden whatever the biyearly and yearly flags hold.
            setUpBottomBanner();
        }


        ImageView buttonContinuar =  findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Also reached from onStart through performClick when the screen returns after
                // onStop interrupted the count.
                gifImageView.startAnimation();//Anim GIF

                isPaused = false;
                isCanceled= false;

                // A fresh timer is built from the remaining time after the previous one is
                // cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause, leave and close buttons only set these flags, and the timer
                        // stops itself on its next tick, up to 100 ms later.
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            // Integer division drops the fraction, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Progress runs on a 0 to 100 scale. For a 35 s exercise the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on each tick so that a later continue resumes from the last
                            // shown value instead of the full duration.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voz
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Voz
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The timer is not cancelled here; it stops on its next tick after seeing the
                // flag.
                isPaused = true;


            }
        });

        ImageView buttonAtras =  findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                // Both flags stop this timer, and isCanceled also keeps onStop from arming
                // resumeOnStart while this screen finishes.
                isCanceled=true;


                // Voz
                if(sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with no separator added here.
                    String ejercicio_adelante = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(ejercicio_adelante);
                }
                Intent clase20 = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(clase20);
                // The zero transition removes the switch animation, and finish() takes this screen
                // off the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonAdelante =  findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;



                // Voz
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio_adelante = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(ejercicio_adelante);
                }
                // Opens the same screen that the end of the countdown opens.
                Intent clase21 = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(clase21);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        ImageView buttonClose =  findViewById(R.id.buttonClose); //boton cerrar rutina
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count pauses while the dialog is up, and closing the dialog does not restart
                // it; only the continue button does.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(android.content.Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached; they use it only on a click, which is handled
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This first run starts at the full duration; timeRemaining stays 0 until the first tick
        // records a value.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();







        //Interstitial Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so another one is requested for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here; show() is called only from the exit dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the count is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted here; a count the user already paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, since no further tick may run to check the flag while the screen
            // is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the close dialog and pauses the count.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Called only from onFinish of either timer. It clears the bar, plays the whistle and the
     * next-exercise cue when their preferences allow, then replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //Pitido
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz
        if(sharedPref.getBoolean("voz", true)) {
            String ejercicio_adelante = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(ejercicio_adelante);
        }

        Intent intent = new Intent(MainActivity11.this,  Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish(); //cumpla la orden (cierra clase y no se almacena en el histAcual)


    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused even when it is hidden for subscribers.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }



    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }



    //DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Each construction builds and shows a new dialog; the listeners hold the dialog, and the
         * wrapper object is not kept.
         */
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialogCr = new Dialog(ctx);
            //Quitamos el titulo de la ventana
            dialogCr.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Hacemos que el dialogCr se pueda cerrar al pulsar fuera del area
            dialogCr.setCancelable(true);

            //hacemos transparente el fondo
            dialogCr.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // conectamos con el layout
            dialogCr.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // referenciamos los objetos
            final ImageView buttonCerrar = dialogCr.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialogCr.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialogCr.findViewById(R.id.buttonContinuar);

            //llamar al evento clic del boton Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCr.dismiss();
                }
            });

            //llamar al evento clic del boton Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen before this one finishes.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno18.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the count cancelled keeps the paused timer stopped and keeps onStop
                    // from scheduling a resume.
                    isCanceled= true;
                    dialogCr.dismiss();
                    finish();
                }
            });

            //llamar al evento clic del boton Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)

                {
                    // Only closes the dialog; the count stays paused until the continue button is
                    // pressed.
                    dialogCr.dismiss();
                }
            });

            // mostramos el dialogCr
            dialogCr.show();

        }
    }
}
