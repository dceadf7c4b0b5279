/*
 * Runs one timed exercise screen: it shows the exercise title and GIF, counts down 40 seconds on a
 * label and a progress bar, and on completion plays an optional whistle and spoken name before
 * opening M10. isPaused and isCanceled are checked by each CountDownTimer on every tick and make
 * it cancel itself, while timeRemaining holds the last ticked value from which the continue button
 * builds a fresh timer. onStop and onStart reuse that path to suspend and resume a running
 * countdown. Subscription flags from a private preference file decide whether the banner loads and
 * the interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the file holding the subscription booleans, separate from the default preferences
     * that hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so changing it
     * rescales the bar along with the timer.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause path; a running timer sees it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the previous or next buttons or the exit dialog, so a timer still
     * ticking cancels itself instead of touching the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that passed the flag check; continuar restarts from this
     * value, which stays 0 until such a tick occurs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop suspended a countdown that was running, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicio0Name;

    /**
     * Mode 0 is MODE_PRIVATE; the file is opened on the application context each call, so every
     * activity reading PREF_FILE sees the same values.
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
     * A missing key reads as false, so a user with no stored subscription is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(final String keyFlag, boolean value) {
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon pauses the countdown and GIF, then opens the exercise list dialog; the
        // countdown resumes only through continuar.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno1(P10.this);
            }
        });

        // z32 is spoken when going back to M9; z64 is this exercise's title, also spoken on
        // finishing or skipping.
        ejercicio0Name = this.getResources().getString(R.string.z32);
        ejercicioName = this.getResources().getString(R.string.z64);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "kJTcAzsC1Go";

        TextView exer = findViewById(R.id.titulo);
        exer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // A missing or unreadable GIF asset leaves the main view without animation; the rest
            // of the screen still loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Marks the tenth step icon with colorRojo using SRC_IN, which replaces the icon's colours
        // while keeping its alpha.
        ImageView ejercicio = findViewById(R.id.ejer10);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies are needed because the anonymous listener captures them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with four string extras keyed titulo, desc, gif and
                // video; the countdown stays paused on return.
                Intent i = new Intent(P10.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoName);
                startActivity(i);
            }
        });

        // anuncio de la parte inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when true it is hidden and the nested checks
        // only set GONE again, when false an ad request is made.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiyearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Default preferences store the user switches "pito" for the whistle and "voz" for speech,
        // both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P10.this);

        // parseInt("40") gives 40, so the timer below starts at 40 × 1000 = 40 000 ms.
        String durationString = "40";
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes its shrinking progress drain from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Speech is initialised before any listener or onFinish can queue text.
        ttsManager.init(P10.this);

        final int timeInMilliseconds = duration * 1000;
        // Uses the app's own helper CountDownTimer, created with a 100 ms interval argument.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated by integer division: 39 999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 maps the remaining time to 0 to 100: with 40 s, 40
                    // 000 / 400 = 100 at the start and 20 000 / 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on ticks that passed the check, so a pause freezes the value
                    // at the last displayed time.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer instance for good; resuming always builds a new one.
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P10.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }

                progressBar.setProgress(0);

                // Moves to M10 without a transition; finishAffinity then finishes this activity
                // and those beneath it in the task with the same affinity, so Back from M10 does
                // not lead back here.
                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Constructing the dialog is enough to show it; the countdown is paused whether or
                // not the user then exits.
                DialogCerrarRutina dcr = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through a chooser; the pause stays in force on return, because
                // onStart resumes only countdowns that onStop itself suspended.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase when voice is on, then restarts the GIF and clears both
                // flags so the new timer's ticks are accepted.
                if (sharedPref.getBoolean("voz", true)) {
                    String go = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(go);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous instance first keeps two timers from updating the views
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, so the display continues from its frozen value: 12
                // 300 ms left shows 12 and progress 12 300 / 400 = 30. Its onFinish repeats the
                // first timer's whistle, speech and move to M10.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P10.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(P10.this, M10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and stops the GIF; the timer notices on its next tick.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Goes to M9 and closes only this screen with finish(); both flags are set first so a
        // pending tick cancels the timer.
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise0 = ejercicio0Name;
                    ttsManager.initQueue(exercise0);
                }

                Intent i = new Intent(P10.this, M9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Works like the previous button but speaks this exercise's name and opens M10.
        ImageView saltar = findViewById(R.id.right);
        saltar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }

                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial closes, another is requested so one can be ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial is requested whatever the subscription state; only showing it
        // depends on the flags.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF and resumes a countdown that onStop paused; one the user paused
        // stays paused.
        gifImageView.startAnimation();
        // Cleared before the simulated click, so the resume runs once per stop and start cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, including its spoken resume phrase when
            // voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; after a user pause resumeOnStart stays false, so
        // onStart does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving directly.
        DialogCerrarRutina dcr = new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its listeners can call the activity's finishAffinity, startActivity and
     * preference lookup.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The new Clase6Nivel3Entreno1 screen is still started from this context after
                    // finishAffinity has been called.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
                    // As with the banner, only the monthly flag matters here: when it is false the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown canceled, so any later tick stops it.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Only closes the dialog; the countdown stays paused until the screen's own
                    // continue button is used.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * The null checks cover a layout without av_bottom_banner; each lifecycle call is forwarded to
     * the banner.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time; called from onCreate and after every interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
