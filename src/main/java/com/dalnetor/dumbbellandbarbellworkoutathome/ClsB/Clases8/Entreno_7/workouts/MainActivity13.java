/*
 * Runs one timed 35-second exercise step of a workout. It shows the exercise GIF and title, counts
 * down with a progress bar and spoken cues, then moves on to the pause screen Pause_14. Pausing is
 * cooperative: buttons and lifecycle callbacks set isPaused or isCanceled, and the running timer
 * cancels itself on its next tick. timeRemaining keeps the last ticked value so the continue
 * button can start a fresh timer from there. onStop and onStart pair up through resumeOnStart to
 * suspend and resume a running countdown. Ads are loaded or shown only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the timer state shared between the two timer bodies, the click handlers and the lifecycle
 * callbacks. Only one CountDownTimer is referenced at a time, because continuing cancels the old
 * one before replacing it.
 */
public class MainActivity13 extends AppCompatActivity {

    /**
     * Exercise length in seconds (35). It is also the base of the progress divisor, where duration
     * * 10 turns milliseconds into a percentage.
     */
    private  int duration;
    private TextView textView;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * Read by onTick: when this flag or isCanceled is true, the timer cancels itself on its next
     * tick instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a still-running timer stops on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it. A countdown paused by
     * the user stays paused after the screen comes back.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;

    ////////////////////////subscripciones

    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Subscription flags live in their own preference file (mode 0, private). This is separate
     * from the default preferences that hold the voz and pito settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored flag is treated as not subscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    //////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicioNext is read from the same string resource as ejercicioName, so the cue spoken
        // when moving forward names this exercise.
        ejercicioName = getResources().getString(R.string.man_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_4);
        ejercicioGif = "man_m2_4.gif";
        ejercicioVideo = "7dN7GGlBHP4";
        ejercicioNext = getResources().getString(R.string.man_m2_4);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_02); //color

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF asset is read fully into memory for the view. If it can't be opened, the
        // exception is swallowed and the screen runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException err) {
        }


        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);

        // Final copies of the exercise strings as they stand at this point, for use by the info
        // click handler below.
        final String finalEjercicioName ;
        final String finalEjercicioDesc;
        final  String finalEjercicioGif;
        final String finalEjercicioVideo;

        finalEjercicioName = ejercicioName;
        finalEjercicioDesc = ejercicioDesc;
        finalEjercicioGif = ejercicioGif;
        finalEjercicioVideo = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next tick. Because
                // onStop then sees the timer as paused, returning from the detail screen leaves
                // the countdown stopped until continue is pressed.
                isPaused = true;
                Intent myIntent = new Intent(MainActivity13.this, DetailActCls.class);
                myIntent.putExtra("titulo", finalEjercicioName);
                myIntent.putExtra("desc", finalEjercicioDesc);
                myIntent.putExtra("gif", finalEjercicioGif);
                myIntent.putExtra("video", finalEjercicioVideo);
                startActivity(myIntent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds, parsed to int. 35 gives a 35000 ms countdown and a progress
        // divisor of 350.
        String tim = "35";

        duration = Integer.parseInt(tim);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet entrenoGiantSet = new DialogInfoGiantSet(MainActivity13.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner, and the nested biyearly and yearly checks only
        // hide it again. With the monthly flag false, the banner is loaded whatever the other two
        // flags hold.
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Restarts from the last ticked value rather than the full duration. For example,
                // pausing at 20400 ms left resumes a 20400 ms timer showing 20.
                long duration = timeRemaining;

                // The old timer is cancelled first, so the old and new timers don't both update
                // the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Seconds are truncated, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Integer progress: 35000 / (35 * 10) = 100 at the start and 17500 /
                            // 350 = 50 halfway, falling toward 0.
                            int progress = (int) (millisUntilFinished / (MainActivity13.this.duration * 10));
                            progressBar.setProgress(progress);

                            // Capturar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el temporizador si se presiona el botón de cancelación
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voz preference defaults to true, so cues are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String snPause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(snPause);
                }
            }
        });

        //***********************************Funciones Pausa

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String snPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(snPause);
                }
                // Only the flag is set here; the timer itself stops on its next tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Sets isCanceled as well as isPaused, so the old timer stops ticking once this
                // screen is finishing. Left goes back to Pause_13 announcing this exercise's name;
                // right goes to Pause_14, like the natural finish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String snPause = getResources().getString(R.string.pausa);
                    String nextExer = ejercicioName;

                    ttsManager.initQueue(snPause + nextExer);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) turns off the switch animation so the screens
                // swap in place. finish() drops this screen from the back stack.
                overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String snPause = getResources().getString(R.string.pausa);
                    String nextExer = ejercicioNext;

                    ttsManager.initQueue(snPause + nextExer);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });



        ImageView closeClass = (ImageView) findViewById(R.id.buttonClose);
        closeClass.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {

                // The constructor builds and shows the dialog itself, so the instance isn't kept.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareClass = (ImageView) findViewById(R.id.buttonShare);
        shareClass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the exercise and offers a fixed text message through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sendMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Inicializar el ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Crear una instancia del manejador de TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Establecer la duración del temporizador en milisegundos
        long duration = 1000 * this.duration;

        // First run: 1000 * 35 = 35000 ms with a 100 ms tick. The body matches the continue
        // handler's timer.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (MainActivity13.this.duration * 10));
                    progressBar.setProgress(progress);

                    // Capturar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador si se presiona el botón de cancelación
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //Cargar interstical
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener loads a new ad each time one is closed, so another is ready for the next
        // exit. The first load is requested below.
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
        // Always restarts the GIF, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which rebuilds the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and flagged for resuming; a paused or cancelled
        // one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed (){
        // super isn't called, so Back opens the exit confirmation and pauses the countdown instead
        // of leaving.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation, built and shown entirely in its constructor. Close and Continue only
     * dismiss it, leaving the countdown paused as the caller set it; Exit leaves the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase8ActivityEntreno7, shows the interstitial unless the monthly
                    // flag is set, then cancels and finishes this screen.
                    startActivity(new Intent(MainActivity13.this.getApplicationContext(), Clase8ActivityEntreno7.class));

                    // Only the monthly flag decides whether the interstitial is shown. Setting
                    // isCanceled stops the countdown on its next tick.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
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
     * Natural end of the countdown: clears the bar and plays the whistle if the pito preference
     * (default true) allows it. It then announces the pause plus ejercicioNext and replaces this
     * screen with Pause_14.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String snPause = getResources().getString(R.string.pausa);
            String nextExer = ejercicioNext;

            ttsManager.initQueue(snPause + nextExer);

        }

        startActivity(new Intent(this, Pause_14.class));
        overridePendingTransition(0, 0);
        MainActivity13.this.finish();
    }



    /**
     * Registered as a test device on every banner and interstitial request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;


    /**
     * Called only when the monthly flag is false. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;

        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        this.mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user returns to your app
                // after clicking an ad.
            }
        });
    }




    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the AdView so the banner pauses, resumes and is
        // released with the screen. The banner is found in onCreate in every case, so these calls
        // also run on a hidden, unloaded banner.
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
     * Builds a fresh request each time. It is called once in onCreate and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }




}
