/*
 * Runs one timed exercise step of a workout: it shows the exercise's animated GIF and a 45-second
 * countdown with a progress bar, and moves on to the next step when the countdown ends. A
 * `CountDownTimer` drives the countdown, and the click handlers steer it through the shared
 * `isPaused`, `isCanceled` and `timeRemaining` fields. Pausing stops the timer on its next tick,
 * and continuing starts a new timer from the last remaining time. `onStop` and `onStart` use the
 * same pause-and-continue path when the screen leaves and returns. Spoken cues, a whistle and an
 * ad banner depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each exercise screen chains to a fixed previous screen (`P10`) and a fixed next screen (`P11`).
 */
public class M10 extends AppCompatActivity {

    /**
     * Preference file that holds the subscription flags, kept apart from the default preferences
     * read into `sharedPref`.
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
     * Returns false when the flag was never stored, so a user with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // `commit()` writes to storage synchronously before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Exercise content set once in `onCreate`. `ejercicioNext` is the next exercise's name, used
     * only for the spoken announcement.
     */
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the divisor that turns remaining milliseconds into a
     * progress percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should not run. The running timer sees this on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen for good. It stops the timer and keeps `onStop` from
     * scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran normally. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by `onStop` when it paused a running countdown, so that `onStart` resumes only in that
     * case and not after a pause by the user.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // Call dialog info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses both the animation and the countdown. Nothing here
        // resumes them, so the user must press continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(M10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty.
        // Later start and stop calls on it still run.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so that the anonymous click listener can capture the values for the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicioImageView = findViewById(R.id.ejer10);
        ejercicioImageView.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // The default preferences hold the user settings `voz` (spoken cues) and `pito` (whistle).
        // Both default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "45";
        // 45 seconds, which gives a starting countdown of 45000 ms.
        duration = Integer.parseInt(durationString);
        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // other flags say; when it is false an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded remaining time, not from the full duration.
                final long millisInFuture = timeRemaining;
                // Cancels any earlier timer first, so that two timers never tick into the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause is cooperative: the tick that finds a flag set cancels the timer
                        // and leaves `timeRemaining` at the value from the previous tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the full duration left. With a duration of 45 the
                            // divisor is 450, so 45000 ms gives 100, 22500 ms gives 50 and 4000 ms
                            // gives 8 after integer division.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    @SuppressLint({"NewApi", "LocalSuppress"})
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag. The timer actually stops on its next tick, up to 100 ms
        // later.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    @SuppressLint({"NewApi", "LocalSuppress"})
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                isPaused = true;
            }
        });
        ImageView previous = findViewById(R.id.left);
        // Setting both flags first makes the old timer cancel itself on its next tick instead of
        // firing `onFinish` after the screen is gone.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    @SuppressLint({"NewApi", "LocalSuppress"})
                    String tts = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(tts + ejercicioName);
                }
                // No animation for the switch. Finishing this screen keeps exercise screens from
                // piling up on the back stack.
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView next = findViewById(R.id.right);
        // Skips ahead to the same screen the countdown leads to, but without the whistle. The
        // spoken cue announces the next exercise's name.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    @SuppressLint({"NewApi", "LocalSuppress"})
                    String tts = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(tts + ejercicioNext);
                }
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Cancel
        ImageView closeButton = findViewById(R.id.buttonClose);
        // The dialog shows itself from its constructor. Pausing here lets the user resume with
        // continue if they stay.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String appLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so that the bar drains from the opposite end as the progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Speak
        ttsManager = new TTSManager();
        ttsManager.init(M10.this);

        // The initial countdown starts right away on creation, with 100 ms ticks, so the display
        // updates about ten times a second.
        final long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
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
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
}

    // Cancel
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation in one step. No reference is kept, because the
         * listeners capture the dialog itself.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeDialogButton = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancel = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            closeDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving sets `isCanceled` so that the countdown stops. It then closes every activity
            // in the task and opens the workout's overview screen.
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));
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

    /**
     * Also runs right after `onCreate`. At that point `resumeOnStart` is false, so the first
     * countdown is not restarted twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Triggers the continue handler, so a screen that was stopped mid-countdown picks up from
        // `timeRemaining` with the same spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is really running gets auto-resume scheduled. A countdown paused
        // by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It asks for confirmation and pauses like the close button
     * does.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the timer's `onFinish`. It empties the bar, plays the optional whistle and
     * spoken cue, then replaces this screen with the next one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            @SuppressLint({"NewApi", "LocalSuppress"})
            String tts = getResources().getString(R.string.pausa);
            ttsManager.initQueue(tts + ejercicioNext);
        }
        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner ad only for users without the monthly flag. The listener callbacks are empty,
     * so load events change nothing on screen.
     */
    private void setUpBottomBanner() {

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

    /**
     * The banner lifecycle calls are guarded against null because `mBottomBanner` is assigned
     * inside `onCreate`.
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

    /**
     * Releases the ad view with the activity. The countdown is stopped only through the flags, not
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
