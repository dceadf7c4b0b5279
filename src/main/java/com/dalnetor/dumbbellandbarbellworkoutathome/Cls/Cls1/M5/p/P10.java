/*
 * Runs one timed exercise step. It shows the exercise name and an asset GIF, counts 40 seconds
 * down with a text timer and a progress bar, and when the time runs out it plays an optional
 * whistle, speaks the name, opens M10 and clears the task stack. Pause, info, share, close, back
 * and the exercise-list button all stop the GIF and set isPaused. The running timer sees that flag
 * on its next tick and cancels itself, leaving timeRemaining at the last live value, and continue
 * then builds a new timer from timeRemaining. onStop and onStart pause a live countdown and resume
 * it automatically. Ads are displayed only when the monthly subscription flag in PREF_FILE is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * isPaused, isCanceled, timeRemaining, countDownTimer and resumeOnStart are the timer state shared
 * by the click listeners, both timers' callbacks and onStart/onStop.
 */
public class P10 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Step length in seconds. It is also the base of the progress divisor, so changing it rescales
     * the bar.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting action. A running timer cancels itself on the first tick that sees
     * it true, and only continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the step through left, right or the exit dialog. Like isPaused it
     * stops the timer, and it also keeps onStop from arming an auto-resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last live tick. It stays 0 until the first tick, and a timer
     * rebuilt from 0 would finish at once.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a live countdown and the next onStart, which
     * consumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken when moving back with left. ejercicioName is spoken on forward moves and when the
     * countdown finishes.
     */
    String ejercicio0Name;
    String ejercicioName;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is MODE_PRIVATE. This file is separate from the default preferences that hold the
     * 'pito' and 'voz' switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never stored reads as false, so a device with no flag is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strSubFlag) {
        return getPreferenceObject().getBoolean(strSubFlag, false);
    }

    /**
     * commit() writes synchronously and returns only after the write has finished.
     */
    public void saveSubscribeItemValueToPref(String strSubscriptionFlag,
                                             boolean isFlag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(strSubscriptionFlag, isFlag);
        editor.commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids the recreation a rotation would cause, which would rerun
        // onCreate and start a fresh 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // z42 and z43 are the names of rows 09 and 10 in the DC1ActM5 list.
        ejercicio0Name = getResources().getString(R.string.z42);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset is missing the view stays empty, but the countdown below still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's drawn pixels with the red colour.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);


        // Copied into finals so the anonymous listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Opening details pauses the step. When the user comes back, onStop had already
                // found isPaused true and left resumeOnStart false, so the timer stays paused
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden and the inner
        // checks repeat the same GONE, and when it is false the banner loads whatever the other
        // two flags hold.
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

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parses a fixed literal, so duration is always 40.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so a shrinking value drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS is initialised here, before any timer callback or listener calls initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(P10.this);

        // Computed as an int and then widened: 40 * 1000 = 40000 ms.
        long countdownMillis = duration * 1000;


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DC1ActM5 shows its dialog from its constructor, so the created instance is not
                // kept.
                new DC1ActM5(P10.this);
            }
        });

        // Ticks every 100 ms. Pausing works through the flags checked on each tick, so a pause
        // takes effect within one interval and timeRemaining keeps the last value seen before it.
        countDownTimer = new CountDownTimer(countdownMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value, so the label reads 39 from 39999 down to
                    // 39000 ms and 0 during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives percent remaining as millis / (duration * 10): 40000 / 400 = 100 at
                    // start, 20000 / 400 = 50 halfway, and 399 / 400 = 0 in the last 0.4 s.
                    int countdownProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(countdownProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // 'pito' and 'voz' both default to true when they are unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P10.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M10 does not return here. Left and right use finish() instead, which leaves
                // the lower activities in place.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(P10.this);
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
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks a resume phrase first. Pressing continue while the timer is already
                // running restarts it from the last tick, not from a fresh 40 s.
                if (sharedPref.getBoolean("voz", true)) {
                    String rutinaInterr = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(rutinaInterr);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long countdownMillis1 = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first, so two timers never tick together, which
                    // would drive the label and bar twice and fire onFinish twice.
                    countDownTimer.cancel();
                }
                // These callbacks copy those of the first timer, so a change to one needs the same
                // change in the other. Each resume replaces countDownTimer with a new instance.
                countDownTimer = new CountDownTimer(countdownMillis1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int countdownProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(countdownProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P10.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag and speaks. The timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String rutinaInterr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(rutinaInterr);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the live timer cancel itself and keeps onStop from
                // arming an auto-resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P10.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);

                }

                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P10.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);

                }

                // Skips forward to M10 without waiting for the countdown. Unlike onFinish, no
                // whistle plays here.
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded here and reloaded after every close, so one can be ready when
        // the user leaves through the exit dialog.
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
        // The GIF restarts on every start even when the timer stays paused, for example after
        // returning from details.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue listener, so the spoken phrase and the timer rebuild
            // happen exactly as they do on a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is interrupted and marked for resume. A step the user had already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the step and asks through the exit dialog.
        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class so its listeners can call startActivity and finish and set isCanceled on this
     * activity. Like DC1ActM5, it works entirely from its constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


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
                    // Opens C1ActM5, shows the interstitial if the monthly flag is false, then
                    // finishes this step.
                    startActivity(new Intent(getApplicationContext(), C1ActM5.class));

                    // The nested checks take no action. Only a false monthly flag reaches the ad
                    // call.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step as left, so the onStop that follows finish() does not arm an
                    // auto-resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses. The step stays paused until the main continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    ///ver anuncios///

    private void setUpBottomBanner() {
        // Both ad requests register DEVICE_ID as a test device.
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

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden, so resume, pause and
        // destroy also reach a hidden banner.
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

    ///InterstitialAd///
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called once from onCreate and again from onAdClosed after each display.
        mInterstitialAd.loadAd(adRequest);
    }
}
