/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and looping
 * animation, counts down 40 seconds on a text label and a progress bar, and then opens the next
 * screen, P7. A custom CountDownTimer ticks every 100 ms and shares the isPaused, isCanceled and
 * timeRemaining fields with the button listeners. Pausing only sets a flag, and the timer cancels
 * itself on its next tick. Resuming builds a fresh timer from timeRemaining. onStop and onStart
 * use resumeOnStart to pause and resume across backgrounding. Spoken cues, a whistle and ads
 * depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share and close actions; a running timer checks it on every tick and
     * cancels itself, so the countdown stops within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; together with isPaused it stops onStop from scheduling
     * an automatic resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left, recorded by the last tick that ran while unpaused; the continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes only a countdown that
     * backgrounding interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Holds the subscription flags; voice and whistle settings live separately in the default
     * preferences held by sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB"; //File name
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, used both for the total time and as the divisor of the progress
     * calculation.
     */
    private int duration;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored subscription is treated as
     * unsubscribed and shown ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the write completes.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(M6.this);
            }
        });

        // The chained assignments fill the fields and also keep final local copies that the info
        // listener below captures for its intent extras.
        final String titu = ejercicioName = getResources().getString(R.string.z38);
        final String des = ejercicioDesc = getResources().getString(R.string.Desc_z38);
        final String g = ejercicioGif = "z38.gif";
        final String v = ejercicioVideo = "8XToAM3I8YE";
        // Name of the following exercise, spoken when the user moves forward or the countdown
        // ends.
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {

            // The whole asset is read into memory because the GIF view takes its data as a byte
            // array, not as a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // the exercise is shown without its animation
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailAct = new Intent(M6.this, DetailActCls.class);
                detailAct.putExtra("titulo", titu);
                detailAct.putExtra("desc", des);
                detailAct.putExtra("gif", g);
                detailAct.putExtra("video", v);
                startActivity(detailAct);
            }
        });

        // The default preferences hold the "voz" and "pito" switches, and both default to on when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, which gives a total of 40000 ms below.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether ads load; when it is true, the nested biyearly and
        // yearly checks set the same GONE state again.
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

        ImageView buttonWeiter = findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume: both flags are cleared before the new timer starts, because otherwise
                // its first tick would cancel it straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so that two timers never tick against the same
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long remainingTime) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(remainingTime / 1000));
                            // The divisor turns milliseconds into a percentage of the full time:
                            // with duration 40 it is 400, so 40000 ms gives 100, 20000 gives 50
                            // and 399 gives 0.
                            int progress = (int) (remainingTime / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = remainingTime;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                };

                countDownTimer.start();

                // The voice cue follows the stored "voz" switch, read fresh on each click so a
                // changed setting takes effect at once.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; it sees isPaused on its next tick and cancels
                // itself, and timeRemaining keeps the last running value.
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sn_pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pauseText);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer on its next tick and keeps onStop from arming
                // resumeOnStart while this screen closes.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String tx = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(tx);
                }
                Intent prev = new Intent(M6.this, P6.class);
                startActivity(prev);
                // Passing 0 for both animations makes the switch instant, and finish() removes
                // this screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String tx = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(tx);
                }
                Intent next = new Intent(M6.this, P7.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog pauses the countdown, and it stays paused until the
                // continue control is pressed.
                new DialogCerrarRutina(M6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text link to the app's store page through the system chooser, with
                // the countdown paused first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String Body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as the progress value falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech manager is created here, before the first tick; the listeners above use it
        // only when they are clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTime = duration * 1000;

        // The first timer runs the full 40000 ms and uses the same tick logic as the one the
        // continue button rebuilds.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long remainingTime) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(remainingTime / 1000));
                    int progress = (int) (remainingTime / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = remainingTime;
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

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue control in code reuses its listener, which rebuilds the timer
            // from timeRemaining and plays the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resumption, so a user
        // pause survives backgrounding unchanged.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog whether to
        // quit the routine.
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by either timer once its time is up: it zeroes the bar, plays the whistle and speaks
     * the next exercise name depending on the stored switches, then replaces this screen with P7
     * the same way the right arrow does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String tx = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(tx);
        }
        Intent next = new Intent(M6.this, P7.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Building an instance shows the dialog, so callers only construct it; its listeners change
     * this activity's fields directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    isCanceled = true;
                    // finishAffinity closes this screen and the activities below it in the task
                    // before the class overview screen C7ActN2 opens.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not restart the countdown; the user resumes it with the
                    // continue control.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only for users without the monthly subscription flag; it requests a banner ad with
     * the given test device registered.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is forwarded the activity's resume, pause and destroy events so that it
        // stops and releases its ad work together with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
