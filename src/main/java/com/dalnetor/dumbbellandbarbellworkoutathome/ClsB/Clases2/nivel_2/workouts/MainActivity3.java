/*
 * Runs one timed exercise screen of a superset workout. It shows the exercise GIF from assets,
 * counts down 35 seconds with a text readout and a progress bar, and speaks cues through a
 * text-to-speech helper when the "voz" preference is on. The play, pause, navigation and lifecycle
 * handlers share the flags isPaused, isCanceled and resumeOnStart and the saved timeRemaining, so
 * they can stop the running timer and later start a new one from where it stopped. When the
 * countdown ends or the user moves to another exercise, a pause screen is started and this
 * activity finishes. Banner and interstitial ads are loaded only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Length of the exercise in seconds. It gives the first timer's total (duration * 1000 ms) and
     * the progress divisor (duration * 10).
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Each timer tick checks this flag and cancels itself when it is set, so setting it stops the
     * countdown within about 100 ms.
     */
    private boolean isPaused =false;
    /**
     * Set when the screen is leaving. Ticks stop, and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. The play button starts a new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart to restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Private preferences file holding the subscription flags. It is separate from the default
     * preferences in sharedPref, which hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String SubscribedItem) {
        // A key that was never stored reads as false, so ads are shown by default.
        return getPreferenceObject().getBoolean(SubscribedItem, false);
    }

    public void saveSubscribeItemValueToPref(String SubscribedItem, boolean newValue) {
        // commit() writes synchronously; its boolean result is not used.
        getPreferenceEditObject().putBoolean(SubscribedItem, newValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        ejercicioName = getResources().getString(R.string.man_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_2);
        ejercicioGif = "man_m2_2.gif";
        ejercicioVideo = "Vy5iwRwEq6g";
        ejercicioNext = getResources().getString(R.string.barra_m2_8);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_02);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory. On an IOException the view is left without an
            // animation and the screen carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);
        findViewById(R.id.info).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only pauses. On return the timer is not restarted: onStop sees isPaused and does
                // not set resumeOnStart, so the user must press play.
                isPaused = true;
                Intent nextPage = new Intent(MainActivity3.this , DetailActCls.class);
                nextPage.putExtra("titulo", title);
                nextPage.putExtra("desc", desc);
                nextPage.putExtra("gif", gif);
                nextPage.putExtra("video", video);
                startActivity(nextPage);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);
        // 35 seconds, giving a first timer of 35000 ms.
        duration = Integer.parseInt("35");
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity3.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded. The nested checks on the
        // other flags only hide it again.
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

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick value. The old timer is cancelled first so that two
                // timers cannot update the same views.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms with the same body as the first timer, so both compute the
                // display the same way.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50, and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String tt = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but before any click can run, so it
                    // is never null here.
                    ttsManager.initQueue(tt);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tt);
                }
                // The timer is not cancelled directly. Its next tick sees the flag and cancels
                // itself, and timeRemaining keeps the last shown value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so that ticks stop and onStop, which runs after finish(),
                // does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tt = getResources().getString(R.string.pausa);
                    String tt2 = ejercicioName;
                    // Announces the current exercise's name, because Pause_3 leads back to it. The
                    // right arrow announces the next exercise instead.
                    ttsManager.initQueue(tt + tt2);
                }
                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Same as the left arrow, but goes to Pause_4 and announces ejercicioNext, which
                // matches what happens when the countdown finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tt = getResources().getString(R.string.pausa);
                    String tt2 = ejercicioNext;
                    ttsManager.initQueue(tt + tt2);
                }
                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; no reference to it is
                // kept.
                new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"
                );
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn mirrored while its value falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first countdown starts as soon as the screen is created: 35 * 1000 = 35000 ms,
        // ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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
            // Also reached after a restart from the play button, because both timers call the same
            // finish handler.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a later show has one loading or loaded.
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
        // The GIF is restarted on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a press on play, which restarts the timer from timeRemaining, starts the
            // GIF and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. A user pause or a cancel leaves
        // resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because ticks may not run while
            // the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the close dialog and pauses the timer and the
        // GIF.
        new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar slightly above zero, so it is cleared here.
        progressBar.setProgress(0);
        // Whistle and voice are played independently; each preference defaults to true when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String tt = getResources().getString(R.string.pausa);
            String tt2 = ejercicioNext;
            ttsManager.initQueue(tt + tt2);
        }
        // Same destination as the right arrow, so a finished exercise always leads to Pause_4.
        Intent i = new Intent(this, Pause_4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loading starts. Both callbacks are empty.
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
        // The null checks guard the lifecycle calls; the banner field is assigned in onCreate
        // whether or not ads load.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called once from onCreate and again each time the interstitial is closed.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * A modal dialog that asks whether to leave the workout. It is created by the close button and
     * by back, and both pause the timer before it appears.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
                final Dialog dialog = new Dialog(context);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Cancelable, so back or a touch outside dismisses it like Continuar, leaving the
                // timer paused until play is pressed.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarDialogo = dialog.findViewById(R.id.buttonCerrar);

            Button buttonExitActivity = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and Continuar only dismiss. Neither restarts the countdown.
            buttonCerrarDialogo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });

            buttonExitActivity.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Opens the level screen and flags the timer as canceled. The dialog is then
                    // dismissed and this activity finished.
                    Intent salir = new Intent(getApplicationContext(), Clase2ActivityNivel_2.class);
                    startActivity(salir);

                    // The interstitial is shown only when the monthly flag is false. The nested
                    // lookups on the other flags do not change the result.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish() so that onStop does not mark the countdown for resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


}
