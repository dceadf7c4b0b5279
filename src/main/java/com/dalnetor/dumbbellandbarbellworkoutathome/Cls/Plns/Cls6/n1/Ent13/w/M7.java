/*
 * Runs one timed exercise step. It shows the exercise title, a GIF read from the app assets and a
 * 20-second countdown drawn as timer text and a progress bar. When the countdown ends it plays a
 * whistle, speaks the next exercise and replaces itself with P15. The pause, continue, info,
 * share, close and back controls, along with onStop and onStart, coordinate through the shared
 * isPaused, isCanceled, timeRemaining and resumeOnStart fields. Pausing only raises a flag, the
 * running timer cancels itself on its next tick, and continuing builds a new timer from the saved
 * remainder. Banner and interstitial ads are loaded unless the monthly subscription flag is stored
 * as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.DialogInfoClases6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Test device id added to both ad requests built in this class, the banner one and the
     * interstitial one.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Name of the preferences file, opened with mode 0, that holds the subscription flags; it is
     * separate from the default preferences later read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit();
    }

    /**
     * Returns false for any item never saved, so a fresh install counts as unsubscribed and gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the call returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Every onTick reads isPaused and isCanceled, and while either is true the running timer
     * cancels itself instead of updating the screen; isCanceled marks the screen as being left,
     * while isPaused marks a user or lifecycle pause.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Last remaining milliseconds seen by a tick; it starts at 0 and is the value the continue
     * button restarts from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoInfoEjercicio = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and flags the pause, so the countdown stops itself at its next
                // tick while the info dialog is open; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno13(M7.this );
            }
        });

        // The name, description, asset file and video id are fixed for this screen, and
        // ejercicioNext is the name spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory because GifImageView takes raw bytes; on
        // IOException the bytes are never set and the animation is not started.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){

        }

        // Copied into locals so the anonymous click listener below can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with title, description, GIF asset name and video id as
                // extras; the timer stops itself because isPaused was set just above.
                Intent intent = new Intent( M7.this,DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences( this);
        // Countdown length in seconds; it also scales the progress value, so both timers and the
        // progress formula depend on it.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden and the inner
        // biyearly and yearly checks just set the same visibility again; when it is false the
        // banner ad is loaded whatever the other flags hold.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer is built, otherwise its first tick
                // would see a pause and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Each continue tap cancels the paused timer and builds a new one from the saved
                // remainder.
                long millisFinished = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate, so a resumed countdown
                // updates the text, bar and timeRemaining the same way and still ends in
                // onCountdownFinish.
                countDownTimer = new CountDownTimer(millisFinished, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 13,400 ms left gives
                            // progress 67 and a full 20,000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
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

                // Speech is on unless the "voz" preference is false; ttsManager is created later
                // in onCreate, but clicks only arrive after onCreate has returned.
                if (sharedPref.getBoolean("voz", true))
                {
                    String initVoice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initVoice);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises isPaused; the timer sees it on its next tick and cancels, leaving
                // timeRemaining at the last shown value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String initVoice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initVoice);
                }

                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself at its next tick
                // instead of going on to onCountdownFinish after this screen has moved back to P7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String initVoice = getResources().getString(R.string.pausa);
                    String end = ejercicioName;
                    ttsManager.initQueue(initVoice+end);
                }

                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Zero transition animations make the switch between steps instant, and finish
                // drops this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward goes to P15, the same screen the countdown reaches on its own,
                // and speaks ejercicioNext.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String initVoice = getResources().getString(R.string.pausa);
                    String end = ejercicioNext;
                    ttsManager.initQueue(initVoice+end);
                }

                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only offers leaving or continuing; the timer stays paused meanwhile,
                // and closing the dialog does not restart it.
                new DialogCerrarRutina( M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share sent through the system chooser; the timer is paused while the
                // chooser is shown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn reversed as the remaining-time value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech manager is created here, after the click listeners are set, because they only
        // use it when tapped.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 20 seconds becomes 20,000 ms, and the timer is started right away so the exercise begins
        // as soon as the screen opens.
        long millisFinished = duration * 1000;
        countDownTimer = new CountDownTimer(millisFinished, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling from inside onTick is how the flag-only pauses from the buttons
                    // actually stop this timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The listener loads a fresh interstitial after each one is closed, so one is ready the
        // next time the exit dialog shows it.
        mInterstitialAd = new InterstitialAd( getApplicationContext());
        mInterstitialAd.setAdUnitId( getResources().getString( R.string.interstitial_ad_unit_id));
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
        // Restarts the GIF every time the activity becomes visible, including the first launch.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted; clicking continue rebuilds the timer
        // from timeRemaining and clears both flags.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled is left as it is and is not
        // auto-resumed; a running one is cancelled directly here rather than left to its next
        // tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same exit dialog as the close button instead of leaving, and pauses the
        // timer.
        new DialogCerrarRutina( M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It resets the bar, plays the whistle unless "pito" is
     * false, speaks the next exercise unless "voz" is false, then replaces this screen with P15
     * without animation.
     */
    private void onCountdownFinish()
    {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true))
        {
            String initVoice = getResources().getString(R.string.pausa);
            String end = ejercicioNext;
            ttsManager.initQueue(initVoice+end);
        }

        Intent intent = new Intent( M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Exit confirmation that does its work in the constructor: creating an instance builds and
     * shows a cancelable, untitled dialog on a transparent window.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina( Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving opens the routine screen and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the routine screen first, then shows the interstitial unless the
                    // monthly flag is true; the inner biyearly and yearly checks leave nothing to
                    // do.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class);
                    startActivity(intent);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled so any tick still pending stops it, then
                    // dismisses the dialog and finishes this screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with a request that carries the test device id; its listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest
                .Builder()
                .addTestDevice( DEVICE_ID)
                .build();
        mBottomBanner.loadAd( request);
        mBottomBanner.setAdListener( new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        } );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity's resume, pause and destroy steps to the banner so it tracks the
        // screen's lifecycle.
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
     * Builds a new request on each call; it is called once from onCreate and again from
     * onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest
                .Builder()
                .addTestDevice( DEVICE_ID)
                .build();
        mInterstitialAd.loadAd( request);
    }
}
