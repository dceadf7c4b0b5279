/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, then counts down 35 seconds with a progress bar and spoken cues before moving to
 * the pause screen for the next exercise. The countdown is steered by two shared flags, isPaused
 * and isCanceled, which every control sets and which the running timer checks on each tick to stop
 * itself. timeRemaining keeps the last ticked value so the resume button can build a fresh timer
 * from it, and onStop and onStart use resumeOnStart to pause on leaving and resume on return.
 * Whether the ad banner shows depends on subscription flags kept in a private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance keeps one countdown in countDownTimer, and the resume button replaces it whenever
 * it restarts the count.
 */
public class MainActivity12 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file that holds the subscription flags. It is separate from the
     * default preferences, which hold the voice and whistle settings.
     */
    public final static String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set in onCreate. The tick code divides by duration * 10, so it
     * must be set before the first tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The resume button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it pauses a running count, so onStart knows to restart the count by
     * clicking resume.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    /**
     * Spoken after the pause cue when moving forward or when the count ends.
     */
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_4);
        ejercicioGif = "barra_m3_4.gif";
        ejercicioVideo = "QTMg2_gVyXU";

        ejercicioNext = getResources().getString(R.string.barra_m3_20);

        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_09);

        TextView mTextView = findViewById(R.id.titulo);
        mTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF bytes are read fully into memory and handed to the view. If the asset cannot be
        // opened or read, the view is left without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        ImageView ejercicio = findViewById(R.id.ejer12);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout link = findViewById(R.id.info);

        // Opening the detail screen pauses the count. It resumes only when the user taps resume,
        // because onStop marks nothing for resuming once isPaused is already set.
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Thirty-five seconds, so the first timer below starts from duration * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno7 mDialogInfoClase9Entreno7 = new DialogInfoClase9Entreno7(MainActivity12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, and the biyearly and yearly
        // checks inside that branch only hide it again. Without the monthly flag, the ad is loaded
        // whatever the other two flags hold.
        boolean monthlyItem = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (monthlyItem) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlyItem = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (biyearlyItem) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyItem = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if (yearlyItem) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // resume button
        ImageView buttonResume = findViewById(R.id.continuar);
        // Resume builds a new timer from timeRemaining because pausing cancels the old one. Any
        // existing timer is cancelled first so two timers never tick together.
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel takes effect on the next tick, within 100 ms. The
                        // timer cancels itself here.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same progress math as the first timer. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            long progress = millisUntilFinished / (duration * 10);
                            progressBar.setProgress((int) progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the setting has never been saved.
                boolean enableVoice = sharedPref.getBoolean("voz", true);
                if (enableVoice) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        // pause button
        ImageView buttonPause = findViewById(R.id.pausa);
        // Pausing only raises the flag. The running timer stops itself on its next tick, and
        // timeRemaining keeps its last value for resume.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean enableVoice = sharedPref.getBoolean("voz", true);
                if (enableVoice) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }

                isPaused = true;
            }
        });

        // backward button
        ImageView buttonLeft = findViewById(R.id.left);
        // Both flags are set so the timer stops and onStop does not arrange an automatic resume
        // while this screen is finishing.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean enableVoice = sharedPref.getBoolean("voz", true);
                if (enableVoice) {
                    String voz = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(voz + ejerName);
                }

                // Going back leads to Pause_12, while going forward and the normal end of the
                // count both lead to Pause_13.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing zero for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // forward button
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean enableVoice = sharedPref.getBoolean("voz", true);
                if (enableVoice) {
                    String voz = getResources().getString(R.string.pausa);
                    String ejerNext = ejercicioNext;
                    ttsManager.initQueue(voz + ejerNext);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close button
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog pauses the count. Closing it or choosing continue leaves the count paused
        // until resume is tapped; only its exit button ends the screen.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina mDialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Shares a fixed store link as plain text through the system chooser. The count stays
        // paused afterwards.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains in the opposite direction to its default layout.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts, because the voice calls in the click handlers and
        // in onCountdownFinish use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationVal = duration * 1000;

        // The first countdown starts as soon as the screen is created, with a tick interval of 100
        // ms.
        countDownTimer = new CountDownTimer(durationVal, 100) {
            public void onTick(long millisUntilFinished) {
                // Same stop check as in the resume timer: a pause or cancel stops the timer on its
                // next tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // The value is milliseconds left divided by duration * 10. With 35 seconds,
                    // 35000 / 350 = 100 at the start, falling to 0 at the end.
                    long progress = millisUntilFinished / (duration * 10);
                    progressBar.setProgress((int) progress);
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
        gifImageView.startAnimation();
        // performClick reuses the resume button's code, which restarts the GIF, clears both flags
        // and builds a new timer from timeRemaining. onStart also runs right after onCreate, when
        // resumeOnStart is still false.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resuming, so a count the user paused stays paused
        // when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back asks for confirmation through the close dialog instead of leaving, and pauses the count
     * meanwhile.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina mDialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm dialog from its constructor, so creating an instance is all a
     * caller needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it the same way as its close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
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
                    // isCanceled is set before leaving so any timer still live stops on its next
                    // tick, and onStop does not mark the count for resuming.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno7.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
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

    // On countdown finish
    private void onCountdownFinish() {
        // Runs when the timer reaches zero. It clears the bar, plays the whistle and the voice cue
        // if their settings allow (both default to on), then replaces this screen with Pause_13.
        progressBar.setProgress(0);
        boolean enableWhistle = sharedPref.getBoolean("pito", true);
        if (enableWhistle) SoundPool.playWhistle(getApplicationContext());
        boolean enableVoice = sharedPref.getBoolean("voz", true);
        if (enableVoice) {
            String voz = getResources().getString(R.string.pausa);
            String ejerNext = ejercicioNext;
            ttsManager.initQueue(voz + ejerNext);
        }
        // Move on to the pause screen before the next exercise.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner ad. It is only called when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequestB = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequestB);
        // The listener only calls through to the default handlers.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * The banner is resumed, paused and destroyed along with the activity, whenever the banner
     * view was found.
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
}
