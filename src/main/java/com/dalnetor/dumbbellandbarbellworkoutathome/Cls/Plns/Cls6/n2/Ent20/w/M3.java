/*
 * Runs one timed exercise screen within a workout sequence. It shows the exercise's animation and
 * title, counts down a fixed duration on a text label and a progress bar, and moves on to the next
 * screen when the count reaches zero. A CountDownTimer works with the shared isPaused, isCanceled
 * and timeRemaining fields. Pause, dialogs and navigation only set the flags, the running timer
 * cancels itself on its next tick, and the continue button starts a new timer from timeRemaining.
 * Spoken cues and a whistle follow default preferences, while stored subscription flags decide
 * whether banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.Clase6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.DialogInfoClases6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The previous and next buttons lead to P3 and P4, and the end of the countdown also leads to P4.
 * Each of these paths starts the new screen with no transition animation and finishes this
 * activity, so it is removed from the back stack.
 */
public class M3 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags; the voice and
     * whistle settings are read from the default preferences instead.
     */
    public static final String PREF_FILE ="MyPrfDB";

    ImageView ejer8 , ejer9 , ejer10 , ejer11 , ejer12 , ejer13 , ejer14 , ejer15 ;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Full exercise length in seconds, set to 35 in onCreate; it is also the base of the progress
     * percentage, which divides by duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, the dialogs, the detail view and navigation; a running timer checks it on each
     * tick and cancels itself once it is set.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, by navigation or by the exit dialog; the continue button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written by each tick while the timer is running; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so onStart resumes it only in that
     * case and a pause the user chose survives going to the background.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call looks the preferences up again.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Returns false when the flag was never stored, so a user with no recorded subscription counts
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String prefName) {
        return getPreferenceObject().getBoolean(prefName, false);
    }

    /**
     * commit() writes synchronously and returns only after the write attempt.
     */
    public void saveSubscribeItemValueToPref(String prefName, boolean value) {

        getPreferenceEditObject().putBoolean(prefName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stays paused after the info dialog closes, until the continue
                // button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno20(M3.this);}
        });

        // ejercicioNext holds the name of the following exercise, spoken when moving forward or
        // when the countdown ends.
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z55);

        // These five indicator images are hidden on this screen.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView portada = (ImageView) findViewById(R.id.image);
        portada.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed, so the screen shows no
        // animation while the countdown still runs.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies are captured by the anonymous listener below, which passes them to the
        // detail screen as extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageViewEjer = (ImageView) findViewById(R.id.ejer3);
        imageViewEjer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M3.this , DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        // Voice ("voz") and whistle ("pito") settings come from the default preferences, not from
        // PREF_FILE, and both count as on when unset.
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");
        
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; the banner request is made only when the monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { setUpBottomBanner(); }


        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the animation and clears both flags before the new timer starts, so its
                // first tick is not treated as paused.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemi = timeRemaining;
                // Cancels the old timer and starts a fresh one from the last remaining time saved
                // by a running tick; pausing never stops a timer directly, it cancels itself on its
                // next tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer, but its length is the saved
                // remainder, so the percentage still counts against the full duration. For
                // example, resuming at 20000 ms shows 20000 / 350 = 57 percent.
                countDownTimer = new CountDownTimer(timeRemi, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds =  millisUntilFinished / 1000;
                            String strLong = Long.toString(seconds);
                            textView.setText(strLong);
                            int percent = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else { cancel(); }
                    }
                    public void onFinish() {  onCountdownFinish(); }
                }.start();

                // Announces the resume when voice is enabled.
                if (sharedPref.getBoolean("voz", true )){
                    String onStartSpeechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(onStartSpeechText);
                    }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the timer keeps going until its next tick sees
                // isPaused and cancels itself.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true )){
                    String onPauseTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(onPauseTTS);
                }

                isPaused = true;
            }
        });

        final ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer stops on its next tick and onStop does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true )){
                    final String pausaTTS = getResources().getString(R.string.pausa);
                    final String ejercicioNamePrev = ejercicioName;
                    // Speaks the pause text followed by this screen's own exercise name.
                    ttsManager.initQueue(pausaTTS + ejercicioNamePrev);
                }

                // The transition animation is turned off and this activity is finished, so
                // switching exercises looks like an in-place change.
                Intent i = new Intent(M3.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p.P3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true )){
                    final String pausaTTS = getResources().getString(R.string.pausa);
                    // Speaks the pause text followed by the following exercise's name.
                    final String ejercicioNameNext = ejercicioNext;
                    ttsManager.initQueue(pausaTTS + ejercicioNameNext);}

                Intent i = new Intent(M3.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p.P4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the animation and countdown stay
                // stopped until the continue button is pressed.
                new DialogCerrarRutina(M3.this);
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
                // Stops the countdown, then offers a plain-text share chooser with the store link.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end as the remaining-time
        // percentage shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners are set but before any of them can run, since clicks
        // are only delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Progress is the remaining time as a percentage of the full duration
        final long timer = duration * 1000;
        // progressBar and textView are assigned above because each tick writes to them. With
        // duration 35 the timer runs 35000 ms, and a tick at 17500 ms shows 17 seconds and 17500 /
        // 350 = 50 percent.
        countDownTimer = new CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds =  millisUntilFinished / 1000;
                    String strLong = Long.toString(seconds);
                    textView.setText(strLong);
                    int percent = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else { cancel(); }
            }
            public void onFinish() { onCountdownFinish(); }
        }.start();

        // The interstitial is loaded right away and reloaded each time one is closed, so a fresh
        // ad is requested for the next exit.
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
        gifImageView.startAnimation();
        // The flag is cleared first so the resume happens only once; performClick reuses the
        // continue logic to start a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; if it was already paused or
        // canceled, nothing is scheduled.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown meanwhile.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It zeroes the bar, optionally whistles and announces
     * the next exercise, then replaces this screen with P4, the same destination as the next
     * button.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true )) {
        SoundPool.playWhistle(getApplicationContext()); }

        if (sharedPref.getBoolean("voz", true )){
            final String pausaTTS = getResources().getString(R.string.pausa);
            final String ejercicioTTS = ejercicioNext;
            ttsManager.initQueue(pausaTTS + ejercicioTTS);}

        Intent i = new Intent(this, P4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish(); }


    /**
     * Builds and shows the exit confirmation dialog entirely in its constructor, so callers only
     * create an instance. Closing it or choosing to continue just dismisses it, leaving the
     * countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout overview and shows the interstitial only when the monthly
                    // flag is false. It then marks the run canceled so onStop schedules no resume,
                    // and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {mInterstitialAd.show();}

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
        } }

    /**
     * Loads the bottom banner with a request that registers the test device; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // along with the screen.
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
     * Builds the same test-device request as the banner; it is called once from onCreate and again
     * from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
