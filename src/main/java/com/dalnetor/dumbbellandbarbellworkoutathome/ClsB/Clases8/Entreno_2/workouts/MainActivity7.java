/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name and GIF, counts
 * down 35 seconds with a text label and a progress bar, and then moves on to the following rest
 * screen. Every button and lifecycle callback steers the countdown through the shared isPaused and
 * isCanceled flags, which each running timer checks on every tick. Resuming builds a fresh timer
 * from timeRemaining, the value the last tick saved. Optional spoken cues and a whistle depend on
 * default preferences, and ads are shown only when the stored subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick while running; the continue button starts its new
     * timer from this value, so a resumed countdown picks up where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart knows to restart
     * it; a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the tick handlers also use it to scale progress, so changing it
     * keeps the bar's full range consistent.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;


    /**
     * Subscription flags live in their own private file, PREF_FILE, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reports false for any product id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // The exercise-specific content is all set here; ejercicioNext comes from the same
        // resource as ejercicioName and is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.man_m2_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
        ejercicioGif = "man_m2_6.gif";
        ejercicioVideo = "OKmjt5j5oH4";
        ejercicioNext = getResources().getString(R.string.man_m2_6);

        // DECLARACION DE VARIABLES
        ImageView ejer1 = findViewById(R.id.image);
        TextView ejer2 = findViewById(R.id.titulo);

        ejer1.setImageResource(R.drawable.clases_b_08);
        ejer2.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory; if the asset cannot be read, the exception is
            // swallowed and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies let the click listener below read the values when it runs.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening details sets isPaused before leaving, so onStop sees a paused state, does not
        // arm resumeOnStart, and the countdown stays paused on return until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity7.this);
        // The 35-second duration gives 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the reference is not needed
                // afterwards.
                DialogInfoWeider selectDialog = new DialogInfoWeider(MainActivity7.this);
            }

        });

        //INICIO --> ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; when it is true the banner is
        // hidden and the nested checks also just hide it.
        boolean monthlyIdValueFromPref = this.getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlyIdValueFromPref) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlyIdValueFromPref = this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlyIdValueFromPref) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyIdValueFromPref = this.getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlyIdValueFromPref) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //FIN --> ADMOB

        //INICIO -->  BOTONES
        ImageView buttonInicio = findViewById(R.id.continuar);
        buttonInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from ticking together when
                // continue is pressed while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for timeRemaining milliseconds, with a tick every 100 ms, so
                // pause and resume do not restart the full 35 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Pausing and cancelling work by setting these flags, and the timer stops
                        // itself on its next tick, up to 100 ms later.
                        if (isPaused) {
                            cancel();
                        } else {
                            if (isCanceled) {
                                cancel();
                            } else {
                                if (isPaused == false && isCanceled == false) {

                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Converts time left into a value that falls from 100 to 0:
                                    // with duration 35 the divisor is 350, so 35000 ms gives 100,
                                    // 17500 ms gives 50 and 349 ms gives 0.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }
                            }
                        }

                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Voice cues default to on when the "voz" preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String cuenta = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cuenta);
                }

            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String cuenta = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cuenta);
                }

                // Only the flag is set here; the running timer sees it on its next tick and stops,
                // leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        ImageView buttonRetroceder = findViewById(R.id.left);
        buttonRetroceder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer before this screen hands over to the
                // previous rest screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String num = getResources().getString(R.string.pausa);
                    String men = ejercicioName;
                    ttsManager.initQueue(num + men);
                }

                // Going back leads to Pause_7, while skipping forward and a finished countdown
                // both lead to Pause_8; finish removes this screen from the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonaceptar = findViewById(R.id.right);
        buttonaceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String num = getResources().getString(R.string.pausa);
                    String men = ejercicioNext;
                    ttsManager.initQueue(num + men);
                }

                // Same destination as onCountdownFinish, so skipping ahead behaves like running
                // out the clock apart from the whistle.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                {
                    // The close button and the back key both open the same confirm dialog and
                    // pause the countdown.
                    DialogCerrarRutina selectDialog = new DialogCerrarRutina(MainActivity7.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the other direction as the progress
        // value drops.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        // The speech manager is created here, before any button can be tapped, since every voice
        // cue calls into it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        int durationInSeconds = duration;
        long durationInMillis = durationInSeconds * 1000;
        // The first timer runs the full duration as soon as the screen is created; later timers
        // come from the continue button.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused) {
                    cancel();
                } else {
                    if (isCanceled) {
                        cancel();
                    } else {
                        if (isPaused == false && isCanceled == false) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // The interstitial is only loaded here; it is shown when the user leaves through the close
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After each close a new ad is requested, so a later show call has one loading.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Restarts the GIF whenever the screen becomes visible, and resumes the countdown only if
     * onStop paused it.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so resumption follows the same path as a manual
            // resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Pauses a running countdown when the screen is hidden and remembers to resume it; a countdown
     * that is already paused or cancelled is left alone.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; the dialog's exit button does.
        DialogCerrarRutina selectDialog = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from a timer's onFinish once the countdown runs out; it empties the bar, plays the
     * cues, then moves to the next rest screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" preference is unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String num = getResources().getString(R.string.pausa);
            String men = ejercicioNext;
            ttsManager.initQueue(num + men);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that registers the fixed test device id; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {


            }

        });

    }

    /**
     * The onResume, onPause and onDestroy methods forward the activity lifecycle to the banner
     * when it exists.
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

    // INICIO --> Creación del cuadro de dialogo

    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless confirm dialog; the close icon and the continue button
         * only dismiss it, so the countdown stays paused until the screen's continue button is
         * pressed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with back or an outside tap,
            // again leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens the workout's class screen and then finishes this one.
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno2.class);
                    startActivity(intent);

                    // Only the monthly flag decides here: when it is false the interstitial is
                    // shown; when it is true no ad is shown.
                    boolean monthlyIdValueFromPref = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthlyIdValueFromPref) {
                        boolean biyearlyIdValueFromPref = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearlyIdValueFromPref) {
                            boolean yearlyIdValueFromPref = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so any timer still running stops on its
                    // next tick instead of reaching onCountdownFinish.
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
    // FIN --> Creación del cuadro de dialogo

    private void requestNewInterstitial() {
        // Each request adds the same test device id used for the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

}
