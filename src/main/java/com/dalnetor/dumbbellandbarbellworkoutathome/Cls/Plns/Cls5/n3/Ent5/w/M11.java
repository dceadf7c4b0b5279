/*
 * Runs one timed exercise screen within a workout sequence. It shows the exercise GIF, counts down
 * 50 seconds on a text view and progress bar, and can announce actions by text-to-speech and a
 * whistle. When the countdown ends, or the right arrow is pressed, it moves to P12; the left arrow
 * moves to P11. Pause, resume and stop handling share the isPaused, isCanceled and timeRemaining
 * fields. Subscription flags stored in preferences decide whether banner and interstitial ads
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each running countdown reads the pause flags on every tick and cancels itself once they are set,
 * so pausing needs no direct cancel call.
 */
public class M11 extends AppCompatActivity {

    /**
     * Default preferences that hold the "voz" (speech) and "pito" (whistle) switches; both default
     * to true when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress bar value.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    /**
     * Pause and cancel are separate flags: pause stops ticking until continue is pressed, while
     * cancel is set when leaving the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick, in milliseconds; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on every banner and interstitial request.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    //-----subscription
    private SharedPreferences getPreferenceObject() {
        // Opens the subscription preference file with mode 0, which is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a product that has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String productName) {
        return getPreferenceObject().getBoolean(productName, false);
    }

    /**
     * Uses commit, so the write completes before the method returns.
     */
    public void saveSubscribeItemValueToPref(String productName, boolean value) {
        getPreferenceEditObject().putBoolean(productName, value).commit();
    }

    /**
     * Builds the screen, wires all buttons, starts the first 50-second countdown and begins
     * loading an interstitial. ttsManager is created near the end, which is fine because the
     * listeners that use it only run after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the animation and the countdown; nothing here resumes
        // them, so the user has to press continue.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(M11.this);
            }
        });

        // Hard-coded data for this step: the name, description, GIF asset, video id and the name
        // of the next exercise that is spoken when moving on.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView imgEj = (ImageView) findViewById(R.id.image);
        imgEj.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before passing it to the view; if the asset cannot
        // be read, the view stays empty and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            //convert InputStream into byte[] array
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //set Byte array on GifImageView
            gifImageView.setBytes(bytes);
            //start animation
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer11);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout botonMas = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the exercise data and pauses the countdown first.
        botonMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, which makes the initial countdown 50000 ms.
        duration = Integer.parseInt("50");

        //-----------ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; otherwise it is loaded. The
        // nested checks only set the same visibility again.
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

        ////////////////////////////////////////////////////
        ImageView buttonContinue = findViewById(R.id.continuar);
        // Resumes after a pause: clears both flags, replaces any old timer and starts a new one
        // from timeRemaining, then optionally speaks the resume phrase.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate, so a change to one
                // should be made to both.
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to a 0–100 progress value: with duration 50
                            // the divisor is 500, so 50000 ms gives 100, 25000 ms gives 50 and 400
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                Boolean usarVoz = sharedPref.getBoolean("voz", true);
                if(usarVoz)
                {
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ////////////////////////////////////////////////////
        ImageView buttonPause = findViewById(R.id.pausa);
        // Only sets isPaused; the running timer stops itself on its next tick, at most about 100
        // ms later, and timeRemaining keeps the last ticked value.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                Boolean usarVoz = sharedPref.getBoolean("voz", true);
                if(usarVoz)
                {
                    final String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;
            }
        });
        ////////////////////////////////////////////////////
        ImageView buttonLeft = findViewById(R.id.left);
        // Leaves for the previous step. Both flags are set first so the running timer cancels
        // itself and cannot trigger onCountdownFinish after this screen has finished.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Boolean usarVoz = sharedPref.getBoolean("voz", true);
                if(usarVoz)
                {
                    String sn_pause = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sn_pause + ejercicioName);
                }

                Intent main = new Intent(M11.this, P11.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ////////////////////////////////////////////////////
        ImageView buttonRight = findViewById(R.id.right);
        // Skips ahead to P12 like a finished countdown, but without the whistle.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Boolean usarVoz = sharedPref.getBoolean("voz", true);
                if(usarVoz)
                {
                    String sn_pause = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sn_pause + ejercicioNext);
                }

                Intent main = new Intent(M11.this, P12.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; closing the dialog does not resume the countdown.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina alert = new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Shares a fixed text message through the system chooser and pauses the workout while
        // doing so.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite end, so it empties as the
        // remaining time falls.
        progressBar.setRotation(180); // Rotate the progress bar by 180 degrees
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first countdown starts; the listeners and onCountdownFinish call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(M11.this);

        // First countdown: 50 × 1000 = 50000 ms, ticking every 100 ms.
        long totalMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //////ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded now and reloaded after each close, so a loaded ad is usually
        // ready when the exit dialog calls show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }

    /**
     * Restarts the GIF and, if onStop interrupted a running countdown, resumes it by triggering
     * the continue button's listener.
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
     * Only a countdown that is actually running is flagged for resume; if it was already paused by
     * the user, it stays paused after returning.
     */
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
     * Back does not leave directly; it opens the same exit dialog as the close button and pauses.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina alert = new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a countdown reaches zero: clears the bar, plays the whistle and speech if
     * enabled, then replaces this screen with P12 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        boolean pitoActive = sharedPref.getBoolean("pito", true);
        if (pitoActive) {
            SoundPool.playWhistle(getApplicationContext());
        }

        Boolean usarVoz = sharedPref.getBoolean("voz", true);
        if(usarVoz)
        {
            String pause = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pause + ejercicioNext);
        }


        Intent main = new Intent(M11.this, P12.class);
        startActivity(main);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner; the listener callbacks are empty.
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


    /**
     * Forwards lifecycle calls to the banner; the null checks guard against a call before onCreate
     * has found the view.
     */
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

    /**
     * Builds and shows the exit dialog from its constructor, so callers only create an instance
     * and never keep it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog;
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it and leaves the
            // workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit clears this task's activities, opens C5N3E5 and sets isCanceled so any timer
            // still ticking stops itself.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E5.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // calls read the other flags but do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the screen's own
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Builds a request with the test device id and starts loading into the shared interstitial
     * instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
