/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and looping
 * GIF, counts down 50 seconds on a progress bar and label, and then moves to P8. The right arrow
 * also moves to P8 and the left arrow moves to P7. Countdown control goes through the shared
 * isPaused and isCanceled flags, which the running timer checks on each tick before cancelling
 * itself, while timeRemaining keeps the last tick so the continue button can restart from there.
 * onStop halts a running countdown and sets resumeOnStart, so onStart can resume it. Voice cues
 * and the whistle depend on default-preference flags, and ads depend on a subscription flag kept
 * in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in every ad request this class builds, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file that holds subscription booleans keyed by product id; the voz
     * and pito settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Countdown length in seconds, set to 50 in onCreate; it is also the base of the progress
     * divisor, so changing it rescales both the timer and the bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts the countdown; a running timer checks it on its next
     * tick, within about 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so a timer that is still
     * ticking stops instead of updating views or firing the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button restarts from this value, and it
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes it only after a
     * lifecycle stop and not after the user paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }


    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown and animation before opening the info dialog; the timer
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno2(M7.this) ;
            }
        });

        // Exercise data for this screen: the GIF name is an asset path, and ejercicioNext is the
        // name spoken when moving on.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if opening fails, the empty catch leaves the
            // view blank while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are captured by the anonymous listener, so the detail screen receives the
        // values as they were at creation.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF asset name and video id
                // as extras, after pausing the countdown.
                Intent ex = new Intent(M7.this, DetailActCls.class);
                ex.putExtra("titulo", title);
                ex.putExtra("desc", description);
                ex.putExtra("gif", gifName);
                ex.putExtra("video", videoId);
                startActivity(ex);
            }
        });
        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);


        // Default preferences hold the voz and pito switches, both read with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M7.this);
        duration = Integer.parseInt("50");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthlyId flag is true, and the nested checks only
        // repeat that hiding; otherwise setUpBottomBanner loads it.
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

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer before building a new one, so two timers never write
                // to the same views at once.
                long durationToContinue = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationToContinue, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is milliseconds divided by duration*10: with 50 seconds,
                            // 50000 ms gives 100, 25000 gives 50 and 400 gives 0, so the bar falls
                            // from 100 to 0.
                            int timerProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timerProgress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();



                // ttsManager is created later in onCreate, before any click can reach this
                // listener.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and speaks the pause cue; the timer halts only when its next tick
                // sees isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Both flags are set so the old timer cannot reach onFinish and open P8 after the
               // user went back to P7.
               isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(text+next);
                }
                Intent intent = new Intent(M7.this, P7.class);
                M7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Jumps ahead to P8 like a finished countdown, but without the whistle.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text+next);
                }
                Intent intent = new Intent(M7.this, P8.class);
                M7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            // Opens the exit confirmation and pauses; choosing continue in the dialog only
            // dismisses it, so the user must press continue to resume.
            public void onClick(View v) {
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Pauses, then offers a plain-text store link to the app through the system chooser.
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String appName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent exerciseIntent = new Intent(Intent.ACTION_SEND);
                exerciseIntent.setType("text/plain");
                exerciseIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + appName);

                startActivity(Intent.createChooser(exerciseIntent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        // 50 * 1000 = 50000 ms, ticking every 100 ms; the label shows whole seconds, so 49999 ms
        // displays 49.
        long durationForStart = duration * 1000;
        countDownTimer = new CountDownTimer(durationForStart, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int timerProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timerProgress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is loaded now and reloaded by onAdClosed after each showing, so a fresh
        // ad is requested for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including after a user pause that the countdown does
        // not resume.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming restarts from timeRemaining with
            // the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume; one that is already paused or
        // cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back is turned into the exit confirmation and does not finish the activity directly.
     */
    public void onBackPressed() {
       new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Reached only when the countdown runs out uncancelled; it zeroes the bar, plays the optional
     * whistle and voice cue, and replaces this screen with P8 without a transition.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text+next);
        }
        startActivity(new Intent(M7.this, P8.class));
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds and shows the exit dialog as soon as it is constructed, so callers only instantiate
     * it.
     */
    private  class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogSalir = new Dialog(context);
            dialogSalir.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSalir.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialogSalir.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogSalir.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar= dialogSalir.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogSalir.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogSalir.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSalir.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task, and the
                    // routine screen C5N3E2 is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));
                    // subscribers get no interstitial ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Shown only when the monthlyId flag is false; the nested checks above
                        // have no effect on the result.
                        mInterstitialAd.show();
                    }
                    // Stops the paused timer from resuming or finishing once the user has left.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogSalir.dismiss();
                }
            });
            dialogSalir.show();
        }
    }
    private void setUpBottomBanner() {
        // Builds a request marked with the DEVICE_ID test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    /**
     * The banner's pause, resume and destroy follow the activity lifecycle; the null checks guard
     * a layout without the banner view.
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
     * Each call builds a new request with the same test device and loads it into the single
     * interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
