/*
 * Runs a timed rest screen in a workout sequence. It loads an exercise title, description and GIF
 * from resources and assets, then counts down 70 seconds with a progress bar; at zero it whistles,
 * speaks the exercise name and opens MainActivity4 in place of every activity in the task. Pause,
 * info, share, close and back controls all set the shared isPaused flag, and each timer tick
 * checks it and cancels itself, while resume builds a new timer from the stored timeRemaining.
 * onStop and onStart pause and resume a running countdown through resumeOnStart, and banner and
 * interstitial ads are loaded unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Created and initialised in onCreate; every spoken prompt on this screen goes through
     * initQueue on this instance.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions; a running timer sees it on its next
     * tick and cancels itself, so pausing takes effect within one tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another exercise or exits; onStop reads it so that a countdown
     * that is already abandoned is not marked for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a running tick; the resume handler starts its new timer
     * from this value, so a pause keeps the count where it stopped.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time resume runs; onStop cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart after it
     * triggers the resume button.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the timer length and also the progress divisor, so both
     * stay in step if it changes.
     */
    private int duration;
    private TextView textView;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches, both read with
     * a default of true.
     */
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the private file PREF_FILE, separate from the default preferences
     * in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored purchase counts as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk when the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m9_12);
        ejercicioName = getResources().getString(R.string.man_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_1);
        ejercicioGif = "man_m9_1.gif";
        ejercicioVideo = "RhfZDHOKgzE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen
        // continues without an animation.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView circle4 = findViewById(R.id.ejer4);
        circle4.setImageResource(R.drawable.ic_ejercicios);
        circle4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView list = findViewById(R.id.image);
        list.setImageResource(R.drawable.clases_b_06);

        // Final copies let the anonymous listener below read these values when it builds the
        // detail intent.
        final String finalTtitulo = ejercicioName;
        final String finalTdesc = ejercicioDesc;
        final String finalTgif = ejercicioGif;
        final String finalTvideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused before starting DetailActCls means the
                // countdown cancels on its next tick rather than running out while the detail
                // screen is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", finalTtitulo);
                intent.putExtra("desc", finalTdesc);
                intent.putExtra("gif", finalTgif);
                intent.putExtra("video", finalTvideo);
                startActivity(intent);
            }
        });

        //Add banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthlyId flag is true; the nested checks only repeat
        // the same GONE call, and setUpBottomBanner runs only when that flag is false.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 70 seconds, so the first timer is built with 70 * 1000 = 70000 ms.
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn so it drains from the opposite side as progress falls
        // toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long milisInFuture =  duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_4.this);
            }
        });

        // The timer is created with the total length and a 100 ms tick step; this first instance
        // is replaced by the resume handler's copy whenever the user resumes.
        countDownTimer = new CountDownTimer(milisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not cancel the timer directly; the next tick sees the flag and
                // cancels it, leaving timeRemaining at the last running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 turns milliseconds into a percentage: with 70 s
                    // the divisor is 700, so 70000 ms gives 100, 35000 ms gives 50 and 699 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and spoken exercise name are each skipped only when their preference has
                // been stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    final String total = ejercicioName;
                    ttsManager.initQueue(total);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity removes this screen and every activity below it in the same task,
                // so MainActivity4 is left on its own and back does not return to the rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown then stops at its next tick; closing or
                // continuing the dialog only dismisses it, so isPaused stays true until the resume
                // button is pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the chooser opens keeps the countdown from finishing while the
                // share target is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached from onStart through performClick, so returning to the screen after
                // onStop speaks the resume phrase as well.
                if(sharedPref.getBoolean("voz", true)) {
                    final String total = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(total);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last tick value: a pause at 42350 ms starts a new 42350 ms
                // timer, and the first tick shows 42 with progress 60.
                long milisInFuture = timeRemaining;
                // The old timer is cancelled before it is replaced, so only one timer can update
                // the text and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so finishing after a resume also
                // whistles, speaks and moves to MainActivity4.
                countDownTimer = new CountDownTimer(milisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String total = ejercicioName;
                            ttsManager.initQueue(total);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag and stops the GIF; the timer cancels itself on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String total = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(total);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels on its next tick and onStop does
                // not mark this abandoned countdown for resuming.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String total = ejercicio0Name;
                    ttsManager.initQueue(total);
                }
                // Goes back to the previous exercise and, unlike onFinish, calls finish rather
                // than finishAffinity, so only this screen is removed from the stack.
                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity4, the same screen the
                // timer opens when it reaches zero.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String total = ejercicioName;
                    ttsManager.initQueue(total);
                }
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Add Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Requesting a new ad after each close keeps an interstitial loading for the next show
        // call in the exit dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first request is made here so an ad can be ready before the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here, and a countdown paused by onStop resumes. One the user
        // paused stays stopped while isPaused is set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is still running is paused and marked for onStart; a countdown the
     * user paused or abandoned is left as is, so it does not restart when the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled at once here instead of waiting for a tick, since the screen is
        // no longer visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead of closing the screen, and pauses the countdown while the
     * dialog is shown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request carries DEVICE_ID as a test device; the listener set in onCreate calls this
     * again after every close.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Setup bottom banner Ad
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * Banner resume, pause and destroy follow the activity lifecycle; the null checks let these
     * run even if onCreate did not get as far as finding the banner view.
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
     * Builds and shows a title-less dialog with a transparent background as soon as it is
     * constructed; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, tapping outside or pressing back dismisses it just like
            // buttonCerrar, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exits the workout: it opens Clase6ActivityNivel_3, shows the interstitial unless a
            // subscription flag is set, and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
                    // Only the monthlyId flag decides whether the interstitial is shown; the inner
                    // calls read the other flags without using their values.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish keeps onStop from marking the countdown for
                    // resuming while the screen is torn down.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the user presses the
            // resume button on the screen.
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
