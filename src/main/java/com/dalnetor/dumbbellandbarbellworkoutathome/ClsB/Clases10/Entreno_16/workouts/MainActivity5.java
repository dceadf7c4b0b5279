/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name, an animated
 * GIF read from assets and a 35-second countdown that drives a progress bar and a seconds label.
 * Pause, resume, info, share and close controls all work through the shared isPaused and
 * isCanceled flags, which the running timer checks on each tick and then cancels itself. Stopping
 * and restarting the activity freezes and restores the countdown through timeRemaining and
 * resumeOnStart. Skipping, or letting the timer run out, opens a pause screen and finishes this
 * one. Subscription flags in a private preference file decide whether banner and interstitial ads
 * are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance owns one countdown at a time; a new timer is only created after the previous one
 * is cancelled.
 */
public class MainActivity5 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds; also the divisor base when converting remaining milliseconds
     * into progress.
     */
    private int duration;

    private TTSManager ttsManager = null;
    String ejercicioNext,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * isPaused stops the timer on its next tick and can be undone by resume; isCanceled marks that
     * the screen is being left for good.
     */
    private boolean isPaused = false,isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the last tick, used as the start value when the resume button builds a
     * new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so onStart can restart it
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(MainActivity5.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                MainActivity5.PREF_FILE, 0);
        return pref.edit();
    }

    private GifImageView gifImageView;

    /**
     * Absent keys read as false, so a device with no stored purchase is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_subscribe_product_id) {
        return getPreferenceObject().getBoolean(pref_subscribe_product_id, false);
    }

    public void saveSubscribeItemValueToPref(String pref_subscribe_product_id, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(pref_subscribe_product_id, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_9);
        ejercicioGif = "man_m8_9.gif";
        ejercicioVideo = "UdscXvRghac";
        // The next-exercise text uses the same string resource as the current exercise name, so
        // the voice announcements below name this exercise.
        ejercicioNext =  getResources().getString(R.string.man_m8_9);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView textView1 = (TextView)findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        // Load GifImageView
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // A missing or unreadable asset is swallowed and leaves the GIF view empty, while the rest
        // of the screen still works.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below capture the current exercise data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView5 = (ImageView) findViewById(R.id.ejer5);
        imageView5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg02) {
                gifImageView.stopAnimation();
                // Only pausing here means the timer stops on its next tick; when the user returns,
                // onStop has already seen isPaused and resumeOnStart stays false, so the user must
                // press resume.
                isPaused = true;

                Intent i5 = new Intent(MainActivity5.this, DetailActCls.class);
                i5.putExtra("titulo", titulo);
                i5.putExtra("desc", desc);
                i5.putExtra("gif", gif);
                i5.putExtra("video", video);

                startActivity(i5);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35 seconds, giving a countdown of 35000 ms.
        duration = Integer.parseInt("35") ;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg02) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog instance is not kept; the constructor call is all this handler relies
                // on.
                DialogInfoWeider infoWeider = new DialogInfoWeider(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the inner checks only repeat
        // the same hiding; the banner is loaded only when the monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg02) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last remaining time rather than from the full duration, so a
                // pause at 12400 ms left continues from 12400 ms.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancelling the old timer first keeps two timers from ticking into the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and values near zero give 0, making progress fall from 100
                            // to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts default to on when the "voz" setting has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg02) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after the prompt; the running timer sees it on its next tick,
                // within 100 ms, and cancels itself.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg02) {
                // Setting both flags stops the current timer before this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text+text1);
                }
                // The left control leads to Pause_5, while the right control and the natural end
                // of the countdown both lead to Pause_6.
                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                // Zero animation ids remove the transition, so the switch to the pause screen
                // appears instant.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg02) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text1 = ejercicioNext;
                    ttsManager.initQueue(text+text1);
                }
                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg02) {

                // Opening the dialog also pauses the countdown; choosing to continue in it only
                // dismisses the dialog and leaves the timer paused.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg02) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The shared text is the app's store page address.
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                // Wrapping in a chooser lets the user pick the receiving app each time.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Initialize the views
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction from its default
        // fill.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Initialize
        ttsManager = new TTSManager();
        // Created after the click handlers are registered but before any can fire, since the
        // handlers only use it when clicked.
        ttsManager.init(this);

        int millisecond = 1000;
        // 35 seconds times 1000 gives 35000 ms, counted down in steps of 100 ms.
        long millisInFuture = duration * millisecond;
        long countDownInterval = 100;

        // Start the countdown timer
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // Runs only if the timer was never cancelled, because pausing cancels it inside
            // onTick.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so a fresh ad is pending for
        // the next exit.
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
        // Resumes the GIF animation.
        super.onStart();
        // Also runs on the first start right after onCreate, where the animation has already been
        // started.
        gifImageView.startAnimation();
        // The flag is cleared before the click is replayed, so the automatic resume happens once
        // per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the resume button rebuilds the timer from timeRemaining, restarts the GIF
            // and plays the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        // Stops the GIF animation
        super.onStop();
        // A countdown that was already paused or cancelled is left as it is, so the screen comes
        // back paused and nothing restarts it automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation dialog inside its constructor; the caller only needs
     * to create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a back press or outside tap closes the dialog like the continue
            // button, without leaving the workout.
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView finalizar =(ImageView)d.findViewById(R.id.buttonCerrar);
            Button salir =(Button)d.findViewById(R.id.buttonSalir);
            Button continuar =(Button)d.findViewById(R.id.buttonContinuar);

            finalizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The workout overview is started before the ad is shown, so the interstitial
                    // appears above it.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno16.class));
                    // Only the monthly flag changes the outcome; when it is true no ad is shown
                    // whatever the other flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the screen as cancelled keeps onStop from setting resumeOnStart
                    // while this activity finishes.
                    isCanceled = true;
                    d.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it routes through the same confirmation dialog as the
        // close button and pauses the countdown.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Forces the bar to empty, since the last tick may leave it above zero.
        progressBar.setProgress(0);
        // The whistle, like the voice prompt, is on by default when its setting is absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text1 = ejercicioNext;
            ttsManager.initQueue(text+text1);
        }
        // The natural end goes to the same pause screen as the right control.
        startActivity(new Intent(this,Pause_6.class));
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Called only for non-subscribed users; the listener callbacks are empty, so loading errors
     * have no visible effect.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // The null checks guard against lifecycle calls arriving before onCreate has assigned the
        // banner.
        if (mBottomBanner!=null)mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null)mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null)mBottomBanner.destroy();
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Builds a request that registers DEVICE_ID as a test device for the ad library and starts
     * loading the interstitial; called once at creation and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
