/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds on a text label and a rotated progress bar, and
 * then moves on to M15. Pause, info, share, close and back all set isPaused, so the next timer
 * tick cancels the countdown, while timeRemaining keeps the last ticked value. The continue button
 * builds a fresh timer from that value, and onStop and onStart use resumeOnStart to stop a running
 * countdown when the screen leaves view and resume it on return. Whistle and spoken cues depend on
 * the "pito" and "voz" flags in the default preferences, while subscription flags in PREF_FILE
 * decide whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the exercise texts and countdown state shared by onCreate's listeners, both timers and the
 * lifecycle callbacks.
 */
public class P15 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Name spoken when the left button goes back to M14; read from R.string.z76 in onCreate.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name, read as bytes into gifImageView and also passed to DetailActCls under the
     * "gif" key.
     */
    String ejercicioGif;
    /**
     * Passed unchanged to DetailActCls under the "video" key.
     */
    String ejercicioVideo;

    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every AdRequest built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise length in seconds, set in onCreate; both timers divide by duration * 10, so the
     * progress value runs from 100 down to 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; a timer that sees it true on its next
     * tick cancels itself instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise; like isPaused it stops the timer on its next tick, and it
     * also stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar restarts from this value,
     * and it is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens PREF_FILE in private mode (0) through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id that has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //bloquear o desboquear pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is not awaited, and the countdown stays paused after it closes until
                // continuar is pressed, because onStop will not set resumeOnStart while isPaused
                // is true.
                new DialogInfoClases6Nivel2Entreno22(P15.this);

            }

        });

        //EJERCICIO ACTUAL
        ejercicio0Name = getResources().getString(R.string.z76);
        ejercicioName = getResources().getString(R.string.z77);
        ejercicioDesc = getResources().getString(R.string.Desc_z77);
        ejercicioGif = "z77.gif";
        ejercicioVideo = "1uZfCPPS5Hk";

        TextView titulo = findViewById(R.id.titulo);
        final String titu = ejercicioName;
        titulo.setText(titu);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] bytes = null;
        try {
            // If the asset cannot be opened or read, the IOException is swallowed and the view is
            // left without an animation; the rest of the screen still builds.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer = findViewById(R.id.ejer15);

        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon red while keeping its shape.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN  );

        //Imagen previa - Exercise Preview Image
        ImageView ejerPrev = findViewById(R.id.image);
        ejerPrev.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener below capture these values.
        final String desc = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // isPaused is set before leaving, so onStop skips the auto-resume and the
                // countdown is still paused on return from DetailActCls.
                isPaused = true;
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag in PREF_FILE is true the banner is hidden and no ad is requested;
        // otherwise setUpBottomBanner loads an ad into it.
        if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId)  ) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId)  ) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId)  ) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences, distinct from PREF_FILE, hold the "pito" and "voz" flags that gate
        // the whistle and the spoken cues; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //exercise duration in seconds
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); //Make progressBar 180 degree rotate
        textView = (TextView) findViewById(R.id.timer);

        //initialize TTS
        ttsManager = new TTSManager();
        // Initialised before the timer starts, so onFinish and the buttons can queue speech.
        ttsManager.init(this);

        // Runs for duration * 1000 = 40000 ms with an interval of 100.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A running tick shows whole seconds left and sets progress = millis / (duration *
                // 10); with duration 40, 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0,
                // and the bar's 180 degree rotation makes it empty in the other direction.
                if(!isPaused && !isCanceled) {
                    //convert millisecond to second
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //calculate progress
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    //show progress
                    progressBar.setProgress(progress);

                    //update time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled tick cancels the timer here, so pausing takes effect at
                    // the next tick rather than at once, and timeRemaining keeps the last running
                    // value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Alarm sound if user allowed it
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // TTS title if user allowed it
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Progress is cleared before leaving, since the last tick may not have reached 0.
                progressBar.setProgress(0);

                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                // Passing 0,0 disables the transition animation.
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task sharing its
                // affinity, so M15 opens without the earlier screens behind it.
                finishAffinity();

            }
        };

        //Start Count down
        countDownTimer.start();

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogHorario;
                // The dialog shows itself from its constructor; its continue choice only
                // dismisses, so the user must press continuar to resume.
                dialogHorario = new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser after pausing the
                // exercise.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // TTS message if user allowed it
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase when voice cues are on.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer's ticks update the views again.
                isCanceled = false;

                // Restarts from the last recorded tick, not the full duration; paused at 23450 ms,
                // the new timer runs 23450 ms and, still dividing by duration * 10, the bar
                // resumes at 58.
                long time = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer may still be running if continuar is pressed without a pause,
                    // so it is canceled to keep two timers from updating the views.
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, so a change to one must be
                // repeated in the other.
                countDownTimer = new CountDownTimer(time, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            //convert millisecond to second
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //calculate progress
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            //show progress
                            progressBar.setProgress(progress);

                            //update time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // TTS title if user allowed it
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                };

                //Start Count down
                countDownTimer.start();

            }

        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer stops itself at its next tick.
                isPaused = true;

                // TTS message if user allowed it
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }

        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags stop the running timer at its next tick and keep onStop from
                // scheduling a resume while this screen finishes.
                isCanceled = true;

                // TTS title if user allowed it
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name before moving back to M14.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish, not finishAffinity, so screens below in the task remain.
                finish();
            }

        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // TTS title if user allowed it
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and goes to M15 like onFinish, but with no
                // whistle and with finish instead of finishAffinity.
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar handler, so it also restarts the GIF and speaks the
            // continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and flagged for resume; a user
        // pause stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled directly here instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation, built and shown by its constructor; callers pause the exercise themselves
     * after creating it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {

            final Dialog dialog;

            dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue both only dismiss; the countdown stays paused until continuar on
            // the main screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer at its next tick and keeps onStop from scheduling
                    // a resume before the screen returns to Clase6Nivel2Entreno22.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class));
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
    //Back asks before leaving the routine and pauses it
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly; only the dialog's exit
        // button does.
        DialogCerrarRutina dialogHorario;
        dialogHorario = new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The ad is requested before the listener is attached.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }
            public void onAdClosed() {

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the banner calls; the banner is resumed, paused and destroyed
        // along with the activity.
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
            // Destroyed after super.onDestroy to release the ad view with the screen.
            mBottomBanner.destroy();
        }
    }

}
