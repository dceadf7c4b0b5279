/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF,
 * counts down 35 seconds with a progress bar and seconds label, then plays a whistle, speaks an
 * announcement and hands off to the next pause screen. The countdown is controlled through the
 * shared isPaused, isCanceled, timeRemaining and resumeOnStart fields, which the button listeners,
 * the lifecycle callbacks and each timer's onTick all read and write. Pausing only sets a flag;
 * the running timer cancels itself on its next tick, and "continue" builds a fresh timer from
 * timeRemaining. Ads are shown unless a subscription flag stored in private preferences is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each run through onCreate starts one countdown; every navigation path (left, right, exit dialog,
 * countdown end) starts another activity and finishes this one.
 */
public class MainActivity7 extends AppCompatActivity {


    /**
     * Exercise texts, asset name and video id, filled in onCreate and passed on to the detail
     * screen and to speech announcements.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * When true, the next onTick cancels the running timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so onStop does not arm a resume and any leftover
     * tick cancels its timer.
     */
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Milliseconds still to run, saved on every unpaused tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart can restart it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds; also the divisor that scales milliseconds to a 0–100
     * progress value.
     */
    private int duration;
    /**
     * Default preferences holding the user's sound settings: "voz" for spoken announcements and
     * "pito" for the whistle, both treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the private preference file where subscription flags are stored under the
     * subscription item ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * A fresh preferences handle is fetched on each call rather than cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any item that was never saved, so a device with no stored purchase is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    private GifImageView gifImageView;

    /**
     * Builds the screen, wires every button, starts the first countdown and begins loading an
     * interstitial ad. The TTS manager is created near the end, after the listeners, but listeners
     * that speak only run on later clicks, by which point it exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // The "next" name is read from the same string resource as the current name, so spoken
        // announcements use that text for both.
        this.ejercicioName = getResources().getString(R.string.man_m1_4);
        this.ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        this.ejercicioGif = "man_m1_4.gif";
        this.ejercicioVideo = "LIIHDA4dnPM";
        this.ejercicioNext = getResources().getString(R.string.man_m1_4);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the app's assets into a byte array and handed to the GIF
            // view, which then starts its own animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the GIF asset the screen simply shows no animation
        }

        // Copies into final locals so the anonymous click listener below can capture them.
        final String titu = this.ejercicioName;
        final String des = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        ImageView imagen2 = findViewById(R.id.ejer7);
        imagen2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it is not resumed on return, because
        // isPaused stays true and onStop therefore does not arm resumeOnStart.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is parsed from a fixed string, giving 35 seconds.
        String sDuration = "35";
        this.duration = Integer.parseInt(sDuration);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Shows the info dialog and pauses both the animation and the countdown; the user resumes
        // with the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity7.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // biyearly and yearly flags hold, and when it is false the banner ad is loaded.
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

        ImageView buttoncontinuar = findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved tick rather than the full duration; the earlier
                // timer is cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing has no direct handle on the timer, so the timer checks the flags
                        // on each 100 ms tick and cancels itself; up to one tick can pass after a
                        // pause.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining time to a percentage of the 35-second total: 35000
                            // / (35 × 10) = 100 at the start, 17500 / 350 = 50 halfway, and it
                            // reaches 0 at the end.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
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
                }.start();
                // Speech is on unless the user turned off "voz"; the same check guards every
                // announcement on this screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonpausa = findViewById(R.id.pausa);
        // Only raises the flag and announces the pause; the countdown stops itself on its next
        // tick while timeRemaining keeps the last value shown.
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView buttonleft = findViewById(R.id.left);
        // Moves back to the preceding pause screen. Both flags are set first so the running timer
        // stops on its next tick and onStop does not arm a resume for a screen that is finishing.
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // Announces the pause text followed by the current exercise name.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter1 = getResources().getString(R.string.pausa);
                    String ejercicioname = ejercicioName;
                    ttsManager.initQueue(weiter1 + ejercicioname);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonright = findViewById(R.id.right);
        // Skips ahead to the following pause screen, the same destination the countdown reaches
        // when it ends; the announcement uses ejercicioNext.
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter1 = getResources().getString(R.string.pausa);
                    String ejercicioname = ejercicioNext;
                    ttsManager.initQueue(weiter1 + ejercicioname);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses; choosing to continue there only closes the
        // dialog, so the user must press continue again to restart the countdown.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses and offers the app's store listing as plain text through the system share
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent Intent = new Intent(android.content.Intent.ACTION_SEND);
                Intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(Intent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the fill shrinks from the opposite side as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initialised before the first countdown starts, so announcements made from
        // onCountdownFinish have a manager to use.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Calculate the total duration in milliseconds
        long totalDuration = duration * 1000;

        // 35 seconds × 1000 gives 35000 ms, ticking every 100 ms; the first tick shows 34 because
        // 34999 / 1000 truncates. The onTick body matches the continue button's timer.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded here and reloaded each time one is closed, so a loaded ad can
        // be ready for the exit path.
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
        // Restarts the animation; a countdown paused by onStop resumes, one the user paused
        // remains paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Pauses a running countdown when the screen leaves view and records that it should resume; a
     * countdown that was already paused or cancelled is left untouched.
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
     * The back key goes through the exit confirmation instead of closing the screen directly, and
     * pauses the countdown like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation dialog as a side effect of construction; callers
     * never keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Leaves the workout for the level overview, showing the interstitial unless the
            // monthly subscription flag is set.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen cancelled before finishing so a pending tick cancels its
                    // timer and onStop does not arm a resume.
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
     * Reached when a countdown runs to zero: clears the bar, plays the whistle and announcement
     * according to the sound settings, then replaces this screen with the next pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the user turned off "pito".
        if (sharedPref.getBoolean("pito", true)) {
            Context context = getApplicationContext();
            SoundPool.playWhistle(context);
        }
        if (sharedPref.getBoolean("voz", true)) {
            String weiter = getResources().getString(R.string.pausa);
            String ejercicioname = ejercicioNext;
            ttsManager.initQueue(weiter + ejercicioname);

        }

        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; the
     * listener callbacks take no action.
     */
    private void setUpBottomBanner() {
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

    /**
     * Forwards the activity's resume, pause and destroy events to the banner so it can resume,
     * pause or release itself alongside the screen.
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
     * Requests a new interstitial with the same test-device setting as the banner; it is called
     * once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }
}
