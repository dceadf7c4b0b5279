/*
 * Runs one timed exercise screen: it shows the exercise animation and name, counts down 35
 * seconds, and then opens the next screen (P2). The click handlers, the lifecycle callbacks and
 * the timer callbacks share the isPaused, isCanceled and timeRemaining fields. Pausing does not
 * stop the timer directly: it sets a flag, and the timer cancels itself on its next tick. Resuming
 * builds a fresh CountDownTimer from the last recorded remaining time. Subscription flags stored
 * in a private preferences file decide whether the banner is shown and whether the interstitial
 * appears on exit. Voice and whistle cues are read from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.Clase6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.DialogInfoClases6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity holds one countdown at a time in countDownTimer; the continue handler cancels the
 * old timer before it replaces it.
 */
public class M1 extends AppCompatActivity {

    /**
     * Stays null until near the end of onCreate, after the click listeners are attached; those
     * listeners only run later, on user action, so they see the initialised manager.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Set by every pause-like action (pause, info, detail, share, close dialogs, onStop); the next
     * tick sees it and cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Marks that the routine is being left or skipped; like isPaused it makes the timer cancel
     * itself, and onStop checks it so it does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Written only from onTick, so it holds the value of the most recent tick and is 0 until the
     * first tick records a value; the continue handler restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown is interrupted, and consumed once by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * The listener set in onCreate reloads a new ad each time one is closed; show() is only called
     * from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8;

    ImageView ejer9;

    ImageView ejer10;

    ImageView ejer11;

    ImageView ejer12;

    ImageView ejer13;

    ImageView ejer14;

    ImageView ejer15;

    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been written, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(item, value);
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses the animation and the countdown before it opens the info dialog; the timer stays
        // stopped until continue is pressed.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno20(M1.this);

            }
        });

        // These five values fix which exercise this screen shows; ejercicioNext is spoken when
        // moving on to the next exercise.
        ejercicioName = getResources().getString(R.string.z91);
        ejercicioDesc = getResources().getString(R.string.Desc_z91);
        ejercicioGif = "z91.gif";
        ejercicioVideo = "z53Hkzkpvic";
        ejercicioNext = getResources().getString(R.string.z79);

        // Hides the icon slots ejer11 to ejer15 on this shared layout.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from assets into a byte array. If the read fails, the exception is
        // swallowed and the view stays without an animation while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView image1 = findViewById(R.id.ejer1);
        image1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout textLayout = findViewById(R.id.info);

        // Tapping the info area pauses the countdown and passes the exercise data to the detail
        // screen under the keys titulo, desc, gif and video.
        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Default preferences hold the cue switches "voz" and "pito", both treated as on when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "35";
        // Duration in seconds; the timer uses duration * 1000 milliseconds and the progress
        // divisor duration * 10.
        duration = Integer.parseInt(dur);


        // Ads //
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and loading it; the nested
        // biyearly and yearly reads can only hide it again.
        boolean isMonthlySubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (isMonthlySubscribe) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiAnnualSubscribe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiAnnualSubscribe) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isAnnualSubscribe = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isAnnualSubscribe) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // With no monthly flag stored, the banner ad is requested.
            setUpBottomBanner();
        }

        // Resumes a paused countdown: it clears both flags, so a skip or close that set isCanceled
        // is undone here.
        ImageView continueBtn = findViewById(R.id.continuar);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the new timer is built; its ticks overwrite timeRemaining from
                // then on.
                long remaining = timeRemaining;

                // Restart the timer with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate, but it starts from the remaining
                // milliseconds rather than the full duration.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For example, with duration 35 a tick at 17500 ms gives 17500 / 350 =
                            // 50, and the start value of 35000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside onTick also stops onFinish, so a paused timer
                            // never advances to the next exercise.
                            cancel(); // Immediately cancel the timer when paused or canceled
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Code to play sound here
                boolean enableVoiceName = sharedPref.getBoolean("voz", true);
                // Announces the resume through text-to-speech when the "voz" setting is on or
                // unset.
                if (enableVoiceName) {
                    String voiceName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceName);
                }
            }
        });
        // Only sets the flag and speaks a cue; the timer stops on its next tick, and timeRemaining
        // keeps the last ticked value for continue.
        ImageView pauseBtn = findViewById(R.id.pausa);
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Code to play sound here
                boolean enableVoiceName = sharedPref.getBoolean("voz", true);
                if (enableVoiceName) {
                    String voiceName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceName);
                }
                // Set after the speech call, so at most one more tick (at most 100 ms) can still
                // update the display.
                isPaused = true;

            }
        });
        // Opens the exit confirmation dialog; unlike the close button, this also sets isCanceled,
        // which only continue clears.
        ImageView backBtn = findViewById(R.id.left);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so no reference needs to be
                // kept.
                DialogCerrarRutina customDialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;

                // Set isCanceled to true
                isCanceled = true;
            }
        });
        // Skips straight to the next screen: both flags stop the timer on its next tick, but this
        // activity is not finished here.
        ImageView nextBtn = findViewById(R.id.right);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // Code to play sound here
                boolean enableVoiceName = sharedPref.getBoolean("voz", true);
                if (enableVoiceName) {
                    String voiceName = getResources().getString(R.string.pausa);
                    String tts = ejercicioNext;
                    // The spoken text is the pause phrase followed directly by the next exercise
                    // name.
                    ttsManager.initQueue(voiceName + tts);
                }
                // overridePendingTransition(0, 0) turns off the switch animation.
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });
        // Same dialog as the back arrow, but it only pauses and leaves isCanceled unchanged.
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina customDialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Pauses the countdown before the system share chooser takes focus, then sends plain text.
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the other side as the progress value falls
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Sound Init
        ttsManager = new TTSManager();
        // Must run before any handler calls initQueue; the handlers are only triggered after
        // onCreate returns.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, with a tick every 100 ms.
        long millis = duration * 1000;

        // textView and progressBar are assigned above, before start(), because the ticks write to
        // them.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Immediately cancel the timer when paused or canceled
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // Built with the application context; the ad unit id comes from resources.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        // Prepare the Interstitial Ad Listener
        boolean isAdLoaded = mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so the next exit can show a fresh one.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }
        });
        // Initiate a general request for Interstitial Ad

        requestNewInterstitial();
    }

    /**
     * Exit confirmation. Close and continue only dismiss it and leave the countdown paused until
     * the continue button is pressed; leave ends the routine.
     */
    private class DialogCerrarRutina {

