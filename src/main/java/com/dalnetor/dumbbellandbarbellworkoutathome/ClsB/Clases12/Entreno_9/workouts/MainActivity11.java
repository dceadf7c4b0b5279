/*
 * Runs one timed exercise screen of a workout: it shows the exercise's title, loads its animated
 * GIF from assets and starts a 35-second countdown. When the countdown ends, or the next arrow is
 * pressed, it moves on to Pause_12; the back arrow goes to Pause_11. Controls and lifecycle
 * callbacks never stop the timer directly: they set the shared isPaused and isCanceled flags, and
 * the running timer cancels itself on its next tick. The continue button then builds a new timer
 * from the last recorded timeRemaining. Spoken cues and the whistle depend on the "voz" and "pito"
 * settings, and the bottom banner and interstitial appear only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Filled once in onCreate from string resources. The info screen receives name, description,
     * gif and video, and ejercicioNext is spoken before moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Countdown length in seconds. It also serves as the progress divisor, so the bar maps the
     * whole duration onto 0..100.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every control that halts the exercise. The running timer sees it on its next tick and
     * cancels itself, so a pause takes effect at the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left or closed, so a timer still ticking after navigation
     * cancels instead of reaching onCountdownFinish. The continue button clears it together with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Default preferences holding the "voz" and "pito" switches; both are read with a default of
     * true, so cues play unless turned off.
     */
    private SharedPreferences sharedPref;

    //Declaracion  de los sharedpreferencces
    public static final String PREF_FILE = "MyPrfDB";
    //Declaracion del interticial Admob
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    //Returns the Preference Object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this separate file, not in
        // the default preferences.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any SKU key that has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemSku, false);
    }
    public void saveSubscribeItemValueToPref(String itemSku, boolean purchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is on disk before this returns.
        editor.putBoolean(itemSku, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif  = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";
        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_16);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be opened,
        // the catch leaves the view empty and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The countdown stops while the detail screen is open. Because isPaused is already
                // true when onStop runs, resumeOnStart stays false and the user must press
                // continue on return.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",  gif);
                intent.putExtra("video",  video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, giving 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        ImageView button = (ImageView) findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Halts the GIF and, through isPaused, the countdown while the info dialog is
                // shown.
                gifImageView.stopAnimation();

                isPaused = true;
                DialogInfoClase16 DialogInfoClase16 = new DialogInfoClase16(MainActivity11.this);

            }
        });


        //Asigna el anuncio al layout
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Comprobación de la suscripcion
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides the outcome: when it is false the banner is loaded,
            // whatever the biyearly and yearly flags hold.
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

        ImageView button2 = (ImageView) findViewById(R.id.continuar);
        button2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Resumes from timeRemaining. A fresh timer is needed because a paused one has
                // already cancelled itself.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                //millis count down
                long numberC = timeRemaining;
                // Cancels any earlier timer first, so two timers never tick together and call
                // onCountdownFinish twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(numberC, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 35 the divisor is 350. At 17500 ms left the progress
                            // is 17500 / 350 = 50, half of the initial 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String getNext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getNext);
                }
            }
        });

        // Pause only sets the flag: the timer cancels on its next tick, and timeRemaining keeps
        // the value from the tick before.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String getReady = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getReady);
                }

                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer cancels instead of finishing into
                // Pause_12 after this activity has gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String getReady = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(getReady + next);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Zero resource ids turn off the transition animation between the screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flag sequence as the back arrow, so only this handler's navigation to
                // Pause_12 happens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String getReady = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(getReady + next);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();



            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Constructing the dialog class shows it. The countdown is held through isPaused
                // until the user chooses.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // ACTION_SEND wrapped in a chooser lets the user pick the target app for the
                // plain-text store link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));



            }
        });

        // The bar and timer text are looked up before the first timer starts, because every tick
        // writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored and empties toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        // initialize the ttsManager when Activity starts
        ttsManager = new TTSManager();
        // Initialised before any cue can be queued, since the click handlers and onCountdownFinish
        // call initQueue.
        ttsManager.init(this);

        //millis count down
        long numberC = duration * 1000;
        countDownTimer = new CountDownTimer(numberC, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        };
        countDownTimer.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(MainActivity11.this.getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a new ad after each close, so a fresh one is ready for the next show().
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Load the first Interstitial Ad
        requestNewInterstitial();

    }

    //START

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes once by replaying the continue button, which rebuilds the timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    //STOP

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for auto-resume. One the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //BACK

    @Override
    public void onBackPressed() {
        // Back press shows the close-confirmation dialog instead of leaving, and holds the
        // countdown meanwhile.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Reached when a timer finishes without being cancelled by the flags. It clears the bar, plays
     * the enabled cues and hands over to Pause_12 as the next arrow does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String getReady = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(getReady + next);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    //Dialog CONFIRM CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown within the constructor, so callers only create the object.
         * Every button dismisses it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or outside touch dismisses it like "continuar". That
            // leaves isPaused true, and the user must press continue to resume.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Returns to the workout's list screen before this activity finishes.
                    Intent myIntent = new Intent(getApplicationContext(), Clase12ActivityEntreno9.class);
                    startActivity(myIntent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    } else {
                        // The interstitial is shown only when the monthly flag is false. Setting
                        // isCanceled stops this screen's timer at its next tick; the dialog is then
                        // dismissed and the activity finished.
                        mInterstitialAd.show();

                    }

                    isCanceled = true;
                    mDialog.dismiss();
                    finish();
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until the continue button
                    // is pressed.
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }

    /**
     * Called only when the monthly flag is false. The request registers a test device id before
     * the banner loads.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and releases along
        // with the screen.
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
     * Builds a request with the same test device id and loads into the one shared InterstitialAd
     * instance, replacing whatever ad it held.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        // Load the Interstitial Ad
        mInterstitialAd.loadAd(adRequest);
    }

}
