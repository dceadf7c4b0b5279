/*
 * Runs a 60-second rest countdown between two exercises of a workout sequence. While it counts,
 * the screen shows the upcoming exercise's name, GIF and info; at the end it opens MainActivity10
 * and clears the task. Pausing is cooperative: buttons, the back key and onStop set isPaused or
 * isCanceled, the next timer tick sees the flag and cancels the timer, and timeRemaining keeps the
 * last value seen so that the continue button can build a fresh timer from it. The previous and
 * next buttons skip the wait and jump to MainActivity9 or MainActivity10. Ads appear only when
 * none of three subscription flags is set, and leaving goes through an inner confirmation dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The timer callbacks, the button listeners and the lifecycle methods all coordinate through the
 * fields below.
 */
public class Pause_10 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, set once in onCreate. The tick handlers also use it to scale the
     * progress bar.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that stops the countdown. The running timer reads it on its next tick
     * and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left through previous, next or exit. Like isPaused, it stops
     * the timer at its next tick, and it also keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished recorded by a running tick. The continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it automatically. A
     * timer the user paused on purpose stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is the previous exercise, spoken by the previous button. ejercicioName is the
     * upcoming one: it is shown as the title and spoken at the end and by the next button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    // add support subscribe item
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added to every ad request built in this class, so that device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The subscription flags checked below are read from this
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored subscription is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced so that rotation cannot recreate the activity, which would rerun
        // onCreate and restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = this.getResources().getString(R.string.man_m1_16);
        ejercicioName = this.getResources().getString(R.string.man_m1_20);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m1_20);
        // The GIF name must match a file in the assets folder. It is passed, together with the
        // text and video id, to the detail screen.
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";

        // text title
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // exercise gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the GIF view stays blank and setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer10 = this.findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);

        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        // Pauses before opening the detail screen. Because isPaused is already set when onStop
        // runs, no resume is armed, so on return onStart restarts only the GIF and the countdown
        // waits for the continue button.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any of the three subscription keys is true, and it is loaded
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else { // ads banner
                    setUpBottomBanner();
                }
            }
        }

// set pause text
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 60 seconds is parsed from a string, so a non-numeric value here would throw
        // NumberFormatException inside onCreate.
        String time = "60";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the filled part of the bar shrinks from the opposite end as the
        // progress drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // tts inition
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms; the product is computed as an int and then widened to long.
        long timeInMilliSeconds = duration * 1000;

        // The info dialog only pauses the countdown and never resumes it, so the user has to press
        // continue afterwards.
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_10.this);
            }
        });

        // Ticks every 100 ms. A tick that finds isPaused or isCanceled set cancels this timer
        // instead of updating the screen, and that is how every pause takes effect.
        countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is the number of milliseconds per progress step. With 60
                    // seconds that is 600, so 60000 ms gives 100, 30000 ms gives 50 and 0 ms gives
                    // 0.
                    int timeLeft = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timeLeft);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the speech each play unless the user turned off the "pito" or
                // "voz" preference. The speech announces the upcoming exercise.
                if (sharedPref.getBoolean("pito", true)) { // true is default
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) { // true is default
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so
                // pressing back from the next exercise cannot return to this rest screen.
                finishAffinity();
            }
        };

        countDownTimer.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmation dialog opens first, and the pause set right after it still
                // stops the timer on its next tick.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store link as plain text through the system chooser. The
                // countdown stays paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String linkApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, linkApp);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continueTraining = findViewById(R.id.continuar);
        continueTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes by replacing the timer instead of restarting it: the old timer is
                // cancelled, both flags are cleared, and a new timer counts from timeRemaining.
                // For example, a pause with 42300 ms left restarts at 42300 ms.
                if (sharedPref.getBoolean("voz", true)) { // true is default
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);

                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume from the remaining time
                long timeInMilliSeconds = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, so a change to one copy needs
                // the same change in the other.
                countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int timeLeft = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timeLeft);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { // true is default
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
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
                // Only sets the flag. The timer cancels itself on its next tick, and timeRemaining
                // keeps that last tick's value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) { // true is default
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);

                }
            }
        });

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isCanceled as well as isPaused, so the old timer stops and onStop does not
                // arm a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { // true is default
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }

                // finish, not finishAffinity, so only this screen closes and the activities below
                // it stay on the back stack.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { // true is default
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading when the ad closes keeps a fresh interstitial ready. The first load is
        // requested when the screen opens.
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
        // Restarts the GIF on every start, including the first one after onCreate. The countdown
        // resumes only when onStop set resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, so an automatic resume goes through the same
            // speech, flag reset and timer rebuild.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked for resume; one that is already paused or
        // canceled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

// ---------------------------- diálogo cerrar rutina ---------------------------
private class DialogCerrarRutina {
    /**
     * A non-static inner class, so its buttons can call the activity's startActivity and finish
     * and reach the ad and flag fields directly. Building it shows the dialog.
     */
    private DialogCerrarRutina(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
        final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens Clase13ActivityEntreno22 and shows the interstitial only if no
                // subscription key is true. It then sets isCanceled, dismisses the dialog and
                // finishes, so the paused timer is never resumed.
                startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));

                // show the interstitial only to users without any subscription
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                        && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                        && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mInterstitialAd.show();
                }
                isCanceled = true;
                dialog.dismiss();
                finish();
            }
        });
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing leaves the timer paused until the continue button is pressed.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}

    @Override
    public void onBackPressed() {
        // The back key never leaves the screen directly. It opens the exit dialog and pauses, the
        // same way the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each call builds a new request and loads it into the same interstitial object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // This will request test ads on this device.
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // This will request test ads on this device.
                .build();
        // Reached only from onCreate when no subscription is set. Both listener callbacks are
        // empty.
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the banner, which exists only after onCreate has run.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's ad activity along with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
