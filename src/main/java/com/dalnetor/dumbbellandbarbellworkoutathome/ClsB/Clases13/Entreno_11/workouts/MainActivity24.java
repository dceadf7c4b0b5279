/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from assets, and a
 * 35-second countdown on a ring progress bar and a seconds label. The controls share the isPaused
 * and isCanceled flags and timeRemaining. The timer's tick callback reads the flags to cancel
 * itself and records the time left, so resuming builds a fresh timer from that value. When the
 * countdown ends, onCountdownFinish plays a whistle or speaks a message, depending on the pito and
 * voz preferences. Subscription flags kept in a separate preference file decide whether the bottom
 * banner loads and whether an interstitial shows when leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate; the timers use it both for the start time
     * and as the divisor that turns milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick; when true the running timer cancels itself on its next tick instead of
     * updating the views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
     * from this value, so it must be updated on each tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Preference file holding the subscription booleans, separate from the default preferences
     * that hold the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never saved, so a user with no stored subscription is treated
     * as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscription){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscription, false);
    }
    /**
     * Uses commit, so the flag is written synchronously before this method returns.
     */
    public void saveSubscribeItemValueToPref(String subscription, boolean subValue){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscription, subValue);
        editor.commit();
    }
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps the activity from being recreated on rotation, which would
        // otherwise restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_5);
        ejercicioGif = "barra_m6_5.gif";
        ejercicioVideo = "m0ehlaZL1TM";

        TextView TVtitulo = (TextView) findViewById(R.id.titulo);
        TVtitulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view is simply left
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);

                // Pausing before opening the detail screen stops the countdown on its next tick;
                // on return the user must press continue to resume.
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);


            }
        });

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer24);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        // Assigned here, before any click can run, because the continue, pause, left and finish
        // handlers all read voz or pito from it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
        // With 35 seconds, durationMs below is 35000 and the progress divisor is 350, so progress
        // starts at 35000 / 350 = 100.
        duration = Integer.parseInt("35");

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is constructed with this activity as context and not kept; the
                // countdown stays paused afterwards.
                DialogInfoClase9Entreno4 infoButton = new DialogInfoClase9Entreno4(MainActivity24.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is true the banner is hidden whatever the
        // other two flags hold, and if it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
        setUpBottomBanner();

        ImageView button2 = findViewById(R.id.continuar);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume: clears both flags so the new timer's ticks are honoured again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still alive so two timers never tick at once, for example when
                // continue is pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining, not from the full duration; e.g. paused with 17500
                // ms left, the new timer runs 17.5 s more.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: 17500 ms left gives 17500 / 350 = 50 and the label shows
                            // 17500 / 1000 = 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                countDownTimer.start();
                boolean vozNotification = sharedPref.getBoolean("voz", true);

                if (vozNotification) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

            }
        });

        ImageView button3 = findViewById(R.id.pausa);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                boolean vozNotification = sharedPref.getBoolean("voz", true);

                if (vozNotification) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }

                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself, keeping the last recorded timeRemaining.
                isPaused = true;
            }
        });

        ImageView button4 = findViewById(R.id.left);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the still-running timer cancel itself on its next tick,
                // so it cannot reach onCountdownFinish after this screen leaves.
                isPaused = true;
                isCanceled = true;


                boolean vozNotification = sharedPref.getBoolean("voz", true);

                if (vozNotification) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(mensaje + ejercicio);
                }

                // Opens the pause screen with no transition and finishes this one, so back does
                // not return here.
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView button5 = findViewById(R.id.right);
        // Hidden, so only the left control leads away from this exercise.
        button5.setVisibility(View.GONE);

        ImageView exitButton = (ImageView) findViewById(R.id.buttonClose);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close-routine confirmation and pauses the countdown while it is open;
                // choosing continue in the dialog only dismisses it, so the timer stays paused.
                new MainActivity24.DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String downloadLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, downloadLink);
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Ring animation start from right to left
        textView = findViewById(R.id.timer);
        // Initialised after the listeners are attached but before onCreate returns, so it exists
        // before any click can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000, well inside int range before widening to long.
        long durationMs = duration * 1000;

        // Initial timer for the full duration, asked to tick every 100 ms; its onTick logic
        // matches the resume timer above.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The listener reloads an ad each time one is closed, so a fresh interstitial is requested
        // after every showing.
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
        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from the detail or share screens.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Constructing this class builds and immediately shows the close-routine dialog; nothing else
     * keeps a reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // requireNonNull throws if the dialog has no window, rather than failing later on the
            // background call.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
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
                    // Leaving opens the routine screen, shows the interstitial for users without
                    // the monthly flag, marks the countdown canceled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));
                    // When the monthly flag is true no ad is shown; the biyearly and yearly reads
                    // do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else
                        mInterstitialAd.show();

                    // Stops the timer on its next tick so no whistle or voice fires after leaving.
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

    @Override
    public void onBackPressed() {

        // Back does not call super, so it never closes the screen directly; it opens the
        // confirmation dialog and pauses instead.
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from either timer's onFinish; it resets the ring to 0, shows the end text and stops
     * the GIF before the sound cues.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // Both preferences default to true, so whistle and voice play unless the user turned them
        // off.
        boolean pitoNotification = sharedPref.getBoolean("pito", true);
        boolean vozNotification = sharedPref.getBoolean("voz", true);

        if (pitoNotification) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (vozNotification) {
            String mensaje = getResources().getString(R.string.end);
            ttsManager.initQueue(mensaje);
        }
    }

    /**
     * Every request carries the DEVICE_ID test device; it is used both for the first load and for
     * reloading after an ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Only called for users without the monthly flag; the listener callbacks are empty, so load
     * results have no effect here.
     */
    private void setUpBottomBanner(){
        com.google.android.gms.ads.AdRequest bannerAdRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerAdRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The null checks guard the banner lifecycle calls in onResume, onPause and onDestroy.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current; countDownTimer is always assigned in onCreate, so it
        // is non-null here.
        countDownTimer.cancel();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }

    }

}
