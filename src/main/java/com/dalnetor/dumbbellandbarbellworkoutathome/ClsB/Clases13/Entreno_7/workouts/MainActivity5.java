/*
 * Runs one timed exercise screen: a looping GIF, a 35-second countdown shown as seconds and a
 * progress bar, spoken cues, and a move to one of two pause screens when it ends or the user
 * skips. onCreate wires every button and starts the first CountDownTimer. The timers and the
 * buttons share two flags, isPaused and isCanceled, which a timer checks on every tick and uses to
 * cancel itself. Resuming builds a fresh timer from timeRemaining, the last value a tick stored,
 * and onStop/onStart use resumeOnStart to restart a timer that was running. Ads are shown only
 * when the monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. Voice and whistle
     * settings live in the default preferences instead (sharedPref).
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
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
     * A key that was never written reads as false, so a new install counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicioNext is the name spoken when moving on to the following exercise.
        ejercicioName = getResources().getString(R.string.man_m6_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);
        ejercicioGif = "man_m6_7.gif";
        ejercicioVideo = "AETP48Un85M";
        ejercicioNext = getResources().getString(R.string.man_m6_3);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);

        final TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from assets as raw bytes. If reading fails, the view is left empty and
        // the screen still works.
        try {
            byte[] gifByteArray = IOUtils.toByteArray(
                    getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // These are final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView imageView5 = findViewById(R.id.ejer5);
        imageView5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info;
        info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the running timer cancels on its next tick.
        // Because isPaused is already true when onStop runs, resumeOnStart stays false, and the
        // user must press continue on return.
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(MainActivity5.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }
        });

        // The default preferences hold the "voz" (speech) and "pito" (whistle) switches. Both
        // count as on when they are absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dura = "35";
        // Countdown length in seconds. It sizes the first timer and scales the progress value.
        duration = Integer.parseInt(dura);

        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks only hide it again. In every other case, including when only the biyearly or
        // yearly flag is set, the banner loads.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
        // Assume user have purchased subscription. Do not show ads.
        mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // Assume user have purchased subscription. Do not show ads.
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // Assume user have purchased subscription. Do not show ads.
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        } else {
            // Enable ads
            setUpBottomBanner();
        }

        final ImageView start;
        start = findViewById(R.id.continuar);
        // Resumes from timeRemaining with a new timer. The old one is cancelled first so two
        // timers never tick together. For example, pausing at 12,300 ms gives a new 12,300 ms
        // timer.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The flags are polled on each 100 ms tick, so a pause takes effect within
                        // one tick. timeRemaining keeps the last running value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34,950 ms shows 34.
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // duration*10 is one percent of duration*1000 ms, so this gives the
                            // percentage remaining. For example, 17,500 / 350 = 50, and the full
                            // 35,000 ms gives 100.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String displayMessage = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(displayMessage);
                }
            }
        });

        final ImageView pause = findViewById(R.id.pausa);
        // Only sets the flag; the timer stops itself on its next tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String displayMessage = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(displayMessage);
                }
                isPaused = true;
            }
        });

        final ImageView left;
        left = findViewById(R.id.left);
        // Setting both flags makes the running timer cancel instead of reaching onFinish. It
        // announces the current exercise, then replaces this screen with Pause_5 and no transition
        // animation.
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String displayMessage = getResources().getString(R.string.pausa);
                    String displayMessage2 = ejercicioName;
                    ttsManager.initQueue(displayMessage + displayMessage2);
                }

                Intent nintent;
                nintent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(nintent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right;
        right = findViewById(R.id.right);
        // Same as the natural finish: it announces the next exercise and goes to Pause_6. The
        // flags stop the timer from also calling onCountdownFinish.
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String displayMessage = getResources().getString(R.string.pausa);
                    String displayMessage2 = ejercicioNext;
                    ttsManager.initQueue(displayMessage + displayMessage2);
                }

                Intent nintent;
                nintent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(nintent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close;
        close = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses the timer. It stays paused if the dialog is
        // dismissed.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share;
        share = findViewById(R.id.buttonShare);
        // Pauses, then offers the store link as plain text through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it empties in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must exist before any click handler or onCountdownFinish calls initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run uses the full 35,000 ms with 100 ms ticks.
        long millisInFuture = duration * 1000L;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // A new interstitial is requested after each close, so one is loading for the next exit.
        // The first request is made at the end of onCreate.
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

    /**
     * Constructing this shows a confirmation dialog; the object itself is not kept. The close icon
     * and continue button only dismiss it, leaving the timer paused until continue is pressed on
     * the main screen.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout list and shows the interstitial when the monthly flag
                    // is false. The nested checks do nothing.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    // Assume user have purchased subscription. Do not show ads.

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            // Assume user have purchased subscription. Do not show ads.

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                // Assume user have purchased subscription. Do not show ads.
                            }

                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The activity is finished below. The flag makes the timer cancel itself on
                    // its next tick rather than go on to the pause screen.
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
     * The GIF restarts on every start. If onStop interrupted a running timer, a simulated continue
     * click resumes it from timeRemaining. On the first start after onCreate the flag is false,
     * and the timer is already running.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a timer that was still running is marked for resuming. It is cancelled directly rather
     * than waiting for a tick. A timer the user paused stays paused after return.
     */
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
        // Back shows the exit dialog instead of leaving directly.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Event method that triggered after countdown timer finish.
    private void onCountdownFinish() {
        // Sets the bar to zero, because the last tick may have left it above 0. Then it whistles
        // and announces the next exercise if enabled, and replaces this screen with Pause_6.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String displayMessage = getResources().getString(R.string.pausa);
            String displayMessage2 = ejercicioNext;
            ttsManager.initQueue(displayMessage + displayMessage2);
        }

        Intent nintent;
        nintent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(nintent);
        overridePendingTransition(0, 0);
        finish();
    }

    private GifImageView gifImageView;
    // Countdown duration in seconds
    private int duration;
    // Instance of text to speech manager.
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by the pause, info, share and close actions. Checked by each tick and by onStop.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a timer cannot trigger onCountdownFinish after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a running tick. It is the starting length of the next
     * resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running timer and the next onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device in both ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Loads the banner once. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // The banner's lifecycle follows the activity's, even when the banner is hidden.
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
        // Builds a fresh request each time, with the same test device registered.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
