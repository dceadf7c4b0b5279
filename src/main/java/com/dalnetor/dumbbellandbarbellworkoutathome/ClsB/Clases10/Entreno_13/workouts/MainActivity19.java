/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF, counts down from 35 seconds with a number and a progress bar, and optionally speaks cues
 * through TTSManager. The fields isPaused, isCanceled and timeRemaining are shared by the button
 * listeners, the lifecycle callbacks and both timer objects. A running timer stops itself on its
 * next tick once either flag is set, and the resume button builds a new timer from timeRemaining.
 * When the countdown ends, or the user skips ahead or back, the screen opens the matching Pause
 * activity and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {
    /**
     * Passed as a test device to every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, set to 35 in onCreate; it is also the divisor in the progress
     * formula, so the bar scales to whatever value is set here.
     */
    private int duration = 0;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or interrupts the exercise; each timer tick checks it and
     * cancels the timer instead of updating the UI.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (skip, exit dialog), as distinct from a pause the
     * user can resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran, and the start value when the resume button
     * rebuilds the timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running timer, so onStart knows to restart it; pauses
     * chosen by the user leave it false.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    private ProgressBar progressBar;

    private AdView mBottomBanner;


    /**
     * Named preference file read with mode 0 (private to the app) for subscription flags, separate
     * from the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Reports whether a subscription id was stored as true; an id never saved reads as false.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * Uses commit, so the write finishes before the method returns.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }


    /**
     * Exercise data for this screen, filled once in onCreate and reused by the info screen, the
     * title and the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";
        ejercicioNext = getResources().getString(R.string.barra_m2_4);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        TextView textView2 = (TextView) findViewById(R.id.titulo);
        textView2.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the exception is dropped and the screen still builds
        // without an animation.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Final copies so the anonymous info listener below can capture the values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView2 = (ImageView) findViewById(R.id.ejer19);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the timer at its next tick; onStop then sees isPaused already set and does
                // not auto-resume, so the user must press resume on return.
                isPaused = true;
                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches, both
        // read with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        ImageView infoButtonClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButtonClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity19.this);

            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set, and the nested checks only hide
        // it again; without the monthly flag the ad is loaded.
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

        ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Restarts from where the last tick left off, e.g. a pause at 20400 ms resumes
                // from 20400 ms rather than from 35 seconds.
                long timerDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled first so that only one timer writes to the text and
                // bar; ticks come every 100 ms.
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 0 to 100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // ttsManager is created later in onCreate, but button clicks can only arrive after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {

                    String weiterText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterText);

                }

            }
        });

        ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);

                }

                // Playback is not cancelled here directly; the timer notices the flag on its next
                // tick, up to 100 ms later, and timeRemaining keeps the last tick's value.
                isPaused = true;

            }
        });

        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer stops and onStop does not schedule a resume
                // while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicioNameText = ejercicioName;
                    // The cue text and the exercise name are joined with no separator between
                    // them.
                    ttsManager.initQueue(pausaText + ejercicioNameText);

                }

                // The back arrow goes to Pause_19 and the forward arrow goes to Pause_20, the same
                // target the finished countdown uses.
                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicioNameText = ejercicioNext;
                    ttsManager.initQueue(pausaText + ejercicioNameText);

                }

                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog does not resume the timer on close; only the resume button or a later
                // onStart restarts it.
                new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent("android.intent.action.SEND");
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra("android.intent.extra.TEXT", shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains from the opposite side as progress
        // falls from 100.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts so spoken cues in onCountdownFinish and the
        // buttons have an instance to use.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 35 seconds becomes 35000 ms; the text shows whole seconds by integer division, so 34950
        // ms displays as 34.
        long timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that this restart runs only once per onStop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarts the timer through the resume button's listener from timeRemaining, which
            // also restarts the GIF and speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is paused here; pauses the user chose stay paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back asks for confirmation instead of leaving and pauses the timer while the dialog is
        // open.
        new DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by either timer's onFinish; it resets the bar, plays the whistle and speaks the next
     * exercise name if those settings are on, then moves to Pause_20.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausaText = getResources().getString(R.string.pausa);
            String ejercicioNameText = ejercicioNext;
            ttsManager.initQueue(pausaText + ejercicioNameText);

        }

        Intent intent = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen from the back stack, so back from the pause screen does
        // not return to a completed countdown.
        finish();

    }

    /**
     * Building an instance shows the dialog at once; the constructor wires all three buttons, and
     * nothing keeps a reference to the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context act) {
            final Dialog dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the custom layout supply the dialog's visible shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView botcerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);

            botcerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run as cancelled before leaving so no tick updates views of a
                    // finishing activity, then opens the workout's class screen.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno13.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; the timer stays paused until the resume button is
            // pressed.
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Banner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading; the listener's
        // callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // Forwards lifecycle events to the banner; the null checks guard against the view not
        // being found in the layout.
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
