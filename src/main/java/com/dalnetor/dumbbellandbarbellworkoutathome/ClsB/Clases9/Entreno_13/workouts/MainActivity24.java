/*
 * Runs one timed exercise screen with a 35-second countdown, a looping GIF of the exercise, spoken
 * cues and ads hidden for subscribers. onCreate wires every button and then starts a countdown
 * whose ticks update the seconds label and a progress bar. Pause, info, close and back only set
 * isPaused or isCanceled, and the next tick sees the flag and cancels the timer, leaving
 * timeRemaining at its last value. The continue button builds a fresh timer from timeRemaining.
 * Finishing ends in onCountdownFinish, and leaving through the close dialog may show an
 * interstitial first.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps two preference stores: PREF_FILE holds subscription flags, and the default preferences
 * hold the "voz" (speech) and "pito" (whistle) switches, both read with default true.
 */
public class MainActivity24 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor base for progress, so changing it
     * rescales the bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Checked on each tick; once true, that tick cancels the running timer instead of updating the
     * views.
     */
    private boolean isPaused = false;
    /**
     * Set by leaving actions so a timer that is still ticking stops on its next tick, even if
     * isPaused were cleared.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; it starts at 0 and is written only inside
     * onTick, and the continue button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Subscription
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An id that was never saved reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsItemId){
        return getPreferenceObject().getBoolean(subsItemId, false);
    }
    public void saveSubscribeItemValueToPref(String subsItemId, boolean value){
        // commit writes synchronously, so the flag is on disk before the method returns; its
        // boolean result is not checked.
        getPreferenceEditObject().putBoolean(subsItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // The exercise name, description, GIF asset and video id set here are what the info screen
        // receives as extras.
        ejercicioName = getResources().getString(R.string.barra_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_22);
        ejercicioGif  = "barra_m3_22.gif";
        ejercicioVideo  = "KAyAw02knWM";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream stream;
        // Reads the whole GIF asset into memory because GifImageView plays from a byte array; if
        // the asset cannot be opened, the view stays empty and setup continues.
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        } final String title = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout mLayoutInfo = (LinearLayout) findViewById(R.id.info);
        mLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Opening the details screen pauses the timer; on return the GIF restarts in
                // onStart, but the countdown stays stopped until continue is pressed.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        final ImageView mImageViewEjercicio24 = (ImageView) findViewById(R.id.ejer24);
        mImageViewEjercicio24.setImageResource(R.drawable.ic_tool_8);

        // Default preferences must be loaded before any click listener or onCountdownFinish reads
        // the "voz" or "pito" switches.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        String mParamMin = "35";
        // Parsing "35" gives duration = 35, so the first timer runs 35000 ms.
        duration = Integer.parseInt(mParamMin);


        ImageView appCompatImageButtonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        appCompatImageButtonInfo.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; only the pause flag and the stopped GIF change
                // here.
                DialogInfoClase9Entreno13 dialog = new DialogInfoClase9Entreno13(MainActivity24.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true, the banner is hidden and no banner ad is requested;
        // otherwise setUpBottomBanner loads one.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity. biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }


        ImageView appCompatButtonContinuar = (ImageView) findViewById(R.id.continuar);
        appCompatButtonContinuar.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resuming clears both flags before the new timer starts, so its first tick is not
                // cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancels any older timer so two timers never write to the same views.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not from duration; for example, pausing at 20400 ms
                // resumes with about 20 seconds shown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs 0 to 100: millis / (35 * 10) gives 35000 / 350 = 100
                            // at the start and 17500 / 350 = 50 at the halfway point.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The pause or cancel flag stops this timer here, so timeRemaining
                            // keeps the value of the last live tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken "continue" cue plays only when the voice preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String str_text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str_text);
                }
            }
        });


        ImageView appCompatButtonPausa = (ImageView) findViewById(R.id.pausa);
        appCompatButtonPausa.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String str_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str_text);
                }
                // The timer is not cancelled directly; the flag makes the next tick cancel it.
                isPaused = true;
            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer stops on its next tick before this
                // screen finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String whatExercise = ejercicioName;
                    ttsManager.initQueue(sn_pause+whatExercise);
                }
                // Moves to the rest screen with no transition animation and finishes this one, so
                // back does not return to this exercise.
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        // This screen has no forward control; only the left control and the close dialog leave it.
        right.setVisibility(View.GONE);


        ImageView appCompatImageButtonClose = (ImageView) findViewById(R.id.buttonClose);
        appCompatImageButtonClose.setOnClickListener(new Button.OnClickListener()  {

            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                // The dialog opens first and the timer then pauses; choosing continue in the
                // dialog only dismisses it and does not restart the countdown.
                isPaused = true;

            }

        });


        ImageView appCompatImageButtonShare = (ImageView) findViewById(R.id.buttonShare);
        appCompatImageButtonShare.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system share chooser with a plain-text store link, pausing the workout
                // first.
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");

                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                myIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(myIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so the decreasing progress drains from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The text-to-speech helper is created here, after the listeners are set; the listeners
        // use it only when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms; this int product stays far below overflow for any realistic
        // duration.
        long durationInMilliseconds = duration * 1000;
        // Ticks report milliseconds left; textView and progressBar are already looked up above,
        // which onTick needs.
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && ! isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        };
        // The countdown starts automatically when the screen is created; no user action is needed
        // to begin the exercise.
        countDownTimer.start();



        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so one is loading for the next exit through the
        // dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Demander une nouvelle publicité immédiatement
                requestNewInterstitial();

            }
        });

        // First load, so an interstitial can be ready by the time the user chooses to leave.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the screen becomes visible, independent of whether the
        // countdown is paused.
        gifImageView.startAnimation();

    }
    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
            // Back does not leave directly; it shows the confirm dialog and pauses, like the close
            // button.
            DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {
        // Clears the bar and shows the end text, then plays the whistle and spoken end cue if
        // their switches are on.
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String str_text = getResources().getString(R.string.end);

            ttsManager.initQueue(str_text);
        }

    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is enough to display
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be closed with back or an outside touch, which, like the
            // close icon and continue button, only dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView appCompatImageButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button appCompatButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button appCompatButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            appCompatImageButtonCerrar.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }

            });

            // Leaving opens the routine screen, shows the interstitial unless the monthly flag is
            // true, stops the timer through isCanceled and finishes this activity.
            appCompatButtonSalir.setOnClickListener(new Button.OnClickListener()  {

                @Override
                public void onClick(View v) {
                    // This opens the routine screen; this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno13.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity. biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else{
                        mInterstitialAd.show();
                    } isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            appCompatButtonContinuar.setOnClickListener(new Button.OnClickListener()  {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            // Must come after the listeners are attached so every button works as soon as the
            // dialog is visible.
            dialog.show();
        }

    }

    /**
     * Requests include the DEVICE_ID test device; each call loads a new interstitial into the same
     * InterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner is skipped for subscribers but still exists in the layout, so it is resumed
        // and paused with the activity.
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
        // Stops the current timer so no tick or finish callback touches views after the activity
        // is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
