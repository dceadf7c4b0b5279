/*
 * Runs one timed exercise screen. It shows the exercise title, a GIF loaded from assets and a
 * 40-second countdown with a text readout and a progress bar, and it speaks or whistles cues
 * depending on the "voz" and "pito" preferences. The pause, resume, back-arrow, close and back-key
 * handlers share the isPaused and isCanceled flags, which every timer tick reads to decide whether
 * to update the screen or cancel itself. Resuming starts a new timer from the saved timeRemaining.
 * Banner and interstitial ads are loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {




    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds, set once in onCreate; it also serves as the divisor that scales
     * the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back-key handlers. A running timer cancels itself
     * at its next tick once this is true, so pausing needs no direct cancel call.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the back arrow or the exit dialog. Like isPaused, it stops the
     * timer at its next tick, and only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused or canceled; resume builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Holds the most recently created timer, so resume and onDestroy cancel that one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Default preferences, read for the "voz" speech and "pito" whistle switches; both default to
     * true when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * Full-screen ad that the exit dialog shows to users without the monthly flag; a new one is
     * requested each time one is closed.
     */
    private InterstitialAd mInterstitialAd;

    ///////////Variables necesarias para adType Banner
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file that holds the subscription flags, kept apart from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Exercise data set in onCreate and handed to the detail screen.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /////Para las suscripciones/////

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    ///////Editar los valores de las SharedPrefs//////////
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref (String key_subcribed){
        return getPreferenceObject().getBoolean(key_subcribed,false);
    }

    public void saveSubscribeItemValueToPref(String key_subscribed, boolean yourValue) {
        // commit() writes synchronously, so the flag is stored before this returns.
        getPreferenceEditObject().putBoolean(key_subscribed, yourValue).commit();
    }

    /// Fin suscripciones ///


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // Configuração dos dados do exercício atual (nome, descrição, GIF e vídeo)
        ejercicioName = getResources().getString(R.string.z53);
        ejercicioDesc = getResources().getString(R.string.Desc_z53);
        // Asset file name read below through getAssets().
        ejercicioGif = ("z53.gif");
        ejercicioVideo = ("aKRixbyS1wE");
        ///////////////////////////////Altera el nombre del ejercicio////////////////////////////
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        ///////////////////////////////Cambia la imagen del ejercicio////////////////////////////
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_01);
        ///////////////////////////////Cambia el gif del ejercicio////////////////////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed, the GIF stays empty and the
        // rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener(){
            // Stops the GIF, pauses the timer and opens DetailActCls with the extras "titulo",
            // "desc", "gif" and "video".
            @Override public void onClick(View arg0){
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this , DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ///////////////////////////////Cambia la imagen abajo del timer////////////////////////////
        ((ImageView) findViewById(R.id.ejer15)).setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //////////////////////////////Get the duration////////////////////////////////////////////
        duration = Integer.parseInt("40");

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View arg0){
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the construction of DC1ActM5 with this activity matters; the object is not
                // kept.
                new DC1ActM5(M15.this);
            }
        });


        /////////// Banner Suscripciones /////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true. The nested biyearly and yearly
        // checks only set the same GONE state again, so those flags alone don't hide it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // A banner request is made only on this branch.
            setUpBottomBanner();
        }
        /////////// Fin Banner Suscripciones /////////

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View arg0){
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Definir isCanceled como falso al hacer clic en el botón de continuar
                ////////////////////////Inicia Cuenta Regresiva/////////////////////////
                long remainingDuration = timeRemaining; // Definir el tiempo restante
                // Each resume starts a fresh timer from the saved timeRemaining instead of
                // restarting the old one. Any earlier timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Passes 100 as the tick interval; on each tick ms holds the time still left.
                countDownTimer = new CountDownTimer(remainingDuration, 100) {
                    public void onTick(long ms) {
                        // Pausing is detected here, lazily: the timer keeps running until this
                        // check sees a flag and cancels it, leaving timeRemaining at the last
                        // value written.
                        if (!isPaused && !isCanceled) { // Verificar si el temporizador está pausado o fue cancelado
                            // Integer division truncates, so 39950 ms shows "39".
                            textView.setText(String.valueOf(ms / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000
                            // gives 50 and 399 gives 0. The value falls from 100 to 0 over the
                            // run.
                            int value = (int) (ms / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = ms; // Guardar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si está pausado o fue cancelado
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                ////////////////////////Voz que dice del botón play/////////////////////////
                if (sharedPref.getBoolean("voz", true)) {
                    String resumeVoice = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any click can be
                    // handled.
                    ttsManager.initQueue(resumeVoice);
                }
            }
        });
        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener(){
            // Pausing only sets the flag and stops the GIF; the timer cancels itself on its next
            // tick.
            @Override public void onClick(View arg0){
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseVoice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseVoice);
                }
                isPaused = true;
            }
        });
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View arg0){
                // Both flags are set so any running timer cancels itself instead of ticking on
                // after this screen closes.
                isPaused = true;
                isCanceled = true; // Definir isCanceled como verdadero al hacer clic en el botón de regresar
                ////////////////////////Voz que dice del botón back/////////////////////////
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseVoice = getResources().getString(R.string.pausa);
                    String nombreRutina = ejercicioName;
                    // Joins the pause phrase and the exercise name directly, with no separator
                    // added.
                    ttsManager.initQueue(pauseVoice + nombreRutina);
                }
                // Regresar al exercicio de trás cerrando el exercicio actual
                Intent i = new Intent(M15.this, P15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        (findViewById(R.id.right)).setVisibility(View.GONE);

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View arg0){
                // Building DialogCerrarRutina also shows it. The timer stays paused after the
                // dialog is dismissed until resume is pressed.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View arg0){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the app that receives the plain-text share.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the value drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 * 1000 = 40000 ms; the int product is widened to long.
        long totalDuration = duration * 1000;
        // The first timer starts as soon as the screen is created, without waiting for the resume
        // button, and uses the same tick logic as the resume timer.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long ms) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(ms / 1000));
                    int value = (int)(ms / (duration * 10));
                    progressBar.setProgress(value);
                    timeRemaining = ms; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        /// Inicia Ad Full ///
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a new ad after one closes so a later exit can show another.
                requestNewInterstitial();
            }
        });
        // Initial load so an ad may be ready before the exit dialog is used.
        requestNewInterstitial();
    /// Finaliza Ad Full ///




    }

    @Override protected void onStart() {
        super.onStart();
        // Ties the GIF animation to the activity being visible, paired with onStop.
        gifImageView.startAnimation();
    }

    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The back key doesn't leave directly: it opens the exit dialog and pauses, the same as the
     * close button.
     */
    @Override public void onBackPressed(){
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches its end. It resets the bar, shows the end text, stops the
     * GIF and plays the whistle and speech cues if enabled.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String endVoice = getResources().getString(R.string.end);
            ttsManager.initQueue(endVoice);
        }
    }

    // Inicia Banner Abajo
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID through addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and both callbacks are empty.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }
    // Finaliza Banner Abajo
    ///////////////Aplicar los PausedResume y Destroyed/////////////////////////////////
    @Override
    public void onResume() {
        // The null checks in these lifecycle methods cover the banner reference before it is
        // assigned; pause, resume and destroy are forwarded to it.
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
        // Only the last created timer needs cancelling, because resume cancels the earlier one
        // before replacing it.
        countDownTimer.cancel();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    ///////////////////////////Final de Aplicar los PausedResume y Destroyed//////////////////////////////////
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds, wires and shows the exit dialog entirely in its constructor; callers don't keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context a){
            final Dialog dialog = new Dialog(a);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the back key or a touch outside dismisses it like the X button,
            // and the timer stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Configuración de los elementos del diálogo
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View arg0){
                    dialog.dismiss();
                }
            });

            // Returns to C1ActM5, shows the interstitial when the monthly flag is false, then
            // closes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View arg0){
                    Intent i = new Intent(getApplicationContext(), C1ActM5.class);
                    startActivity(i);

                    // Same rule as the banner: only the monthly flag decides, and the inner checks
                    // have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Definir isCanceled como verdadero al hacer clic en el botón de salir
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View arg0){
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
