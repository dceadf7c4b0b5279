/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title, animated GIF
 * and a draining progress bar, then opens MainActivity6 when the time runs out. The click
 * handlers, the timers' tick callbacks and the lifecycle methods share the isPaused, isCanceled
 * and timeRemaining fields. Buttons set the flags, and each tick cancels its own timer once a flag
 * is set. Resuming builds a fresh timer from timeRemaining. onStop and onStart pause the countdown
 * and resume it across backgrounding. Flags saved in a private preference file decide whether the
 * banner is hidden or ads are requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen placed before the sixth exercise: "back" goes to MainActivity5 and "next" or the end
 * of the countdown goes to MainActivity6.
 */
public class Pause_6 extends AppCompatActivity {


    // Test device for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Speaks prompts through initQueue; created and initialised in onCreate before any handler can
     * use it.
     */
    private TTSManager ttsManager = null;

    /**
     * Spoken when the user goes back; it is loaded from the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;

    /**
     * Set by every pause-like action; the running timer notices it on its next tick and cancels
     * itself, so pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen; it also stops onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last tick's remaining milliseconds, which is the start value for the timer built by the
     * continue button; it is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the progress divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    // INTERSTITIAL AD
    private InterstitialAd mInterstitialAd;

    // SharedPreference
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode; the subscription flags are read from this file rather than the
     * default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a user without a stored flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemIdMonthly) {
        return getPreferenceObject().getBoolean(itemIdMonthly, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m8_9);
        ejercicioName = getResources().getString(R.string.man_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_9);
        // Asset file name, read from the app's assets below and also passed to the detail screen.
        ejercicioGif = "man_m8_9.gif";
        ejercicioVideo = "UdscXvRghac";

        //TITULO DE EJERCICIO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory; if the asset cannot be opened the view stays blank and
        // the rest of the screen still works.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            // load GIF bytes into the view
            byte[] imageBytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageV = findViewById(R.id.image);
        imageV.setImageResource(R.drawable.clases_b_05);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout tutorial = findViewById(R.id.info);
        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing here means onStop later sees isPaused already true, so returning from
                // the detail screen leaves the countdown paused until "continue" is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_6.this, DetailActCls.class);
                i.putExtra("titulo",title);
                i.putExtra("desc",description);
                i.putExtra("gif",gifName);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // otherwise banner ads are requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            // Set-Up Adds in BOTTOM of the Screen
            setUpBottomBanner();
        }

        TextView txtP = findViewById(R.id.textPausa);
        txtP.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the decreasing progress drains from the other
        // end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int before widening, which fits easily.
        long duracionInMillis = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Only constructed here; the flag above stops the countdown while the dialog is
                // up.
                DialogInfoWeider cuadroDialogo = new DialogInfoWeider(Pause_6.this);
            }
        });

        // Ticks every 100 ms, so both the text and the bar update ten times per second.
        countDownTimer = new CountDownTimer(duracionInMillis, 100) {
            public void onTick(long millisUntilFinished) {

                // Cancelling from inside the tick leaves timeRemaining at the previous tick's
                // value, so a resume continues from there.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Progress is millis / (duration * 10) = millis / 600; for example 60000 gives
                    // 100, 30000 gives 50 and 23400 gives 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                //Beep Timer
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the object shows the exit dialog; pausing keeps the countdown from
                // finishing while the user decides.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String subject = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(shareIntent.EXTRA_TEXT, subject);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken before resuming; onStart's automatic resume goes through this same
                    // handler, so it is spoken then too.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any previous timer so two timers never tick at once and race on
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder: paused at 23400 ms, the new timer shows 23 and
                // a progress of 39 on its first tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Identical to the first timer's finish path, so a resumed countdown ends the
                    // same way as an uninterrupted one.
                    public void onFinish() {

                        //Voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Does not cancel the timer directly; the next tick sees the flag and cancels
                // itself.
                isPaused = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from arming a resume while
                // this activity is going away.
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the finish path, only this activity is finished here.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // INTERSTITIAL

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading after each close keeps a fresh interstitial ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well, restarting the GIF after onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and speaks
            // the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Auto-resume is armed only when the countdown was actually running, so a countdown the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        {
            // super is not called, so Back never leaves directly; it opens the exit dialog and
            // pauses instead.
            DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_6.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    }

    /**
     * Building an instance shows a cancelable exit dialog; no reference to it is kept, and its
     * buttons act on the outer activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Leaving returns to Clase10ActivityEntreno16 and shows an interstitial unless
                    // the monthly flag is set.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno16.class);
                    startActivity(intent);

                    // Inter Ads Launch
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps onStop from arming a resume as finish() takes this activity
                    // away.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; isPaused stays true, so the countdown resumes only through
            // the continue button or a later onStart resume.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Each call builds a new request that marks the listed test device and starts loading into the
     * single shared interstitial.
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

        // The listener is attached after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);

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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner; the null check covers a banner view
            // missing from the layout.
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
