/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, GIF and
 * a draining progress bar, and opens MainActivity10 when time runs out. A CountDownTimer ticking
 * every 100 ms updates the text and bar. The isPaused and isCanceled flags are set by the pause,
 * info, share, close, back and skip actions and by onStop, and make the next tick cancel the
 * timer. The continue button clears them and starts a new timer from timeRemaining. Whistle and
 * spoken cues follow the "pito" and "voz" default preferences, and ads depend on the subscription
 * flags stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Registered as a test device on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Created and initialised in onCreate; every spoken cue in this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Read on every tick. Once it is true, the next tick cancels the running timer instead of
     * updating the views. Only the continue handler sets it back to false.
     */
    private boolean isPaused  = false;
    /**
     * Set when the user leaves through the left or right button or the exit dialog, so the old
     * timer stops at its next tick instead of firing onFinish later. The continue handler clears
     * it as well.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that updated the views; the continue button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a live countdown, which tells onStart to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Rest length in seconds. It scales the progress formula so the bar runs from 100 down to 0.
     */
    private int duration;

    private GifImageView gifImageView;

    /**
     * Holds the subscription booleans keyed by subscription id; it is separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Falls back to false when the key is absent, so an id that was never saved counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsItemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subsItemId, false);
    }

    public void saveSubscribeItemValueToPref(String subsItemId, boolean setValue) {
        // commit() writes to storage synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(subsItemId, setValue).commit();
    }


    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo describe the upcoming
     * exercise; ejercicio0Name is the exercise before it and is spoken by the left button.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // barra_m3_10 and barra_m3_15 appear one after the other in the info dialog's list, so
        // this screen sits between those two exercises.
        ejercicio0Name = getResources().getString(R.string.barra_m3_10);
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        // Passed to DetailActCls unchanged as the "video" extra.
        ejercicioVideo = "2kt9o2PNYZ0";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An IOException leaves the GIF view empty while the rest of the screen still builds.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer = findViewById(R.id.ejer10);
        {
            ejer.setImageResource(R.drawable.ic_ejercicios);
            // SRC_IN keeps the drawable's shape and replaces its colours with the red from
            // colorRojo.
            ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Final copies that the anonymous info listener can capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                // The countdown stays paused after the user returns from the detail screen: onStop
                // sees isPaused already true, so resumeOnStart is not set, and the user must press
                // continue.
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set, the banner is hidden and no banner ad is requested;
        // otherwise setUpBottomBanner loads one.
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

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A 60-second rest. Changing this value also changes the progress scale, because ticks
        // divide by duration * 10.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it drains from the other end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms.
        long duraSegundos = duration * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno10(Pause_10.this);
            }
        });

        // Example: when millisUntilFinished is 45000, the text shows 45 and the progress is 45000
        // / 600 = 75; at the start it is 60000 / 600 = 100.
        countDownTimer = new CountDownTimer(duraSegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progreso = (int)((millisUntilFinished ) / (duration * 10));
                    progressBar.setProgress(progreso);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here stops this timer. The time still to run stays in
                    // timeRemaining, as saved by the last live tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the setting was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(textoVoz);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so
                // pressing back in MainActivity10 does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the countdown. If the user dismisses the
                // dialog, the countdown stays paused until continue is pressed.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before the system share chooser takes the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume cue is spoken before the timer restarts.
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);

                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a new timer from timeRemaining. The flags are cleared first,
                // otherwise the new timer's first tick would cancel it straight away. Like the
                // first timer, this onFinish follows the "pito" and "voz" settings.
                long tiempoRestante = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers never drive the
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The formula uses the full duration rather than tiempoRestante, so
                            // the bar carries on from where it stopped: resuming at 30000 ms shows
                            // 30000 / 600 = 50.
                            int progreso = (int)((millisUntilFinished ) / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }});
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only sets the flag. The timer stops at its next tick, at most about 100 ms
                // later, and that tick does not update the views.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);

                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the abandoned timer cancels itself instead
                // of opening MainActivity10 later.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);

                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen; earlier activities stay in the back stack,
                // unlike the finishAffinity used when the countdown ends.
                finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);

                }
                // Skips the rest of the countdown and goes straight to the next exercise screen.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded at startup and requested again each time an ad closes, so that one can be ready
        // for the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts on return. A countdown paused by onStop resumes; one the user paused
        // stays stopped until the continue button is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler: it may speak the resume cue, restarts the
            // GIF, clears both flags and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }



    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resumption; a
        // countdown the user paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit confirmation and pauses the countdown,
        // as the close button does.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each call builds a new request that carries the test device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events cause no reaction here.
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
     * A non-static inner class, so its handlers can read and write the activity's flags,
     * preferences and interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // Exiting opens Clase10ActivityEntreno21 and shows the interstitial only when
                    // the monthly flag is false. It then sets isCanceled so the timer stops at its
                    // next tick, and closes this screen.
                    Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno21.class);
                    startActivity(i);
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

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the continue
                    // button on the screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner lifecycle calls are guarded with null checks because onCreate may not have
        // assigned the banner view.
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
}
