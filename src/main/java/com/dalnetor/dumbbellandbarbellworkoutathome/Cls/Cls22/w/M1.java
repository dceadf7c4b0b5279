/*
 * Runs one timed exercise screen: it shows the exercise GIF and name, counts 50 seconds down on a
 * text view and a progress bar, and on finish or skip opens P2 for the next exercise. The running
 * timer, the isPaused and isCanceled flags and timeRemaining are shared by the click handlers, the
 * lifecycle callbacks and each CountDownTimer instance. Pausing only sets a flag, and the running
 * timer cancels itself on its next tick. Resuming builds a new timer from the last stored
 * timeRemaining. Banner and interstitial ads are shown only when the monthly subscription key in
 * the preference file is false, and optional whistle and spoken cues depend on the default shared
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    // Shared pref file name
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Exercise length in seconds; it scales both the first timer's length and the progress
     * calculation.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Either flag makes the next tick cancel its timer. isCanceled also marks the exercise as left
     * (left button, skip, or exit from the dialog).
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0 and only ticks
     * update it, so resuming uses this value as the new timer length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    // Gets the preference object.
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this named file, apart from
        // the default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the editor object from the preference object.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get the saved state of the product subscribe item from the shared preference.
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, meaning not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Set the new state of the Subscribe item to the shared preference.
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicioName = getResources().getString(R.string.z50);
        ejercicioDesc = getResources().getString(R.string.Desc_z50);
        ejercicioGif = "z50.gif";
        ejercicioVideo = "ZCYXlIwMCVw";
        ejercicioNext = getResources().getString(R.string.z51);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_22);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id. gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be opened, the catch leaves the view without an animation and the screen still
        // works.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ex){
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Pauses the GIF and the countdown before opening the detail screen. The timer stays
        // paused until continuar is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Open the exercise details screen
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifFile);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }


        });





        // Default preferences: "voz" turns spoken cues on and "pito" turns the end whistle on.
        // Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, so the first timer runs 50 * 1000 = 50000 ms.
        this.duration = Integer.parseInt("50");

        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown does not run out while the info dialog is open.
                new DialogInfoClases22NoEquip(M1.this);
            }
        });


        // Ad view initialization
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        //Check if the user is a subscriber or not
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // If the user is subscribed don't show ads?
            mBottomBanner.setVisibility(View.GONE);
            // Only the monthly key decides whether ads are set up. The biyearly and yearly checks
            // nested here only repeat the same hiding, so a true biyearly or yearly key with a
            // false monthly key still loads the banner.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // If the user is subscribed don't show ads?
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // If the user is subscribed don't show ads?
                    mBottomBanner.setVisibility(View.GONE);

                }

            }
        } else {
            // If the user is not subscribed, show ads.
            setUpBottomBanner();


        }


        // Resume button: restarts the GIF, clears both flags and starts a fresh timer from
        // timeRemaining.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer is cancelled first so that two timers never tick and write
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer. With duration 50, progress is millis
                        // / 500, so 50000 ms gives 100, 25000 ms gives 50 and 400 ms gives 0.
                        if (!isPaused && !isCanceled) {
                            // Update UI with the current countdown value
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate progress value based on the remaining time
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Update progress bar
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }
                        else {
                            // A pause or cancel seen here stops this timer. The value stored at
                            // the last unpaused tick is kept for the next resume.
                            cancel();

                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                };

                countDownTimer.start();

                // Announces the resume only when voice cues are enabled. ttsManager is created
                // later in onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String pref = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pref);

                }
            }
        });



        // Pause only sets the flag. The running timer stops at its next tick, about 100 ms later,
        // and the text and progress keep their last values.
        ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pref = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pref);

                }
                isPaused = true;
            }
        });

        // Opens the leave dialog and marks the exercise canceled, so continuar must clear both
        // flags before counting resumes.
        ImageView imageViewAnterior = (ImageView) findViewById(R.id.left);
        imageViewAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;


            }
        });


        // Skip: stops the countdown, speaks the pause text followed by the next exercise name when
        // voice is on, and opens P2 with no transition animation. Unlike onCountdownFinish, it
        // does not call finish().
        ImageView imageViewSiguienteN = (ImageView) findViewById(R.id.right);
        imageViewSiguienteN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pref = getResources().getString(R.string.pausa);
                    String ej = ejercicioNext;
                    ttsManager.initQueue(pref + ej);

                }

                Intent i = new Intent(M1.this, P2.class);
                startActivity(i);
                overridePendingTransition(0, 0);

            }
        });


        // Unlike the left button, close only pauses, so continuar after dismissing the dialog
        // resumes normally.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Pauses the exercise before the share chooser covers the screen.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");//You can update the extra text here
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });





        // Rotated 180 degrees so the bar empties the other way as progress drops from 100 toward
        // 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS engine starts here, and every spoken cue goes through initQueue on this
        // instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // start timer
        long millisInFuture = this.duration * 1000;
        // First countdown, 50000 ms with a tick every 100 ms. It starts right away, and its first
        // tick shows 49 because 49999 / 1000 truncates.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update UI with the current countdown value
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate progress value based on the remaining time
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Update progress bar
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }
                else {
                    cancel();

                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        };

        countDownTimer.start();



        //Initialize the interstitial view
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is set up whatever the subscription state, but only the dialog's exit
        // path shows it, and only for non-subscribers.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Set listener for ad requests
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads the next interstitial as soon as one is closed, so a later exit has an ad
            // ready.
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


        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // GIF restarts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the restart follows the same path as a manual
            // resume, voice cue included.
            findViewById(R.id.continuar).performClick();
        }
    }



    @Override
    protected void onStop() {

        super.onStop();
        // Only a running countdown is paused here. One the user already paused stays paused on
        // return, because resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {

        // Back does not leave directly: it pauses and asks through the dialog, and only its exit
        // button finishes the activity.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;




    }



    /**
     * Runs when a timer reaches zero unpaused: resets the bar, plays the optional whistle and
     * spoken cue, and moves on to P2.
     */
    private void onCountdownFinish() {
        // Reset progress bar to 0
        progressBar.setProgress(0);

        // The whistle goes through the application context, so playing it does not depend on this
        // activity staying alive.
        if (sharedPref.getBoolean("pito", true)) {
            //play a sound
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String pref = getResources().getString(R.string.pausa);
            String ej = ejercicioNext;
            ttsManager.initQueue(pref + ej);


        }

        // Go to the next exercise.
        Intent i = new Intent(M1.this, P2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so back from P2 does not return to
        // a completed timer.
        finish();

    }


    // load and show bottom banner
    private void setUpBottomBanner() {
        // Builds a request for the bottom banner. This runs only for users without the monthly
        // key.
        AdRequest adRequest = new AdRequest.Builder()
                //For test devices
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Set AddListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Dialog asking whether to leave the routine
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            // A title-less dialog on a transparent window, so only the custom layout shows.
            // Tapping outside dismisses it because it is cancelable.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonActividades= (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonActividades.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit: opens the class list, shows the interstitial when the monthly key is
                    // false, then finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Cl22Act.class);
                    startActivity(intent);

                    // Show ad if the user is not a subscriber
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // Show Interestial ad if the user is not a subscriber
                        mInterstitialAd.show();
                    }
                    // Marks the exercise canceled so any live timer stops on its next tick instead
                    // of reaching onCountdownFinish after finish().
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }



    // Resume events
    @Override
    public void onResume() {
        super.onResume();
        // The banner is passed each lifecycle event even when subscribers have it hidden, because
        // the view is always found in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    // Pause events
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    // Destroy events
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }



    // Load a new interstitial ad
    private void requestNewInterstitial() {
        // Builds a fresh request on each call, which runs once at start and again after each
        // close, so the ad object is reloaded every time.
        AdRequest adRequest = new AdRequest.Builder()
                //For test devices
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

}
