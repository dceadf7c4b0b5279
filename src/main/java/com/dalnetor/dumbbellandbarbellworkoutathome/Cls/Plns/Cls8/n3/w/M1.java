/*
 * Runs one timed exercise step: shows a looping GIF from assets and counts down fifty seconds on a
 * text view and a reversed progress bar. When the countdown ends it plays a whistle, speaks the
 * next exercise's name and opens the next step screen. Pause, resume, skip, info, share and close
 * buttons work together through the shared isPaused and isCanceled flags, which each timer tick
 * reads before cancelling itself, while timeRemaining records where to restart. onStop pauses a
 * running countdown and onStart resumes it by clicking the resume button. Subscription flags in a
 * private preferences file decide whether ads load, and the default preferences store holds the
 * voice and whistle switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Exercise data shown on screen and passed to the detail screen; ejercicioNext is only spoken
     * when this step ends or is skipped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Whichever countdown is running reads isPaused and isCanceled on every tick; setting either
     * makes that timer cancel itself on its next tick, not at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the resume button starts a fresh countdown from
     * this value, so every tick must update it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Only onStop sets this, and only when a countdown was running, so onStart resumes that case
     * and not a step the user paused by hand.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, used to turn the remaining milliseconds into progress.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Holds the subscription flags, kept apart from the default preferences that store the voice
     * and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored purchase flags is
     * treated as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns whether it succeeded; that result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * Builds the screen, wires every button, starts the first countdown and loads the first
     * interstitial; the countdown starts only after progressBar, textView and ttsManager are
     * assigned, because its ticks and finish handler use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the info dialog pauses both the GIF and the countdown; the user resumes
                // with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel3(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset fails to open, the exception is ignored and the GIF view stays empty while
        // the rest of the step runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent info = new Intent(M1.this, DetailActCls.class);
                info.putExtra("titulo", titu);
                info.putExtra("desc", des);
                info.putExtra("gif", g);
                info.putExtra("video", v);
                startActivity(info);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length in seconds; the countdown runs for time * 1000 ms, here 50000.
        String stringTime = "50";
        int time = Integer.parseInt(stringTime);
        duration = time;

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner loads ads.
        boolean monthlper = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlper) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlper = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlper) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlper = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlper) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local copy of the saved remaining time, taken before the new timer's ticks start
                // overwriting the field.
                long timeRemaining = M1.this.timeRemaining;
                // Stops any earlier timer before a new one starts, so two countdowns do not both
                // update the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is remaining time as a share of duration: millis / (50 *
                            // 10) gives 100 at 50000 ms, 50 at 25000 ms and 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M1.this.timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice switch counts as on when the user never set it.
                if (sharedPref.getBoolean("voz", true)){
                    String resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resume);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String resume = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resume);
                }
                // Pausing only sets the flag; the running timer sees it on its next tick and
                // cancels, and timeRemaining keeps the last value for resume.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Back, the left arrow and close all open the exit dialog and pause the step while
                // it is shown.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags stops this screen's countdown so it cannot later reach
                // onCountdownFinish and open the next step a second time; unlike that path, this
                // one does not finish the activity.
                isPaused = true ;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pause + siguiente);
                }
                Intent nexte = new Intent(M1.this, P2.class);
                startActivity(nexte);
                // Passing 0, 0 removes the transition animation so the next step appears at once.
                overridePendingTransition(0, 0);
            }

        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String appPackageName = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, appPackageName);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end, so it shrinks from
        // that side as time runs out.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timerTime = time * 1000;
        // The first countdown; its handlers match the resume button's, starting from the full
        // 50000 ms instead of timeRemaining.
        countDownTimer = new CountDownTimer(timerTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // onAdClosed loads a fresh ad because an interstitial that has been shown cannot be shown
        // again, which keeps one ready for the next exit.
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

    /**
     * Restarts the GIF on every return to the screen and resumes the countdown only when onStop
     * paused it; the simulated click also speaks the resume phrase when voice is on.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped when the user already paused or skipped, so resumeOnStart stays false and coming
        // back does not restart a timer the user stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is non-null here because onCreate assigns it before the activity can
            // stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero: clears the bar, plays the whistle and announces the
     * pause and the next exercise as the user's switches allow, then opens the next step and
     * finishes this one so back does not return to a completed step.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            // The spoken text is the pause phrase and the next exercise name joined with no
            // separator.
            String pause = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pause + siguiente);
        }
        Intent nexte = new Intent(M1.this, P2.class);
        startActivity(nexte);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Building an instance shows the exit dialog as a side effect; callers discard the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog closes on back or an outside tap; the step then stays paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button cancelar = dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the same task
                    // before the plan screen opens, so back does not lead into the workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN3.class));
                    // The interstitial is shown only when the monthly flag is unset; the nested
                    // biyearly and yearly checks leave that outcome unchanged.
                    boolean monthlper = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthlper) {
                        boolean biyearlper = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearlper) {
                            boolean yearlper = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (yearlper) {
                            }
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    // Marks the step canceled so the countdown, if still running, stops on its
                    // next tick.
                    isCanceled = true;
                }
            });
            cancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // ADS - BOTTOM BANNER AD //
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Builds a request that registers the device id as a test device, then loads the banner; both
     * listener callbacks are empty.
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
     * Passes resume, pause and destroy to the banner so its ad loading follows the screen's
     * lifecycle; the null checks cover a banner that was never found.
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
    // ADS - INTERSTITIAL AD //
    private InterstitialAd mInterstitialAd;
    /**
     * Each call loads a new ad into the same interstitial, first from onCreate and again after
     * every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
