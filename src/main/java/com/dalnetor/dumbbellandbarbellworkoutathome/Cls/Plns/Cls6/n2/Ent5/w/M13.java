/*
 * Runs one timed exercise screen: it shows the exercise's name and animated GIF, counts down 40
 * seconds, then opens P14 when time runs out. The countDownTimer field holds the running timer,
 * which updates the seconds text and the progress bar. The pause, info, share, close and back
 * actions set isPaused, so the next tick cancels the timer, and the continue button builds a new
 * timer from the saved timeRemaining. onStop and onStart stop and restart a running countdown, and
 * the "voz" and "pito" settings control the spoken prompts and the whistle. Banner and
 * interstitial ads appear only when the monthly subscription flag in "MyPrfDB" is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity's state is shared between the click listeners and the timer callbacks, which all
 * run on the UI thread, so the flags need no locking.
 */
public class M13 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    private int duration;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are only read inside onTick, so setting either one stops the
     * countdown at the next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick that ran unpaused; continue and onStart
     * restart the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes only what the
     * user did not pause on purpose.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences that hold the user's "voz" (speech) and "pito" (whistle) toggles;
     * subscription flags live in the separate PREF_FILE store instead.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call fetches the preferences again instead of caching
     * them.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE,0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * A flag that was never written reads as false, so a fresh install counts as not subscribed
     * and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag){
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    /**
     * commit writes to disk synchronously and returns only after the write, so a read that follows
     * at once sees the new value.
     */
    public void saveSubscribeItemValueToPref(String flag, boolean value){
        getPreferenceEditObject().putBoolean(flag,value).commit();
    }

    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and marks the countdown paused before opening the info dialog, so
                // the timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(M13.this);
            }
        });

        // The exercise's texts, asset and video id are fixed here; ejercicioNext is the name
        // spoken before moving to P14.
        ejercicioName    = getResources().getString(R.string.z49);
        ejercicioDesc    = getResources().getString(R.string.Desc_z49);
        ejercicioGif     = "z49.gif";
        ejercicioVideo   = "P7nsub4t6AE";
        ejercicioNext    = getResources().getString(R.string.z43);


        ImageView plan = findViewById(R.id.image);
        plan.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be opened,
        // the view stays empty and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener below capture these values, which it passes as
        // extras to DetailActCls.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView iConfigurar13 = findViewById(R.id.ejer13);
        iConfigurar13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M13.this);

        // The exercise length in seconds; the timers below use it as duration * 1000 for
        // milliseconds and duration * 10 as the progress divisor.
        duration = Integer.parseInt("40");
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and when it is
        // false the banner is loaded.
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

        final ImageView iC = findViewById(R.id.continuar);
        iC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes from timeRemaining rather than from the full duration, so the countdown
                // carries on where the last unpaused tick left it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long totalTime = timeRemaining;
                long countdownInterval = 100; // how often to fire ticks.

                // Cancels any timer still running so that two timers never tick at once and both
                // write timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, countdownInterval) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percentage of the full time left: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Paused or canceled ticks change nothing on screen and end the timer,
                            // so timeRemaining keeps the last value shown.
                            cancel(); // Cancel the timer if paused or canceled
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech defaults to on when "voz" has never been set.
                if (sharedPref.getBoolean("voz",true)){
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }

            }
        });

        final ImageView iP = findViewById(R.id.pausa);
        iP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String camb2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(camb2);
                }
                isPaused = true;

            }
        });

        // Setting both flags ends the countdown before leaving, so no stray tick or finish runs
        // after finish().
        final ImageView iL = findViewById(R.id.left);
        iL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String camb2 = getResources().getString(R.string.pausa);
                    String msg = ejercicioName;
                    // The empty string adds nothing, so the spoken text is the "pausa" string
                    // followed directly by the exercise name.
                    ttsManager.initQueue(camb2 +""+msg);
                }
                // overridePendingTransition(0,0) turns off the switch animation, and finish()
                // takes this screen off the back stack so the exercises replace each other.
                Intent goEntrenamiento = new Intent(M13.this,P13.class);
                startActivity(goEntrenamiento);
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView iR = findViewById(R.id.right);
        iR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String camb2 = getResources().getString(R.string.pausa);
                    String msg = ejercicioNext;
                    ttsManager.initQueue(camb2 +""+msg);
                }
                // Opens P14, the same screen the countdown opens when it finishes, so this button
                // skips the rest of the time.
                Intent goEntrenamiento = new Intent(M13.this,P14.class);
                startActivity(goEntrenamiento);
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView iCerrar = findViewById(R.id.buttonClose);
        iCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the helper builds and shows the exit dialog straight away, so the local
                // variable is never used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                // The text shared through the system chooser is the app's store listing address
                // built from its package name.
                String uri = "https://play.google.com/store/apps/details?id=" +
                        "com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, uri);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views are looked up before the first timer starts below, because its onTick writes
        // to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls toward 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // ttsManager must be initialised before any listener or timer callback calls initQueue;
        // all of those run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is 40, so the first countdown runs 40000 ms and ticks every 100 ms.
        long totalTime = duration * 1000;
        long countdownInterval = 100; // how often to fire ticks.

        countDownTimer = new CountDownTimer(totalTime, countdownInterval) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same progress formula as the continue timer, so pausing and resuming never
                    // makes the bar jump.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the timer if paused or canceled
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is built on the application context, and a new ad is loaded each time
        // one is closed, so one is usually ready for the exit button.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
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
        // Re-uses the continue button's handler so that resuming after onStop follows exactly the
        // same path as a manual resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and flagged for resume; a user
        // pause or cancel stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the exit dialog instead of leaving, and pauses the countdown while the dialog is
     * open.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds, wires and shows the dialog; the object exists only to host it and
     * keeps no state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A dialog that is cancelled or dismissed leaves isPaused true, so the user must press
            // continue to restart the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activity stack and then opens the workout's overview
                    // screen, Clase6Nivel2Entreno5.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno5.class));
                    // As in onCreate, only the monthly flag matters: the interstitial is shown
                    // only when it is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so that no tick or finish handler carries on
                    // after leaving.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer; it sets the bar to 0 because the last tick may have
     * left it above 0.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle also defaults to on when "pito" has never been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            String camb2 = getResources().getString(R.string.pausa);
            String msg = ejercicioNext;
            ttsManager.initQueue(camb2 +""+msg);
        }
        Intent goEntrenamiento = new Intent(M13.this,P14.class);
        startActivity(goEntrenamiento);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * The test device is added to the request, and both listener callbacks are empty, so the
     * banner's events trigger nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // adRequest for banner
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }

        });
    }
    /**
     * The banner's lifecycle follows the activity's, so it pauses and resumes with the screen and
     * is destroyed along with it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request on each call; it runs once from onCreate and again each time an
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
