/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, counts down 35 seconds on a text label and a progress bar, and then opens the
 * Pause_4 screen. Pausing works by setting isPaused or isCanceled, which makes the running
 * CountDownTimer cancel itself on its next tick. The continue button builds a new timer from
 * timeRemaining, the millis recorded by the last running tick, and onStop and onStart use
 * resumeOnStart to pause and later resume a timer that was running when the screen left view.
 * Spoken cues and a whistle depend on the "voz" and "pito" flags in default preferences, while
 * subscription flags in a separate store decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; ejercicioNext is the name spoken when moving forward to
     * the next step.
     */
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Added to every AdRequest built in this class, marking that device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Step length in seconds; it also scales the progress value in onTick, so it must stay
     * non-zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    //-----TIMER-----
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate, after the click listeners are attached; the listeners only
     * reach it when clicked, by which time it is set.
     */
    private TTSManager ttsManager = null;
    //-----TIMER-----

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Store for subscription flags, kept apart from the default preferences that hold the voice
     * and whistle settings; mode 0 keeps it private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a fresh install counts as not subscribed and
     * shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The exercise, its GIF asset name, its video id and the next exercise's name are fixed
        // for this step.
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.man_m3_15);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before being handed to the view; if the asset cannot
        // be opened or read, the exception is caught and the screen carries on without animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView implementos = (ImageView) findViewById(R.id.ejer3);
        implementos.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag stops the timer on its next tick; it stays true through onStop, so
                // resumeOnStart is not armed and the user must press continue after returning.
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives a start time of 35 * 1000 = 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        ImageView info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno13 des = new DialogInfoClase9Entreno13(MainActivity3.this);
            }
        });

        //ADMOB

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Whether the banner is hidden depends on the monthly flag alone; the nested checks only
        // set the same GONE state again. Any other case loads a banner.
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


        //RUTINA
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from ticking at once and both
                // driving the label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the millis saved by the last running tick; for example, a pause at
                // 20400 ms gives a new timer of 20400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A tick that sees either flag cancels the timer instead of updating, so
                        // timeRemaining keeps the value from the last running tick.
                        if(! isPaused && ! isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration * 10 = 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and values near the end round down to 0.
                            int value = (int) (( millisUntilFinished / ( duration * 10) ));
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true, so the cue is spoken unless the user turned voice off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                // Only the flag is set; the timer notices within one 100 ms tick and cancels
                // itself.
                isPaused = true;
            }
        });
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from arming resumeOnStart before finish
                // takes effect.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sntenz = getResources().getString(R.string.pausa);
                    String sntenz2 = ejercicioName;
                    ttsManager.initQueue(sntenz + sntenz2);
                }

                // The left arrow goes to Pause_3 and the right arrow to Pause_4; both skip the
                // transition animation and finish this step so it leaves the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView distract = (ImageView) findViewById(R.id.right);
        distract.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sntenz = getResources().getString(R.string.pausa);
                    String sntenz2 = ejercicioNext;
                    ttsManager.initQueue(sntenz + sntenz2);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creating the dialog object shows it; the timer is paused while the user chooses.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the timer is paused
                // first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //-----TIMER-----

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With the value falling from 100 toward 0, the rotated bar empties from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // 35 * 1000 fits easily in an int before widening to long.
        long startTime = duration * 1000;
        // Same tick and finish logic as the continue button, started right away so the countdown
        // runs as soon as the screen opens.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if(! isPaused && ! isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int value = (int) (( millisUntilFinished / ( duration * 10) ));
                    progressBar.setProgress(value);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //-----TIMER-----

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if(mInterstitialAd.isLoaded()){
        }
        // A new ad is requested after each close, so a later show has one loading.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }
    /**
     * Also runs right after onCreate, when resumeOnStart is still false. After a stop that
     * interrupted a running timer, clicking continue rebuilds the timer from timeRemaining and
     * repeats the spoken cue.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is marked for resuming; a user pause or cancel
        // stays in place after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //Back button press
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the timer.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //TIMER

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the millis of the last tick taken while running; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    /**
     * Called by whichever timer runs to the end. Progress is set to 0 because the last tick can
     * leave a small value, then the optional whistle and spoken cue play before Pause_4 opens and
     * this step finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" defaults to true, so the whistle plays unless it was turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sntenz = getResources().getString(R.string.pausa);
            String sntenz2 = ejercicioNext;
            ttsManager.initQueue(sntenz + sntenz2);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    //ADMOB BOTTOM BANNER

    private void setUpBottomBanner() {
        // Loads the banner with the test-device marker; the listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity's lifecycle to the banner so it resumes, pauses and is released
        // with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * All work happens in the constructor: building an instance sets up and shows the dialog, and
     * the instance itself is not kept.
     */
    private class DialogCerrarRutina  {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back only dismisses the dialog, like the close and
            // continue buttons; the timer stays paused until the user presses continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The class screen is started on top; this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno13.class));
                    // The interstitial is shown only when the monthly flag is false, matching the
                    // banner rule in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting the flag makes the running timer cancel itself on its next tick, so
                    // it never reaches onCountdownFinish and opens the next screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * A new request is built each time with the same test-device marker and loaded into the one
     * interstitial object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
