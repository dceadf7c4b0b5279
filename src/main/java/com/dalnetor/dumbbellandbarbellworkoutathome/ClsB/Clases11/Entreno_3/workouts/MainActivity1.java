/*
 * Runs one timed exercise screen. It shows a looping GIF from assets, counts down a fixed number
 * of seconds with a progress bar and a seconds label, and opens the rest screen Pause_2 when time
 * runs out or the user skips. Every button handler shares the isPaused and isCanceled flags. The
 * running timer checks them on each tick and cancels itself when either is set, while
 * timeRemaining keeps the last ticked value so the continue button can start a new timer from
 * there. onStop and onStart pause and automatically resume through the same continue button.
 * Spoken prompts, the whistle and banner or interstitial ads depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every AdRequest built in this class, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the timer's start value and the divisor used to scale
     * progress.
     */
    private int duration;
    /**
     * Set by every handler that stops the exercise. A running timer notices it on its next tick
     * and cancels itself, so pausing takes effect within one 100 ms interval rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set by skip, back-arrow and exit-routine actions. Like isPaused, it stops the ticking timer,
     * and it also keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It stays 0 until the first
     * such tick, and the continue button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so that onStart resumes it once
     * and then clears it.
     */
    private boolean resumeOnStart = false;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }


    /**
     * A flag that was never saved reads as false, so a user with no stored subscription counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String booleanValue) {
        return getPreferenceObject().getBoolean(booleanValue, false);

    }
    public void saveSubscribeItemValueToPref(String item_name, boolean value) {
        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(item_name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName =  getResources().getString(R.string.barra_m1_3);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_3);
        ejercicioGif = "barra_m1_3.gif";
        ejercicioVideo = "KI05yvHOIBk";
        ejercicioNext = getResources().getString(R.string.barra_m1_3);

        ImageView iv_image = findViewById(R.id.image);
        iv_image.setImageResource(R.drawable.clases_b_09);

        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory and hands the bytes to the view. If the asset
            // cannot be opened, the exception is swallowed and the screen carries on without an
            // animation.
            gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(ejercicioGif)));
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copied into final locals so the anonymous info listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView tool_ejer1 = findViewById(R.id.ejer1);
        tool_ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening the detail screen. The user must press
                // continue to resume, because onStart only resumes when onStop did the pausing.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tiempo_clases_b = "35";
        // Parses "35", so the countdown runs for 35 seconds.
        duration = Integer.parseInt(tiempo_clases_b);


        ImageView info_app= findViewById(R.id.buttonInfoClases);
        info_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno1(MainActivity1.this);
            }
        });




        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends on the monthly flag alone. When it is true the banner
        // is hidden and no ad is requested, and the nested checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }




        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This button is also triggered programmatically from onStart after the app
                // returns to the foreground.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer from the last saved remaining time, after the
                // old one is cancelled.
                final long remainingTime = timeRemaining;
                // Cancels any earlier timer so that two timers never tick at once and write to the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a 0–100 range. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;} else {
                            cancel(); }}
                    public void onFinish() {
                        onCountdownFinish(); }}.start();

                // Voice prompts are on unless the "voz" preference has been turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    final String talk_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(talk_continuar);
                }
            }
        });


        // BOTÓN PAUSAR
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String talk_continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(talk_continuar);
                }
                // Only sets the flag. The live timer cancels itself on its next tick, and
                // timeRemaining keeps the value for continue.
                isPaused = true; }
        });

        // BOTÓN ATRÁS
        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it. Setting isCanceled here as well means that, if
                // the app is stopped, the countdown will not resume on its own; continue clears
                // both flags.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });
        // BOTÓN SALTAR
        ImageView saltar = findViewById(R.id.right);
        saltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the current timer cancels on its next tick instead of
                // finishing and opening the rest screen a second time. Unlike onCountdownFinish,
                // this screen is not finished here.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_rutina_pausa = getResources().getString(R.string.pausa);
                    final String sn_next = ejercicioNext;
                    ttsManager.initQueue(sn_rutina_pausa + sn_next);
                }
                Intent nextScreen = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);}
        });


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses and does not cancel. Dismissing the dialog leaves the countdown
                // stopped until continue is pressed.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                // Shares the app's store listing as plain text through the system chooser.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // The views are assigned before the first timer starts below. The button handlers that use
        // them can only run after onCreate returns.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so it visibly
        // drains as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The button handlers call ttsManager, so it has to be initialized within onCreate, before
        // any click can be delivered.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds times 1000 gives 35000 ms, with a tick every 100 ms. The product is computed
        // as an int and then widened to long.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the shown seconds, so 34950 ms displays as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();}
            }

            @Override
            public void onFinish() {
                onCountdownFinish();}
        }.start();






        // One interstitial is kept for the screen's whole lifetime. It is loaded now so it can be
        // shown when the user exits the routine.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one closes, so a later show() has content ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }



    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // Resumes only when onStop interrupted a running countdown. The click restarts the timer
        // from timeRemaining and plays the "continue" prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused or cancelled is left alone, so it stays stopped
        // after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back action opens the same exit-confirmation dialog instead of closing the
        // screen, and pauses the countdown while the dialog is up.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the timer reaches zero. It empties the bar, plays the whistle and the spoken cue
     * if enabled, moves to the rest screen without a transition animation, and finishes this
     * screen so that back does not return to the finished exercise.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext()); }
        if (sharedPref.getBoolean("voz", true)) {
            final String sn_rutina_pausa = getResources().getString(R.string.pausa);
            final String sn_next = ejercicioNext;
            // Speaks the rest cue followed by the name held in ejercicioNext.
            ttsManager.initQueue(sn_rutina_pausa + sn_next);
        }
        Intent nextScreen = new Intent(this, Pause_2.class);
        startActivity(nextScreen);
        overridePendingTransition(0,0);
        finish();
    }





    @SuppressLint("NewApi")
    private void setUpBottomBanner(){
        // Builds the request with the test-device id and starts loading the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and releases its
        // resources along with the screen.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }





    /**
     * An exit-confirmation dialog that shows itself as soon as it is constructed. Callers keep no
     * reference to it, and all its behaviour lives in its button listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Can be dismissed by tapping outside it, which, like the close and continue buttons,
            // leaves the countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttoncontinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();}                  });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to the routine's list screen. The interstitial is shown only
                    // when the monthly flag is false, and the screen is then finished so the
                    // countdown never resumes.
                    Intent intent = new Intent(getApplicationContext(),Clase11ActivityEntreno3.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish() so that any tick arriving in the meantime cancels the
                    // timer instead of updating the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish(); }     });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }             });

            dialog.show();
        }
    }

    /**
     * Each call starts a new load into the same interstitial instance, with the same test-device
     * id as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
