/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF read from the app assets, counts 40 seconds down on a text label and a progress
 * bar, and then opens the next screen, P10. The left and right buttons jump straight to P9 or P10.
 * The pause, resume, info, share and close controls, and the onStop/onStart pair, coordinate
 * through the shared flags isPaused and isCanceled and the saved timeRemaining, because a running
 * CountDownTimer is not paused here but cancelled on its next tick and replaced by a new one.
 * Spoken cues and the whistle depend on the default preferences "voz" and "pito", and ads are
 * skipped when any of three subscription flags is set in the MyPrfDB file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Default preferences, separate from the MyPrfDB file, read only for the "voz" and "pito"
     * flags; both count as true when absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Holds only the subscription flags read by getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB"; //shared preferences file name

    private GifImageView gifImageView;
    /**
     * Set once in onCreate; ejercicioNext is spoken with R.string.pausa when moving on to P10, and
     * ejercicioName when going back to P9.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the progress divisor: duration * 10 gives the
     * milliseconds per percent.
     */
    private int duration;
    /**
     * Every tick checks both flags. isPaused is set by pause, info, share, close and back;
     * isCanceled is set by the left and right buttons and by the exit button, and cleared on
     * resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, so a resumed timer starts from here rather than
     * from the full 40 seconds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never written, so a device with no stored subscription sees the ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, and its boolean success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer stops at its next tick and restarts only when the continuar button is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno16 DialogInfoClases6Nivel2Entreno16 = new DialogInfoClases6Nivel2Entreno16(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before display; an IOException is swallowed, so the
        // view stays empty while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ii = new Intent(M9.this, DetailActCls.class);
                ii.putExtra("titulo", titulo);
                ii.putExtra("desc", desc);
                ii.putExtra("gif", gif);
                ii.putExtra("video", video);
                startActivity(ii);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A 40-second exercise.
        int n = Integer.parseInt("40");
        duration = n;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys hides the banner; setUpBottomBanner runs only
        // when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long duration1 = timeRemaining;
                // Resuming cancels the old timer and starts a new one from the timeRemaining saved
                // by the last tick of the previous timer, not from the full duration.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, the same interval as the initial timer in onCreate.
                countDownTimer = new CountDownTimer(duration1, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and cancels itself, so pausing takes effect on
                        // the next 100 ms tick. timeRemaining keeps the value from the last tick
                        // that ran.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 12,345 ms shows 12.
                            int n = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(n));
                            // For 40 seconds the divisor is 400, so 40,000 ms gives 100, 20,000
                            // gives 50, and anything under 400 gives 0.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued only when "voz" is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }
                // The running timer sees this on its next tick and cancels itself, leaving
                // timeRemaining at that tick's value for a later resume.
                isPaused = true;
            }

        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the running timer cancel itself on its next tick instead of
                // going on to onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(next + ejercicioName);
                }
                // Opens the previous exercise with no transition animation; finish() removes this
                // screen from the back stack.
                Intent intent = new Intent(M9.this, P9.class);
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
                    String next = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(next + ejercicioNext);
                }
                // The same destination and cue that onCountdownFinish uses when the countdown
                // ends.
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so nothing else is called
                // on it.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text through the system chooser; the timer stays paused
                // afterwards.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The click listeners that use ttsManager can only run after onCreate returns, so it is
        // already set when they speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local variable shadows the field, which is why the tick below reads
        // M9.this.duration; 40 * 1000 gives 40,000 ms.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    int n = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(n));
                    int percentage = (int) (millisUntilFinished / (M9.this.duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Built with the application context, loaded here and again after each close; it is shown
        // only from the exit button in DialogCerrarRutina.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every return to the foreground, even when the timer stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the resume handler: it cancels the old timer, starts a new one from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resumption; a timer the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick, since the activity is
            // leaving the screen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog and pauses instead of closing the screen.
     */
    public void onBackPressed() {

        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a countdown runs to the end without being paused or cancelled. Progress is
     * set to 0 because the last tick may have left a small value, then the whistle and spoken cue
     * play if enabled, and P10 replaces this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            ttsManager.initQueue(next + ejercicioNext);
        }
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when no subscription flag is set; the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }
            public void onAdLoaded() {
            }
        });
    }
    /**
     * Forwards the lifecycle to the banner, which is null only if onCreate has not yet reached its
     * assignment.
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
     * Called from onCreate and after every interstitial close, so a new ad is requested each time
     * one is dismissed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Helper that only builds and shows the exit dialog from its constructor, acting on the
     * enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context con) {

            final Dialog dialog = new Dialog(con);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with back or by touching outside; closing it any way
            // leaves isPaused true, so the countdown waits for continuar.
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
                    // finishAffinity closes this task's activities before the overview screen is
                    // started. The interstitial is shown only when none of the three subscription
                    // flags is set.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }else{
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                        }else{
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marks the routine as abandoned, alongside the isPaused already set when the
                    // dialog was opened.
                    isCanceled = true;
                }
            });

            // Only closes the dialog; the timer does not resume until the continuar button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
