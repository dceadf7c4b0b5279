/*
 * Runs a 45-second countdown for one exercise screen, showing the exercise name, an animated GIF
 * loaded from assets and a progress bar. When time runs out it optionally whistles and speaks,
 * then opens M4 and calls finishAffinity. The flags isPaused and isCanceled, shared by the button
 * handlers, the lifecycle methods and both timer callbacks, control the countdown: handlers only
 * set a flag, and the running timer cancels itself on its next tick. Continuar replaces the timer
 * with a new one seeded from timeRemaining, and onStop/onStart use resumeOnStart to park a running
 * countdown and restart it. A bottom banner ad and an interstitial ad are loaded unless the
 * monthly subscription flag in the private preferences file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by any control that halts or leaves the screen; the timer callbacks read it on each tick
     * and stop themselves when it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned; only the Continuar handler clears it, and onStop skips its
     * resume bookkeeping while it is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continuar seeds its replacement
     * timer from it, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupted a countdown that was still running, so onStart can tell a
     * system stop from a user pause.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;


    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, separate from
     * the default preferences holding the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a device with no saved purchase is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItem) {
        return getPreferenceObject().getBoolean(SubscribeItem, false);
    }

    /**
     * commit() writes to disk before returning, rather than in the background as apply() would.
     */
    public void saveSubscribeItemValueToPref(String SubscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(SubscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown stops at its next tick and does not restart by itself after the
                // dialog; only Continuar resumes it.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases4Nivel1Entreno1(P4.this);
            }
        });
        //Nombre de ejercicio
        ejercicio0Name = getResources().getString(R.string.z78);
        //Nombre de ejercicio
        ejercicioName = getResources().getString(R.string.z01);
        //Descripcion
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        //Gif
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView textNombre = (TextView) findViewById(R.id.titulo);
        textNombre.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if opening or reading throws, the catch leaves
            // the view without an image and startAnimation is never reached.
            byte[] bytes= IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {;
        }
        ImageView ejerciciosimg = (ImageView) findViewById(R.id.ejer4);
        ejerciciosimg.setImageResource(R.drawable.ic_ejercicios);
        ejerciciosimg.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView clasesimg = (ImageView) findViewById(R.id.image);
        clasesimg.setImageResource(R.drawable.clases_04);
        // The anonymous listener below captures these final copies, so it sends the values held at
        // this point.
        final String titulo = ejercicioName;
        final String  desc = ejercicioDesc;
        final String gif= ejercicioGif;
        final String  video= ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when the detail activity hides this one, onStop
                // leaves resumeOnStart false and the countdown stays paused on return.
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // get reference to the view itself
        mBottomBanner=findViewById(R.id.av_bottom_banner);

        // Visibility hinges on the monthlyId flag alone: when true the banner is hidden, the
        // nested checks only set the same GONE again, and when false setUpBottomBanner loads an ad
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        }else{
            // Reference to the AdView.
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(com.dalnetor.dumbbellandbarbellworkoutathome.R.string.preparate);

        // Default preferences hold the pito and voz switches that guard the whistle and the
        // speech; each reads as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds; both timers' progress math divides by duration * 10, so changing this value
        // rescales the bar as well.
        duration = Integer.parseInt("45");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value drains the bar from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the timer and the handlers that queue speech through it.
        ttsManager.init(this);


        // 45 * 1000 = 45000 ms in total, with a tick every 100 ms.
        long totalTime = duration * 1000; // Total time in milliseconds
        long interval = 100; // Timer tick interval in milliseconds

        countDownTimer = new CountDownTimer(totalTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A flag set between ticks takes effect on the next tick, which cancels instead of
                // updating, so timeRemaining keeps the value saved by the tick before.
                if (!isPaused && !isCanceled) {
                    // Update your timer UI here (textView, progressBar, etc.)
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 450, so 45000 ms gives 100, 22500 gives 50 and anything
                    // below 450 gives 0, a 0 to 100 scale of time left; the label truncates, so
                    // 44999 ms shows 44.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if paused or canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks this screen's exercise name when voz is on or unset.
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }
                progressBar.setProgress(0);
                // With the transition animation turned off and finishAffinity closing this
                // activity and those below it sharing its affinity, back from M4 does not return
                // here.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only gets opened here; its buttons decide whether the screen is left,
                // while isPaused holds the countdown meanwhile.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before the chooser keeps the countdown stopped while another app is in
                // front; on return onStop has left resumeOnStart false, so the user must tap
                // Continuar.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached from onStart through performClick, so an automatic resume speaks
                // the resume phrase too when voz is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    String speakString = text;
                    ttsManager.initQueue(speakString);
                }
                // Resume the timer and GIF animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start a new CountDownTimer with the remaining time
                long remainingTime = timeRemaining;
                // Cancelling first keeps two timers from ticking and writing timeRemaining at once
                // when Continuar is tapped while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update your timer UI here (textView, progressBar, etc.)
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if paused or canceled
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString =  ejercicioName;
                            ttsManager.initQueue(speakString);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the GIF right away, while the timer stops on its next tick; nothing else
                // changes, so Continuar picks up from timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    String speakString = text;
                    ttsManager.initQueue(speakString);
                }
            }
        });
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // This handler doesn't cancel the running timer, so this flag is the only thing
                // that stops it. Without it, onFinish would still open M4 after this screen has
                // closed.
                isCanceled = true;
                // Speaks ejercicio0Name rather than this screen's name before opening M3; finish()
                // closes only this activity, unlike the timer's finishAffinity.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicio0Name;
                    ttsManager.initQueue(speakString);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                // Same destination as the timer's finish, but without the whistle and with
                // finish() instead of finishAffinity, so activities under this one stay in the
                // task.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Loaded now so it may be ready when the exit button of the close dialog shows it; the
        // onAdClosed listener requests the next one after each close.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // This restarts the GIF whenever the screen comes back, for example from the detail screen.
        // A countdown paused by onStop resumes; one the user paused stays paused until Continuar is
        // tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the Continuar handler, which resets both flags and starts a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running gets parked; a user pause or an exit leaves resumeOnStart
        // false. Cancelling here stops ticks right away instead of waiting for the next tick to
        // see the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; like the close button it opens the exit dialog and holds the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog from its constructor, so creating an instance is the whole call.
     * Its close and continue buttons only dismiss it, leaving the countdown paused until the
     * screen's own Continuar button is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clears the task's activities with this affinity before starting C4N1E1; the
                    // interstitial is shown only when the monthly flag is false, and the countdown
                    // is already held by isPaused from whichever handler opened the dialog.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void setUpBottomBanner() {
        // Reached only when the monthly flag is false; the request carries the fixed DEVICE_ID as
        // a test device, and the listener set after loadAd has empty callbacks.
        AdRequest ebBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(ebBannerAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null only if the layout lacks the banner id; the banner is resumed, paused and destroyed
        // with the activity even when it is hidden for subscribers.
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void requestNewInterstitial() {
        // Builds a request with the same test device as the banner and loads it into the single
        // interstitial instance, once at creation and again after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
