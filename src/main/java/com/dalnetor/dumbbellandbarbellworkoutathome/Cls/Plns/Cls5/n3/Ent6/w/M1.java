/*
 * Runs one timed exercise screen: it shows the exercise name, a GIF read from assets and a
 * 45-second countdown that updates a seconds label and a progress bar every 100 ms. When the
 * countdown ends it plays a whistle and speech according to preferences and moves on to P2. The
 * timers, button handlers and lifecycle methods coordinate only through isPaused, isCanceled,
 * timeRemaining and resumeOnStart: controls set the flags, a running timer cancels itself on its
 * next tick, and the continue button builds a new timer from timeRemaining. onStop and onStart
 * reuse that continue path to resume a countdown that was running when the screen was hidden. A
 * banner and an interstitial ad are used unless a monthly subscription flag is stored, and the
 * exit dialog shows the interstitial before finishing.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts or leaves the exercise; a running timer checks it on
     * each tick and cancels itself, so a pause takes effect within one 100 ms tick rather than at
     * once.
     */
    private boolean isPaused = false;
    /**
     * Set when the user skips or starts to leave the exercise; like isPaused it stops the timer,
     * and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value. It stays 0 until a first tick has been recorded.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart restarts it only in
     * that case.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; the timer runs for duration * 1000 ms and the progress formula
     * divides by duration * 10.
     */
    private int duration;
    private TextView textView;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioNext;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;

    private AdView mBottomBanner;

    // Define a constant for the device ID used to create the test ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    /**
     * Preference file holding the subscription flags, separate from the default preferences that
     * hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

    /**
     * Returns false for any key never saved, so a user with no stored flag is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously; its returned success flag is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonClaseInfo;
        buttonClaseInfo = findViewById(R.id.buttonInfoClases);
        buttonClaseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog class is the whole action, and the local reference is
                // not used afterwards; isPaused makes the running timer cancel itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno6 dialog = new DialogInfoClases5Nivel3Entreno6(M1.this);
            }
        });


//-----INITIALISE EXERCISE DATA------------------------
        //assign variables
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        // ejercicioNext is spoken after the pausa string when the countdown ends or the exercise
        // is skipped.
        ejercicioNext = getResources().getString(R.string.z02);


        ImageView Image;
        int Path = R.drawable.clases_05;
        Image = findViewById(R.id.image);
        Image.setImageResource(Path);

        TextView Titulo;
        String Name = ejercicioName;
        Titulo = findViewById(R.id.titulo);
        Titulo.setText(Name);

//Show Gif Animation
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is caught, no bytes are set and
        // the animation is not started; later start and stop calls on the view still run.
        byte[] bytes = null;
        try {
            String gif_name = ejercicioGif;
            InputStream stream = getAssets().open(gif_name);
            bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

//Variable YouTube Video detail info------------------
        final String title = ejercicioName;
        // Final copies so the anonymous info listener can capture them and pass them as extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

//IMAGE---------------------------------------
        ImageView UrlImage;
        int UrlPath = R.drawable.ic_tool_8;
        UrlImage = findViewById(R.id.ejer1);
        UrlImage.setImageResource(UrlPath);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is set before the detail screen covers this one, so onStop sees a
                // paused timer, leaves resumeOnStart false, and the user must press continue on
                // return.
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Default preferences hold the "voz" switch that gates speech and the "pito" switch that
        // gates the whistle, each read with a default of true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds, so one progress unit is 45 * 10 = 450 ms.
        duration = Integer.parseInt("45");


//AD----------------
//Find Bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // monthly subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Reached only when the monthly flag is true; the nested biyearly and yearly checks
            // repeat the same GONE call, so the monthly flag alone decides whether the banner is
            // hidden.
            mBottomBanner.setVisibility(View.GONE); // Make ad gone
            // biyearly subscription
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE); // Make ad gone

                // yearly subscription
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE); // Make ad gone
                }
            }
        } else {
            // Any user without the monthly flag, including one with only a biyearly or yearly
            // flag, gets the banner loaded.
            setUpBottomBanner();

        }


        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer exists; otherwise its first tick
                // would see a stale flag and cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Stops an earlier timer before a replacement starts, so two timers never update
                // the label together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Runs for the saved remainder, e.g. 30000 ms after a pause at 30 s, ticking every
                // 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // adjust the milliseconds
                    @Override
                    public void onTick(long milliUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, e.g. 29950 ms shows 29.
                            textView.setText(String.valueOf(milliUntilFinished / 1000));
                            // Progress is 100 at the full length and falls linearly: 45000 / 450 =
                            // 100, and 22500 / 450 = 50.
                            int progress = (int) (milliUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milliUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but still before any click can be
                // dispatched, so it exists here.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();

                isPaused = true;
                // Unlike the close button this also sets isCanceled, so onStop will not arm a
                // resume if the app is backgrounded while the dialog is open.
                isCanceled = true;
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer on its next tick. Unlike onCountdownFinish, no
                // whistle plays and this activity is not finished, so it stays beneath P2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pause + next);
                }

                Intent i = new Intent(M1.this, P2.class);
                startActivity(i);
                overridePendingTransition(0, 0); // disable animation

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                // Only isPaused is set; the dialog's stay options just dismiss it, so the
                // countdown resumes only through the continue control.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before handing off to the system share chooser with a plain-text link to
                // the app's store listing.
                isPaused = true;

                // create the send intent
                Intent shareIntent =
                        new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // start the chooser for sharing
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it drains from the opposite end as progress
        // falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Created after the listeners are registered but within onCreate, before the first tick or
        // click can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer runs the full 45000 ms; its callbacks match the continue button's timer,
        // and both end in onCountdownFinish.
        countDownTimer = new CountDownTimer(duration * 1000, 100) { // adjust the milliseconds
            public void onTick(long milliUntilFinished) {
                // A tick that finds either flag set cancels this timer without touching
                // timeRemaining, so the value from the last unpaused tick is kept.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(milliUntilFinished / 1000));
                    int progress = (int) (milliUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milliUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //AD INTERSTITIAL-----------
        // Prepare the Interstitial Ad Activity.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is loaded after each close so one is ready if the interstitial is shown
                // again.
                requestNewInterstitial();
            }
        });

        // Load Full-screen ad
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate, and restarts the GIF
        // even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click reuses its logic: flags cleared, a new timer from
            // timeRemaining, and the continue announcement if speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resumption; a countdown the user had already
        // paused stays paused when the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The constructor builds and shows a dialog offering to leave this screen or stay; callers
     * keep the instance only for that side effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it too; like the close icon and the stay button, that
            // leaves the timer paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // C5N3E6 is started before the interstitial is shown and before this activity
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), C5N3E6.class));
                    // monthly subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // biyearly subscription
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // yearly subscription
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // Shown only when the monthly flag is false; the nested checks above take
                        // no action, so only that flag suppresses the interstitial.
                        mInterstitialAd.show();
                    }
                    // The timer is canceled after C5N3E6 is started. The dialog is then dismissed
                    // and this activity finished.
                    isCanceled = true;

                    // isCanceled, set just above, keeps the timer stopped and onStop from arming
                    // resumeOnStart while the activity finishes.
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same dialog as the close button and pauses
        // without cancelling.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached from either timer's onFinish; it zeroes the bar, plays the whistle and speaks the
     * pausa string followed by the next exercise name, each only if its switch is on, then
     * replaces this screen with P2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pause + next);
        }

        Intent i = new Intent(M1.this, P2.class);
        startActivity(i);
        overridePendingTransition(0, 0); // disable animation
        // Unlike the skip button, finishing here removes this activity, so back from P2 does not
        // return to it.
        finish();
    }


// AD Bottom Banner Admob -----------------------------------------------

    private void setUpBottomBanner() {
        // Build request for device for generating a test ad
        // TEST DEVICE ------------------------------
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load bottom banner with request
        mBottomBanner.loadAd(adRequest);

        // Set ad listener for bottom banner view
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate even when it is hidden for subscribers, so these
        // forwarding calls reach it in both cases.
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

// Full-screen ad function-------------

    private void requestNewInterstitial() {
        // Each interstitial request lists DEVICE_ID as a test device, the same as the banner
        // request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //end class
}
