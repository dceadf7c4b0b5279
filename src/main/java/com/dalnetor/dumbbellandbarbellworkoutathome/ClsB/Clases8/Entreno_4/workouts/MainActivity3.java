/*
 * Runs one timed exercise screen of a workout: it shows the exercise's animated GIF, counts down
 * 35 seconds on a text label and a progress bar, and then moves on to a rest screen. Two boolean
 * flags, isPaused and isCanceled, are shared by every button, the lifecycle callbacks and the
 * countdown ticks. Buttons never stop a timer directly; they set a flag, and the next tick cancels
 * the timer. Pausing works by saving the milliseconds left in timeRemaining, and the play button
 * starts a new timer from that value. Subscription flags in a private preferences file decide
 * whether the banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription flags keyed by product id; the
     * voice and whistle settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; it sets both the total timer length and the divisor that
     * turns milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick; once either flag is true the running timer cancels itself on its next
     * tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the play button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart restarts it only in that
     * case and not after a user pause.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId){
        // A product id that was never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value){
        // commit() writes to disk synchronously before returning; its success result is not
        // checked here.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // The exercise's title, description, asset GIF name, video id and the name announced for
        // what follows are all fixed here and passed to the detail screen and the voice prompts.
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.man_m7_1);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_08);

        TextView textView1 = (TextView)findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream ims = null;
        try {
            // The asset is read fully into memory because GifImageView takes a byte array; if
            // opening fails, the GIF view stays empty and setup continues.
            ims = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;

        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView material = (ImageView)findViewById(R.id.ejer3);
        material.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the workout; because isPaused is already true
                // when onStop runs, the timer does not auto-resume on return and the user must
                // press play.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailAct = new Intent(MainActivity3.this, DetailActCls.class);
                detailAct.putExtra("titulo",title);
                detailAct.putExtra("desc",description);
                detailAct.putExtra("gif",gifName);
                detailAct.putExtra("video",videoId);
                startActivity(detailAct);
            }
        });

        // Default preferences hold the user's settings: "voz" turns voice prompts on and "pito"
        // turns the whistle on; both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, giving a total of 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        final ImageView imageViewInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity3.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Check for ads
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

        ImageView mPlayButton = (ImageView)findViewById(R.id.continuar);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the remaining time. For example, pausing at 20400 ms restarts a
                // fresh timer of 20400 ms.
                final long resumeMillis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer so that two timers never tick into the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(resumeMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // This check makes the timer stop itself once a pause or cancel flag is
                        // raised, without a separate reference held by each button.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    // Voice prompt announcing that the exercise is resuming.
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView mPauseButton = (ImageView)findViewById(R.id.pausa);
        // Pause only raises the flag; the running timer cancels itself on its next tick and keeps
        // the last timeRemaining for the play button.
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        ImageView izquierda = (ImageView)findViewById(R.id.left);
        // The left arrow cancels this exercise and jumps to Pause_3, finishing this activity so it
        // does not stay on the back stack.
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String nombre_ej = ejercicioName;
                    // The spoken prompt is the pause phrase followed directly by the exercise
                    // name, with no separator added here.
                    ttsManager.initQueue(textToSpeak+nombre_ej);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = (ImageView)findViewById(R.id.right);
        // The right arrow skips ahead to Pause_4, the same screen the countdown opens when it runs
        // out, and announces ejercicioNext.
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String nombre_ej = ejercicioNext;
                    ttsManager.initQueue(textToSpeak+nombre_ej);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mStopButton = (ImageView)findViewById(R.id.buttonClose);
        // Closing opens the exit confirmation dialog and pauses; the timer stays paused if the
        // dialog is dismissed without exiting.
        mStopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareBt = (ImageView)findViewById(R.id.buttonShare);
        // Pauses the workout and offers the app's store page as plain text through the system
        // share chooser.
        shareBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so its fill shrinks toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech manager is created before the first countdown starts, because the button
        // handlers and onCountdownFinish call initQueue on it.
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms, ticking every 100 ms.
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Keeps timeRemaining current so a later pause, or onStop, can resume from
                    // this point.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial is closed, a new one is loaded so the next exit can show one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Restarts a countdown that onStop interrupted by simulating a press of the play button,
        // which resumes from timeRemaining and restarts the GIF.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; a countdown the user paused or
        // cancelled stays stopped when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, because the last tick may have left a small value before the timer
        // finished.
        progressBar.setProgress(0);

        //Play whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        //Announce the next exercise
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String nombre_ej = ejercicioNext;
            ttsManager.initQueue(textToSpeak+nombre_ej);
        }

        // Goes to the Pause_4 rest screen with no transition animation and finishes this screen.
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Exit confirmation dialog; constructing it builds and shows the dialog at once, so callers do
     * not keep a reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            //setting custom layout to dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, and the workout stays paused.
            dialog.setCancelable(true);

            // A transparent window background lets the custom layout's own shape and colors show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView boton_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button boton_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button boton_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            boton_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss the dialog; the user
                    // resumes with the play button.
                    dialog.dismiss();
                }
            });

            boton_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the routine screen; this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno4.class));
                    // Check for ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // Non-subscribers see an interstitial while leaving, using whichever ad
                        // has been loaded into mInterstitialAd.
                        mInterstitialAd.show();
                    }
                    // Cancels the countdown through its flag, so it cannot fire onCountdownFinish
                    // and open a rest screen after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            boton_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the AdView so the banner resumes with the screen,
        // pauses while the screen is in the background, and releases its resources on destroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Each call loads a fresh interstitial; it is called once during setup and again after
        // every closed ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
