/*
 * Runs one timed exercise step of a workout: it shows the exercise name and an animated GIF from
 * assets, counts down 35 seconds on a text view and a progress bar, then moves on to the P5
 * screen. Every timer tick reads two shared flags, isPaused and isCanceled. The pause, info,
 * share, close and navigation handlers set these flags, so the running CountDownTimer cancels
 * itself on its next tick while timeRemaining keeps the last value. The continue button and
 * onStart build a new timer from timeRemaining. Spoken cues and a whistle play when the default
 * preferences allow them, and a banner ad loads unless the stored monthly subscription flag is
 * set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("CanBeFinal")
public class M4 extends AppCompatActivity {

    /**
     * Banner view from the layout; it is paused, resumed and destroyed alongside the activity's
     * lifecycle callbacks.
     */
    private AdView mBottomBanner;
    /**
     * Passed to every ad request built in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds. It scales both the initial countdown and the progress
     * value computed on each tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick. When it is set, the tick cancels the timer instead of updating the view.
     */
    private boolean isPaused = false;
    /**
     * Set when the activity is leaving or the routine is closed. Like isPaused, it makes the next
     * tick cancel the timer, and it stops onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display. It starts at 0 and only
     * ticks change it; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so that onStart restarts it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise texts and asset names filled in onCreate. They feed the title, the detail screen
     * extras and the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Separate preferences file that holds the subscription booleans. The "voz" and "pito"
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored, so a device with no saved purchase is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes the value synchronously before returning, so the next read from the same
        // file sees it.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the countdown halts on its next tick while
                // the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        String gif = ejercicioGif;

        // Loads the whole GIF from assets into memory for the view. If the asset cannot be read,
        // the error is swallowed and the screen simply has no animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies of the fields that the click listener below puts into the intent for
        // DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejer = findViewById(R.id.info);
        ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent p0 = new Intent(M4.this, DetailActCls.class);
                p0.putExtra("titulo", titu);
                p0.putExtra("desc", des);
                p0.putExtra("gif", g);
                p0.putExtra("video", v);
                startActivity(p0);
            }
        });

        // The "voz" and "pito" switches come from here and default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 35, the countdown below starts at 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. When it is true the banner is hidden, and the
        // nested checks only hide it again; when it is false an ad is requested.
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


        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value rather than the full duration. Any existing
                // timer is cancelled first, so two timers never tick against the same views.
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate. If the view is updated while
                // paused or canceled, the timer stops itself and timeRemaining is left unchanged.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto a 0–100 scale. For example, with
                            // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken "continue" cue is queued after the timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String vozWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozWeiter);
                }
            }
        });
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String vozPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozPause);
                }
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so any tick that is still pending cancels the
                // timer and onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozPause = getResources().getString(R.string.pausa);
                    String vozMI = ejercicioName;
                    ttsManager.initQueue(vozPause + vozMI);
                }
                // Goes back to the previous step, P4. finish() removes this screen from the stack,
                // and the zero transition hides the switch.
                Intent p0 = new Intent(M4.this, P4.class);
                startActivity(p0);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to P5, the same destination used when the countdown finishes, after
                // stopping this timer through the flags.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozPause = getResources().getString(R.string.pausa);
                    String vozNext = ejercicioNext;
                    ttsManager.initQueue(vozPause + vozNext);
                }
                Intent p0 = new Intent(M4.this, P5.class);
                startActivity(p0);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the confirmation dialog and pauses the timer. The timer only restarts
                // through the continue button.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);                     // mark start position at bottom
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first run always covers the full duration. For example, 35 × 1000 gives 35000 ms
        // with a tick every 100 ms.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    /**
     * Also runs right after onCreate. At that point resumeOnStart is still false, so only the GIF
     * starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the restart rebuilds the timer from timeRemaining
            // and plays the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A timer that is still running is paused and marked for resuming in onStart. A timer that was
     * paused or canceled stays stopped when the activity comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour. The activity is not closed directly; the close dialog
     * is shown and the countdown is paused.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero. It resets the bar, plays the whistle and the spoken
     * "next exercise" cue if their switches allow, then replaces this screen with P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);       // progress bar back to start on finish

        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            String vozPause = getResources().getString(R.string.pausa);
            String vozNext = ejercicioNext;
            ttsManager.initQueue(vozPause + vozNext);
        }
        Intent p0 = new Intent(M4.this, P5.class);
        startActivity(p0);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds an ad request that includes the test device id and loads it into the bottom banner.
     * The listener callbacks are empty.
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
     * The null checks cover lifecycle calls that arrive before onCreate has looked up the banner.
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

    /**
     * Confirmation dialog used by the close button and by the back key. It touches the outer
     * activity's isCanceled flag and its navigation methods.
     */
    @SuppressWarnings("unused")
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog. Like the close
            // and continue buttons, that leaves the timer paused until the user presses continue
            // on the exercise screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown as canceled, clears the task's activities with
                    // finishAffinity, then opens C5N3E15, the overview screen for this workout.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E15.class));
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
}
