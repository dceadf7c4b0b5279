/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down from 35 seconds with a text readout and a progress bar, and then moves on to
 * a rest screen. The buttons and lifecycle callbacks write a shared timer state (isPaused,
 * isCanceled, timeRemaining), and each tick reads it and cancels the timer once either flag is
 * set. The start button builds a new timer from timeRemaining. Leaving through skip, a finished
 * countdown or the exit dialog launches the next activity and finishes this one, while spoken
 * cues, a whistle and ads depend on stored preferences and subscription flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    //id del dispositivo de prueba para los ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //archivo de preferencias
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Shown only from the exit dialog, and only when the monthly subscription flag is false; a
     * fresh ad is requested after each close.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    //elementos principales
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it also sets the progress divisor, so that remaining
     * milliseconds map onto a 0 to 100 scale.
     */
    private int duration;
    /**
     * Set by any control that interrupts the exercise; each tick checks it and cancels the timer,
     * so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good; only the start button clears it again.
     */
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran; the start button builds its new timer from this
     * value, so the countdown continues where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart restarts it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the voz and pito switches, separate from the PREF_FILE store
     * that holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 opens the file privately to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    //reads the subscription status
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    //stores the subscription status
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //titulo
        ejercicioName = getResources().getString(R.string.man_m3_5);
        //descripcion
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        //archivo gif
        ejercicioGif = "man_m3_5.gif";
        //enlace al video de Youtube
        ejercicioVideo = "i4hJLPsjNgU";
        //siguiente ejercicio
        ejercicioNext = getResources().getString(R.string.man_m3_5);

        ImageView ej_skgoblet = findViewById(R.id.image);
        ej_skgoblet.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the asset cannot be opened,
            // the IOException is swallowed and the view stays without animation.
            byte[]bytes=IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // acceso al ejercicio
        final String tituloEnv = ejercicioName;
        // Final copies, so that the anonymous click listener below can capture them.
        final String descEnv = ejercicioDesc;
        final String gifEnv = ejercicioGif;
        final String videoEnv = ejercicioVideo;
        // Fin ejercicio

        ImageView ej_instrucciones = (ImageView) findViewById(R.id.ejer7);
        ej_instrucciones.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused halts the countdown while the detail
                // screen is open; because isPaused is already true, onStop will not arm
                // resumeOnStart, so the user must press start to continue.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo",tituloEnv);
                intent.putExtra("desc",descEnv);
                intent.putExtra("gif",gifEnv);
                intent.putExtra("video",videoEnv);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Countdown duration
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClase9Entreno7(MainActivity7.this);
            }
        });

        //Initialize Bottom Mobile Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner ends up hidden on every branch; when it is
        // false an ad is loaded into it.
        Boolean isSubscribeIdMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscribeIdMonthly == true){
            mBottomBanner.setVisibility(View.GONE);
            Boolean isSubscribeIdBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribeIdBiYearly == true){
                mBottomBanner.setVisibility(View.GONE);
                Boolean isSubscribeIdYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscribeIdYearly == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A 100 ms tick means a pause or cancel flag is noticed almost at once.
                long interval = 100;

                //Update Count-Down time
                if (countDownTimer != null) {
                    // Cancelling any earlier timer keeps two countdowns from updating the same
                    // views.
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded remaining time rather than from the full
                // duration.
                countDownTimer = new CountDownTimer(timeRemaining, interval) {

                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(l / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0.
                            int progress = (int) (l / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;

                        } else {
                            // The timer stops itself here, so the pause controls never touch it
                            // directly; timeRemaining keeps the value from the last running tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless the voz preference has been switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }

                // This only flags the pause; the running timer cancels itself at its next tick.
                isPaused = true;

            }
        });

        ImageView skipToPrevious = (ImageView) findViewById(R.id.left);
        skipToPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any pending tick stops the timer before the activity
                // goes away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String theUpNextIs = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(theUpNextIs + text);
                }

                // Moves to the Pause_7 rest screen; overridePendingTransition(0, 0) suppresses the
                // switch animation, and finish drops this screen from the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });

        ImageView skipToNext = (ImageView) findViewById(R.id.right);
        skipToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String theUpNextIs = getResources().getString(R.string.pausa);
                    String steupNextId = ejercicioNext;
                    ttsManager.initQueue(theUpNextIs + steupNextId);
                }

                // Same exit pattern as the previous button, but to Pause_8, which is also where a
                // finished countdown leads.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides whether to leave; pausing here keeps the countdown from
                // running while it is open.
                new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                //Share the app link
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated so that the bar fills from the opposite side, draining that way as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created here, before any listener can fire, because every spoken cue goes through it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        // 35 seconds become 35000 ms for the first timer.
        long totalTime = duration*1000;
        long interval = 100;

        //Update Count-Down time
        countDownTimer = new CountDownTimer(totalTime, interval) {

            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //Initialize the interstitial ad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so a later exit has an ad
        // ready to show.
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
        // Restarts the GIF whenever the screen becomes visible again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated start press clears both flags and rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a user pause or cancel is
        // left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirmation dialog as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {
        // Cleared because the last tick can leave a small nonzero value, for example 400 ms gives
        // 1.
        progressBar.setProgress(0);

        // The whistle and the speech each default to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String theUpNextIs = getResources().getString(R.string.pausa);
            String steupNextId = ejercicioNext;
            ttsManager.initQueue(theUpNextIs + steupNextId);
        }

        // Ends on the same Pause_8 screen as the next button.
        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        MainActivity7.this.overridePendingTransition(0, 0);
        MainActivity7.this.finish();
    }

    //Bottom Banner Ads
    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device; both listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner comes from findViewById and is checked for null before each lifecycle call
        // to the ad view.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Interstitial Ad
    private void requestNewInterstitial() {
        // Built the same way as the banner request, with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    //Dialog Confirm if user wish to quit running exercise
    private class DialogCerrarRutina {
        /**
         * The constructor builds, wires and shows the dialog in one step, so callers only have to
         * create the object.
         */
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); //Optional
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Transparent

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog; the countdown stays paused until the
            // start button is pressed.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen before this one finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class) );

                    //Launch Ad if not ad-free
                    Boolean isSubscribeIdMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // An interstitial is shown only when the monthly flag is false; when it is
                    // true, nothing is shown whatever the other flags hold.
                    if(isSubscribeIdMonthly == true){
                        Boolean isSubscribeIdBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isSubscribeIdBiYearly == true){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // isCanceled stops any tick still pending before finish() tears the screen
                    // down.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
