/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and a looping
 * GIF, counts down 35 seconds on a text label and a circular progress bar, and then moves on to a
 * pause screen. The pause, info, share and close controls set the isPaused and isCanceled flags.
 * The running timer reads these flags on each tick and cancels itself when either is set. The
 * continue button builds a new timer from the last stored remaining time, and onStop/onStart use
 * the same path to pause and resume automatically. Spoken cues and a whistle depend on boolean
 * keys in the default preferences. Subscription flags in a separate preference file decide whether
 * the banner and interstitial ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set to 35 in onCreate. It gives the total milliseconds (duration
     * * 1000) and the progress divisor (duration * 10).
     */
    private int duration ;

    //TTSManager.
    private TTSManager ttsManager = null;
    /**
     * Every control that halts the countdown sets this flag. The timer does not stop at once; it
     * cancels itself on the next tick that sees the flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit dialog) so that a pending tick cancels the
     * timer instead of writing to views. Only the continue listener clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by an active tick. Continue restarts from this value, and
     * it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown so onStart can resume it. A countdown
     * the user had already paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Private preference file that holds the subscription flags read by
     * getSubscribeItemValueFromPref. It is separate from the default preferences that store the
     * "voz" and "pito" keys.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used rather than the activity
     * itself.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeOrProduct) {
        return getPreferenceObject().getBoolean(subscribeOrProduct, false);
    }
    /**
     * commit writes synchronously on the calling thread, and its boolean success result is
     * discarded.
     */
    public void saveSubscribeItemValueToPref(String subscribeOrProduct, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeOrProduct, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioNext is the name announced when moving forward to Pause_4. The video id is only
        // passed on to DetailActCls.
        ejercicioName =  getResources().getString(R.string.man_m2_1);
        ejercicioDesc =  getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif  =  "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext =  getResources().getString(R.string.barra_m2_12);


        ImageView imageView = this.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView tv1 = findViewById(R.id.titulo);
        tv1.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read whole into a byte array for GifImageView. If it cannot be opened,
        // the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView imageViewHerramienta = this.findViewById(R.id.ejer3);
        imageViewHerramienta.setImageResource(R.drawable.ic_tool_8);

        // Final copies so the anonymous listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout linearLayoutDialogInfo = findViewById(R.id.info);
        linearLayoutDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. Because isPaused is already true
                // when onStop runs, onStart will not resume it; the user must press continue.
                isPaused = true;

                Intent intent2 = new Intent(MainActivity3.this, DetailActCls.class);
                intent2.putExtra("titulo", titulo);
                intent2.putExtra("desc", desc);
                intent2.putExtra("gif", gifName);
                intent2.putExtra("video", videoId);
                startActivity(intent2);
            }
        });
        // Default preferences holding the boolean keys "voz" and "pito", both read with a default
        // of true. "voz" gates every TTS call in this class and "pito" gates the whistle.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");
        ImageView imageViewDialogInfo = findViewById(R.id.buttonInfoClases);
        imageViewDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(MainActivity3.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch. When it is set, the banner is hidden and never
        // loaded; otherwise setUpBottomBanner requests an ad. The nested biyearly and yearly
        // checks only repeat the hiding.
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
        // COUNTDOWN TIMER RELACIONADO CON EL BOTON DE LA IMAGEN DE CONTINUAR
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume path: any older timer is cancelled first so that two timers never tick
                // against the same views, then a new one runs from timeRemaining at a 100 ms
                // interval.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35, progress = millis / 350. So 35000 ms gives 100,
                            // 17500 ms gives 50, and anything under 350 ms gives 0, which makes
                            // the bar drain from 100 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling inside the tick is how a pause takes effect.
                            // timeRemaining keeps the value from the last active tick, and that is
                            // where continue resumes.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String initial_text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initial_text);
                }
            }
        });
        // COUNTDOWN TIMER RELACIONADO CON EL BOTON DE LA IMAGEN DE PAUSA
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only announces and sets the flag. The countdown stops at its next tick,
                // with no display update in between.
                if (sharedPref.getBoolean("voz", true)) {
                    String initial_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initial_text);
                }
                isPaused = true;
            }
        });
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before finish so that a pending tick cancels the timer. The
                // spoken cue joins the pausa string with this exercise's own name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initial_text = getResources().getString(R.string.pausa);
                    String initial_ej = ejercicioName;
                    ttsManager.initQueue(initial_text + initial_ej);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) removes the switch animation. finish removes
                // this screen, so returning from Pause_3 does not come back here.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left button, but it goes forward to Pause_4 and announces
                // ejercicioNext, which matches onCountdownFinish when time runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initial_text = getResources().getString(R.string.pausa);
                    String initial_ej = ejercicioNext;
                    ttsManager.initQueue(initial_text + initial_ej);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                // The dialog is created first and the countdown is then paused. Closing the dialog
                // without exiting leaves it paused until continue.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser. The countdown stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // EMPEZAMOS COUNTDOWN TIMER RELACIONADO CON EL CIRCULO GRIS ALREDEDOR DEL TEXTO
        progressBar = findViewById(R.id.progressBar);
        // A 180 degree rotation reverses the direction the bar travels as it drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialize TextToSpeech
        // Inicializar el TTSManager
        ttsManager = new TTSManager();
        // The speech manager is set up here. Every listener and onCountdownFinish queue their cues
        // through ttsManager.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms in total. This first timer starts as soon as onCreate runs, with no
        // user action.
        final long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same calculation as in the resume timer, so a restarted countdown continues
                    // the bar from where it stopped.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // Initialize Interstitial Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A fresh interstitial is requested each time one is closed, so one is loaded ahead for
        // the next exit.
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
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue listener. It restarts the GIF, clears both flags,
            // rebuilds the timer from timeRemaining and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is flagged for resume. A paused or cancelled one
        // is left untouched.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses the countdown. Only
        // the dialog's exit button actually finishes the activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from both timers' onFinish. It ends the same way as the right button, plus an
     * optional whistle when "pito" is on.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small value showing.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String initial_text = getResources().getString(R.string.pausa);
            String initial_ej = ejercicioNext;
            ttsManager.initQueue(initial_text + initial_ej);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on every ad request built here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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

    /**
     * mBottomBanner is assigned in onCreate even when it is hidden, so these lifecycle calls also
     * run for subscribers who never loaded an ad.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Loads the next interstitial. The show call in the exit dialog relies on an ad loaded by this
     * request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor. Callers only create it and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just like the close and continue buttons. Each of
            // these leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen starts before the optional interstitial. The dialog is
                    // dismissed and this activity finished at the end.
                    Intent Rutina = new Intent(getApplicationContext(), Clase12ActivityEntreno14.class);
                    startActivity(Rutina);
                    // The interstitial is shown unless the monthly flag is set; the nested checks
                    // perform no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled makes any pending tick cancel the timer instead of
                    // updating views after finish.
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
