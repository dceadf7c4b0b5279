/*
 * Runs a 60-second rest countdown that leads into the next exercise of a workout sequence. It
 * shows that exercise's title and looping GIF, then opens the MainActivity14 screen when time runs
 * out. onCreate wires everything: a countdown whose ticks update a number and a progress bar and
 * record the time left. Every pause path (pause, info, share, close, back, onStop) only sets
 * isPaused, so the running timer cancels itself on its next tick. Continue builds a fresh timer
 * from timeRemaining, and onStop/onStart reuse that path through resumeOnStart. Sound cues follow
 * the "pito" and "voz" default preferences, while subscription flags in a separate preference file
 * decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built here, both for the interstitial and
     * for the bottom banner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file that holds only the subscription flags; the whistle and voice
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the progress formula divides by duration * 10, so the full
     * length maps onto 0..100.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause path; a running timer checks it on each tick and cancels itself, so
     * setting the flag is enough to stop the count.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; it stops the timer like isPaused and also keeps onStop
     * from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    // Variable para almacenar el tiempo restante
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart then resumes it once and
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken by the left arrow before going back, ejercicioName by the right
     * arrow and by the finish handlers.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is MODE_PRIVATE; the file is looked up again on each call, so no instance is cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a device with no stored subscription is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m9_3);
        ejercicioName = getResources().getString(R.string.man_m9_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        // Name of a file in the app's assets, read into bytes just below; the video id is only
        // passed on to the detail screen.
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";

        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view stays without
        // animation; the countdown still starts.
        try {
            // Get input stream
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Get byte array
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // Set bytes
            gifImageView.setBytes(bytes);
            // Start animation
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Error
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Copied into locals that are never reassigned, so the anonymous info listener below can
        // capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isPaused stops the count at its next tick. Coming back from the detail
                // screen does not resume it, because onStop finds isPaused already set and leaves
                // resumeOnStart false, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is false the banner is loaded whatever the
        // biyearly and yearly flags hold, and when it is true the inner checks only hide the
        // banner again.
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

        TextView pause = (TextView) findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the fixed literal yields 60, so the rest always lasts 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as the progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialised before the timer and buttons, which all queue speech through this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms for the full countdown, with ticks requested every 100 ms.
        final long timeLeftInMills = duration * 1000;
        final long interval = 100;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Aquí puedes ejecutar código cuando se haca clic en el botón de información
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(Pause_14.this);
            }

        });

        // Crear un objeto CountDownTimer
        countDownTimer = new CountDownTimer(timeLeftInMills, interval) {
            public void onTick(long millisUntilFinished) {
                // A pause never cancels the timer from outside; the timer stops here on the first
                // tick after a flag is set, leaving timeRemaining at the previous tick's value.
                if (isPaused == true || isCanceled == true) {
                    cancel();
                } else {
                    // Actualizar el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el ProgressBar con el mismo valor que el TextView
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both settings default to true, so whistle and spoken name play until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String inicioTexto = ejercicioName;
                    ttsManager.initQueue(inicioTexto);
                }

                // Onetime timer stopped
                progressBar.setProgress(0);

                // finishAffinity closes this screen and the activities beneath it in the task, so
                // back from the next exercise does not return here.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                Pause_14.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and holds the countdown while it is open.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers a plain-text share through a chooser; the countdown stays paused on
                // return until continue is pressed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareString = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareString);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase before restarting, when voice cues are on.
                if (sharedPref.getBoolean("voz", true)) {
                    String inicioTexto2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(inicioTexto2);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Crear un nuevo objeto CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded tick, e.g. paused at 23400 ms: the new count
                // runs 23400 ms and the bar resumes at 23400 / 600 = 39.
                countDownTimer = new CountDownTimer(timeRemaining, interval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == true || isCanceled == true) {
                            cancel();
                        } else {
                            // Actualizar el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el ProgressBar con el mismo valor que el TextView
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's onFinish, this one plays the whistle and speaks the
                    // name as the "pito" and "voz" settings say.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String inicioTexto = ejercicioName;
                            ttsManager.initQueue(inicioTexto);
                        }

                        // Onetime timer stopped
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        Pause_14.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelar la ejecución actual del contador

                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String inicioTexto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(inicioTexto);
                }

            }
        });

        ImageView teclaIzq = (ImageView) findViewById(R.id.left);
        teclaIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer stops and onStop schedules no resume; only this
                // screen is finished, unlike the finish handler's finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String inicioTexto = ejercicio0Name;
                    ttsManager.initQueue(inicioTexto);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                Pause_14.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and goes straight to the MainActivity14 screen, speaking
        // its exercise name first.
        ImageView teclaDer = (ImageView) findViewById(R.id.right);
        teclaDer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String inicioTexto = ejercicioName;
                    ttsManager.initQueue(inicioTexto);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                Pause_14.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare the Interstitial Ad Before Loading
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the Interstitial Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a fresh ad after each close, so a later show has one loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request for Ads while InterstitialAd is closed
                requestNewInterstitial();
            }
        });

        // First load happens in onCreate, ahead of the exit button that may show it.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        // Resumes by clicking continue, so the voice cue and the new timer come from the same code
        // as a manual resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one already paused by the
        // user or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit confirmation instead of leaving, and pauses the countdown meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog from its constructor; callers pause the countdown
     * themselves, and closing it with X, continue or an outside touch leaves the countdown paused
     * until the activity's continue button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Returns to the class overview; the interstitial is shown only when the
                    // monthly flag is false, and the other two flags do not change that.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno9.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // This stops the timer, then the dialog is dismissed and this activity is
                    // finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {

        // The request carries the test device id; a new one is built for each load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner()
    {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Both listener callbacks below are empty, so load results have no effect on this screen.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
            }

            @Override
            public void onAdLoaded()
            {
            }
        });
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // The banner is released with the activity; the null check guards the case where onCreate
        // never assigned it.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /** Called when leaving the activity. */
    @Override
    public void onPause() {
        // Forwards the pause to the banner; the countdown is handled separately in onStop.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /** Called when returning to the activity. */
    @Override
    public void onResume() {
        // Resumes the banner only; a countdown interrupted by onStop is restarted from onStart.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

}
