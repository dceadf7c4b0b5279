/*
 * Runs one timed exercise screen: it shows the exercise's title and looping GIF, counts down 35
 * seconds with a reversed progress bar, and then moves on to a pause screen. One CountDownTimer at
 * a time drives the display, and it reads the shared isPaused and isCanceled flags. Every
 * pause-type action (buttons, dialogs, leaving the screen) only sets those flags. The timer then
 * cancels itself on its next tick and keeps the last live value in timeRemaining, and the continue
 * button rebuilds a fresh timer from that value. Voice prompts go through TTSManager, and ads are
 * shown unless a subscription flag is stored in the private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    // Progress Bar
    private ProgressBar progressBar;
    private TextView textView;

    // TTS
    private TTSManager ttsManager = null;

    // Duration
    private int duration;

    // Chequear Pause y Cancelado
    private boolean isPaused = false;
    /**
     * Set together with isPaused whenever the exercise is left (left/right buttons, Salir in the
     * dialog), so a running timer stops on its next tick and does not restart by itself.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left as of the last tick that ran while not paused. It stays 0 until the
     * first such tick, and the continue button restarts the countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes the countdown
     * only in that case and not after a user pause.
     */
    private boolean resumeOnStart = false;

    // Imagen Gif
    private GifImageView gifImageView;

    // Nombre ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Default app preferences, holding the "voz" (voice prompts) and "pito" (whistle) settings.
     * Both count as true when missing. Subscription flags live in the separate PREF_FILE store
     * instead.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the private preference store (mode 0) whose boolean entries, keyed by subscription
     * id, decide whether ads are shown.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //get shared preference file
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //get shared preference edit object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    //get subscription values from preference
    public boolean getSubscribeItemValueFromPref(final String sku) {
        // A subscription id that was never saved reads as false, so a fresh install counts as
        // unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(sku, false);
    }

    //save subscribed values to preference
    public void saveSubscribeItemValueToPref(final String sku, boolean value) {
        // commit() writes synchronously on the calling thread, and its success result is discarded
        // here.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientacion de Pantalla
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The orientation is locked before the layout is inflated, so the screen is built only in
        // portrait.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        // These effectively-final local copies are what the info-button listener captures for the
        // DetailActCls extras. Later changes to the fields would not reach that intent.
        String titu = ejercicioName;
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        String des = ejercicioDesc;
        ejercicioGif = "man_m3_5.gif";
        String g = ejercicioGif;
        ejercicioVideo = "i4hJLPsjNgU";
        String v = ejercicioVideo;
        // Name of the following exercise. It is spoken by the right button and by the end of the
        // countdown, both of which lead to Pause_10.
        ejercicioNext = getResources().getString(R.string.barra_m3_9);

        // Titulo de Imagen
        ImageView miImage = (ImageView) findViewById(R.id.image);
        miImage.setImageResource(R.drawable.clases_b_09);

        //titulo ejercicio
        TextView miTextView = (TextView) findViewById(R.id.titulo);
        miTextView.setText(ejercicioName);

        // GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory for GifImageView. If the asset cannot be
            // opened, the IOException is swallowed and the view simply stays without animation.
            byte[] data = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(data);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Ejercicio
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        //Botón INFO
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Se detiene el GIF
                gifImageView.stopAnimation();
                // Pausing here makes the running timer cancel itself within one 100 ms tick while
                // the detail screen is open. Returning does not resume it unless the countdown was
                // still running at onStop.
                isPaused = true;

                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);

                //Creamos la información a pasar entre actividades
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);

            }
        });

        // Fetched before the timer starts and before any listener can fire, because the voice and
        // whistle checks in the callbacks read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration
        duration = Integer.parseInt("35");

        //Botón INFO cuadro info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Se detiene el GIF
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno3(MainActivity9.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true. The nested checks only repeat
        // the same GONE, so the monthly flag alone chooses between hiding and loading the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            //Set up bottom banner
            setUpBottomBanner();
        }

        //Botón CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reanudar cuenta atrás
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Get the remaining duration
                long totalTime = timeRemaining;

                // The old timer is cancelled first so two timers never tick at once and write the
                // display and timeRemaining in turn.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built from timeRemaining rather than the full duration. For example, a pause at
                // 20400 ms restarts a 20400 ms countdown that still ticks every 100 ms.
                countDownTimer = new CountDownTimer(totalTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0..100 for a 35-second duration: the
                            // divisor is 35*10 = 350, so 35000 ms gives 100, 17500 ms gives 50 and
                            // 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar la cuenta atrás
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //Pregunta voz activa para decir continuar
                if (sharedPref.getBoolean("voz", true)) {

                    // Spoken only when voice prompts are on. onStart also reaches this through
                    // performClick, so an automatic resume is announced too.
                    String pausa = getResources().getString(R.string.sn_weiter);
                    String finalMessage = pausa;
                    ttsManager.initQueue(finalMessage);
                }

            }
        });


        //Botón PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Se detiene el GIF
                gifImageView.stopAnimation();

                //Pregunta voz activa para decir Pausa!
                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.sn_pause);
                    String finalMessage =  pausa;
                    ttsManager.initQueue(finalMessage);
                }

                // The pause button does not cancel the timer itself. It relies on the next tick
                // seeing isPaused and calling cancel(), and timeRemaining keeps the last value
                // shown.
                isPaused = true;

            }
        });


        //Botón Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so a tick that is already queued cancels the
                // timer instead of updating the screen or reaching onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                //Pregunta voz activa para decir el ejercicio actual
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String fn = ejercicioName;
                    String finalMessage = pausa + fn;
                    ttsManager.initQueue(finalMessage);
                }

                // Going back leads to Pause_9, the pause before this exercise. finish() removes
                // this screen, so Back from there cannot return to a stale timer.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Botón Right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                //Pregunta voz activa para decir siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String fn = ejercicioNext;
                    String finalMessage = pausa + fn;
                    ttsManager.initQueue(finalMessage);
                }

                // Same exit as onCountdownFinish minus the whistle: the next-exercise name is
                // announced and Pause_10 replaces this screen with no transition animation.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Botón CLOSE cuadro cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Pausing here means that closing
                // the dialog with X or Continuar leaves the countdown stopped until the continue
                // button is pressed.
                new DialogCerrarRutina(MainActivity9.this);
                // Se detiene el GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Se detiene el GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing before the share chooser keeps the countdown from running out while the
                // user is in the chooser. The fixed share text is sent as plain text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Obtener ProgressBar y TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180); // CUENTA REGRESIVA

        textView = (TextView) findViewById(R.id.timer);

        // Inicializar manager de voz
        ttsManager = new TTSManager();

        // TTSManager is set up before the first countdown starts. Voice prompts from any callback
        // rely on it being non-null.
        ttsManager.init(this);


        // Iniciar cuenta atrás
        long totalTime = duration * 1000;

        countDownTimer = new CountDownTimer(totalTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same calculation as in the continue listener, so a resumed countdown carries
                    // on from the same bar position where the pause left it.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar la cuenta atrás
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is created with the application context. Its first load is requested at
        // the end of onCreate, and only the Salir path in the close dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close, so a later show has a fresh ad rather than the one already
        // used.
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

        // Start the GIF animation
        gifImageView.startAnimation();

        // The flag is cleared first so that one stop/start cycle resumes only once. The resume
        // reuses the continue listener, which restarts the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resuming. A countdown already
        // paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // Stop the GIF animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. It shows the close dialog
        // and pauses the countdown like the close button.
        new DialogCerrarRutina(this);
        // Se detiene el GIF
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from whichever timer reaches zero. The bar is set to 0 because the last tick can
     * leave a small non-zero value, then the whistle and voice prompts run if enabled and Pause_10
     * replaces this screen.
     */
    private void onCountdownFinish() {
        // Countdown finished

        progressBar.setProgress(0);

        //Pito al terminar la cuenta atrás
        if (sharedPref.getBoolean("pito", true)) {
            //Pito
            SoundPool.playWhistle(getApplicationContext());
        }
        //Pregunta voz activa para decir siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String fn = ejercicioNext;
            String finalMessage = pausa + fn;
            ttsManager.initQueue(finalMessage);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. The listener callbacks are empty, so load
        // and close events have no effect here.
        final AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBanner);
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
        // The banner view comes from the layout in onCreate. The null checks in these lifecycle
        // methods skip the ad calls if the view is absent.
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

    /**
     * Builds a new request each time, with the same test-device id as the banner, and is used for
     * both the first load and the reload after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Wraps a one-off dialog whose constructor builds and shows it. Instances are not kept, so
     * each call opens a new dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the rounded or custom shape of the dialog
            // layout show instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            //BOTÓN CERRAR
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // X and Continuar only dismiss the dialog. isPaused stays true, so the user must press
            // the continue button to restart the countdown.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir opens the workout list, shows the interstitial unless the monthly flag
                    // is set, and cancels the countdown, then dismisses the dialog and finishes
                    // this activity.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno11.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else{
                        mInterstitialAd.show();
                    }
                    // Marking the screen as cancelled before finish() means any tick still pending
                    // cancels the timer instead of reaching onCountdownFinish and opening
                    // Pause_10.
                    isCanceled = true;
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

            // The dialog is cancelable, so Back or an outside tap also dismisses it without
            // changing the paused state.
            dialog.show();

        }
    }
}