        /**
         * Shows the dialog at once; being an inner class, it can reach the activity's fields and
         * preference helpers.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Opens the routine overview screen, shows the interstitial unless the monthly flag is
            // stored, then finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class));

                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown.
                    boolean isMonthlySubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

                    if (isMonthlySubscribe) {
                        boolean isBiAnnualSubscribe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isBiAnnualSubscribe) {
                            boolean isAnnualSubscribe = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set before finish() so that onStop does not record a resume for a routine
                    // the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Closes the dialog only; the user still has to press continue to restart the timer.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Cancelable, so a back press or an outside tap dismisses it with the same effect as
            // close.
            dialog.show();
        }
    }

    /**
     * Restarts the animation on every start, and restarts the countdown only if onStop interrupted
     * a running one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before performClick so that the resume happens once; the click
        // restarts from timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Leaving the screen while the timer runs pauses it and marks it for resuming; a timer that
     * was already paused or canceled stays stopped after the return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled directly here instead of waiting for a tick, because ticks may
        // not arrive while the activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour with the exit dialog, so back never closes the activity
     * without confirmation.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina customDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs to zero without being cancelled; it plays the cues, opens the
     * next screen and finishes this one.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        //Code to play sound here
        boolean enableWhistleName = sharedPref.getBoolean("pito", true);
        // The whistle plays first, then the spoken pause phrase and the next exercise name, both
        // governed by their own settings.
        if (enableWhistleName) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean enableVoiceName = sharedPref.getBoolean("voz", true);
        if (enableVoiceName) {
            String voiceName = getResources().getString(R.string.pausa);
            String tts = ejercicioNext;
            ttsManager.initQueue(voiceName + tts);
        }
        // Unlike the next button, this path finishes the activity after opening P2.
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * The request registers DEVICE_ID as a test device; the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {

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

    /**
     * Forwards the activity lifecycle to the banner; the null checks guard the calls if the view
     * was not found.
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
     * Used both for the first load in onCreate and after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
