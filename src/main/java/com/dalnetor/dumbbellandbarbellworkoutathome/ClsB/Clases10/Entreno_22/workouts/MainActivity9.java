/*
 * Runs one timed exercise screen. It loads the exercise title, description and animated GIF, then
 * starts a 35-second countdown that drives a seconds counter and a progress bar, and launches
 * Pause_10 when the count reaches zero. The pause, continue, arrow, info and close controls share
 * isPaused, isCanceled and timeRemaining with the running CountDownTimer; each tick cancels the
 * timer when either flag is set, and continue builds a new timer from the last stored remaining
 * time. onStop and onStart halt and resume a running count, subscription flags in a private
 * preferences file decide whether ads are shown, and voice cues and a whistle follow switches in
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    /**
     * Raised by every control that halts the count; the timer only sees it on its next tick, at
     * most 100 ms later, and cancels itself there.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; the continue control uses it as
     * the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop halts a count that was running, so onStart resumes a count the system
     * stopped but not one the user paused.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Countdown length in seconds, used both for the initial timer length and to scale the
     * progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so this file is readable only by this app; it holds the
     * subscription flags, separate from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A missing key reads as false, so a user with no stored purchase is treated as
        // unsubscribed and sees ads.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, so the flag is on disk when the call returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_9);
        // Name of a file in the app's assets, read below into the GIF view and also passed to the
        // detail screen.
        ejercicioGif = "barra_m8_9.gif";
        ejercicioVideo = "psuFzZ1UwhE";
        ejercicioNext = getResources().getString(R.string.barra_m8_7);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView tV = (TextView) findViewById(R.id.titulo);
        tV.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // The whole GIF is read into memory before animating; if the asset cannot be read the
        // exception is swallowed and the screen and countdown carry on without the animation.
        try {
            InputStream imageStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(imageStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView im8 = (ImageView) findViewById(R.id.ejer9);
        im8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ll1 = (LinearLayout) findViewById(R.id.info);
        ll1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The timer is paused before the detail screen opens; because isPaused is already
                // true, onStop will not set resumeOnStart, so on return the user must press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity9.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Obtenemos una referencia a las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String restTime = "35";
        // Gives a 35-second exercise, so the first timer runs 35 × 1000 = 35000 ms.
        duration = Integer.parseInt(restTime);
        ImageView bID = (ImageView) findViewById(R.id.buttonInfoClases);
        bID.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(MainActivity9.this);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only repeat the same hide, so the outcome rests on the monthly flag alone, and
        // everyone else gets a loaded banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // User has already paid the Monthly Subscription Fee
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // User has already paid the Biyearly Subscription Fee
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // User has already paid the Yearly Subscription Fee
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        ImageView imageView4 = (ImageView) findViewById(R.id.continuar);
        imageView4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so the new timer's ticks are not cancelled straight away.
                isCanceled = false;
                CountDownTimer cdt = null;
                // Resumes from the value stored by the last tick; a fresh timer is built each time,
                // after the previous one is cancelled.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The old timer is cancelled so two timers never tick at once and write to the
                // same counter and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                cdt = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds, e.g. 34999 ms displays as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration × 10 turns milliseconds into a value that falls
                            // from 100 toward 0: with 35 seconds the divisor is 350, so 35000 ms
                            // gives 100 and 17500 ms gives 50.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                cdt.start();
                countDownTimer = cdt;

                // Voice cues default to on when the "voz" key has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView imageView5 = (ImageView) findViewById(R.id.pausa);
        imageView5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });

        ImageView arrowLeft = (ImageView) findViewById(R.id.left);
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops the timer at its next tick, and the
                // activity finishes, so the count cannot fire onCountdownFinish after leaving for
                // Pause_9.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity9.this.ejercicioName;
                    ttsManager.initQueue(toSpeak + ejercicioName);
                }
                Intent i = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView arrowRight = (ImageView) findViewById(R.id.right);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same move as the countdown ending naturally, except that no whistle plays and
                // the bar is not reset.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity9.this.ejercicioNext;
                    ttsManager.initQueue(toSpeak + ejercicioNext);
                }
                Intent i = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView6 = (ImageView) findViewById(R.id.buttonClose);
        imageView6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's continue button only dismisses it, so the count stays paused until
                // the user presses the continue control.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView im = (ImageView) findViewById(R.id.buttonShare);
        im.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends a plain-text link to the app's store page through the system share
                // chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end to its default
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created in onCreate, before any click can be dispatched, so every listener above finds
        // ttsManager set.
        ttsManager.init(MainActivity9.this);

        CountDownTimer cdt = null;
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;


        // Same tick logic as the continue control's timer; both end in onCountdownFinish.
        cdt = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        cdt.start();
        // Kept so the continue control and onStop can cancel this timer.
        countDownTimer = cdt;

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each close a new ad is requested, so a later exit can show a fresh one.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // Load ads into Interstitial Ads
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the count itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler: it restarts the GIF, clears both flags, builds a timer
            // from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is halted and marked for resume; a count the user paused or
        // cancelled keeps its state. countDownTimer is non-null here because onCreate always sets
        // it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back asks for confirmation through the close dialog instead of leaving, and pauses the count
     * meanwhile.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
/**
 * Called from either timer's onFinish; it zeroes the bar, plays the whistle when "pito" is on
 * (default true), announces the next exercise and replaces this screen with Pause_10.
 */
private void onCountdownFinish(){
    progressBar.setProgress(0);

    // Obtenemos el valor del pito
    if (sharedPref.getBoolean("pito", true)) {
        SoundPool.playWhistle(getApplicationContext());
    }

    // Obtenemos el valor de las notificaciones de voz
    if (sharedPref.getBoolean("voz", true)) {
        String toSpeak = getResources().getString(R.string.pausa);
        String ejercicioNext = MainActivity9.this.ejercicioNext;
        ttsManager.initQueue(toSpeak + ejercicioNext);
    }
    Intent i = new Intent(MainActivity9.this, Pause_10.class);
    startActivity(i);
    overridePendingTransition(0, 0);
    finish();
}
    /**
     * Building an instance shows the dialog at once; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it just like the close icon.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Exit opens the routine screen, shows the interstitial only to users without
                    // the monthly flag, since the nested checks do nothing, and marks the count
                    // cancelled before finishing.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno22.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity's lifecycle to the banner so it pauses, resumes and releases with
        // the screen.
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
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(request);
    }
}
