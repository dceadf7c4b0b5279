/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF from
 * the assets, counts down 35 seconds on a text view and a progress bar, then plays a whistle,
 * speaks the next exercise's name and opens P6. The `isPaused` and `isCanceled` flags are shared
 * by every button handler and both countdown timers; a timer never stops by itself but cancels
 * itself on its next tick once either flag is set, leaving the last remaining time in
 * `timeRemaining` for the continue button to resume from. `onStop` and `onStart` use
 * `resumeOnStart` to pause and resume across the screen being hidden. A boolean subscription flag
 * in a private preference file decides whether the bottom banner and the interstitial ad on exit
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds no state beyond the activity's lifetime; progress is lost when it finishes, and every path
 * forward or back calls `finish()`.
 */
public class M5 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set to 35 in `onCreate`; it also scales the progress
     * calculation in both timers.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by `onStop` only when the timer was running, so `onStart` resumes automatically only in
     * that case and not after a user pause.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is the private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device without a saved flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeName) {
        return getPreferenceObject().getBoolean(subscribeName, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeName, boolean isSubscribed) {
        // `commit()` writes synchronously, so a following read sees the new value at once.
        getPreferenceEditObject().putBoolean(subscribeName, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoCls = findViewById(R.id.buttonInfoClases);
        infoCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses both the GIF and the countdown; nothing here
                // resumes them, so the user must tap continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        ejercicioNext = getResources().getString(R.string.z49);

        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty,
        // while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Do nothing
        }

        // Final copies let the anonymous listener below capture the values to pass to the detail
        // screen under the "titulo", "desc", "gif" and "video" keys.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView materiales = findViewById(R.id.ejer5);
        materiales.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 35 seconds, so the first timer runs from 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from where the last tick left off; for example, pausing at 20400 ms
                // restarts a fresh timer of 20400 ms rather than 35000.
                long initialMillis = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking and finishing the
                // exercise twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialMillis, 100) {
                    @Override
                    public void onTick(long millisRemaining) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisRemaining / 1000));
                            // Maps remaining time to a 0–100 scale: with 35 s, 35000 / 350 gives
                            // 100 and 17500 / 350 gives 50; integer division truncates.
                            int progress = (int) (millisRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisRemaining;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here directly; setting `isPaused` makes it cancel
                // itself on its next tick, within about 100 ms.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself instead of reaching
                // `onFinish` and opening P6 after this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String play_pause = getResources().getString(R.string.pausa);
                    String nameEx = ejercicioName;
                    // The spoken cue joins the `pausa` string and the current exercise name with
                    // no separator between them.
                    String text = play_pause + nameEx;
                    ttsManager.initQueue(text);
                }

                Intent next = new Intent(M5.this, P5.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String play_pause = getResources().getString(R.string.pausa);
                    String nameEx = ejercicioNext;
                    // Unlike the left button, this speaks the next exercise's name, matching what
                    // `onCountdownFinish` says.
                    String text = play_pause + nameEx;
                    ttsManager.initQueue(text);
                }

                Intent next = new Intent(M5.this, P6.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog pauses the countdown; the dialog's continue and close
                // buttons only dismiss it, leaving the timer paused.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it drains from the opposite side as progress
        // falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because `onCountdownFinish` and the button
        // handlers call `initQueue` on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Started only after `progressBar` and `textView` are assigned, since each tick writes to
        // both.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisRemaining) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34999 ms shows as 34.
                    textView.setText(String.valueOf(millisRemaining / 1000));
                    int progress = (int) (millisRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisRemaining;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Initialize the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //Set the adUnitId (defined in values/strings.xml)
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad each time one closes keeps an interstitial ready for the next exit.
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
        // Also runs on first launch, when `resumeOnStart` is still false, so only the GIF starts
        // then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which restarts the timer from `timeRemaining` and,
            // with voice on, speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer the user had already paused or cancelled stays that way; only a running one is
        // marked for automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the close dialog and pauses the countdown in the
        // same way as the close button.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs to zero without either flag being set, because a flagged
     * timer cancels itself first.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The "pito" and "voz" settings default to true, so the whistle and speech play unless
        // turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String play_pause = getResources().getString(R.string.pausa);
            String nameEx = ejercicioNext;
            String text = play_pause + nameEx;
            ttsManager.initQueue(text);
        }
        // Finishing after starting P6 removes this step from the back stack, so Back on the next
        // screen does not return here.
        startActivity(new Intent(this, P6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the dialog itself; callers create an instance only for that
     * side effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button sal = dialog.findViewById(R.id.buttonSalir);
            Button conti = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving starts C5N2E15, shows the interstitial when the monthly flag is false, then
            // sets `isCanceled` so the paused timer cannot fire `onFinish` later.
            sal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent next = new Intent(getApplicationContext(), C5N2E15.class);
                    startActivity(next);

                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            conti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * The request registers `DEVICE_ID` as a test device; the listener callbacks are empty, so
     * load and close events cause no action.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow the activity's lifecycle so the ad view
        // stops its work while the screen is not shown.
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

    // Load Interstitial Ad
    private void requestNewInterstitial() {
        // Called once from `onCreate` and again after every closed interstitial, each time with a
        // fresh request that registers the same test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
}
