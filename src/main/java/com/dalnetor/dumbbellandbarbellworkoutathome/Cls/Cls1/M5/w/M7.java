/*
 * Runs one timed exercise screen: it shows the exercise title and its looping GIF, counts 40
 * seconds down on a text view and a rotated progress bar, then moves to the P8 screen with an
 * optional whistle and spoken cue. Pause, continue, the lifecycle callbacks and the buttons steer
 * the countdown only through the shared fields isPaused, isCanceled, resumeOnStart, timeRemaining
 * and timerGeneration. Each running timer reads these fields on every tick and stops itself; no
 * timer is ever held by reference. Left and right jump to P7 or P8, and close or back opens a quit
 * dialog. A banner ad is shown unless the stored monthly subscription flag is set; an interstitial
 * is always loaded and is shown on quit under the same condition.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the PREF_FILE store opened with mode 0 (private). The voice and
     * whistle settings in sharedPref come from the default preferences instead, so the two kinds
     * of setting never share a file.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref;
    }

    /**
     * An absent key reads as false, so a user with no stored purchase counts as unsubscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit() writes synchronously, and its boolean success result is discarded here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops or leaves the exercise; a running timer cancels itself on
     * its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Marks the exercise as abandoned (left, right or quit), so any timer still alive stops and
     * onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Set by onStop only when the countdown was actually running; onStart consumes it and resumes
     * through the continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Last millisecond value reported by a live tick; continue restarts from here rather than from
     * the full duration.
     */
    private long timeRemaining = 0;
    // Raised each time continue starts a timer; any older timer sees the change and stops.
    private int timerGeneration = 0;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";
        ejercicioNext = getResources().getString(R.string.z41);
        ImageView ImageView = (ImageView) findViewById(R.id.image);
        ImageView.setImageResource(R.drawable.clases_01);
        TextView itemName = (TextView) findViewById(R.id.titulo);
        itemName.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset can't be read, the
            // exception is ignored and the screen runs without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // The exercise's fixed values are copied into final locals so the anonymous click listener
        // below can put them into the detail screen's extras.
        ImageView ejer = (ImageView) findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens means onStop sees isPaused already true
                // and does not arm resumeOnStart, so coming back leaves the timer paused.
                isPaused = true;

                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is in seconds. It drives both the 40000 ms initial timer and the progress scale
        // below.
        duration = Integer.parseInt("40");
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DC1ActM5(M7.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome here: when it is true the banner is hidden,
        // otherwise a banner ad is requested.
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
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new timer from timeRemaining and raises timerGeneration first. Every
                // older timer, including the initial one that checks for generation 0, then fails
                // its check and cancels. For example, after a pause at 23400 ms the first continue
                // runs a 23400 ms timer as generation 1.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;
                final int generation = ++timerGeneration;
                new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause, cancel or newer timer does not stop this timer directly; it
                        // cancels itself on the first tick that sees any of them.
                        if (!isPaused && !isCanceled && generation == timerGeneration) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10 = 400, so 40000 ms gives progress 100 and
                            // 20000 ms gives 50. A full bar means the full duration is left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A stale timer that reaches its end does nothing, so a superseded
                        // countdown can never leave the screen early.
                        if (generation == timerGeneration) {
                            onCountdownFinish();
                        }
                    }
                }.start();
                // The spoken cue is on by default; only an explicit false stored under "voz"
                // silences it.
                if (sharedPref.getBoolean("voz", true)) {
                    String textV = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textV);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag. The timer notices on its next 100 ms tick and cancels,
                // and timeRemaining keeps the last value it reported.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textV = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textV);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the live timer cancels instead of later
                // firing onCountdownFinish and opening P8 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textV = getResources().getString(R.string.pausa);
                    String textC = ejercicioName;
                    ttsManager.initQueue(textV+textC);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to the next exercise (P8), announcing ejercicioNext. This is the same
        // destination as a finished countdown.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textV = getResources().getString(R.string.pausa);
                    String textC = ejercicioNext;
                    ttsManager.initQueue(textV+textC);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the quit dialog pauses the countdown. Neither dismissing the dialog nor
                // choosing continue in it resumes the timer; the continue button on the screen
                // must be pressed.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the store link as plain text through the system chooser, pausing the
                // exercise first.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"
                );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side as progress drops
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager exists from here on. Every initQueue call in the click handlers and in
        // onCountdownFinish relies on this having run in onCreate.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000;
        // This initial timer is generation 0. It stops for good after the first pause or
        // navigation, and every later run is one started by continue.
        new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled && timerGeneration == 0) {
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
                if (timerGeneration == 0) {
                    onCountdownFinish();
                }
            }
        }.start();

        // The ad listener reloads an interstitial each time one is closed, so a fresh ad is
        // requested for the next quit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // Restarting the GIF here undoes the stopAnimation done in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler so that a new timer generation
            // is created from timeRemaining, exactly as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume. One already
        // paused by a button stays paused after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave directly; it opens the quit dialog and pauses, like the close
     * button.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Reached only from a timer whose generation is still current, so the jump to P8 happens
        // once per countdown.
        progressBar.setProgress(0);

        // The whistle is on by default and is silenced only by a stored false under "pito".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textV = getResources().getString(R.string.pausa);
            String textC = ejercicioNext;
            ttsManager.initQueue(textV+textC);
        }

        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a title-less, cancelable dialog as soon as it is constructed; the instance
     * itself is never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quitting returns to C1ActM5. The interstitial is shown only when the monthly
                    // flag is false, and isCanceled is set before finish so no timer fires
                    // afterwards.
                    Intent intentHome = new Intent(getApplicationContext(), C1ActM5.class);
                    startActivity(intentHome);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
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

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device in the request; the listener callbacks are
        // empty.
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
    public void onResume(){
        super.onResume();
        // Each lifecycle callback forwards to the banner's matching resume, pause or destroy
        // method.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads the next interstitial with the same test-device request. It is called once from
     * onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
