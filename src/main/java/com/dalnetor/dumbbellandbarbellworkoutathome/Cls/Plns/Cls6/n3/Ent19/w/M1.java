/*
 * Runs one timed exercise screen: it shows the exercise name and an animated GIF loaded from
 * assets, counts down a fixed number of seconds with a text timer and a progress bar, and then
 * opens P2. Pausing, cancelling and resuming all go through the shared flags isPaused and
 * isCanceled. Each timer's onTick checks these flags and cancels itself, while timeRemaining
 * carries the last ticked value over to a new timer built by the continue button. onStop and
 * onStart use resumeOnStart to pause a running countdown when the screen leaves view and resume it
 * on return. Subscription flags in a private preferences file decide whether ads appear, and
 * default preferences switch the spoken cues and the end whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; ejercicioNext is the spoken name of the following
     * exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in whole seconds; it is also the divisor base for the progress percentage.
     */
    private int duration;
    /**
     * Set by any control that interrupts the exercise; the next onTick of the active timer sees it
     * and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned, so onStop will not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; it starts at 0 and is updated only while the timer runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;


    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the voice and whistle switches.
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
     * Returns false for any id never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscriptionId, false);
    }
    /**
     * Uses commit, so the write is synchronous and finished when the method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the activity to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno19(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06) ;
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is swallowed and the GIF view
        // simply stays without an image; the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video" , video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35";
        // Parses the fixed text "35", so every run counts down 35 seconds.
        duration = Integer.parseInt(time);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, since every nested branch sets
        // GONE; otherwise the banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        final ImageView imageContinuar = findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value the previous timer saved in onTick, not from the
                // full duration. The old timer is cancelled first.
                long timeRemainingCopy = timeRemaining;
                // Cancelling first keeps two timers from ticking at once when continue is pressed
                // while a countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division rounds down, for example 34 999 ms shows as 34.
                            int seconds = (int) (millisUntilFinished / 1000);
                            String text = String.valueOf(seconds);
                            textView.setText(text);
                            // With duration 35 the divisor is 350, so 35 000 ms gives 100 and 17
                            // 500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue plays unless the "voz" preference has been turned off; a missing
                // key counts as on.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView imagePausa = findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; it stops on its next tick, within about 100 ms,
                // when it sees isPaused.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        final ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the flags are set, but everything runs on the UI
                // thread, so no tick can come in between.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        final ImageView imageRight = findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop this screen's timer so it can no longer reach onCountdownFinish
                // while P2 is showing.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }

                // Unlike onCountdownFinish, this path does not call finish, so this activity stays
                // on the back stack.
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        final ImageView imageCerrar = findViewById(R.id.buttonClose);
        imageCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, so if the user dismisses the dialog and the screen is
                // later stopped, no automatic resume is arranged because the timer is not running.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView imageShare = findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and opens the system chooser to share a plain-text store
                // link.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the shrinking progress value drain from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTS must be set up here, before any listener or timer callback calls initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds gives 35 000 ms, with a tick every 100 ms.
        long startTime = duration  * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    int seconds = (int) (millisUntilFinished / 1000);
                    String text = String.valueOf(seconds);
                    textView.setText(text);
                    // percentage of the total duration still left
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded up front so the exit dialog can show it, and each time it is
        // closed it is requested again so a fresh ad is ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resume starts from timeRemaining and also plays
            // the spoken continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is paused here; one the user already paused or cancelled stays as
        // the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation dialog instead of leaving, and pauses the workout while
        // it is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog from inside its constructor, so callers only
     * construct it and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView dialogButtonClose = dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            dialogButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving returns to the Clase6Nivel3Entreno19 screen, shows the interstitial
                    // to users without the monthly flag, and then finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish so no stray tick or onStop resume can
                    // restart the countdown.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves the countdown paused; the user must press continue to
                    // resume it.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs when a timer ends without being cancelled. It zeroes the bar, plays the whistle and
     * spoken next-exercise cue if their preferences allow (both default to on), then opens P2.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing here keeps this exercise off the back stack once it has completed.
        finish();
    }

    private void setUpBottomBanner(){
        // The request is built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(M1.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the banner's load and close events change nothing here.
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
            // The banner is paused, resumed and destroyed with the activity lifecycle; the null
            // check covers the case where the layout lookup returned no view.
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
     * Each call starts a new load into the same interstitial instance, once from onCreate and
     * again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(M1.DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
