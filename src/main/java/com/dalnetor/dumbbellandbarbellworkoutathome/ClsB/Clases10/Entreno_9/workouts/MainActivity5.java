/*
 * Runs one timed exercise screen: it shows an animated GIF from the assets, counts down 35 seconds
 * with a progress bar and a number, and then opens the next pause screen. The flags isPaused and
 * isCanceled, together with timeRemaining, are shared by every button handler and by both timers;
 * a pause lets the running timer cancel itself on its next tick, and "continuar" builds a fresh
 * timer from the saved time. Voice prompts and a whistle depend on default-preference switches.
 * Ads are loaded only when the monthly subscription flag is false, and leaving the screen through
 * the close dialog may show an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown, the voice prompts and every button are wired in onCreate; lifecycle methods only
 * stop and restart what onCreate set up.
 */
public class MainActivity5 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;

    /**
     * isPaused stops the display on the next tick; isCanceled also marks that the screen is being
     * left for good, so onStop will not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds left as seen by a tick that ran while not paused; "continuar" restarts
     * from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes the countdown after the
     * screen returns.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in whole seconds; it is used both for the starting milliseconds and as the
     * divisor of the progress value.
     */
    private int duration;
    private TextView textView;

    private GifImageView gifImageView;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    // ID de Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    /**
     * Subscription flags live in the private "MyPrfDB" file (mode 0), which is a different store
     * from the default preferences held in sharedPref.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    /**
     * A key that was never saved reads as false, so a device with no stored subscription counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        return getPreferenceObject().getBoolean(str, false);
    }

    public void saveSubscribeItemValueToPref(String str, boolean z) {
        // commit writes synchronously and returns a result, but that result is dropped here.
        getPreferenceEditObject().putBoolean(str, z).commit();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView((int) R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_7);
        ejercicioGif = "barra_m1_7.gif";
        ejercicioVideo = "ECw9noQZVXE";
        // The "next" name is the same string as the current name, so both arrow prompts and the
        // finish prompt speak this exercise's name.
        ejercicioNext = getResources().getString(R.string.barra_m1_7);


        ImageView back = findViewById(R.id.image);
        back.setImageResource(R.drawable.clases_b_09);

        TextView tituloImage = findViewById(R.id.titulo);
        tituloImage.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF cannot be opened or read, the exception is swallowed and the screen carries
        // on without animation.
        try {
            InputStream gifStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        //CLICK REPRODUCCION
        final String i1 = ejercicioName;
        final String i2 = ejercicioDesc;
        final String i3 = ejercicioGif;
        final String i4 = ejercicioVideo;



        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);

        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; because isPaused stays true,
                // onStop will not set resumeOnStart, so the user has to press "continuar" to go
                // on.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intentVideo = new Intent(MainActivity5.this, DetailActCls.class);

                intentVideo.putExtra("titulo", i1);
                intentVideo.putExtra("desc", i2);
                intentVideo.putExtra("gif", i3);
                intentVideo.putExtra("video", i4);

                startActivity(intentVideo);
            }
        });

        // Voice and whistle switches are read from the default preferences, and both default to on
        // when they were never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String dur = "35";

        duration = Integer.parseInt(dur);


        ImageView button_info = findViewById(R.id.buttonInfoClases);
        button_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno5(MainActivity5.this);


            }
        });

        // Bottom Banner Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; otherwise a banner request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Bottom Banner Admob
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            setUpBottomBanner();

        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // Restarts from the last saved tick instead of the full length; for example,
                // pausing with 12,300 ms left starts a new 12,300 ms timer.
                long duration = timeRemaining;
                long interval = 100;

                // Cancel the old timer before replacing it so that two timers never tick against
                // the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is milliseconds divided by duration×10, which runs from 100
                            // down to 0 over the exercise; with 35 s the divisor is 350, so 17,500
                            // ms gives 50.
                            int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or canceled, the timer stops itself on its next tick,
                            // leaving timeRemaining at the last value shown.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Inicia el contador
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Pausing only sets the flag; the timer is actually canceled by its own next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled as well as isPaused, so the timer stops and onStop will not schedule
                // a resume while this activity is being finished.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intentPausa = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intentPausa);
                // A zero transition swaps screens without an animation, and finish removes this
                // exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same exit path as the left arrow, but it speaks ejercicioNext and opens Pause_6,
                // the same target the finished countdown uses.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                Intent intentPausa = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intentPausa);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar Rutina

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the reference is not used
                // afterwards; the countdown is paused while the dialog is open.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share App
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        // The TTS manager must exist before any click handler or timer callback calls initQueue on
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts the 35-second length to 35,000 ms; the timer ticks every 100 ms.
        long duration1 = this.duration * 1000;

        // Crea una instancia de CountDownTimer
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Inicia el contador
        countDownTimer.start();

        // Anuncios

        // Interstital Admob


        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, a new one is requested, so the next exit can show a
        // loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // Loads the first interstitial when the screen opens.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the "continuar" click reuses its path: it builds a timer from
            // timeRemaining and speaks the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a screen the user had already paused
        // stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Boton Back
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the confirm dialog and pauses the countdown, and
        // leaving happens only through the dialog's exit button.
        DialogCerrarRutina dialogo2 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called by whichever timer reaches zero: it clears the bar, plays the whistle and the voice
     * prompt if each is enabled, then moves on to Pause_6 and closes this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intentPausa = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intentPausa);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds and shows the confirm-exit dialog in its constructor; closing it or choosing to
     * continue only dismisses it and leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting goes back to the workout's class screen, and the interstitial is
                    // shown only when the monthly flag is false.
                    startActivity(new Intent(MainActivity5.this.getApplicationContext(), Clase10ActivityEntreno9.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }
                    } else {
                        mInterstitialAd.show();

                    }
                    // isCanceled keeps any timer tick that is still pending from updating views
                    // after finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    //Insert Ad Banner

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner is loaded.
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mAdRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    // To load Reset the Bottom Banner when the activity loops back to this.
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls on a screen whose banner view was never found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // To pause the ads when the activity isn't active.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // To destroy the banner ad.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Test device for ad requests
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Interstical Ad
    private void requestNewInterstitial() {
        // Builds a new request each time, because one interstitial load is needed for every ad
        // shown.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
