/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, an animated
 * GIF loaded from assets, and a 35-second countdown that drives a text label and a reversed
 * progress bar. The shared flags isPaused and isCanceled control the timer, because each tick
 * cancels the timer once either flag is set; pausing, opening info, closing, sharing or leaving
 * the screen set these flags. Continuar rebuilds the timer from timeRemaining, the milliseconds
 * saved on the last tick. When the countdown ends, or the right arrow is pressed, the activity
 * opens Pause_11 and finishes itself; the left arrow opens Pause_10 instead. A bottom banner ad
 * loads only when none of the three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Fields are written from click listeners, timer callbacks and lifecycle methods, all of which
 * Android runs on the main thread.
 */
public class MainActivity10 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration; // seconds
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise; the next timer tick sees it and cancels the
     * timer.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the close dialog's exit so that a pending tick cancels even if
     * isPaused is later cleared; onStop also checks it to avoid arming a resume.
     */
    private boolean isCanceled = false;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Milliseconds left, copied from each tick that runs; Continuar restarts the countdown from
     * this value, so a pause loses at most the time since the last tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, so onStart resumes only a countdown that
     * the user did not pause.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches, both read
     * with a default of true; subscription flags use the separate PREF_FILE.
     */
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file can only be read by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Returns false for any id that was never saved, which shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String SUBID ) {
        boolean mItemBought = getPreferenceObject().getBoolean(SUBID, false);
        return mItemBought;
    }

    public void saveSubscribeItemValueToPref(String bundleId, boolean subItemBought) {
        // commit() writes synchronously and blocks until the file is written.
        getPreferenceEditObject().putBoolean(bundleId, subItemBought).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so a rotation does not recreate the activity and restart the
        // countdown from 35 seconds.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        // Asset file name, read below as raw bytes and also passed on to the detail screen.
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";
        // Spoken by onCountdownFinish and the right arrow after the pause prompt.
        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the IOException is swallowed, so the GIF view stays empty
        // and the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener below put these values into the Intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView eje10 = (ImageView) findViewById(R.id.ejer10);
        eje10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout lay = (LinearLayout) findViewById(R.id.info);
        // Opening details pauses the exercise; the running timer cancels on its next tick and the
        // user resumes with Continuar.
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent io = new Intent(MainActivity10.this, DetailActCls.class);
                io.putExtra("titulo", titu);
                io.putExtra("desc", des);
                io.putExtra("gif", g);
                io.putExtra("video", v);
                startActivity(io);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; the timer below runs for duration * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog is built only for its side effects, so the reference is not kept.
                DialogInfoClase16 dialog = new DialogInfoClase16(MainActivity10.this);

            }
        });

        //Banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three stored subscriptions hides the banner; setUpBottomBanner runs only
        // when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Continuar
        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags before building the new timer; otherwise its first tick would
                // cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart the timer using the remaining time
                if (countDownTimer != null) {
                    // Cancels the old timer so two timers never tick at once and write to
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress as a percentage: with duration 35 the divisor is 350, so
                            // 35000 ms gives 100, 17500 ms gives 50 and 0 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but this click can only run after
                // onCreate returns, so it is already set.
                if (sharedPref.getBoolean("voz", true)) {
                    String sh = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sh);
                }
            }
        });

        //Pausa
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sh = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sh);
                }

                // The timer itself is not cancelled here; its next tick sees the flag and cancels
                // it, leaving timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        //left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before finish() so the old timer cannot tick again and run
                // onCountdownFinish after the screen has been left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sh = getResources().getString(R.string.pausa);
                    String sn = ejercicioName;
                    ttsManager.initQueue(sh + sn);
                }

                Intent nextSec = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(nextSec);
                // A transition of 0, 0 removes the animation, so the next step replaces this
                // screen without a visible change.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sh = getResources().getString(R.string.pausa);
                    String sn = ejercicioNext;
                    ttsManager.initQueue(sh + sn);
                }

                Intent nextSec = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(nextSec);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Close Rutina
        ImageView closeButtonRutina = (ImageView) findViewById(R.id.buttonClose);
        closeButtonRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like onBackPressed, this shows the exit dialog and pauses; choosing Continuar in
                // the dialog only dismisses it, and the exercise stays paused until the Continuar
                // control is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share Rutina
        ImageView shareButtonRutina = (ImageView) findViewById(R.id.buttonShare);
        shareButtonRutina.setOnClickListener(new View.OnClickListener() {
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

        progressBar = findViewById(R.id.progressBar);
        // A 180° rotation makes the bar drain from the other side while progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTSManager is set up before the timer starts, so onCountdownFinish and the spoken cues
        // find it ready.
        ttsManager.init(MainActivity10.this);

        // The first timer starts at once with the full duration; later runs come only from
        // Continuar.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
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
        // Restarts the GIF every time the screen becomes visible, including the first start,
        // because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continuar click path so a resume after returning to the app follows the
            // same rules as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a paused or cancelled one
        // stays as it is when the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, not left to the next tick, so no tick or onFinish runs
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it opens the exit dialog and pauses instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity10.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its listeners can set isCanceled and call startActivity and finish on the
     * outer activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: tapping outside or pressing back closes the dialog, with the same effect
            // as the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout draw its own frame and
            // corners.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarEntreno = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarEntreno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise as cancelled so a tick after finish() cannot start
                    // onCountdownFinish and open the pause screen.
                    isCanceled = true;

                    // Returns to the workout screen instead of the next exercise step.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno5.class));
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; isPaused stays true, so the timer is still stopped.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    private void onCountdownFinish() {
        // Sets the bar to empty, because the final tick may have left it at a small value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays before the spoken cue and navigation; the "pito" switch can turn
            // it off.
            SoundPool.playWhistle(getApplicationContext());
        }
        
        if (sharedPref.getBoolean("voz", true)) {
            String sh = getResources().getString(R.string.pausa);
            String sn = ejercicioNext;
            // Joins the pause prompt with the next exercise name; there is no separator, so any
            // spacing must come from the string resource.
            ttsManager.initQueue(sh + sn);
        }

        // Same destination as the right arrow, so both a finished countdown and a skip lead to
        // Pause_11.
        Intent nextSec = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(nextSec);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device for the Mobile Ads SDK, so that device gets test ads.
        AdRequest adrequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adrequest);
        // The listener is set after loadAd; both callbacks are empty, so load and close events do
        // nothing.
        mBottomBanner.setAdListener(new AdListener() {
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
        // The null check guards the banner call; mBottomBanner is set in onCreate even when the
        // banner is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view together with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Frees the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
