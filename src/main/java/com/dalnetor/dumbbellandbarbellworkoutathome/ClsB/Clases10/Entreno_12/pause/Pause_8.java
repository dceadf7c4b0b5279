/*
 * Runs a 60-second rest countdown shown before one exercise of a workout sequence, with an
 * animated asset GIF, a reversed progress bar, spoken cues and ads. onCreate builds the screen,
 * starts a CountDownTimer that ticks every 100 ms, and wires buttons that flip the shared isPaused
 * and isCanceled flags. A running timer stops itself on its next tick once either flag is set, and
 * Continue builds a fresh timer from timeRemaining, which every live tick updates. When a timer
 * finishes it plays a whistle and speaks the exercise name if enabled, then opens MainActivity8.
 * onStop and onStart pause the countdown and replay Continue across backgrounding.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen before the exercise opened by MainActivity8; the left button goes back to
 * MainActivity7 instead.
 */
public class Pause_8 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding subscription booleans; the "pito" and "voz"
     * sound settings come from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // workout data
    String ejercicio0Name;
    /**
     * Shown as the title, spoken when the countdown ends or the right button is pressed, and
     * passed to the detail screen; ejercicio0Name is spoken by the left button.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name read in onCreate and also passed as the "gif" extra to DetailActCls.
     */
    String ejercicioGif;
    /**
     * Passed unchanged as the "video" extra to DetailActCls.
     */
    String ejercicioVideo;
    // UI Elements
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    // data
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds, also the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;
    /**
     * Milliseconds left at the last live tick; Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can resume it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Shown to non-subscribers when they leave through the close dialog; reloaded after each
     * close.
     */
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the interstitial and banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 opens the file privately for this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so ads stay on until a true value is saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * Builds the UI and starts the first countdown; every listener below reads the fields set
     * here, so their order matters only in that the timer and flags exist before any click.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        //Setup workout data
        ejercicio0Name = getResources().getString(R.string.man_m1_4);
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        //Cambiare el nombre del gif de acuerdo con los ejercicios que salgon del folder ASSETS

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before the view gets it; on an IOException the view
        // simply shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }




        ImageView imgEjercicios = (ImageView) findViewById(R.id.ejer8);
        imgEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer8 icon with colorRojo using SRC_IN, so only its shape keeps the colour.
        imgEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imges = (ImageView) findViewById(R.id.image);
        imges.setImageResource(R.drawable.clases_b_01);

        // Final copies are needed because the anonymous listener captures them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Setting isPaused stops the countdown while the detail screen is open, and
                // because the flag is already set, onStop will not schedule an auto-resume; the
                // user must press Continue on return.
                isPaused = true;
                Intent intent9 = new Intent(Pause_8.this, DetailActCls.class);
                intent9.putExtra("titulo",titu);
                intent9.putExtra("desc",des);
                intent9.putExtra("gif", gifName);
                intent9.putExtra("video", videoId);
                startActivity(intent9);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the inner checks
        // return; if the monthly flag is false the banner loads regardless of the biyearly and
        // yearly flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPrep = (TextView) findViewById(R.id.textPausa);
        textPrep.setText(R.string.preparate);
        //Setup preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timerPref = "60";
        // Fixed at 60 seconds; multiplied by 1000 below, the timer gets 60000 ms.
        duration = Integer.parseInt(timerPref);

        //Setup progressbar and flip it 180 degree
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as the countdown runs.
        progressBar.setRotation(180);

        //Setup text view
        textView = (TextView) findViewById(R.id.timer);

        //Setup Text to Speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //calculate time
        long seconds = duration * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself in its constructor; the countdown stays stopped until
                // Continue is pressed.
                DialogInfoWeider infoDialog = new DialogInfoWeider(Pause_8.this);

            }
        });




        //Setup countdownTimer
        countDownTimer = new CountDownTimer(seconds, 100) {

            // This is called every interval (every 100 ms)
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how pause, left, right and exit all stop this
                // timer; no tick after that point updates timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, so 59950 ms displays "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600: 60000 ms gives 100, 30000 ms gives 50,
                    // and values near the end give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            // This is called when the countdown ends.
            public void onFinish() {

                // Both sound settings default to true when never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it with the same affinity, so back from
                // MainActivity8 does not return here.
                finishAffinity();
            }
        }.start();
        //Button events
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog displays itself on construction; pausing here keeps the timer still
                // while it is open.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text message through the system chooser; the timer is paused
                // first so it does not finish while the chooser is open.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" +
                        "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the continue phrase only when voice is enabled, then restarts animation
                // and clears both flags before the new timer starts ticking.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Setup countdownTimer
                if (countDownTimer != null) {
                    // Cancels any existing timer so two timers never tick together and both reach
                    // onFinish.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, and the same progress formula keeps the bar
                // continuous, e.g. resuming at 30000 ms starts at 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // This is called every interval (every 100 ms)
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

                    // This is called when the countdown ends.
                    public void onFinish() {
                        // Same finish sequence as the first timer: optional whistle and spoken
                        // name, then MainActivity8 with no transition animation.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer notices it on its next tick and cancels
                // itself, keeping timeRemaining at the last value shown.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the timer and prevents onStop from scheduling a resume;
                // finish closes only this screen, unlike onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest and opens MainActivity8 directly, with the same flag handling as
                // the left button.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created with the application context and loaded once immediately at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad after each close so a later show has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF and, if onStop interrupted a running countdown, resumes through the
     * Continue handler, which also speaks the continue phrase when voice is on.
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
     * Only a running countdown is marked for auto-resume; one paused by the user stays paused
     * after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action with the close-confirmation dialog and pauses the countdown
     * meanwhile.
     */
    public void onBackPressed() {
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Confirmation dialog built and shown entirely in its constructor; the close and continue
     * buttons only dismiss it, so the countdown stays paused until Continue on the main screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Returns to the routine's overview screen before closing this one.
                    Intent inten = new Intent(getApplicationContext(), Clase10ActivityEntreno12.class);
                    startActivity(inten);

                    // The interstitial is shown only when the monthly flag is false; the inner
                    // lookups do not affect what happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen as left so the countdown stops and onStop does not schedule
                    // a resume.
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
     * Builds an ad request with the test device registered and loads it into the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; the listener overrides only call their super methods.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }


        });
    }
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
}
