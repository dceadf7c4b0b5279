/*
 * Runs one timed exercise screen. It shows the exercise GIF from assets, counts down `duration`
 * seconds on a rotated progress bar and a seconds label, and may speak cues through TTSManager.
 * When the countdown ends or the user skips, it opens Pause_2. The `isPaused` and `isCanceled`
 * flags are shared by every button, the lifecycle callbacks and both CountDownTimer instances. A
 * timer stops itself on its next tick once either flag is set, and `timeRemaining` keeps the point
 * that resume restarts from. Banner and interstitial ads are loaded only when the stored monthlyId
 * subscription entry is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Exercise data is filled in onCreate from string resources and fixed literals. The listeners
     * read these fields, and ejercicioNext is spoken as the next exercise when this one ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, exit and onStop. A running timer sees it on its next tick and
     * cancels itself. Only the continuar button and onStart's replay of it clear it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through skip, exit or Salir. Like isPaused, it stops the
     * timer on its next tick, and it stops onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continuar button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running. onStart then resumes the countdown by
     * clicking the continuar button.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds. Besides sizing the first timer, it scales progress in every
     * tick, so changing it changes both together.
     */
    private int duration;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE. This named file holds the subscription flags, while the
     * voice and whistle settings are read from the default shared preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the item has never been stored, so a fresh install counts as unsubscribed
     * and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = this.getResources().getString(R.string.man_m3_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = this.getResources().getString(R.string.man_m3_7);

        ImageView ScreenImage = findViewById(R.id.image);
        ScreenImage.setImageResource(R.drawable.clases_b_03);

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset can't be
            // opened, the exception is swallowed and the screen simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //EQUIPO DEL EJERCICIO
        final String val2 = ejercicioName;
        final String val3 = ejercicioDesc;
        final String val4 = ejercicioGif;
        final String val5 = ejercicioVideo;

        ImageView imageView = (ImageView)findViewById(R.id.ejer1);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen only sets the pause flag. The countdown stays stopped
                // after returning until the user presses continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent InfoEjercicioActivity = new Intent(MainActivity1.this, DetailActCls.class);
                InfoEjercicioActivity.putExtra("titulo",val2);
                InfoEjercicioActivity.putExtra("desc",val3);
                InfoEjercicioActivity.putExtra("gif",val4);
                InfoEjercicioActivity.putExtra("video",val5);
                startActivity(InfoEjercicioActivity);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds. Example: 35 × 1000 = 35000 ms for the first timer, and 35 × 10 = 350 as the
        // progress divisor.
        duration = Integer.parseInt("35");

        // GIANT SET INFO
        final ImageView GSBInfo = findViewById(R.id.buttonInfoClases);
        GSBInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it. Only the timer flag is changed here, so
                // closing the dialog does not restart the countdown.
                new DialogInfoGiantSet(MainActivity1.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner is shown depends only on the monthlyId entry. When it is true, the
        // banner is hidden and never loaded; otherwise it is requested.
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

        final ImageView reanudarBTN = findViewById(R.id.continuar);
        reanudarBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The local copy shadows the field. That is why the tick below writes
                // MainActivity1.this.timeRemaining explicitly.
                long timeRemaining = MainActivity1.this.timeRemaining;
                // Cancels any earlier timer first, so two timers never tick and write
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 0–100. Example: 17500 / (35 × 10) = 50,
                            // halfway through.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity1.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String resume = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate. This runs only on a click, so it is
                    // already set by then.
                    ttsManager.initQueue(resume);
                }
            }
        });

        final ImageView pausaBTN = findViewById(R.id.pausa);
        pausaBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The voice cue is queued first, and the running timer then stops on its next
                // tick. timeRemaining keeps the value from the last tick that ran.
                isPaused = true;
            }
        });

        final ImageView leftBTN = findViewById(R.id.left);
        leftBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Unlike the close button, this also sets isCanceled, so onStop will not resume
                // the countdown automatically if the user leaves the app while the dialog is open.
                isCanceled = true;
            }
        });

        final ImageView rightBTN = findViewById(R.id.right);
        rightBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String pause2 = ejercicioNext;
                    ttsManager.initQueue(pause + pause2);
                }

                // Starts the pause screen without calling finish(), so this activity stays on the
                // back stack. Its timer was stopped by the flags set above.
                Intent WorkoutMain = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(WorkoutMain);
                overridePendingTransition(0, 0);
            }
        });

        final ImageView closeInfo = findViewById(R.id.buttonClose);
        closeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Only pauses. If the dialog is dismissed, the user resumes with the continuar
                // button.
                isPaused = true;
            }
        });

        final ImageView ShareBTN = findViewById(R.id.buttonShare);
        ShareBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the target app. The countdown stays paused
                // afterwards.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so as progress falls from 100 to 0 the filled part shrinks toward
        // the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationInSeconds = duration;
        // Example: 35 seconds gives 35000 ms, ticking every 100 ms.
        int milliseconds = durationInSeconds * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, cancel, info, share and exit only set flags, and the timer cancels
                // itself on its next tick, up to 100 ms later. The last saved timeRemaining is
                // what resume starts from.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates. At 34999 ms the label shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is shown only from the exit dialog's Salir button, and only for
        // unsubscribed users.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close, so a later show has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {

        // The Builder registers this device ID as a test device.
        final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continuar button's logic, so resuming after onStop builds a new timer
            // from timeRemaining exactly as a manual resume does.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only a countdown that is actually running. A screen the user paused or is leaving
        // stays paused on return instead of resuming by itself.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for the next tick, so no tick runs while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses and asks for confirmation through the exit
        // dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, because the last tick may have left a small non-zero value.
        progressBar.setProgress(0);
        // The whistle and the spoken cue each depend on their own preference, and both default to
        // on when the preference has not been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String pause2 = ejercicioNext;
            ttsManager.initQueue(pause + pause2);
        }
        Intent WorkoutMain = new Intent(this, Pause_2.class);
        startActivity(WorkoutMain);
        overridePendingTransition(0, 0);
        // Unlike the skip button, finishing removes this exercise from the back stack once the
        // time has run out.
        finish();
    }

    /**
     * A dialog asking whether to leave the workout. Creating an instance builds and shows it at
     * once, and the object is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it also closes on back or an outside touch, and the timer stays
            // paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView closeInfo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout overview screen. finish() below then closes this exercise.
                    Intent WorkoutMain = new Intent(getApplicationContext(), Clase10ActivityEntreno14.class);
                    startActivity(WorkoutMain);
                    // The interstitial is shown only when the monthlyId entry is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finishing, so the onStop that follows will not set resumeOnStart.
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
     * Uses the same test-device request as the interstitial. The empty listener callbacks add no
     * behaviour.
     */
    private void setUpBottomBanner() {
        final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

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

        // The null check covers the case where this runs before onCreate has found the banner
        // view. For subscribers the view exists but was never loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the AdView's refresh while the activity is not in the foreground. The
            // countdown is handled separately in onStop.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the AdView's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
