/*
 * Runs one timed exercise screen: it shows a title, a looping GIF read from the app assets, and a
 * 40-second countdown that drives a numeric label and a progress bar. The play, pause, back and
 * close buttons share the isPaused, isCanceled and timeRemaining fields with the timer callbacks.
 * Pausing lets the next tick cancel the running timer, and play builds a fresh timer from the
 * saved remainder. Spoken cues depend on the "voz" preference and the end whistle on "pito". A
 * bottom banner is set up and an interstitial is shown on exit only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Built and initialised near the end of onCreate; the play, pause and finish paths use it to
     * speak.
     */
    private TTSManager ttsManager = null;

    /**
     * Length of the exercise in seconds; both timers and the progress formula depend on it.
     */
    private int duration;
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;

    /**
     * Set by every pause-like action; the next timer tick sees it and stops instead of updating
     * the views.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise so that any later tick stops the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the views; play restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Default shared preferences holding the "voz" and "pito" switches, which are separate from
     * the PREF_FILE store.
     */
    private SharedPreferences sharedPref;

    /**
     * Name of the private preference file where subscription flags are kept under their item ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    // user Subscription
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // for edit the prefs object
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the flag was never saved, so a user with no stored purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeColumnId) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeColumnId, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeColumnId, boolean value) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(subscribeColumnId, value).commit();
    }

    // preferences END

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait for the whole exercise.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // All exercise content is fixed here; only these four values tie the screen to one
        // exercise.
        ejercicioName = getResources().getString(R.string.z105);
        ejercicioDesc = getResources().getString(R.string.Desc_z105);
        ejercicioGif = "z105.gif";
        ejercicioVideo = "Yas0kF33MVE";


        final TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into a byte array before being handed to the view; if the read
        // throws, the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies let the info listener below capture the exercise content.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            Intent i = null;
            @Override
            public void onClick(View view) {

                // Opening the detail screen halts the animation and sets the pause flag, so the
                // countdown stops on its next tick.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                i = new Intent(M15.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);

        // Must be assigned before the first timer finishes or any voice button is pressed, since
        // those paths read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Forty seconds; with the 1000 multiplier below this gives a 40000 ms countdown.
        duration = Integer.parseInt("40");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening this view also leaves the timer paused until play is pressed.
                new DC1ActM6(M15.this);
            }
        });

        //Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome here: when it is true the banner is hidden,
        // and otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //setup Ads
            setUpBottomBanner();
        }

        ImageView botonPlay = (ImageView) findViewById(R.id.continuar);
        botonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before being replaced, so two timers never write to
                // the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last saved remainder, e.g. 23400 ms if the pause came at that
                // tick, keeping the same 100 ms interval.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remainder to 0–100 for a 40-second run: 20000 / (40 × 10)
                            // = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the timeRemaining variable
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that finds the screen paused or cancelled stops this timer;
                            // resuming depends on play building a new one.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues are on by default when the preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView botonPause = (ImageView) findViewById(R.id.pausa);
        botonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                isPaused = true;
            }
        });

        ImageView botonLeft = (ImageView) findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that the current timer stops before this screen is
                // replaced by P15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String end = ejercicioName;
                    ttsManager.initQueue(speech + end);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the next screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The variable is reused to hide the forward button, which this screen does not offer.
        botonLeft = (ImageView) findViewById(R.id.right);
        botonLeft.setVisibility(View.GONE);

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the countdown while it is open.
                new M15.DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Share APP with other --------------------------------
                Intent sendIntent = new Intent();
                // Sends a plain-text store link through the system chooser; the countdown is
                // paused first.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
                // Share APP END --------------------------------
            }
        });

        // Get the progress bar and text view from the layout file
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotate the progress bar to start from the top
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        // Must run before any initQueue call; the play, pause, back and finish paths all assume it
        // is ready.
        ttsManager.init(M15.this);


        // Initialize a new CountDownTimer instance
        final long startTime = duration * 1000; // total time in milliseconds
        // Ten ticks per second keep the progress bar smooth, while the label changes only once per
        // second.
        final long interval = 100; // time interval in milliseconds

        countDownTimer = new CountDownTimer(startTime, interval) {
            public void onTick(long millisUntilFinished) {
                // This method is called on each tick of the timer
                if (!isPaused && !isCanceled) {
                    // Update the text view with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the timeRemaining variable
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, without waiting for play.
        countDownTimer.start();


        // Created once per screen; its listener below reloads it after each close, so a show on
        // exit can find a loaded ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Load the next interstitial once the current one is closed
            @Override
            public void onAdClosed() {
                // Requests the next ad as soon as the current one is dismissed.
                requestNewInterstitial();
            }
        });

        // Requests the first ad at creation so that one may be ready by the time the user leaves.
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it restarts when the screen becomes visible and stops
        // in onStop.
        gifImageView.startAnimation();

    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key is replaced by the exit confirmation instead of closing the screen at once.
        new M15.DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers only create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back closes only the dialog, and the countdown stays
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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

                    // Opens the routine list before finishing this screen, so the user lands there
                    // and not on an earlier screen.
                    startActivity(new Intent(getApplicationContext(), C1ActM6.class));

                    // Interstitial-Ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }

                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // Stops any timer that is still ticking before finish() tears the screen down.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Closes the dialog only; the user must press play to resume the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


// Progressbar code

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Called by whichever timer reaches zero; it resets the bar and label, stops the GIF, and
     * plays the cues that are enabled.
     */
    private void onCountdownFinish() {
        // This code will be executed when the countdown finishes
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle is on by default, like the voice.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.end);
            ttsManager.initQueue(speech);
        }

    }

    // advertisement----------------------------------------------
    private void setUpBottomBanner() {
        // The request is tagged with the same test device as the interstitial.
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

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is looked up in onCreate whether or not ads are set up, so the check is
        // a guard in case the lookup fails.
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
        // Cancelling here stops ticks from touching the views after the screen is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds a new request each time, because it is called both at creation and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // advertisement end-------------------------------------------------------
}
