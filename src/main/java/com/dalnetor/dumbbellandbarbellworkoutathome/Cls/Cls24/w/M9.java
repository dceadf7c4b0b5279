/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a GIF read from
 * assets, runs a 50-second countdown with a progress bar and a seconds label, and speaks cues
 * through TTSManager when the "voz" preference is on. Pause, play, the info screens and the exit
 * dialog all share the isPaused and isCanceled flags and timeRemaining. The active CountDownTimer
 * reads those flags on each tick and records timeRemaining, so play can start a new timer from
 * there. When the countdown ends or the right arrow is pressed it moves on to P10, the left arrow
 * goes to P9, the exit dialog returns to Cl24Act, and banner and interstitial ads load unless the
 * monthly subscription flag is stored true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    /**
     * The running timer's onTick and onStop read these flags. Setting either one to true is how
     * every button stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last completed tick, which play restarts from. It starts at 0 and
     * only a tick changes it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this when the countdown was still running, so onStart can resume it by clicking
     * play.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    /**
     * Exercise length in seconds, set to 50 in onCreate. The tick code divides by duration*10, so
     * it must not be 0.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Subscription flags live in the private file PREF_FILE (mode 0). This is separate from the
     * default preferences in sharedPref, which hold the "voz" and "pito" switches.
     */
    private SharedPreferences getPreferenceObject(){

        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){

        SharedPreferences.Editor editor= getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
        return editor;


    }

    /**
     * Returns false when the flag was never stored, so a fresh install counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeID){

        return getPreferenceObject().getBoolean(subscribeID,false);
    }

    /**
     * commit() writes synchronously before returning, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subscribeID,boolean value){

        getPreferenceEditObject().putBoolean(subscribeID,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z80);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_24);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // Reads the whole GIF into memory because GifImageView takes raw bytes, then starts
            // animating it at once.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copies captured by the info listener and sent as the extras "titulo", "desc", "gif" and
        // "video".
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = (ImageView) findViewById(R.id.ejer9);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused halts the countdown while the detail
                // screen is open. Because isPaused is already true, onStop does not arm
                // resumeOnStart, so only play resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M9.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                M9.this.startActivity(i);
            }
        });

        // Default preferences holding the "voz" and "pito" switches. Both are read with true as
        // the default, so cues and the whistle stay on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "50";
        // Gives 50 seconds. The second timer below captures a local copy of this field, while the
        // play timer reads the field itself.
        duration = Integer.parseInt(time);

        ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases24NoEquip(M9.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. Only when it is false or absent does setUpBottomBanner request an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView playButton = (ImageView) findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last saved tick. A fresh timer is created on each press, after
                // the old one is cancelled.
                long millisInFuture = timeRemaining;
                // Pressing play while a timer is still running cancels the old one first, so two
                // timers never update the views at once. The new one starts from timeRemaining,
                // for example 23,400 ms after a pause at 23.4 s.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds, so 12,900 ms left reads "12".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume cue after the timer has started. ttsManager is created in
                // onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String xy = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(xy);
                }
            }
        });

        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String xy = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(xy);
                }
                // Only the flag is set. timeRemaining keeps the last tick's value, so play later
                // resumes from that tick rather than from the moment of the press.
                isPaused = true;
            }
        });

        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and onStop does not mark it for
                // resuming while P9 starts.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausexy = getResources().getString(R.string.pausa);
                    String xy = ejercicioName;
                    // Speaks the "pausa" string followed by this exercise's own name. The right
                    // arrow and onCountdownFinish speak the next name instead.
                    ttsManager.initQueue(pausexy + xy);
                }
                Intent i = new Intent(M9.this, P9.class);
                startActivity(i);
                // Zero animations make the switch instant. finish() removes this screen from the
                // back stack, so back does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead like a finished countdown, but without the whistle and without
                // emptying the progress bar.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausexy = getResources().getString(R.string.pausa);
                    String xy = ejercicioNext;
                    ttsManager.initQueue(pausexy + xy);
                }
                Intent i = new Intent(M9.this, P10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView stopButton = (ImageView) findViewById(R.id.buttonClose);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown from its constructor. Dismissing it leaves the timer paused
                // until play is pressed.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser. Sharing pauses the
                // countdown like the other screens do.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M9.this.startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        // These views and ttsManager are assigned after the listeners but before the timer starts,
        // because the first tick writes to textView and progressBar.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the fill shrinks toward the opposite end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int duration = this.duration;
        int updateInterval = 100;
        // The int product is widened to long: 50 * 1000 = 50,000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, updateInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving only sets a flag, and the timer stops itself on its next tick,
                // up to 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;  // Save remaining time
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is built with the application context and loaded ahead of time. Its
        // close listener requests the next one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Load ads into Interstitial Ads
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, even if the countdown stays
        // paused.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted. Clicking play also speaks the resume
        // cue when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running countdown is cancelled when the activity leaves the screen, and resumeOnStart
        // remembers to restart it. A countdown already paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing, and the countdown pauses underneath it.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It empties the bar, plays the whistle if "pito" is on,
     * speaks the next name if "voz" is on, then replaces this screen with P10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausexy = getResources().getString(R.string.pausa);
            String xy = ejercicioNext;
            ttsManager.initQueue(pausexy + xy);
        }
        Intent i = new Intent(this, P10.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        //Show Ad
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Forwards resume, pause and destroy to the banner, so it pauses with the activity and
     * releases its resources at the end.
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
     * Called once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Built and shown from its constructor by the close button and by back. No reference to it is
     * kept, so the Dialog itself holds the UI state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it, as do the close and continue buttons. All of these
            // leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Cl24Act and finishes this activity. Setting isCanceled stops its
                    // countdown on the next tick.
                    startActivity(new Intent(getApplicationContext(), Cl24Act.class));
                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() closes this exercise. Because isCanceled is set, onStop does not
                    // arm resumeOnStart.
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

}
