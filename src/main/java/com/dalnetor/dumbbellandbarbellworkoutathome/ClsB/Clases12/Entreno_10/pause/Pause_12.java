/*
 * Shows a 60-second rest countdown before the next exercise, with that exercise's title, looping
 * GIF, background image, and ads unless a subscription flag is stored. onCreate builds everything
 * and starts a CountDownTimer. Each tick updates the seconds text and a progress bar and records
 * timeRemaining. When the timer ends, it optionally whistles and speaks the exercise name, opens
 * MainActivity12 and closes the task's activities. Every button that leaves or interrupts the
 * screen sets isPaused (and isCanceled when navigating away), and the running timer cancels itself
 * at its next tick. Continue, and onStart after an interrupted onStop, build a fresh timer from
 * timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * PAUSE ACTIVITY
 */

public class Pause_12 extends AppCompatActivity {

    //Variables
    private int duration;

    /**
     * Default shared preferences holding the "pito" and "voz" toggles; every read here defaults to
     * true, so sound and speech stay on until a false value is stored.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Set by info, share, close, back, pause, left, right and onStop, and cleared only by the
     * continue button; the tick callbacks read it to decide whether to cancel themselves.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right, dialog exit) and cleared by continue. It
     * keeps the timer from running and stops onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick; continue restarts the countdown from here
     * instead of from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when the timer was actually running, so onStart resumes automatically
     * only after an interruption the user did not choose.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken only by the left button; ejercicioName is the title, is spoken when
     * the countdown ends or when right is pressed, and is passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /*
    SUBSCRIPTION
    */

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE with mode 0, the private mode, through the application context, so every
     * call reads the same stored subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for a key never saved, so a device with no stored purchase is treated as
     * unsubscribed and shown ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref (String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /*
        ON CREATE
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //bloquear en vertical
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Strings de cada ejercicio
        ejercicio0Name = getResources().getString(R.string.barra_m2_17); //Solo para el left
        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        // The asset name serves twice: it is read from assets for the animation here and sent
        // unchanged to the detail screen.
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";

        //Pongo texto
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //gifImageView
        gifImageView = findViewById(R.id.gifImageView);
        //inputSteam
        InputStream inputstream = null;
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the file
        // cannot be opened or read, the IOException is swallowed and the screen runs without
        // animation.
        try {
            inputstream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputstream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin GIF se sigue sin animacion
        }

        //Agrego icono y le paso el color
        ImageView imageEvent = findViewById(R.id.ejer12);
        imageEvent.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its pixels with the red colour resource.
        imageEvent.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen de Fondo
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        /*
        BOTON INFO
        */
        final String titulo = ejercicioName;
        // Final copies let the anonymous click listener below capture the values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the animation and pausing before opening the detail screen means the
                // timer cancels itself at its next tick. Because isPaused is already true, onStop
                // will not arm resumeOnStart, so after returning the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_12.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        /*
         ADD BANNER
        */
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Se comprueba si se compró monthly (Desactiva Banner)
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            // Reached only when the monthly flag is false; only then is a banner ad requested.
            setUpBottomBanner();
        }


        // Texto de preparacion
        final TextView textPreparate = findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        //Se inicializa
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 60-second rest; duration is used for the target time and to scale the progress
        // bar.
        String exerciseDuration = "60";
        duration = Integer.parseInt(exerciseDuration);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the shrinking progress drain from the opposite side.
        progressBar.setRotation(180); //rotar el progreso 180
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Initialised with this activity; every later spoken cue goes through this instance.
        ttsManager.init(this);


