/*
 * Runs one timed superset exercise screen. It shows the exercise's animated GIF, counts down 35
 * seconds on a progress bar and a text label, and then moves on to a pause screen. A single
 * CountDownTimer is steered by the shared flags isPaused and isCanceled, which the buttons set and
 * the timer checks on each 100 ms tick before cancelling itself. Meanwhile timeRemaining keeps the
 * last ticked value, so the play button can start a fresh timer from there. Voice cues and a
 * whistle depend on the "voz" and "pito" settings in the default preferences, while subscription
 * flags in a separate preference file decide whether ads appear. onStop and onStart work together
 * through resumeOnStart to halt and restart a running countdown when the screen leaves and
 * returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * All five strings are set once in onCreate; ejercicioNext is the exercise name spoken when
     * leaving toward Pause_6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * These two flags are read only inside the timers' onTick, so setting either one stops the
     * countdown at the next tick rather than at once. isCanceled marks that the screen is being
     * left for good, and onStop checks both before arming a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds; it scales both the timer length (times 1000) and the progress divisor (times 10).
     */
    private int duration;
    /**
     * Milliseconds left as of the latest tick. It starts at 0 and is the length handed to each
     * timer the play button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * This file holds the subscription flags, apart from the default preferences that hold the
     * voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, meaning not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m6_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_2);
        ejercicioGif = "man_m6_2.gif";
        ejercicioVideo = "upB97ldQdbM";

        ejercicioNext = getResources().getString(R.string.man_m6_3);

        ImageView clase_image = findViewById(R.id.image);
        clase_image.setImageResource(R.drawable.clases_b_07);
        TextView title_entrenamiento = findViewById(R.id.titulo);
        title_entrenamiento.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for the view. If the asset can't be opened,
            // the exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc =  ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoWorkouts = findViewById(R.id.info);
        infoWorkouts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen triggers onStop, and with isPaused already true no
                // resume is armed; the countdown stays stopped until play is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only a missing monthly flag loads the banner. Every other branch below leaves it GONE,
        // so the biyearly and yearly flags do not change the outcome here.
        boolean monthlyPrim = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (!monthlyPrim == true) {
            setUpBottomBanner();
        }  else {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlyPrim = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (!biyearlyPrim == true) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyPrim = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (!yearlyPrim == true) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume: clears both flags and builds a new timer, since a cancelled
                // CountDownTimer is not restarted.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Stops the previous timer first so it can no longer write timeRemaining or fire
                // onFinish alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps the remaining milliseconds to 0–100: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the setting was never saved.
                boolean str_voz = sharedPref.getBoolean("voz", true);
                if (str_voz == true) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                boolean str_voz = sharedPref.getBoolean("voz", true);
                if (str_voz == true) {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }
                // The running timer sees this flag on its next tick and cancels, leaving
                // timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the timer stops and onStop, which runs as
                // this activity finishes, does not arm a resume.
                isPaused = true;
                isCanceled = true;
                boolean str_voz = sharedPref.getBoolean("voz", true);
                if (str_voz == true) {
                    String voz = getResources().getString(R.string.pausa);
                    String tts = ejercicioName;
                    ttsManager.initQueue(voz + tts);
                }
                // Zero transition animations make the switch instant, and finish() removes this
                // screen so Back does not return to it.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class); startActivity(intent); overridePendingTransition(0, 0); finish();

            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean str_voz = sharedPref.getBoolean("voz", true);
                if (str_voz == true) {
                    String voz = getResources().getString(R.string.pausa);
                    String tts = ejercicioNext;
                    ttsManager.initQueue(voz + tts);
                }
                // Skipping forward goes to Pause_6, the same target the natural end of the
                // countdown uses.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class); startActivity(intent); overridePendingTransition(0, 0); finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's constructor builds and shows it; the countdown is paused while it
                // is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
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
                // Plain-text share of the app's store listing through the system chooser.
                String urlToShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains toward the opposite side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech helper is ready before any listener can run, since listeners fire only on
        // user clicks after onCreate.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: 35000 ms with 100 ms ticks, started immediately when the screen opens.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean idadview = mInterstitialAd.isLoaded();
        // Loads a fresh ad after each one closes, so another is ready for the next exit.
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
        // onStart also runs on first launch, when resumeOnStart is false and only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's logic, which builds a new timer from timeRemaining and
            // speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered; one already paused or cancelled stays that way
        // on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Countdown finish

    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, so it is cleared explicitly here.
        progressBar.setProgress(0);

        boolean pito = sharedPref.getBoolean("pito", true);
        // The whistle defaults to on when the setting was never saved.
        if (pito == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean str_voz = sharedPref.getBoolean("voz", true);
        if (str_voz == true) {
            String voz = getResources().getString(R.string.pausa);
            String tts = ejercicioNext;
            ttsManager.initQueue(voz + tts);
        }

        // Same exit pattern as the skip buttons: instant transition to Pause_6 and this screen is
        // finished.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class); startActivity(intent); overridePendingTransition(0, 0); finish();
    }

    //Banner Ads

    private void setUpBottomBanner() {
        final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
        // The request registers DEVICE_ID as a test device before loading the banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards lifecycle events to the banner; the null checks guard calls made before its
        // view is found.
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

    // Interstitial Ads
    private void requestNewInterstitial() {
        final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called once from onCreate and again after each ad closes.
        mInterstitialAd.loadAd(adRequest);
    }

    // Dialog Close

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // A title-less dialog with a transparent window background, so only the layout's own
            // shape shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it like the close button; the countdown stays
            // paused because the caller set isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the level's class list and then shows the interstitial if
                    // the monthly flag is not set.
                    MainActivity5.this.startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));

                    boolean monthlyPrim = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (!monthlyPrim == true) {
                        mInterstitialAd.show();
                    } else {
                        boolean biyearlyPrim = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (!biyearlyPrim == true) {

                        } else {
                            boolean yearlyPrim = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (!yearlyPrim == true) {

                            } else {

                            }
                        }
                    }

                    // Marks the screen as left so onStop, triggered by finish(), does not arm a
                    // resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown restarts only when play is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
