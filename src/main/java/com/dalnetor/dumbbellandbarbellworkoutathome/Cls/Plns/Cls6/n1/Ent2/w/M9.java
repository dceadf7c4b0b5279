package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.Clase6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.DialogInfoClases6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise. It plays the exercise GIF and counts down duration seconds. When
 * the count ends it moves to P15; the back arrow goes to P9.
 */
public class M9  extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    // Declare the variable to keep track of the pause state
    private boolean isPaused = false;

// Declare a variable to keep track of the countdown timer
    private boolean isCanceled = false;

    // Declare the variable to store the time remaining in the countdown timer
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;


    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. The subscription flags live in this file, apart from the default
     * preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {

        // A missing key reads as false, so a device with no saved purchase counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously on the calling thread, and its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener(){

            // Pauses before opening the info dialog; only continuar resumes the countdown.
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Set isPaused to true to indicate that the app is paused
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno2(M9.this);
            }
        });

        // Texts and asset for this exercise. ejercicioNext is only used in speech to announce the
        // following exercise.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);


        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is dropped and the screen runs without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the click listener below can capture them.
        final String titu, des, g, v;

        titu = ejercicioName;
        des = ejercicioDesc;
        g = ejercicioGif;
        v = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Set isPaused to true to indicate that the app is paused
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        ((ImageView)findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer15)).setVisibility(View.GONE);

        // Load the default preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of this exercise in seconds. Both timers multiply it by 1000 for milliseconds and
        // by 10 for the progress divisor.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is false the banner is loaded; when it is true,
        // the biyearly and yearly reads only hide the banner again.
        boolean isMember;
        isMember = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMember) {
            mBottomBanner.setVisibility(View.GONE);
            isMember = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isMember) {
                mBottomBanner.setVisibility(View.GONE);
                isMember = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isMember) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Set isPaused to false to indicate that the app is running
                isPaused = false;

                // Set isCanceled to false to indicate that the timer is running
                isCanceled = false;
                final long newTimeRemaining = timeRemaining;

                // A stopped timer is not resumed; continuing starts a new one from timeRemaining.
                // timeRemaining is only written in onTick, so it is still 0 if no tick ran before
                // the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newTimeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if isPaused is true
                        if (isPaused || isCanceled) {
                            // Pause the timer
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the timeRemaining variable
                            timeRemaining = millisUntilFinished;

                        }
                    }


                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so speech stays on until the setting is saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }

                // Set isPaused to true to indicate that the app is paused
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {

            // Going back sets both flags so the running timer cancels itself on its next tick.
            // finish keeps this screen off the back stack.
            @Override
            public void onClick(View view) {

                // Set isCanceled to true to indicate that the timer is canceled
                isCanceled = true;
                // Set isPaused to true to indicate that the app is paused
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String ejercicioNameSound = ejercicioName;
                    ttsManager.initQueue(sn + ejercicioNameSound);
                }

                // Navigate to the previous screen
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {

            // Skipping ahead goes to P15, the same screen a finished countdown opens, and
            // announces the next exercise name.
            @Override
            public void onClick(View view) {

                // Set isCanceled to true to indicate that the timer is canceled
                isCanceled = true;
                // Set isPaused to true to indicate that the app is paused
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String ejercicioNextSound = ejercicioNext;
                    ttsManager.initQueue(sn + ejercicioNextSound);
                }

                // Navigate to the next screen
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                // Set isPaused to true to indicate that the app is paused
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Set isPaused to true to indicate that the app is paused
                isPaused = true;
                // Pauses first, since the chooser covers the screen.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, ("Share with")));
            }
        });

        // Initialize the ProgressBar and TextView variables
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar fills and drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Initialize the TTSManager
        ttsManager = new TTSManager();
        // Created after the click listeners are registered. The listeners only run after onCreate
        // returns, by which time this field is set.
        ttsManager.init(this);

        // Started after progressBar and textView are found, because every tick writes to both.
        // With duration 35 this runs 35000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if isPaused is true
                if (isPaused || isCanceled) {
                    // Pause the timer
                    cancel();
                } else {
                    // Integer division truncates, so 34999 ms shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the timeRemaining variable
                    timeRemaining = millisUntilFinished;
                }
            }


            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Create the interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Setting the interstitial advertisement id from the string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Adding the onAdClosed listener to the ad.
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads the next ad as soon as one is closed, so a later show has one ready.
            @Override
            public void onAdClosed() {
                // load a new advertisement once the previous advertisement is closed.
                requestNewInterstitial();
            }
        });

        // call method to load interstitial ad
        requestNewInterstitial();

    }

    /**
     * The animation restarts here, and a countdown that onStop paused resumes. isPaused stays true
     * after returning from the detail screen or a dialog, so the countdown stays stopped until
     * continuar is pressed.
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
     * Back does not call super, so it never leaves directly; it pauses and offers the close dialog
     * instead.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        // Set isPaused to true to indicate that the app is paused
        isPaused = true;
    }

    // This method is called when the countdown timer finishes
    private void onCountdownFinish() {

        // Reset the progress bar
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless it has been turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            String ejercicioNextSound = ejercicioNext;
            ttsManager.initQueue(sn + ejercicioNextSound);
        }

        // Navigate to the next screen
        Intent intent = new Intent(this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Requests from the device registered with DEVICE_ID are served test ads.
     */
    private void setUpBottomBanner(){
        // bottom ad
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w.M9.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);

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
        // Forwards lifecycle calls to the banner. The banner is found in onCreate either way, so
        // it exists here even when hidden for members.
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

    // Requesting the interstitial advertisement.
    private void requestNewInterstitial() {

        // Declaring the AdRequest
        com.google.android.gms.ads.AdRequest adRequestInterstitial = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w.M9.DEVICE_ID)
                .build();

        // Load ad from the ad request
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

    // Create a new dialog for closing the workout
    private class DialogCerrarRutina {

        // Constructor for the dialog
        private DialogCerrarRutina(Context context) {

            // Create a new dialog
            final Dialog dialog = new Dialog(context);

            // Configure the dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses, like
            // buttonContinuar. The timer stays paused until continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Initialize the dialog's buttons
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Set listeners for the dialog's buttons
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaving clears every activity of this task with finishAffinity before starting
            // Clase6Nivel1Entreno2. isCanceled lets the timer stop itself on its next tick.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finish the activity stack and start Clase6Nivel1Entreno2
                    finishAffinity();
                    startActivity(new Intent(M9.this.getApplicationContext(), Clase6Nivel1Entreno2.class));
                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown; the other two reads change nothing.
                    boolean isMember;
                    isMember = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isMember) {
                        // this is paid member.
                        isMember = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isMember) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // call interstitial ad.
                        mInterstitialAd.show();
                    }
                    // Set isCanceled to true to indicate that the timer is canceled
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss the dialog
                    dialog.dismiss();
                }
            });
            // Show the dialog
            dialog.show();
        }
    }
}
