/*
 * Runs a 60-second countdown screen shown before the next exercise, with that exercise's
 * animation, title and controls, then opens MainActivity8 when the count reaches zero. Three
 * flags, isPaused, isCanceled and resumeOnStart, plus timeRemaining, are shared by the timer
 * callbacks, the button listeners and the lifecycle methods. Pause, info, share and close only set
 * isPaused, and the running timer cancels itself on its next tick. The continue button replaces
 * the timer with a new one started from timeRemaining. Subscription flags read from a private
 * preference file decide whether the banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen-wide state lives in fields so the anonymous listeners and timer callbacks created in
 * onCreate can read and change it after onCreate returns.
 */
public class Pause_8 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or halts the countdown; a timer tick that sees it true
     * calls cancel() instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen for good (back, forward, exit), so onStop does not
     * schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; a resumed countdown starts from
     * this value. Until the first tick runs it is 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown, and read once by onStart to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it also scales the progress value, so changing it changes both.
     */
    private int duration;
    /**
     * Default preference store, read for the "pito" (whistle) and "voz" (spoken cue) switches,
     * both on unless stored false. Subscription flags are kept in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;

    /**
     * Name of the private store that holds the subscription booleans keyed by subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id with no stored entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        return getPreferenceObject().getBoolean(subscriptionId, false);
    }

    /**
     * commit() writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String subscriptionId,
                                             boolean flag) {
        getPreferenceEditObject().putBoolean(subscriptionId, flag).commit();
    }

    /**
     * Text, asset file and video id for the upcoming exercise, set in onCreate and passed to the
     * detail screen and the speech cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;


    /**
     * Full-screen ad shown when the user exits through the close dialog while not flagged as a
     * monthly subscriber.
     */
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // The back button speaks ejercicio0Name and the timer's end speaks ejercicioName; both are
        // loaded from the same string resource here.
        ejercicio0Name = getResources().getString(R.string.man_m8_9);
        ejercicioName = getResources().getString(R.string.man_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_9);
        ejercicioGif = "man_m8_9.gif";
        ejercicioVideo = "UdscXvRghac";

        /**
         * Pega el titulo
         */
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        /**
         *
         * Pega el gif en el layout
         *
         */

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from assets into a byte array for GifImageView; if the asset cannot be
        // opened, the exception is swallowed and the screen shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        /**
         * Pega un monigote bajo el gif
         */
        ImageView ejerc = (ImageView) findViewById(R.id.ejer8);
        ejerc.setImageResource(R.drawable.ic_ejercicios);
        ejerc.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView bg = (ImageView) findViewById(R.id.image);
        bg.setImageResource(R.drawable.clases_b_05);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo1, desc1, gif1, video1;

        titulo1 = ejercicioName;
        desc1 = ejercicioDesc;
        gif1 = ejercicioGif;
        video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                /**
                 *
                 * Abre informacion el ejercicio
                 *
                 */
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. Because isPaused is already true
                // when onStop runs, resumeOnStart stays false, so on return the count stays paused
                // until continue is tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);

            }
        });

        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // whatever the nested checks find, and when it is false a banner ad is requested.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check for in-app subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Subscribed for monthly - hide banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Not subscribed for monthly - show ads
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60 seconds, giving a 60000 ms countdown.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The speech helper is created once and shared by the timer end and all the button
        // handlers that speak cues.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long time = duration * 1000;
        /**
         *
         * Abre informacion del entrenamiento
         *
         */
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The info dialog only pauses the countdown, and closing it does not resume; the
                // user has to tap continue.
                isPaused = true;

                new DialogInfoWeider(Pause_8.this);
            }
        });

        // Ticks every 100 ms, so the display updates about ten times per second and a paused state
        // is noticed within one tick.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A halted timer is not cancelled right away. The next tick sees the flags and
                // cancels it, leaving timeRemaining at the value from the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600 for 60 seconds, so 60000 ms left gives 100, 30000 ms
                    // gives 50 and 599 ms gives 0. The seconds shown are floored, so 59999 ms
                    // shows 59.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On completion the whistle and the spoken exercise name each depend on their own
                // preference switch, and both default to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String val = ejercicioName;

                    ttsManager.initQueue(val);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task, leaving MainActivity8 as the screen shown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog pauses the countdown. Choosing to continue only
                // dismisses the dialog, so the count stays stopped until the continue button is
                // pressed.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);


        // Also triggered from onStart. It always cancels the current timer and starts a new one
        // from timeRemaining, so tapping it while running restarts from the last recorded tick. If
        // no tick has run yet, the new timer starts from 0.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String val = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(val);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming builds a fresh countdown from the last recorded remaining time. The
                // paused one is cancelled first.
                long time = timeRemaining;

                // Without this cancel, the old timer, if still running, would keep ticking
                // alongside the new one and both would write the display and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Behaves like the first timer, except that the exercise name is fetched before
                // the sound checks; the progress is still scaled against the full duration, so
                // resuming at 30000 ms shows 50 at once.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        String val = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(val);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing does not cancel the timer directly; the next tick does, within 100 ms.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String val = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(val);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled before leaving makes the timer stop itself on its next tick
                // and keeps onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String val = ejercicio0Name;

                    ttsManager.initQueue(val);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the timer end, which uses
                // finishAffinity.
                finish();
            }
        });

        ImageView forward = (ImageView) findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead opens MainActivity8 at once, the same target the countdown would
                // reach at zero.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String val = ejercicioName;

                    ttsManager.initQueue(val);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        /**
         * Interstitial ads
         */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. The listener below requests a fresh ad whenever one
        // is closed, so a loaded ad is ready for the next show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first ad is requested while the screen is created, ahead of any exit the user may
        // choose.
        requestNewInterstitial();
    }

    /**
     * The GIF is restarted on every start. The countdown is resumed only if onStop halted a
     * running one; it does so by clicking the continue button, so the resume path and its spoken
     * cue match a manual tap.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Leaving the screen while the count runs marks it to resume and cancels the timer at once
     * rather than waiting for a tick. If the count was already paused or cancelled, nothing is
     * scheduled.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The system back key opens the same exit dialog as the close button instead of leaving
     * directly.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request registers DEVICE_ID as a test device with the ad builder.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                /* make an ad request on a device (using the id above) */
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads banner at the bottom of the screen
     */
    private void setUpBottomBanner() {

        // The listener is set after loadAd is called, and its callbacks are empty.
        AdRequest adBottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBottomRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //dialog
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown from the constructor, so creating an instance is all a
         * caller does. Cancelable true lets a tap outside or the back key dismiss it, and that
         * leaves the countdown paused like the continue choice does.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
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
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Clase5ActivityNivel_1.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false, right after
                    // the class screen is started and before this activity finishes.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Subscribed for monthly - do nothing
                    } else {
                        // Not subscribed for monthly - show ad
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any pending tick cancel the timer and keeps onStop from
                    // arming a resume while this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; the timer remains paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The banner is resumed when the activity comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * The banner is paused while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * The banner is destroyed along with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
