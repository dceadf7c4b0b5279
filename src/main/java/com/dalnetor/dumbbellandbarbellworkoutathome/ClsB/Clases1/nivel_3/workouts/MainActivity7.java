/*
 * Runs one timed exercise screen of a giant-set routine. It shows the exercise title and a looping
 * GIF, counts down 35 seconds on a text view and a progress bar, and then opens the next pause
 * screen. Pausing is cooperative: button handlers and onStop set isPaused or isCanceled, and the
 * running timer cancels itself on its next tick. The last remaining time is kept in timeRemaining,
 * so the play button or onStart can start a fresh timer from it. Spoken cues and a whistle follow
 * flags in the default preferences, while subscription flags in a separate preference file decide
 * whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity
{

    /**
     * Assigned near the end of onCreate; every spoken cue on this screen goes through initQueue on
     * it.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Read by each timer tick; when true, the tick cancels the timer instead of updating the
     * display, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused, it makes the timer cancel itself on its next
     * tick, and only the play handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; dividing the remaining milliseconds by duration * 10 maps the
     * run onto progress values from 100 down to 0.
     */
    private int duration;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last unpaused tick; it is the start value of the timer the play
     * button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts the countdown after the
     * app returns but not after a manual pause.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Kept apart from the default preferences that hold the voice and whistle toggles; it stores
     * one boolean per subscription product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing id reads as false, so a device that never saved a subscription is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productId,boolean value){
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // These values describe the single exercise shown here; the name is spoken when going back
        // and ejercicioNext when going forward or finishing.
        ejercicioName =  getResources().getString(R.string.man_m1_1);
        ejercicioDesc =  getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif =   "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        ejercicioNext =  getResources().getString(R.string.man_m1_7);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_01);

        TextView viewtitulo = findViewById(R.id.titulo);
        viewtitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets as raw bytes; if the asset cannot be opened, the screen
            // still runs without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // Final copies captured by the info click listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        ImageView ejercicio7 = findViewById(R.id.ejer7);
        ejercicio7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infobutton =  findViewById(R.id.info);
        infobutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // Opening the details screen pauses the countdown, and it stays paused on return
                // because isPaused was already true when onStop ran, so resumeOnStart stays false.
                isPaused = true;
                Intent ir = new Intent(MainActivity7.this, DetailActCls.class);
                ir.putExtra("titulo", titu);
                ir.putExtra("desc", des);
                ir.putExtra("gif", gifName);
                ir.putExtra("video", videoName);
                startActivity(ir);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The initial timer below runs for duration * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        ImageView mButtonClaInfo = findViewById(R.id.buttonInfoClases);
        mButtonClaInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity7.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Visibility depends only on the monthly flag: when it is true the banner is hidden and
        // never loaded; otherwise the banner ad is requested whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        // Resumes by cancelling the paused timer and starting a fresh one from
        // timeRemaining.
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused at 21,450 ms, the new timer runs for 21,450 ms and the display
                // resumes at 21.
                long timeLeftMilliSeconds = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate, so a change to one
                // needs the same change in the other.
                countDownTimer = new CountDownTimer(timeLeftMilliSeconds, 100)
                {

                    @Override
                    public void onTick(long l)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(l / 1000));
                            // Example with duration 35: l = 17,500 ms gives 17500 / 350 = 50,
                            // halfway down the bar.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                        else
                        {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish()
                    {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so speech stays on until the preference is stored as
                // false.
                if (sharedPref.getBoolean("voz", true))
                {
                    String currentText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(currentText);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only flags the pause; the timer stops itself on its next tick, and timeRemaining
                // keeps that tick's value for resuming.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    String currentText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(currentText);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set first so the still-running timer cancels itself on its next
                // tick.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String currentText = getResources().getString(R.string.pausa);
                    String currentText2 = ejercicioName;
                    ttsManager.initQueue(currentText+currentText2);
                }
                // Going back opens Pause_7; going forward and the countdown ending both open
                // Pause_8.
                Intent i = new Intent(MainActivity7.this,Pause_7.class);
                startActivity(i);
                // With no transition animation the switch to the pause screen is immediate, and
                // finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same sequence as the left button, but it announces the next exercise and opens
                // Pause_8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String currentText = getResources().getString(R.string.pausa);
                    String currentText2 = ejercicioNext;
                    ttsManager.initQueue(currentText+currentText2);
                }
                Intent i2 = new Intent(MainActivity7.this,Pause_8.class);
                startActivity(i2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog only asks for confirmation; if it is dismissed, the timer stays
                // paused until the play button is pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The share chooser leaves the countdown paused, like the other overlays.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Add data to the intent, the receiving app will decide what to do with it.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeLeftInMilliseconds = duration * 1000;

        // The 100 ms interval bounds how long a pause flag waits before the timer cancels itself,
        // and it keeps the display updates smooth.
        countDownTimer = new CountDownTimer(timeLeftInMilliseconds,100)
        {

            @Override
            public void onTick(long l)
            {
                // Each tick either shows whole seconds (34,900 ms shows 34), sets the scaled
                // progress and records timeRemaining, or, if the screen is paused or canceled,
                // cancels this timer.
                if (!isPaused && !isCanceled)
                {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
                else
                {
                    cancel();
                }
            }
            @Override
            public void onFinish()
            {
                onCountdownFinish();
            }

        }.start();

        // Loaded here, but shown only from the exit dialog, and only when the monthly flag is
        // false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for a later show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();
        // performClick reuses the play handler, so resuming after the app returns restarts the
        // timer from timeRemaining and replays the continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // A timer the user already stopped is left alone here, so resumeOnStart stays false and
        // the screen comes back paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled at once here instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back never leaves directly; it opens the exit dialog and pauses the countdown meanwhile.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog from its constructor, so creating an instance is enough and
     * callers keep no reference to it.
     */
    private class DialogCerrarRutina
    {

        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close and continue
            // buttons, leaving the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            mButtonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Exiting opens Clase1ActivityNivel_3, then this screen finishes below.
                    Intent ir = new Intent(getApplicationContext(), Clase1ActivityNivel_3.class);
                    startActivity(ir);

                    // As with the banner, the interstitial is shown exactly when the monthly flag
                    // is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    // Marks the screen canceled so a still-running timer stops itself on its next
                    // tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared by both timers: it zeroes the bar, plays the whistle when "pito" is on (default
     * true), announces the next exercise when "voz" is on, then opens Pause_8 without animation
     * and finishes.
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
            String currentText = getResources().getString(R.string.pausa);
            String currentText2 = ejercicioNext;
            ttsManager.initQueue(currentText+currentText2);
        }
        Intent i2 = new Intent(this,Pause_8.class);
        startActivity(i2);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Called from onCreate only when the monthly flag is false; the request is built with
     * addTestDevice(DEVICE_ID).
     */
    private void setUpBottomBanner()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and its callbacks take no action.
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
    public void onResume()
    {
        super.onResume();
        // Lifecycle calls are forwarded to the banner even when it is hidden and was never loaded.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call starts a new load; it runs once from onCreate and again after every interstitial
     * close.
     */
    private void requestNewInterstitial()
    {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
