/*
 * Runs one timed exercise screen. It shows the exercise's title, an animated gif read from assets
 * and a countdown from 25 seconds, with spoken cues and a whistle chosen by user settings. The
 * click listeners and the lifecycle methods share the flags isPaused and isCanceled, the last seen
 * timeRemaining and the current countDownTimer. A timer stops itself on its next tick once either
 * flag is set, and a resume builds a fresh timer from timeRemaining. When the countdown ends, or
 * on the arrow buttons, the screen moves on to P4 or P3 and finishes. Banner and interstitial ads
 * run only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.C5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance handles one exercise, whose texts, gif asset and following exercise are set at the
 * start of onCreate.
 */
public class M3 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds; onTick also uses it to scale the progress value.
     */
    private int duration;
    /**
     * Name of the preference file that holds the subscription flags, kept apart from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * These views are looked up and hidden in onCreate and are not used afterwards.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * isPaused is set by pause, info, share, close and back; isCanceled is set by navigation and
     * exit. Either one makes the next tick cancel the running timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as of the last tick that ran while neither flag was set; resume restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) settings, each of
     * which counts as on when absent.
     */
    private SharedPreferences sharedPref;

    // Getting pref Object method
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The application context is used, so the file is the same
        // for every screen.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Getting Editor Object method
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get subscription status
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed and ads are shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Save subscription status
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so a read made right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Only these five values set this screen apart; the rest of the setup is generic.
        ejercicioName = getResources().getString(R.string.est_15);
        ejercicioDesc = getResources().getString(R.string.Desc_est_15);
        ejercicioGif = "est_15.gif";
        ejercicioVideo = "nbjVR-l42RY";
        ejercicioNext = getResources().getString(R.string.est_16);

        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before the gif view gets it. If the read fails, the
        // exception is swallowed, the view stays without an image and setup goes on.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Fixed copies that the info listener passes as the "titulo", "desc", "gif" and "video"
        // extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejercicio3 = findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses this one, so the countdown stops on its next
                // tick until resume is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent act = new Intent(M3.this, DetailActCls.class);
                act.putExtra("titulo", title);
                act.putExtra("desc", desc);
                act.putExtra("gif", gif);
                act.putExtra("video", video);
                startActivity(act);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown lasts 25 seconds, so the first timer below gets 25000 ms.
        duration = Integer.parseInt("25");

        // BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and when it is
        // false the banner is loaded whatever the biyearly and yearly flags hold.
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

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A paused timer has already cancelled itself on a tick, so timeRemaining holds
                // the time left when it stopped. Example: a pause at 12400 ms left restarts the
                // timer with 12400 ms.
                long timerDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled first, so two timers never update the same views.
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 maps the time left to a range from 100 down
                            // to 0. Example: with 25 s, 12500 ms gives 12500/250 = 50 and the
                            // label reads 12.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                // ttsManager is created later in onCreate than this listener is attached, and it
                // is ready before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String help = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(help);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String help = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(help);
                }
                // The timer is not cancelled here; it cancels itself on its next tick, and
                // timeRemaining keeps the last value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel itself instead of reaching
                // onFinish after this screen is gone.
                isPaused = true; // Pause the timer
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String help = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    // The left arrow announces this exercise's own name, while the right arrow and
                    // the end of the countdown announce the next one.
                    ttsManager.initQueue(help + siguiente);
                }

                Intent left = new Intent(M3.this, P3.class);
                startActivity(left);
                // Passing zero for both animations switches screens without a transition, and
                // finish keeps this screen out of the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pause the timer
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String help = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(help + siguiente);
                }

                Intent right = new Intent(M3.this, P4.class);
                startActivity(right);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only dismisses itself on continue, so the countdown stays paused
                // until the user taps resume.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the fill drains toward the opposite end from the default layout
        // direction.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so onCountdownFinish and every click listener
        // find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timerDuration = duration * 1000;

        // Its tick logic matches the timer built by resume; any change to the display formula must
        // be made in both places.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources, and the listener reloads after every close, so a
        // later show has a fresh ad to use.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The flag is cleared before the click, so one stop gives only one automatic resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the countdown is live. A countdown the user paused stays paused after
        // returning, because resumeOnStart remains false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen; it opens the exit dialog and
        // pauses instead.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pause the timer
    }

    private class DialogCerrarRutina {
        /**
         * The constructor builds the dialog, wires its three buttons and shows it; the instance
         * itself is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), C5Act.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks lead to an empty branch.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The flag stops the timer on its next tick, and this activity is then
                    // finished.
                    isCanceled = true; // Cancel the timer
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only through a timer's onFinish. It announces the next exercise, opens P4 with no
     * transition and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Play whistle sound if sound is enabled
        if (sharedPref.getBoolean("pito", true)) {
            // Runs only when the "pito" setting is true or missing.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Use TTS to announce the next exercise if voice is enabled
        if (sharedPref.getBoolean("voz", true)) {
            String help = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(help + siguiente);
        }
        // Start the next exercise activity
        Intent act = new Intent(M3.this, P4.class);
        startActivity(act);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called from onCreate only when the monthly subscription flag is false. The listener
     * callbacks are empty, so load results have no effect here.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These three lifecycle methods pass resume, pause and destroy on to the banner. The null
        // checks cover a banner field that was never set.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after every close of the interstitial, so a loaded ad is
     * usually ready when the exit dialog shows it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
