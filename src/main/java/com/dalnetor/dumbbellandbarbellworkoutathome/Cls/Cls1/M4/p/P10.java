/*
 * Runs one timed exercise step: it shows the exercise name and GIF and counts down 40 seconds on a
 * text view and a progress bar. On finishing it may play a whistle and speak the name, then opens
 * M10 and clears the task. The flags isPaused and isCanceled are shared by every button and
 * lifecycle method. Setting either one makes the running timer cancel itself on its next tick,
 * while timeRemaining keeps the last ticked value so the continue button can start a new timer
 * from there. Subscription flags in PREF_FILE decide whether banner and interstitial ads are
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity{
    /**
     * Preference file holding the subscription flags. The whistle and voice switches are read
     * separately, from the default preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and onStop. Each tick checks it and cancels the timer
     * when it is true. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the exit button of the close dialog, and cleared by continue. Besides
     * stopping the timer, it keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last running tick. It starts at 0 and is the length given to the
     * timer rebuilt by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used, so the same file is reached
     * whatever activity calls it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // z35 is the previous exercise, spoken by the left button. z36 is this step's exercise and
        // is used for the title, the finish announcement and the right button.
        ejercicio0Name = getResources().getString(R.string.z35);
        ejercicioName = getResources().getString(R.string.z36);
        ejercicioDesc = getResources().getString(R.string.Desc_z36);
        ejercicioGif = "z36.gif";
        ejercicioVideo = "eeswH9_hBGk";

        TextView textViewName = this.findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);
        gifImageView = this.findViewById(R.id.gifImageView);
        // If the asset cannot be read, the error is ignored and the view is left without animation
        // while the rest of the screen works.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejercicios = findViewById(R.id.ejer10);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_01);
        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening details pauses the countdown. Because isPaused is already true when onStop runs,
        // no automatic resume is scheduled, so the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded.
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
        TextView textView = findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds, from which the other timing values derive. For example, 40 gives
        // 40000 ms for the timer and a progress divisor of 400.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the direction the bar fills, so the shrinking progress
        // value drains it from the opposite end.
        progressBar.setRotation(180);

        this.textView = findViewById(R.id.timer);
        // Initialised once here and reused by every spoken cue below.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The product is computed in int (40 * 1000 = 40000) and only then widened to long.
        final long totalTimeCosistantValue = duration*1000;
        ImageView info01 = findViewById(R.id.buttonInfoClases);
        // Showing the routine list pauses the countdown the same way the pause button does, but
        // without the spoken cue.
        info01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM4(P10.this);
            }
        });
        // Starts at once with 100 ms between ticks. As its use below shows, l in onTick is the
        // time left in milliseconds.
        countDownTimer = new CountDownTimer(totalTimeCosistantValue, 100){

            @Override
            public void onTick(long l) {

                if(!isPaused && !isCanceled){
                    P10.this.textView.setText(String.valueOf(l / 1000));
                    // remaining time as a percentage of the full duration
                    int progress= (int)(l/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }else{
                    // The flags take effect within one 100 ms tick rather than when the button is
                    // pressed. timeRemaining keeps the value from the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and voice switches default to true when unset.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity finishes this activity together with those below it that share
                // its affinity, so back from M10 does not return to this step.
                finishAffinity();
            }
        }.start();
        ImageView button = findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the instance is not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Resumes after a pause. The flags are cleared before the new timer starts; otherwise its
        // first tick would cancel it at once.
        ImageView button1 = findViewById(R.id.continuar);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last ticked value. The earlier timer is cancelled here first.
                countDownTimer.cancel();
                // If no tick has run yet, timeRemaining is still 0 and the new timer gets zero
                // length.
                final long totalTimeVariableValue = timeRemaining;
                countDownTimer = new CountDownTimer(totalTimeVariableValue, 100){

                    @Override
                    public void onTick(long l) {

                        if(!isPaused && !isCanceled){
                            P10.this.textView.setText(String.valueOf(l / 1000));
                            int progress= (int)(l/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }else{
                            cancel();
                        }
                    }

                    // Same finish path as the first timer, so the two must be changed together.
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag, and the running timer cancels itself on its next tick.
        ImageView button2 = findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        // Announces the previous exercise, opens M9 and closes this screen with finish, rather
        // than the finishAffinity used when the countdown ends.
        ImageView button5 = findViewById(R.id.left);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Announces this exercise's name, the same text as the finish cue, and opens M10 without
        // playing the whistle.
        ImageView button6 = findViewById(R.id.right);
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        // Created once and loaded straight away at 519. The close listener loads the next ad, so a
        // later show has content ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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
        // Runs on every start, even while the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue rebuilds the timer from timeRemaining and also speaks the resume
            // cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume. One the user had
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the activity directly. It shows the exit dialog
     * and pauses instead.
     */
    @Override public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }
            @Override public void onAdClosed() {
            }
        });
    }
    /**
     * Exit confirmation dialog whose constructor builds and shows it. As an inner class it reaches
     * P10's flags, preferences and interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C1ActM4 and shows the interstitial only when the monthly flag is
                    // false. It then marks the step cancelled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), C1ActM4.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }  else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog. isPaused stays true, so the countdown stays stopped until
            // the screen's own continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed in step with the activity. The null checks
        // skip this if onCreate never assigned it.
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
     * Each call builds a new request. It runs once from onCreate and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
