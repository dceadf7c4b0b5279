/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and looping
 * GIF, and counts down 40 seconds on a text label and a progress bar. When the countdown ends it
 * moves on to the next screen. The countdown, the pause and resume buttons and the lifecycle
 * callbacks all coordinate through the isPaused, isCanceled, timeRemaining and resumeOnStart
 * fields: pausing never stops the timer directly; the next tick sees the flag and cancels it.
 * Spoken cues and a whistle depend on the "voz" and "pito" flags in the default preferences.
 * Banner and interstitial ads depend on subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The left and right arrows jump to P3 and P4, and a finished countdown also goes to P4; each of
 * these finishes this activity without a transition animation.
 */
public class M3 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by the pause button, the dialogs, the info and share buttons and onStop; a running timer
     * checks it on each tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen for good (arrows or the exit dialog), so onStop does not
     * arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran unpaused; the continue button builds a
     * new timer from this value, so a resume can lose up to one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the timer was running, and consumed by onStart to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; both the total time and the progress scale are derived from it.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Separate preference file holding the subscription flags, apart from the default preferences
     * used for the voice and whistle settings.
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
     * A subscription id that was never saved reads as false, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemId){
        return getPreferenceObject().getBoolean(SubscribeItemId,false);
    }

    /**
     * commit() writes synchronously, so the flag can be read back as soon as this returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId,boolean value){
        getPreferenceEditObject().putBoolean(subscribeItemId,value).commit();
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Sets up the views, listeners, first countdown, TTS and ads. The timer starts immediately,
     * before onStart runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the countdown and the GIF, but closing it does not resume them;
        // the user has to press continue.
        ImageView  buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno6 cdd = new DialogInfoClases5Nivel2Entreno6(M3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        // The GIF is loaded by this name from the app's assets, not from drawable resources.
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z07);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because GifImageView plays from a byte array; if the
        // asset cannot be opened, the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can capture them and pass them to the detail
        // screen as extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView image3 = (ImageView) findViewById(R.id.ejer3);
        image3.setImageResource(R.drawable.ic_tool_8);


        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "40";
        // For example, "40" gives duration 40, so the timer runs 40000 ms and the progress divisor
        // is 400.
        duration = Integer.parseInt(String.valueOf(time));

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and when it is
        // false the banner is loaded. The inner biyearly and yearly checks only hide the banner
        // again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // The continue button is also triggered by onStart through performClick, so it must work
        // whether or not a timer is still live.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so that two timers never tick at once and fight over
                // the label and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == false && isCanceled == false) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100 of the full duration; for
                            // example, 20000 ms / (40 × 10) = 50. The bar is rotated 180°, so it
                            // drains in the opposite direction.
                            int mseconds= (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(mseconds);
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
                // Voice cues default to on when "voz" has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });


        // Only sets the flag; the live timer cancels itself on its next tick, at most 100 ms
        // later, and leaves timeRemaining at the last shown value.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                    }
                isPaused = true;
            }
        });


        // Setting both flags stops the running timer on its next tick and keeps onStop from
        // scheduling a resume after finish().
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken cue is the pausa string followed by the current exercise name,
                    // while the right arrow and onCountdownFinish use the next exercise's name.
                    final String str = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(str);
                    }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(str);
                    }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Pauses while the close-confirmation dialog is shown; the dialog's continue button only
        // dismisses it, so the countdown stays paused.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cdd=new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Pauses before opening the share chooser so the countdown does not run out while another
        // app is in front.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Float angle1 = Float.valueOf(180);
        // The rotation reverses the bar's fill direction to match the countdown.
        progressBar.setRotation(angle1);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set up, but before any listener can fire, because each
        // listener uses ttsManager when voice is on.
        ttsManager = new TTSManager();
        ttsManager.init(M3.this);

        // duration is an int, so duration * 1000 is computed in int arithmetic before being
        // widened to long.
        long totalDuration = duration * 1000;
        int interval = 100;
        // The first run uses the full duration; later runs are built by the continue button from
        // timeRemaining. Both versions use the same tick and finish logic.
        countDownTimer = new CountDownTimer(totalDuration, interval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused == false && isCanceled == false) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int mseconds= (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(mseconds);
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


        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Ad unit is set before loading; the interstitial is only shown from the exit dialog.
        mInterstitialAd.isLoaded();

        // Loads a new ad each time one is closed, so a ready ad is available the next time the
        // exit dialog shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF on every start, and resumes the countdown only if onStop paused a timer
     * that was running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the timer, flags and voice cue behave
            // exactly as on a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a timer that is actually running gets marked for auto-resume; a user pause stays paused
     * after returning.
     */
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

    /**
     * Back does not leave immediately; it pauses and asks for confirmation through the same dialog
     * as the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by either timer's onFinish. It zeroes the bar, plays the optional whistle and voice
     * cue, then replaces this screen with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String str = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(str);
        }
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit-confirmation dialog in its constructor, so creating an instance is
     * enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context Context){
            final Dialog dialog = new Dialog(Context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog and leaves the
            // workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar=(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            // Exits to the C5N2E6 screen. Non-subscribers, judged by the monthly flag alone, are
            // shown the interstitial as well.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    Intent activity = new Intent(getApplicationContext(), C5N2E6.class);
                    startActivity(activity);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the workout cancelled before finish(), so onStop does not schedule an
                    // automatic resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /* Sets up ad that shows up at bottom of activity */
    private void setUpBottomBanner() {
        // Requests are tagged with DEVICE_ID as a test device, and the same builder setup is used
        // for the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // Forwards lifecycle changes to the banner; the null check covers the case where
        // findViewById returned null.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each close. The ad loads in the background, so
     * show() in the exit dialog may run before an ad is ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
