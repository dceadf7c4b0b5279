/*
 * Runs one timed exercise step of a workout: it shows an animated GIF read from assets, counts
 * down 50 seconds with a text readout and a progress bar, and when time runs out plays a whistle,
 * speaks a name by TTS and opens M6. The isPaused and isCanceled flags are shared by every button,
 * the lifecycle callbacks and each timer: setting either one makes the running timer cancel itself
 * on its next tick. timeRemaining keeps the last active tick, so the continue button can start a
 * fresh timer from that point. onStop and onStart use resumeOnStart to pause around leaving the
 * screen, and a stored subscription flag decides whether the banner and exit interstitial are
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step; the listeners and lifecycle callbacks below rely on fields
 * that onCreate sets up, such as gifImageView and countDownTimer.
 */
public class P6 extends AppCompatActivity {

    /**
     * Bottom ad banner; hidden for monthly subscribers, otherwise loaded in setUpBottomBanner and
     * given the resume, pause and destroy calls below.
     */
    private AdView mBottomBanner;
    // Sharedpreference file name
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, apart from the
     * default preferences that hold the pito and voz switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored purchase is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously on the calling thread; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // Test device ID for sample ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Default shared preferences, read for the pito and voz switches that gate the whistle and
     * spoken cues; both count as on when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the divisor that turns milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Both flags are checked on every tick; either being true makes the running timer cancel
     * itself, and only the continue button clears them.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while active; the continue button restarts from
     * this value. It is 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    /**
     * ejercicio0Name is spoken when going back to M5; ejercicioName when moving on to M6 or when
     * the countdown ends.
     */
    String ejercicioName, ejercicio0Name, ejercicioVideo, ejercicioDesc, ejercicioGif;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonI = findViewById(R.id.buttonInfoClases);
        buttonI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer stops at its next tick, within 100 ms, and
                // the user resumes through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel2(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z38);
        // This string must match a file name in assets, since it is opened below and also passed
        // to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; on IOException the view stays empty and the
            // rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView imageView = findViewById(R.id.ejer6);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Final copies so the anonymous click listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the exercise data as string extras keyed titulo, desc, gif and video for
                // DetailActCls.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Check subscription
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "50";
        // Fixed at 50 seconds; since it is parsed from a string, a non-numeric value here would
        // throw NumberFormatException at startup.
        duration = Integer.parseInt(duracion);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction, so the falling progress value
        // drains toward the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P6.this);

        // 50 * 1000 = 50000 ms, computed in int before widening to long; the timer ticks every 100
        // ms.
        long MILLIS_IN_FUTURE = duration * 1000;
        countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 500, so progress runs from 100 at the full 50000 ms down to
                    // 0; for example, 25000 ms left gives progress 50 and shows 25 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels without updating timeRemaining, so a resumed timer starts from the
                    // last active tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken cue each play only when their switch is on; both are
                // on when the setting has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent myIntent;
                myIntent = new Intent(P6.this, M6.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back from M6 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonS = findViewById(R.id.buttonClose);
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; closing the dialog does not resume, only the
                // continue button does.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused before the share chooser opens, and it stays paused when
                // the user comes back.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView buttonR = findViewById(R.id.continuar);
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ir);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancels any old timer so that two timers never drive the same views.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than duration, while progress still divides by
                // duration * 10, so the bar and text carry on where they stopped; for example,
                // 31200 ms resumes at progress 62 showing 31.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent;
                        myIntent = new Intent(P6.this, M6.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonP = findViewById(R.id.pausa);
        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the GIF and flags the pause; the timer cancels itself on its next tick and
                // timeRemaining keeps the value to resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        ImageView buttonL = findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled makes the running timer stop at its next tick instead of going on to
                // open M6 after this screen has moved to M5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent myIntent;
                myIntent = new Intent(P6.this, M5.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), so only this activity is closed.
                finish();
            }
        });

        ImageView buttonRr = findViewById(R.id.right);
        buttonRr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping ahead cancels the countdown the same way, so M6 is opened only once,
                // from here.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent myIntent;
                myIntent = new Intent(P6.this, M6.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Set an AdListener on the InterstitialAd
        mInterstitialAd.setAdListener(new AdListener() {
            // Requests a new ad after each close, so that a later exit can show one.
            @Override
            public void onAdClosed() {
                // Request a new ad
                requestNewInterstitial();
            }
        });
        // Request an ad
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while the countdown is paused.
        gifImageView.startAnimation();
        // The click replays the whole continue handler: it clears both flags, speaks the continue
        // cue if voz is on, and restarts the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for auto-resume; one the user paused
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
        // Back does not leave directly; it opens the exit dialog and pauses like the close button.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // code to setup Adview at the bottom of the UI
    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID
        // to get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the banner has no further
        // effect here.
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
        // Passes the lifecycle on to the AdView; the null check guards against a layout without
        // the banner view.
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
     * Builds and shows the exit dialog as soon as it is constructed; callers hold no reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonC = dialog.findViewById(R.id.buttonCerrar);
            Button buttonS = dialog.findViewById(R.id.buttonSalir);
            Button buttonR = dialog.findViewById(R.id.buttonContinuar);

            buttonC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this task's affinity stack first, then starts C8ActN2; the
                    // interstitial, if shown, opens over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN2.class));

                    // Monthly subscribers see no interstitial; everyone else gets show() on the ad
                    // requested in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Do not show interstitial ad.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown at its next tick, so it cannot open M6 after the user
                    // has left.
                    isCanceled = true;
                }
            });

            buttonR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the shared
     * interstitial; called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Request for Ads
        mInterstitialAd.loadAd(adRequest);
    }

}
