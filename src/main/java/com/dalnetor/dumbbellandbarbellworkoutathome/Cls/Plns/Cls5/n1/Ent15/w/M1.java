/*
 * Runs one timed exercise screen: it shows the exercise's name, equipment icon and looping GIF,
 * counts down from the duration while filling a progress bar, and on finish (or the skip button)
 * moves on to P2. Play, pause, skip, close and back share the isPaused/isCanceled flags; the
 * countdown reads them on each 100 ms tick and cancels itself when either is set, leaving the last
 * value in timeRemaining for play to resume from. onStop/onStart pause and resume a running
 * countdown. Banner and interstitial ads are loaded only when the monthly subscription flag is not
 * set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    /**
     * Default shared preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches,
     * both treated as on when absent; separate from the PREF_FILE store used for subscription
     * flags.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise data set once in onCreate; ejercicioNext is only used in the spoken cue announcing
     * the following exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Set by pause, info, share, close, back and skip; the next tick of the running countdown sees
     * it and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set by the left arrow, skip and the exit dialog's leave button; it stops ticks like
     * isPaused, and onStop skips its auto-resume when either flag is already set.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a live tick; play builds a new countdown starting from
     * it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it by clicking play
     * exactly once.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; also scales the progress formula so the bar starts near 100.
     */
    private int duration;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Separate preferences file holding the subscription booleans, opened in mode 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    //get the subscription status from pref
    public boolean getSubscribeItemValueFromPref(final String key) {
        // Missing keys read as false, so an unknown subscription state counts as not subscribed.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key,false);
    }
    //save the subscription status to pref
    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        // commit() writes synchronously, so the value is on disk when this returns.
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key,value).commit();
    }
    /**
     * Wires every control before building the countdown; the listeners capture fields such as
     * ttsManager, progressBar and textView that are assigned further down, which works because
     * clicks can only arrive after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Adjustments needed per plan

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and pauses both the GIF and the countdown; play must be pressed to
        // continue.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno15 mDialog = new DialogInfoClases5Nivel1Entreno15(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo ="W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView imageplan = findViewById(R.id.image);
        imageplan.setImageResource(R.drawable.clases_05);

        TextView namefase = findViewById(R.id.titulo);
        namefase.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // can't be read, the exception is swallowed and the screen runs without animation.
        try {
            // Obtiene el InputStream del gif
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imequip = findViewById(R.id.ejer1);
        imequip.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout infol = findViewById(R.id.info);

        // Pauses and opens the detail screen, passing the exercise under the keys "titulo",
        // "desc", "gif" and "video".
        infol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durt = "35";
        // 35 seconds gives a countdown of 35000 ms.
        duration = Integer.parseInt(durt);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides the banner: when true it is hidden (the nested checks
        // only hide it again), otherwise the banner ad is requested.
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

        ImageView iconoplay = findViewById(R.id.continuar);
        // Resumes by replacing any existing timer with a new one that counts down from
        // timeRemaining, clearing both flags first so its ticks are not cancelled.
        iconoplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 35: 17500 ms left gives 17500 / 350 = 50, and
                            // the text shows 17500 / 1000 = 17 seconds.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick is what actually stops a paused run;
                            // timeRemaining keeps the value from the last running tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // Speaks the resume cue only when the "voz" switch is on (default on).
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView iconopause = findViewById(R.id.pausa);
        // Only sets the flag; the countdown stops itself on its next tick, within about 100 ms.
        iconopause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView iconoleft = findViewById(R.id.left);
        // Shows the exit dialog and also marks the run canceled, unlike the close button, which
        // only pauses.
        iconoleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open DialogCerrarRutina
                M1.DialogCerrarRutina dialogCerrarRutina = new M1.DialogCerrarRutina(M1.this);
                // stopAnimation GIF animation
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView iconoright = findViewById(R.id.right);
        // Skips ahead to P2 without the whistle and without finishing this activity; the flags
        // stop this screen's countdown on its next tick.
        iconoright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pause + ejercicioNext);
                }
                // Siguiente
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Passing 0 for both animations switches instantly to the next exercise.
                overridePendingTransition(0, 0);
            }
        });

        ImageView iconoCerrar = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; choosing continue only dismisses it, so play is still
        // needed to resume.
        iconoCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open DialogCerrarRutina
                M1.DialogCerrarRutina dialogCerrarRutina = new M1.DialogCerrarRutina(M1.this);
                // stopAnimation GIF animation
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text store link through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopAnimation GIF animation
                gifImageView.stopAnimation();
                isPaused = true;
                // Your share link
                String shareLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareLink);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Initialize ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so that it drains from the opposite side as the progress value falls.
        progressBar.setRotation(180);
        // Initialize TextView
        textView = findViewById(R.id.timer);

        // Initialize TextToSpeech Manager
        ttsManager = new TTSManager();
        // Speech manager used by every voice cue; it is initialized here, before the first
        // countdown starts.
        ttsManager.init(this);

        // Set up the countdown timer
        long countdownDuration = duration * 1000;

        // Start the countdown timer
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            // First countdown for the full duration, ticking every 100 ms with the same
            // pause/cancel check as the one built by play.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // Interstitial is loaded now so it can be shown when the user leaves through the exit
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a new ad after each close so a later show has one loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    /**
     * Runs after onCreate too; resumeOnStart is false then, so the initial countdown is not
     * started twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Pauses a running countdown when the screen leaves view and remembers to resume it; a
     * countdown the user already paused or canceled stays paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back opens the exit dialog and pauses instead of leaving directly.
     */
    @Override
    public void onBackPressed() {
        // Open DialogCerrarRutina
        M1.DialogCerrarRutina dialogCerrarRutina = new M1.DialogCerrarRutina(M1.this);
        // Stop GIF animation
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called when the countdown runs out: resets the bar, plays the whistle and spoken cue if
     * enabled, then moves to P2 with no transition.
     */
    private void onCountdownFinish() {
        // Countdown completion logic here
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pause + ejercicioNext);
        }
        // Next
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack once it is completed.
        finish();
    }

    // Banner Ad setup
    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device; both listener
        // callbacks do nothing.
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
     * Forwards the activity lifecycle to the banner; mBottomBanner is assigned in onCreate before
     * these run.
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
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Loads the interstitial once from onCreate and again after each time it is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //Exit Activity Dialog
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog in its constructor, so creating an instance is enough
         * to display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Color 0 is fully transparent, so only the layout's own shapes are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ibClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ibSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ibContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ibClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ibSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaving returns to C5N1E15, shows the interstitial only when the monthly
                    // flag is not set, then cancels and finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), C5N1E15.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so that onStop, which runs afterwards, does not schedule a
                    // resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            ibContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
