/*
 * Runs one timed step of a home workout: it shows the exercise title, a looping GIF and a
 * 35-second countdown with a draining progress bar, then hands off to a pause screen when time
 * runs out or the user skips. The countdown callbacks and every button share the isPaused and
 * isCanceled flags. A running timer checks them on each tick and stops itself once either is set,
 * leaving timeRemaining at its last value so continue can build a fresh timer from there. onStop
 * pauses a running countdown and marks it for resumption, and onStart replays the continue button
 * to restart it. Voice prompts and the end whistle follow the default preferences "voz" and
 * "pito", and the bottom banner ad is hidden when a subscription flag is stored in a separate
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Registered as a test device on the banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Shared preference file name
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 35 in onCreate; it also serves as the divisor that turns
     * remaining milliseconds into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by any button that interrupts the exercise; a running timer sees it on its next tick and
     * cancels itself instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; it keeps a still-ticking timer from updating views, and
     * it makes onStop skip the auto-resume bookkeeping.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart reads it once and clears it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * ejercicioName is spoken when going back to Pause_10, and ejercicioNext is spoken when moving
     * on to Pause_11.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    // Get preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so this file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get preference editor to save values
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, so the flag is on disk when this
        // returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable Screen Rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // All exercise data is fixed here; the GIF name is an asset path, and the video string is
        // passed unchanged to the detail screen.
        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";
        ejercicioNext = getResources().getString(R.string.man_m1_20);

        // Main Image
        ImageView mainImg = findViewById(R.id.image);
        mainImg.setImageResource(R.drawable.clases_b_09);

        // Cabecera
        TextView tvName = findViewById(R.id.titulo);
        tvName.setText(ejercicioName);

        // GifViewer
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory; if the asset is missing, the IOException
        // is swallowed and the view stays empty while the rest of the screen works.
        try {
            // Gif Auslegen
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // These final locals are captured by the description listener below and hold the values
        // assigned just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // ICON TOOL BAR
        ImageView iconToolBar = findViewById(R.id.ejer10);
        iconToolBar.setImageResource(R.drawable.ic_tool_8);

        // Button EJERCICIO DESCRIPTION
        LinearLayout buttonDesc = findViewById(R.id.info);
        // Pauses before opening the detail screen; because isPaused is already true when onStop
        // runs, the countdown does not auto-resume on return and the user must press continue.
        buttonDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String secs = "35";
        // The 35 seconds become 35000 ms for the first timer below.
        duration = Integer.parseInt(secs);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown; nothing here resumes it when the
                // dialog closes.
                new DialogInfoClase9Entreno5(MainActivity10.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set, the banner is hidden; otherwise an ad is requested.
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

        // Button CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {



                    // Restarts the GIF and clears both flags before the new timer starts, so its
                    // first tick is not treated as paused.
                    gifImageView.startAnimation();

                    // ProgressBar
                    isPaused = false;
                    isCanceled = false;
                    // This local shadows the duration field and holds milliseconds, not seconds.
                    long duration = timeRemaining;

                    // Cancelling the old timer first keeps two timers from running at once, which
                    // would both reach onCountdownFinish and open the pause screen twice.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(duration, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {


                            // A paused or cancelled timer cancels itself on its next tick, and
                            // that tick does not overwrite timeRemaining.
                            if (!isPaused && !isCanceled) {
                                long seconds = millisUntilFinished / 1000;
                                textView.setText(String.valueOf(seconds));
                                // MainActivity10.this.duration reaches the seconds field rather
                                // than the local millisecond value above, so the scale matches the
                                // first timer.
                                int progress = (int) (millisUntilFinished / (MainActivity10.this.duration * 10));
                               progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            onCountdownFinish();
                        }
                    }.start();

                // Voz
                if (sharedPref.getBoolean("voz",
                        true)) {
                    String timeString = getResources().getString(R.string.sn_weiter);
                    String speechQueue = timeString ;
                    ttsManager.initQueue(speechQueue);
                }
            }
        });

        // Button PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Voz
                if (sharedPref.getBoolean("voz",
                        true)) {
                    String timeString = getResources().getString(R.string.sn_pause);
                    String speechQueue = timeString ;
                    ttsManager.initQueue(speechQueue);
                }
                // The flag alone stops the countdown; the timer cancels itself on its next tick,
                // so timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        // Button LEFT
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a timer that still ticks neither updates
                // the display nor calls onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                // Voice:
                if (sharedPref.getBoolean("voz",
                        true)) {
                    String timeString = getResources().getString(R.string.pausa);
                    String speechQueue = timeString + ejercicioName ;
                    ttsManager.initQueue(speechQueue);
                }

                // Going back leads to Pause_10; the transition animation is disabled, and this
                // activity finishes so it is not left on the back stack.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Button RIGHT
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward does the same as running out of time, without the whistle: it
                // announces the next exercise and goes to Pause_11.
                isPaused = true;
                isCanceled = true;

                // Voice:
                if (sharedPref.getBoolean("voz",
                        true)) {
                    String timeString = getResources().getString(R.string.pausa);
                    String speechQueue = timeString + ejercicioNext ;
                    ttsManager.initQueue(speechQueue);
                }

                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // Button CLOSE
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; closing the dialog without exiting leaves the
                // countdown paused.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // Button SHARE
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

        // Rotating 180 degrees mirrors the bar, so its shrinking fill drains from the opposite
        // side.
        progressBar = findViewById(R.id.progressBar);
        // 180 grad init
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created in onCreate, before any click listener can run, since every
        // listener that speaks uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // With duration 35, this gives 35000 ms.
        long duration = 1000 * this.duration ;
        // millisInFuture and countDownInterval values

        countDownTimer = new CountDownTimer(duration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // decreasing progressbar
                    int progress = (int) (millisUntilFinished / (MainActivity10.this.duration * 10));
                    progressBar.setProgress(progress);
                    // keep track of time remaining when paused
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, but resumeOnStart is false then, so only a stop
        // that interrupted a running countdown triggers the simulated continue click.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets flagged for resumption; one the user
        // paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit confirmation as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The dialog is built and shown in the constructor, so creating an instance is all a caller
     * does; its buttons reach the activity's fields and finish().
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back closes only the dialog; the
            // countdown stays paused.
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
                    // isCanceled is set before finish(), so a timer that is still ticking does
                    // nothing further once the workout menu opens.
                    isCanceled = true;
                    Intent closeIntent = new Intent(getApplicationContext(), Clase10ActivityEntreno9.class);
                    startActivity(closeIntent);
                    dialog.dismiss();
                    finish();
                }
            });

            // This only dismisses the dialog and does not restart the timer; the user resumes with
            // the continue button on the main screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    // CountDown FINISH:
    private void onCountdownFinish() {
        // ProgressBar F
        progressBar.setProgress(0);

        // Pito:
        if (sharedPref.getBoolean("pito",
                true)) {
            // The whistle plays only when the "pito" preference is on, which it is by default.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz
        if (sharedPref.getBoolean("voz",
                true)) {
            String timeString = getResources().getString(R.string.pausa);
            String speechQueue = timeString+ ejercicioNext ;
            ttsManager.initQueue(speechQueue);
        }

        // Pause SCREEN
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        // Finishing after starting Pause_11 removes this exercise from the back stack.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; the listener attached below has empty
        // callbacks.
        AdRequest bottomBanneradRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBanneradRequest);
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
        // The null checks guard the ad lifecycle calls; mBottomBanner is assigned in onCreate
        // whether or not an ad is requested.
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
}
