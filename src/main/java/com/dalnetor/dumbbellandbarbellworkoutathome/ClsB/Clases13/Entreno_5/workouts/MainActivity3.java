/*
 * Runs one timed giant-set exercise screen. It shows the exercise title and a looping GIF from the
 * app's assets, then counts down 35 seconds in 100 ms ticks with a text readout and a circular
 * progress bar. When the countdown ends it moves on to Pause_4; the left and right buttons jump to
 * Pause_3 or Pause_4 at any time. Pausing only sets the shared isPaused and isCanceled flags,
 * which the running timer checks on each tick. Resuming builds a fresh timer from timeRemaining,
 * and onStop and onStart reuse that path to suspend and resume when the screen is hidden.
 * Subscription booleans in a private preference file decide whether ads are used, and voice cues
 * and a whistle follow the voz and pito settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Texts for the current exercise, set in onCreate; ejercicioNext names the exercise announced
     * when moving forward, by the right button or at the end of the countdown.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so changing it
     * rescales both the timer and the bar together.
     */
    private int duration;

    //----------------------------------------------------
    private GifImageView gifImageView;
    /**
     * Created near the end of onCreate, after the listeners are attached; no click can reach a
     * listener before onCreate returns, so the listeners never see it null.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the exercise; a running timer cancels itself on its next
     * tick, at most about 100 ms later, while this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or closing; together with isPaused it keeps onStop from
     * arming an automatic resume.
     */
    private boolean isCanceled = false;
    //----------------------------------------------------
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    //----------------------------------------------------


    //----------------------------------------------------
    public static final String PREF_FILE = "MyPrfDB"; //Esta es la clave del sharePreference para guardar la compra.
    //-------------------------------------------------------------------------------------------//
    private SharedPreferences getPreferenceObject() {
        // Mode 0 keeps the file private to the app; the subscription flags live here, separate
        // from the default preferences held in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so ads are used until a purchase flag is
     * saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so a read that follows in this process sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //-------------------------------------------------------------------------------------------//
    /********************************************************************************************/


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicioName = getResources().getString(R.string.man_m8_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_13);
        ejercicioGif = "man_m8_13.gif";
        ejercicioVideo = "PvTe4FS6EcA";
        ejercicioNext = getResources().getString(R.string.man_m8_1);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //--Listener del ícono información del ejercicio segun 'resources/values/strings--//

        final String titulo = ejercicioName;
        // Final copies let the anonymous click listener below capture the exercise data.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView fotoEjercicio2 = findViewById(R.id.ejer3);
        fotoEjercicio2.setImageResource(R.drawable.ic_tool_8);

        //Agregamos el ClickListener al Layout
        LinearLayout info = findViewById(R.id.info);
        // Opening details only sets isPaused; the countdown stops on its next tick and stays
        // stopped after returning, because onStop then finds isPaused already set and does not arm
        // resumeOnStart. The user resumes with the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Al hacer clic crear un Intent hacia DetalleActividad
                Intent detalleActicidad = new Intent(MainActivity3.this, DetailActCls.class);

                //Pasando datos por medio del Intent
                detalleActicidad.putExtra("titulo", titulo);
                detalleActicidad.putExtra("desc", desc);
                detalleActicidad.putExtra("gif",gif);
                detalleActicidad.putExtra("video", video);
                startActivity(detalleActicidad);
            }
        });

        // Default preferences hold the voz and pito switches, each read with true as the default,
        // so voice and whistle are on unless a setting turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //--Capturar el tiempo del primer entreno de la clase--//
        duration = Integer.parseInt("35");

        //--BOTON INFO--//
        ImageView buttonInfo= findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog only receives this activity; the countdown stays paused until the
                // continue button is pressed.
                new DialogInfoGiantSet(MainActivity3.this);
            }
        });

        //----------------------------------------------------
        // Find the adContainer view.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides the outcome here: when it is true the banner is hidden
        // whatever the other two keys hold, and when it is false the banner is loaded.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(monthly){
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(biyearly){
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(yearly){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        //----------------------------------------------------

        //BOTON CONTINUAR
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume the animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // With a pause at 12,300 ms left, timeRemaining holds that value and the new timer
                // runs 12.3 seconds more.
                long millisInFuture = timeRemaining;
                long interval = 100;
                // Cancelling the old timer first keeps two timers from ticking together and both
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, interval) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets flags, so the running timer stops itself on its next
                        // tick, at most about 100 ms later.
                        if (isPaused || isCanceled) {
                            // Pause or cancel the countdown
                            this.cancel();
                        } else {
                            // Integer division truncates, so 34,950 ms shows 34.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress runs from 100 down to 0: millis / (35 * 10) gives 100 at
                            // 35,000 ms, 50 at 17,500 ms and 0 in the last 350 ms.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the time remaining so the countdown can be resumed
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken cue is queued after the timer starts, so speech does not hold back
                // the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String imText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(imText);
                }
            }
        });

        //BOTON PAUSA
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paused the animation
                gifImageView.stopAnimation();

                // Only the flag stops the countdown; the timer cancels itself on its next tick,
                // and timeRemaining keeps the value saved by the last running tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String imText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(imText);
                }
                isPaused = true;
            }
        });

        //--BOTON IZQUIERDA--//
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both flags stop the timer and keep onStop, which runs as this activity leaves,
                // from scheduling a resume.
                isPaused = true;
                isCanceled = true;


                //Voz  Pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String imText = getResources().getString(R.string.pausa);
                    // The announced text is the pause string followed directly by the exercise
                    // name.
                    imText = imText + ejercicioName;
                    ttsManager.initQueue(imText);
                }

                //Accion de Anterior
                Intent actividad = new Intent(MainActivity3.this, Pause_3.class);

                startActivity(actividad);
                // A zero transition swaps screens without animation, and finish removes this
                // screen from the back stack, so back does not return to a stopped countdown.
                overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

        //--BOTON DERECHA--//
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //Voz  Pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String imText = getResources().getString(R.string.pausa);
                    imText = imText + ejercicioNext;
                    ttsManager.initQueue(imText);
                }

                //Accion de Siguiente
                Intent actividad = new Intent(MainActivity3.this, Pause_4.class);

                startActivity(actividad);
                overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

        //--BOTON CERRAR--//
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog is built and shown by its constructor, so the local reference is not
                // used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //--Boton para Compartir PlayStore-App--//
        ImageView  imageView4 = (ImageView) findViewById(R.id.buttonShare);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Sharing also pauses the countdown, which stays paused after returning, as with
                // the info screen.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
