/*
 * Runs one timed exercise screen in a workout sequence: it shows an animated GIF read from assets,
 * counts down 40 seconds on a text label and a progress bar, and then opens the next exercise
 * screen. The pause, continue, previous, next, info, share and close controls share the isPaused,
 * isCanceled and timeRemaining fields with the CountDownTimer callbacks, which cancel themselves
 * on their next tick once either flag is set. Continue builds a fresh timer from timeRemaining,
 * and onStop and onStart use resumeOnStart to stop a running countdown and later restart it
 * through the continue button. Spoken cues go through TTSManager when the "voz" setting is on, and
 * ads are requested unless the monthly subscription flag is stored.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription booleans read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, pause, share, close and back actions; a running timer sees it on its next
     * tick and cancels itself, leaving timeRemaining at the last ticked value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or exiting through the dialog; besides stopping the
     * timer, it keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, written on every tick that is not paused or canceled; the continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it also scales the progress bar value in onTick.
     */
    private int duration;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // de prueba
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Mode 0 is MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a fresh install counts as not subscribed.
     */
    public  boolean getSubscribeItemValueFromPref(String auto) {
        return getPreferenceObject().getBoolean(auto, false);
    }
    public void saveSubscribeItemValueToPref(String auto, boolean value) {
        // commit writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(auto, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the animation and pauses the timer; closing the
                // dialog does not resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(M5.this);
            }
        });
        // Fixed data for this exercise; ejercicioNext holds the name of the following exercise,
        // spoken before moving on.
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z38);
        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_07);
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array for the view; on an IOException the view
        // stays empty and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies let the anonymous click listener below capture the values.
        final String titulo3 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final ImageView imagen2 = findViewById(R.id.ejer5);
        imagen2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF asset name and video id under
                // the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo3);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Default preferences hold the "voz" and "pito" settings, each read as true when it was
        // never saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "40";
        // 40 seconds; every later time value is derived from this.
        duration = Integer.parseInt(duracion);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Admob Integration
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
        final ImageView mImageViewContinuar = findViewById(R.id.continuar);
        mImageViewContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue clears both flags and replaces any existing timer with one that starts
                // at timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long adjustedDuration = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once and both
                // writing timeRemaining and the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(adjustedDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 39999 ms shows "39".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor duration*10 maps remaining time to 0..100: with duration 40
                            // it is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String prev = getResources().getString(R.string.sn_weiter);
                    String speak = prev;
                    ttsManager.initQueue(speak);
                }

            }
        });
        // Pause only sets the flag; the timer stops at its next tick, within about 100 ms.
        final ImageView mImageViewPausa = findViewById(R.id.pausa);
        mImageViewPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String prev = getResources().getString(R.string.sn_pause);
                    String speak = prev;
                    ttsManager.initQueue(speak);
                }
                isPaused = true;
            }
        });
        final ImageView mImageViewLeft = findViewById(R.id.left);
        mImageViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops before this screen is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prev = getResources().getString(R.string.pausa);
                    String post = ejercicioName;
                    String speak = prev + post;
                    ttsManager.initQueue(speak);
                }
                // Goes back to the previous screen with no transition animation; finish removes
                // this screen from the back stack.
                Intent intent = new Intent(M5.this, P5 .class );
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        final ImageView mImageViewRight = findViewById(R.id.right);
        mImageViewRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping ahead follows the same steps as a finished countdown: announce the next
                // exercise, then open P6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prev = getResources().getString(R.string.pausa);
                    String post = ejercicioNext;
                    String speak = prev + post;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(M5.this, P6 .class );
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close shows the exit confirmation and pauses; the dialog's continue button only
                // dismisses it, so the timer stays paused until the continue icon is pressed.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners that use it, which only reach it
        // when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms for the first countdown; the 100 ms tick matches the continue
        // timer.
        long adjustedDuration = duration * 1000;
        countDownTimer = new CountDownTimer(adjustedDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The listener below loads a new interstitial each time one closes, so one can be ready
        // for the exit path in the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (mInterstitialAd.isLoaded()){

        }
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
        // The GIF restarts whenever the screen becomes visible, even if the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its handler: a new timer is built from
            // timeRemaining and the resume cue is spoken if "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown arms the resume; a screen the user paused or left stays paused
        // when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed () {
        // Back opens the exit confirmation instead of leaving, and pauses the timer while it is
        // shown.
        new M5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called from onFinish of whichever timer ran to the end; it ends this exercise and moves to
     * the next.
     */
    private void onCountdownFinish() {

        // The last tick can leave a small value on the bar, so it is cleared explicitly.
        progressBar.setProgress(0);

        // Whistle plays unless the "pito" setting was turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String prev = getResources().getString(R.string.pausa);
            String post = ejercicioNext;
            String speak = prev + post;
            ttsManager.initQueue(speak);
        }
        // Same move as the next button: P6 opens with no animation and this screen is finished.
        Intent intent = new Intent(M5.this, P6 .class );
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }
    private void setUpBottomBanner() {
        // The request registers a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards lifecycle calls to the banner view; the null checks cover the case where the
        // field was never assigned.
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
        // A new request is built for each load, both at startup and after each close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Exit confirmation dialog: cancelable, no title bar, transparent window background so the
     * layout's own shape shows.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView mImageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button mButtonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button mButtonContinuar = dialog.findViewById(R.id.buttonContinuar);
            mImageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes the activities of this task before C7ActN2 is started;
                    // the interstitial is shown only when the monthly flag is false.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C7ActN2 .class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marking the screen canceled keeps onStop from arming resumeOnStart as it
                    // goes away.
                    isCanceled = true;
                }
            });
            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
