/*
 * Runs one timed exercise in a workout sequence. It shows the exercise title and an animated GIF
 * read from assets, counts down 40 seconds with a progress bar and a seconds label, then opens
 * P14. The timers share isPaused, isCanceled and timeRemaining: buttons and lifecycle callbacks
 * only set the flags, a running timer calls cancel() on its next tick once either flag is set, and
 * the continue button builds a new timer from timeRemaining. Default-preference switches gate the
 * spoken cues and the whistle, and a stored subscription flag decides whether ads are loaded and
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Added to both ad requests built in this class, the banner's and the interstitial's.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private store that holds the subscription flags. The "voz" and "pito" switches
     * are read from the separate default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated on every tick that is not paused or canceled, so after a pause it holds the value
     * from the last such tick, not the exact moment of the click.
     */
    private long timeRemaining = 0; // Variable to store the remaining time
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a timer that the
     * lifecycle interrupted and never one the user paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    /**
     * Length of the exercise in seconds. It sets the starting milliseconds and the divisor of the
     * progress value.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes to disk synchronously on the calling thread and returns whether the write
     * succeeded. The result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Each overlay opened from here sets only isPaused. The running timer then stops itself on
        // its next tick, and only the continue button starts it again.
        final ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno6 dialogInfoClases4Nivel2Entreno5 = new DialogInfoClases5Nivel2Entreno6(M13.this);
            }
        });

        // These five values feed the title, the GIF loader, the detail screen extras and the
        // spoken name of the next exercise.
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read fully into memory because the GIF view takes a byte array. If the read
        // fails, the view stays blank and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF stays empty if the asset can't be read
        }

        ImageView ejercicio = findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);

                startActivity(intent);
            }
        });

        // Holds the "voz" (voice) and "pito" (whistle) switches. Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the first timer starts at 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the stored monthly flag is true, and the nested checks set the
        // same GONE state again. When that flag is false or absent, the banner is loaded.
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

        final ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the canceled flag

                // With no tick recorded yet, timeRemaining is still 0, so the new timer starts
                // from zero milliseconds.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any earlier timer is cancelled first, so two timers never tick together and
                // write to timeRemaining and the views at the same time.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39950 ms shows as 39.
                            long secondsRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsRemaining));
                            // The divisor is duration × 10 = 400. 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0, so the progress value falls linearly
                            // from 100 at the full duration.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                            timeRemaining = millisUntilFinished; // Save the remaining time
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is never null by the time of a click, because onCreate assigns it
                // after these listeners are registered and before it returns.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(String.valueOf(sn_weiter));
                }
            }
        });

        // Pausing stops the GIF at once. The timer keeps running until its next tick sees isPaused
        // and cancels itself.
        final ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(String.valueOf(sn_pause));
                }

                isPaused = true;
            }
        });

        // Setting both flags makes the running timer cancel itself instead of finishing later and
        // opening P14 over P13. The screen is replaced without a transition animation.
        final ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Set the canceled flag to true

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicioLeft = ejercicioName;
                    ttsManager.initQueue(String.valueOf(pause + ejercicioLeft));
                }
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to the same P14 screen that onCountdownFinish opens, after speaking the
        // pause cue and the next exercise name.
        final ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Set the canceled flag to true

                if (sharedPref.getBoolean("voz", true)) {
                    String newText = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(String.valueOf(newText));
                }
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The dialog's constructor shows it, so the returned instance is not kept.
        final ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar flipped, so it drains from the opposite end as the
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Built and started with the full 40000 ms. Resuming later never reuses this object; the
        // continue button builds its own timer instead.
        final long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                    timeRemaining = millisUntilFinished; // Save the remaining time
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is requested here so that one may already be loaded when the exit
        // dialog calls show().
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each closed interstitial a fresh ad is requested, so a later show() call has one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * The resume flag is cleared before the simulated click, so the click's own logic runs once
     * and a later onStart does not resume again.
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
     * Runs only when the timer is active. It records resumeOnStart, marks the screen paused and
     * cancels the timer directly, because no tick fires while the screen is in the background.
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
     * super is not called, so Back never leaves directly. It pauses the exercise and asks through
     * the same dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Opens P14 just as the right arrow does. It first empties the bar and plays the whistle when
     * "pito" is on.
     */
    private void onCountdownFinish() {
        // Set the progress bar to 0
        progressBar.setProgress(0);

        if (sharedPref .getBoolean("pito", true)){
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String newText = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(String.valueOf(newText));
        }

        Intent intent = new Intent(this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The two listener callbacks are empty, so loading the banner has no effect on this screen's
     * state.
     */
    private void setUpBottomBanner() {
        // Create Ad Request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load Ad
        mBottomBanner.loadAd(adRequest);

        // AD Listener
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
     * The banner receives resume, pause and destroy calls with the activity's own lifecycle. It is
     * null-checked before each call.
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
     * Called once from onCreate and again after every closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An inner class, so its listeners can reach the outer activity's flags, ads and finish(). All
     * work happens in the constructor, which shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancelable set, Back or a tap outside dismisses the dialog, but the exercise
            // stays paused until the continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            // Leaving opens C5N2E6 first, then shows the interstitial and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), C5N2E6.class));
                    // The interstitial is shown only when the stored monthly flag is false or
                    // absent. The nested calls only read the other flags and discard the results.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The flag stops this screen's countdown so it does not jump to P14 behind the
                    // class screen, and the screen is finished below.
                    isCanceled = true; // Set the canceled flag to true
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
}
