/*
 * Runs one timed exercise step of a routine. It shows the exercise's GIF from assets, counts down
 * 50 seconds on a text view and a reversed progress bar, and can speak cues through TTSManager.
 * When time runs out it moves on to P10; the left and right buttons jump to P9 or P10 at once.
 * Play, pause, the info screens, the close dialog and onStop/onStart all coordinate through the
 * shared isPaused, isCanceled, timeRemaining and resumeOnStart fields. Banner and interstitial ads
 * are used only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    /**
     * Opens the private preference file PREF_FILE; mode 0 is Context.MODE_PRIVATE.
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
     * Returns false for a subscription key that has never been stored, so a fresh install counts
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_name) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item_name, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String item_name, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item_name, value);
        editor.commit();
    }

    // Objeto de ProgressBar global
    private ProgressBar progressBar;
    // Objeto de TextView global
    private TextView textView;
    // Objeto de tiempo en segundos global
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes a running timer cancel itself on its next tick, and isCanceled marks that the
     * step is being left; the continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused, and the starting point when
     * the countdown is rebuilt; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it only in that case.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;String ejercicioDesc;String ejercicioGif;String ejercicioVideo;String ejercicioNext;

    private InterstitialAd mInterstitialAd;

    private com.google.android.gms.ads.AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

// INFO EJERCICIO
        ejercicioName = getResources().getString(R.string.z87);ejercicioDesc = getResources().getString(R.string.Desc_z87);
        // ejercicioGif names an asset file read below, and ejercicioNext is appended to the spoken
        // cue when moving on.
        ejercicioGif="z87.gif";ejercicioVideo="C3TrNDt-qIY";ejercicioNext = getResources().getString(R.string.z90);
// INFO EJERCICIO

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_18);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before being handed to the view; if it cannot be
        // opened, the view just shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        // APERTURA INFO

// STRING
        final String titulo = ejercicioName;final String desc = ejercicioDesc;final String gif = ejercicioGif;final String video = ejercicioVideo;
// STRING
        {
            ((ImageView) findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);
        }

        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info screen receives the exercise's texts by extra key; the countdown
                // pauses, and the user resumes it with the continue button afterwards.
                Intent myIntent = new Intent(M9.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                M9.this.startActivity(myIntent);


            }
        });

        // Configuración de SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Configuración del tiempo en segundos del ejercio activo
        duration = Integer.parseInt("50");
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases18NoEquip(M9.this);
            }
        });

        // Only the monthly flag decides between hiding the banner and loading it; the nested
        // biyearly and yearly checks are reached only once it is true.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        //BOTON PLAY
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Creación del objeto de la cuenta regresiva cargando desde timeRemaining
                if (countDownTimer != null) {
                    // A paused timer has usually cancelled itself already, but cancelling here as
                    // well ensures two timers never tick at once after repeated presses.
                    countDownTimer.cancel();
                }
                // The new countdown starts from the last recorded remaining time, so resuming
                // after a pause at 23400 ms counts from 23.4 s rather than restarting at 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds are shown truncated, so 49999 ms displays as 49.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progreso de la ProgressBar hacia atrás
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualización de timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelación de la cuenta regresiva
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" setting defaults to true when unset, so cues are spoken unless the
                // user turned them off; ttsManager is created later in onCreate but before any
                // click can be handled.
                if (sharedPref.getBoolean("voz", true)) {
                    String countdownPhrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(countdownPhrase);
                }
            }
        });

        // BOTON PAUSA
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String countdownPhrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(countdownPhrase);
                }
                // The timer stops on its next tick, keeping timeRemaining at the last shown value
                // for the continue button.
                isPaused = true;
            }
        });





        // BOTON LEFT
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Setting both flags stops the countdown from reaching onFinish, which would
                // otherwise also open P10 after this activity has left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String countdownPhrase = getResources().getString(R.string.pausa);
                    countdownPhrase += ejercicioName;
                    ttsManager.initQueue(countdownPhrase);
                }
                Intent i = new Intent(M9.this, P9.class);
                startActivity(i);

                // Passing zero for both animations makes the switch to the previous step
                // immediate, and finish() keeps this step off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BOTON RIGHT
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken cue names the next exercise rather than the current one, matching
                // what the timer's natural finish announces.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String countdownPhrase = getResources().getString(R.string.pausa);
                    countdownPhrase += ejercicioNext;
                    ttsManager.initQueue(countdownPhrase);
                }
                Intent i = new Intent(M9.this, P10.class);
                startActivity(i);

                overridePendingTransition(0, 0);
                finish();
            }
        });



    // Botón de cerrar del timer
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the returned object is
                // not kept; the countdown pauses while it is up.
                DialogCerrarRutina mDialofCerrarRutina = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser; the countdown pauses,
                // and the user resumes it by pressing continue.
                Intent vIntent = new Intent(Intent.ACTION_SEND);
                vIntent.setType("text/plain");
                vIntent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(vIntent, "Share with"));
            }
        });

        // Binding a la progressBar y textView
        progressBar = findViewById(R.id.progressBar);
        // Orientación de la ProgressBar hacia atrás
        progressBar.setRotation(180);
        // Both views must be bound before the first countdown below starts ticking, since every
        // tick writes to them.
        textView = findViewById(R.id.timer);

        // The speech engine is initialised once per activity instance and used by every spoken cue
        // here.
        ttsManager = new TTSManager();
        ttsManager.init(this);

// Creación del objeto de la cuenta regresiva
        long remaining = duration * 1000;
        // The first countdown starts immediately with 50 × 1000 = 50000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(remaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A timer cancels itself on the first tick after a pause or cancel flag is set, up
                // to 100 ms later, and a cancelled timer does not reach onFinish.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progreso de la ProgressBar hacia atrás
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelación de la cuenta regresiva
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // Visualización de anuncios
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id is read from resources; the listener below reloads the ad after each
        // close so a later show has one ready.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested during onCreate so it can load while the exercise
        // runs.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
            // The GIF restarts every time the activity becomes visible, even when the countdown
            // stays paused.
            gifImageView.startAnimation();

        // performClick runs the continue listener, so resuming rebuilds the timer from
        // timeRemaining and may speak the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled and marked for resume here; if the user had paused
        // before leaving, it stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the step directly; it shows the close dialog and pauses the
        // countdown.
        DialogCerrarRutina mDialofCerrarRutina = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog's close icon and continue button only dismiss it; the countdown stays paused
     * until the continue button on the main screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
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

                    // Cl18Act is opened and this activity is finished. The timer is stopped through
                    // isCanceled.
                    Intent myIntent = new Intent(getApplicationContext(), Cl18Act.class);
                    startActivity(myIntent);

                    // The interstitial is shown when leaving only when the stored monthly flag is
                    // false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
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
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from a countdown's onFinish, so it runs once the full time has elapsed without a
     * pause or cancel. It zeroes the bar, whistles if "pito" (default true) is set, announces the
     * next exercise and moves on to P10 like the right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String countdownPhrase = getResources().getString(R.string.pausa);
            countdownPhrase += ejercicioNext;
            ttsManager.initQueue(countdownPhrase);
        }
        Intent skipIntent = new Intent(M9.this, P10.class);
        startActivity(skipIntent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds a banner request that registers DEVICE_ID as a test device and loads it into the
     * bottom banner view.
     */
    private void setUpBottomBanner() {
        String testDeviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(testDeviceId)
                .build();

        // Banner Ad
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both of its callbacks are empty.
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
        // Resume Ad
        if (mBottomBanner != null) {
            // Banner lifecycle calls are forwarded from the activity; the null check covers a
            // layout that lacks the banner view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause Ad
        if (mBottomBanner != null) {
            // Pausing the banner stops its activity while this screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy Ad
        if (mBottomBanner != null) {
            // Destroying the banner releases its resources when the activity ends.
            mBottomBanner.destroy();
        }
    }

    /**
     * Each interstitial request also registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        // ID de dispositivo de test
        String testDeviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(testDeviceId)
                .build();
        // Se carga el anuncio intersticial
        mInterstitialAd.loadAd(adRequest);
    }
}
