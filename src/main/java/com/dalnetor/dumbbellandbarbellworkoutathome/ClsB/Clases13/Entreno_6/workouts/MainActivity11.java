/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF from
 * assets and a 35-second countdown with a progress bar and seconds label, and it speaks cues by
 * text-to-speech when the "voz" setting is on. The isPaused and isCanceled flags are shared by the
 * buttons, the lifecycle callbacks and the timers. Each timer tick checks them and cancels its own
 * timer when either is set, while timeRemaining keeps the last shown time so the continue button
 * can start a fresh timer from there. When the countdown ends, or the right arrow is pressed, the
 * screen moves to Pause_12; the left arrow moves to Pause_11. Banner and interstitial ads are
 * shown only when none of three subscription flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity{


    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) switches; both
     * count as on when never set.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * While true, any running timer cancels itself on its next tick; only the continue button sets
     * it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen so a pending tick stops its timer; the continue button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; it sets the first timer's length and scales the progress value.
     */
    private int duration;
    /**
     * Milliseconds left at the last running tick, used as the start value of the timer the
     * continue button builds; it is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True when onStop interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    /**
     * Separate preferences file holding the subscription flags; mode 0 makes it private to the
     * app.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Test device id added to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key never stored, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is stored before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity in the middle
        // of a countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        this.ejercicioName = getResources().getString(R.string.barra_m9_12);
        this.ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_12);
        this.ejercicioGif = "barra_m9_12.gif";
        this.ejercicioVideo = "UpeQDYAVK2s";
        this.ejercicioNext = getResources().getString(R.string.barra_m9_4);
        //Image
        ImageView bgSuperSet = findViewById(R.id.image);
        bgSuperSet.setImageResource(R.drawable.clases_b_06);
        TextView title = findViewById(R.id.titulo);
        title.setText(this.ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF view takes raw bytes, so the whole asset is read into memory before the
            // animation starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // gif stays empty if the asset can't be read
        }

        // Final copies of the exercise data, captured by the info listener below.
        final String titu=this.ejercicioName;
        final String des=this.ejercicioDesc;
        final String g=this.ejercicioGif;
        final String v=this.ejercicioVideo;

        ImageView imageView = (ImageView)findViewById(R.id.ejer11);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the countdown at its next tick while the detail screen is open; it stays
                // stopped until the continue button is pressed.
                isPaused=true;
                Intent intent;
                intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length of 35 seconds, which gives the 35000 ms first timer below.
        this.duration = Integer.parseInt("35");
        //-------- Show dialog onClick help button
        ImageView buttonHelp = findViewById(R.id.buttonInfoClases);
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoGiantSet(MainActivity11.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                // Restarts from the last tick's value; the old timer is cancelled first so that
                // two timers never update the views together.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // convert to seconds and update timer
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 down to 0: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // paused or switched exercise, so stop this timer
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // tts
                if(sharedPref.getBoolean("voz", true)){
                    // Speaks the resume cue only when the voice setting is on.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag below; the timer keeps running until its next tick
                // (at most 100 ms later), sees the flag and cancels itself.
                gifImageView.stopAnimation();
                // tts
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // pause timer
                isPaused = true;
            }
        });

        ImageView btnLeft = (ImageView)findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops on its next tick and cannot call
                // onCountdownFinish after the screen has switched.
                isPaused = true;
                isCanceled = true;
                // change activity
                // tts
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String nextEx = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name.
                    ttsManager.initQueue(text+nextEx);
                }
                // No transition animation, and finish removes this screen from the back stack, so
                // back from Pause_11 does not return here.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity11.this.finish();
            }
        });

        ImageView btnright = (ImageView)findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // change activity
                // tts
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String nextEx = ejercicioNext;
                    // Announces the next exercise, the same cue onCountdownFinish gives, since
                    // both paths lead to Pause_12.
                    ttsManager.initQueue(text+nextEx);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity11.this.finish();
            }
        });

        //------------Show dialog cerrar rutina
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the flag below keeps the
                // timer stopped while the user decides.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        // Progressbar
        this.progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value drains the bar from the opposite end.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);
        // Speech
        this.ttsManager = new TTSManager();
        // The speech engine is created here, after the listeners are attached; the listeners only
        // run on later clicks, so it exists before they speak.
        this.ttsManager.init(this);

        // milliseconds and interval
        long millis = (this.duration*1000);
        long countDownInterval = 100;
        // First run: 35 × 1000 = 35000 ms, with a tick every 100 ms; its ticks update the label,
        // the bar and timeRemaining exactly as the continue button's timer does.
        countDownTimer = new CountDownTimer(millis, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // convert to seconds and update timer
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // paused or switched exercise, so stop this timer
                    this.cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {

        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad once one is closed, so a later exit can show another.
                requestNewInterstitial();
            }
        });

        // First ad load, so an ad can be ready by the time the exit dialog's leave button is
        // pressed.
        requestNewInterstitial();
    }


    @Override
    protected void onStart(){
        super.onStart();
        // Also runs right after onCreate; resumeOnStart is false then, so only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic: it restarts the animation, clears both flags,
            // builds a timer from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets marked for resume; one the user paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Code for User back button
    @Override
    public void onBackPressed(){
        // super is not called, so back never leaves directly; the exit dialog decides.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }


    /**
     * Builds the exit dialog; constructing it shows it, and no reference is kept.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the continue button,
            // with the countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageCerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog
                    .findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog
                    .findViewById(R.id.buttonContinuar);
            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true; the countdown restarts only through the
                    // continue button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout screen, shows the interstitial to users without a
                    // subscription flag, then finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno6.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    }else{
                        mInterstitialAd.show();
                    }

                    // Marks the exercise as cancelled so no pending tick keeps updating the views
                    // while this screen finishes.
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

        }
    }


    /**
     * Called from a timer's onFinish. The bar is zeroed because the last tick can leave a small
     * value, e.g. 400 ms gives 400 / 350 = 1. Then it whistles if "pito" is on, announces the next
     * exercise if "voz" is on, and moves to Pause_12.
     */
    private void onCountdownFinish(){
        // change activity
        // tts
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.pausa);
            String nextEx = ejercicioNext;
            ttsManager.initQueue(text+nextEx);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity11.this.finish();
    }

    /**
     * Called only for users without a subscription flag; the listener callbacks do nothing.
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
    /**
     * Forwards the activity's resume to the banner; the null check covers a banner view that was
     * never found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards the pause to the banner; this runs before onStop, which handles the countdown.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner along with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


    /**
     * Builds a request carrying the test device id and loads it into the shared interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
