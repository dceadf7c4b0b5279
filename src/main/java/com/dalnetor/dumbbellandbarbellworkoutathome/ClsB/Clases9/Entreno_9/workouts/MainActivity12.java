/*
 * Runs one timed exercise screen of a workout sequence: it shows an animated GIF loaded from
 * assets, counts down 35 seconds with a text readout and a progress bar, and then moves to a
 * follow-up pause screen. Pausing works through the shared isPaused and isCanceled flags rather
 * than through direct timer calls: each 100 ms tick checks them and cancels its own timer, and
 * timeRemaining keeps the last ticked value so the continue control can start a fresh timer from
 * there. onStop and onStart use resumeOnStart to pause a running countdown while the screen is
 * hidden and resume it on return. Voice cues and the whistle depend on flags in the default
 * preferences, and a banner ad is loaded unless a subscription flag is set in a separate
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Preference file that holds the subscription flags, kept apart from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds; also the divisor that scales remaining milliseconds into
     * progress values.
     */
    private int duration;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Created in onCreate before the first timer starts; every voice cue in the click handlers and
     * in onCountdownFinish goes through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Read on every timer tick; when it is set, the running timer cancels itself on its next tick,
     * so the countdown stops within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, whether to a pause screen or by the exit dialog,
     * so onStop will not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled; the continue button restarts from
     * this value instead of from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was running, then consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_8);
        ejercicioGif = "barra_m1_8.gif";
        ejercicioVideo = "X7-hLipTyZY";
        ejercicioNext = getResources().getString(R.string.man_m2_3);

        ImageView im = (ImageView) findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_b_09);

        TextView txt = (TextView) findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the asset cannot be opened,
            // the exception is swallowed and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous click listener below can pass them to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity12.this.gifImageView.stopAnimation();
                // Only flags the pause; the timer stops itself on its next tick, and the detail
                // screen does not restart it.
                MainActivity12.this.isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                MainActivity12.this.startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds gives a first timer of 35000 ms.
        duration = Integer.parseInt("35"); // 35 seconds timer
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity12.this.gifImageView.stopAnimation();
                MainActivity12.this.isPaused = true;
                new DialogInfoClase9Entreno9(MainActivity12.this);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If any one of the three subscription flags is true, the banner is hidden and no ad
        // request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start a new CountDownTimer with the remaining time
                long remainingTime = timeRemaining;
                // Resumes from the last stored tick rather than the full duration. The old timer
                // is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only the stored remainder. For example, if the last tick
                // saw 12400 ms, the timer runs 12.4 s and the bar resumes near 35.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The pause buttons only set a flag, and the timer cancels itself on its
                        // next 100 ms tick.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows 34 and the last second
                            // shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration * 10, which is 350 here, so 35000 ms gives 100,
                            // 17500 gives 50 and 0 gives 0: progress is the percentage of the full
                            // duration that is left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice flag defaults to true when it has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido_next = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(sonido_next);
                }


            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido_next = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sonido_next);
                }
                // Flag only; the running timer cancels itself on the next tick, and timeRemaining
                // keeps the value needed to continue.
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop, which runs after finish, from
                // scheduling a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido_next = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;

                    ttsManager.initQueue(sonido_next + ejercicio);
                }
                // The left control leads to the Pause_12 screen and announces the current exercise
                // name.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                MainActivity12.this.startActivity(intent);
                MainActivity12.this.overridePendingTransition(0, 0);
                MainActivity12.this.finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido_next = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;

                    ttsManager.initQueue(sonido_next + ejercicio);
                }
                // The right control leads to Pause_13, the same screen the natural end of the
                // countdown opens, and announces the next exercise.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                MainActivity12.this.startActivity(intent);
                MainActivity12.this.overridePendingTransition(0, 0);
                MainActivity12.this.finish();
            }
        });
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown while the countdown is paused; if it is dismissed, the timer
                // stays paused until the continue control is pressed.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned by 180 degrees, so the bar empties in the other direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countDownTime = duration * 1000;
        // First countdown of the full duration, ticking every 100 ms; its tick logic matches the
        // one the continue button builds.
        countDownTimer = new CountDownTimer(countDownTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Set the text to the remaining time in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Set the progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update time
                    timeRemaining = millisUntilFinished;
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
        this.gifImageView.startAnimation();
        // Runs only after onStop has paused a running countdown; on first launch the flag is false
        // and only the animation starts.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue handler, so resuming after the screen was hidden also
            // restarts the GIF and plays the continue voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. If the user had already paused, resumeOnStart
        // stays false so coming back does not override that choice.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, because ticks may not be delivered
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        this.gifImageView.stopAnimation();
        this.isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without having been cancelled by a flag; it plays the
     * optional whistle and voice cue and then replaces this screen with Pause_13.
     */
    private void onCountdownFinish() {

        // A tick may leave the bar slightly above zero, so it is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle flag defaults to true when it has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            //play the whistle sound
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sonido_next = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;

            ttsManager.initQueue(sonido_next + ejercicio);
        }
        //start pause activity
        startActivity(new Intent(this, Pause_13.class));
        //no transition animation
        overridePendingTransition(0, 0);
        // Finishing removes this screen so Back from the pause screen does not return to a
        // finished countdown.
        finish();
    }


    /**
     * Builds and shows the dialog from its constructor; callers create it only for that effect and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A fully transparent background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ((ImageView) dialog.findViewById(R.id.buttonCerrar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ((Button) dialog.findViewById(R.id.buttonSalir)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked cancelled before leaving, so onStop will not set resumeOnStart and
                    // any remaining tick stops the timer.
                    MainActivity12.this.isCanceled = true;
                    MainActivity12.this.startActivity(new Intent(MainActivity12.this.getApplicationContext(),
                            Clase9ActivityEntreno9.class));

                    dialog.dismiss();
                    finish();
                }
            });
            ((Button) dialog.findViewById(R.id.buttonContinuar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /*
    Sets up the Banner at the bottom of the screen
     */
    private void setUpBottomBanner() {

        // Only called when no subscription flag is set; the request registers DEVICE_ID as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        //Handle the Ad Call Backs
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
     * Forwards the activity lifecycle to the banner so it can resume its work.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards the pause to the banner so it can pause its work while the screen is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Forwards the end of the activity so the banner can release its resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
