/*
 * Runs one timed exercise screen: it shows the exercise title, a looping GIF from assets and a
 * 35-second countdown with a progress bar, with optional spoken cues and a whistle. Buttons and
 * lifecycle callbacks only set the shared flags isPaused and isCanceled, and the running timer's
 * onTick checks them and cancels itself. The continue button then builds a new timer from
 * timeRemaining, the last value onTick saved. The left button leads to Pause_13, while the right
 * button and the countdown's end lead to Pause_14. Close and back open a confirm dialog that can
 * return to Clase12ActivityEntreno4, and ads run only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The timer, GIF, TTS and ad objects live as fields so that click listeners, lifecycle callbacks
 * and the finish handler all act on the same instances.
 */
public class MainActivity13 extends AppCompatActivity {

    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * isPaused stops the countdown but can be undone with the continue button; isCanceled is set
     * before leaving the screen. Either one makes the next onTick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left, written on every active tick, and the only input the continue button uses
     * to rebuild the timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts it only in
     * that case and not after a pause the user chose.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;

    /**
     * Subscription flags are kept in their own preference file in private mode (0), apart from the
     * default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A key that has never been written reads as false, so a user counts as not subscribed until a
     * flag is saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit writes to storage synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name, description, GIF file and video id describe this exercise and are passed on to
        // the detail screen. ejercicioNext is spoken before moving to Pause_14.
        ejercicioName = this.getResources().getString(R.string.man_m9_6);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m9_6);
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";
        ejercicioNext = this.getResources().getString(R.string.man_m9_6);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view. If the asset can't be
        // opened, the exception is ignored and the screen shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies are made so that the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imagen2 = (ImageView) findViewById(R.id.ejer13);
        imagen2.setImageResource(R.drawable.ic_tool_8);
       LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first. When the user comes back, onStop
        // has seen isPaused as true, so resumeOnStart stays false and the user must press
        // continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity13.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches, which both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length is in seconds; the timers below multiply it by 1000, so 35 gives
        // 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(MainActivity13.this);


            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the result, because the nested branches set the same GONE
        // value. Any user without that flag gets the banner loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        } else {
            setUpBottomBanner();
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes after any kind of pause. onStart also triggers it with performClick when onStop
        // interrupted a running countdown.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume builds a new timer from the last remaining time saved in onTick. The old
                // timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause button never stops a timer directly. The flags are checked
                        // here, so a running timer cancels itself within about 100 ms of a pause or
                        // cancel.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining share on a 0–100 scale: with duration 35
                            // the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If paused or canceled, cancel the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Call onCountdownFinish() when the countdown is finished
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // The spoken text is only the resource string, because text2 is empty.
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    String text2 = "";
                    ttsManager.initQueue(text1 + text2);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only the flag is set here. The timer keeps running until its next tick, at most about
        // 100 ms later, sees isPaused and cancels itself.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    String text2 = "";
                    ttsManager.initQueue(text1 + text2);
                }
                isPaused = true;
            }
        });


        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            // Going back to the previous exercise sets both flags so the timer stops, and finish
            // removes this screen. overridePendingTransition(0, 0) turns off the switch animation.
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }

                startActivity(new Intent(MainActivity13.this, Pause_13.class));
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView derecha = (ImageView) findViewById(R.id.right);
        // Skips ahead to Pause_14 in the same way as the countdown's natural end in
        // onCountdownFinish, but without the whistle.
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }


                startActivity(new Intent(MainActivity13.this, Pause_14.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown inside its constructor. Pausing here keeps the
                // countdown from running out while the dialog is open.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing leaves the app for the chooser, so the countdown is paused first and
                // must be resumed with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes a falling progress value shrink from the other
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created after the listeners are attached. Those listeners use it only
        // when clicked, which can only happen once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Set up the timer
        long timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the text and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // If paused or canceled, cancel the timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Call onCountdownFinish() when the countdown is finished
                onCountdownFinish();
            }
        };

        countDownTimer.start();


        // The interstitial is loaded now so it can be shown at once when the user leaves through
        // the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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
        // Runs on the first start too; resumeOnStart is false then, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resuming; a screen
        // that is already paused or canceled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen directly: it opens the same confirm dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called from onFinish of whichever timer reaches zero. It clears the bar, plays the whistle
     * and speaks the next exercise if those are enabled, then replaces this screen with Pause_14.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);



        // Play a whistle sound if enabled in preferences
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speak the text if enabled in preferences
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }

        // Start the next activity and finish the current one
        startActivity(new Intent(MainActivity13.this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();

    }



    /**
     * The banner request registers DEVICE_ID as a test device. Its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();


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


    /**
     * Forwarding resume, pause and destroy keeps the banner's activity in step with this screen's
     * lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();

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
     * Builds and shows the confirm dialog in its constructor. Closing the dialog or choosing to
     * continue only dismisses it and leaves the countdown paused until the continue button is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens the workout list, shows the interstitial to users without the
                    // monthly flag, and sets isCanceled before finish so that no timer tick goes
                    // on.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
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


            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Each call builds a new request with the test device and loads it into the single shared
     * interstitial. onCreate calls it first, and the ad listener calls it again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


}