        /*
        BOTON INFO CLASES
         */
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown from its constructor; the countdown stays paused after it
                // closes until continue is pressed.
                new DialogInfoClase9Entreno2(Pause_12.this);
            }
        });



        /*
          Cuenta regresiva
         */

        //Valor a contar
        long milliSecondsTargetTime = duration*1000;

        // Ticks every 100 ms, so the display and progress update about ten times a second.
        countDownTimer = new CountDownTimer(milliSecondsTargetTime, 100) {
            public void onTick(long millis) {
                // The timer checks the flags on each tick and cancels itself, so a pause set
                // elsewhere takes effect within one 100 ms tick.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value: 59,950 ms shows 59.
                    textView.setText(String.valueOf(millis / 1000));
                    // millis / (duration * 10) maps the remaining time to 0–100: 60000 / 600 = 100
                    // at the start, and 30000 / 600 = 50 halfway.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Whistle and speech are independent; either, both or neither may play before
                // moving on.
                if (sharedPref.getBoolean("pito", true)){  //SET PARA EL PITO
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){ //SET VOZ
                    String sText = ejercicioName;
                    ttsManager.initQueue(sText);
                }

                progressBar.setProgress(0);
                Intent nextActivity = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity12 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        /*
        BOTON CERRAR
         */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only pauses; the dialog decides whether to leave or stay paused.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        /*
        BOTON COMPARTIR
         */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system chooser; the timer stays
                // paused while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        /*
        BOTON CONTINUAR
         */
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)){ //SET VOZ
                    String sText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick rather than from the full 60 s, so the bar
                // and text continue where they stopped.
                long milliSecondsTargetTime = timeRemaining;

                // The previous timer must be cancelled first: with isPaused now false, a
                // still-running old timer would keep ticking and finishing alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one should be made to
                // both.
                countDownTimer = new CountDownTimer(milliSecondsTargetTime, 100) {
                    public void onTick(long millis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millis / 1000));
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){  //SET PARA EL PITO
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sText = ejercicioName;
                            ttsManager.initQueue(sText);
                        }

                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        /*
        BOTON PAUSE
        */
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flags the pause; the timer cancels itself at its next tick, and
                // timeRemaining keeps the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){ //SET VOZ
                    String sText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sText);
                }
            }
        });


        /*
        BOTON LEFT
         */
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops and onStop does not arm an
                // automatic resume while the previous screen opens.
                isPaused = true;
                isCanceled = true;

                //Nombre
                if (sharedPref.getBoolean("voz", true)){ //SET VOZ
                    String sText = ejercicio0Name;
                    ttsManager.initQueue(sText);
                }

                Intent intent = new Intent (Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish rather than finishAffinity, so only this screen closes when stepping back
                // to MainActivity11.
                finish();
            }
        });


        /*
        BOTON RIGHT
        */
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to MainActivity12 without the
                // whistle.
                isPaused = true;
                isCanceled = true;

                // Nombre
                if (sharedPref.getBoolean("voz", true)){ //SET VOZ
                    String sText = ejercicioName;
                    ttsManager.initQueue(sText);
                }

                Intent intent = new Intent (Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        /*
         Instanciar el AD InterstitialAd
          */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        /*
         Al cerrar el intersticial se carga otro
          */
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so a later exit has an ad ready.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    //Metodos para inicar los GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, whether or not the countdown
        // resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue listener as if tapped: it speaks the resume cue, clears both flags
            // and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here; it is cancelled directly, and
        // resumeOnStart records that onStart should continue it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /*
    BOTON BACK
     */
    @Override
    public void onBackPressed() {
        // Back does not close the screen; it pauses and asks through the close-routine dialog
        // instead.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * DIALOG BOX CON CERRAR RUTINA
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // The dialog can be dismissed with back or an outside tap, and ColorDrawable(0) makes
            // its window background transparent so the custom layout's shape shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView exitImage = dialog.findViewById(R.id.buttonCerrar);
            Button exitTraining = dialog.findViewById(R.id.buttonSalir);
            Button continueTraining = dialog.findViewById(R.id.buttonContinuar);


            //Boton Cerrar
            exitImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // continue.
                    dialog.dismiss();
                }
            });

            // Boton Salir
            exitTraining.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Clase12ActivityEntreno10 first, then shows the interstitial on top
                    // unless the monthly flag is set. It then marks the screen canceled and
                    // finishes it.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno10.class));

                    // Se comprueba si se compró monthly (Desactiva intersticial)
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Boton Continuar
            continueTraining.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /*
     ADD INTERSTICIAL
     */
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the interstitial and banner requests built in this activity.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Builds a new request each time; it is called once from onCreate and again after every
     * interstitial close.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /*
    ADD BANNERS
    */
    private void setUpBottomBanner() {
        // Loads the bottom banner once; it is called only when the monthly flag is false.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Forwards the activity's resume, pause and destroy to the banner so its loading and
        // refreshing follow the screen's lifecycle.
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
