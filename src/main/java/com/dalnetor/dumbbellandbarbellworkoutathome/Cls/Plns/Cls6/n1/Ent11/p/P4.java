/*
 * Runs one timed exercise step of a workout sequence. It plays the exercise GIF from assets and
 * counts 45 seconds down on a text label and a rotated progress bar, then hands off to M4 with an
 * optional whistle and spoken exercise name. Pause, the close dialog, the back key, share and the
 * info screens stop the GIF and set isPaused, and each tick of a running timer cancels that timer
 * once isPaused or isCanceled is set. Resuming builds a fresh timer from timeRemaining, the value
 * saved by the last live tick, and onStop and onStart use resumeOnStart to pause on leaving the
 * screen and resume on return. Subscription flags read from a private preference file decide
 * whether the banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The anonymous listeners and timers below all read and write these same fields, so the pause
 * flags act on whichever timer is currently running.
 */
public class P4 extends AppCompatActivity {

    /**
     * Speech helper created in onCreate and used for every spoken cue.
     */
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Name spoken when going back to M3, read from a string resource in onCreate.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the base of the progress divisor, so the bar value starts
     * at 100 for any duration.
     */
    private int duration;

    // AdMob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Pref
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * A running timer checks this and isCanceled on each tick and cancels itself once either is
     * true, so a pause takes effect on the next 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this step by back, next or exit in the close dialog, and cleared again by
     * continuar.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continuar restarts from
     * this value, not from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to stop a running countdown, so onStart resumes that one
     * while a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    // SharedPreferences
    private SharedPreferences getPreferenceObject() {
        // Private preference file that holds the subscription flags, separate from the default
        // preferences that hold the "pito" and "voz" switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // SharedPreferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call opens the file again and returns a new editor, so a batch of changes has to go
        // through one editor.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    // subscribe
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Missing keys read as false, so a device that never stored a subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    // savePref1
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        // commit writes synchronously on the calling thread, and its success result is dropped.
        getPreferenceEditObject()
                .putBoolean(itemId, purchased)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and start a
        // second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //// DIALOG
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the class info dialog pauses the timer; nothing here clears isPaused, so
                // the user resumes with continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(P4.this);
            }
        });

        //// EJERCICIO 0
        ejercicio0Name = getResources().getString(R.string.z38);

        //// EJERCICIO 1
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // File name under assets, loaded into the GIF view below and also passed to the detail
        // screen.
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        //// ACTIVITY TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //// VER GIF
        // Source GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed over as bytes; if the asset cannot be
        // opened or read, the view stays without animation and setup carries on.
        try {
            // Source ejercicio
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //// INDICADOR
        // Ejercicio
        ImageView ejercicio4 = findViewById(R.id.ejer4);
        // Marks this step's place in the row of step indicators by tinting its icon red.
        ejercicio4.setImageResource(R.drawable.ic_ejercicios);
        ejercicio4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //// IMAGE FORMAL
        // Imagen principal
        ImageView imageCuerpo = findViewById(R.id.image);
        imageCuerpo.setImageResource(R.drawable.clases_06);

        //// DIALOG EJERCICIO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets title, description, GIF file name and video id under the
                // keys "titulo", "desc", "gif" and "video"; the timer stays paused when the user
                // comes back.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //// ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is loaded.
        boolean mysubscription1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (mysubscription1) {
            mBottomBanner.setVisibility(View.GONE);
            boolean mysubscription2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (mysubscription2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean mysubscription3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (mysubscription3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //// TEXT PREPARATE
        TextView textPrepare = findViewById(R.id.textPausa);
        textPrepare.setText(R.string.preparate);

        //// TIMER
        // Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Timer
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);

        /*Rotate the Progress Bar*/
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //// LEER EN VOZ ALTA
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //// COUNTDOWN
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44,900 ms left shows "44" and the last second
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is the milliseconds per progress point: with 45 s it is 450,
                    // so 45,000 ms left gives 100 and 22,500 ms gives 50.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how pause and cancel stop this timer;
                    // timeRemaining keeps its last unpaused value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Timer finish
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Leer en voz alta
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                progressBar.setProgress(0);
                // Go to Activity
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                P4.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so going back from M4 does not return here.
                finishAffinity();
            }
        }.start();

        //// BUTTON CLOSE
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //// BUTTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //// CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Spoken resume cue, only when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }
                // Clearing both flags lets the new timer's ticks run. Any earlier timer is
                // cancelled below first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancels the previous timer so an earlier one still running cannot keep
                    // updating the label alongside the new one.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining; the progress divisor still uses the full duration, so
                // the bar carries on from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause or canceled
                            cancel(); // Cancels the timer for the current activity
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same hand-off to M4 as the first timer, with the whistle and the name
                        // following "pito" and "voz".
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        P4.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();


            }
        });
        //// PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sets the pause flag only; the running timer stops itself on its next tick and
                // timeRemaining keeps the value it had.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);
                }
            }
        });
        //// BACK ACTIVITY
        ImageView backPrevious = findViewById(R.id.left);
        backPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the running timer on its next tick, so this step's countdown
                // cannot reach onFinish and open M4 after leaving for M3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }
                Intent mIntent = new Intent(P4.this, M3.class);
                startActivity(mIntent);
                P4.this.overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });
        //// NEXT ACTIVITY
        ImageView nextEjercicio = findViewById(R.id.right);
        nextEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead speaks this step's exercise name, the same cue a finished
                    // countdown gives.
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                Intent mIntent = new Intent(P4.this, M4.class);
                startActivity(mIntent);
                P4.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare the Interstitial Ad (Ad2)
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad loading for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return, even while the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar reuses its code: it clears both flags, speaks the resume cue if
            // "voz" is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and flagged for resume; one the user paused or left
        // is not touched.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly so the countdown stops at once instead of waiting for its next
            // tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // custom dialog
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the workout, built and shown entirely by its constructor, so
     * callers only create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            // hide to default title for Dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it, the same as the close icon and the
            // continue button; none of these clears the pause.
            dialog.setCancelable(true);

            // Set Transparent Background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // inflate the custom dialog layout
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // set values for custom dialog components - image and buttons
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears this activity and those below it with the same affinity, then opens
                    // the workout screen Clase6Nivel1Entreno11.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                    // As with the banner, only the monthly flag decides: the interstitial is shown
                    // only when it is false.
                    boolean mysubscription1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (mysubscription1) {
                        boolean mysubscription2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (mysubscription2) {
                            boolean mysubscription3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Keeps any pending tick from running the timer on; the pause flag was already
                    // set when the dialog opened from the close button or the back key.
                    isCanceled = true;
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


    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Runs only when the monthly flag is false; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // Create Ad Request and set AdView
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background
        mBottomBanner.loadAd(adRequest);
        // Set AdMob Listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        if (mBottomBanner != null) {
            // The banner follows the activity's resume, pause and destroy; the null check covers a
            // layout that has no banner view.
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
