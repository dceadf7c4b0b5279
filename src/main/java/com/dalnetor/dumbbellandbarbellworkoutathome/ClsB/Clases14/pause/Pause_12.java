/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title, animated GIF
 * and a header image, then opens the exercise screen when time runs out. A CountDownTimer ticking
 * every 100 ms updates a seconds label and a progress bar and records the time left. Pause, info,
 * share, close and back only raise the isPaused flag, and the timer cancels itself on its next
 * tick. Continue builds a new timer from the recorded time, and onStop/onStart reuse that path to
 * suspend and resume when the screen leaves view and comes back. Whistle and voice cues follow the
 * "pito" and "voz" preferences, while subscription flags in a separate preference file decide
 * whether ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Rest length in seconds, parsed from a fixed "60" in onCreate. It is also the scale for the
     * progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left as of the latest tick that was not paused. Continue restarts from this
     * value, and it stays 0 until that first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running. That way onStart resumes only a countdown
     * the user had not paused on purpose.
     */
    private boolean resumeOnStart = false;
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, not just paused. It also keeps onStop from arming
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * sound and voice switches.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";//add your device id

    String ejercicio0Name;

    String ejercicioName;

    String ejercicioDesc;

    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never saved reads as false, so a user with no stored flag is treated as
        // not subscribed.
        return getPreferenceObject().getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously, and its success result is dropped.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names are read from the same string resource, so the back arrow announces the same
        // name as the forward arrow and the finish cue.
        ejercicio0Name= getResources().getString(R.string.man_m7_1);

        ejercicioName= getResources().getString(R.string.man_m7_1);

        ejercicioDesc=getResources().getString(R.string.Desc_man_m7_1);
        // Asset file name for the animation below. It is also passed to the detail screen as the
        // "gif" extra.
        ejercicioGif="man_m7_1.gif";
        ejercicioVideo="yqgVG9zGJmY";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If it cannot be opened, the view stays empty and
            // the rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color and keeps its shape.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_14);

        // Final locals captured by the info listener. They hold the values assigned above.
        final String titulo0=ejercicioName;
        final String desc0=ejercicioDesc;
        final String gif0=ejercicioGif;
        final String video0=ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is already true when onStop runs after this, so returning from the
                // detail screen does not auto-resume. The countdown waits for continue.
                isPaused = true;
                Intent intent0 = new Intent(Pause_12.this, DetailActCls.class);
                intent0.putExtra("titulo", titulo0);
                intent0.putExtra("desc", desc0);
                intent0.putExtra("gif", gif0);
                intent0.putExtra("video", video0);
                startActivity(intent0);
            }
        });


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here, because the inner branches set the same GONE state.
        // Any user without that flag gets a banner request.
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


        TextView text = (TextView)findViewById(R.id.textPausa);
        text.setText(R.string.preparate);


        // The default preferences hold the "pito" and "voz" switches read by the timers and
        // buttons. Both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationin = "60";
        duration = Integer.parseInt(durationin);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half-turn rotation draws the filled part of the bar from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine is initialized before any initQueue call below.
        ttsManager.init(this);
        // 60 * 1000L = 60000 ms. The long literal keeps the product in long arithmetic.
        long durationInMillis = (duration * 1000L);


        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase14 DialogInfoWorkout = new DialogInfoClase14(Pause_12.this);
            }
        });
        // A 100 ms interval means a pause takes effect within one tick, because the timer can only
        // notice the flag when onTick runs.
        countDownTimer = new CountDownTimer(durationInMillis,100) {
            @Override
            public void onTick(long millisUntilFinished) {


                // A paused or leaving screen stops the timer on its next tick, before
                // timeRemaining is updated. Resume therefore restarts from the previous tick's
                // value and repeats at most 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates. For example, 59950 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600. So 60000 ms gives 100 and 30000 ms
                    // gives 50, the percentage of the rest period left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Plays the whistle unless the user turned it off, since the default is true.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its
                // affinity, so going back from the exercise screen does not return here.
                finishAffinity();
            }

        };
        countDownTimer.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. The countdown stays
                // paused while it is open.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView compartir =(ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it stays paused after the chooser returns
                // until continue is tapped.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();


                // Both flags are cleared first so the new timer's ticks are not cancelled at once.
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer so two timers never tick side by side and both reach
                    // onFinish.
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so resuming at 30000 ms puts the
                // bar back at 50 rather than 100.
                countDownTimer = new CountDownTimer(remainingTime,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish steps as the first timer: optional whistle and voice, then the
                    // exercise screen with the task's lower activities closed.
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_12.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();

            }
        });

        ImageView pause =(ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here. timeRemaining keeps the last tick's value for
                // continue to use.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {


                // Both flags are set so a pending tick cancels the timer and onStop does not arm
                // resumeOnStart.
                isPaused = true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_12.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Previous screen in the sequence. Only this activity closes here, unlike the
                // finishAffinity used when time runs out.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the rest period and goes straight to the exercise screen, the
                // same target as onFinish.
                isPaused = true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial closes, another one is requested so it can be shown again
        // later.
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
        // onStart also runs right after onCreate, when resumeOnStart is still false. Only a return
        // after onStop triggers performClick, which runs the whole continue path, spoken cue
        // included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused, or a screen being left, is not marked for
        // auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed()
    {

        // Back no longer leaves directly. It opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    private void requestNewInterstitial() {
        // DEVICE_ID marks requests from that device as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner is assigned in onCreate. These lifecycle calls forward the activity state to
        // it.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the exit confirmation and keeps no state, so creating an
     * instance is all a caller needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it. Like close and continue, this leaves the
            // countdown paused until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            Button buttonSalir;
            ImageView closeD;
            Button buttonContinuar;

            closeD = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class screen first. The interstitial is then shown only to users
                    // without the monthly flag, since the inner checks do nothing.
                    startActivity(new Intent(getApplicationContext(), ClaseB_14Activity.class));

                   if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                       if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                           if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                           }
                       }
                   } else {
                       mInterstitialAd.show();
                   }
                    // isCanceled is set before finish so onStop does not arm an auto-resume for a
                    // screen that is closing.
                    isCanceled=true;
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
}
