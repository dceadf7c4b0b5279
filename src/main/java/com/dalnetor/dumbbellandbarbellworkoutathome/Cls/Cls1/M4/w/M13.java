/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and a GIF read from
 * assets, then counts down a fixed time on a label and a progress bar before moving to the next
 * screen. Buttons pause and resume the countdown, step to the previous or next screen, open
 * details, share, or open a dialog to quit. Every listener and both timers share the isPaused and
 * isCanceled flags. A tick that sees either flag cancels its timer, and resuming builds a new
 * timer from timeRemaining. Voice and whistle follow default preferences, while subscription flags
 * in a separate file decide whether ads show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    /**
     * Set once in onCreate. ejercicioNext is appended to the spoken prompt whenever the screen
     * moves forward to P14.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;

    /**
     * Name of the private preference file that holds subscription flags. Voice and whistle
     * settings live in the default preferences held by sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Defaults to false, so an item that was never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        // ItemID is the unique product ID
        boolean value = getPreferenceObject().getBoolean(item, false);
        return value;
    }

    /**
     * commit() writes synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // ItemID is the unique product ID
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Going through the application context opens the same file
     * from any activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * isPaused is set by every control that stops or leaves the countdown. isCanceled is set only
     * when the screen is being left. Each tick checks both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first tick
     * records a value.
     */
    private long timeRemaining = 0;

    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set in onStop only while the countdown was running, so onStart resumes a countdown only if
     * the user had not paused it.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds. It also scales the progress formula in onTick.
     */
    private int duration;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //TODO>>>Cambiar por el nombre del ejercicio
        ejercicioName = getResources().getString(R.string.z46);
        //TODO>>>Cambiar por la descripción del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z46);
        //TODO>>>Cambiar por el nombre del archivo gif y debe estar en carpeta ASSETS
        ejercicioGif = "z46.gif";
        //TODO>>>Cambiar por la id del video
        ejercicioVideo = "udBYUk9Hyro";
        //Ejercicio próximo para mostrar en pausa e instrucciones de voz
        ejercicioNext = getResources().getString(R.string.z47);

        //datos del ejercicio
        //Ejer1
        ImageView imeg = findViewById(R.id.image);
        imeg.setImageResource(R.drawable.clases_01);
        //FIN Ejer1

        TextView nameeje = findViewById(R.id.titulo);
        nameeje.setText(ejercicioName);

        byte[] bytes;
        gifImageView = findViewById(R.id.gifImageView);

        //descargamos el gif en bytes de la carpeta assets
        try {
            // Reads the whole GIF into memory. If the asset can't be opened, the view gets no
            // frames and the rest of setup still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Información completa del ejercicio
        final String title = ejercicioName;
        // Final copies let the anonymous click listener capture these values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Ejer13
        ImageView ejer = findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_tool_8);
        //FIN Ejer13

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing makes the next tick cancel the timer. Because isPaused is already true
                // when onStop runs, the countdown does not resume by itself on return, and the
                // user must press continue.
                isPaused = true;
                Intent x = new Intent(M13.this, DetailActCls.class);
                x.putExtra("titulo", title);
                x.putExtra("desc", desc);
                x.putExtra("gif", gif);
                x.putExtra("video", video);
                startActivity(x);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TODO>>>Cambiar por el tiempo que tiene el ejercicio
        String dur = "40";

        // With "40" this gives 40 seconds, which becomes 40000 ms for the first timer.
        duration = Integer.parseInt(dur);
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before showing DC1ActM4, so the countdown stops at the next tick.
                isPaused = true;
                new DC1ActM4(M13.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Look up the AdView as a resource and load a request.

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

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each resume builds a new timer from the last tick's remaining time. Any earlier
                // timer is cancelled first, so only one runs at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives percent of time left. With duration 40 the divisor is 400, so
                            // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick stops the countdown, and
                            // timeRemaining keeps its last running value for the next resume.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //habla activado en settings
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //habla activado en settings
                if(sharedPref.getBoolean("voz", true)){
                    String text =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer stops at the next tick, up to 100 ms later, rather than at once.
                isPaused = true;
            }
        });

        //atras
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so a tick that arrives before finish()
                // cancels the timer instead of running on to onCountdownFinish and opening P14.
                isCanceled = true;
                //habla activado en settings
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(M13.this, P13.class);
                startActivity(i);
                // override animation transition
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //adelante
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same guard as the back arrow, so the countdown cannot open P14 a second time
                // after this one.
                isCanceled = true;
                //habla activado en settings
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(M13.this, P14.class);
                startActivity(i);
                // override animation transition
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Constructing the dialog also shows it. The countdown is paused while the user
                // decides.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then sends a fixed plain-text link through the system share
                // chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Mirrors the bar, so its fill is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are set but still before any of them can run, because clicks
        // arrive only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countdownInterval = 100;
        // The first run always uses the full duration, for example 40 × 1000 = 40000 ms, with
        // ticks every 100 ms.
        long timerDuration = duration * 1000;
        // Same tick and finish logic as the timer built on resume, but started from the full
        // duration instead of timeRemaining.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timerDuration, countdownInterval) {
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

        // Built on the application context. Loading a new ad after each close keeps one ready for
        // the next time the quit dialog shows it.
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
        // Restarts the GIF every time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, so resuming rebuilds the timer from timeRemaining and
            // speaks the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for auto-resume. A countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit dialog instead of leaving the screen directly.
        new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, because the last tick can leave a small nonzero value.
        progressBar.setProgress(0);

        //pito activado en settings
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //habla activado en settings
        if (sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.pausa);
            text += ejercicioNext;
            ttsManager.initQueue(text);
        }

        // The countdown ending always advances to P14 and closes this screen.
        Intent i = new Intent(M13.this, P14.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so a load or close changes nothing on this screen.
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
        // Passes the activity's pause, resume and destroy steps on to the banner so its refresh
        // follows the screen's lifecycle.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * The constructor builds and shows the dialog, so creating an instance is the whole use. Close
     * and continue only dismiss it and leave isPaused true, so the countdown resumes only when the
     * user presses continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonCon = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C1ActM4, then dismisses the dialog and finishes this activity.
                    // isCanceled stops the timer so it can't jump to P14 later.
                    startActivity(new Intent(getApplicationContext(), C1ActM4.class));
                    // Only the monthly flag is checked, so without it the interstitial is shown
                    // even if another subscription flag is set.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonCon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Uses the same test-device request as the banner. It is called once at the end of onCreate
     * and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
