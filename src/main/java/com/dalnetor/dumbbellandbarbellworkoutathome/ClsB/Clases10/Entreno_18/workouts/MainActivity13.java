/*
 * Runs one timed exercise of a superset workout: it shows the exercise title and an animated GIF,
 * counts down 35 seconds on a text label and a progress bar, and then moves on to a pause screen.
 * The isPaused, isCanceled and timeRemaining fields tie the buttons, the lifecycle callbacks and
 * the timer callbacks together, because a paused timer is discarded and a new one is built from
 * the saved remaining time. Spoken cues and the whistle follow the "voz" and "pito" keys in the
 * default preferences. Subscription flags kept in a separate preference file decide whether the
 * banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; ejercicioNext is only used to announce the following
     * exercise on the way to Pause_14.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags are read from this named file, while the voice and whistle settings come
     * from the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the timers convert it to milliseconds, and the progress maths
     * divides by it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Paused stops the running timer at its next callback but keeps timeRemaining for Continue;
     * canceled marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a running tick, and the start value for the
     * timer built when Continue is pressed.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can restart it once.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is visible only to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Absent keys read as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        SharedPreferences.Editor editor =  getPreferenceEditObject();
        // commit writes synchronously on the calling thread and its success result is ignored.
        editor.putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        ejercicioName = getResources().getString(R.string.barra_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_8);
        ejercicioGif = "barra_m6_8.gif";
        ejercicioVideo = "w8tq3-9aLWc";
        ejercicioNext = getResources().getString(R.string.barra_m6_6);
        ImageView img1 = (ImageView)findViewById(R.id.image);
        img1.setImageResource(R.drawable.clases_b_07);
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole asset is read into memory and passed to the view; on an IOException the view
        // is left without an image and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        final ImageView ejercicio = (ImageView) findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused before opening the detail screen halts the
                // countdown at its next tick, so time does not run while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent newActivity = new Intent(MainActivity13.this, DetailActCls.class);
                newActivity.putExtra("titulo", titulo1);
                newActivity.putExtra("desc", desc1);
                newActivity.putExtra("gif", gif1);
                newActivity.putExtra("video", video1);
                startActivity(newActivity);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; startTime further down becomes 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity13.this);
            }
        });
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        final ImageView buttonComenzar = (ImageView) findViewById(R.id.continuar);
        buttonComenzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes by discarding any old timer and starting a new one from timeRemaining,
                // since a paused timer has already cancelled itself.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate, restarted from the saved
                // remaining time.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops the timer directly; the next callback sees the flag
                        // and cancels it, and timeRemaining keeps the last value shown.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Percentage of time left: with duration 35, 17500 ms gives 17500 /
                            // 350 = 50, while the label shows 17500 / 1000 = 17 seconds.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the "voz" key has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String s_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s_pause);
                }
                // Only the flag is set, so the countdown stops on its next tick and Continue can
                // resume it from timeRemaining.
                isPaused= true;
            }
        });
        final ImageView buttonPauseBack = (ImageView) findViewById(R.id.left);
        buttonPauseBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer at its next callback, and the old screen is
                // finished so it cannot advance on its own.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioNombre);
                }
                // The back arrow goes to Pause_13 and announces this exercise's own name, while
                // the forward arrow goes to Pause_14 and announces the next one.
                Intent newActivity = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(newActivity);
                // Zero animations make the switch to the pause screen instant.
                overridePendingTransition( 0, 0);
                finish();
            }
        });
        final ImageView buttonPauseNext = (ImageView) findViewById(R.id.right);
        buttonPauseNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNombre);
                }
                Intent newActivity = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(newActivity);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the timer is paused while it is
                // open, and choosing continue there only dismisses it, so the countdown stays
                // paused until Continue is pressed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link to the app's store listing through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sharelink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharelink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        float rotation = 180;
        // A 180-degree rotation draws the bar mirrored, so it empties toward the opposite end as
        // the percentage falls.
        progressBar.setRotation(rotation);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager must exist before any button or onCountdownFinish asks it to speak.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        final long startTime = duration * 1000;
        // First run starts at the full 35000 ms right away; later runs are created by the Continue
        // button.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // The application context is used so the ad object does not hold on to this activity.
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialAddId = getResources().getString(R.string.interstitial_ad_unit_id);
        this.mInterstitialAd.setAdUnitId(interstitialAddId);
        this.mInterstitialAd.isLoaded();
        // Once an interstitial is closed a new one is requested, so another is ready for the next
        // exit.
        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                MainActivity13.this.requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs after onCreate, when resumeOnStart is still false, so only the GIF
        // restarts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue button's logic to restart the countdown from timeRemaining after
            // the app returns to the foreground.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one the user paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses the countdown.
        new MainActivity13.DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Reached when the countdown runs out: it resets the bar, plays the whistle if "pito"
        // (default on) allows, announces the next exercise and moves on to Pause_14.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNombre = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNombre);
        }
        Intent newActivity = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(newActivity);
        overridePendingTransition( 0, 0);
        finish();
    }

    /**
     * A plain holder class: creating an instance builds and shows the close dialog, and no
     * reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the workout activity; the interstitial is shown only when
                    // the monthly flag is false, and isCanceled stops any timer still running
                    // before this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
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
    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; the listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);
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
        // The banner's own pause, resume and destroy calls follow the activity lifecycle in these
        // three methods.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }
    /**
     * Builds a fresh request, also registering DEVICE_ID as a test device, and starts loading the
     * next interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        this.mInterstitialAd.loadAd(adRequest);
    }
}
