/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from the app
 * assets and a 40-second countdown that drives a text timer and a progress bar. Pausing works
 * through the shared isPaused and isCanceled flags, which make the running timer cancel itself on
 * its next 100 ms tick, while timeRemaining keeps the last ticked time so the continue button can
 * start a fresh timer from there. When the countdown ends, or the user taps left or right, the
 * screen speaks a cue if voice is enabled and replaces itself with P12 or P11. Subscription flags
 * in a private preferences file decide whether the bottom banner loads and whether an interstitial
 * is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Name of the preferences file holding the subscription flags read by
     * getSubscribeItemValueFromPref, separate from the default preferences used for the voz and
     * pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null; //TTS manager
    /**
     * Set by the pause button and by the controls that open another screen or dialog; a running
     * timer checks it on each tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for another exercise or closed; only the continue button clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * The latest timer started, kept so that the continue button and onStop can cancel it before
     * it is replaced.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, so that onStart restarts it through the
     * continue button.
     */
    private boolean resumeOnStart = false;

    private TextView textView;

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it also scales the progress value in the tick handlers.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns false for a key that was never saved, so an unknown subscription is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public void saveSubscribeItemValueToPref(String key, boolean val) {
        // commit() writes synchronously, so the value is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The name, description, GIF asset name and video id are handed to the detail screen, and
        // the next exercise's name is spoken before moving on.
        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";
        ejercicioNext = getResources().getString(R.string.z44);


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_01);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because the GIF view takes raw bytes; if the asset
        // cannot be opened or read, the view is left without animation and the rest of the screen
        // still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so that the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ((ImageView) findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer cancels itself on its next tick while the detail screen is shown;
                // because isPaused is already true when onStop runs, resumeOnStart stays false and
                // the user taps continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a string literal, giving 40 seconds; the timer length and the progress
        // scaling both derive from it.
        String der = "40";
        duration = Integer.parseInt(der);

        //buttonGuide
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM2(M11.this);
            }
        });

        //Initialize banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Check subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Whenever the monthly flag is true the banner stays hidden, whatever the other two
            // flags hold; only a false monthly flag loads the banner.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();   //load banner ad
        }


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes from timeRemaining. For example, if the last active tick reported 23400
                // ms, the new timer runs 23400 ms. The old timer is cancelled first so that it
                // cannot keep ticking alongside the new one now that the flags are cleared.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                CountDownTimer cdt = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished2) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished2 / 1000));
                            // Same scaling as the first timer started in onCreate: the value falls
                            // from 100 toward 0.
                            int progress = (int) (millisUntilFinished2 / (duration * 10));
                            progressBar.setProgress(progress);
                            // Updated only on active ticks, so after a pause it holds the time
                            // that was left when the pause took effect.
                            timeRemaining = millisUntilFinished2;
                        } else {
                            // The timer stops itself here, on the first tick after either flag was
                            // set.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                cdt.start();
                countDownTimer = cdt;

                // The voz preference defaults to true, so cues are spoken unless the setting was
                // switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Button Pause
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only isPaused is set, so continue can resume later; the timer stops on its next
                // tick.
                isPaused = true;
            }
        });

        //button left
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer cancels itself and nothing resumes; the spoken
                // cue joins the pause text with this exercise's name before P11 replaces this
                // screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String tt = ejercicioName;
                    ttsManager.initQueue(text + tt);
                }
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but it moves forward to P12 and announces the next
                // exercise, matching what onCountdownFinish does when time runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String tt = ejercicioNext;
                    ttsManager.initQueue(text + tt);
                }
                startActivity(new Intent(M11.this, P12.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides whether the exercise is left; dismissing it keeps the timer
                // paused until the continue button is tapped.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text through the system chooser, with the animation and timer
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the direction in which the falling value empties the
        // bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created in onCreate, so it exists before any click listener or the finishing countdown
        // speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countDownInterval = 100;     //100 milliseconds

        //set progress bar to be completed in total progress
        long timerDuration = duration * 1000;

        // Started only after textView and progressBar are assigned above, because each tick writes
        // to both.
        CountDownTimer cdt = new CountDownTimer(timerDuration, countDownInterval) {
            public void onTick(long millisUntilFinished2) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished2 / 1000));
                    // duration * 10 is 400 for 40 s, so 40000 ms left gives 100 and 20000 ms gives
                    // 50.
                    int progress = (int) (millisUntilFinished2 / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished2;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        cdt.start();
        countDownTimer = cdt;


        // Loaded here and reloaded each time it is closed, so that an ad can be ready when the
        // exit button in DialogCerrarRutina shows it.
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

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not restart the timer
        // a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resumption; if the user had already paused, the
        // screen stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses.
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Reached only when a timer runs out without being cancelled by the flags.
        progressBar.setProgress(0);
        //Play whistle sound

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String tt = ejercicioNext;
            ttsManager.initQueue(text + tt);
        }

        // Goes to P12, the same target as the right button, without a transition animation.
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Loaded only for users whose monthly flag is false; see the check in onCreate.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // The banner is resumed, paused and destroyed together with the activity.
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


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Written by each active tick of whichever timer is running, and read by the continue button
     * to size the next timer.
     */
    private long timeRemaining = 0;


    /**
     * Builds and shows the exit confirmation as soon as it is constructed, so callers only create
     * it with new.
     */
    private class DialogCerrarRutina

    {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside closes it just like the X button, without
            // leaving the exercise.
            dialogo.setCancelable(true);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView dioalogBotonCerrar = dialogo.findViewById(R.id.buttonCerrar);
            final Button dioalogBotonSalir = dialogo.findViewById(R.id.buttonSalir);
            final Button dioalogBotonContinuar = dialogo.findViewById(R.id.buttonContinuar);

            dioalogBotonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });

            dioalogBotonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C1ActM2 and shows the interstitial unless the monthly flag is true;
                    // isCanceled is set before finish so neither the timer nor onStop resumes
                    // anything.
                    startActivity(new Intent(getApplicationContext(), C1ActM2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialogo.dismiss();
                    finish();
                }
            });

            dioalogBotonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });

            dialogo.show();
        }
    }
}
