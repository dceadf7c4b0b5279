/*
 * Runs one timed exercise screen: onCreate loads the exercise texts and an asset GIF, wires every
 * button, then starts a 35-second countdown that drives a seconds readout and a progress bar. The
 * timer state is shared through isPaused, isCanceled and timeRemaining. Each active tick saves the
 * time left, while pause, leave and lifecycle stops set the flags so the running timer cancels
 * itself, and continue builds a new timer from the saved time. A finished countdown or the right
 * button opens Pause_13, left opens Pause_12, and the exit dialog opens Clase13ActivityEntreno2.
 * Voice cues from TTSManager and a whistle follow the default-preference keys voz and pito.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back. Any tick that sees it true cancels its timer
     * instead of updating the display, so the countdown stops within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set before leaving for a pause screen or exiting, so no later tick touches the views. Only
     * the continue handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick. It stays 0 until the first tick runs and is
     * the starting length of every timer that continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running timer, so that onStart resumes the
     * countdown once and clears the flag.
     */
    private boolean resumeOnStart = false;
    /**
     * Subscription flags are read from this named file, separate from the default preferences that
     * hold voz and pito.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        return getPreferenceObject().getBoolean(str, false);
    }

    /**
     * commit writes synchronously, and its success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean purchased) {
        getPreferenceEditObject().putBoolean(key, purchased).commit();
    }
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";
        ejercicioNext = getResources().getString(R.string.man_m2_4);
        ImageView clasesA = findViewById(R.id.image);
        clasesA.setImageResource(R.drawable.clases_b_02);
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before it is handed to the view. On an
        // IOException the catch does nothing, so the screen opens without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // The exercise fields are copied into locals that the info listener below captures for its
        // extras.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
        ImageView imageView = (ImageView) findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the countdown. Because isPaused is already true when
                // onStop runs, resumeOnStart is not set, and the timer waits for continue after
                // the user returns.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The length is in seconds. It gives both the first timer's length (×1000) and the
        // progress divisor (×10).
        duration = Integer.parseInt("35");
        ImageView info1= (ImageView) findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly key is true the banner is hidden, and the biyearly and yearly checks
        // run only inside that branch. In every other case an ad is requested.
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any live timer is cancelled first, then resuming builds a new timer from
                // timeRemaining, the value saved at the last tick it ran.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the flag when the timer is started
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The 100 ms interval sets how often the readout and bar refresh, and so how soon
                // a pause takes effect.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration × 10 scales the time left to a 0–100 range. For
                            // example, with 35 s, 35000 ms gives 100 and 17500 ms gives 50.
                            int inverseProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(inverseProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stop the timer if paused or canceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();
                // Voice cues are on unless the voz preference was stored as false. ttsManager is
                // set later in onCreate, before any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                // Only the flag changes here. The timer cancels itself at its next tick, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        ImageView Left = (ImageView) findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so any pending tick cancels the timer
                // instead of writing to views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String nameActividad = ejercicioName;
                    // Announces the current exercise name after the pause phrase.
                    ttsManager.initQueue(str + nameActividad);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing zero resources turns off the transition animation between this screen
                // and the pause screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView Right = (ImageView) findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String nameActividad = ejercicioNext;
                    ttsManager.initQueue(str + nameActividad);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the timer. Closing the dialog does not resume it.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartirButton = (ImageView) findViewById(R.id.buttonShare);
        compartirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser. The timer stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be bound before the timer starts, because every tick writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180° rotation flips the bar, so its fill shrinks from the opposite side as the
        // progress value falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine starts up as the screen opens, ahead of the first voice cue.
        ttsManager.init(this);

        int durationMillis = duration * 1000;
        // The first timer runs the full durationMillis, 35000 ms. Its ticks and finish match the
        // timers that continue builds.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int inverseProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(inverseProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stop the timer if paused or canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its logic: both flags are cleared, the old timer is
            // cancelled, a new one starts from timeRemaining, and the voice cue plays.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume. One the user had already paused or
        // left stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
                   // super is not called, so back opens the exit dialog and pauses instead of
                   // closing the screen.
                   new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
    }

    /**
     * Called from the timers' onFinish. It sets the bar to 0, plays the whistle if pito allows,
     * announces the next exercise, and replaces this screen with Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            String nameActividad = ejercicioNext;
            ttsManager.initQueue(str + nameActividad);
        }
        Intent intent = new Intent(this, Pause_13.class);
        this.startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The listed device ID is registered as a test device in the request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity lifecycle to the banner view. Each forward is guarded against a
        // null view.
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
 * Builds and shows the exit dialog in its constructor. As an inner class it can set isCanceled and
 * start or finish this activity.
 */
private class DialogCerrarRutina {
    private DialogCerrarRutina(@NonNull final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A cancelable dialog can also be dismissed by back or an outside tap. Like the close and
        // continue buttons, this leaves the timer paused.
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops any tick from updating the screen while the workout list opens
                // and this activity finishes.
                isCanceled = true;
                Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno2.class);
                startActivity(intent);

                dialog.dismiss();
                finish();
            }
        });
        // This button only dismisses the dialog. The countdown resumes only when the on-screen
        // continue button is pressed.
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
