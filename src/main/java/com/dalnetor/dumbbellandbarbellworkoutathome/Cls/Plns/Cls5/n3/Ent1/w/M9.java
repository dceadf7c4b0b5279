/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, an animated
 * GIF read from assets and a 45-second countdown that drives a text counter and a reversed
 * progress bar. The flags isPaused and isCanceled are shared by the buttons, the lifecycle
 * callbacks and the timer ticks. Any tick that sees either flag set cancels its own timer, and the
 * resume button builds a fresh timer from the last stored remaining time. When the countdown ends,
 * or the right arrow is pressed, the screen moves on to P10, while the left arrow goes back to P9.
 * Spoken cues and a whistle depend on default preferences, and the ads depend on subscription
 * flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * State lives in instance fields because the anonymous listeners and timers below read and write
 * it after onCreate returns.
 */
public class M9 extends AppCompatActivity {
    /**
     * The exercise texts are filled once in onCreate; ejercicioNext holds the name that is spoken
     * before moving to P10.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    /**
     * Set by every control that stops or leaves the exercise and cleared only by the resume
     * button; onTick checks it and cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for P9 or P10 or through the exit dialog, so later ticks stop updating the
     * views of a finishing screen.
     */
    private boolean isCanceled = false;
    /**
     * The exercise length in seconds; the progress formula divides by duration * 10, so a full
     * countdown maps to 100.
     */
    private int duration;
    /**
     * Milliseconds left at the last accepted tick, used as the start value for the resume button's
     * new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop has interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Passed to both ad request builders to mark a test device.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * A named preference file holding the subscription flags, separate from the default
     * preferences that keep the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem){
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit writes synchronously and returns only once the value is stored.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem,boolean isSubscribed ){
        getPreferenceEditObject().putBoolean(subscribeItem, isSubscribed).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the exercise: the GIF stops, and the next tick
                // cancels the timer because isPaused is set.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno1 dialogInfo = new DialogInfoClases5Nivel3Entreno1(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);


        ImageView Image = (ImageView) findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_05);

        TextView Name = (TextView) findViewById(R.id.titulo);
        Name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is swallowed, so the GIF view stays empty while the countdown still
        // runs.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // These final copies let the anonymous click listener below capture the current values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

// Elementos
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF asset name and video id
                // under fixed extra keys.
                Intent y=new Intent(M9.this, DetailActCls.class);
                y.putExtra("titulo", titu);
                y.putExtra("desc", des);
                y.putExtra("gif",g);
                y.putExtra("video",v);

                startActivity(y);
            }
        });

        // The default preferences hold the voice switch voz and the whistle switch pito, and every
        // read treats an absent value as on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds; 45 gives a start of 45000 ms further down.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        // BOTONES
        ImageView pos = (ImageView) findViewById(R.id.continuar);
        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume clears both flags before it builds the new timer, so that timer's first
                // tick is not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last value a running timer stored. The earlier timer is
                // cancelled first, so only this new one keeps counting.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 45 and 22500 ms left, 22500 / 450 = 50, so
                            // the bar shows half.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only on accepted ticks, so a pause keeps the value from the
                            // tick just before it.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick after a pause or cancel stops this timer; resuming relies on
                            // a new timer rather than restarting this one.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if( sharedPref.getBoolean("voz",true) ){
                    String ejercicioWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioWeiter);
                }
            }

        });
        ImageView pau = (ImageView) findViewById(R.id.pausa);
        pau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the animation and sets the flag; the timer is cancelled at its
                // next tick, which is at most 100 ms away.
                gifImageView.stopAnimation();
                if( sharedPref.getBoolean("voz",true) ){
                    String ejercicioPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioPausa);
                }
                isPaused = true;
            }
        });
        ImageView lef = (ImageView) findViewById(R.id.left);
        lef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick instead of updating a finishing screen.
                isPaused = true;
                isCanceled = true;
                if( sharedPref.getBoolean("voz",true) ){
                    String ejercicioNext = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(ejercicioNext + next);
                }
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // Zero animations make the switch to the neighbouring exercise look instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView ri = (ImageView) findViewById(R.id.right);
        ri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if( sharedPref.getBoolean("voz",true) ){
                    String ejercicioNext = getResources().getString(R.string.pausa);
                    String next = M9.this.ejercicioNext;
                    ttsManager.initQueue(ejercicioNext + next);
                }
                // Moves forward to the same screen that the end of the countdown opens.
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView clo = (ImageView) findViewById(R.id.buttonClose);
        clo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog builds and shows itself in its constructor; the exercise is
                // paused while it is open, and closing it does not resume.
                DialogCerrarRutina dF = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView sha = (ImageView) findViewById(R.id.buttonShare);
        sha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store-listing link as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar, which holds the remaining percentage, shrinks
        // towards the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // SONIDO
        ttsManager = new TTSManager();
        // Initialised after the click listeners are set, but before any of them can run, because
        // clicks arrive only after onCreate returns.
        ttsManager.init(this);

        // Full length in milliseconds, 45 * 1000 = 45000, with a tick every 100 ms.
        long startTime = 1000 * duration;

        // Countdown Timer Set
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Example: a tick at 44900 ms shows 44 in the text view and sets 44900 / 450 =
                    // 99 on the bar.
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

        // ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // After each close the listener loads another ad, so a later show call has one ready.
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
    protected  void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted, and it does so by reusing the resume
        // button's whole restart path.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // A countdown that is already paused or cancelled is left alone, so onStart will not
        // resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly rather than left for the next tick to cancel.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead of leaving, and it pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dF = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish: it empties the bar, plays the optional whistle and
     * voice cue, then replaces this screen with P10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if( sharedPref.getBoolean("pito",true) ){
            SoundPool.playWhistle(getApplicationContext());
        }
        if( sharedPref.getBoolean("voz",true) ){
            String ejercicioNext = getResources().getString(R.string.pausa);
            String next = this.ejercicioNext;
            ttsManager.initQueue(ejercicioNext + next);
        }
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only for users without the monthly flag; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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
     * The lifecycle calls are forwarded to the banner, and mBottomBanner is set in onCreate
     * whether or not an ad was loaded.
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
     * Each call builds a fresh request and loads it into the single interstitial instance created
     * in onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The exit confirmation is built and shown by the constructor alone; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just as the close button does.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btnClose = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this task's activity stack, then starts C5N3E1 as the routine screen.
                    M9.this.finishAffinity();
                    M9.this.startActivity(new Intent(getApplicationContext(), C5N3E1.class));
                    // Only the monthly flag decides whether the interstitial is shown; the nested
                    // reads do not change that choice.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled, so any further tick stops the timer without
                    // touching the views.
                    isCanceled = true;

                }
            });
            // Continuing only dismisses the dialog; the exercise stays paused until the resume
            // button is pressed.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
