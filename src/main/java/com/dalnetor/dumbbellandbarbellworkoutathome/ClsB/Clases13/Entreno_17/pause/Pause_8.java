/*
 * A 60-second rest screen in a workout sequence: it shows the next exercise's name and looping
 * GIF, counts down with a reversed progress bar, and then opens MainActivity8. The countdown is a
 * CountDownTimer whose ticks check two shared flags, isPaused and isCanceled. Every pause-like
 * control only sets a flag; the next tick cancels the timer, and timeRemaining keeps the last
 * running value. The continue button builds a fresh timer from timeRemaining, and onStop/onStart
 * use resumeOnStart to pause while hidden and resume on return. Subscription flags in the private
 * preference file decide whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Fetched again on every call from the application context; mode 0 is MODE_PRIVATE, so only
     * this app reads the PREF_FILE store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String trialSubscribeItemKey) {
        return getPreferenceObject().getBoolean(trialSubscribeItemKey, false);
    }

    public void saveSubscribeItemValueToPref(String trialSubscribeItemKey, boolean value) {
        // commit() writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(trialSubscribeItemKey, value).commit();
    }

    /**
     * Filled once in onCreate from resources and literals; the left button speaks ejercicio0Name,
     * while the right button and timer finish speak ejercicioName.
     */
    String ejercicioGif, ejercicioDesc, ejercicioName, ejercicioVideo, ejercicio0Name;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Shared by both timers and every click handler: a tick that sees either flag set cancels its
     * timer, so setting a flag stops the countdown within one 100 ms tick.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Millis left as recorded by the last tick that ran while not paused; continue restarts from
     * it, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart knows to resume it automatically.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_10);

        ejercicioName = (getResources().getString(R.string.barra_m3_10));
        ejercicioDesc = (getResources().getString(R.string.Desc_barra_m3_10));
        ejercicioGif = "barra_m3_10.gif";
        ejercicioVideo = "E3_Kr-3FZwE";

        //Nombre ejercicio
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream;
        // The GIF is read whole from assets into a byte array; an IOException is swallowed,
        // leaving the view without an animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource((R.drawable.ic_ejercicios));
        // SRC_IN tints the icon's opaque pixels with the red colour while keeping its shape.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource((R.drawable.clases_b_09));

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // The detail screen receives the exercise under the keys titulo, desc, gif
                        // and video; the countdown is paused first.
                        Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });

        // AdBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the inner
        // biyearly and yearly checks just hide it again; when it is false the banner loads
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView nameExercise = findViewById(R.id.textPausa);
        nameExercise.setText((R.string.preparate));

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches; both are read
        // with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String value = "60";
        // The rest lasts 60 seconds, so millisInFuture below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt(value);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value appears as a bar draining from the
        // other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        // Ticks every 100 ms, which bounds how long a pause or cancel takes to stop the timer.
        long countDownInterval = 100; //ms

        ImageView bentrenamiento = findViewById(R.id.buttonInfoClases);
        bentrenamiento.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClase9Entreno10(Pause_8.this);
                    }
                });

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 59950 ms shows 59, and anything under 1000 ms
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50: the percentage of the rest still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));// reverse
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels from inside its own tick; timeRemaining is not updated here, so it
                    // keeps the last unpaused value for resuming.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On completion the whistle plays and the next exercise's name is spoken, each
                // only if its preference is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejName = ejercicioName;
                    ttsManager.initQueue(ejName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // going back from MainActivity8 does not return here.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The close icon behaves like the back button: it shows the exit dialog
                        // and pauses the countdown.
                        new DialogCerrarRutina(Pause_8.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Opens the system share chooser with a plain-text link to the app; the
                        // countdown is paused first.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.dalnetor." +
                                        "dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));

                    }
                });

        // Play Menu -----------------------------------------------------------------
        ImageView playMenu = findViewById(R.id.continuar);
        playMenu.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // Announces the resume by voice when the "voz" preference is on.
                        if (sharedPref.getBoolean("voz", true)) {
                            String tTSText = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(tTSText);
                        }

                        gifImageView.startAnimation();

                        isPaused = false;
                        isCanceled = false;
                        // Resumes from the last recorded remaining time rather than from the full
                        // 60 seconds.
                        long millisInFuture = timeRemaining;

                        // The old timer is cancelled before being replaced, so two timers never
                        // tick and finish at once.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Same tick and finish logic as the timer built in onCreate; a change to
                        // one must be copied to the other.
                        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                                    int progress = (int) (millisUntilFinished / (duration * 10));//reverse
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
                                    String ejName = ejercicioName;
                                    ttsManager.initQueue(ejName);
                                }

                                progressBar.setProgress(0);

                                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        };

                        countDownTimer.start();
                    }
                });

        // Pause Menu -----------------------------------------------------------------
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Only raises the flag; the running timer cancels itself on its next tick,
                        // and the time left stays in timeRemaining.
                        isPaused = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String tTSText = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(tTSText);
                        }
                    }
                });

        // Left Menu -----------------------------------------------------------------
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both flags are set so the pending timer cancels itself and cannot open
                        // MainActivity8 after this screen leaves.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String ejName = ejercicio0Name;
                            ttsManager.initQueue(ejName);
                        }
                        Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Unlike the timer finish, plain finish() keeps earlier activities in the
                        // back stack.
                        finish();
                    }
                });

        // Right Menu -----------------------------------------------------------------
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        isPaused = true;
                        // Skips the rest straight to the next exercise, stopping the timer the
                        // same way as the left button.
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String ejName = ejercicioName;
                            ttsManager.initQueue(ejName);
                        }
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        //Begin Cargar Interstitial Banner
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id)); //in oncreate

        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so a later exit has an ad ready
        // to show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        //requestNewInterstitial in oncreate
        requestNewInterstitial();

    }//End OnCreate

    //GIF------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue programmatically reuses its handler: the voice cue, GIF restart
            // and new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one the user paused stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Shows the exit confirmation instead of leaving; super is not called, so back never closes
     * the screen directly.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor, so callers just create an instance; it
     * uses the outer activity's preferences, ad and flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it; the countdown stays paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing here or with the continue button leaves isPaused set, so the user must
            // press the play control to resume.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaving opens the routine screen; the interstitial is shown only when the
                    // monthly flag is false, the same rule as the banner.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno17.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any pending tick stops it before this
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Builds a request tagged with DEVICE_ID as a test device; loadAd works asynchronously and the
     * result arrives through the listener.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //BEGIN SET UP BOTTOM BANNER
    private void setUpBottomBanner() {
        // Same request shape as the interstitial; it is only called when the monthly subscription
        // flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //sets up listener for banner ad
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    //END SET UP BOTTOM BANNER

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the banner's lifecycle in step with the activity; the null check guards calls made
        // before onCreate has found the view.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing the banner while the activity is paused stops its refresh work until onResume.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner's resources when the activity is destroyed, whether it left by
        // timer, navigation or the exit dialog.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

}
