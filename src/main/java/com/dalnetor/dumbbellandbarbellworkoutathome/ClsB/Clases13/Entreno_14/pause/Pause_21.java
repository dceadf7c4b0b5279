/*
 * Runs a 60-second rest countdown before one exercise in a workout sequence, showing the
 * exercise's title, an animated GIF from assets and a progress bar that empties as time passes.
 * One timer drives the screen: each tick writes the seconds shown, the bar and timeRemaining. The
 * buttons and lifecycle methods only set isPaused and isCanceled, and the next tick then cancels
 * the timer. Continuing builds a new timer from timeRemaining, and onStop/onStart pause and resume
 * through that same path. When time runs out, or the user skips, the screen plays a whistle and
 * speaks a name according to preference flags, then opens the next or previous workout screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Starts out rotated 180 degrees in onCreate, so it fills and drains from the opposite end to
     * its layout default.
     */
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Queues spoken cues: the exercise name when time ends or the user skips, and the pause and
     * continue words when those buttons are pressed.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or covers the screen. A running timer cancels itself on its
     * next tick once this is true, so this flag is the only way the timer gets stopped.
     */
    private boolean isPaused = false;
    /**
     * Set by skip and exit, which leave the screen. The continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and changes only in a tick that runs while not paused. The continue button
     * restarts the countdown from this value, so it decides where a resumed countdown picks up.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running. onStart then clears it and restarts the
     * countdown.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;


    /**
     * ejercicio0Name is announced when skipping back, and ejercicioName when finishing or skipping
     * forward. onCreate fills both from the same string resource.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;

    /**
     * Holds the subscription flags. This file is separate from the default preferences, which hold
     * the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item that was never saved reads as false, so a fresh install counts as unsubscribed and
     * sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemid) {
        return getPreferenceObject().getBoolean(itemid, false);
    }

    public void saveSubscribeItemValueToPref(String itemid, boolean val) {
        // commit writes to storage before returning, so a read right after this sees the new
        // value.
        getPreferenceEditObject().putBoolean(itemid, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_10);
        ejercicioName = getResources().getString(R.string.man_m3_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_10);
        ejercicioGif = "man_m3_10.gif";
        ejercicioVideo = "fPjRfkdWDZc";

        TextView textview = findViewById(R.id.titulo);
        textview.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from assets as raw bytes. If that fails, the exception is swallowed, the
        // animation is left blank and the screen continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageview4 = findViewById(R.id.ejer21);
        imageview4.setImageResource(R.drawable.ic_ejercicios);
        imageview4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView5 = findViewById(R.id.image);
        imageView5.setImageResource(R.drawable.clases_b_09);

        // Effectively final local copies that the info click handler below can capture.
        String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility((View.GONE));
        } else {
            setUpBottomBanner();
        }

        TextView textview2 = findViewById(R.id.textPausa);
        textview2.setText(R.string.preparate);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. The progress formula below divides by duration * 10, so it
        // depends on this value.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds gives 60000 here. The int product is widened to long only after it is
        // multiplied.
        final long millis = duration * 1000;

        ImageView button2 = findViewById(R.id.buttonInfoClases);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(Pause_21.this);
            }
        });


        this.sharedPref = sharedPref;
        // Starts counting at once, with 100 as the tick interval, and the reference is kept so
        // later handlers can cancel it.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While running, the text shows whole seconds by integer division, so 59999 shows
                // 59. Progress is millisUntilFinished / 600 when duration is 60, so 60000 gives
                // 100, 30000 gives 50 and values under 600 give 0. A tick that finds either flag
                // set cancels the timer instead, and timeRemaining keeps its last value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the countdown timer
                }
            }

            @Override
            public void onFinish() {
                boolean whistle = sharedPref.getBoolean("pito", true);
                if (whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if (voiceOn) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(getApplicationContext(), MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareWorkout = findViewById(R.id.buttonShare);
        shareWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Restarts the countdown after a pause, a dialog or onStop. It is also called from onStart
        // through performClick, so the spoken "continue" cue plays on that automatic resume too.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if (voiceOn) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so that two timers never write
                // to timeRemaining and the bar at once.
                long millisRemaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remainder instead of the full 60 seconds.
                countDownTimer = new CountDownTimer(millisRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the countdown timer
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This finish path plays the whistle under "pito" and announces the
                        // exercise under "voz", like the first timer.
                        boolean whistle = sharedPref.getBoolean("pito", true);
                        if (whistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(getApplicationContext(), MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if (voiceOn) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true; // Signal the CountDownTimer to stop
                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if (voiceOn) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(getApplicationContext(), MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true; // Signal the CountDownTimer to stop
                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if (voiceOn) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(getApplicationContext(), MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused is left paused. Only a running one is marked to
        // resume when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Loads a banner ad for users without a subscription, with a test device registered on the
     * request. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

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
     * Builds and shows the dialog from its constructor, and the caller keeps no reference to it.
     * Closing it or choosing continue only dismisses it, so the countdown stays paused until the
     * screen's own continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                // Leaves the workout: it marks the countdown cancelled, finishes this activity and
                // opens the routine's main screen.
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno14.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
