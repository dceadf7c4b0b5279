/*
 * Runs one timed exercise step of a workout: it shows the exercise name and animated GIF, counts a
 * fixed duration down on a text label and a progress bar, then opens a pause screen. The button
 * handlers, the lifecycle callbacks and the timer share the isPaused and isCanceled flags, and a
 * running timer cancels itself on its next tick once either flag is set. timeRemaining keeps the
 * last ticked value, so continuar, whether tapped or triggered from onStart, starts a fresh timer
 * from where the old one stopped. Voice prompts and the whistle follow the "voz" and "pito"
 * default preferences, and a banner ad is loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity21 extends AppCompatActivity {
    /**
     * Exercise data is set once in onCreate, then used by the details screen and by the spoken
     * prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. It starts at 0
     * and is the start value for every timer that continuar creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer, so that onStart can restart that
     * timer once.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    // Preference
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Mode 0 is the private mode. This file holds the subscription flags and is separate from the
     * default preferences held in sharedPref.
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
     * A flag that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        return getPreferenceObject().getBoolean(pref_name, false);
    }
    /**
     * commit writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String pref_name,boolean value) {
        getPreferenceEditObject().putBoolean(pref_name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext = getResources().getString(R.string.man_m3_16);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before the view plays it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // Missing or unreadable GIF asset: the view stays without animation
        }

        // Local copies the info listener can capture; they hold the same values as the fields.
        String titulo_data = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView ejercicio = findViewById(R.id.ejer21);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        // INFO button action
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown on its next tick. When the user returns, onStop has already
                // seen isPaused set, so nothing resumes until continuar is tapped.
                isPaused = true;
                Intent intent = new Intent(MainActivity21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_data);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold "voz" and "pito". Both are read each time a sound could play
        // and count as enabled when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise duration in seconds
        duration = Integer.parseInt("35");

        //Info button action
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity21.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored; otherwise it is loaded,
        // whatever the biyearly and yearly flags hold.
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

        // CONTINUAR ACTION
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Each continue starts a new timer from the saved remaining time. The earlier
                // timer is cancelled first, so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starting from timeRemaining keeps the time already spent. For example, with a
                // pause at 20400 ms the new timer runs 20400 ms, and the label shows 20 at once.
                countDownTimer = new CountDownTimer((timeRemaining), 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or canceled timer stops itself from its own tick, so it can
                        // run up to one more tick after the flag is set.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the time left to 0–100. With duration 35 the divisor is 350,
                            // so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created in onCreate before any click can be handled, so it is set
                // by the time this runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter_speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter_speech);
                }
            }
        });

        // PAUSE ACTION
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause_speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause_speech);
                }
                // The flag is set after the prompt is queued. The timer stops on its next tick,
                // and timeRemaining keeps the last shown value for continuar.
                isPaused = true;
            }
        });

        // PREVIOUS ACTION
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cancels itself and onStop
                // does not ask for a restart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Announces the current exercise name, because Pause_21 is the screen before
                    // this exercise.
                    String ejercicioNext = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity21.this, Pause_21.class);
                startActivity(intent);
                // Turns off the transition animation, and finish drops this screen so Back cannot
                // return to a stopped timer.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // SKIP ACTION
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity21.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent pause = new Intent(MainActivity21.this, Pause_22.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close button action
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog also pauses the timer. Closing the dialog without exiting
                // leaves the timer stopped until continuar is tapped.
                new DialogCerrarRutina(MainActivity21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button action
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shared as plain text through the system chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn so the bar empties in the other direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // TIMER ACTION
        int millisInFuture = duration * 1000;
        // First countdown, over the full duration: 35 × 1000 = 35000 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate; at that point resumeOnStart is false, so only
        // the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so a restart resumes from timeRemaining and also
            // speaks the continue prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a timer that was running is remembered. A timer the user paused stays paused when
        // the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the dialog instead of closing the screen.
        new DialogCerrarRutina(MainActivity21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // FINISH ACTION
    private void onCountdownFinish() {
        // Called only from a timer's onFinish. It takes the bar to 0, plays the whistle and the
        // next-exercise prompt, then leaves the same way the skip button does.
        progressBar.setProgress(0); //setear progressbar con setProgress a 0 -- barraProgreso
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); //timmbre pito
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        // Same target as the skip button, so finishing and skipping both lead to Pause_22.
        Intent pause = new Intent(MainActivity21.this, Pause_22.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds the ad request with the test device, loads it into the bottom banner and attaches a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Ad request with a registered test device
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

            // Lifecycle calls are forwarded to the banner. The null check covers a call made
            // before onCreate has found the view.
            if (mBottomBanner != null)
                mBottomBanner.resume();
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
            // Releases the banner with the activity.
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }

    /**
     * The constructor builds and shows the confirm dialog. As an inner class it sets the outer
     * isCanceled and finishes the outer activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //establecer transparencia para que no salga la caja blanca
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exitButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before leaving for Clase10ActivityEntreno14,
                    // then closes both the dialog and this screen.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno14.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog. isPaused stays true, so the countdown does not restart on
            // its own.
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

}
