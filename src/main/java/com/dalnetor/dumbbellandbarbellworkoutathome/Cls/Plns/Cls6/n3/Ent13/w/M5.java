/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF read from assets,
 * counts down 20 seconds with a text readout and a progress bar, and then moves on to P6. The
 * timer, the pause and cancel flags and timeRemaining are shared by the button handlers, the
 * lifecycle callbacks and onCountdownFinish. Pausing only sets a flag, which the next tick reads
 * before the timer cancels itself. Resuming builds a new timer from timeRemaining. Spoken cues and
 * a whistle depend on default preferences, and banner and interstitial ads are skipped when a
 * subscription flag is stored in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.Clase6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.DialogInfoClases6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Added to every ad request built here so that this device is registered as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set once in onCreate, which also scales the progress
     * calculation in every tick.
     */
    private int duration;
    /**
     * Set by any action that halts the workout. The running timer checks it on each tick and
     * cancels itself, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for another step or closed. onStop treats it like isPaused and
     * does not mark the timer for resumption.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to run. It is written on each live tick and used as the start value when
     * the continue button rebuilds the timer, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can restart it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    /**
     * Exercise data filled in onCreate. ejercicioNext is spoken as the upcoming exercise when
     * moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Subscription flags live in this named preference file opened with mode 0. The voice and
     * whistle settings are kept separately in the default preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit() ;
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * Uses commit, which writes synchronously, so the value is stored by the time the call
     * returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and freezes the GIF. The flag stops the timer at its next tick,
        // and only the continue button resumes it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno13(M5.this);
            }
        });

        // The title, description, asset file name and video id are fixed for this step, and the
        // detail screen below receives them.
        ejercicioName = this.getResources().getString(R.string.z15);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = this.getResources().getString(R.string.z15);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into a byte array for GifImageView. If the asset can't be
            // read, the exception is swallowed and the rest of the screen is still set up.
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies so that the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageEjercicio = (ImageView) findViewById(R.id.ejer5);
        imageEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout l = (LinearLayout) findViewById(R.id.info);
        l.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        // The default preferences hold the 'voz' and 'pito' switches, which are read before each
        // spoken cue and before the whistle. Both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With 20 here, the progress value computed in each tick runs from 100 at the start down
        // to 0.
        duration =  Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If any of the three stored subscription flags is set, the banner is hidden and no ad is
        // requested. Only when none is set is the banner loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        ImageView btn_iniciar = (ImageView) findViewById(R.id.continuar);
        // Resume handler. It cancels any existing timer first, so the old timer can't keep ticking
        // alongside the new one. It then counts down from timeRemaining with a new timer whose
        // tick and finish logic match the initial one.
        btn_iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing is cooperative: handlers only set a flag and the timer cancels
                        // itself here, leaving timeRemaining at the last ticked value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 19950 ms shows 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 turns milliseconds into a percentage of the full
                            // length. With duration 20 the divisor is 200, so 20000 ms gives 100
                            // and 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String tRestart = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tRestart);
                }

            }
        });

        // Pausing only sets isPaused. The timer object stays, cancels on its next tick, and is
        // later replaced by the continue button.
        ImageView btn_pausar = (ImageView) findViewById(R.id.pausa);
        btn_pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tPause);

                }
                isPaused = true;

            }
        });

        // Previous-step button. Both flags are set, so the running timer cancels on its next tick
        // and onStop won't schedule a resume. The pause text is joined with this step's name, then
        // P5 opens and this screen finishes.
        ImageView btn_left = (ImageView) findViewById(R.id.left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tPause = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    String todo = tPause + next;
                    ttsManager.initQueue(todo);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0,0); // 0 for no animation
                finish();
            }
        });

        // Next-step button. It follows the same sequence as the previous-step button, but speaks
        // ejercicioNext and opens P6, matching what happens when the countdown finishes.
        ImageView btn_right = (ImageView) findViewById(R.id.right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tPause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String todo = tPause + next;
                    ttsManager.initQueue(todo);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0,0); // 0 for no animation
                finish();
            }
        });

        // Close asks for confirmation in a dialog. The timer is paused while the dialog shows and
        // stays paused if the user chooses to continue.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina alert = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses the workout and offers the app's store page as plain text through the system
        // share chooser.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views are looked up before the first timer starts, so ticks and click handlers,
        // which can only run after onCreate returns, find them set. The bar is rotated 180 degrees
        // so it drains in the opposite direction on screen.
        progressBar =  findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created within onCreate because every button handler and onCountdownFinish use it to
        // queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run counts the full 20000 ms in 100 ms ticks, and its callbacks repeat the
        // resume timer's logic.
        long initialMillis = duration * 1000;
        countDownTimer = new CountDownTimer(initialMillis, 100) {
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is loaded now and reloaded whenever it is closed, so an ad can be ready
        // when a non-subscriber exits through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs after onCreate on first launch, when resumeOnStart is still false. After a
        // stop that interrupted a running timer, it resumes by simulating a tap on the continue
        // button, which rebuilds the timer from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is marked for resume, so a workout the user
        // paused stays paused on return. The timer is canceled directly rather than waiting for
        // its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina alert = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when either timer reaches zero. It clears the bar and plays the whistle and speaks
     * the pause text with the next exercise's name when those settings allow. It then replaces
     * this screen with P6 without a transition animation.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String tPause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String todo = tPause + next;
            ttsManager.initQueue(todo);
        }
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0,0); // 0 for no animation
        finish();


    }

    private void setUpBottomBanner() {
        // The banner listener's overrides add no behaviour beyond the base class.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        // Passes the activity's lifecycle on to the banner, so it resumes, pauses and is destroyed
        // along with the screen.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner .pause();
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
     * Loads a new interstitial using the test-device request. It is called once from onCreate and
     * again after each close.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation dialog as a side effect of construction, so callers
     * create it and don't need to keep the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it like the close icon,
            // leaving the workout paused.
            dialog.setCancelable(true);
            // Transparent window background, so only the custom layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit: opens the class overview screen, shows the interstitial to non-subscribers,
            // and marks the step canceled so onStop won't schedule a resume. It then closes the
            // dialog and this activity.
            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getApplicationContext(),Clase6Nivel3Entreno13.class);
                    startActivity(in);
                    // Subscribers get no interstitial
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses the dialog. The workout stays paused until the on-screen
            // continue button is pressed.
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
