/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and a looping
 * GIF from assets, counts down twenty seconds with a text readout and a progress bar, and on
 * completion or an arrow press moves to the neighbouring screen P6 or P7 and finishes itself. The
 * countdown is coordinated through the shared flags isPaused and isCanceled plus timeRemaining.
 * Each tick checks the flags and cancels its timer when either is set; otherwise it records the
 * time left, so the continue button can start a fresh timer from there. Voice cues and a whistle
 * depend on default preferences, and a bottom ad banner appears only when no subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.C5N1E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.DialogInfoClases5Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Exercise name, description, asset GIF file name, video id and the next exercise's name. They
     * are set once in onCreate and copied into final locals for the info listener.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Default app preferences holding the "voz" (voice) and "pito" (whistle) switches; both count
     * as on when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. The first timer runs for duration * 1000 ms, and progress
     * divides by duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts or leaves the exercise. The running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the exercise as abandoned by navigation or exit. Because onStop checks it as well as
     * isPaused, a canceled exercise is not resumed automatically.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; the continue button starts its
     * new timer from this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so the following onStart restarts it from
     * timeRemaining.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the private preference file (mode 0) that holds subscription flags, kept apart from
     * the default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never saved, so a device with no stored subscription counts as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the call blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Builds the screen, wires every button and decides on the banner. The first countdown starts
     * only at the end, after the progress bar, timer text and TTS manager its ticks and finish use
     * have been set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown and animation, and nothing here resumes
        // them; the user restarts with the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno10(M6.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z73);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = this.getResources().getString(R.string.z102);

        ImageView Imagenlvl = findViewById(R.id.image);
        Imagenlvl.setImageResource(R.drawable.clases_05);

        TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is dropped and the view stays without
        // animation; the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies are needed because the anonymous click listener below captures them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ico = findViewById(R.id.ejer6);
        ico.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed literal, so the exercise lasts 20 seconds.
        duration = Integer.parseInt("20");


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the time stored by the last tick. The previous timer is cancelled
                // first so that a repeated press does not leave two timers counting.
                long countdownTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // The readout truncates, so 19950 ms shows 19 and anything under 1000
                            // ms shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining milliseconds divided by duration * 10,
                            // which is 200 for 20 s. For example, 20000 ms gives 100, 10000 gives
                            // 50, and 19950 gives 99 after integer division.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken "continue" cue plays only when the voice preference is on or unset.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        // Pause only raises the flag. The timer stops itself on its next tick, and timeRemaining
        // keeps the value from the tick before.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Sets both flags so the running timer cancels and onStop does not arm a resume. It then
        // opens P6 without a transition and finishes this screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sonido = getResources().getString(R.string.pausa);
                    String respuestaEjercicio = ejercicioName;
                    ttsManager.initQueue(sonido + respuestaEjercicio);
                }
                Intent Act = new Intent(M6.this, P6.class);
                startActivity(Act);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Works like the left arrow but announces the next exercise and goes to P7, the same
        // target as a finished countdown.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sonido = getResources().getString(R.string.pausa);
                    String respuestaEjercicio = ejercicioNext;
                    ttsManager.initQueue(sonido + respuestaEjercicio);
                }
                Intent Act = new Intent(M6.this, P7.class);
                startActivity(Act);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        // Pauses the exercise and offers the store link through the system share chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts, because ticks, onCountdownFinish and the click
        // handlers all call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Comienza la cuenta regresiva automáticamente
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Ticks every 100 ms. While neither flag is set it updates the readout, the bar and
            // timeRemaining; otherwise it cancels this timer.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * onStart also runs right after onCreate, when resumeOnStart is still false, so the continue
     * click is replayed only when the screen returns from being stopped.
     */
    @Override protected void onStart() { super.onStart(); gifImageView.startAnimation();
        if (resumeOnStart) { resumeOnStart = false; findViewById(R.id.continuar).performClick(); } }

    /**
     * Only a timer that is still running is paused here and flagged for resume; an exercise the
     * user had already paused stays paused when the screen comes back.
     */
    @Override protected void onStop() { super.onStop(); gifImageView.stopAnimation();
        if (!isPaused && !isCanceled) { resumeOnStart = true; isPaused = true; countDownTimer.cancel(); } }

    // Back button
    public void onBackPressed() {
        // Back does not leave directly. It pauses the exercise and opens the exit dialog, whose
        // buttons decide what happens next.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog, built and shown from its constructor. Close and continue only
     * dismiss it and leave the exercise paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView  buttonCerrar   = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir     = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar  = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { dialog.dismiss();  }
            });

            // Exit marks the exercise canceled, finishes this task's activities with
            // finishAffinity, then opens the C5N1E10 screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    isCanceled = true;
                    finishAffinity();
                    Intent Act = new Intent(getApplicationContext(), C5N1E10.class);
                    startActivity(Act);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {  dialog.dismiss(); }
            });

            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer. It empties the bar, plays the whistle and the spoken
     * next-exercise cue if their preferences allow, then replaces this screen with P7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String sonido = getResources().getString(R.string.pausa);
            String respuestaEjercicio = ejercicioNext;
            ttsManager.initQueue(sonido + respuestaEjercicio);
        }
        Intent Act = new Intent(this, P7.class);
        startActivity(Act);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads one banner request and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });
    }

    /**
     * Pass lifecycle events on to the banner view whenever it was found in the layout.
     */
    @Override public void onResume()  { super.onResume();  if (mBottomBanner != null) { mBottomBanner.resume(); } }

    @Override public void onPause()   { super.onPause();   if (mBottomBanner != null) { mBottomBanner.pause(); } }

    @Override public void onDestroy() { super.onDestroy(); if (mBottomBanner != null) { mBottomBanner.destroy(); } }

}
