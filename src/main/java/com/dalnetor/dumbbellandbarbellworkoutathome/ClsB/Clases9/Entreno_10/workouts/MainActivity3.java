/*
 * Runs a timed exercise screen for a single exercise. It shows the exercise's animated GIF, a
 * seconds readout and a progress bar that drain over a 35-second countdown, and then moves on to
 * the following pause screen. All countdown handlers share isPaused, isCanceled and timeRemaining.
 * Pausing only sets a flag, and the next tick cancels the timer, keeping the last remaining time.
 * Resuming builds a new timer from that time. Optional voice prompts and a whistle depend on
 * default preferences. Ads are skipped when the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Registered as a test device in both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Exercise length in seconds; it sets the initial countdown and also scales the progress-bar
     * value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    
    /**
     * Read by every tick, so setting either flag stops the running timer on its next tick rather
     * than immediately.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last milliseconds-left value seen by a running tick; the continue button restarts the
     * countdown from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Separate preference file holding subscription flags, distinct from the default preferences
     * used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Absent keys read as false, so a device with no stored purchase counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }
    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String value, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(value, isSubscribed).commit();
    }

    /**
     * Exercise data, set once in onCreate. The name and next-exercise text are spoken in voice
     * prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getString(R.string.Desc_barra_m3_8);
        ejercicioGif = "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";
        ejercicioNext = getResources().getString(R.string.barra_m3_26);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        // Loads the GIF from assets as raw bytes; if the asset cannot be read, the screen carries
        // on without the animation.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown via the flag. Returning does not resume
        // it, because onStop sees isPaused already true and leaves resumeOnStart false.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 35, so the countdown starts at 35000 ms.
        duration = Integer.parseInt("35");
        
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Showing the info dialog pauses the countdown the same way the pause button does.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
                 gifImageView.stopAnimation();
                 isPaused = true;
                 new DialogInfoClase9Entreno10(MainActivity3.this);
             }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true, the banner is hidden whatever the
        // other flags hold; otherwise the banner ad is requested.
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
        ImageView continuar = findViewById(R.id.continuar);

        // Resumes from timeRemaining. Any existing timer is cancelled first, so pressing continue
        // while running restarts from the last tick instead of leaving two timers running.
        continuar.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 gifImageView.startAnimation();
                 isPaused = false;
                 isCanceled = false;

                 long millisInFuture = timeRemaining;

                 if (countDownTimer != null) {
                     countDownTimer.cancel();
                 }
                 // The tick logic matches the initial timer. For example, 17500 ms left shows "17"
                 // and progress 17500 / 350 = 50.
                 countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
                 // Voice prompts default to on when the "voz" setting has never been stored.
                 if (sharedPref.getBoolean("voz", true)){
                     String text = getResources().getString(R.string.sn_weiter);
                     ttsManager.initQueue(text);
                 }
             }
          });

        ImageView pausa = findViewById(R.id.pausa);

        // Only sets isPaused; the timer cancels itself on its next tick, about 100 ms later.
        pausa.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 gifImageView.stopAnimation();
                 if (sharedPref.getBoolean("voz", true)){
                     String text = getResources().getString(R.string.sn_pause);
                     ttsManager.initQueue(text);
                 }
                 isPaused = true;
             }
          });

        ImageView left = findViewById(R.id.left);

        // Sets both flags so any running tick cancels, then replaces this screen with Pause_3 with
        // no transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        // Skips ahead to Pause_4, the same destination the countdown reaches on finishing,
        // announcing the next exercise first.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);

        // Constructing the dialog class shows it immediately; the countdown pauses while it is
        // open.
        buttonClose.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 new DialogCerrarRutina(MainActivity3.this);
                 gifImageView.stopAnimation();
                 isPaused = true;
             }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Pauses, then offers a plain-text store link through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 gifImageView.stopAnimation();
                 isPaused = true;
                 Intent share = new Intent(Intent.ACTION_SEND);
                 String data = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                 share.setType("text/plain");
                 share.putExtra(android.content.Intent.EXTRA_TEXT, data);
                 Intent shareintent = Intent.createChooser(share, "Share with");
                 startActivity(shareintent);
             }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visibly drains from the opposite end as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the listeners are registered, but before any of them can run, since clicks
        // only arrive once onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countDownTime = duration * 1000;

        // With duration 35, the timer runs 35000 ms in 100 ms ticks. Progress is
        // millisUntilFinished / 350, so it goes from 100 at the start to 0 at the end, and the
        // readout shows whole seconds truncated, for example 34999 ms shows "34".
        countDownTimer = new CountDownTimer(countDownTime, 100) {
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a fresh interstitial each time one is closed, so a later exit can show another.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First interstitial load; exiting through the close dialog shows it only if it has loaded
        // by then.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a timer runs out. It clears the bar, plays the optional whistle ("pito", default
     * on), announces the next exercise and hands over to Pause_4, finishing this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Confirmation dialog for leaving the routine. Close and continue only dismiss it, leaving the
     * countdown paused until the user presses continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Leaves the routine by opening the workout's list screen, showing the interstitial
            // unless the monthly flag is true, and finishing this activity. isCanceled stops any
            // timer still ticking.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno10.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the bottom banner; called only when the monthly flag is false.
     */
    private void setUpBottomBanner() {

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

    /**
     * Forwards the activity lifecycle to the banner; the null guard covers a layout without the
     * banner view.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner activity while this screen is not in the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each time; it is used for the first load and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
