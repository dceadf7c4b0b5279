/*
 * Runs one timed exercise of a giant-set routine. It shows the exercise title and an animated GIF
 * read from the app assets, and counts down 35 seconds on a progress bar and a seconds label.
 * Buttons and lifecycle callbacks never stop the timer themselves: they set the shared flags
 * isPaused and isCanceled, and the timer's own tick cancels it once it sees either flag, leaving
 * the last remaining time in timeRemaining so the continue button can start a new timer from
 * there. When the countdown ends, or the user skips back or forward, the activity may play a
 * whistle and speak a message, then replaces itself with a pause screen. Subscription flags stored
 * in a private preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * The five exercise strings are filled once in onCreate and feed the title, the GIF asset
     * name, the detail screen extras and the spoken announcements.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It also scales the progress value, so changing it changes both
     * the timer and the bar.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and onStop. The continue button is the only place that
     * clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (skip back, skip forward or exit), so a timer tick
     * that arrives late never updates a closing screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick. It stays 0 until the first tick and is
     * written only inside onTick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running timer had to be stopped, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    /**
     * Holds the subscription flags. The voice and whistle settings live in the default preferences
     * (sharedPref) instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";
        // ejercicioNext is the exercise announced when moving forward, either by the right button
        // or when the countdown ends.
        ejercicioNext =getResources().getString(R.string.man_m1_22);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The whole GIF is read into memory from assets. On IOException the view stays empty and
        // the rest of the screen still works.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imagen = (ImageView) findViewById(R.id.ejer5);
        imagen.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag, not a direct cancel, stops the timer at its next tick. When the user
                // returns from the detail screen, onStop has already found isPaused true, so
                // resumeOnStart stays false and the timer waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With 35 seconds, durationLong is 35000 ms and the progress divisor is 350.
        String setvalue = "35";

        duration = Integer.parseInt(setvalue);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity5.this);
            }
        });
        // While the monthly flag is true the banner is hidden. When that flag is false the banner
        // is loaded whatever the other two flags hold.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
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

            public void onClick(View v) {
                // Resumes a paused countdown. It clears both flags first, so the new timer's ticks
                // are not cancelled straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so that two timers never update the label and bar at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved time rather than the full duration. Example: paused with
                // timeRemaining 20400, the label resumes at 20 and the bar at 20400/350 = 58,
                // because the divisor is still based on the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // update time remaining
                        } else {
                            cancel(); // pause the timer
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" defaults to true, so announcements play unless the setting was stored as
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    String description = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(description);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String description = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(description);
                }
                // Only the flag is set, so the timer keeps its current value and the continue
                // button can resume from it.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Setting both flags stops the timer at its next tick. The current exercise name
                // is spoken after the pausa text, then Pause_5 replaces this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String description = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(description + next);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animation resources turn off the transition, and finish removes this
                // activity from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }});

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Same as the left button, but it announces ejercicioNext and opens Pause_6, the
                // screen onCountdownFinish also opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String description = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(description + next);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }});

        ImageView buttonClose= (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the reference is not
                // needed afterwards. Pausing through the flag keeps timeRemaining for a later
                // resume.
                DialogCerrarRutina myDiag = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView buttonShare= (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the exercise and offers the store listing text through the system share
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }});

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn, so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are attached. The listeners only use it on a click, which
        // comes after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // the progress and textview are updated from the code

        int durationLong = duration * 1000; // time in milliseconds
        countDownTimer = new CountDownTimer(durationLong, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause button never cancels the timer directly. The next tick sees isPaused or
                // isCanceled and cancels it, so timeRemaining keeps the value from the last tick
                // before the pause, up to 100 ms earlier.
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, e.g. 34999 ms shows "34".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Example with duration 35: 35000 ms gives 100, 17500 gives 50, and anything
                    // under 350 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // update time remaining
                } else {
                    cancel(); // pause the timer
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // Loaded at once so it is ready when the user leaves through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the ad is closed, a new one is requested for the next exit.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // The GIF stops in onStop, so it is restarted on every return to the foreground.
        gifImageView.startAnimation();

        // The flag is cleared before the click, so one stop leads to exactly one automatic resume.
        // The click also repeats the spoken continue message when voz is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop(); // Always call the superclass method first
        // Only a running timer is marked for resuming. A timer the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, so nothing updates while the
            // activity is stopped. timeRemaining keeps the last tick's value.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the timer while it is
        // shown.
        DialogCerrarRutina myDiag = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // The last tick can leave a small value on the bar, so it is cleared to 0 explicitly.
        progressBar.setProgress(0);
        // "pito" defaults to true, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String description = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(description + next);
        }

        // The same destination as the right button, so finishing and skipping forward lead to the
        // same pause screen.
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private AdView mBottomBanner;

    private void setUpBottomBanner() {

        // Built with DEVICE_ID added as a test device, the same as in requestNewInterstitial.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The banner's pause, resume and destroy follow the activity lifecycle.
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called once from onCreate and again from onAdClosed, so a fresh interstitial is loaded after
     * each one is shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation. Constructing it is enough, because the constructor wires the buttons and
     * calls show.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A back press or a tap outside dismisses it, like the close icon and the continue
            // button. None of these restart the timer, which stays paused until the screen's
            // continue button is tapped.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                    // Opens the routine screen first, then ends this one below.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));

                    // With the monthly flag set, no interstitial is shown whatever the other flags
                    // hold. Otherwise one is shown while the user leaves.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else {

                        mInterstitialAd.show();

                    }

                    // The timer stops updating at its next tick. The dialog is then dismissed and
                    // this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until the user taps the
                    // screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
