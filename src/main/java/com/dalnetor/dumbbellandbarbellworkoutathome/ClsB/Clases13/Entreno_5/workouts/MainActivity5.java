/*
 * Runs a 35-second timed exercise screen: it plays a GIF loaded from assets, counts down in a text
 * view and a reversed progress bar, and speaks cues through TTSManager when the "voz" preference
 * is on. Every button handler and the timer callbacks share the isPaused and isCanceled flags. A
 * handler sets a flag, and the active CountDownTimer cancels itself on its next tick, keeping the
 * last remaining milliseconds in timeRemaining so that Continue can build a fresh timer from that
 * point. onStop and onStart use resumeOnStart to pause the countdown and later resume it
 * automatically. When the countdown ends, or the right arrow is pressed, the screen is replaced by
 * Pause_6; the left arrow goes to Pause_5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Private preferences file that holds the subscription flags, kept apart from the default
     * preferences read into sharedPref for voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Exercise length in seconds. It sets the total milliseconds of the first timer and is also
     * the divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * When either flag is true, the next tick of the running timer cancels it; none of the
     * handlers cancel the timer directly except onStop.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. Continue starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to press
     * Continue again.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    //Restaurar compra
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getPreferenceObject().edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String keyName) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so that case counts as not subscribed.
        return pref.getBoolean(keyName, false);
    }

    public void saveSubscribeItemValueToPref(String keyName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(keyName, value);
        // commit writes to disk synchronously before returning.
        editor.commit();
    }
    //Restaurar compra

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Ejercicio
        ejercicioName = getResources().getString(R.string.man_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_7);
        // Asset file name opened below; the same name and the video id are passed to the detail
        // screen.
        ejercicioGif = "man_m8_7.gif";
        ejercicioVideo = "3zouEtlijSo";
        // Name of the following exercise, spoken when the screen moves on to Pause_6.
        ejercicioNext = getResources().getString(R.string.man_m8_13);
        //Ejercicio

        //Imagen aumentada
        ImageView buttonAumentada = findViewById(R.id.image);
        buttonAumentada.setImageResource(R.drawable.clases_b_05);
        //Imagen aumentada

        //Nombre del ejercicio
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);
        //Nombre del ejercicio

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into memory, because GifImageView takes raw bytes rather than
            // a stream.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Detalle ejercicio
        final String title = ejercicioName;
        // The click listener captures these final locals, so the extras carry the values read at
        // creation time.
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView buttonDetail = (ImageView) findViewById(R.id.ejer5);
        buttonDetail.setImageResource(R.drawable.ic_tool_8);
        LinearLayout llDetail = (LinearLayout) findViewById(R.id.info);
        llDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here also keeps onStop from setting resumeOnStart, so the countdown
                // stays stopped after returning from the detail screen until Continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //Detalle ejercicio

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, which gives 35000 ms for the first timer below.
        duration = Integer.parseInt("35");

        //Info Ejercicios
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is created only for its side effect of showing itself; the
                // timer stays paused until Continue.
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(MainActivity5.this);
            }
        });
        //Info Ejercicios

        //Build
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is set the banner is hidden, otherwise a banner ad
        // is requested. The inner checks only set GONE again.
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
        //Build

        //Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags before building the new timer, so its first tick isn't
                // cancelled straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer so that two timers never update the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remaining time rather than from the full duration,
                // ticking every 100 ms like the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same progress formula as the first timer: the remaining ms divided
                            // by duration*10. For example, 17500 ms / 350 gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but before any click can reach this
                    // handler.
                    ttsManager.initQueue(speech);
                }

            }
        });
        //Continuar

        //Pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                isPaused = true;
            }
        });
        //Pausa

        //Left
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well as isPaused stops the timer and keeps onStop from arming an
                // automatic resume while this screen is finishing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // A transition of 0, 0 switches without animation, and finish removes this screen
                // so Back doesn't return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Left

        //Right
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(speech);
                }
                // Same destination as a finished countdown, letting the user skip the remaining
                // time.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Right

        //Cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Cerrar

        //Buttons
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //Buttons

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as the progress value falls.
        progressBar.setRotation(180);

        // shows how many seconds are left
        textView = (TextView) findViewById(R.id.timer);

        // the TTS will also be used...
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Awesome! Let's create the countdownTimer!
        long totalTime = (duration * 1000);

        // I want to update the seconds and the progressbar every 100 ms

        countDownTimer = new CountDownTimer(totalTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // 35000 ms / (35*10) = 100 at the start, falling to 0 near the end; at 3400 ms
                    // the integer division gives 9.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every live tick so a later Continue can restart from here.
                    timeRemaining = millisUntilFinished;
                }


            }

            @Override
            public void onFinish() {
                // Reached only when the timer runs out; a cancelled timer goes through cancel() in
                // onTick instead.
                onCountdownFinish();
            }
        }.start();

        //Anuncio intersticial al salir
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is requested once here and requested again after each close, so an ad
        // can be loaded in advance for the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean fullScreenReady = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //Anuncio intersticial al salir
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Continue handler, which rebuilds the timer from timeRemaining
            // and speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running; a screen already paused by the user
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than through the flag, since no tick may arrive
            // before the activity stops.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving, and pauses the countdown while it
        // is shown.
        DialogCerrarRutina dialogCerrarRutina = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end step for both the first timer and every timer built by Continue: an optional
     * whistle, an optional spoken name of the next exercise, then Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" and "voz" both default to true when the user never changed them.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(speech);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Build
    private void setUpBottomBanner() {
        // The test device id makes this device receive test ads for the request.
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
        // Resume the AdView.
        super.onResume();
        // The banner reference is null-checked in each lifecycle forwarder before the ad view's
        // own lifecycle call.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //Build

    //Cerrar
    private class DialogCerrarRutina {

        /**
         * The whole dialog is built, wired and shown inside the constructor; the object keeps no
         * state of its own.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back just dismisses it, leaving the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button bt1 = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button bt2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's overview screen before this one finishes, so the user
                    // lands there on exit.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so onStop, which runs once finish takes
                    // effect, doesn't set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown resumes only when the
                    // on-screen Continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //Cerrar

    //Build
    private void requestNewInterstitial() {
        // Each request uses the same test device registration as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //Build
}
