/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and its
 * animated GIF, counts down a fixed interval with a progress bar and a seconds readout, and gives
 * spoken or whistle cues according to user settings. Every button handler and both countdown
 * callbacks share two flags, isPaused and isCanceled. The handlers only set these flags, and the
 * running timer cancels itself on its next tick. Resuming builds a fresh timer from timeRemaining,
 * which each tick keeps current. Subscription flags in a private preference file decide whether
 * banner and interstitial ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.DialogInfoClases4Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Set by the back-to-previous and exit actions; either flag makes the next timer tick cancel
     * the timer.
     */
    private boolean isCanceled = false;
    private boolean isPaused = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left, as of the last tick; the resume button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private TTSManager ttsManager = null;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved flag is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk when this call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView((int) R.layout.activity_clase_ejercicio_tabata);
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Stops the animation and pauses the countdown before the info dialog opens, so
                // the timer does not run out behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno3(M15.this);
            }
        });

        // These four values feed both the detail screen extras and the spoken cue built by the
        // back button.
        this.ejercicioName = getResources().getString(R.string.z37);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z37);
        this.ejercicioGif = "z37.gif";
        this.ejercicioVideo = "rOmAC7jScvU";
        ((TextView) findViewById(R.id.titulo)).setText(this.ejercicioName);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the app assets as raw bytes. On an IOException the view is left
        // empty and the countdown still runs.
        try {
            byte[] bFile = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bFile);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies are needed because the anonymous click listener below captures them.
        final String tiu = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String vid = this.ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The detail screen is opened with pause set but without cancelling the timer
                // outright; the timer stops itself on its next tick.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", tiu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", vid);
                M15.this.startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8);
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise lasts 20 seconds. The same value sets the first timer to 20000 ms and is
        // the progress divisor below.
        duration = Integer.parseInt("20");
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is set, the banner stays hidden and no ad
        // request is made; otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            this.mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                this.mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    this.mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still running so that two timers never tick into the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last ticked value rather than the full duration. Because
                // timeRemaining changes only on ticks, up to one 100 ms step can be replayed.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works by polling: a flag set by any handler takes effect within
                        // one 100 ms tick, and the timer cancels itself.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Integer division floors the readout, so 19999 ms shows 19.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 20 the divisor is 200. So 20000 ms gives 100, 10000 ms
                        // gives 50 and 0 ms gives 0, scaling the value to 0–100 for any duration.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues default to on when the "voz" setting was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String string;
                    string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string;
                    string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                // The flag is set after the spoken cue is queued; the timer itself stops on its
                // next tick.
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags makes sure the timer stops before the activity is replaced by
                // the previous exercise screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string;
                    String str;
                    string = getResources().getString(R.string.pausa);
                    str = string + ejercicioName;
                    ttsManager.initQueue(str);
                }
                startActivity(new Intent(M15.this, P15.class));
                // Disables the transition animation so the move between exercise screens looks
                // seamless.
                overridePendingTransition(0, 0);
                // Finishes this screen so that back navigation does not return to an abandoned
                // countdown.
                finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            /* Close Dialog */

            @Override
            public void onClick(View view) {
                // The dialog only asks for confirmation; the pause flag stops the timer while the
                // user decides.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system chooser, pausing the
                // exercise first.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as the value falls
        // from 100 toward 0.
        this.progressBar.setRotation(180F);
        this.textView = (TextView) findViewById(R.id.timer);
        // The TTS manager must be created and initialised before any click handler or
        // onCountdownFinish queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first run covers the full duration; later runs come from the resume button using
        // timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // The interstitial is created for every user, but it is shown only from the exit dialog,
        // and only when the monthly flag is unset.
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        this.mInterstitialAd.isLoaded();
        this.mInterstitialAd.setAdListener(new AdListener() {

            // Each close requests a fresh ad, so a later exit can show another one.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; the countdown stays paused
        // until the resume button is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave directly. It opens the exit confirmation dialog and pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        /* Close Dialog cuando Back */

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a timer reaches zero without being cancelled. It clears the bar, shows the end
     * text, and plays the whistle and voice cue if each setting is enabled, both defaulting to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    /**
     * Dialog Close Rutina
     */
    private class DialogCerrarRutina {

        /**
         * Building the object creates and shows the dialog at once, so callers only need to
         * construct it; the instance itself is not kept.
         */
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A color value of 0 is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            /* Cerrar Dialog */

            cerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Dismissing leaves the exercise paused; the user must press the resume button
                    // to continue.
                    dialog.dismiss();
                }
            });
            /* Close and leave to C4N2E3 */

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears this task's activity stack before opening the workout overview, so
                    // back does not return to any exercise screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // Stops the countdown on its next tick so no cue fires after the user has
                    // left.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * AdMob bottom banner
     */
    private void setUpBottomBanner() {
        // Every banner and interstitial request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity so it does not refresh while the
        // screen is hidden.
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no tick or finish callback touches views or speech after the
        // activity is destroyed.
        countDownTimer.cancel();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * AdMob interstitial request
     */
    private void requestNewInterstitial() {
        // loadAd runs asynchronously; calling show before loading completes does not wait for the
        // ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
