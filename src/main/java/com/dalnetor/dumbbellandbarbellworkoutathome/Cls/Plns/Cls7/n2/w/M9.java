/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title and animated
 * GIF, counts down 40 seconds on a progress bar and text label, then moves on to the next screen.
 * A CountDownTimer ticks every 100 ms, and the button handlers stop it through the shared flags
 * isPaused and isCanceled: a tick that sees either flag cancels its own timer. Resuming builds a
 * new timer from the last recorded timeRemaining. Voice cues and a whistle depend on the "voz" and
 * "pito" entries of the default preferences, while subscription flags in a separate preference
 * file decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Set once in onCreate. ejercicioNext is only used in spoken cues announcing the following
     * exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created in onCreate after all click listeners are registered. No listener can fire before
     * onCreate returns, so every initQueue call sees a non-null manager.
     */
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by pause, info, share and close actions, and isCanceled by leaving the
     * screen. Only the continuar handler clears them again.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisecond value a running tick saw. It is the start length for any timer
     * built by the continuar handler.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can resume it once.
     */
    private boolean resumeOnStart = false;

    // shared preference
    private SharedPreferences sharedPref;
    // timer duration
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this file, not in the default
     * preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a user with no stored flag counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the flag is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btn = findViewById(R.id.buttonInfoClases);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused lets the next tick cancel the timer.
                // Nothing resumes it automatically; the user must press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";
        ejercicioNext = getResources().getString(R.string.z63);

        ImageView Imagen = findViewById(R.id.image);
        Imagen.setImageResource(R.drawable.clases_07);

        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // The GIF is read from the app assets into a byte array. On an IOException nothing is
            // shown and the countdown still starts.
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls reads these four extras by the keys titulo, desc, gif and video.
                Intent myIntent = new Intent(M9.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        // These default preferences hold "voz" and "pito" and are separate from the PREF_FILE
        // store used for subscriptions.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M9.this);
        //default timer duration
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Whenever the monthly flag is true the banner stays hidden. Otherwise a banner ad is
        // requested. The nested checks only repeat the hiding.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so that two timers don't tick at once and both
                // write timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only what is left. Pausing at 23400 ms resumes with a 23400
                // ms timer that shows 23 and a progress of 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long msec) {
                        // Pause and leave only set the flags, and the timer cancels itself on its
                        // next tick, up to 100 ms later.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(msec / 1000));
                            // With duration 40 this is msec / 400: 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (msec / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = msec;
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
                // check the shared preferences if voice is on or not
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsSound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsSound);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the last shown value for continuar.
                gifImageView.stopAnimation();
                // check the shared preferences if voice is on or not
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsSound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsSound);
                }

                isPaused = true;
            }
        });

        // set button action
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself even though the activity
                // finishes right after.
                isPaused = true;
                isCanceled = true;
                // check the shared preferences if voice is on or not
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsSound = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(ttsSound);
                }
                // P9 is the screen before this exercise in the sequence.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // Passing 0 for both animations swaps screens without a transition animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // check the shared preferences if voice is on or not
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsSound = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(ttsSound);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The timer is stopped by isPaused
                // and only restarts through continuar.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // ACTION_SEND with plain text goes through a chooser so the user picks the sharing
                // app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // initative the progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws its filled part from the opposite end.
        progressBar.setRotation(180);
        // initative the textview
        textView = (TextView) findViewById(R.id.timer);

        // start the text to speech engine
        ttsManager = new TTSManager();
        ttsManager.init(M9.this);
        // 40 seconds times 1000 gives 40000 ms for the first countdown.
        long millis = duration * 1000;
        // start the new countdown
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long msec) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(msec / 1000));
                    int progress = (int) (msec / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = msec;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() { onCountdownFinish(); }
        };
        countDownTimer.start();

        // load interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial is closed a new one is requested, because a shown interstitial
        // cannot be shown again.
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
        // onStart always restarts the GIF, including the first start after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continuar button reuses its handler. That clears both flags, builds a
            // timer from timeRemaining and plays the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption. A countdown the user already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the next tick, since
            // ticks could still arrive while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of leaving, the confirmation dialog opens
        // and the countdown pauses.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when either timer reaches zero. It resets the bar, plays the whistle and the
     * next-exercise voice cue if enabled, then moves to P10 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // check the shared preferences if sound is on or not
        if (sharedPref.getBoolean("pito", true)) {
            // play the countdown sound
            SoundPool.playWhistle(getApplicationContext());
        }
        // check the shared preferences if voice is on or not
        if (sharedPref.getBoolean("voz", true)) {
            String ttsSound = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(ttsSound);
        }
        // P10 is the following exercise, the same target as the next button.
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only for users without the monthly flag. The listener callbacks are empty and change
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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

        // mBottomBanner is assigned in onCreate, and the banner gets pause, resume and destroy
        // calls even when it was hidden and no ad was loaded.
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
     * Loads a fresh interstitial. Called once from onCreate and again each time an interstitial
     * closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Built only for its side effect: the constructor assembles the dialog, wires its buttons and
     * shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, like the cerrar and
            // continuar buttons. None of these restart the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // finishAffinity closes this activity and those below it in the same task
                    // before the class overview C7ActN2 is started.
                    M9.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN2.class));
                    // The interstitial is shown only when the monthly flag is false. The nested
                    // reads make no further decision.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so any further tick stops the timer.
                    isCanceled = true;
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
