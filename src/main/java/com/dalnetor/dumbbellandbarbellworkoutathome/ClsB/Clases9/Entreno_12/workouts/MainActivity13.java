/*
 * Runs one timed exercise screen: it shows the exercise GIF from assets, counts down from 35
 * seconds with a text readout and a progress bar, and speaks cues through TTS when the "voz"
 * preference is on. The boolean flags isPaused and isCanceled are shared between the button
 * handlers, the lifecycle callbacks and the timer, which checks them on each tick and cancels
 * itself once either is set. Resuming builds a new timer from timeRemaining, the last value a tick
 * stored. When the countdown finishes, or the user skips, the screen opens a pause activity and
 * finishes itself. Banner and interstitial ads are loaded only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity{

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds. It also scales the progress bar: millis / (duration * 10) turns
     * the remaining time into 100 down to 0.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that should stop the countdown. It is cleared only by the continue
     * button, so after any dialog or detail screen the timer stays stopped until continue is
     * pressed.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving for another exercise or the exit path. Like isPaused, it
     * makes the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can restart it automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Appended to the spoken pause cue when moving forward, by the right button or by the
     * countdown finishing.
     */
    String ejercicioNext;

    /**
     * Added as a test device to both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // interstitial
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 opens the named private preference file where the subscription flags are stored.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit, which writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m6_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_1);
        ejercicioGif = "barra_m6_1.gif";
        ejercicioVideo = "sZkBV9rtU_k";
        ejercicioNext = getResources().getString(R.string.barra_m6_1);


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the GIF view. If the asset cannot be opened,
        // the exception is swallowed and the view stays empty.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Final local copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        gifImageView.stopAnimation();
                        // Stops the countdown on its next tick while the detail screen is open.
                        // Returning does not resume it, because onStop sees isPaused already set
                        // and leaves resumeOnStart false.
                        isPaused = true;
                        Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                        intent.putExtra("titulo", titu);
                        intent.putExtra("desc", des);
                        intent.putExtra("gif", g);
                        intent.putExtra("video", v);
                        startActivity(intent);


                    }
                }
                        );

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the first timer below runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Creating the dialog object shows it; the countdown stays paused after it
                        // is dismissed.
                        new DialogInfoClase9Entreno12(MainActivity13.this);
                    }
                }


        );

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden (the nested checks
        // just hide it again); otherwise it is loaded.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;


                        // A new timer restarts from the last stored tick, after the paused timer
                        // is cancelled; a cancelled timer cannot be resumed.
                        long d = timeRemaining;

                        // Create the CountDownTimer object
                        if (countDownTimer != null) {
                            // Cancels the old timer before replacing it, so two timers never tick
                            // and write timeRemaining at once.
                            countDownTimer.cancel();
                        }
                        // The new timer starts from the remaining time. For example, pausing at
                        // 20400 ms restarts at 20400, shows 20 and sets progress 20400 / 350 = 58.
                        countDownTimer = new CountDownTimer(d, 100) {
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                                    // With duration 35 the divisor is 350, so 35000 ms gives 100
                                    // and 17500 ms gives 50; the integer division truncates.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);

                                    // Store the time remaining so we can resume later
                                    timeRemaining = millisUntilFinished;


                                } else {
                                    // The pause button only sets flags, so the timer stops itself
                                    // here, on the first tick after isPaused or isCanceled becomes
                                    // true.
                                    cancel();
                                }
                            }

                            public void onFinish() {
                                onCountdownFinish();


                            }
                        }.start();

                        // The "voz" preference defaults to true, so cues are spoken unless it has
                        // been saved as false.
                        if (sharedPref.getBoolean("voz", true)) {

                            String mSpeechTitleText =  getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(mSpeechTitleText);
                        }
                    }
                }
        );

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                            String mSpeechTitleText =  getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(mSpeechTitleText);
                        }
                        // The timer is not cancelled here; its next tick sees this flag and
                        // cancels itself, while timeRemaining keeps the last shown value.
                        isPaused = true;


                    }
                }
        );

        ((ImageView) findViewById(R.id.left)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Both flags are set before leaving, so a tick that is already queued
                        // cancels the timer instead of updating views or calling onFinish logic.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String voiceText = getResources().getString(R.string.pausa);

                            ttsManager.initQueue(voiceText + ejercicioName);

                        }


                        // Goes back through Pause_13 and finishes this screen, so Back will not
                        // return here.
                        Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );

        ((ImageView) findViewById(R.id.right)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {

                            String voiceText = getResources().getString(R.string.pausa);

                            ttsManager.initQueue(voiceText + ejercicioNext);
                        }

                        // Skips forward through Pause_14, the same target as the natural end of
                        // the countdown.
                        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the exit confirmation and stops the countdown while it is shown.
                        new DialogCerrarRutina(MainActivity13.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        // Compartir la app
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;


                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                        sendIntent.setType("text/plain");

                        startActivity(Intent.createChooser(sendIntent, "Share with"));

                    }
                }
        );

        // progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress value is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Iniciamos el objeto TTSManager
        ttsManager = new TTSManager();
        // Created after every listener has been registered but before any can fire, since clicks
        // are only handled after onCreate returns.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms total, ticking every 100 ms.
        long d = duration * 1000;

        // Create the CountDownTimer object
        countDownTimer = new CountDownTimer(d, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Same scaling as the resume timer; the first tick near 35000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store the time remaining so we can resume later
                    timeRemaining = millisUntilFinished;


                } else {
                    // Same self-cancel rule as the resumed timer.
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare the interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the interstitial unit id from values resources
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Load a new ad each time the interstitial is closed
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a new interstitial after each one is closed, so the next exit can show a fresh
            // ad.
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        // First interstitial load; the exit dialog may try to show it before loading has finished.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // Clicking continue reuses its handler, which cancels any old timer and restarts from
        // timeRemaining. On the first start this flag is false, so nothing is clicked.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one the user had already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from onFinish of either timer. It zeroes the bar, plays a whistle if "pito" is on
     * (the default), speaks the next exercise, then moves on to Pause_14 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voiceText = getResources().getString(R.string.pausa);
            ttsManager.initQueue(voiceText + ejercicioNext);
        }

        startActivity(new Intent(this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // bottomBanner
    private void setUpBottomBanner() {

        String testDeviceId = DEVICE_ID;
        // Each banner request registers the DEVICE_ID test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();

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

    // bottomBanner
    @Override
    public void onResume() {
        super.onResume();
        // The banner may be null if the layout has no such view; these lifecycle calls forward the
        // activity state to the AdView.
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
     * Builds a fresh request each time, because it is called both from onCreate and after every
     * close.
     */
    private void requestNewInterstitial() {
        String testDeviceId = DEVICE_ID;
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(testDeviceId)
                .build();

        mInterstitialAd.loadAd(adRequest2);

    }

    /**
     * Building an instance shows the exit dialog; its constructor wires the three buttons and
     * calls show.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            // Dialogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            //aquí ponemos el nombre de los widgets
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //configurar listeners
            //boton cerrar
            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    }
            );

            //boton salir
            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {

                            // Opens the routine screen before finishing this one.
                            Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno12.class);
                            startActivity(intent);


                            // As with the banner, only the monthly flag matters: when it is false
                            // the interstitial's show is called; when it is true the nested checks
                            // do nothing.
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                    }
                                }
                            } else {
                                mInterstitialAd.show();
                            }


                            // Marks the countdown as cancelled so any pending tick cancels the
                            // timer before the activity finishes.
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                        }
                    }
            );

            //boton continuar
            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Only dismisses; isPaused stays true, so the countdown waits for the
                            // continue button.
                            dialog.dismiss();

                        }
                    }
            );

            dialog.show();
        }
    }


}
