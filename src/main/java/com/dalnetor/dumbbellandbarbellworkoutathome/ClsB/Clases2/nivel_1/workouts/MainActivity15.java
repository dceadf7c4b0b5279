/*
 * Runs a single exercise screen. It plays the exercise GIF from assets and runs a 35-second
 * countdown, shown as whole seconds and as a reversed progress bar. It can announce events by
 * speech or a whistle, depending on the default preferences. Every button shares one
 * CountDownTimer field and the isPaused and isCanceled flags: setting a flag makes the running
 * timer cancel itself on its next tick, and continue builds a new timer from timeRemaining. The
 * left arrow opens the pause screen, and closing goes through a dialog that can return to the
 * class list. The bottom banner and the interstitial on exit depend only on the monthly
 * subscription flag being false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Names the private preferences file that holds the subscription booleans; the "voz" and
     * "pito" switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every AdRequest built here as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set in onCreate before any timer is built; each tick divides by
     * duration * 10 to turn milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every tick checks isPaused and isCanceled, and either one being true cancels the running
     * timer; isCanceled is set only on the paths that leave the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran with both flags clear; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /////////////////////////
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for a key that has never been written.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    ///////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Vertical orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_1);
        // Asset file name, read below and also passed to the detail screen.
        ejercicioGif = "barra_m2_1.gif";
        ejercicioVideo = "yrEfR4WEiRk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        //Carga del gif y comienza la animación
        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole GIF into memory because GifImageView takes raw bytes; if the asset
            // cannot be opened, the screen runs without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String title    = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName     = ejercicioGif;
        final String videoId     = ejercicioVideo;


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                // Pausing by flag stops the countdown on its next tick, so the timer keeps the
                // remaining time while the detail screen is open.
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActCls.class);;

                intent.putExtra("titulo",title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        ImageView imagen = (ImageView) findViewById(R.id.ejer15);
        imagen.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, so the first timer runs 35,000 ms.
        duration = Integer.parseInt("35");

        // Título del ejercicio y dialogo informativo del ejercicio
        ImageView infoEjercicioImageView = findViewById(R.id.buttonInfoClases);
        infoEjercicioImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity15.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only hide it again, so only the monthly flag decides whether
        // setUpBottomBanner runs.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuarImageView = (ImageView) findViewById(R.id.continuar);
        continuarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long myMillis = timeRemaining;
                // The old timer is cancelled before the field is replaced, so two timers never
                // update the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time; for example, pausing at 20,400 ms left starts a new
                // 20,400 ms timer that ticks every 100 ms.
                countDownTimer = new CountDownTimer(myMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String val = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener can only fire
                    // after onCreate returns, so it is set by then.
                    ttsManager.initQueue(val);
                }
            }
        });

        ImageView pausaImageView = (ImageView) findViewById(R.id.pausa);
        pausaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String val = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(val);
                }
                // Only the flag changes here; the timer stops itself at its next tick.
                isPaused = true;
            }
        });

        ImageView leftImageView = (ImageView) findViewById(R.id.left);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and cannot
                // reach onFinish after the screen is gone.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String val1 = getResources().getString(R.string.pausa);
                    String val2 = ejercicioName;
                    ttsManager.initQueue(val1 + val2);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // Passing 0 for both animations switches to the pause screen without a transition.
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so back from the pause
                // screen does not return here.
                finish();
            }
        });

        ImageView rightImageView = (ImageView) findViewById(R.id.right);
        // No next exercise follows this one, so the right arrow is hidden.
        rightImageView.setVisibility(View.GONE);

        // Cuadro de dialogo cerrado de rutina
        ImageView cerrarImageView = findViewById(R.id.buttonClose);
        cerrarImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                // The countdown stays paused while the dialog is open, whichever button later
                // closes it.
                isPaused = true;
            }
        });

        ImageView shareImageView = findViewById(R.id.buttonShare);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page as plain text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareStr =
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                intent.putExtra(Intent.EXTRA_TEXT,shareStr);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        // ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Speech is set up before the first timer starts, so onFinish and the buttons can queue
        // speech.
        ttsManager.init(this);

        // 35 * 1000 gives 35,000 ms.
        long myMillis = duration * 1000;
        countDownTimer = new CountDownTimer(myMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 34,900 ms shows as "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is 35 * 10 = 350: 35,000 ms gives 100, 17,500 ms gives 50, and 349
                    // ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick leaves timeRemaining at the last running
                    // tick, ready for continue.
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Anuncios de interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each one closes, so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, made here so an ad can be ready before the exit dialog is used.
        requestNewInterstitial();

    }
    // Gif iniciar, parar y cerrar
    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF animation follows the screen's visibility: it starts in onStart and stops in
        // onStop.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // Countdown de finalización
    private void onCountdownFinish() {
        // Called by whichever timer reaches zero; it resets the bar and text, then plays the
        // whistle and speech. Both preferences default to true when unset.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String val  = getResources().getString(R.string.end);
            ttsManager.initQueue(val);
        }
    }

    private void requestNewInterstitial() {
        // Shared by the first load and the reload after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener changes no behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Anuncios
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is looked up in onCreate, so it is normally set by the time this runs.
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
        // Cancelling here stops ticks that would otherwise update views of a destroyed screen.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // Dialog cerrar rutina
    private class DialogCerrarRutina
    {
        /**
         * Builds and shows a borderless dialog at once; creating the object is enough, and no
         * reference is kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it like the close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog, and the countdown stays paused until the
            // main continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class list and finishes this screen below. isCanceled stops the
                    // countdown so it cannot finish in the background.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
                    // Only the monthly flag decides whether the interstitial is shown; the nested
                    // reads do not change the outcome.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finishing so a timer still running stops at its next tick.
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

}
