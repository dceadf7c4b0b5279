/*
 * Runs one timed exercise screen inside a workout sequence. It shows an animated GIF, counts down
 * 35 seconds with a number and a progress bar, and then moves to the next screen. The running
 * countdown reads the shared isPaused and isCanceled flags and stops itself when either is set,
 * keeping the time left in timeRemaining. The continue button, and onStart after onStop, restart
 * the countdown from that value. Voice prompts and a whistle depend on the "voz" and "pito"
 * settings. A banner and an interstitial ad appear only when the stored monthly subscription flag
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity that holds the countdown state and the ad views for one exercise step, with a back link
 * to P13 and a forward link to P14.
 */
public class M13 extends AppCompatActivity {

    /**
     * Loaded at the end of onCreate and loaded again each time it closes; shown only from the exit
     * dialog.
     */
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Set once in onCreate from resources and fixed asset names, then read by the click handlers
     * and by onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Default preferences that hold the "voz" and "pito" switches; both count as on when missing.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; both the start time and the progress divisor come from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that interrupts the exercise and cleared only by the continue button; the
     * running timer cancels itself once it sees it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, updated on each tick that is not cancelled; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Separate preference file that holds only the subscription flags, apart from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID= "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        // commit writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog only sets the pause flag; the user must press continue to resume.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno15(M13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory, because the view takes raw bytes.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the asset the exercise simply shows no animation
        }

        // These copies are what the detail screen receives as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView info = (ImageView) findViewById(R.id.ejer13);
        info.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detailExercise = (LinearLayout) findViewById(R.id.info);
        detailExercise.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View view) {

                // Pauses the countdown before the detail screen opens. onStop then finds isPaused
                // already set and does not arm an automatic resume.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first timer starts at 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden; otherwise
        // setUpBottomBanner loads it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Resumes from the stored remaining time, not from the full duration.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                final long countDownInterval = 100;

                // Cancels the previous timer so that only one instance updates the display and
                // calls onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(final long millis) {
                        // A pause or cancel is picked up on the next tick, at most 100 ms later.
                        // The timer then cancels itself.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division rounds down, so 34999 ms shows "34".
                            textView.setText(String.valueOf(millis / 1000));
                            // Gives the percentage of the 35 s left, because the divisor is 35 *
                            // 10 = 350. For example, 17500 ms gives 50 and 35000 ms gives 100.
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if (voiceOn){
                    String pauseText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag. The timer stops on its next tick, and the last timeRemaining
                // it stored is where continue picks up.
                gifImageView.stopAnimation();

                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if (voiceOn){
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }

                isPaused = true;
            }
        });

        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer stops and onStop does not arm
                // resumeOnStart.
                isPaused = true;
                isCanceled = true;
                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if (voiceOn){
                    String nextExerciseText = getResources().getString(R.string.pausa);
                    String nextExerciseText2 = ejercicioName;
                    // The speech is the "pausa" text with the name of this exercise appended.
                    ttsManager.initQueue(nextExerciseText + nextExerciseText2);
                }

                // Opens the previous step with no animation and closes this one, so Back does not
                // return here.
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit as the back arrow, but it announces the next exercise and opens P14,
                // the same screen reached when the countdown ends.
                isPaused = true;
                isCanceled = true;
                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if (voiceOn){
                    String nextExerciseText = getResources().getString(R.string.pausa);
                    String nextExerciseText2 = ejercicioNext;
                    ttsManager.initQueue(nextExerciseText + nextExerciseText2);
                }

                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog decides whether to leave. If it is dismissed instead, the pause set
                // below stays until continue is pressed.
                new DialogCerrarRutina(M13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar fills from the opposite end as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts and before any button can be pressed, so every
        // initQueue call finds it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms; the tick interval of 100 ms is also the most delay a pause can
        // have.
        long millisInFuture = duration * 1000;
        final long countDownInterval = 100;

        // The initial countdown. Its tick logic matches the one built by the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(final long millis) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millis / 1000));
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each one closes, so a later exit can show it again.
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
        // Restarts through the continue button's handler, which clears the flags and resumes from
        // timeRemaining. On the first start the flag is false and nothing is clicked.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown is running. A screen already paused by the user stays
        // paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick writes to the views
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; it opens the exit dialog and pauses, like the close button.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, because the last tick may have left it above zero.
        progressBar.setProgress(0);
        boolean whistleOn = sharedPref.getBoolean("pito", true);
        if (whistleOn){
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voiceOn = sharedPref.getBoolean("voz", true);
        if (voiceOn){
            String nextExerciseText = getResources().getString(R.string.pausa);
            String nextExerciseText2 = ejercicioNext;
            ttsManager.initQueue(nextExerciseText + nextExerciseText2);
        }

        // Ends the step the same way as the forward arrow, without setting the pause flags.
        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @SuppressWarnings("deprecation")
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This starts the routine screen. This activity itself is finished at the end.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as cancelled so the timer stops and onStop does not arm a
                    // resume when this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Closes the dialog only. The countdown stays paused until the screen's continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The same request setup as requestNewInterstitial, with DEVICE_ID registered as a test
        // device.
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
        // The banner view's own pause, resume and destroy follow the activity's lifecycle.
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
     * Starts an asynchronous load; a show before it finishes has no loaded ad to display.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
