/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title and looping
 * animation and counts down 40 seconds with a timer label and progress bar. When the count ends,
 * it moves on to the next exercise screen. The countdown, the pause and continue buttons, the
 * lifecycle callbacks and the dialogs share the isPaused, isCanceled and timeRemaining flags: a
 * pause only raises a flag, the timer cancels itself on its next tick, and continue starts a new
 * timer from the last recorded remaining time. Subscription flags, read from a separate
 * preferences file, decide whether a bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise details for this screen, set once in onCreate; ejercicioNext is the name of the
     * following exercise, spoken when leaving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Read on every timer tick; setting either isPaused or isCanceled stops the running timer
     * within one 100 ms tick rather than immediately.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; it stays 0 until the first tick runs and is the
     * starting point for a resumed countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; also the divisor base that turns remaining milliseconds into a
     * 0–100 progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String PREF_KEY) {
        return getPreferenceObject().getBoolean(PREF_KEY, false);
    }

    public void saveSubscribeItemValueToPref(String PREF_KEY, boolean value) {
        // commit() writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(PREF_KEY, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Setting isPaused stops the countdown while the info dialog is open; only the
                // continue button restarts it.
                new DialogInfoClases5Nivel3Entreno12(M12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole animation asset into memory; on an IOException the view is left
            // without an animation and the screen still works.
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);
        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before opening the detail screen so the countdown does not run out and
                // navigate away while the user reads.
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String numericString = "40";
        duration = Integer.parseInt(numericString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides here: if it is true the banner is hidden, and if it is
        // false the banner is loaded whatever the biyearly and yearly keys hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining is the value from the last tick before the pause, so up to 100 ms
                // of elapsed time can be given back on resume.
                long timeLeft = timeRemaining;

                // Resume the countdown from the time left when it was paused
                if (countDownTimer != null) {
                    // Cancels any previous timer so two timers cannot tick into the same label and
                    // progress bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress formula as the first timer: with duration 40 the
                            // divisor is 400, so 20000 ms left gives 50.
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
                    String speech = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate; clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(speech);
                }
            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }

                // The timer is not cancelled here; it cancels itself on its next tick when it sees
                // this flag.
                isPaused = true;
            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled as well as isPaused, so the old timer stops and cannot fire onFinish
                // after the screen has moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech1 = getResources().getString(R.string.pausa);
                    String speech2 = ejercicioName;
                    ttsManager.initQueue(speech1 + speech2);
                }

                // Back arrow goes to the previous screen, P12, without a transition animation, and
                // closes this one.
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech1 = getResources().getString(R.string.pausa);
                    String speech2 = ejercicioNext;
                    ttsManager.initQueue(speech1 + speech2);
                }

                // Forward arrow goes to the same screen, P13, that the countdown opens when it
                // finishes.
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored and the fill shrinks from the opposite
        // end as time runs down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms, ticking every 100 ms.
        long timeInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows "39" and the label reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress in percent of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button so the resume path is the same as a user tap, including
            // the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
   protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for automatic resume; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than by flag, because no further ticks should run while
            // the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the countdown while it is
        // open.
        new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar explicitly because the last tick may leave a small value such as 0 or 1
        // rather than an empty bar.
        progressBar.setProgress(0);

        // Whistle and voice each default to on when the setting was never stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String speech1 = getResources().getString(R.string.pausa);
            String speech2 = ejercicioNext;
            ttsManager.initQueue(speech1 + speech2);
        }

        Intent intent = new Intent(M12.this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {
        // Requests from the registered test device are served as test ads.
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
        // The banner is resolved in onCreate before these callbacks run, but it is still
        // null-checked.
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

    /**
     * Modal exit confirmation; it only shows the dialog, so callers must pause the countdown
     * themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or choosing continue only dismisses the dialog; isPaused stays true,
                    // so the user must press the continue button to restart the timer.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before clearing the task, then opens the
                    // routine screen C5N3E12 as a fresh start.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E12.class));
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
}
