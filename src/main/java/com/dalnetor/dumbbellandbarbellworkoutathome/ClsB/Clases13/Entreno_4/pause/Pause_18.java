/*
 * Runs a ten-second "get ready" countdown before the next exercise of a workout sequence, with a
 * looping GIF, an optional ad banner, voice cues and navigation buttons. onCreate builds the
 * screen and starts the first timer; the pause, close, share, info and back actions stop the
 * countdown through the shared isPaused flag, and the continue button starts a new timer from
 * timeRemaining. When a timer finishes, or the right arrow is pressed, the screen moves on to
 * MainActivity18; the left arrow goes back to MainActivity17. onStop and onStart use resumeOnStart
 * so that a countdown interrupted by leaving the app starts again when the app comes back.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * Text for the current and previous exercise, filled from resources in onCreate; the last
     * three are also passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the progress formula divides by duration * 10, so it must not
     * be zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that should stop the countdown; each timer's onTick checks it and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, which also keeps onStop from arming
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a running tick; it starts at 0, and the continue
     * button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and read once by onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    private GifImageView gifImageView;


    /****** AdMobs ******/
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /* Returns the SharedPreference instance */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the private preference file that holds the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /* Returns the SharedPreference instance to edit the values of shared preference */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /* Retrieve the value from SharedPreference for in App Subscriptions
     * The default value returned is false
     *
     * @param key
     * @return boolean
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        // Keys never saved read as false, so a device with no stored purchase is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    /* Save the value in the SharedPreference for in App Subscriptions
     *
     * @param key
     * @param value
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, and its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m7_5);
        ejercicioName = getResources().getString(R.string.barra_m7_16);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_16);
        ejercicioGif = "barra_m7_16.gif";
        ejercicioVideo = "_tMmqWRR9jo";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView instance
        try {
            // The whole GIF asset is read into memory before the view can animate it; if it cannot
            // be read, the view stays empty and the rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ImageView ejer18 = (ImageView) findViewById(R.id.ejer18);
        ejer18.setImageResource(R.drawable.ic_ejercicios);
        ejer18.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoactivity = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen only sets isPaused, so onStop does not arm resumeOnStart and
        // the countdown stays paused on return until continue is pressed.
        infoactivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoactivity = new Intent(Pause_18.this, DetailActCls.class);
                infoactivity.putExtra("titulo", title);
                infoactivity.putExtra("desc", desc);
                infoactivity.putExtra("gif", gif);
                infoactivity.putExtra("video", video);
                startActivity(infoactivity);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides whether an ad is requested; when it is true the banner is
        // hidden and setUpBottomBanner is never called.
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
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_18.this);

        // Parses to 10, which gives a 10000 ms countdown in the next steps.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_18.this);
        // The int product is widened to long only after the multiplication, which is fine for a
        // value of 10 seconds.
        long millisecondsTime = duration * 1000;
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_18.this);
            }
        });

        // Ticks every 100 ms. With 10000 ms the progress starts at 10000 / 100 = 100 and falls to
        // 0, so the bar works on a 0–100 scale; the label uses whole seconds, so 9999 ms shows 9.
        countDownTimer = new CountDownTimer(millisecondsTime, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state makes the timer stop itself on its next tick, so
                    // timeRemaining keeps the value from the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the "pito" and "voz" preferences default to true when unset, so the whistle
                // and the spoken exercise name play until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String splashtext = ejercicioName;
                    ttsManager.initQueue(splashtext);
                }
                progressBar.setProgress(0);
                Intent workoutActivity = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(workoutActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not stop the countdown by itself; setting isPaused here makes
                // the running timer cancel on its next tick.
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown the same way as the pause button, and the user must
                // press continue to resume.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView buttonCont = (ImageView) findViewById(R.id.continuar);
        // Resume handler, also triggered by onStart through performClick; it announces the resume
        // phrase when voice is on, restarts the GIF and clears both flags before building a new
        // timer.
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Codigo al pulsar
                if (sharedPref.getBoolean("voz", true)) {
                    String splashtext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(splashtext);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last recorded remaining time, after
                // cancelling the earlier one.
                long millisecondsTime = timeRemaining;
                // The old timer is cancelled first so two timers never write to the label and
                // progress bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining
                // while progress is still measured against the full duration. For example,
                // resuming at 4300 ms shows 4 seconds and a progress of 43.
                countDownTimer = new CountDownTimer(millisecondsTime, 100L) {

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
                            String splashtext = ejercicioName;
                            ttsManager.initQueue(splashtext);
                        }
                        progressBar.setProgress(0);
                        Intent workoutActivity = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(workoutActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer stops on its next tick, and timeRemaining keeps
        // the value to resume from.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Codigo al pulsar
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String splashtext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(splashtext);
                }
            }
        });
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Codigo al pulsar
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name before returning to its workout
                    // screen.
                    String splashtext = ejercicio0Name;
                    ttsManager.initQueue(splashtext);
                }
                Intent workoutActivity = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(workoutActivity);
                overridePendingTransition(0, 0);
                // Unlike onFinish, plain finish() closes only this screen.
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Codigo al pulsar
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String splashtext = ejercicioName;
                    ttsManager.initQueue(splashtext);
                }
                Intent workoutActivity = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(workoutActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even if the countdown stays paused.
        gifImageView.startAnimation();
        // Only an interruption recorded by onStop resumes automatically; a pause the user chose
        // stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running countdown is stopped and marked for resume. If it was already paused or
        // cancelled, nothing is armed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown instead of leaving the screen.
        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        //Added a Test Device
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Set AdListener to know the state of ad
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // mBottomBanner is assigned in onCreate whether or not an ad was requested, so these
        // forwards also run on a hidden banner.
        if (mBottomBanner != null) {
            //Resume Ad
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            //Pause Ad
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            //Destroy Ad
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance creates and shows the exit dialog; the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or back dismisses it, which, like the close and
            // continue buttons, leaves the countdown paused until continue is pressed on the
            // screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonclose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonok = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncont = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled keeps onStop from arming a resume while this screen
                    // finishes and the workout's main screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));
                }
            });

            // Continue only dismisses the dialog; the timer stays paused because the caller
            // already set isPaused.
            buttoncont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
