/*
 * Runs one timed exercise screen. It plays an exercise GIF from assets and counts down 35 seconds
 * with a text readout and a progress bar, then opens the next pause screen. The button handlers,
 * lifecycle callbacks and timer share the isPaused and isCanceled flags: once either is set, the
 * timer cancels itself on its next tick. timeRemaining holds the last shown time, so the continue
 * button can start a fresh timer from it. Voice prompts and the whistle depend on
 * default-preference flags. Ads are shown only when the monthly subscription flag in a separate
 * preferences file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription booleans; it is separate
     * from the default preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Test device ID used for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private TextView textView; private ProgressBar progressBar; private TTSManager ttsManager = null;
    /**
     * timeRemaining starts at 0 and is rewritten only on ticks that run while neither flag is set.
     */
    private boolean isPaused = false; private boolean isCanceled = false; private long timeRemaining = 0;
    /**
     * Set by onStop when it interrupted a running countdown and cleared by onStart, which then
     * resumes that countdown.
     */
    private CountDownTimer countDownTimer; private boolean resumeOnStart = false;
    private int duration; private GifImageView gifImageView; private SharedPreferences sharedPref;
    String ejercicioName; String ejercicioDesc; String ejercicioGif; String ejercicioVideo; String ejercicioNext;

    // declare the Interstitial Ad
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return  pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {

        // A missing key reads as false, so a user with no stored flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioNext = getResources().getString(R.string.barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";

        ImageView imageView = findViewById(R.id.image);

        imageView.setImageResource(R.drawable.clases_b_09);
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the asset cannot be opened, the
            // IOException is swallowed: the view stays empty but the countdown still runs.
            byte[] yourGif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(yourGif);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView info = findViewById(R.id.ejer11);
        info.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoTwo = findViewById(R.id.info);
        infoTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // Pauses the countdown at its next tick, with timeRemaining kept. onStop then sees
                // isPaused and does not arm resumeOnStart, so coming back from the detail screen
                // leaves the timer paused until continue is tapped.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; it drives both the 35000 ms timer and the progress divisor.
        final String durationText = "35";
        this.duration = Integer.parseInt(durationText);

        // InfoButton
        ImageView dialog = findViewById(R.id.buttonInfoClases);
        dialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(MainActivity11.this);
            }
        });

        // "Subscription Check"
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. The nested biyearly and yearly checks set the same GONE
        // state again, and when monthly is false the banner is loaded whatever the other flags
        // hold.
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

        ImageView continueTimer = findViewById(R.id.continuar);
        continueTimer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot taken before the old timer is cancelled, so the new timer starts from
                // the last value the old one displayed.
                long timeToResumeFrom = timeRemaining;
                if (countDownTimer != null)
                {
                    // Cancels the old timer so that two timers never tick at once and overwrite
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToResumeFrom, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is duration*10 = 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50: the fraction of the full time left, on a 0 to 100 scale.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The pause and cancel flags take effect here, so a stop can lag by up
                            // to one 100 ms tick.
                            cancel();
                        }
                    }

                    public void onFinish()
                    {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so voice prompts play unless false has been stored.
                if (sharedPref.getBoolean("voz", true))
                    {
                        String doneGo = getResources().getString(R.string.sn_weiter);
                        // ttsManager is only created later in onCreate, but this handler cannot
                        // run before onCreate returns, so by then it is set.
                        ttsManager.initQueue(doneGo);
                    }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                    {
                        String doneRest = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(doneRest);
                    }
                // Only the flag is set; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the resume point.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both flags are set so the running timer stops at its next tick and cannot fire
                // onCountdownFinish after the user moves back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String next = getResources().getString(R.string.pausa);
                    // One-element array, so the loop speaks the pause phrase followed by the
                    // current exercise name exactly once.
                    String[] Ex_Rest = {ejercicioName};
                    for (String s:Ex_Rest) {
                        ttsManager.initQueue(next + s);
                    }
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Turns off the transition animation. finish() removes this screen, so backing out
                // of the pause screen does not return to a stale timer.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String next = getResources().getString(R.string.pausa);
                    // The forward arrow announces ejercicioNext and leads to Pause_12, the same
                    // screen the natural end of the countdown opens.
                    String[] Ex_Rest = {ejercicioNext};
                    for (String s:Ex_Rest) {
                        ttsManager.initQueue(next + s);
                    }
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // stop button
        ImageView buttonStop = findViewById(R.id.buttonClose);
        buttonStop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Building the dialog object shows it, because its constructor calls
                // dialog.show(); the local variable is never read.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Buttonshare
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Istialisieren
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Must be created before any handler or onCountdownFinish queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, ticking every 100 ms.
        long countdownToFinishDuration = duration * 1000;
        countDownTimer = new CountDownTimer(countdownToFinishDuration, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (!isPaused && !isCanceled)
                {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish()
            {
                onCountdownFinish();
            }
        }.start();

        // set up the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        AdListener listener = new AdListener()
        {
            @Override
            public void onAdClosed() {
                // Loads a new interstitial after each close, so a later exit has one ready.
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(listener);
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts here. The countdown is restarted only by the continue button, which
        // is clicked here if onStop paused it.
        gifImageView.startAnimation();
        // Stays false on first launch, so the timer started in onCreate simply keeps running.
        if (resumeOnStart)
        {
            resumeOnStart = false;
            // Reuses the continue handler: it restarts the GIF, clears both flags, starts a timer
            // from timeRemaining, and speaks the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a countdown that was actually running is marked for auto-resume; a screen the user
        // had paused stays paused after returning.
        if (!isPaused && !isCanceled)
        {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Replaces the default back behaviour: super is not called, so the activity stays open
        // behind the exit dialog with the countdown paused.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish()
    {
        // Zeroes the bar, because the last tick can leave a small nonzero value.
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless false has been stored.
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true))
        {
            String next = getResources().getString(R.string.pausa);
            final String[] Ex_Rest = {ejercicioNext};
            for (String s:Ex_Rest) {
                ttsManager.initQueue(next + s);
            }
        }
        // The natural end of the countdown opens Pause_12 and closes this screen, just as the
        // right arrow does.
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Load the bottom banner
    private void setUpBottomBanner() {

        // Request for Banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Banner loading uses a request that registers DEVICE_ID as a test device.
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
        // The banner is paused, resumed and destroyed along with the activity even when it was
        // hidden and never loaded.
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

    // IntertialAD
    private void requestNewInterstitial() {
        // A fresh request is built for every load.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirm-exit dialog, built and shown entirely in its constructor. The close icon, continue
     * button, back key and outside taps only dismiss it, so the workout stays paused until the
     * continue icon on the screen is tapped. Exit opens Clase13ActivityEntreno11 and finishes this
     * screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // Cancelable, so back or a tap outside closes the dialog the same way as the close
            // icon.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the dialog layout show
            // without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView ivClose = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss(); } });
            salir.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno11.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // Non-subscribers, meaning the monthly flag is false, get the interstitial
                        // over the activity just started.
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled before finishing, so any tick still pending
                    // cancels the timer instead of updating views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Only dismisses the dialog; isPaused stays true, so the timer does not
                    // restart until the continue icon is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
