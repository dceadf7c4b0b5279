/*
 * Runs one timed exercise screen: it shows the exercise's title, image and looping GIF, counts
 * down a fixed duration with a text readout and progress bar, and when time runs out plays a
 * whistle, can speak the next exercise, and opens Pause_2 before finishing. The shared flags
 * isPaused and isCanceled drive the timer: every button that interrupts the exercise sets them,
 * and the running CountDownTimer cancels itself on its next tick. That leaves timeRemaining as the
 * point from which the continue button resumes. onStop and onStart save and restore a running
 * countdown when the screen goes out of view. Subscription flags in a private preference file
 * decide whether banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Passed as the test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Per-exercise content, filled once in onCreate; ejercicioNext is only spoken, appended to the
     * pause phrase, when the countdown ends or the user skips ahead.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; both tick handlers divide by duration * 10, so it must stay
     * above zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Either flag being set makes the running timer cancel itself on its next tick; only the
     * continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value, and the first timer's ticks write it before any pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just the countdowns the
     * system interrupted, not the ones the user paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;


    /**
     * Mode 0 is Context.MODE_PRIVATE; each call reopens the same PREF_FILE store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored purchase is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning, so a read right after it sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Exercise text comes from string resources; the GIF is loaded by this asset file name
        // below, and the video value is only forwarded to DetailActCls.
        ejercicioName = getResources().getString(R.string.man_m6_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);
        ejercicioGif = "man_m6_13.gif";
        ejercicioVideo = "eYD9KZj9yP8";
        ejercicioNext = getResources().getString(R.string.man_m6_7);

        ImageView mainImage = (ImageView)findViewById(R.id.image);
        mainImage.setImageResource(R.drawable.clases_b_07);

        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStreamPilot = null;
        try {
            // The whole GIF asset is read into memory because GifImageView takes its frames as a
            // byte array.
            inputStreamPilot = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStreamPilot);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // The exercise is shown without animation if the GIF cannot be read
        }

        // Final copies let the anonymous listener below capture the values as they stand at this
        // point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer1 = (ImageView)findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Opening the detail screen sets isPaused, so the timer stops on its next tick and
                // onStop will not mark it for resuming; the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity1.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Emtnfangen von Voreinstellungen
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 35 seconds, which gives 35000 ms for the first timer below.
        duration = Integer.parseInt("35");


        ImageView infoButton = (ImageView)findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity1.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // otherwise the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }  else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();

                // Renaudar el temporizador
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;

                // Resumes from the last remaining time saved by a tick, not from the full
                // duration. The earlier timer is cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the percent of time left: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 0 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stopping from inside the tick keeps timeRemaining at the last
                            // unpaused value, which is where the continue button resumes.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voz defaults to true, so speech stays on unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, and this listener can only
                    // run after onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String pau = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pau);
                }

                // Pausing only sets the flag; the running timer then cancels itself on its next
                // tick, within one 100 ms interval.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Remover
                DialogCerrarRutina dialogCerrarRutina =  new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
                // Unlike the close button, this also sets isCanceled; in both cases the timer
                // stops and only the continue button restarts it.
                isCanceled = true;
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Siguiente
                isPaused = true;
                // Skipping stops the timer and opens Pause_2 but does not call finish() here,
                // unlike onCountdownFinish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pau = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;

                    ttsManager.initQueue(pau + next);
                }

                Intent i = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(i);
                // Passing 0, 0 turns off the transition animation for the switch to Pause_2.
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close
                DialogCerrarRutina dialogCerrarRutina =  new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Share
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra (Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it shrinks from the opposite end as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35000 ms; the timer ticks every 100 ms.
        int durationMillis = (duration * 1000);

        countDownTimer = new CountDownTimer(durationMillis, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished /1000));
                    // Same percent-left formula as the resumed timer.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new load, so a fresh ad is requested for the next
        // show().
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue in code rebuilds the timer from timeRemaining, reusing the resume
            // path instead of duplicating it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; after a user pause or cancel,
        // resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen directly; it shows the exit dialog and
     * pauses the timer, and only the dialog's exit button finishes the activity.
     */
    @Override
    public void onBackPressed() {

        // Remover
        DialogCerrarRutina dialogCerrarRutina =  new DialogCerrarRutina(MainActivity1.this);

        gifImageView.stopAnimation();

        // Prevenir el boton BACK
        isPaused = true;

    }

    /**
     * Called from either timer's onFinish; pito and voz default to true. finish() removes this
     * screen so that leaving Pause_2 does not return to a completed countdown.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String pau = getResources().getString(R.string.pausa);
            String next = ejercicioNext;

            ttsManager.initQueue(pau + next);
        }

        Intent i = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(i);
        overridePendingTransition(0, 0);

        finish();

    }

    /**
     * Builds and shows the exit confirmation as a side effect of construction. Dismissing it with
     * the close or continue button leaves isPaused set, so the countdown stays stopped until the
     * user presses continue.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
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
                    // Exit opens the routine screen and shows an interstitial unless the monthly
                    // flag is true. It then sets isCanceled and finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno7.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    }  else {
                        mInterstitialAd.show();
                    }

                    // Detener el Timer en caso de que exista
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Banner requests mark DEVICE_ID as a test device; the listener callbacks are empty, so load
     * and close events have no effect here.
     */
    private void setUpBottomBanner() {
        final String device_id = DEVICE_ID;
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(device_id)
                .build();

        mBottomBanner.loadAd(adRequestBanner);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden, so pause, resume and
        // destroy are forwarded for subscribers too.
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
     * Loads the next interstitial with the same test-device setting as the banner; it is called
     * once in onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        final String device_id = DEVICE_ID;

        AdRequest adRequestInstertitial = new AdRequest.Builder()
                .addTestDevice(device_id)
                .build();

        mInterstitialAd.loadAd(adRequestInstertitial);
    }


}
