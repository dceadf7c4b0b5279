/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF loaded
 * from assets, and a 20-second countdown drawn as seconds text and a progress bar. A
 * CountDownTimer ticks every 100 ms while the shared isPaused and isCanceled flags are both false.
 * Pausing makes the next tick cancel that timer, and play builds a fresh timer from the saved
 * timeRemaining. When the countdown ends, or the right arrow is pressed, the screen moves to P6;
 * the left arrow moves to P5, and closing goes through a confirmation dialog. Voice prompts and a
 * whistle follow toggles in the default preferences, while subscription flags in a separate
 * preference file decide whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.DialogInfoClases6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences used for the sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built here, both for the banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Exercise data set in onCreate from string resources and literals, then reused for the title,
     * the detail screen extras and the spoken prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;



    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    private int duration;

    /**
     * Shared by every timer instance and click handler: while either flag is true, the next onTick
     * cancels the running timer instead of updating the UI.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused; play restarts the countdown
     * from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart resumes it; a countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;



    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Opens the same file as getPreferenceObject, so flags written here are read back by
     * getSubscribeItemValueFromPref.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored subscription flag is treated as not
     * subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the value is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and reset the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the next tick cancel the timer; the
                // countdown continues only when play is pressed again.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno13(M5.this);


            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);

        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        ejercicioNext = getResources().getString(R.string.z15);

        ImageView imgImg = (ImageView) findViewById(R.id.image);
        imgImg.setImageResource(R.drawable.clases_06);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // A failed asset read is caught here and the GIF view is left without content; the rest of
        // the screen still sets up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture the values it puts into
        // the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer5;
        ejer5 = (ImageView) findViewById(R.id.ejer5);

        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = (LinearLayout)findViewById(R.id.info);

        layoutInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(M5.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);



            }});



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Length of the step in seconds; it also scales the progress math, so changing it changes
        // both the timer length and the bar divisor.
        duration = Integer.parseInt("20");



        // init the banner at the bottom.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // hide the banner if the user has the monthly subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides here: when it is true the banner is hidden whatever
            // the other two flags hold, and when it is false the banner is loaded.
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

        ImageView play = (ImageView)findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Play restarts the GIF and clears both flags before building a new timer, because
                // a tick from the new timer would cancel it again if either flag were still set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A timer that is still running is cancelled first, so a second press of play does
                // not leave two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down from timeRemaining, the value saved at the last tick
                // that ran before the pause.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms left gives 100,
                            // 10000 gives 50, and 0 gives 0; the bar therefore shows the share of
                            // the step still left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // update timeRemaining field
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancel current timer
                        }
                    }


                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice prompt plays when the "voz" toggle is on, and also when it was never
                // saved, because the default is true.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak_text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak_text);
                }
            }
        });


        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String speak_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak_text);
                }

                // Only the flag is set; the timer is stopped by its own next tick, which checks
                // the flag.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving makes any pending tick cancel the timer
                // instead of writing to views of a screen that is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak_text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(speak_text);
                }

                Intent i = new Intent(M5.this, P5.class);
                startActivity(i);
                // Passing 0, 0 turns off the transition animation, and finish removes this screen,
                // so Back from P5 does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak_text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(speak_text);
                }

                Intent i = new Intent(M5.this, P6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView salir = (ImageView)findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the timer is paused here
                // and only resumes when the user presses play.
                new M5.DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });





        // Share intent clicklistener
        ImageView share = (ImageView)findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Rotated 180 degrees, so the bar fills from the opposite side as progress falls from 100
        // to 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts; the click handlers and onCountdownFinish call
        // initQueue on this instance.
        ttsManager = new TTSManager();
        ttsManager.init(M5.this);



        // Starts counting as soon as the screen is created: 20 seconds becomes 20000 ms, ticking
        // every 100 ms.
        long millisInFuture = duration * 1000; // convert seconds to milliseconds
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // update timeRemaining field
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how pause and leaving the screen take
                    // effect; timeRemaining keeps its last value for the next play.
                    cancel(); // cancel current timer
                }
            }


            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // prepare interstitial ad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // set the ad unit id and request new interstitial ads
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, another one is requested, so one is loading for
        // the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so resuming happens once per stop and start; the
        // click runs the play handler, which restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; if the user had already paused
        // or left, resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave right away; it opens the same close dialog as the close button and
        // pauses the countdown.
        M5.DialogCerrarRutina dialog = new M5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Runs from either timer's onFinish: it empties the bar, plays the whistle and the voice
     * prompt according to "pito" and "voz" (both default true), then opens P6 without animation
     * and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String speak_text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(speak_text);
        }




        Intent i = new Intent(M5.this, P6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();


    }


    /**
     * The two listener callbacks are empty, so loading or closing the banner changes nothing else
     * on this screen.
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

        // The banner is assigned in onCreate even when it is hidden, and the null check covers the
        // case where it is not yet set.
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


    // Loads a new interstitial ad.
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for quitting the workout; creating it shows it, and the dialog can also
     * be dismissed with Back or an outside touch since it is cancelable.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                public void onClick(View v) {
                    // Opens the Clase6Nivel2Entreno13 screen before this one finishes.
                    startActivity(new Intent(getApplicationContext(), com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.Clase6Nivel2Entreno13.class));
                    // Only the monthly flag controls the ad: when it is false the interstitial is
                    // shown, and when it is true nothing is shown whatever the other two flags
                    // return.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any tick still pending cancel the timer, and finish closes
                    // this exercise screen behind the one just started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown stays paused until play is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
