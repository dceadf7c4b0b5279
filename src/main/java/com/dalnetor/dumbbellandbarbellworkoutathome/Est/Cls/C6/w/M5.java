/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animation and
 * title, counts down 25 seconds with a text label and a progress bar, and then moves on to the
 * following screen. Two timer instances share the fields isPaused, isCanceled and timeRemaining.
 * Each tick stops its timer when either flag is set, and otherwise records the remaining time so
 * the resume button and onStart can restart from it. Buttons pause, resume, go back to P5 or
 * forward to P6, open details, share, or open a close dialog. Spoken and whistle cues follow the
 * "voz" and "pito" default preferences, and banner and interstitial ads appear only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.C6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    /**
     * Exercise data fixed in onCreate. The name is the title and is spoken on going back, Next
     * names the following exercise for speech, and the others are passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Extra exercise icons in the shared layout that this screen hides.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    /**
     * Name of the private preference file holding subscription flags, separate from the default
     * preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }
    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref;
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return  getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Default preferences holding the "voz" and "pito" switches, both read with true as the
     * default.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds recorded by the last tick that ran; it starts at 0 and changes only
     * while a timer is running.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. The total time is duration*1000 ms, and progress divides by
     * duration*10.
     */
    private int duration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_22);
        ejercicioDesc = getResources().getString(R.string.Desc_est_22);
        // Asset file name, read below and also passed to the detail screen.
        ejercicioGif = "est_22.gif";
        ejercicioVideo = "eDT5JzUUG2M";
        ejercicioNext = getResources().getString(R.string.est_41);

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.est_clases_06);
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the view takes a byte array. On IOException
        // the view is left without an animation and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {}

        // Final copies so the anonymous listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView tool = (ImageView)findViewById(R.id.ejer5);
        tool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting the flag stops the countdown at its next tick. Coming back does not
                // restart it; the resume button must be pressed.
                isPaused = true;

                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            } });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Obtener el tiempo de la rutina
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag picks the branch; the nested checks for the other plans set the
        // same GONE state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Subscribed !!
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Not Subscribed yet
            setUpBottomBanner();
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last value saved by a tick, not from the full duration. The
                // paused timer is cancelled first.
                long totalMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the timer started in onCreate, ticking every 100 ms.
                countDownTimer = new CountDownTimer(totalMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing is cooperative: pause and navigation only set flags, and the
                        // next tick cancels the timer. That tick does not update timeRemaining, so
                        // the resume point is the previous tick's value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 24999 ms shows 24.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 is one percent of the total milliseconds, so progress
                            // runs from 100 down to 0. For 25 s, 25000/250 = 100 and 12500/250 =
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        M5.this.onCountdownFinish();
                    }
                }.start();
                //VOZ
                if (sharedPref.getBoolean("voz", true)){
                    String activityDuration = getResources().getString(R.string.sn_weiter);
                    // The resume cue is spoken after the timer starts, including when onStart
                    // replays this click.
                    ttsManager.initQueue(activityDuration);
                }
            } });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only stops the animation and sets the flag; the timer itself cancels on its next
                // tick.
                gifImageView.stopAnimation();
                //VOZ
                if (sharedPref.getBoolean("voz", true)){
                    String activityDuration = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(activityDuration);
                }
                isPaused = true;
            } });
        ImageView previus = (ImageView)findViewById(R.id.left);
        previus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so any running timer cancels at its next tick while this
                // screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String activityDuration = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // The spoken text is the pause string joined directly to this exercise's name,
                    // with no separator added.
                    ttsManager.initQueue(activityDuration+next);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Zero animations, so the switch between workout screens shows no transition.
                M5.this.overridePendingTransition(0, 0);
                M5.this.finish();
            } });
        ImageView next = (ImageView)findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String activityDuration = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(activityDuration+next);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                M5.this.overridePendingTransition(0, 0);
                M5.this.finish();
            } });

        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The constructor builds and shows the dialog. The screen is paused meanwhile and
                // stays paused if the dialog is dismissed without leaving.
                new DialogCerrarRutina(M5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            } });
        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            } });

        // These views must be found before the timer below starts, since every tick writes to
        // them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created in onCreate; the listeners above reach it only when clicked, which happens after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With a duration of 25 this is 25000 ms, ticking every 100 ms.
        long totalMillis = duration * 1000; //Tiempo total en milisegundos, igual a la duración
        // Starts as soon as the screen is created; no user action is needed.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(totalMillis, 100) {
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
            public void onFinish() {
                M5.this.onCountdownFinish();
            }
        }.start();

        // Loaded at creation and reloaded after each close, so a fresh load is requested before
        // the user leaves the routine.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The returned value is not used.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

   @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, after onCreate has already started the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the button's click handler, reusing its timer rebuild from
            // timeRemaining and its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as the close button.
        new DialogCerrarRutina(M5.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish. It moves to P6 like the next button, but also plays
     * the whistle.
     */
    private void onCountdownFinish() {
        // The bar is reset to 0 because the last tick can leave a small positive value.
        progressBar.setProgress(0);
        //PITO
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());
        //VOZ
        if (sharedPref.getBoolean("voz", true)){
            String activityDuration = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(activityDuration+next);
        }
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        M5.this.overridePendingTransition(0, 0);
        M5.this.finish();
    }
    /**
     * Used only for its constructor, which shows the close dialog; no instance is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it, with the same effect as the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The routine list screen is started before the ad is shown and before this
                    // screen finishes.
                    Intent actSale = new Intent(getApplicationContext(), C6Act.class);
                    startActivity(actSale);

                    // The interstitial is shown only when the monthly flag is false; the inner
                    // plan checks have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Subscribed !!
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // Not Subscribed yet
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any timer still running cancel at its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //---------------------------------------- Admob Banner Method -------------------------------
    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequestTop = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestTop);
        // Both callbacks only call the superclass methods.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even for subscribers, so the hidden banner is
        // still paused, resumed and destroyed.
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
     * Each call starts a fresh load; it runs at creation and after every close of the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
