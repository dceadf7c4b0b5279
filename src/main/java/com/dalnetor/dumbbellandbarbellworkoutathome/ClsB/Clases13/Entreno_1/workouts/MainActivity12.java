/*
 * Runs one timed exercise step of a workout. It shows the exercise's looping GIF and name, counts
 * down from 35 seconds on a progress bar and a numeric label, then moves on to the rest screen
 * before the next exercise. Each 100 ms tick of the CountDownTimer reads the shared isPaused and
 * isCanceled flags and cancels the timer when either is set, so every pause path only sets a flag,
 * and resuming builds a new timer from timeRemaining. Voice prompts go through TTSManager and the
 * whistle through SoundPool, each switched by a default preference. A banner ad is shown unless a
 * stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Exercise length in whole seconds. Every progress computation divides by it, so it must stay
     * the full length even after a resume.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * The running timer reads this on each tick, so setting it stops the countdown at the next
     * tick without ending the activity.
     */
    private boolean isPaused = false;
    /**
     * Marks the step as abandoned, whether by leaving for another screen or exiting. A countdown
     * stopped this way is never resumed automatically by onStop.
     */
    private boolean isCanceled = false;
    /**
     * Private file holding the subscription flags, kept apart from the default preferences that
     * hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Milliseconds left as of the last processed tick. The continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so onStart can resume it. A pause the
     * user chose stays paused.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pf = getPreferenceObject();
        // A product id that was never stored reads as false.
        return pf.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is on disk before this returns.
        editor.putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.barra_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_7);
        // The GIF name is an asset path, read through AssetManager below rather than as a drawable
        // resource.
        ejercicioGif = "barra_m1_7.gif";
        ejercicioVideo = "ECw9noQZVXE";
        ejercicioNext = getResources().getString(R.string.barra_m1_2);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_01);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and passed to the view as bytes. If the asset cannot
        // be opened, the view stays empty and the timer still runs.
        try {
            InputStream gifStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused while the detail screen is open. Because isPaused is
                // already true, onStop will not set resumeOnStart, so the user resumes with the
                // continue button.
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timeStr = "35";
        // Parses to 35 seconds, which gives a 35000 ms countdown below.
        duration = Integer.parseInt(timeStr);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet infoClases = new DialogInfoGiantSet(MainActivity12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // none is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarting from the remaining milliseconds instead of the full duration lets the
                // countdown continue where the last tick left it.
                long duration = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking against the same
                // label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // remaining time as a percentage of the full exercise duration
                            int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" switch defaults to on, so prompts play unless the user turned them
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String pfadd = getResources().getString(R.string.sn_weiter);
                    String tmp1 = pfadd;
                    ttsManager.initQueue(tmp1);
                }

            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pfadd = getResources().getString(R.string.sn_pause);
                    String tmp1 = pfadd;
                    ttsManager.initQueue(tmp1);

                }
                // The flag is set after the prompt is queued. The timer notices it on its next
                // tick, within about 100 ms.
                isPaused = true;
            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cancels itself and onStop
                // does not schedule a resume on an activity that is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pfadd = getResources().getString(R.string.pausa);
                    String tmp1 = pfadd + ejercicioName;
                    ttsManager.initQueue(tmp1);

                }
                // The left arrow leads to Pause_12, while the right arrow and the natural end of
                // the countdown both lead to Pause_13.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing 0 for both animations makes the screen switch without a transition.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pfadd = getResources().getString(R.string.pausa);
                    String tmp1 = pfadd + ejercicioNext;
                    ttsManager.initQueue(tmp1);

                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown is paused right
                // after, on the same UI thread, so no tick runs in between.
                DialogCerrarRutina cerrarWorkout = new DialogCerrarRutina(MainActivity12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, (shareBody));
                startActivity(Intent.createChooser(sharingIntent, ("Share with")));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation mirrors the bar, so the falling progress value drains it from the opposite
        // side.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer arithmetic: 35 times 1000 gives 35000 ms, well within int range.
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 35 the divisor is 350. So 35000 ms left gives 100, 17500 gives
                    // 50, and anything under 350 gives 0.
                    int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts at once on creation, with no wait for user input.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, balancing the stop in onStop.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue logic, including its voice prompt and the restart
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is interrupted and marked for resume. cancel stops it
        // at once instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of finishing, because super.onBackPressed is
        // not called.
        DialogCerrarRutina cerrarWorkout = new DialogCerrarRutina(MainActivity12.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);

        // The "pito" switch defaults to on, like the voice switch.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pfadd = getResources().getString(R.string.pausa);
            String tmp1 = pfadd + ejercicioNext;
            ttsManager.initQueue(tmp1);
        }

        // The countdown always ends at Pause_13, the same screen the right arrow opens.
        Intent startIntent = new Intent(this, Pause_13.class);
        startActivity(startIntent);

        overridePendingTransition(0, 0);
        finish();

    }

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
     * Builds and shows the exit confirmation in its constructor, so callers create it only for
     * that effect. Exit cancels the step, opens Clase13ActivityEntreno1 and finishes this
     * activity. The close icon and the continue button only dismiss the dialog, and the countdown
     * stays paused because every caller set isPaused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context2) {

            final Dialog dialog = new Dialog(context2);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes on back or an outside touch, with the same result as
            // the continue button.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes the timer stop at its next tick and keeps onStop
                    // from arranging a resume.
                    isCanceled = true;

                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno1.class);
                    startActivity(intent);

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is always found in onCreate, and each lifecycle override passes its
        // event to it so the ad pauses, resumes and is released with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the ad view stops its work while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // destroy releases the ad view's resources once the activity is gone.
            mBottomBanner.destroy();
        }
    }

}
