/*
 * Shows an animated GIF from assets under a title and counts down 40 seconds on a text view and a
 * progress bar, then whistles and speaks according to preferences and replaces itself with M14.
 * Click listeners and lifecycle methods control the countdown only through the shared isPaused,
 * isCanceled and timeRemaining fields, which each tick reads and writes. Pausing sets isPaused so
 * the next tick cancels the timer, and continuing builds a fresh timer from the last recorded
 * timeRemaining. Subscription flags kept in a private preference file decide whether the bottom
 * banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Added as a test device on the ad requests built in requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preference file holding the subscription flags, separate from the
     * default preferences read for the whistle and voice settings.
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
     * Returns false when the product id was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref ( String productId , boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used to scale the remaining milliseconds into progress.
     */
    private int duration;

    /**
     * Set by every control that stops the countdown; the running timer reads it on its next tick
     * and cancels itself, so a stop takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; like isPaused it stops the timer on its next tick, and
     * onStop checks it so no resume is scheduled.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds recorded by the last running tick; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running timer, so onStart resumes it once by clicking
     * the continue button.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken by the left button before moving to M13.
     */
    String egName0;
    /**
     * Shown as the title, passed to the detail screen, and spoken when the countdown finishes or
     * the right button is pressed.
     */
    String egName;
    String egDesc;
    String egGif;
    String egVideo;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        egName0 = getResources().getString(R.string.z95);
        egName = getResources().getString(R.string.z76);
        egDesc = getResources().getString(R.string.Desc_z76);
        // Asset file name read below and also passed to the detail screen as the gif extra.
        egGif = "z76.gif";
        // Passed unchanged to DetailActCls as the video extra.
        egVideo = "5P_54Ds7-D4";
        ((TextView) findViewById(R.id.titulo)).setText(egName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array because GifImageView is fed bytes rather than a
        // stream.
        try {
            // Load GIF from assets folder
            InputStream inputStream = getAssets().open(egGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ic_ejercicios3 = findViewById(R.id.ejer14);
        ic_ejercicios3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ic_ejercicios3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous listener below can capture them.
        final String titu = egName;
        final String des = egDesc;
        final String g = egGif;
        final String v = egVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; because isPaused is already true when
        // onStop runs, no automatic resume is scheduled and the user must press continue on
        // return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent editIntent = new Intent(P14.this, DetailActCls.class);
                editIntent.putExtra("titulo", titu);
                editIntent.putExtra("desc", des);
                editIntent.putExtra("gif", g);
                editIntent.putExtra("video", v);
                startActivity(editIntent);
            }
        });

        // Set up the bottom banner ad at the bottom of the activity
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is saved as true; an ad is requested only
        // when that flag is false.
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

        //Texto
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so its fill is drawn from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms; the int product is widened to long afterwards and stays far inside
        // int range for this duration.
        final long totalTimeInMillis = duration * 1000;

        // Botón de info ejercicio
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and opens the info dialog; resuming relies on the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4NoEquip(P14.this);
            }
        });

        // Start the countdown timer
        countDownTimer = new CountDownTimer(totalTimeInMillis , 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A flag set elsewhere stops the timer here, and timeRemaining keeps the value
                // from the last running tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows 39 and the display reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 400, so 40000 ms gives 100 and 20000 ms gives 50: progress
                    // runs from 100 down to 0 across the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // Whistle and voice are each on by default when their preference is missing.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String egName = P14.this.egName;
                    ttsManager.initQueue(egName);
                }
                progressBar.setProgress(0);
                Intent editIntent = new Intent(P14.this, M14.class);
                startActivity(editIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so M14 starts without them behind it.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor; pausing here keeps the countdown
                // stopped while it is open.
                new P14.DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // Pauses before opening the system chooser, which offers every app that accepts a
            // plain-text ACTION_SEND.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Botón de Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Any older timer is canceled first so at most one timer updates the views, then a new 100
        // ms timer starts from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before start, or the new timer's first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // If the last running tick saw 23450 ms, the new timer runs 23450 ms and first
                // displays 23.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100 ) {
                    @Override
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
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String egName = P14.this.egName;
                            ttsManager.initQueue(egName);
                        }
                        progressBar.setProgress(0);
                        Intent editIntent = new Intent(P14.this, M14.class);
                        startActivity(editIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botón de pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            // Only sets the flag; the timer stops on its next tick and the remaining time stays in
            // timeRemaining for continue.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });

        // Botón right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            // Skips ahead to M14 without waiting; isCanceled stops the timer on its next tick and
            // keeps onStop from scheduling a resume, and finish closes only this activity.
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String egName = P14.this.egName;
                    ttsManager.initQueue(egName);
                }
                Intent editIntent = new Intent(P14.this, M14.class);
                startActivity(editIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            // Goes back to M13 after speaking egName0; otherwise behaves like the right button.
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String egName = P14.this.egName0;
                    ttsManager.initQueue(egName);
                }
                Intent editIntent = new Intent(P14.this, M13.class);
                startActivity(editIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first load during creation so an ad can be ready by the time the exit dialog
        // is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including the first start,
        // whether or not the countdown is running.
        gifImageView.startAnimation();
        // resumeOnStart is only true after onStop interrupted a running timer; clearing it first
        // makes the resume happen once, and performClick reuses the continue logic including its
        // spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted; a timer already paused by a control stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled now rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving; dismissing the dialog leaves
        // the countdown paused until continue is pressed.
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds an untitled dialog on a transparent window background and shows it from the
         * constructor; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Starts Cl4Act, shows the interstitial only when the monthly flag is false, sets
                // isCanceled so onStop schedules no resume, and finishes this activity.
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Cl4Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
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

    /**
     * Builds a request with DEVICE_ID as a test device and loads it into the interstitial; called
     * at creation and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same test-device request; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // The null check covers findViewById having found no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner ad activity while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
