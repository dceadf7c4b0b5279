/*
 * A portrait-mode workout screen for a single exercise: it shows the exercise title and an
 * animated GIF from assets, and runs a 35-second countdown with a timer text, a progress bar and
 * optional spoken cues and a whistle. The isPaused and isCanceled flags are shared by the
 * countdown, the pause, continue and navigation buttons, the lifecycle callbacks and the exit
 * dialog. Pausing does not stop the timer at once: the next tick sees a flag and cancels it.
 * Continuing builds a new timer from timeRemaining. When the countdown ends, or the user skips
 * forward, it opens Pause_4; skipping back opens Pause_3. Subscription flags stored in the
 * "MyPrfDB" preferences decide whether the banner and interstitial ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; ejercicioName and ejercicioNext are also spoken in the
     * pause announcements.
     */
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every banner and interstitial request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; subscription flags live in this file, apart from the
        // default preferences that hold the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key never written reads as false, so users with no stored subscription are treated as
        // unsubscribed and get ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key,
                                             boolean value) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "barra_m3_27.gif";
        ejercicioVideo = "tNc-twBO45w";
        ejercicioNext = getResources().getString(R.string.man_m3_6);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_15);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Obtener referencia al GifImageView desde el layout
        gifImageView = findViewById(R.id.gifImageView);

// Cargar el GIF desde la carpeta assets
        try {
            // The GIF is read whole into memory and handed to the view as bytes; on IOException
            // the view simply stays without an image, and later start/stop calls on it still run.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Sin GIF se sigue sin animación
        }

        // variables para pasar en el onclick interno
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la animación
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next tick (at most
                // 100 ms later). Because onStop only arms resumeOnStart when the timer is running,
                // the timer stays paused when the user returns from the detail screen, until
                // continuar is pressed.
                isPaused = true;
                // Create an Intent to start DetailActCls
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                // Put the exercise title, description, gif and video into the Intent as extras
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                // Start DetailActCls
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35";
        // Duration in seconds; 35 gives a 35000 ms countdown and a progress divisor of 350.
        duration = Integer.parseInt(time);

        ImageView buttonInfoOne = findViewById(R.id.buttonInfoClases);
        buttonInfoOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detener la animación
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity3.this);
            }
        });

        ///////////// banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is set the banner is hidden and never
        // loaded; when it is false setUpBottomBanner runs. The nested biyearly and yearly checks
        // just repeat the same hide.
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
        /////////////

        ImageView botoncontinuar = findViewById(R.id.continuar);
        botoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value stored by onTick rather than from the full duration,
                // so a pause keeps its place.
                long milliseconds = timeRemaining;
                // Cancelling any previous timer first keeps two timers from ticking and
                // overwriting the text and progress together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The remaining time is scaled to a percentage of the full duration:
                            // with duration 35, 17500 ms left gives 17500 / 350 = 50, and 35000 ms
                            // gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing is done here: a flagged timer stops itself at the next tick,
                            // leaving timeRemaining at the last value shown.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" setting defaults to true, so the spoken cue plays unless the user
                // turned it off in the default preferences.
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(say);
                }
            }
        });
        ImageView botonpausa = findViewById(R.id.pausa);
        botonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(say);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer cancels itself and onStop does not arm
                // resumeOnStart while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.pausa);
                    String coming = ejercicioName;
                    ttsManager.initQueue(say + coming);
                }
                // Back goes to Pause_3 and announces the current exercise name; forward (below)
                // goes to Pause_4 and announces ejercicioNext. Both finish this activity without
                // any transition animation.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.pausa);
                    String coming = ejercicioNext;
                    ttsManager.initQueue(say + coming);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCloseOne = findViewById(R.id.buttonClose);
        buttonCloseOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only shows itself; the lines below pause the GIF and timer while it
                // is open, and closing it with "continue" leaves the workout paused until
                // continuar is pressed.
                new DialogCerrarRutina(MainActivity3.this);
                // Detener la animación
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                String msg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /////////////////////////////
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls
        // toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created only here, after the click listeners above are set, and those
        // listeners use it when clicked. Spoken cues therefore rely on ttsManager being non-null
        // by the time any button is pressed.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long milliseconds = duration * 1000;
        // First run of the countdown from the full duration. Its tick and finish logic matches the
        // timer rebuilt by the continuar button, so changes to one should be mirrored in the
        // other.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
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
        }.start();
///////////////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each close a fresh ad is requested, so a later exit can show another interstitial.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Iniciar la animación
        gifImageView.startAnimation();
        // Restores a countdown that onStop interrupted by replaying the continuar click, which
        // rebuilds the timer from timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is flagged for auto-resume; a user-paused or
        // cancelled workout stays as it was when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detener la animación
        gifImageView.stopAnimation();
    }

    // en caso de boton atras del sistema
    @Override
    public void onBackPressed() {
        // The system back key does not leave directly; it pauses the workout and asks through the
        // same dialog as the close button.
        new DialogCerrarRutina(MainActivity3.this);
        // Detener la animación
        gifImageView.stopAnimation();
        isPaused = true;
    }



    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, used both to build the first timer and as the progress scale.
     */
    private int duration;
    /**
     * Shared between every button, the timer callbacks and the lifecycle methods: isPaused stops
     * ticks temporarily, while isCanceled marks the workout as left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by onTick; continuar restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Ends the exercise: clears the bar, plays the whistle if "pito" is on (default true),
     * announces the next exercise if voice is on, and moves to Pause_4, the same target as the
     * forward button.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String say = getResources().getString(R.string.pausa);
            String coming = ejercicioNext;
            ttsManager.initQueue(say + coming);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }

    private void setUpBottomBanner() {

        // Loads the banner with the test device registered; the listener callbacks are empty, so
        // load and close events have no effect.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is null-checked because these callbacks can run before or without the banner
        // being set up.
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
     * Called once from onCreate and again from the interstitial's onAdClosed listener.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed, so callers just write
     * new DialogCerrarRutina(...). As an inner class it uses the activity's preferences,
     * interstitial and flags directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close and
            // continue buttons, leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCloseOne = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExitfromTraining = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinueOne = dialog.findViewById(R.id.buttonContinuar);

            buttonCloseOne.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExitfromTraining.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaving opens the workout list screen, shows the interstitial unless the
                    // monthly flag is set, marks the countdown as cancelled so it cannot fire
                    // onCountdownFinish, and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno8.class));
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
            buttonContinueOne.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
