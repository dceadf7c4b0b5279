/*
 * Runs a single timed exercise screen: it shows the exercise title and an animated GIF read from
 * the app assets, counts down 35 seconds on a timer label and a progress bar, then moves to a
 * pause screen. A CountDownTimer drives the display. Pause, leave and close actions set the shared
 * isPaused and isCanceled flags, and the running timer cancels itself on its next tick once either
 * is set. Resuming builds a fresh timer from timeRemaining, the last value an unpaused tick
 * stored, and onStop/onStart use that same path to freeze and restore a countdown the user had not
 * paused. Spoken cues and a whistle follow switches in the default preferences, while ads follow
 * subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    // Banner
    private AdView mBottomBanner;
    // Intersticial
    private InterstitialAd mInterstitialAd;
    // DEVICE_ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE; this store holds the subscription flags and is separate from the
     * default preferences read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();}
    /**
     * Returns false for an item that was never saved, so a fresh install counts as unsubscribed
     * and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String item_name) {return getPreferenceObject().getBoolean(item_name, false);}
    /**
     * commit() writes synchronously on the calling thread rather than in the background.
     */
    public void saveSubscribeItemValueToPref(String item_name, boolean is_subscribed){getPreferenceEditObject().putBoolean(item_name, is_subscribed).commit();}

    //Ejercicio que se carga
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds; it sets the first timer's length and is also the progress
     * divisor in every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that should freeze the countdown; the running timer does not stop at once
     * but cancels itself at its next tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the activity leaves for a pause screen or the exit dialog's routine screen; like
     * isPaused, it makes the running timer cancel itself.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continuar button restarts from
     * this value, and it stays 0 until a tick has stored one.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it froze a countdown that was still running, so onStart resumes just
     * that case and never a pause the user chose.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Ejercicio
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";
        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_16);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is ignored and the GIF view stays
        // empty, while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // IOUtils reads the whole stream into memory, because GifImageView takes the GIF as a
            // byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer = findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen stops this one, but isPaused is already true, so onStop does
        // not arm resumeOnStart; on return, onStart restarts the GIF while the countdown stays
        // paused until continuar is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final Intent myIntent = new Intent(MainActivity11.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity11.this.startActivity(myIntent);
            }
        });

        // The voice ('voz') and whistle ('pito') switches come from the default preferences, and
        // both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity11.this);
        // 35 seconds; downTimerLength below becomes 35000 ms.
        duration = Integer.parseInt("35");

        ImageView btn = findViewById(R.id.buttonInfoClases);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog shows it; the countdown stays paused after it closes.
                new DialogInfoClase16(MainActivity11.this);
            }
        });

        // BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden and never
        // loaded, otherwise an ad is requested. The nested checks only set the same GONE state
        // again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId )){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId )){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId )){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView b = findViewById(R.id.continuar);
        // Resume button; onStart also triggers it after onStop has frozen a running countdown.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Iniciar el CountDownTimer desde el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, not from the full length: if the last
                // unpaused tick stored 20400 ms, it counts down from 20400.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel(); // cancelar el CountDownTimer si está en pausa o cancelado
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Speaks the resume cue; ttsManager is created later in onCreate, which still runs
                // before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String finalStr = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(finalStr);
                }
            }
        });

        ImageView c = findViewById(R.id.pausa);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String finalStr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(finalStr);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // código a ejecutar al hacer clic en el botón
                isPaused = true;
                // Both flags make the running timer cancel itself on its next tick instead of
                // running on after this screen is left.
                isCanceled = true;

                // Para el Movil
                if (sharedPref.getBoolean("voz", true)) {
                    String finalStr = getResources().getString(R.string.pausa);
                    String finalStr2 = ejercicioName; // La variable dentro del cadena
                    String result = finalStr + finalStr2;
                    ttsManager.initQueue(result);
                }

                // Siguiente Actividad
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                // The left arrow leads to Pause_11 and announces ejercicioName; the right arrow
                // leads to Pause_12 and announces ejercicioNext, the same screen the countdown
                // reaches on its own.
                startActivity(intent);
                // With no transition animation the screens swap instantly, and finish() removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView a = findViewById(R.id.right);
        a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // código a ejecutar al hacer clic en el botón
                isPaused = true;
                isCanceled = true;

                // Para el Movil
                if (sharedPref.getBoolean("voz", true)) {
                    String finalStr = getResources().getString(R.string.pausa);
                    String finalStr2 = ejercicioNext; // La variable dentro del cadena
                    String result = finalStr + finalStr2;
                    ttsManager.initQueue(result);
                }

                // Siguiente Actividad
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog's continue and close buttons only dismiss it, so the countdown
                // resumes only through the continuar button.
                new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                // ACTION_SEND with type text/plain lets the chooser offer the apps that accept
                // shared text.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                MainActivity11.this.startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so as the progress value falls from 100 toward
        // 0 it drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS engine is created before the first timer starts, so it exists by the time
        // onCountdownFinish or any button speaks.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);

        // duration * 1000 is computed as an int and then widened to long: 35 * 1000 = 35000 ms.
        final long downTimerLength = duration * 1000;

        // Ticks every 100 ms; only this first timer runs from the full length, and later ones are
        // built by continuar from timeRemaining.
        countDownTimer = new CountDownTimer(downTimerLength, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds rounded down, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 350, so 35000 ms gives 100, 17500 ms gives
                    // 50, and anything under 350 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante

                } else {
                    cancel(); // cancelar el CountDownTimer si está en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();


        // Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad as soon as one is closed keeps an ad ready for the next show() call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user leaves through the exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again. A countdown paused by onStop
        // resumes; one the user paused stays paused until "continuar".
        gifImageView.startAnimation();
        // On the first start resumeOnStart is still false, so this resumes only after onStop froze
        // a running countdown; the click path also speaks the resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is frozen and marked for resumption;
        // cancelling directly stops it without waiting for a tick and keeps timeRemaining from the
        // last tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the same exit dialog as the close button and
        // pauses the countdown.
        new MainActivity11.DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached when a timer runs to zero; progress is forced to 0 because the last tick may have
     * left a small value such as 1.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle plays only when the 'pito' preference is on, which is the default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        //Para el Movil
        if (sharedPref.getBoolean("voz", true)) {
            String finalStr = getResources().getString(R.string.pausa);
            String finalStr2 = ejercicioNext; // La variable dentro del cadena
            String result = finalStr + finalStr2;
            ttsManager.initQueue(result);
        }
        // Siguiente Actividad
        final Intent myIntent = new Intent(MainActivity11.this, Pause_12.class);
        // Same destination as the right arrow, so finishing the countdown and skipping ahead lead
        // to the same pause screen.
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The test-device entry makes the listed device receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity even when it is hidden and no ad
            // was requested.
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
    /** Llamado antes de que se destruya la actividad */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destruir el ADView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // INTERSTICIAL
    private void requestNewInterstitial() {
        // Uses the same test-device setting as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit dialog in its constructor; callers create it only for that effect
     * and keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just as the continue and close
            // buttons do, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView close = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen. This activity and the dialog are then
                    // closed.
                    final Intent IntentA = new Intent(getApplicationContext(), Clase10ActivityEntreno3.class);
                    startActivity(IntentA);

                    // The interstitial is shown only when the monthly flag is false; a true
                    // monthly flag skips it whatever the other flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId )){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId )){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId );
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isPaused was already set by whoever opened the dialog, so onStop does not
                    // arm a resume while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
