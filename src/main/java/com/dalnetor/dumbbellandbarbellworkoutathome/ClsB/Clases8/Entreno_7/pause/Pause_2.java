/*
 * Runs a ten-second get-ready countdown before the next exercise of a giant-set routine, showing
 * that exercise's title, animated GIF and picture, then opens MainActivity2 when the countdown
 * ends. Pause, Continue, Info, Share, Close, Back and the arrow buttons all steer the countdown
 * through the shared isPaused and isCanceled flags. A click sets a flag, and the running timer
 * cancels itself on its next tick, leaving timeRemaining at the last value shown. Continue, and
 * onStart after an interrupted run, build a new timer from timeRemaining. The bottom banner is
 * loaded, and the interstitial shown, only when the stored monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The click listeners and both timer subclasses are inner classes that read and write these fields
 * directly, so every handler and lifecycle method sees the same flags, timer and remaining time.
 */
public class Pause_2 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate; every spoken exercise name and pause or continue phrase
     * on this screen goes through this one instance, and only when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    // Indicates if the timer is paused
    private boolean isPaused = false;
    // Indicates if the timer is canceled
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. A resumed timer
     * starts from this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown and cleared by onStart, so a
     * countdown the user paused stays paused when the screen comes back.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It sets the start time and also scales the progress value in
     * each tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences, read for the "pito" whistle and "voz" voice switches. Both count as on
     * when the key is absent.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner; //CÓDIGO ANUNCIO BOTTOM BANNER
    private InterstitialAd mInterstitialAd; //CÓDIGO ANUNCIO INTERSTICIAL
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";//INICIO declaración para dispositivo entorno de prueba
    String ejercicioName; //VARIABLES NOMBRE DE EJERCICIO
    String ejercicio0Name; //VARIABLES NOMBRE DE EJERCICIO
    String ejercicioDesc; //VARIABLES DESCRIPCIÓN DEL EJERCICIO
    String ejercicioGif; //VARIABLES NOMBRE DE GIF
    String ejercicioVideo; //VARIABLES CÓDIGO DEL VIDEO
    //CÓDIGO INICIO PREFERENCIAS SUSCRIPCIÓN
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Opens the preference file in mode 0, which is private to the app. It holds one boolean per
     * subscription product id.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }
    /**
     * Falls back to false when the id was never saved, so a user with no stored record is treated
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);

    }

    /**
     * commit() writes synchronously, so the flag is already stored when this method returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productId, value).commit();
    }//CÓDIGO FIN PREFERENCIAS SUSCRIPCIÓN

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//BLOQUEO GIRO PORTRAIT
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //CÓDIGO INICIO DATOS POR EJERCICIO
        ejercicio0Name = this.getResources().getString(R.string.barra_m2_1); //NOMBRE EJERCICIO ANTERIOR
        ejercicioName = this.getResources().getString(R.string.barra_m2_4); //NOMBRE DEL EJERCICIO
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m2_4); //DESCRIPCIÓN DEL EJERCICIO
        // The same asset name is read into the GIF view below and also passed to the info screen.
        ejercicioGif = "barra_m2_4.gif"; //GIF DEL EJERCICIO
        ejercicioVideo = "lnQN-X_h2qE"; //VIDEO DEL EJERCICIO
        //CÓDIGO FIN DATOS POR EJERCICIO

        //CÓDIGO INICIO CAMBIO DE TITULO BOTÓN INFO PARTE 1
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //CÓDIGO INICIO GIF DEL EJERCICIO DESDE ASSETS
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If it cannot be opened, the IOException leaves
            // the GIF view empty and onCreate carries on with the rest of the screen.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //CÓDIGO INICIO CAMBIO DE ICONO BOTÓN INFO PARTE 1
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        //CÓDIGO INICIO FOTO  POR EJERCICIO
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_02);

        //CÓDIGO INICIO DATOS PARA BOTÓN INFO PARTE 2
        String titulo1 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        //CÓDIGO INICIO LLAMADO A ACTIVITY DE INFO DEL EJERCICIO
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting isPaused makes the countdown stop itself on its next tick. Because
                // onStop then finds isPaused set, resumeOnStart stays false, and the user has to
                // press Continue after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                //CÓDIGO INICIO ENVÍO INFO BOTÓN INFO EJERCICIO PARTE 3
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner); //CÓDIGO CARGA ANUNCIO BOTTON BANNER

        //CÓDIGO INICIO SI TIENE DE SUSCRIPCIÓN NO MOSTRAR ANUNCIOS
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE); //DESACTIVAR ANUNCIO BOTTOM BANNER AQUI

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE); //DESACTIVAR ANUNCIO BOTTOM BANNER AQUI

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE); //DESACTIVAR ANUNCIO BOTTOM BANNER AQUI
                }
            }

        } else {
            //CÓDIGO INICIO SETEO ID BOTTOM BANNER
            setUpBottomBanner();
        }//CÓDIGO FIN TIENE SUSCRIPCIÓN
        //CÓDIGO ANUNCIOS FIN
        //INICIO CAMBIAR TEXTO
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //INICIO TIMER 10 seg
        String timerLength = ("10");
        // Parsing the fixed "10" gives 10 seconds, so startTimeInMilis below is 10 000 ms.
        duration = Integer.parseInt(timerLength);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar so that it fills and drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);//Start Text To Voice
        long startTimeInMilis = 1000 * duration;

        //INICIO INFO EJERCICIO
        ImageView buttonReps = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonReps.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only pauses. Nothing here resumes the countdown; that is left to the Continue
                // button.
                new DialogInfoGiantSet(Pause_2.this);
            }
        });
        // Ticks every 100 ms. While running it shows whole seconds and a progress value, so 7 450
        // ms left shows "7" with progress 74. Once either flag is set, the next tick cancels the
        // timer without touching timeRemaining.
        countDownTimer = new CountDownTimer(startTimeInMilis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 is 100 here, so 10 000 ms maps to 100 and 0 ms maps to 0. For
                    // any duration, the start value duration * 1000 divided by duration * 10 is
                    // always 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Plays the whistle and speaks the next exercise name, each according to its
            // preference, then empties the bar. It opens MainActivity2 with no transition
            // animation, and finishAffinity also closes the activities below this one in the task
            // that share its affinity.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textName = ejercicioName;
                    ttsManager.initQueue(textName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        //INICIO BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Creating DialogCerrarRutina shows the dialog. Its Continue and close buttons
                // only dismiss it, so the countdown stays paused until the screen's own Continue
                // is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //INICIO SHARE BUTTON
        ImageView Share = (ImageView) findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way as the info buttons, with no automatic
                // resume afterwards.
                isPaused = true;
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });
        //INICIO CONTINUAR
        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //INICIO VOZ CONTINUAR
                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textPause);
                }

                //INICIO RESUME ANIMACION Y TIMER
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last saved remainder, after cancelling the
                // paused one. isCanceled is cleared first, or the new timer would stop on its first
                // tick.
                long totalTime = timeRemaining;
                // Cancelling the old timer first keeps two timers from running together, for
                // example when Continue is pressed while the countdown is already running.
                // Otherwise each timer would reach onFinish and open MainActivity2.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, but starts from
                // timeRemaining. Paused at 6 300 ms, the new timer runs 6.3 s, and the bar resumes
                // from 63.
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    public void onTick(long millisUntilFinished) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textName = ejercicioName;
                            ttsManager.initQueue(textName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //INICIO PAUSAR
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the flag is set here. The timer stops on its next tick, at most about 100
                // ms later, and keeps the last timeRemaining for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                //CÓDIGO AUDIO
                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
            }
        });
        //CÓDIGOS INICIO RETROCEDER Y AVANZAR PARTE 1
        //INICIO BOTON RETROCEDER
        ImageView retroceder = (ImageView) findViewById(R.id.left);
        retroceder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cancels itself instead of
                // reaching onFinish and opening MainActivity2 over the screen just started. They
                // also stop onStop from setting resumeOnStart.
                isPaused = true;
                isCanceled = true;
                //INICIO VOZ EJERCICIO ANTERIOR
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name and opens MainActivity1. finish() closes
                    // only this activity, unlike finishAffinity when the countdown runs out.
                    String textName = ejercicio0Name;
                    ttsManager.initQueue(textName);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //INICIO BOTON AVANZAR
        ImageView avanzar = (ImageView) findViewById(R.id.right);
        avanzar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //INICIO VOZ EJERCICIO
                if (sharedPref.getBoolean("voz", true)) {
                    // Jumps straight to the screen that onFinish would open, announcing the same
                    // exercise name without waiting for the countdown.
                    String textName = ejercicioName;
                    ttsManager.initQueue(textName);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CÓDIGOS INICIO INTERSTICIAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The interstitial is created and loaded on every start whatever the subscription flags
        // hold; only showing it depends on the flag, in the exit dialog.
        mInterstitialAd.isLoaded();
        // Prepare the Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener(){

            // Loading a new ad after one is closed keeps an ad ready for the next show call.
            public void onAdClosed() {
                // Load the next interstitial.

                requestNewInterstitial();

            }
        });

        requestNewInterstitial();//SOLICITUD DE ANUNCIO
        //CÓDIGO FIN ANUNCIO INTERSTICIAL
    }//CÓDIGO FIN PRINCIPAL
    //INICIO ACTIVIDAD ANIMACION INICIO
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first launch, when resumeOnStart is still false and
        // the countdown is already running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Continue handler, so the resume also speaks the continue
            // phrase when voice is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    //INICIO ACTIVIDAD ANIMACION STOP
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is really running gets interrupted. Here cancel() stops it at once
        // instead of waiting for a tick to notice the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //INICIO BOTON BACK
    @Override
    public void onBackPressed() {
        // The back key opens the close dialog and pauses instead of leaving. super.onBackPressed
        // is never called, so leaving only happens through the dialog's exit button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    private void requestNewInterstitial() {

        // Every interstitial request is built with the same test device id as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }


//CÓDIGO INICIO ANUNCIO
private void setUpBottomBanner() {

    //CÓDIGO INICIO PARA DISPOSITIVOS DE PRUEBA
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();

    // The listener set after loading has empty callbacks, so load and close events change nothing
    // on this screen.
    mBottomBanner.loadAd(adRequest);
    mBottomBanner.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdClosed() {
        }
    });

}//CODIGO FIN ANUNCIO

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden, so the banner gets resume,
        // pause and destroy calls in every case.
        if (mBottomBanner != null) {
            mBottomBanner.resume();//Al reanudar el banner
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();//Al pausar el banner
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();//Al destruir el banner
        }
    }
    /**
     * A non-static inner class, so its buttons can reach the activity's flags, preferences,
     * interstitial, startActivity and finish.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so the back key and the close icon both just dismiss it
            // and leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cancelButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar1 = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //CÓDIGO INICIO DESDE AQUI ABRIMOS LA LISTA DEL ENTRENO
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno7.class);
                    startActivity(intent);
                    //CÓDIGO INICIO ABRIR ANUNCIOS DE ACUERDO A LA SUSCRIPCIÓN
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }//CÓDIGO FIN ABRIR ANUNCIOS DE ACUERDO A LA SUSCRIPCIÓN

                    //CÓDIGO FIN ANUNCIO INTERSTICIAL
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }


}
