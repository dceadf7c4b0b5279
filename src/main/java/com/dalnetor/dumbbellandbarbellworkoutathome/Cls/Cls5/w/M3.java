/*
 * Runs one timed exercise step of a workout: it shows the exercise's animated GIF, counts down 35
 * seconds with a text timer and a progress bar, and then opens P4, while the arrow buttons jump
 * early to P3 or P4. Pausing and stopping work through the shared isPaused and isCanceled flags,
 * which every CountDownTimer tick checks, cancelling itself when either is set, while
 * timeRemaining keeps the milliseconds left so the continue button can restart from there. onStop
 * and onStart use resumeOnStart to pause the countdown when the screen is left and resume it on
 * return. Spoken cues and the whistle depend on the "voz" and "pito" default preferences, and the
 * ads depend on subscription flags stored in the MyPrfDB preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.Cl5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.DialogInfoClases5NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Shows the whole seconds left, written by each running tick.
     */
    private TextView textView;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private TTSManager ttsManager = null;

    /**
     * Exercise length in seconds; the initial timer length and the progress scaling both derive
     * from it.
     */
    private int duration;

    /**
     * When set, the next tick cancels its timer, so pausing takes effect within about 100 ms while
     * timeRemaining keeps the value from the last running tick.
     */
    private boolean isPaused = false;

    /**
     * Set when the screen is being left for good, such as by the arrows or the exit dialog, so a
     * still-running timer stops at its next tick instead of calling onCountdownFinish.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;


    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is a private preferences file, shared with the subscription flags written by
     * saveSubscribeItemValueToPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never stored reads as false, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String SubscribeItemValue) {
        return getPreferenceObject().getBoolean(SubscribeItemValue, false);
    }

    public void saveSubscribeItemValueToPref(final String subscribeItemLabel, boolean isSubscribed) {
        // commit writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(subscribeItemLabel, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        {ejercicioName = getResources().getString(R.string.z64);
        // Fixed data for this step: the title and description strings, the GIF asset file name,
        // the video string handed to the detail screen, and the name of the next exercise used in
        // the spoken announcements.
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
            ejercicioNext = getResources().getString(R.string.z73);
        }

        // The shared layout has slots ejer9 to ejer15, which this step hides.
        ejer9=(ImageView)findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10=(ImageView)findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);ejer11=(ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE); ejer12=(ImageView)findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13=(ImageView)findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE); ejer14=(ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE); ejer15=(ImageView)findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read the exception is swallowed and the GIF view is left empty,
        // while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are captured by the info click listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView tool8 = (ImageView) findViewById(R.id.ejer3);
        tool8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the countdown; it only continues when the user presses the
        // continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer below runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

            // The monthly flag alone decides between hiding the banner and loading it; the nested
            // checks only repeat the same hiding.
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

        ImageView help = (ImageView) findViewById(R.id.buttonInfoClases);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5NoEquip(M3.this);
            }
        });

        ImageView iniciar = (ImageView) findViewById(R.id.continuar);
        // Restarts the countdown from the remaining time after any pause.
        iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer is cancelled first so that two timers never tick at once and
                // never both reach onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining ms to a 0 to 100 scale: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progressVal = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressVal);
                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();

                    }
                }.start();

                // Voice cues are on unless the "voz" preference was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the running timer notices it at its next tick and cancels itself,
        // keeping timeRemaining.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer at its next tick, so it cannot also fire
                // onCountdownFinish and open P4 after this screen has moved to P3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(text+nombre); } Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0); finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(text+nombre);
                } Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0); finish();
                }
        });
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused while the exit dialog is open; dismissing the dialog
                // does not resume it.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it reversed, so it visibly drains as the progress
        // value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager, text view and progress bar are assigned before the first timer starts,
        // since its ticks and onCountdownFinish use them.
        ttsManager=new TTSManager();
        ttsManager.init(this);

        int time = duration * 1000;
        // The initial countdown, started as soon as the screen is created; its callbacks match the
        // timer built by the continue button.
        countDownTimer = new CountDownTimer(time,100){

            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressVal = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressVal);
                    timeRemaining = millisUntilFinished;
                }
                else{
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                onCountdownFinish();

            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial is closed a new one is requested, so the next exit has an ad ready
        // to show.
        mInterstitialAd.setAdListener(new AdListener() {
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
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which rebuilds the timer from
            // timeRemaining and speaks its cue.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one already paused or cancelled stays
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a timer runs to zero: resets the bar, plays the optional whistle and
     * announcement, then moves on to P4 and finishes this screen.
     */
    private void onCountdownFinish(){

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(text + nombre);
        }
        Intent intent;
                {
            intent = new Intent(M3.this, P4.class);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();

    }

    /**
     * Loads the bottom banner, with requests that mark DEVICE_ID as a test device; the listener
     * callbacks are empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        if(mBottomBanner != null) {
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
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The exit confirmation dialog; its constructor builds and shows it, so creating an instance
     * is all the callers do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);

            // A transparent window background lets the custom layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button reanudar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to the Cl5Act list, and isCanceled ensures any timer still
                    // scheduled cancels at its next tick instead of opening P4.
                    startActivity(new Intent(getApplicationContext(),Cl5Act.class));

                    // Only the monthly subscription suppresses the interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing leaves isPaused set, so the user still has to press the continue button
            // to restart the countdown.
            reanudar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
