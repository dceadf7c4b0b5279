/*
 * Runs one timed exercise screen: it plays an asset GIF, counts down from 35 seconds with a
 * progress bar and spoken cues, and on expiry or by arrow buttons moves to P11 or P12 and finishes
 * itself. Pause, resume, leaving and the lifecycle all coordinate through the shared flags
 * isPaused, isCanceled and resumeOnStart, while timeRemaining carries the countdown across
 * restarts. Each running CountDownTimer checks these flags on every 100 ms tick and cancels
 * itself, so stopping is always a matter of setting a flag. Subscription flags from a private
 * preference file decide whether the bottom banner and the exit interstitial are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Added as the test device to both the banner and the interstitial ad requests.
     */
    public final static String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown; written only by onTick, so it lags the real value by up
     * to one 100 ms tick, and the continue button restarts from it.
     */
    private long timeRemaining  = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so that onStart can restart it by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Exercise length in seconds; it sets both the starting time (duration*1000 ms) and the
     * progress divisor (duration*10).
     */
    private int duration;

    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE; this file holds the subscription flags, separate from the default
     * preferences used for the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get Subscribe Item Value
    public boolean getSubscribeItemValueFromPref( String key) {
        // A key never saved reads as false, so with no stored purchase the user is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    //Save Subcribe Item Value
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced so rotation never recreates the activity and restarts the countdown
        // from the full duration.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Dialog Info
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused stops the running countdown on its next tick; it stays stopped
                // until the continue button is pressed, even after the dialog closes.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(M11.this);
            }
        });


        // Current exercise data; ejercicioNext is only spoken, while the screen actually opened
        // next is P12.
        ejercicioName =  getResources().getString(R.string.z74);
        ejercicioDesc =  getResources().getString(R.string.Desc_z74);
        ejercicioGif =  "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext =  getResources().getString(R.string.z78);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        // Get the GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Load the animation as a byte array
        byte[] animationBytes;
        try {
            // If the asset cannot be read the exception is dropped, and the view shows no
            // animation.
            animationBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Set the bytes to the GifImageView to display the animation
            gifImageView.setBytes(animationBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Snapshots of the exercise data captured by the listener below and sent as the titulo,
        // desc, gif and video extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer11)).setImageResource (R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent nextScreen = new Intent(M11.this, DetailActCls.class);
                nextScreen.putExtra("titulo", titu);
                nextScreen.putExtra("desc", des);
                nextScreen.putExtra("gif", gif);
                nextScreen.putExtra("video", video);
                startActivity(nextScreen);
            }
        });

        // The default preferences hold the user settings "voz" (spoken cues) and "pito" (whistle),
        // both read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M11.this);
        // Parses to 35, so the countdown lasts 35000 ms.
        duration = Integer.parseInt(("35"));

        //Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // inner checks just set GONE again; when false the banner ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility (View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility (View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility (View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // continuar button
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled at once so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last ticked remaining time, not from the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing or leaving only sets these flags. The timer cancels itself on the
                        // next tick, at most 100 ms after a flag is set, and onFinish is then never
                        // called.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 100 down to 0: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate, but before any click can reach this
                // code.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set; the timer stops on its next tick and keeps timeRemaining
                // for the continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and onStop, called after
                // finish, does not mark the countdown for resuming.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak= getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                // Open a new activity
                Intent intent = new Intent (M11.this, P11.class);
                startActivity (intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow, but it speaks the next exercise and opens P12, matching
                // what happens when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak= getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }
                // Open a new activity
                Intent intent = new Intent (M11.this, P12.class);
                startActivity (intent);
                overridePendingTransition(0,0);
                finish();
            }
        });



        // Dialog cerrarr rutina
        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused while the exit dialog is shown; choosing to stay in the
                // dialog does not resume it.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text ACTION_SEND shown through a chooser so the user picks the target app.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                // Add data to the intent, the receiving app will decide what to do with it.

                share.putExtra(android.content.Intent.EXTRA_TEXT,
                        "" + "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" + "");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Timer Cuenta regresiva
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty toward the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(M11.this);
        // The views and TTS manager are assigned above, before this first timer starts, because
        // onTick and onFinish use them.
        long tiempo = duration*1000;

        // Initial countdown, started as soon as the screen is created; its onTick matches the one
        // in the continue button.
        countDownTimer = new CountDownTimer(tiempo, 100) {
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Each time the interstitial is closed a fresh one is requested, so one should be
            // ready for the next show.
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }
        });

        // Load Interstitial Ad
        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        // onStart also runs right after onCreate, but resumeOnStart is false then, so only the
        // animation starts.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue restarts the timer from timeRemaining and, when voice is enabled,
            // speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resuming; one the user had paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; the exit dialog
        // decides instead.
        new DialogCerrarRutina (M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The progress bar is set to 0 explicitly because the last tick can leave it just above
        // zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak= getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }
        // The same target as the right arrow, so an expired countdown and a manual skip end on the
        // same screen.
        Intent intent = new Intent (M11.this, P12.class);
        startActivity (intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with the test device ID; the listener is attached after loadAd is
        // called.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Ad loaded successfully, do nothing
            }

            @Override
            public void onAdClosed() {
                // Ad closed, do nothing
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls follow the activity's own resume, pause and destroy; the null
        // check guards against a missing view.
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
    /**
     * Called once from onCreate and again after every close; show() in the exit dialog depends on
     * a load having finished.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows a transparent, untitled exit dialog as soon as it is constructed; it has no
     * other members.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or an outside tap dismisses it like the close and
            // continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // C5N1E11 is started, then the dialog is dismissed and this screen is finished.
                    Intent nextScreen = new Intent(getApplicationContext(), C5N1E11.class);
                    startActivity(nextScreen);
                    // Like the banner check, the interstitial is skipped only when the monthly
                    // flag is true.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marked cancelled so the stopped timer is not restarted by onStart and onStop
                    // does not mark it for resuming.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing alone leaves isPaused true, so the user must still press the continue
            // button to restart the countdown.
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
