/*
 * Runs one timed exercise screen in a superset workout, with a 35-second countdown, a looping GIF,
 * spoken cues and ads. onCreate loads the exercise texts and GIF, wires the buttons and starts the
 * timer. The buttons and lifecycle callbacks share the isPaused, isCanceled and timeRemaining
 * fields: pausing only sets a flag, and the next timer tick cancels itself. Resuming builds a
 * fresh timer from the last stored remaining time. When the countdown ends, or the left or right
 * arrows are pressed, the activity starts a pause screen and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    // ADs
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // Exercise GIF
    private GifImageView gifImageView;

    // Text to speech
    private TTSManager ttsManager = null;

    // Sharedpreferences
    private SharedPreferences sharedPref;

    // CountDownTimer
    private ProgressBar progressBar;
    /**
     * Countdown state shared by both timers, the buttons and the lifecycle callbacks. isPaused
     * stops ticking until Continuar is pressed, and isCanceled marks the exercise as left for
     * good.
     */
    private TextView textView;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last value reported by a live tick, in milliseconds. Continuar uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it; a timer the user
     * had already paused stays paused.
     */
    private boolean resumeOnStart = false;

    // Remote AD Testing
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Separate preferences file that holds one boolean per subscription SKU, apart from the
     * default preferences used for voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Informacion Dentro Ejercicio
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String SKU) {
        return getPreferenceObject().getBoolean(SKU, false);
    }
    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String SKU, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(SKU, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and resets the countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
        ejercicioGif = "man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";
        ejercicioNext = getResources().getString(R.string.man_m6_5);

        ImageView imgPrincipal = findViewById(R.id.image);
        imgPrincipal.setImageResource(R.drawable.clases_b_07);

        TextView textNombre = findViewById(R.id.titulo);
        textNombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets into a byte array. If the file is missing, the
            // IOException is swallowed and the view stays blank while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies that the anonymous listener below can capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        // Opens the exercise detail screen. The timer is paused first, so time does not run out
        // while the user reads.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainIntent = new Intent(MainActivity7.this, DetailActCls.class);
                mainIntent.putExtra("titulo", titulo);
                mainIntent.putExtra("desc", desc);
                mainIntent.putExtra("gif", gif);
                mainIntent.putExtra("video", video);
                MainActivity7.this.startActivity(mainIntent);
            }
        });

        //Crono
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity7.this);
        // Exercise length in seconds. Both the 1000 ms-per-second conversion and the progress
        // formula in the tick handlers depend on it.
        duration = Integer.parseInt("35");

        // Info
        final ImageView Info = findViewById(R.id.buttonInfoClases);
        // Shows the superset info dialog over a paused timer; the user resumes with Continuar.
        Info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // PAUSE COUNTDOWN
                isPaused = true;

                // SHOW DIALOG
                new DialogInfoSuperSet(MainActivity7.this);
            }
        });

        //ADs
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false. When it is true, the banner is
        // hidden whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        // No monthly subscription stored: load the banner
        else {
            setUpBottomBanner();
        }

        // CONTINUAR
        final ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value. Any old timer is cancelled first so two
                // timers never update the same views.
                long finalDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(finalDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished /1000));
                            // Maps remaining milliseconds onto a progress value: millis /
                            // (duration * 10), which is millis / 350 for 35 s. For example, 35000
                            // gives 100, 17500 gives 50 and 349 gives 0.
                            int progress = (int) (millisUntilFinished /(duration *10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference gates every spoken cue and defaults to on when it was never
                // saved.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        // PAUSA
        final ImageView Pausa = findViewById(R.id.pausa);
        // Pausing only raises the flag. The running timer sees it on its next 100 ms tick and
        // cancels itself, leaving timeRemaining at its last value.
        Pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        // BOTON LEFT
        final ImageView Left = findViewById(R.id.left);
        // Goes back to the previous step's pause screen. isCanceled makes any pending tick cancel
        // the timer, so onCountdownFinish cannot also fire and start a second screen.
        Left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioPause = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioPause);
                }

                // overridePendingTransition(0, 0) removes the switch animation, and finish() drops
                // this screen from the back stack.
                Intent mainIntent = new Intent(MainActivity7.this, Pause_7.class);
                MainActivity7.this.startActivity(mainIntent);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });

        // BOTON RIGHT
        final ImageView Right = findViewById(R.id.right);
        // Skips ahead to the same pause screen that a finished countdown leads to, and announces
        // the next exercise's name.
        Right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioPause = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioPause);
                }

                Intent mainIntent = new Intent(MainActivity7.this, Pause_8.class);
                MainActivity7.this.startActivity(mainIntent);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });

        // BOTON CLOSE
        final ImageView Close = findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses the timer. Dismissing the dialog leaves it paused
        // until Continuar is pressed.
        Close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // SHOW DIALOG
                new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();
                // PAUSE COUNTDOWN
                isPaused = true;
            }
        });

        // BOTON SHARE
        final ImageView Share = findViewById(R.id.buttonShare);
        // Sends the store link as plain text through the system chooser, pausing the exercise
        // meanwhile.
        Share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // PROGRESS BAR COUNTDOWN
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Text to speech
        ttsManager = new TTSManager();
        // The TTS engine is created after every button listener is set. A cue requested through
        // those listeners uses ttsManager, so the listeners rely on onCreate having finished.
        ttsManager.init(MainActivity7.this);

        // Countdown Timer
        long finalTime = duration *1000;
        // Initial run: 35 * 1000 = 35000 ms with a tick every 100 ms. Its tick logic matches the
        // Continuar timer.
        countDownTimer = new CountDownTimer(finalTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished /1000));
                    int progress = (int) (millisUntilFinished /(duration *10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, another one is requested, so one is ready for the
        // next exit.
        mInterstitialAd.setAdListener( new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Replays a Continuar press, which restarts the GIF, clears both flags, builds a timer
        // from timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here. A paused or cancelled one is left as it is,
        // so leaving the app does not override the user's own pause.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back asks for confirmation through the exit dialog instead of closing at once, and pauses
     * the exercise while the dialog shows.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // CountDown Timer Finish
    private void onCountdownFinish() {
        // Reached only from onFinish. The bar is cleared because the last tick can leave a small
        // non-zero value.
        progressBar.setProgress(0);

        // The "pito" preference gates the whistle and defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioPause = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioPause);
        }

        // Pause_8 is the same target as the right arrow, so finishing and skipping lead to the
        // same next step.
        Intent mainIntent = new Intent(MainActivity7.this, Pause_8.class);
        MainActivity7.this.startActivity(mainIntent);
        MainActivity7.this.overridePendingTransition(0, 0);
        MainActivity7.this.finish();
    }

    private void setUpBottomBanner() {

        // Bottom AdView Load
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request is built with the test device ID, so that device receives test ads. Both
        // listener callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }
            public void onAdLoaded() {
            }
        });

    }

    /**
     * The three lifecycle overrides pass pause, resume and destroy to the banner, guarded against
     * a null view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Interstitial
    private void requestNewInterstitial() {
        // Loads the interstitial and is also called again from onAdClosed to prepare the next
        // showing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // DIALOG CERRAR
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation as soon as it is constructed, so callers only
         * need to write new DialogCerrarRutina(...).
         */
        private DialogCerrarRutina(final Context context) {

            // Create custom dialog object
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable and the window background is transparent. Dismissing it by
            // any route other than Salir leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // Look up the dialog buttons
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
                    // Leaving returns to the workout's class screen, and this activity then
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));

                    // The interstitial is shown only when the monthly flag is false, the same test
                    // that decides whether the banner loads.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the exercise cancelled before finishing, so the timer stops at its
                    // next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar only closes the dialog. The countdown resumes only through the screen's
            // own Continuar button.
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
