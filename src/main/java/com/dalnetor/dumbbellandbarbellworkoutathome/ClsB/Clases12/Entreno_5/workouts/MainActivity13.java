/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from the assets, counts down 35 seconds with a text readout and a progress bar, then
 * whistles, speaks the next exercise and moves on to Pause_14. The isPaused and isCanceled flags
 * are shared by the click handlers, the lifecycle callbacks and the countdown, whose tick handler
 * cancels itself once either is set. timeRemaining, saved on each running tick, is what the
 * continue button starts a fresh countdown from. Ads load unless a monthly subscription flag is
 * stored as true, and a close dialog lets the user leave to the routine screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    /**
     * Set by every pause-like action (pause, info, share, close and back). The running countdown
     * checks it on each tick and cancels itself, so a pause takes effect on the next tick rather
     * than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left (left, right, or the dialog's exit button). Like
     * isPaused, it makes the tick handler cancel the timer, and it keeps onStop from arming an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button starts
     * its new countdown from this value, so time spent paused is neither lost nor counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was actually running, and consumed by onStart, which
     * resumes through the continue button. A countdown the user paused by hand stays paused after
     * the screen returns.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, also used as the base of the progress calculation in the tick
     * handlers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ///IN APP SUBSCRIPTION

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is only accessible to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so a user with no stored flags is treated as not
     * subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously and returns whether it succeeded; the result is not checked
        // here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    //MAIN

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so a rotation does not recreate the activity, which would run
        // onCreate again and restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m6_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_1);
        ejercicioGif = "barra_m6_1.gif";
        ejercicioVideo = "sZkBV9rtU_k";
        ejercicioNext = getResources().getString(R.string.barra_m6_1);

        final ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Loading gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is ignored and the screen keeps
        // running without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView imgWeb = (ImageView) findViewById(R.id.ejer13);
        imgWeb.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout layoutinfoWeb = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown cancels on its next tick.
        // Because onStop then finds isPaused already set, coming back does not resume
        // automatically and the user has to press continue.
        layoutinfoWeb.setOnClickListener(new View.OnClickListener() {
            // Click action
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent activityExercice = new Intent(MainActivity13.this, DetailActCls.class);
                activityExercice.putExtra("titulo",titu);
                activityExercice.putExtra("desc", des);
                activityExercice.putExtra("gif", gif);
                activityExercice.putExtra("video", video);
                startActivity(activityExercice);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 35 seconds, which becomes 35000 ms when the first timer is built.
        String time = "35";
        int durationInSeconds = Integer.parseInt(time);
        duration = durationInSeconds;

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            // Click action
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno12 cuadro = new DialogInfoClase9Entreno12(MainActivity13.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true. The nested biyearly and yearly
        // checks only repeat the same hiding, so a stored biyearly or yearly flag alone still
        // loads the banner.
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

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Click action
            public void onClick(View view) {
                // Both flags are cleared before the new timer is built, since a tick that saw
                // either flag set would cancel the new timer at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer from the saved remaining time. The timer it
                // replaces is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 turns milliseconds into a percentage of the full
                            // length. With duration 35 the divisor is 350, so 35000 ms gives 100,
                            // 17500 ms gives 50 and 349 ms gives 0. The seconds readout above uses
                            // integer division, so 34999 ms shows 34.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Only updated while running, so the value stays frozen at the last
                            // running tick once a flag is set.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Anuncio
                if (sharedPref.getBoolean("voz", true)) {
                    String myTextWeiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created further down in onCreate, which still runs before any
                    // click can reach this handler.
                    ttsManager.initQueue(myTextWeiter);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Click action
            public void onClick(View view) {
                // Pause does not cancel the timer itself. Setting isPaused lets the tick handler
                // cancel it while timeRemaining keeps the last running value.
                gifImageView.stopAnimation();
                // Anuncio
                if (sharedPref.getBoolean("voz", true)) {
                    String myTextPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myTextPausa);
                }
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            // Click action
            public void onClick(View view) {
                // Both flags are set before finishing so the tick handler cancels this screen's
                // timer instead of letting it run on after finish.
                isPaused = true;
                isCanceled = true;
                // Anuncio
                if (sharedPref.getBoolean("voz", true)) {
                    String myTextPausa = getResources().getString(R.string.pausa);
                    String myTextEjer = ejercicioName;
                    ttsManager.initQueue(myTextPausa + myTextEjer);
                }
                // Left leads to Pause_13 and announces the current exercise. The right button and
                // a finished countdown both lead to Pause_14 and announce ejercicioNext.
                Intent activityNext = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(activityNext);
                // Passing 0, 0 turns off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            // Click action
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // Anuncio
                if (sharedPref.getBoolean("voz", true)) {
                    String myTextPausa = getResources().getString(R.string.pausa);
                    String myTextNext = ejercicioNext;
                    ttsManager.initQueue(myTextPausa + myTextNext);
                }
                Intent activityNext = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(activityNext);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            // Click action
            public void onClick(View view) {
                DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // Click action
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares plain text through the system chooser. The timer is paused first and, as
                // with the info screen, is not resumed automatically on return.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Created before the first timer starts, so the tick, finish and click handlers that speak
        // always find it set.
        ttsManager.init(this);

        int durationInMillis = duration * 1000;

        // Contador
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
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
        }.start();

        // The interstitial is built for every user; only the exit button checks the subscription
        // flag before showing it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A fresh ad is loaded each time one is closed, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    //GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start; resumeOnStart is false then, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears the flags and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and remembered here. If a flag is already set, the
        // user paused or left on purpose and onStart must not resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, so no tick runs while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; like the close button, it opens the close dialog and
        // pauses.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuadro de dialogo para cerrar minimizar la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in its constructor, so creating the object is all a caller
         * does. The caller pauses the timer, and the close and continue buttons only dismiss, so
         * the user must press continue to resume.
         */
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background removes the default dialog frame so only the
            // layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen; the dialog is dismissed and this one finished at
                    // the end.
                    startActivity(new Intent(MainActivity13.this.getApplicationContext(), Clase12ActivityEntreno5.class));

                    // Same nesting as the banner check: the interstitial is skipped only when the
                    // monthly flag is true.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // DO NOTHING. User paid
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // DO NOTHING. User paid
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //DO NOTHING. USER PAID
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set so that onStop, which runs as this screen goes away, does not arm a
                    // resume.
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
     * Called from the onFinish of both timers. The bar is set to 0 explicitly rather than relying
     * on the last tick's value. Then the whistle plays if "pito" is on (default true), the next
     * exercise is spoken, and Pause_14 replaces this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Anuncio
        if (sharedPref.getBoolean("voz", true)) {
            String myTextPausa = getResources().getString(R.string.pausa);
            String ejerAnuncio = ejercicioNext;
            ttsManager.initQueue(myTextPausa + ejerAnuncio);
        }

        Intent activityNext = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(activityNext);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds the request with DEVICE_ID registered as a test device and loads it; the listener
     * methods are empty.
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
     * The banner lifecycle calls are guarded against null, though onCreate always assigns the
     * view.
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
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Called once at the end of onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Registered as a test device in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

}
