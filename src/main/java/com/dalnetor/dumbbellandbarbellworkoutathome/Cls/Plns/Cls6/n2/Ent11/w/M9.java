/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title, an animated GIF
 * read from assets and a 40-second countdown, and when the countdown ends it speaks and moves on
 * to P10. The countdown state lives in the fields isPaused, isCanceled and timeRemaining, which
 * the buttons and lifecycle callbacks write and each timer tick reads, so a running timer cancels
 * itself on its next tick once either flag is set. The start button rebuilds the timer from
 * timeRemaining, onStop and onStart pause and resume it, and the left and right buttons jump to P9
 * or P10. A subscription flag in a private preference file decides whether banner and interstitial
 * ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close and back actions; a running timer checks it on each
     * tick and cancels itself, and only the start button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen (left, right, exit dialog); like isPaused it makes a
     * running timer cancel itself, and the start button clears it again.
     */
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Milliseconds left, stored on every active tick so the start button can build a new timer
     * that continues from the same point.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, used both for the first timer (duration * 1000 ms) and as the
     * divisor for the progress value.
     */
    private int duration;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in this file, opened with mode 0, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {

        return getPreferenceObject().getBoolean(item, false);

    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {

        getPreferenceEditObject().putBoolean(item, value).commit();

    }

    /**
     * Exercise data set in onCreate: name, description, asset GIF file name and video id, passed
     * to DetailActCls by the info row.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken before moving to P10.
     */
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClasesButton = findViewById(R.id.buttonInfoClases);
        buttonInfoClasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses the countdown; pressing start
                // is what resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno11 p = new DialogInfoClases6Nivel2Entreno11(M9.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        ejercicioNext = getResources().getString(R.string.z65);

        ImageView cir_img = findViewById(R.id.image);
        cir_img.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF from assets into memory and starts it; an IOException is swallowed,
        // leaving the view without an animation.
        try {  InputStream inputStream = getAssets().open(ejercicioGif); byte[] bytes = IOUtils.toByteArray(inputStream);  gifImageView.setBytes(bytes);  gifImageView.startAnimation();   } catch (IOException ex) { }

        // Final copies so the anonymous click listener below can read them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView icon = findViewById(R.id.ejer9);
        icon.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before opening the details screen; because isPaused is set, onStop does
                // not mark the countdown for automatic resume on return.
                Intent myIntent = new Intent(M9.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden (the inner checks
        // set the same visibility again), otherwise setUpBottomBanner requests an ad.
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

        // Certain actions onClick of the START button
        ImageView startButton = findViewById(R.id.continuar);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                // Both flags are cleared so the new timer's ticks run, and the old timer is
                // cancelled so two timers never update the views at once.
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continues from timeRemaining with a 100 ms tick; for example after a pause at 23
                // 500 ms the label shows 23 and counts down from there.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 39 999 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Milliseconds divided by duration * 10 give a percentage of the full
                            // length: with duration 40, 40 000 ms gives 100 and 20 000 ms gives
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if the exercise or rest is paused/stopped
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice setting counts as on when it was never stored.
                if (sharedPref.getBoolean("voz", true)) {

                    String txt = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(txt);
                }
            }
        });

        // Certain actions onClick of the PAUSE button
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets isPaused; the timer notices on its next tick, at most 100 ms later,
                // and cancels itself, keeping timeRemaining from the last active tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String txt = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(txt);
                }
                isPaused = true;
            }
        });

        // Certain actions onClick of the LEFT button
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the current timer before the activity finishes, so it cannot
                // reach onCountdownFinish and open P10 after the user went back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pause phrase followed by this exercise's own name.
                    String strtxt = getResources().getString(R.string.pausa);
                    String ejercicioName = M9.this.ejercicioName;
                    String txt = strtxt + ejercicioName;
                    ttsManager.initQueue(txt);
                }

                // Opens P9 with no transition animation and finishes, so this screen is not kept
                // on the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Certain actions onClick of the RIGHT button
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the left button, but it announces and opens the next step, P10, the same
                // target as a finished countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String strtxt = getResources().getString(R.string.pausa);
                    String ejercicioNext = M9.this.ejercicioNext;
                    String txt = strtxt + ejercicioNext;
                    ttsManager.initQueue(txt);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; choosing to continue in the dialog only
                // dismisses it, so the countdown stays paused until start is pressed.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown and sends the store link as plain text through the
                // system chooser.
                gifImageView.stopAnimation();

                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String appUrl = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, appUrl);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts; the click handlers that use it can only run after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // First run of the countdown for the full 40 000 ms; textView and progressBar must already
        // be assigned because onTick uses them.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if the exercise or rest is paused/stopped
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Loaded now and requested again after each close, so every exit after a shown ad has a
        // new request behind it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // onStart also runs right after onCreate; resumeOnStart is false then, so only a return
        // after onStop resumes the countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the start button, which builds a new timer from timeRemaining
            // and replays the voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered; the timer is cancelled directly instead of
        // waiting for its next tick while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Creating an instance builds and shows the exit dialog; the instance is not kept, and the
     * dialog lives on through its listeners.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the custom layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine screen and finishes this one at the end; isCanceled stops
                    // the running timer so it cannot move on to P10 in the background.
                    M9.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));

                    // The interstitial is shown only when the monthly flag is false; the inner
                    // checks do not change what happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused because opening the dialog set
                    // isPaused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Called from either timer's onFinish: zeroes the bar, plays the whistle if the pito setting
     * (on by default) allows, announces the next exercise and replaces this screen with P10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String strtxt = getResources().getString(R.string.pausa);
            String ejercicioNext = M9.this.ejercicioNext;
            String txt = strtxt + ejercicioNext;
            ttsManager.initQueue(txt);
        }
        Intent intent = new Intent(this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner for non-subscribers; the request marks DEVICE_ID as a test device, and both
     * listener callbacks do nothing.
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

    /**
     * The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed in
     * onDestroy.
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

    /**
     * Builds a new request with the same test device and loads it into the single interstitial
     * instance, called from onCreate and after each close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
