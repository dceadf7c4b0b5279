/*
 * Runs one timed exercise screen. It shows the exercise's title and a GIF read from assets, and
 * counts down 40 seconds with a seconds label and a progress bar. When the count reaches zero it
 * blows a whistle, speaks the next exercise and replaces itself with P4. The pause, resume,
 * previous (P3) and next (P4) controls share the isPaused and isCanceled flags and timeRemaining
 * with each countdown's onTick; a tick that finds a flag set cancels its own timer, and resuming
 * builds a new timer from timeRemaining. onStop and onStart pause a live countdown and resume it
 * when the screen returns. A banner ad and an exit interstitial appear unless the monthly
 * subscription flag in the preferences file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /** Simple Preferences **/
    private SharedPreferences sharedPref;
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that sharedPref reads for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }
    /**
     * An item that was never saved reads as false, so a fresh install counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously and returns only after the file is written.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    /** Geräte Id **/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Timer
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in whole seconds; it is both the initial timer length and the divisor in the
     * progress formula.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops ticks from updating the views and makes the running timer cancel itself.
     * isCanceled also marks that the screen is being left, and either flag keeps onStop from
     * scheduling an automatic resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; it starts at 0 and is first set by the initial
     * timer's first tick.
     */
    private long timeRemaining=0;
    /** The countdown started last; it is cancelled before another one starts. */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was live, so onStart resumes what the system interrupted
     * but leaves a user's pause alone.
     */
    private boolean resumeOnStart = false;

    // GifAnimation
    private GifImageView gifImageView;
    /**
     * Exercise data: the GIF asset file name, the video id handed to DetailActCls, and the next
     * exercise's name, which is spoken when leaving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    // Banner & Intersticial Ad
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotation never recreates the activity and restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /** Ejercicio **/
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z19);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_01);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        /** GifAnimation **/
        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory. On IOException the
        // view stays empty and the rest of the screen still works.
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        /** Detail Activity **/
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        /** Ejercicio 1-4/8 **/
        ((ImageView)findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer cancels itself on its next tick. Because isPaused is now set,
                // onStop schedules no resume, so after returning from the detail screen the user
                // must press continue.
                isPaused = true;

                Intent mainIntent = new Intent(M3.this, DetailActCls.class);
                mainIntent.putExtra("titulo",titulo);
                mainIntent.putExtra("desc",desc);
                mainIntent.putExtra("gif",gif);
                mainIntent.putExtra("video",video);
                M3.this.startActivity(mainIntent);

            }
        });

        // Reproducir los sonidos de cuenta regresiva, premio, campana.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Anmerkung: 1/8
        duration = Integer.parseInt("40");

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause comes first so the countdown stops while the DC1ActM5 dialog, built with
                // this activity, is showing.
                isPaused = true;
                new DC1ActM5(M3.this);
            }
        });

        // Funktion zum Anzeigen von Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is false the banner loads whatever the biyearly
        // and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
            setUpBottomBanner();

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer's first tick, otherwise that
                // tick would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // This is the time remaining, not elapsed time.
                long startTime = timeRemaining;

                // Any earlier timer is cancelled, so a fresh timer takes over from where it
                // left off.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100 ) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing milliseconds by duration*10 gives the percentage of time
                            // remaining. With duration 40 the divisor is 400, so 40,000 ms gives
                            // 100, 20,000 gives 50 and 399 gives 0.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            // The timer stops itself here because pause and navigation only set
                            // flags.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set; the timer cancels itself on its next tick, up to 100 ms
                // later, and timeRemaining keeps the value from the last live tick.
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so any pending tick cancels the timer instead
                // of updating this screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String pausa = ejercicioName;
                    // Speaks the pausa string followed by this exercise's name, then opens P3 with
                    // no transition animation.
                    ttsManager.initQueue(text + pausa);
                }
                Intent mainIntent = new Intent(M3.this, P3.class);
                M3.this.startActivity(mainIntent);
                M3.this.overridePendingTransition(0, 0);
                M3.this.finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String pausa = ejercicioNext;
                    // Same announcement and destination as onCountdownFinish, so skipping forward
                    // matches letting the timer run out.
                    ttsManager.initQueue(text + pausa);
                }
                Intent mainIntent = new Intent(M3.this, P4.class);
                M3.this.startActivity(mainIntent);
                M3.this.overridePendingTransition(0, 0);
                M3.this.finish();
            }
        });

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog;
                // Constructing DialogCerrarRutina builds and shows the dialog; pausing follows so
                // the countdown stops behind it.
                dialog = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND inside a chooser, so the user picks the receiving app.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Setup ProgressBar for Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // CountDown
        ttsManager = new TTSManager();
        // The TTS manager must be initialised before any initQueue call from the buttons or
        // onCountdownFinish.
        ttsManager.init(this);
        // This local holds milliseconds and shadows the field, which is why onTick below reads
        // M3.this.duration to get seconds.
        long duration = this.duration * 1000;
        long startTime = duration;
        // Initial countdown of 40,000 ms with a tick every 100 ms; its body matches the one the
        // continue button builds.
        countDownTimer = new CountDownTimer(startTime, 100 ) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled ) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (M3.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // Initialize the InterstitialAd.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading in onAdClosed means a later exit has an ad ready again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Start a new request to load the next interstitial ad.
                requestNewInterstitial();
            }
        });

        // Load an interstitial ad.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF every time the screen becomes visible, even while the timer is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Re-runs the continue handler: it clears both flags, builds a timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is handled. For example, if the user paused and then left the app,
        // resumeOnStart stays false and the screen stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than at the next tick, because ticks may not arrive while
            // the activity is stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit confirmation instead of closing the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called from the onFinish of either timer. It empties the bar, optionally whistles and
     * announces the next exercise, then replaces this screen with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(this.getApplicationContext());
        if (sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.pausa);
            String pausa = ejercicioNext;
            ttsManager.initQueue(text + pausa);
        }

        Intent mainIntent = new Intent(M3.this, P4.class);
        M3.this.startActivity(mainIntent);
        M3.this.overridePendingTransition(0, 0);
        M3.this.finish();
    }
    private void setUpBottomBanner() {
        // The request is marked with the test device id; the listener's callbacks do nothing.
        AdRequest mBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mBannerAdRequest);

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
        // The banner's resume, pause and destroy follow the activity's lifecycle so it stops
        // refreshing while the screen is hidden.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Called once during creation and again after each interstitial closes.
        AdRequest mInterstitialRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(mInterstitialRequest);
    }

    /** Cerrar rutina **/
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog cerrarRutina = new Dialog(context);
            cerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cerrarRutina.setCancelable(true);
            cerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = cerrarRutina.findViewById(R.id.buttonCerrar);
            Button salir = cerrarRutina.findViewById(R.id.buttonSalir);
            Button continuar = cerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarRutina.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C1ActM5 and finishes this activity. isCanceled makes the timer stop
                    // instead of moving on to P4.
                    startActivity(new Intent(getApplicationContext(), C1ActM5.class));

                    // The interstitial shows only when the monthly flag is false; when it is true
                    // nothing is shown and the nested reads' results are discarded.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else
                        mInterstitialAd.show();

                    isCanceled = true;
                    cerrarRutina.dismiss();
                    // Finishing after dismissing the dialog removes this screen, so back from
                    // C1ActM5 does not return to it.
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarRutina.dismiss();
                }
            });
            cerrarRutina.show();
        }
    }
}
