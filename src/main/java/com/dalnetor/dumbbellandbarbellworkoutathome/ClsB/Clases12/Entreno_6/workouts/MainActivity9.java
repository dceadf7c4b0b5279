/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF from
 * assets, and a 35-second countdown with a progress bar and seconds text, then moves to Pause_10
 * when time runs out. The countdown, the start, pause and arrow buttons, and the stop/start
 * lifecycle all share the isPaused, isCanceled and timeRemaining fields. A running timer cancels
 * itself on its next tick once either flag is set, and a restart builds a fresh timer from
 * timeRemaining. Spoken cues go through TTSManager and a whistle through SoundPool, each switched
 * by default shared preferences; banner and interstitial ads appear only when a stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It also scales the progress bar, where
     * millisUntilFinished/(duration*10) maps the full time to 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts or leaves the exercise and checked on each tick, so the
     * running timer cancels itself rather than being stopped from outside.
     */
    private boolean isPaused  =  false;
    /**
     * Set when the screen is being left for good; onStop reads it to skip arming an automatic
     * resume.
     */
    private boolean isCanceled  =  false;
    /**
     * Milliseconds left as of the last tick, and the value the start button resumes from. It stays
     * 0 until a tick has run.
     */
    private long timeRemaining  =  0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart restarts it once and clears
     * the flag.
     */
    private boolean resumeOnStart  =  false;

    /**
     * File that holds the subscription flags, separate from the default preferences that store the
     * voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Mode 0 is the private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String purchaseItemName){
        // Items never saved read as false, so ads appear until a flag is stored as true.
        return getPreferenceObject().getBoolean(purchaseItemName, false);
    }

    public void saveSubscribeItemValueToPref(String purchaseItmName, boolean value){
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(purchaseItmName, value).commit();
    }

    private AdView mBottomBanner;  // Adview banner
    private InterstitialAd mInterstitialAd;  // Adview Interstitial

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Exercise content: the title and description come from string resources, the GIF name
        // points into assets, and ejercicioNext is the name spoken when moving on.
        ejercicioName = getResources().getString(R.string.barra_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_6);
        ejercicioGif = "barra_m3_6.gif";
        ejercicioVideo = "NIODZmelDQI";
        ejercicioNext = getResources().getString(R.string.man_m3_8);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource ( R.drawable.clases_b_09 );

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView  =  findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes. A missing or
        // unreadable asset is ignored and leaves the view without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the GIF the exercise screen still works
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu  =  ejercicioName;
        final String des  =  ejercicioDesc;
        final String gifName  =  ejercicioGif;
        final String videoId  =  ejercicioVideo;

        ImageView materials = findViewById(R.id.ejer9);
        materials.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details stops the animation and marks the timer paused. The
                // countdown then cancels on its next tick, and the user must press start to go on.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo",  titu);
                intent.putExtra("desc",  des);
                intent.putExtra("gif",  gifName);
                intent.putExtra("video",  videoId);
                startActivity(intent);
            }
        });

        sharedPref  =  PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so totalMilliseconds below becomes 35000.
        duration = Integer.parseInt("35");

        ImageView info_blue = findViewById(R.id.buttonInfoClases);
        info_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The instance is not kept; the countdown is already marked paused before it is
                // created.
                DialogInfoClase9Entreno13 cdd  =  new DialogInfoClase9Entreno13(MainActivity9.this);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // Validate and set InApp Purchase
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining. Both flags are cleared first so the new timer's
                // ticks are not cancelled, and any old timer is cancelled so two never update the
                // views together.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining,  100)  {
                    @Override
                    public void onTick(long millisUntilFinished)  {
                        if(isPaused ||isCanceled){
                            cancel();
                        } else{
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // With duration 35 the divisor is 350: 35000 ms left gives 100, 17500
                            // gives 50, and anything under 350 gives 0.
                            int i = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(i);
                            // Saved on every tick, so a pause loses only the time since the last
                            // tick.
                            timeRemaining =  millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish()  {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so speech is on unless turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String yourText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(yourText);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String yourText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(yourText);
                }
                // Only the flag is set here. The running timer cancels itself when it next ticks,
                // keeping timeRemaining from its last tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick and
                // onStop does not arm a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String yourText = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name, unlike the
                    // right arrow, which speaks ejercicioNext.
                    ttsManager.initQueue(yourText+next);
                }
                Intent intent  =  new Intent(MainActivity9.this,  Pause_9.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant, and finish()
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String yourText = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(yourText+next);
                }
                // Same screen the countdown opens when time runs out.
                Intent intent  =  new Intent(MainActivity9.this,  Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference is kept.
                DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            // Sharing also pauses the countdown; after coming back, the user must press start to
            // continue.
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

        progressBar  =  findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it fills and drains in the opposite direction to its
        // unrotated layout.
        progressBar.setRotation(180);
        textView  =  findViewById(R.id.timer);
        // Created before the first timer starts, so it exists before any click can reach
        // initQueue.
        ttsManager  =  new TTSManager();
        ttsManager.init(this);
        int totalMilliseconds = duration * 1000;

        // Starts counting right away from the full duration. Later resumes replace it with timers
        // built from timeRemaining.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(totalMilliseconds, 100)  {
            @Override
            public void onTick(long millisUntilFinished)  {
                if(isPaused ||isCanceled){
                    cancel();
                } else{
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int i = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish()  {
                onCountdownFinish();
            }
        }.start();

        // Create the interstitial ad
        mInterstitialAd  =  new InterstitialAd(getApplicationContext());
        // Set the ad unit ID for the Interstitial
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Load a new interstitial once the current one is closed
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is interrupted here, and a screen the user had already paused
        // stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed()  {
        // Back goes to the exit dialog instead of finishing, and the countdown is paused
        // meanwhile.
        DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of the countdown. It clears the bar, plays the whistle when "pito" is on (default
     * true), speaks the next exercise name, then replaces this screen with Pause_10, the same path
     * as the right arrow.
     */
    private void onCountdownFinish()  {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String yourText = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(yourText+next);
        }
        Intent intent = new Intent(MainActivity9.this,  Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Device id passed to every ad request built in this class.
     */
    public static final String DEVICE_ID  =  "899ABEC6DA55F3824DEA401D5FBA9793"; //test device id which is written in logcat

    private void setUpBottomBanner() {
        AdRequest adRequest =  new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Set AdListener for the AdView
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
        // Guards against the layout lacking the banner view, and makes the banner follow the
        // activity's resume, pause and destroy.
        if (mBottomBanner !=  null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner !=  null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner !=  null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial()  {
        AdRequest adRequest  =  new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog, built and shown entirely by its constructor; callers only create
     * it.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){
            final Dialog dialog  =  new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close button. None of these dismiss paths
            // restarts the countdown, which stays paused until start is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // Opens the workout's class screen and shows the interstitial to users without
                    // the monthly flag. It then marks the routine canceled and finishes, so onStop
                    // does not arm a resume.
                    Intent intent =new Intent(getApplicationContext(),Clase12ActivityEntreno6.class);
                    startActivity(intent);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
