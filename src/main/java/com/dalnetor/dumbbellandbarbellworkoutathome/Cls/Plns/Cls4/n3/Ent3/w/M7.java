/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and an animated
 * GIF read from assets, counts down 20 seconds with a text readout and a progress bar, then moves
 * on to the next screen. The run state lives in one CountDownTimer plus the isPaused, isCanceled
 * and timeRemaining fields. Pause and navigation only set flags, and the timer's own onTick
 * cancels it; Continue builds a new timer from timeRemaining. onStop and onStart use resumeOnStart
 * to stop the countdown when the screen leaves view and restart it when it returns. Switches in
 * the default preferences turn spoken cues and the whistle on or off, and subscription flags in a
 * separate preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.C4N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.DialogInfoClases4Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ConstantConditions")
public class M7 extends AppCompatActivity {

    /**
     * Passed as the test device to every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. The tick code divides by duration * 10 to turn milliseconds into
     * a 0–100 progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Exercise data filled in onCreate from string resources. ejercicioNext is the name spoken for
     * the exercise that follows.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    /**
     * Created in onCreate after the click listeners are wired. Clicks can only arrive after
     * onCreate returns, so the speaking handlers find it set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set true by each control that interrupts the exercise. The running timer checks it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set by the back and forward arrows and the exit dialog's exit button. Continue clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick. Continue restarts from this value, so time
     * spent paused is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically. A
     * countdown the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both read with
     * true as the default.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Separate preference file for subscription flags, opened with mode 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    @SuppressLint("CommitPrefEdits")
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any subscription key never written, so ads show until a flag is saved as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeType) {
        return getPreferenceObject().getBoolean(subscribeType, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeType, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeType, value).commit();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes both the animation and the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno3(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        TextView titulo  =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view. If the asset can't be opened
        // the error is swallowed and the screen runs without animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies let the anonymous click listener below capture the values as they stand at
        // this point.
        final String titu  = ejercicioName;
        final String des  = ejercicioDesc;
        final String gif  = ejercicioGif;
        final String video  = ejercicioVideo;

        ImageView Ejercicio7 = findViewById(R.id.ejer7);
        Ejercicio7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout DetailButton = findViewById(R.id.info);
        DetailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen triggers onStop. Because isPaused is already true,
                // resumeOnStart stays false, so the user must press Continue on return.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 20-second exercise length.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly subscription flag is true the banner is set to GONE whatever the other
        // two flags hold. Otherwise a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the countdown from timeRemaining rather than restarting it. Any old
                // timer is cancelled first so two never tick at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long i = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // With 100 ms steps the bar and the text update about ten times a second.
                countDownTimer = new CountDownTimer(i, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: 12,345 ms left with duration 20 gives 12345 / 200 = 61 for
                            // the bar and 12 for the readout.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Because of this a pause takes effect on the next tick, up to about
                            // 100 ms later, and timeRemaining keeps the last running value.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken "continue" cue is queued only when the voice setting is on.
                if (sharedPref.getBoolean("voz",true)){
                    String pItem1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pItem1);
                }
            }
        });

        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only raises the flag. The timer notices it on its next tick and cancels
                // itself.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String pItem2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pItem2);
                }
                isPaused = true;
            }
        });

        ImageView ejercicioAtras = findViewById(R.id.left);
        ejercicioAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer stops on its next tick instead of counting
                // on after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String pItem1 = getResources().getString(R.string.pausa);
                    String pItem2 = ejercicioName;
                    ttsManager.initQueue(pItem1+pItem2);
                }
                // The back arrow goes to P7. The transition animation is turned off and this
                // screen is finished.
                Intent in = new Intent(M7.this, P7.class);
                startActivity(in);
                M7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ejercicioAdelante = findViewById(R.id.right);
        ejercicioAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String pItem1 = getResources().getString(R.string.pausa);
                    String pItem2 = ejercicioNext;
                    ttsManager.initQueue(pItem1+pItem2);
                }
                // The forward arrow goes to P15, the same screen that follows a finished
                // countdown.
                Intent in = new Intent(M7.this, P15.class);
                startActivity(in);
                M7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Opens the exit confirmation dialog and pauses the exercise while it is up.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mIntent = new Intent(Intent.ACTION_SEND);
                mIntent.setType("text/plain");
                mIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(mIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech manager must exist before any click handler or onCountdownFinish queues text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Progress runs from 100 down to 0 over the exercise duration
        long millisInFuture = duration * 1000;
        // Started only after textView and progressBar are found above, because onTick writes to
        // both.
        countDownTimer = new CountDownTimer(millisInFuture, 100){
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
        }.start();

        // The interstitial is loaded ahead of time and reloaded after each close, so one can be
        // ready when the exit dialog shows it.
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
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On first launch resumeOnStart is false, so this only restarts a countdown that onStop
        // interrupted. performClick reuses the Continue logic, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resumption.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: it opens the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @SuppressLint("ApplySharedPref")
    private void onCountdownFinish() {
        // Sets the bar to empty because the last tick can leave a small nonzero value.
        progressBar.setProgress(0);
        // The whistle and the spoken announcement of the next exercise each depend on their own
        // setting.
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            String pItem1 = getResources().getString(R.string.pausa);
            String pItem2 = ejercicioNext;
            ttsManager.initQueue(pItem1+pItem2);
        }
        // Finishing the countdown leads to P15, the same screen as the forward arrow.
        Intent in = new Intent(M7.this, P15.class);
        startActivity(in);
        M7.this.overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Attaches a listener after the load request. Both of its callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Passes resume to the banner so its ad resumes with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes pause to the banner so its ad pauses with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the screen is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request on each call. It runs once from onCreate and again whenever an
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    @SuppressWarnings("all")
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cancelButton;
            Button buttonSalir;
            Button buttonContinuar;

            cancelButton = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit finishes this activity and those below it in the task, then opens
                    // C4N3E3. The interstitial is shown only when the monthly subscription flag is
                    // false.
                    finishAffinity();
                    M7.this.startActivity(new Intent(getApplicationContext(), C4N3E3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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
}
