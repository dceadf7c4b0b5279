/*
 * Runs a rest screen shown before an exercise: it shows that exercise's title, its animated gif
 * from the app assets and a 60-second countdown on a progress bar and text. When the countdown
 * ends it can whistle and speak the exercise name, then opens MainActivity14 and closes the task's
 * activities. Every countdown tick reads the shared isPaused and isCanceled flags, and pausing
 * only sets a flag. Resuming builds a new timer from timeRemaining, the value stored by the last
 * tick. Ads load only when the monthly subscription flag is not stored as true. An exit dialog can
 * return to the routine screen instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the progress formula and the first timer's length both derive
     * from it.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every control that leaves or interrupts the countdown; a running tick sees it and
     * cancels the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 and only ticks
     * update it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    /**
     * Holds the same string as ejercicioName on this screen; the left arrow speaks it before going
     * back.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own private preference file, apart from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A product id that has never been saved reads as false, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId,false);
    }
    /**
     * commit() writes to disk before returning, so a read made right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String productId,boolean value){
        getPreferenceEditObject().putBoolean(productId,value).commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m2_3);

        ejercicioName = getResources().getString(R.string.man_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
        // Asset file name read from the assets folder below, and also passed to the detail screen.
        ejercicioGif = ("man_m2_3.gif");
        ejercicioVideo=("IlJeJOsm86A");


        TextView titulo = (TextView) findViewById(R.id.titulo);
        text:{
            titulo.setText(ejercicioName);
        }

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        assets:{
            try {
                // The whole gif is read into memory and handed to the view as bytes; if the asset
                // cannot be opened, the view shows no animation and the screen carries on.
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }
        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer14);
        number:{
            imageView.setImageResource(R.drawable.ic_ejercicios);
            imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                    PorterDuff.Mode.SRC_IN);
        }

        ImageView image = (ImageView) findViewById(R.id.image);
        image:{
            image.setImageResource(R.drawable.clases_b_09);
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String gifName=ejercicioGif;
        final String videoId=ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        intent:{
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Opening the details stops the countdown on its next tick; it stays stopped
                    // after returning until continuar is pressed.
                    isPaused = true;
                    Intent i = new Intent(Pause_14.this, DetailActCls.class);
                    i.putExtra("titulo", titu);
                    i.putExtra("desc", des);
                    i.putExtra("gif", gifName);
                    i.putExtra("video", videoId);
                    startActivity(i);
                }
            });
        }

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        adContorll:{
            // The banner is set up only when the monthly flag is false; with that flag true it is
            // hidden, and the inner checks only hide it again.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            }
            else {
                setUpBottomBanner();
            }

        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa:{
            textPausa.setText(R.string.preparate);
        }

        // Sound settings "pito" and "voz" come from the default preferences and count as on when
        // never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        progressbar:{
            duration = Integer.parseInt("60");
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);
        }
        voz:{
            ttsManager = new TTSManager();
            ttsManager.init(this);
        }
        // int arithmetic, 60 * 1000 = 60000 ms, widened to long afterwards.
        final long millisInFuture = duration * 1000;

        // Showing the info dialog pauses the countdown the same way as the pause button.
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(Pause_14.this);
            }
        });

        // Ticks every 100 ms; each tick redraws the seconds text and the bar and saves the
        // remaining time for a later resume.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing takes effect here rather than in the button handlers, so one more tick
                // can arrive after a button press before the timer is cancelled.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining ms onto the bar: duration * 10 = 600, so 60000 ms gives
                    // 100, 45000 gives 75 and 599 gives 0. The bar is rotated 180 degrees, so it
                    // runs the other way on screen.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The whistle and the spoken exercise name each follow their own setting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task, leaving
                // only the MainActivity14 just started.
                finishAffinity();
            }
        };
        countDownTimer.start();

        cerrar:{
            ImageView buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the exit dialog and pauses the countdown. Dismissing the dialog does
                    // not resume it, so the user has to press continuar.
                    new DialogCerrarRutina(Pause_14.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });
        }

        share:{
            final ImageView buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Sharing pauses the countdown, so returning from the share sheet leaves the
                    // timer stopped.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(share, "Share with"));
                }
            });
        }

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled. If continuar is pressed before any
                // tick has run, this is still 0.
                long timeRem = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it runs only for the
                // remaining time; duration still scales the bar, so progress carries on from where
                // it stopped.
                countDownTimer = new CountDownTimer(timeRem, 100) {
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

                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                // Also reached from onStart through performClick, which speaks the continue phrase
                // when voice is on.
                countDownTimer.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps that tick's value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes onStop skip the auto-resume and lets a pending tick
                // cancel the old timer before this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest and goes straight on to MainActivity14, but closes only this
                // activity, unlike the timer's finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context and loaded at once, so the exit dialog can show it
        // later.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        interad:{
            String interstitialId = getResources().getString(R.string.interstitial_ad_unit_id);
            mInterstitialAd.setAdUnitId(interstitialId);
            mInterstitialAd.isLoaded();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            // Also called after each close, so a fresh ad is loading for the next show.
            requestNewInterstitial();
        }




    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is auto-resumed; one the user paused or left stays as
        // it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown like the close
        // button.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * addTestDevice tells the ad library to serve test ads to the device with that id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Loads the banner; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }

        });
    }

    /**
     * The banner follows the activity lifecycle through its pause, resume and destroy calls. The
     * null checks also cover the case where the banner view was never found.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Building an instance shows the dialog at once; the object is not kept, and the dialog's
     * buttons reach this activity's state directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it like buttonCerrar, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen first, then shows the interstitial only when the
                    // monthly flag is false, then marks the countdown cancelled and finishes this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno20.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Set before finish so a tick that is still pending cancels its timer instead
                    // of redrawing or finishing later.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until continuar is
                    // pressed on the screen.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }


    }






}
