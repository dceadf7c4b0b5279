/*
 * Runs one timed exercise step: it shows the exercise name and looping GIF and counts down 40
 * seconds on a progress bar and a seconds label. When the countdown ends it moves on to P11.
 * Pause, resume, skip, info, share and close all work through two shared flags, isPaused and
 * isCanceled. The running CountDownTimer checks those flags on each tick and cancels itself.
 * Resuming builds a new timer from the last ticked value in timeRemaining. Optional voice prompts,
 * a whistle and a bottom ad banner depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the private (mode 0) preference file that holds the subscription flags, which is
     * separate from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the timer but allows a resume. isCanceled marks that the screen is being
     * left. Either one makes the next tick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick. It is 0 until the first tick, and the resume
     * handler restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                // The GIF and timer are paused before the dialog opens. Nothing here resumes them,
                // so the user has to press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(M10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z22);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes. Any read
            // failure skips setBytes and startAnimation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The animation stays empty if the asset can't be read
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView icon = findViewById(R.id.ejer10);
        icon.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing before DetailActCls opens means onStop sees isPaused already set and
                // leaves resumeOnStart false. On return, onStart restarts the GIF but the timer
                // stays paused.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds. The timer below runs 40 × 1000 = 40000 ms, and the progress
        // maths divides by duration × 10.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. If it is true the banner is hidden, and the inner
        // biyearly and yearly checks only hide it again. If it is false, an ad is requested
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancel any existing timer before replacing it, so two timers never update the
                // same views.
                long timeleft = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the stored remainder. With 12500 ms left, the label
                // shows 12 and the progress is 12500 / 400 = 31.
                countDownTimer = new CountDownTimer(timeleft, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing is cooperative: the timer keeps going until its next tick sees a
                        // flag and cancels, so at most about 100 ms passes after a pause.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on unless the "voz" preference was saved as false.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn_pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick, even though this
                // activity is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // Announces the pause prompt followed by this step's own name before going
                    // back to P10.
                    ttsManager.initQueue(sn_pause + nombre);
                }
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                // Disables the transition animation so moving between steps looks like one screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    // Announces the next exercise's name before going forward to P11, the same
                    // destination the countdown reaches on its own.
                    ttsManager.initQueue(sn_pause + nombre);
                }
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String playUrl = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, playUrl);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end as the value falls from
        // 100 towards 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts and before any button can be
        // pressed, so the handlers that call initQueue can rely on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run: 40000 ms, so the progress starts at 40000 / (40 × 10) = 100 and the label at
        // 40.
        final long timeleft = duration * 1000;
        countDownTimer = new CountDownTimer(timeleft,100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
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
        // Restarts the GIF on every start, even if the timer is still paused by a dialog or a
        // button.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which clears the flags and builds a new timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for auto-resume. A timer the user already paused or
        // cancelled stays that way across stop and start.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen. It opens the exit dialog and pauses, just like the close
     * button.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its confirmation dialog straight from the constructor, so creating an
     * instance is all that callers do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog. The timer stays paused
                    // until the continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the step as cancelled so no pending tick resumes it, then clears this
                    // task's activities and opens C5N2E6.
                    isCanceled = true;
                    finishAffinity();
                    Context context = getApplicationContext();
                    startActivity(new Intent(context, C5N2E6.class));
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

    private void onCountdownFinish() {
        // Resets the bar, because the last tick can leave a small non-zero value.
        progressBar.setProgress(0);

        // The whistle is on unless the "pito" preference was saved as false.
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String sn_pause = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(sn_pause + nombre);
        }
        // The same hand-off to P11 as the skip-forward button, with no transition animation, and
        // this activity finishes so back does not return to it.
        startActivity(new Intent(this, P11.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request tagged with DEVICE_ID as a test device and starts loading into the banner.
     * The listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest topAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(topAdRequest);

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
        // The banner is assigned in onCreate even when it is hidden, so a hidden banner still
        // receives these pause, resume and destroy calls.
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
