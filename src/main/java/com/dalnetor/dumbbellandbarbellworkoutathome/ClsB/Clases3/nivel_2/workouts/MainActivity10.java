/*
 * Runs one timed exercise screen of a superset workout: it shows the exercise title and an
 * animated GIF read from assets, then counts down 35 seconds with a text readout and a progress
 * bar. The countdown started in onCreate and the one rebuilt by the play button both read and
 * write the shared isPaused, isCanceled and timeRemaining fields, so pausing, leaving and resuming
 * all go through those flags. When the countdown ends, or the right arrow is tapped, the screen is
 * replaced by Pause_11; the left arrow goes to Pause_10, and the exit dialog returns to
 * Clase3ActivityNivel_2. Voice prompts and the whistle depend on the default preferences, while a
 * separate preference file decides whether the ad banner is shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity{
    /**
     * Exercise data set once in onCreate; ejercicioNext is only spoken in voice prompts and does
     * not choose the next screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the countdown cancel itself on its next tick and is undone by the play
     * button; isCanceled marks the screen as being left and is set by the arrows and the exit
     * button. The play button resets both to false.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Remaining time in milliseconds stored by each active tick; the play button restarts the
     * countdown from this value, so it is the only memory of progress across a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can restart it after the
     * screen comes back.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, used both for the first timer and for scaling the progress bar.
     */
    private int duration;
    private AdView mBottomBanner;

    // Test device id for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // SHARED PREF
    public static final String PREF_FILE = "MyPrfDB";
    /*
        * SharedPreference to Save the Purchase Status
        * */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; this file is separate from the default preferences that
        // hold the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key yields false, so ads are shown unless a subscription flag has been saved
        // as true.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Title, description and next name come from string resources; the GIF value is an asset
        // file name and the video value is passed on unchanged to DetailActCls.
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";
        ejercicioNext = getResources().getString(R.string.man_m3_24);


        ImageView imagenCop = (ImageView) findViewById(R.id.image);
        imagenCop.setImageResource(R.drawable.clases_b_03);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array for GifImageView; if the asset cannot be opened
        // or read, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        // Opening details sets isPaused, so the running countdown cancels on its next tick;
        // because onStop then sees it paused, returning does not resume it and the user must press
        // play.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a literal, giving 35 seconds.
        duration = Integer.parseInt("35");

        ImageView buttonDescripcion = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonDescripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown the same way as the detail screen, then constructs
                // DialogInfoSuperSet with this activity.
                new DialogInfoSuperSet(MainActivity10.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Hide ads if a subscription is purchased.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new countdown starts from the last value a tick stored, not from the full
                // duration.
                long remainingTime = timeRemaining;
                // The previous timer is cancelled first so two timers never run together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    // The code here will run every 100 ms for the current item
                    public void onTick(long millisUntilFinished) {
                        // A tick after a pause or cancel calls cancel() instead of updating, so
                        // the display freezes on its last values and timeRemaining keeps the point
                        // to resume from.
                        if (!isPaused && !isCanceled) {
                            // Update the TextView to display the current time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the ProgressBar to show the progress
                            int total = duration * 10;
                            // Progress counts down from 100: total is 35 * 10 = 350, so 35000 ms
                            // gives 100, 17500 ms gives 50 and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (total));
                            progressBar.setProgress(progress);
                            // Store the remaining time in case the activity is paused and resumed
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // The code here will run when the countdown finishes
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference defaults to true, so prompts are spoken unless the user
                // switched them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_weiter);
                    String combine = ejer;
                    ttsManager.initQueue(combine);
                }
            }
        });


        // Get the ImageView for the Pause button
        ImageView imageView = findViewById(R.id.pausa);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the countdown
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_pause);
                    String combine = ejer;
                    ttsManager.initQueue(combine);
                }
                // Only isPaused is set, not isCanceled, so the play button can resume from
                // timeRemaining.
                isPaused = true;
            }
        });

        // Get the ImageView for the Left button
        ImageView Left = findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the countdown
                isPaused = true;
                // Both flags are set before leaving, so the countdown cancels on its next tick,
                // and onStop then sees them set and does not arm resumeOnStart.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.pausa);
                    // The pause string is followed directly by the current exercise name, with no
                    // separator added; the right arrow announces the next exercise instead.
                    String combine = ejer + ejercicioName;
                    ttsManager.initQueue(combine);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                // Zero transition animations make the switch to the pause screen immediate, and
                // finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Get the ImageView for the Right button
        ImageView Right = findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the countdown
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.pausa);
                    String combine = ejer + ejercicioNext;
                    ttsManager.initQueue(combine);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog's close and continue buttons only dismiss it, so the countdown
                // stays paused until play is pressed.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String Sub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, Sub);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the side from which the falling progress value
        // shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created after the click listeners are attached but before the first
        // timer starts and before any click can run, so every prompt path finds it initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInSeconds = duration;
        long durationInMillis = durationInSeconds * 1000;

        // First countdown of 35000 ms with a 100 ms tick interval; its tick logic matches the one
        // built by the play button.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            // The code here will run every 100 ms for the current item
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView to display the current time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the ProgressBar to show the progress
                    int total = duration * 10;
                    int progress = (int) (millisUntilFinished / (total));
                    progressBar.setProgress(progress);
                    // Store the remaining time in case the activity is paused and resumed
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // The code here will run when the countdownTimer finishes
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start animating the gif image view
        gifImageView.startAnimation();
        // resumeOnStart is true only after onStop interrupted a running countdown; replaying the
        // play click resumes from timeRemaining and clears isPaused. On first launch it is false,
        // so only the GIF restarts.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and remembered; if the user had already paused
        // or left, nothing is armed and returning does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop animating the gif image view
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses like the close button.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is the whole
     * use.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by back or an outside tap, with
            // the same result as continue: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the countdown, then this activity is finished.
                    isCanceled = true;
                    // Leaving goes to the level screen rather than to a pause screen.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
                    dialog.dismiss();
                    finish();
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * Reached from a timer's onFinish: it zeroes the bar, plays the whistle if "pito" (default
     * true) is on, announces the next exercise and replaces this screen with Pause_11, the same
     * target as the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ejer = getResources().getString(R.string.pausa);
            String combine = ejer + ejercicioNext;
            ttsManager.initQueue(combine);
        }
        startActivity(new Intent(MainActivity10.this, Pause_11.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The request is tagged with the fixed DEVICE_ID as a test device, and the listener's
     * callbacks are left empty, so loading needs no follow-up here.
     */
    private void setUpBottomBanner() {
        // Initialize a new Ad Request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Set Ad Listener to use the callbacks below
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
        // These forwards keep the AdView's pause, resume and destroy in step with the activity,
        // and they also run when the banner was hidden.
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
