/*
 * Runs a single timed exercise screen: it shows the exercise title and an animated GIF loaded from
 * assets, counts down 20 seconds with a text readout and a progress bar, and at the end plays a
 * whistle, speaks a cue and moves on to P2. The play, pause, skip and close controls all steer one
 * shared countdown through the isPaused and isCanceled flags, which each timer tick checks before
 * cancelling itself. timeRemaining carries the last ticked value, so play can start a fresh timer
 * from that point. onStop and onStart pause and later resume a running countdown through
 * resumeOnStart. Ads appear unless the stored monthly subscription flag is true: a bottom banner,
 * and an interstitial shown on leaving through the close dialog and reloaded after each close.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.DialogInfoClases6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Separate preferences file holding the subscription booleans; the voice and whistle settings
     * are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context gives the same file whichever
     * activity asks.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a device without saved subscription flags
     * is treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences reader = getPreferenceObject();
        return reader.getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, blocking the caller until the file is saved.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise length in seconds; it also sets the progress divisor, duration * 10.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Read on every tick: when true the running timer cancels itself at its next tick, about 100
     * ms later, leaving timeRemaining at the last shown value.
     */
    private boolean isPaused = false;
    /**
     * Set on skip or on the back arrow; only the play button clears it, and while it is set onStop
     * schedules no resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first such tick,
     * so pressing play before then starts a zero-length countdown.
     */
    private long timeRemaining  = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, telling onStart to restart it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids recreation on rotation, which would rerun onCreate and
        // restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and nothing here resumes it, so
                // the user presses play afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno13(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        // Spoken after the pause cue when this exercise ends or is skipped.
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored: the GIF view stays empty and the countdown
        // still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException err){}

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 20 seconds: the first countdown runs 20 * 1000 = 20000 ms and the progress divisor is 20
        // * 10 = 200.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when false the banner loads, and when true it stays
        // hidden whatever the other two flags hold.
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

        ImageView mPlayButton = findViewById(R.id.continuar);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last active tick rather than from the full duration.
                long millisToCountDown = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking at once, for
                // example when play is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisToCountDown, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated, so 19950 ms shows 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // percentage of the exercise time still left
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voz defaults to true, so voice cues play unless the user has switched them off.
                if(sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView mPauseButton = findViewById(R.id.pausa);
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag stops the timer at its next tick; timeRemaining keeps the value play
                // will resume from.
                isPaused = true;
            }
        });

        ImageView mFastBackwardButton = findViewById(R.id.left);
        mFastBackwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This arrow does not step back to an earlier exercise; it opens the leave dialog
                // and marks the run cancelled, so dismissing the dialog leaves the timer stopped
                // until play is pressed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView mFastForwardButton = findViewById(R.id.right);
        mFastForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stops this countdown and opens P2 without calling finish(), unlike
                // onCountdownFinish, so this activity stays on the back stack with its timer
                // stopped.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text+ejercicioNext);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same path as the back button: ask before leaving and pause meanwhile.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text link through the system chooser; the countdown pauses while
                // the chooser is open.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created late in onCreate but before any click or countdown end can reach it, since those
        // callbacks run only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisToCountDown = duration * 1000;

        // The first countdown starts as soon as the screen opens, without waiting for play;
        // progress example: 15000 ms left gives 15000 / 200 = 75.
        countDownTimer = new CountDownTimer(millisToCountDown, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // percentage of the exercise time still left
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad after each close keeps one ready for the next show() call.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    protected void onStart(){
        super.onStart();
        // The GIF restarts on every return, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Pressing play in code reuses its logic: a new timer from timeRemaining plus the
            // resume voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop(){
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a pause or cancel
        // chosen by the user is kept after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the leave dialog entirely in its constructor; callers create it only for
     * that effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens Clase6Nivel1Entreno13 and finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class);
                    startActivity(intent);
                    // Only the monthly flag decides whether the interstitial is shown; the nested
                    // reads of the other flags do not change that outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stops any running timer at its next tick and keeps onStop from
                    // scheduling a resume before finish() takes effect.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog; the countdown stays paused until play
                    // is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached from either timer's onFinish; progress is zeroed here because the last 100 ms tick
     * can leave the bar just above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // pito defaults to true, like voz.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text+ejercicioNext);
        }
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        // Finishing keeps the back button from returning to an exercise that has already ended.
        finish();
    }

    private void setUpBottomBanner() {
        // Requests from the device matching DEVICE_ID receive test ads instead of live ones.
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
        // The banner is looked up in every onCreate, even when hidden for subscribers, so these
        // lifecycle calls reach it either way.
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
     * Shares DEVICE_ID with the banner request, so the same device gets test interstitials too.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
