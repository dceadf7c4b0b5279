/*
 * A one-minute rest screen shown before an exercise in a workout sequence. It displays the
 * exercise's name and animated GIF, runs a countdown with a progress bar, and then opens the
 * exercise screen. Every button handler and both countdown timers share the isPaused and
 * isCanceled flags: a running timer checks them on each tick and cancels itself when either is
 * set. Resuming therefore builds a new timer from timeRemaining. When the monthly subscription
 * flag is stored, the bottom banner is hidden; otherwise a banner loads, and leaving through the
 * close dialog shows an interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose onCreate wires every view listener and starts the first timer; onStop and onStart
 * pause and auto-resume that timer across visibility changes.
 */
public class Pause_10 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    /**
     * Passed to addTestDevice on every banner and interstitial request built in this activity.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Rest length in seconds, set in onCreate; it sizes the first timer and scales the progress
     * computed on every tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager;
    /**
     * Set by pause, info, share, close and navigation actions; a running timer cancels itself on
     * its next tick when this is true.
     */
    private boolean isPaused;
    /**
     * Set when the screen is being left (previous, next or exit), so a timer still running cancels
     * itself instead of finishing and opening the exercise screen.
     */
    private boolean isCanceled;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume handler starts its
     * new timer from this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Subscription flags live in this private preferences file, separate from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved flag is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ttsManager = null;
        isPaused = false;
        isCanceled = false;
        timeRemaining = 0;
        // Locked to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // ejercicio0Name is announced by the previous button, while ejercicioName is shown as the
        // title and announced on finish and on next.
        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from assets into memory in one piece; on IOException the view simply
        // gets no animation and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set: the timer stops on its next tick, and onStop later sees
                // isPaused already true and does not schedule an auto-resume, so the user must
                // press resume after returning.
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Visibility depends only on the monthly flag. When it is true, the banner is hidden
        // whatever the other two flags hold, and the nested checks only hide it again. When it is
        // false, the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest is fixed at 60 seconds.
        duration = Integer.parseInt("60") ;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Long arithmetic: 60 * 1000L = 60000 ms.
        final long mills = duration * 1000L;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown the same way the pause button does, minus
                // the voice cue.
                new DialogInfoWeider(Pause_10.this);
            }
        });

        // Ticks every 100 ms. Example tick: 30000 ms left shows "30" and sets progress to 30000 /
        // (60 * 10) = 50, so progress runs from 100 down toward 0. Seconds are truncated, so 59999
        // ms shows "59".
        countDownTimer = new CountDownTimer(mills, 100) {
            @Override
            public void onTick(long mills) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(mills/1000));
                    int progress = (int) (mills/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining=mills;
                } else {
                    // Cancelling here leaves timeRemaining at the value from the last unpaused
                    // tick, which is where resume restarts.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both sound settings default to on when the user has never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    //Use SoundPool playWhistle
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    //Use the TTS
                    String txtToSpeak = ejercicioName;
                    ttsManager.initQueue(txtToSpeak);
                }
                progressBar.setProgress(0);
                // With no transition animation, finishAffinity() closes this activity and those
                // below it in the task that share its affinity, so going back from MainActivity10
                // does not return to this rest screen.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and close both open the confirmation dialog and pause. Dismissing the
                // dialog with its close or continue button leaves the countdown paused until
                // resume is pressed.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView shareTime = (ImageView) findViewById(R.id.buttonShare);
        shareTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView btn_resume = (ImageView) findViewById(R.id.continuar);
        btn_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached from onStart through performClick, so an automatic resume speaks
                // the same voice cue.
                if (sharedPref.getBoolean("voz", true)) {
                    //Use the TTS
                    String txtToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume starts a new timer from the last remaining time, after cancelling the
                // old one. This relies on isPaused and isCanceled having just been
                // cleared above; otherwise the new timer would cancel on its first tick.
                final long mills = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking at once and both
                // writing timeRemaining and the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mills, 100) {
                    @Override
                    public void onTick(long mills) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(mills/1000));
                            int progress = (int) (mills/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining=mills;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The whistle and the voice cue follow "pito" and "voz" here, as when the
                        // first countdown finishes.
                        if (sharedPref.getBoolean("pito", true)) {
                            //Use SoundPool playWhistle
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            //Use the TTS
                            String txtToSpeak = ejercicioName;
                            ttsManager.initQueue(txtToSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        final ImageView btn_pause = (ImageView) findViewById(R.id.pausa);
        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The timer is not cancelled here; it notices the flag and cancels itself on its
                // next tick, at most 100 ms later.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Use the TTS
                    String txtToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtToSpeak);
                }
            }
        });


        final ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and keeps onStop from scheduling an
                // auto-resume. Unlike onFinish, finish() closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Use the TTS
                    String txtToSpeak = ejercicio0Name;
                    ttsManager.initQueue(txtToSpeak);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Use the TTS
                    String txtToSpeak = ejercicioName;
                    ttsManager.initQueue(txtToSpeak);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // An interstitial is requested during setup and again after each one is closed, so one can
        // be loaded when the exit button shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // Restarts the GIF each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        // Cleared before clicking, so the resume runs once per interrupted countdown.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when a countdown was actually running. The timer is cancelled at once rather
        // than on its next tick, and the flags make onStart restart it from timeRemaining.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back action, so back never leaves directly; leaving goes through
        // the dialog's exit button.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // A fresh request is built for each load; the same test-device id applies to every
        // request.
        AdRequest adRequest =  new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only for users without the monthly flag; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =  new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {}
            public void onAdClosed() {  }
        });
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Guards against the banner view being absent from the layout; the same check appears in
        // onPause and onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing this class builds and shows the dialog; the instance itself is never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =(Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =(Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the level screen first, then finishes this activity below.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads of the other flags change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Without this flag, a timer still running when the activity finishes could
                    // reach onFinish and open the exercise screen after the user chose to exit.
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

            // Cancelable, so tapping outside or pressing back dismisses it, again leaving the
            // countdown paused.
            dialog.show();
        }
    }

}
