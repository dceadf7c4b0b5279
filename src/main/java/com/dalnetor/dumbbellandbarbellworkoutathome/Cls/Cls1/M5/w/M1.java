/*
 * Runs one timed exercise screen: it shows the exercise title, a looping GIF read from assets, and
 * a 40-second countdown with a draining progress bar and a seconds readout. Interruptions only set
 * isPaused or isCanceled. Each CountDownTimer checks both flags on every 100 ms tick and cancels
 * itself. The continue button builds a fresh timer from timeRemaining, and onStop/onStart use
 * resumeOnStart to halt and restart a running countdown. When the countdown ends or the skip arrow
 * is tapped, it can play a whistle, speaks the next exercise through TTSManager and opens P2, with
 * banner and exit interstitial shown only while the stored monthly flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Filled once in onCreate from string resources and fixed literals; the name, description, GIF
     * and video values are passed on to DetailActCls, and ejercicioNext is appended to the spoken
     * pause text.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo, ejercicioNext;

    /**
     * Set by every interruption (pause, info, close, back, share, skip, onStop); only the continue
     * button clears it, so a paused countdown stays stopped until that button is pressed.
     */
    private boolean isPaused = false;

    /**
     * Set when the screen is left for P2 or closed through the dialog; a running timer then
     * cancels itself on its next tick, and onStop skips its auto-resume logic.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; stays 0 until the first tick, and
     * the continue button restarts the countdown from this value.
     */
    private long timeRemaining = 0;

    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was actually running, so onStart resumes
     * it but leaves a user-chosen pause alone.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Length of the exercise in seconds; it sets the initial milliseconds and also scales the
     * progress value in every tick.
     */
    private int duration;

    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both read with
     * default true; subscription flags live in PREF_FILE instead.
     */
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so the user is treated as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @SuppressLint("ApplySharedPref")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z07);

        ImageView ClsImage = findViewById(R.id.image);
        ClsImage.setImageResource(R.drawable.clases_01);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view
        // simply stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejerVideo = findViewById(R.id.info);
        ejerVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving means the countdown cancels itself on its next tick;
                // onStop then sees isPaused and does not auto-resume, so the user must press
                // continue on return.
                isPaused=true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String number2 = ("40");
        // The duration is a fixed 40 seconds, giving 40000 ms for the first timer below.
        duration = Integer.parseInt(number2);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DC1ActM5(M1.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested checks only
        // repeat the same GONE state; with the monthly flag false the banner is loaded whatever
        // the other flags hold.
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

        final ImageView c = findViewById(R.id.continuar);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot before any timer is replaced; pressing continue while already running
                // restarts from the latest tick value.
                long milis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer so two timers never update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milis, 100) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer is cancelled directly only when resume replaces it. Otherwise it
                        // stops itself on the first tick after a pause or cancel flag is set, so at
                        // most about 100 ms passes after the flag.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and values near the end drop to 0.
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
                // Speech plays only when the "voz" switch is on.
                boolean voiz = sharedPref.getBoolean("voz", true);
                if (voiz) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean voiz = sharedPref.getBoolean("voz", true);
                if (voiz) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The flag is set after speaking; the timer stops on its next tick and
                // timeRemaining keeps the last running value for continue.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog object builds and shows the dialog; the countdown is paused
                // while it is open.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself, so its onFinish never
                // fires and P2 is not opened twice.
                isPaused = true;
                isCanceled = true;
                boolean voiz = sharedPref.getBoolean("voz", true);
                if (voiz) {
                    String next = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(next + ejercicio);
                }
                Intent intent = new Intent(M1.this, P2.class);
                // finish is not called here, so this screen stays in the back stack beneath P2.
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView exitB = findViewById(R.id.buttonClose);
        exitB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareB = findViewById(R.id.buttonShare);
        shareB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                // Sends a fixed plain-text string through the system chooser; the countdown is
                // paused first.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side, so it drains toward
        // that side as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // TTSManager is ready before the first timer starts, because onCountdownFinish and every
        // click handler call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long milis = duration * 1000;
        // Initial timer for the full 40000 ms, ticking every 100 ms; its tick logic matches the
        // one the continue button builds.
        countDownTimer = new CountDownTimer(milis, 100) {
            @SuppressLint("SetTextI18n")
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



        // The listener requests a new ad after each close, so a fresh interstitial is loading for
        // the next exit.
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
        // Also runs right after onCreate, when resumeOnStart is still false, so it only restarts
        // the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which restarts the timer from timeRemaining and clears
            // both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume; one already
        // paused or canceled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the confirmation dialog and pauses the countdown.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Confirmation dialog built and shown entirely by its constructor; closing or choosing
     * continue just dismisses it, leaving the countdown paused until the continue button is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), C1ActM5.class));
                    // The interstitial is shown only when the monthly flag is false; the inner
                    // lookups do not affect what happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marked canceled before finishing so onStop does not set resumeOnStart for a
                    // screen that is closing.
                    isCanceled=true;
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

    /**
     * Called from a timer's onFinish, which only happens when no pause or cancel stopped the
     * countdown first; it zeroes the bar, plays the whistle if "pito" is on, speaks the pause text
     * plus the next exercise if "voz" is on, then replaces this screen with P2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // play whistle
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // speak pause
        boolean voiz = sharedPref.getBoolean("voz", true);
        if (voiz) {
            String next = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(next + ejercicio);
        }
        startActivity(new Intent(this, P2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner; runs only when the monthly flag is false, and both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)// test id
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Banner lifecycle calls follow the activity; the null checks guard against a banner
            // view that was never found.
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
     * Builds a request with the test device id and starts loading; called once in onCreate and
     * again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)// test id
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
