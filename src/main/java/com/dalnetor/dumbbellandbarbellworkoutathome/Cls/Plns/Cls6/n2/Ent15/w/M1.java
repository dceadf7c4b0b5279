/*
 * Runs one timed exercise step of a workout. It shows an animated GIF loaded from assets, a
 * 40-second countdown on a progress bar and in text, and spoken cues through TTSManager when the
 * "voz" preference is on. One CountDownTimer drives the step. The pause, skip, close, info and
 * share handlers only set the isPaused and isCanceled flags, and the next tick then cancels the
 * timer, leaving timeRemaining as the point to restart from. The continue button builds a new
 * timer from timeRemaining, and onStop and onStart use it to resume after the screen comes back.
 * When time runs out the activity plays its cues and hands off to P2, and banner and interstitial
 * ads are used only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches,
     * both on when unset; separate from the PREF_FILE store that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Step length in seconds; it sets the first timer's total and is the divisor that turns
     * milliseconds into a 0–100 progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Either flag makes the running timer cancel itself on its next tick. isCanceled is only reset
     * by the continue button.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled; continue and the onStop/onStart
     * resume start the new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it only after an
     * automatic stop and not after a pause the user chose.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to every AdRequest built here as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so this store belongs to this app alone.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }
    /**
     * An sku with no stored entry reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        return getPreferenceObject().getBoolean(skuId, false);
    }
    /**
     * commit() writes synchronously, so a read right after this call sees the new value.
     */
    public  void saveSubscribeItemValueToPref(String skuId, boolean value) {
        getPreferenceEditObject().putBoolean(skuId, value).commit();
    }


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Like the other handlers that open something on top, this one stops the GIF and sets
        // isPaused, so the countdown halts on its next tick.
        final ImageView buttonClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno15(M1.this);
            }
        });


        // The current exercise is fixed here; ejercicioNext is the name spoken when moving on to
        // P2.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z02);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF bytes are read in full from assets and handed to the view; if the asset cannot
        // be opened, the view is left without an animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the click listener below can capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g  = ejercicioGif;
        final String v  = ejercicioVideo;

        ImageView ej1 = (ImageView) findViewById(R.id.ejer1);
        ej1.setImageResource(R.drawable.ic_tool_8);

        // Opens the detail screen with this exercise's title, description, GIF asset name and
        // video id as extras.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent startInfoAct = new Intent(M1.this, DetailActCls.class);

                startInfoAct.putExtra("titulo", titu);
                startInfoAct.putExtra("desc", des);
                startInfoAct.putExtra("gif", g);
                startInfoAct.putExtra("video", v);

                startActivity(startInfoAct);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 40, so the first timer runs for 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides this: when it is true the banner is hidden and never
        // loaded, and when it is false the banner is requested. The biyearly and yearly checks run
        // only inside the monthly branch.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        // Resumes the step by clearing both flags and starting a fresh timer. This handler is also
        // triggered from onStart through performClick.
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start the countdown with the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once and
                    // both writing timeRemaining.
                    countDownTimer.cancel();
                }
                // This is a copy of the first timer's callbacks, but it counts down from
                // timeRemaining, not from the full total.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel the countdown if the activity is paused or canceled
                        } else {
                            // Update the progress bar and timer TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration × 10 = 400 for 40 s, so 40000 ms gives 100, 20000 ms gives
                            // 50 and 399 ms gives 0. The bar therefore shows the percentage of the
                            // full 40 s left, even on a resumed timer.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update remaining time
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken cue uses ttsManager, which is created further down in onCreate; by
                // the time any click arrives, it is already set.
                if (sharedPref.getBoolean("voz", true)) {

                    String first = getResources().getString(R.string.sn_weiter);
                    String sayTime = first;
                    ttsManager.initQueue(sayTime);
                }
            }
        });

        // Pausing does not cancel the timer itself; the flag stops it at the next tick, within
        // about 100 ms, and timeRemaining keeps the last value written.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String first = getResources().getString(R.string.sn_pause);
                    String sayTime = first;
                    ttsManager.initQueue(sayTime);
                }

                isPaused = true;
            }
        });

        // Marks the step as both paused and cancelled and asks to leave. Dismissing the dialog
        // does not restart the timer; only continue does.
        ImageView lefty = (ImageView) findViewById(R.id.left);
        lefty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        // Skips to P2 at once without finish(), so this activity stays on the back stack with its
        // timer stopped by the flags.
        ImageView righty = (ImageView) findViewById(R.id.right);
        righty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String first = getResources().getString(R.string.pausa);
                    String sayTime = first + ejercicioNext;
                    ttsManager.initQueue(sayTime);
                }

                Intent ii = new Intent(M1.this, P2.class);
                startActivity(ii);
                overridePendingTransition(0, 0);
            }
        });

        // Unlike the left button, this sets only isPaused, so onStop will not treat the countdown
        // as still running.
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share=new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // The progress bar and timer text must be assigned before the first tick, which is why the
        // timer is started only after these lookups.
        progressBar = findViewById(R.id.progressBar);
        // The rotation turns the bar half a turn, so it drains from the opposite end as progress
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration × 1000 is int arithmetic; with 40 it gives 40000 before it is widened to long.
        final long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling on the next tick is how pause, skip and close stop this timer.
                if (isPaused || isCanceled) {
                    cancel(); // Cancel the countdown if the activity is paused or canceled
                } else {
                    // Update the progress bar and timer TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update remaining time
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // The countdown starts as soon as the activity is created, before any ad has loaded.
        countDownTimer.start();


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is loaded, so a later show() call has a
        // fresh ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request a new ad once the ad is closed.
                requestNewInterstitial();
            }
        });

        // Request an ad to be loaded into the InterstitialAd.
        requestNewInterstitial();

        }

    /**
     * This runs on the first start too; resumeOnStart is false then, so only the animation starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, which restarts from timeRemaining and
            // repeats the spoken cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume. A user pause or a cancel leaves
        // resumeOnStart false, so the step stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than on the next tick, because ticks may
            // still arrive while the activity is stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the leave-workout confirmation dialog as soon as it is constructed; callers
     * create it and drop the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by back or touching outside only closes the dialog; the timer stays
            // stopped until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exiting opens the workout overview, shows an interstitial for non-subscribers, sets
            // isCanceled and finishes this screen.
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent ad16 = new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class);
                    startActivity(ad16);

                    // As with the banner, only the monthly flag matters; the nested checks lead to
                    // no action, so the ad is shown only when monthly is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Back does not leave at once; it opens the same confirmation dialog and pauses the step.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without being cancelled. It resets the bar, plays the cues
     * allowed by preferences, and opens P2 with no transition animation.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);

        // The whistle and the spoken cue are controlled by separate preferences; both default to
        // on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String first = getResources().getString(R.string.pausa);
            String sayTime = first + ejercicioNext;
            ttsManager.initQueue(sayTime);
        }

        // Unlike the skip button, this path finishes the activity, so back from P2 does not return
        // to a completed step.
        Intent ii = new Intent(this, P2.class);
        startActivity(ii);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Only called for non-subscribers, so mBottomBanner is loaded only on that path.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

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
     * The null checks guard the ad lifecycle calls, though mBottomBanner is looked up in onCreate.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Loads the next interstitial; it is called once from onCreate and again each time an ad is
     * closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
