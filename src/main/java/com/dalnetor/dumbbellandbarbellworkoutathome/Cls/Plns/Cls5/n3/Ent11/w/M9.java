/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 45 seconds with a number and a progress bar, and moves on
 * to P10 when the count ends. Pausing works through the isPaused and isCanceled flags: the running
 * timer checks them on each tick and cancels itself if either is set. timeRemaining keeps the last
 * remaining time so Continuar can build a fresh timer from it. The arrow buttons jump to P9 or
 * P10, voice and whistle cues follow toggles in the default preferences, and ads appear unless the
 * stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * isPaused stops the countdown at its next tick and is cleared only by Continuar. isCanceled
     * marks that the screen is being left; the arrow buttons and the exit dialog set it, and
     * Continuar clears it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until the first such
     * tick and is the starting length of each timer Continuar builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes it
     * exactly once.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Default preferences read for the "voz" (spoken cues) and "pito" (whistle) toggles; both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(final String key) {
        // A key that was never written reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(final String key, boolean value) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The countdown halts on its next tick; closing this dialog does not
                        // restart it, only Continuar does.
                        new DialogInfoClases5Nivel3Entreno11(M9.this);
                    }
                });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        // Name of the following exercise, spoken when moving forward by the right arrow or at the
        // end of the countdown.
        ejercicioNext = getResources().getString(R.string.z65);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

       
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory for the view. On an IOException the view is left
        // without an animation and the screen still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the anonymous click listener below captures local
        // variables.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M9.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds sets both the timer length (45 × 1000 ms) and the progress divisor (45 × 10).
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and the inner
        // checks only hide it again. Otherwise the banner is loaded.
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

        // Continuar
        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before the field is replaced so that two timers never
                // tick against the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer resumes from the last stored remaining time, not from the full 45
                // seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 45 the divisor is 450, so 45000 ms gives 100 and 12340
                            // ms gives 27 (integer division). The label shows 12340 / 1000 = 12.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling inside the tick leaves timeRemaining at the previous
                            // running tick's value, which is what Continuar resumes from.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        // Pausa
        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        // Menu Left
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving so that any tick still pending cancels the
                // timer instead of updating the finished screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioCurrent = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioCurrent);
                }

                // The left arrow goes back to P9 with no transition animation, and finish()
                // removes this screen from the back stack.
                Intent nextScreen = new Intent(M9.this, P9.class);
                 startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Menu Right
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioCurrent = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioCurrent);
                }

                // The right arrow skips ahead to P10, the same screen the countdown reaches when
                // it finishes.
                Intent nextScreen = new Intent(M9.this, P10.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar
        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Building the dialog shows it. Its close and continue buttons only
                        // dismiss it, so the countdown stays paused until Continuar is pressed.
                        new DialogCerrarRutina(M9.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        // Compartir
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as its value falls
        // from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is set up here, still inside onCreate, so it exists before any of the
        // click listeners above can run.
        ttsManager = new TTSManager();
        ttsManager.init(M9.this);

        // The first countdown runs the full duration with a 100 ms tick; its tick logic matches
        // the one Continuar builds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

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

        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh interstitial is requested after each one closes, so another can be ready
                // for the next exit.
                requestNewInterstitial();
            }
        });

        // The first interstitial load starts when the screen is created.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts each time the screen becomes visible, including on return from
        // the detail screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continuar listener, so it also builds a timer from
            // timeRemaining and plays the resume voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            // isPaused is set before cancel() so a late tick cannot overwrite timeRemaining.
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and the countdown stops at its next
        // tick.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. The constructor builds and shows it, and no
     * reference to the instance is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog, with the same
            // effect as the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the routine screen and then closes this activity; a
                            // subscriber with the monthly flag gets no interstitial.
                            startActivity(new Intent(getApplicationContext(), C5N3E11.class));
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                    }
                                }
                            } else {
                                mInterstitialAd.show();

                            }
                            // Marks the screen as left so a pending tick cancels the timer and
                            // onStop does not schedule a resume.
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                        }
                    });

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        }

    }

    /**
     * Shared end-of-countdown path: it empties the bar, plays the whistle and voice cues according
     * to the settings, then hands over to P10 and closes this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The "pito" toggle controls the whistle and defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioCurrent = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioCurrent);
        }

        Intent nextScreen = new Intent(M9.this, P10.class);
        startActivity(nextScreen);
        overridePendingTransition(0, 0);

        finish();
    }

    private void setUpBottomBanner() {
        // Requests are built with the DEVICE_ID constant registered as a test device.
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
        // The banner's pause, resume and destroy follow the activity's lifecycle. The null checks
        // cover callbacks before the banner field is assigned.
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
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
