/*
 * Runs a 60-second rest countdown before an exercise, with a looping GIF and a progress bar, and
 * then moves on to the next workout screen. Pausing works through the shared flags isPaused and
 * isCanceled. When either is set, the running timer cancels itself on its next tick. Resuming
 * builds a new timer from timeRemaining, the value saved by the last tick. Lifecycle callbacks
 * pause the countdown when the screen stops and resume it when it starts again. Subscription flags
 * stored in preferences decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 14. Its end-of-countdown and "right" paths open
 * MainActivity14, and its "left" path opens MainActivity13.
 */
public class Pause_14 extends AppCompatActivity {
    /**
     * Read by every tick. Once true, the current timer cancels on its next tick instead of
     * updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. It stays 0 until the first
     * such tick, so a resume before then starts a timer of 0 millis.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes just that case
     * and leaves a user pause untouched.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * defaulting to true. These are separate from the PREF_FILE store used for subscription flags.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preference file (mode 0) that holds the subscription booleans.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Opens a new handle on the subscription file each time it is called, so every read sees what
     * was last committed.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a user without stored subscription flags counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit() rather than apply(), so the write reaches storage before the method returns.
     * The annotation silences the lint warning about that choice.
     */
    @SuppressLint("ApplySharedPref")
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // The previous-exercise name and the current name come from the same string resource.
        // "Left" speaks the first, and finishing or "right" speaks the second.
        ejercicio0Name = getResources().getString(R.string.barra_m8_15);
        ejercicioName = getResources().getString(R.string.barra_m8_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_15);
        ejercicioGif = "barra_m8_15.gif";
        ejercicioVideo = "rQ8Frwc9Yb8";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF from assets into memory before handing it to the view. If the asset
        // can't be read, the IOException is swallowed and the screen runs without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imagenEjercicio = (ImageView) findViewById(R.id.ejer14);
        imagenEjercicio.setImageResource(R.drawable.ic_ejercicios);
        imagenEjercicio.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagenFondo = (ImageView) findViewById(R.id.image);
        imagenFondo.setImageResource(R.drawable.clases_b_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Pauses the countdown and opens the detail screen, passing title, description, GIF file
        // name and video id as extras. The timer is not restarted on return, so the user has to
        // press continue.
        final LinearLayout infoDet = (LinearLayout) findViewById(R.id.info);
        infoDet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides the outcome. When it is true the banner is hidden
        // whatever the other two flags hold, and otherwise a banner ad is requested.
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
        // Pause code
        TextView textUebungMacht = (TextView) findViewById(R.id.textPausa);
        textUebungMacht.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_14.this);
        // The rest length in seconds, which is 60. It sets the starting millis and the divisor
        // used to scale the progress bar.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill shrinks from the opposite end as the count falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, the starting length of the first timer.
        long millis = duration * 1000;


        // Pauses the countdown and the GIF, then shows the info dialog. Resuming is left to the
        // continue button.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;
                new DialogInfoWeider(Pause_14.this);
            }
        });
        // Ticks every 100 ms. The displayed seconds are truncated, so 59950 ms shows "59".
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to a 0–100 value. The divisor is 60 * 10 = 600, so
                    // 60000 ms gives 100, 30000 ms gives 50, and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on an active tick, so a later resume restarts from the last shown
                    // value.
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            // Runs only if the timer was never cancelled. It plays the whistle and speaks the
            // exercise name according to the two settings, then opens the exercise screen.
            public void onFinish() {

                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this screen together with the task's activities below
                // it, so back from the exercise screen does not return to this rest screen.
                finishAffinity();

            }
        }.start();
        // Shows the exit dialog and then pauses. The dialog's continue and close buttons only
        // dismiss it, leaving the countdown paused.
        ImageView imgButtonClose = (ImageView) findViewById(R.id.buttonClose);
        imgButtonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_14.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });
        // Pauses before opening the share chooser, so the rest time does not run out while the
        // user is sharing.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        // Resume handler, also triggered by onStart. It clears both flags before starting the
        // replacement timer so that the new timer's ticks run.
        ImageView imgButtonVorbereitung = (ImageView) findViewById(R.id.continuar);
        imgButtonVorbereitung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Starts from the last ticked value, not from the full 60 s. For example, a pause
                // at 42300 ms resumes with a 42300 ms timer.
                long millis = timeRemaining;

                // Cancels any older timer so two timers never drive the same views. Pressing
                // continue while already running therefore restarts from the last tick without
                // doubling the countdown.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so a resumed bar carries on from
                            // where it stopped instead of refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Like the first run, the whistle follows the "pito" setting and the voice the
                    // "voz" setting.
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        //next
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        // Pauses without cancelling. The timer stops on its next tick and timeRemaining keeps the
        // value to resume from.
        ImageView imgButtonPausa = (ImageView) findViewById(R.id.pausa);
        imgButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        // Sets both flags so the running timer cancels on its next tick instead of finishing and
        // opening a screen, then goes back to the previous exercise.
        ImageView imgButtonLeft = (ImageView) findViewById(R.id.left);
        imgButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // Skips the rest of the pause. Both flags stop the timer, and only this screen is
        // finished, unlike the finishAffinity() used when the countdown ends.
        ImageView imgButtonRight = (ImageView) findViewById(R.id.right);
        imgButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Interstitial Ads
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // Created with the application context and loaded once here. The close listener loads a
        // new ad after each one is dismissed.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF on every start. The countdown resumes only when onStop set resumeOnStart,
     * by clicking continue, which also speaks the "continue" text when voice is on.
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
     * Cancels only a countdown that is actually running and records that it should resume. An
     * already paused or cancelled screen stays as it was when it returns.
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
     * Replaces the default back behaviour. Back opens the exit dialog and pauses, and the screen
     * is never finished directly.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_14.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    //Interstitial Ads
    private void requestNewInterstitial() {
        // Each call builds a fresh request marking DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //banner
    private void setUpBottomBanner() {
        // Loads the banner before the listener is attached. Both listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Banner pause, resume and destroy follow the activity lifecycle. The null checks cover the
     * banner field being unset.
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

    //Cuadro de dialogo CerrarRutina
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown in the constructor, so creating the object is enough to
         * display it. Cancelable, so a tap outside or back dismisses it, like its close and
         * continue buttons.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imgButtonCloseDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imgButtonCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the level screen first, then shows an interstitial only when monthlyId
                    // is false.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled before finishing, so any tick still pending
                    // cancels the timer instead of updating the display.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog. The countdown stays paused until the continue button is
            // pressed.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
