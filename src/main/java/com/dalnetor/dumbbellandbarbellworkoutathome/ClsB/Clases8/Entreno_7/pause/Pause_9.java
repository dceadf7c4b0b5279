/*
 * Shows a ten-second "get ready" countdown before a giant-set exercise, with its looping GIF,
 * title, bottom banner and controls to pause, resume, skip, go back, share, open help or quit. Two
 * flags, isPaused and isCanceled, are shared by every button handler, the lifecycle callbacks and
 * the timer callbacks. Handlers stop a running timer only by setting these flags; the timer then
 * cancels itself on its next tick. Resuming always builds a new timer from timeRemaining, the
 * value stored at the last tick that ran. When the countdown ends, the whistle and spoken name
 * play if enabled, and the exercise screen opens in a fresh task.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicio0Name;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * isPaused is a user or dialog pause that can be undone, while isCanceled marks a countdown
     * the screen is leaving. Either one makes the next tick cancel the timer, so it stops within
     * about 100 ms of being set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume handler starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a countdown that was still running, so onStart can resume
     * it without user input.
     */
    private boolean resumeOnStart = false;
    private int duration; // countdown duration in seconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        // Name of the exercise before this rest, spoken when the user steps back to it.
        ejercicio0Name = getResources().getString(R.string.barra_m2_4);
        ejercicioName = getResources().getString(R.string.barra_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_9);
        ejercicioGif = "barra_m2_9.gif";
        ejercicioVideo = "hd8D9jtXcjM";

        TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream d = null;

        try {
            // The GIF asset is read fully into memory before being handed to the view; if reading
            // fails, playback is simply not started.
            d = (getAssets().open(ejercicioGif));
            byte[] gifBytes = IOUtils.toByteArray(d);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the exercise is shown without animation if the asset cannot be read
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String ver = ejercicioVideo;
        LinearLayout ayuda = findViewById(R.id.info);
        ayuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Leaving for the detail screen pauses the countdown. Because isPaused is already
                // true when onStop runs, resumeOnStart stays false, and on return the user must
                // tap continue.
                isPaused = true;
                final Intent i = new Intent(Pause_9.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", ver);
                startActivity(i);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags in the MyPrfDB file hides the banner; only when
        // all are false (or absent) is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 10 seconds here, and the progress formula in onTick uses the
        // same value.
        String restTime = "10";
        duration = Integer.parseInt(restTime);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 s × 1000 gives a 10000 ms countdown; the int product cannot overflow at this size.
        long milliseconds = duration * 1000;
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_9.this);
            }
        });

        // Ticks every 100 ms, so a pause or cancel flag takes effect within one tick, and the
        // shown seconds update promptly.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While running, the tick refreshes the label, the bar and timeRemaining. The
                // label uses integer division, so 9950 ms shows "9".
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the percentage of time left: with duration 10 the divisor is
                    // 100, so 10000 ms gives 100 and 4350 ms gives 43.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled tick stops the timer without updating timeRemaining,
                    // so it keeps the last value shown.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The "pito" and "voz" settings default to on when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String Ejercicio = ejercicioName;
                    ttsManager.initQueue(Ejercicio);
                }
                progressBar.setProgress(0);
                Intent GoPause = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(GoPause);
                overridePendingTransition(0, 0);
                // finishAffinity clears the whole stack of workout screens, so back from the
                // exercise screen does not return to this rest.
                finishAffinity();
            }
        }.start();
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quit dialog pauses the countdown; dismissing it leaves the pause in place
                // until continue is tapped.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }

        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Tapping continue always announces the resume when voice is on, even if the
                // countdown was not paused.
                if (sharedPref.getBoolean("voz", true)) {
                    String Reanudar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Reanudar);
                }
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                long remainingMillis = timeRemaining;
                // A fresh timer carries on from the last recorded tick. The earlier timer is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down from timeRemaining, not from the full duration; its
                // finish path matches the first timer's, opening the next exercise and clearing
                // the task.
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String Ejercicio = ejercicioName;
                            ttsManager.initQueue(Ejercicio);
                        }
                        progressBar.setProgress(0);

                        Intent rest = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(rest);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the running timer stops itself on its next tick, so up
                // to one more label update is skipped.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pausa);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops whichever timer is running before this screen closes,
                // so its onFinish cannot also open the exercise screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Left = ejercicio0Name;
                    ttsManager.initQueue(Left);
                }
                // Back leads to the previous exercise's screen, and finish keeps the rest of the
                // back stack in place, unlike the finishAffinity used when the countdown ends.
                Intent leftPause = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(leftPause);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the rest opens the same exercise screen the countdown would, but ends
                // only this activity instead of the whole task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Right = ejercicioName;
                    ttsManager.initQueue(Right);
                }
                Intent rightPause = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(rightPause);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Animation restarts on every start; the countdown resumes only if onStop halted it, which
        // is not the case on the first start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, so it also speaks the resume cue and
            // builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running when the screen is hidden is halted and marked for
        // automatic resume; one paused by the user stays paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the quit dialog and pauses, just as the close
        // button does.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * Builds and shows the quit dialog in its constructor, and its buttons act on the enclosing
     * activity's flags and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes the dialog, which, like its
            // close and stay buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button stay = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }

            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any timer from restarting or finishing into the exercise
                    // screen while this activity ends and the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                }
            });
            stay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing flag is read as false, meaning not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean status) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes to disk synchronously before returning, so a read right after sees the new
        // value.
        editor.putBoolean(id, status).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Builds the ad request, registering DEVICE_ID as a test device, and loads it into the bottom
     * banner. The listener's callbacks are empty, so load and close events cause no further
     * action.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded every lifecycle event even when hidden for subscribers; the null
        // check only guards the case where it was never looked up.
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
