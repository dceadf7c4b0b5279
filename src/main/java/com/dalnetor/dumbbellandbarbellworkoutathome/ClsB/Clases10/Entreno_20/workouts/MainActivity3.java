/*
 * Runs one timed exercise screen. It shows the exercise title, image and looping GIF, and counts
 * down 35 seconds on a label and a reversed progress bar. When the countdown ends, or Next is
 * pressed, it opens Pause_4; Previous opens Pause_3. Every timer tick reads the shared isPaused
 * and isCanceled flags to decide whether to update the UI or cancel itself, and timeRemaining lets
 * the continue button restart from where the last tick stopped. Voice and whistle cues follow the
 * default preferences "voz" and "pito", while banner and interstitial ads depend on subscription
 * flags kept in the "MyPrfDB" file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {


    /**
     * Created near the end of onCreate, after the listeners that use it are set; those listeners
     * only run on later clicks or timer callbacks.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it builds the starting milliseconds and also scales the progress
     * bar.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by pause, dialogs, share and detail; the next tick of a running timer sees it and
     * cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so no tick updates the UI and onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the UI; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;
    String ejercicioName,ejercicioDesc,ejercicioNext,ejercicioVideo,ejercicioGif;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * A separate preferences file for subscription flags, distinct from the default preferences
     * that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // GifImageView Holding the GIF image
    private GifImageView _gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);

        return pref.edit();
    }


    /**
     * Returns false when the key has never been stored, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        // Asset file name, read below for the GIF and also passed to the detail screen.
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        // Name of the following exercise; the Next button and onCountdownFinish read the same
        // resource again when they speak.
        ejercicioNext = getResources().getString(R.string.barra_m1_10);

        ImageView ejerImage = (ImageView) findViewById(R.id.image);
        ejerImage.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Locate the GifImageView by UI id
        _gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Get The Bytes value from Source
        byte[] bytes = null;
        try {
            // Reads the whole asset into memory; a missing asset throws IOException and the view
            // is left without animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Set The Bytes value in GifImageView
            _gifImageView.setBytes(bytes);
            // Start Animation
            _gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the GIF the workout still runs
        }

        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final ImageView det = (ImageView) findViewById(R.id.ejer3);
        det.setImageResource(R.drawable.ic_tool_8);


        final LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop Animation
                _gifImageView.stopAnimation();
                // Stops the countdown while the detail screen is open; continue has to be pressed
                // to resume.
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixes the duration at 35 seconds, parsed from a string.
        String gg = "35";
        duration = Integer.parseInt(gg);


        final ImageView btnClas = (ImageView) findViewById(R.id.buttonInfoClases);
        btnClas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop Animation
                _gifImageView.stopAnimation();
                isPaused = true;

                // The dialog instance isn't kept; the timer stays paused after it closes.
                new DialogInfoClase9Entreno9(MainActivity3.this);

            }
        });

        // Banner1
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true. The nested checks just hide it
        // again. When the monthly flag is false, the banner loads whatever the biyearly and yearly
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else {
            setUpBottomBanner();
        }

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start Animation
                _gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes a snapshot of the last stored value before the old timer is cancelled and
                // new ticks start overwriting timeRemaining.
                final long remaining = timeRemaining;
                // Cancels any previous timer so that only one drives the label and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is a percentage of the full duration, not of the snapshot:
                            // with duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled tick stops its own timer; timeRemaining keeps
                            // the last accepted value for the next continue.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so speech is on until the user turns it off.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop Animation
                _gifImageView.stopAnimation();
                // Announces the pause before the flag stops the timer on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });


        final ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // With both flags set, pending ticks cancel themselves and onStop leaves
                // resumeOnStart false.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    // Speaks this screen's own exercise name, unlike Next and onCountdownFinish,
                    // which speak the following exercise.
                    final String ejercicioNext = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Passing 0, 0 switches screens without a transition animation.
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so Back from the pause screen does not return
                // here.
                finish();
            }
        });

        final ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String ejercicioNext = getResources().getString(R.string.barra_m1_10);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog and setting isPaused stops the countdown; the dialog's
                // continue button only dismisses it, so the timer stays paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                // Stop Animation
                _gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView btShare = (ImageView) findViewById(R.id.buttonShare);
        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop Animation
                _gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the store listing as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A rotation of 180 makes the bar shrink from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms, with a tick every 100 ms.
        long millis = duration * 1000;

        // The first run of the countdown; its tick body matches the continue handler, so a change
        // to one should be made to both.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Loads a fresh interstitial after one closes, so a later show has content.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start Animation
        _gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted, by running the continue handler.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop Animation
        _gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing the activity, and pauses the workout.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        // Stop Animation
        _gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; callers just create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside closes it just like the close icon, leaving the
            // timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout list screen before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno20.class));

                    // The interstitial is shown only when the monthly flag is false; the other
                    // flags have no effect here.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }

                        }

                    } else {
                        // Free code. Your code run when app status is free
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left so onStop does not schedule a resume while it
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Reached from onFinish of either the first timer or one started by continue.
     */
    private void onCountdownFinish() {
        // timer is finised
        progressBar.setProgress(0);
        // "pito" defaults to true, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String pausa = getResources().getString(R.string.pausa);
            final String ejercicioNext = getResources().getString(R.string.barra_m1_10);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    //Anuncio Banner Bottom
    private void setUpBottomBanner() {
        // Builds a new request each time and marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner even when subscription has hidden it.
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

    //Anuncio Intersticial
    private void requestNewInterstitial() {
        // Each call builds a new request and loads it into the single interstitial created in
        // onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
