/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF and a
 * 35-second countdown with a progress bar, and speaks cues through TTS when the "voz" preference
 * is on. A single CountDownTimer ticking every 100 ms is the shared state: pausing only sets
 * isPaused or isCanceled, which the timer checks on its next tick to cancel itself, and resuming
 * builds a new timer from the last ticked timeRemaining. When the count ends or the user steps
 * right, it opens Pause_8, stepping left opens Pause_7, and both finish this activity.
 * Subscription flags in a private preference file decide whether banner and interstitial ads
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every listener is registered in onCreate, so the fields those listeners use are assigned there
 * before any click or tick can arrive after onCreate returns.
 */
public class MainActivity7 extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate, after the listeners that call it are registered; those
     * listeners only run once onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the step in seconds, used both to build the starting milliseconds and as the
     * divisor for the progress value.
     */
    private int duration;
    /**
     * Either flag makes the next onTick cancel its timer; isPaused can be undone by the continue
     * button, while isCanceled marks that the activity is leaving.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. It starts at 0 and is only written while
     * neither flag is set, so resuming restarts from the last tick and loses up to 100 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches, both read
     * with true as the default.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the separate preference file that stores the subscription booleans read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Get Preference Object for put value true OR false
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get and Save Value in Preference
    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A missing key reads as false, so a user with no stored flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    /**
     * Filled in onCreate; ejercicioNext is the name spoken in the "pause" cue when moving on to
     * the next step.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";
        ejercicioNext = getResources().getString(R.string.barra_m2_10);

        // Imagen Principal
        ImageView my_image = findViewById(R.id.image);
        my_image.setImageResource(R.drawable.clases_b_09);
        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);

        // GifImageView start---------------------------------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the asset cannot be opened, the exception
            // is swallowed, no animation plays, and the rest of setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Imagen pieza
        ImageView imageViewPieza = findViewById(R.id.ejer7);
        imageViewPieza.setImageResource(R.drawable.ic_tool_8);

        // start info Ejercicio
        LinearLayout linearLayoutInfoActivity = (LinearLayout) MainActivity7.this.findViewById(R.id.info);
        // Opening the detail screen pauses the timer first; because isPaused is already true when
        // onStop runs, returning does not auto-resume, and the user must press continue.
        linearLayoutInfoActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Reloj
        String tiempoTotal = "35";
        // "35" parses to 35 seconds.
        duration = Integer.parseInt(tiempoTotal);

        // start info GIF
        ImageView image_info_ejercicios = this.findViewById(R.id.buttonInfoClases);
        image_info_ejercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's constructor shows it; the timer stays paused until continue is
                // pressed.
                new DialogInfoClase9Entreno14(MainActivity7.this);
            }
        });

        //Admob showcase
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is false, a banner ad is requested; when it is
        // true, the banner is hidden and never loaded, and the nested checks only hide it again.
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

        // init button_continuar
        ImageView image_continuar = (ImageView) this.findViewById(R.id.continuar);
        image_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before the new one starts, so only one timer drives
                // the display; pressing continue while already running otherwise would leave two
                // timers writing the text and progress.
                long oldTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(oldTimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500
                            // gives 50, and anything under 350 gives 0; progress runs from 100
                            // down to 0.
                            int s = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(s);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // With the key absent, the cue is spoken.
                if (sharedPref.getBoolean("voz", true)) {
                    String bla = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(bla);
                }
            }
        });

        // init button_pausa
        ImageView image_pausa = (ImageView) this.findViewById(R.id.pausa);
        image_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String bla = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(bla);
                }
                // The timer notices the flag on its next tick, within 100 ms, and timeRemaining
                // keeps the last value for continue.
                isPaused = true;
            }
        });

        // init button_left
        ImageView image_left = (ImageView) this.findViewById(R.id.left);
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any pending tick cancels the timer and onStop does not
                // schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;

                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                // Zero resources disable the transition animation between steps.
                overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack while its timer is cancelled.
                finish();
            }
        });

        // init button_right
        ImageView image_right = (ImageView) this.findViewById(R.id.right);
        image_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;

                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // init button close: asks whether to leave the routine
        ImageView image_close = (ImageView) this.findViewById(R.id.buttonClose);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's own continue button only dismisses it, so the timer stays paused
                // until the screen's continue button is pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // init button share
        ImageView image_share = (ImageView) this.findViewById(R.id.buttonShare);
        image_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // progressBar
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms.
        long durationMillis = (long) (duration * 1000);

        // The first run starts immediately in onCreate with the same tick logic as the continue
        // button's timer, and timeRemaining is filled from its first tick.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int s = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(s);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // init interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close, a new interstitial is loaded so the next show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time the user leaves the routine.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // animation restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic to restart from timeRemaining, including its
            // spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here; a step the user had already paused or cancelled
        // stays that way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, since ticks could otherwise
            // arrive while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the same dialog as the close button and
        // pauses the timer meanwhile.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Its constructor builds and shows the dialog, and no reference is kept; the buttons act on
     * the enclosing activity's fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog and leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen before this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno7.class);
                    startActivity(intent);

                    // Only the monthly flag is checked before showing the interstitial, which is
                    // shown before finish.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    }
                    // Stops the running timer on its next tick; the dialog is then dismissed and
                    // this activity finished.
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

    // onCountdownFinish progress
    private void onCountdownFinish() {
        // Forces the bar to empty, because the last tick can leave a small nonzero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle is on when the "pito" key is absent.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }
        // The natural end of the countdown leads to the same Pause_8 screen as the right button.
        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // AdMob Show-Case
    private void setUpBottomBanner() {
        // Interstitial loads use the same builder setup, including the test device id.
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
        // mBottomBanner is assigned in onCreate even for subscribers, so a hidden, never-loaded
        // banner is still resumed, paused and destroyed.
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


    //InterstitialAd load Ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each call starts a fresh load, once at start-up and again after every close.
        mInterstitialAd.loadAd(adRequest);
    }

}
