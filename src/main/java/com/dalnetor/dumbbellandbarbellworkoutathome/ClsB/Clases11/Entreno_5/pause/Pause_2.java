/*
 * Shows a 60-second rest countdown before the next exercise, with the exercise title, an animated
 * GIF read from assets, text-to-speech cues, an optional whistle, and ads unless a subscription
 * flag is set. A CountDownTimer ticking every 100 ms does the timing. Pausing only sets the shared
 * isPaused or isCanceled flags; the next tick then cancels the timer, and timeRemaining keeps the
 * last value. Resuming, either with the continue button or from onStart after onStop, replaces the
 * timer with a new one built from timeRemaining. When a timer finishes, or the right arrow is
 * pressed, control moves to MainActivity2; the left arrow goes to MainActivity1, and the close
 * dialog returns to Clase11ActivityEntreno5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file that holds the subscription flags, read and written through the
     * helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the base of the divisor that turns remaining milliseconds
     * into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Exercise texts and asset names, set once in onCreate and read later by the listeners and
     * timers.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Set by any control that halts the countdown; a running timer checks it on each tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; like isPaused it stops the timer on its next tick, and
     * it also makes onStop skip arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; this is the starting length of the timer
     * built on resume.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently running; it is replaced on each resume so the old instance can be
     * cancelled.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was running, which tells onStart to resume it
     * once.
     */
    private boolean resumeOnStart = false;
    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag){
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value){
        getPreferenceEditObject().putBoolean(keyFlag,value).commit();
    }

    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names hold the same string here; ejercicio0Name is spoken by the left arrow, and
        // ejercicioName by the right arrow and on finish.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        TextView textTitulo;
        textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory and starts it; on an IOException no bytes are set
        // and setup carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejerImageView = findViewById(R.id.ejer2);
        ejerImageView.setImageResource(R.drawable.ic_ejercicios);
        ejerImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView Image = findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_b_16);

        // Effectively-final copies, so the anonymous listener can send them as the titulo, desc,
        // gif and video extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoLayout = findViewById(R.id.info);
        // Pausing before the details screen opens means onStop leaves resumeOnStart false, so the
        // countdown stays halted until continuar is pressed on return.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result: when it is true the banner is hidden (the
        // nested checks set the same value), otherwise an ad is loaded into it.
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

        TextView textPause;
        textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Evaluates to 60, so milliSecondTimer below is 60000.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Every speech cue below goes through this instance; each cue is spoken only while the
        // "voz" preference is true, which is the default.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long milliSecondTimer = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog is the whole action; the reference is not kept.
                DialogInfoClase16 dialogInfo = new DialogInfoClase16(Pause_2.this);

            }
        });

        // Ticks every 100 ms. Progress is millisUntilFinished / (duration * 10): with duration 60,
        // 60000 ms gives 100, 30000 gives 50 and 599 gives 0, so the bar runs on a 0–100 scale.
        countDownTimer = new CountDownTimer(milliSecondTimer, 100) {
            public void onTick(long millisUntilFinished) {

                // The flags are only polled here, so after a pause the timer cancels on the next
                // tick, up to 100 ms later, while timeRemaining stays at the last unpaused value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int miliseconds = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(miliseconds);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            // The whistle plays unless the "pito" preference is false; then the next exercise name
            // is spoken.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String abc = ejercicioName;
                    ttsManager.initQueue(abc);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so pressing back in MainActivity2 does not come back here.
                finishAffinity();
            }

        }.start();

        final ImageView back = findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the close dialog; the pause stays in effect even if the dialog is
                // dismissed, so the user must press continuar.
                DialogCerrarRutina DialogCerrar = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown cannot run out while the chooser is shown.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Resumes from timeRemaining. onStart also triggers this through performClick, so the
        // "sn_weiter" cue is spoken on those automatic resumes too.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String abc = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(abc);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;

                // Copied before the old timer is cancelled, because the new timer's ticks
                // overwrite the field.
                long timeRemainingCopy = timeRemaining;

                // Cancels the previous instance in case it has not yet reached a tick that would
                // stop it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same scale as the first timer, based on the full duration,
                            // so the bar continues where it stopped: 30000 ms left still maps to
                            // 50.
                            int miliseconds = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(miliseconds);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Same finish path as the first timer.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String abc = ejercicioName;
                            ttsManager.initQueue(abc);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String abc = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(abc);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the timer cancel on its next tick, and keeps onStop
                // from scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String abc = ejercicio0Name;
                    ttsManager.initQueue(abc);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish closes only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String abc = ejercicioName;
                    ttsManager.initQueue(abc);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time the interstitial closes, a new one is requested so that a later show has a
        // fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Load Interstitial Ad
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();

        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();

        // The flag is reset before performClick so the resume happens only once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is recorded for resume; one already paused by a
        // button stays paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly; timeRemaining keeps the last tick's value for the resume in
            // onStart.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog instead of finishing the activity, and pauses the
        // countdown meanwhile.
        DialogCerrarRutina DialogCerrar = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the close-confirmation dialog entirely in its constructor; callers only
     * need to construct it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or a tap outside dismisses it just like the x and
            // continuar buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView x = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            x.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Starts the workout screen before this one finishes.
                    Intent i = new Intent(getApplicationContext(), Clase11ActivityEntreno5.class);
                    startActivity(i);

                    // As with the banner, only the monthly flag decides the result: without it the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }

                        }

                    } else {

                        mInterstitialAd.show();
                    }
                    // Marks the session cancelled so a timer that is still alive cancels on its
                    // next tick.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Loads a new interstitial into the shared instance; the request adds DEVICE_ID as a test
     * device.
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
        // The listener is set after loadAd; both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the banner here and in onPause and onDestroy, so it
        // resumes, pauses and is destroyed along with this screen.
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
}
