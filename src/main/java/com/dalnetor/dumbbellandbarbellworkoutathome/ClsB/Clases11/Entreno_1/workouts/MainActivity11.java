/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an image and an
 * animated GIF from assets, counts down 35 seconds with a progress bar and optional spoken and
 * whistle cues, then moves on to the next pause screen. The flags isPaused and isCanceled are
 * shared by every button handler, both countdown timers and onStop. Handlers only set the flags,
 * and a running timer cancels itself at its next tick once either is set. Resuming builds a fresh
 * timer from timeRemaining, which each active tick keeps current. Banner and interstitial ads run
 * unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Default app preferences, read for the voice ("voz") and whistle ("pito") switches; this
     * store is separate from the PREF_FILE store that holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Name of the private store (mode 0) holding one boolean per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Created near the end of onCreate, after the listeners are attached, so the speaking handlers
     * depend on onCreate having run to completion.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never saved, so a user with no stored purchase is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String PREF_KEY) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(PREF_KEY, false);
    }

    /**
     * commit writes synchronously, so a read straight after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String PREF_KEY, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(PREF_KEY, value);
        editor.commit();
    }

    /**
     * Set by every action that halts the countdown and cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for good; a timer that sees it stops and is not resumed
     * by onStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; the starting point for the timer built on
     * continue.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a countdown that was running, and consumed by the
     * next onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it sets the timer length and also scales the progress value.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";
        // Name spoken before moving on to the next pause screen, by the right button and by
        // onCountdownFinish.
        ejercicioNext = getResources().getString(R.string.barra_m3_9);

        ImageView EjercicioImage = findViewById(R.id.image);
        EjercicioImage.setImageResource(R.drawable.clases_b_09);

        TextView TextEjercicio = findViewById(R.id.titulo);
        TextEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read whole into a byte array; if opening or reading fails, the
        // exception is swallowed and the screen works without the animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, onStart will not resume it on return, and the user must press continue.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        ImageView infobutton = findViewById(R.id.buttonInfoClases);
        infobutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only pauses; the countdown stays stopped after it closes until
                // continue is pressed.
                new DialogInfoClase9Entreno3(MainActivity11.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; every other path hides it, and
        // the nested checks only hide it again.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // non pro
            setUpBottomBanner();
        } else { // pro
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // pro
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { // pro
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the paused timer and starts a new one from
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; the tick body matches the first timer's, so display and
                // progress keep the same scale after a resume.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long timeDisplay = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(timeDisplay));
                            // With duration 35 the divisor is 350, so 35000 ms left gives 100,
                            // 17500 gives 50, and the value falls to 0 at the end.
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
                // The voice cue is spoken after the countdown restarts; the same cue plays when
                // onStart resumes through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.sn_weiter));
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.sn_pause));
                }
                // The countdown is not cancelled here; the running timer sees the flag at its next
                // tick and cancels itself, keeping timeRemaining at the last displayed value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well stops the timer for good, since finish follows and
                // onStop must not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioName);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Zero transition animations, so the jump to the pause screen shows no slide.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead exactly as a finished countdown does: same spoken name and same
                // Pause_12 target.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; dismissing the dialog leaves the
                // countdown paused.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text send intent offered through a chooser; the countdown stays paused
                // while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms for the first countdown.
        long millisInFuture = Long.parseLong(String.valueOf(duration)) * 1000;

        // The first countdown starts as soon as the screen is created.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long timeDisplay = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(timeDisplay));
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

        // Loaded at creation and reloaded after every close, so the exit path in
        // DialogCerrarRutina can show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // The animation restarts here; a countdown paused by onStop resumes, one the user paused
        // stays paused until continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so the resume also restarts the timer from
            // timeRemaining and speaks the cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one the user paused or
        // cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than at the next tick, so the countdown cannot finish and
            // open the pause screen while this activity is off screen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it shows the same exit confirmation as the close button and
     * pauses the countdown.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; only the exit button leaves the screen, while
     * the other two buttons just dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the workout screen and shows the interstitial only when the
                    // monthly flag is false; the other branches show nothing.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // non pro
                        mInterstitialAd.show();
                    } else { // pro
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // pro
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // Marks the countdown cancelled before finish, so the following onStop does
                    // not set resumeOnStart.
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
     * Called from onFinish of whichever timer is running; whistle and voice both default to on
     * when their switches were never saved.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Progress is set to 0 explicitly because the last tick may have left a small nonzero
        // value.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioNext);
        }
        // Always advances to Pause_12 and finishes, so this screen is not returned to with Back.
        Intent intent = new Intent(this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID test device; the listener callbacks take no
        // action.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Notifies when an ad is loaded
            }

            @Override
            public void onAdClosed() {
                // Notifies when an ad's pop-up is closed
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are passed on to the banner so it pauses and resumes with the activity.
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
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Uses the same test device setting as the banner request; each call starts a new load into
     * the one interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