// Añadir la siguiente línea para cambiar la dirección de la barra de progreso circular
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is given the activity context; every spoken cue later goes through
        // initQueue.
        ttsManager.init(this);

        //--Duración del countdown del primer entreno
        int millisInFuture = duration * 1000;
        int interval = 100;

        // The first countdown starts as soon as the screen is created and uses the same tick logic
        // as the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, interval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pause or cancel the countdown
                    this.cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the time remaining so the countdown can be resumed
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        //----------------------------------------------------
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean adLoaded = mInterstitialAd.isLoaded();

        // After each close a new ad is requested, so the exit dialog has a fresh ad loading for
        // its next show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //----------------------------------------------------
    }


    /**
     * onStart also runs right after onCreate, when resumeOnStart is still false, so only a return
     * after onStop triggers the resume; performClick reuses the continue handler, including its
     * voice cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended and marked for resume; one the
        // user had already paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it pauses and opens the close dialog, and leaving happens only
     * through that dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called by whichever timer reaches zero. It resets the bar, plays the whistle and voice cue
     * as the settings allow, then opens Pause_4 without animation and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String imText = getResources().getString(R.string.pausa);
            imText = imText + ejercicioNext;
            ttsManager.initQueue(imText);
        }

        Intent actividad = new Intent(this, Pause_4.class);
        startActivity(actividad);
        overridePendingTransition(0, 0);
        finish();
    }




    /**
     * Builds and shows the confirm-exit dialog from its constructor; the close icon and the
     * continue button only dismiss it, leaving the countdown paused as the caller set it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v1) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Returns to the workout screen; the interstitial is shown only when the
                    // monthly key is false, and isCanceled is set before finish so onStop does not
                    // arm a resume.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(monthly){
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(biyearly){
                            boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v2) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    //---------------------------------------------------
    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device; the listener set in onCreate calls this
        // again after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    //---------------------------------------------------

    private void setUpBottomBanner() {
        // Begin loading the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loading starts before the listener is attached, and both listener callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy follow the activity's own lifecycle; the null
        // checks skip them if the view was not found.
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
