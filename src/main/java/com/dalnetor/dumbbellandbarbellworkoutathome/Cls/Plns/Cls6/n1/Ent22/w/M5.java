/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a looping GIF, counts
 * down 35 seconds on a text timer and a progress bar, then whistles, speaks the next exercise name
 * and moves on to the P6 screen. The countdown is stopped by setting isPaused or isCanceled, which
 * the tick handler checks. It is resumed by building a fresh timer from the last remembered
 * timeRemaining. onStop and onStart share resumeOnStart so a running countdown carries on after
 * the screen comes back. Banner and interstitial ads are shown only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Created near the end of onCreate. The click handlers that speak through it only run after
     * onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, set to 35 in onCreate. It scales both the timer's start time and
     * the progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Pausing stops the countdown at its next tick and can be undone by the continue button.
     * isCanceled marks the step as left for good, through navigation or quitting, and also stops
     * the ticks.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick that ran while the countdown was active. Continue
     * restarts from this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Private preference file that holds the subscription flags. It is separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item whose flag was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String ItemName) {
        return getPreferenceObject().getBoolean(ItemName, false);
    }

    public void saveSubscribeItemValueToPref(String ItemName, boolean value) {
        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(ItemName, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView ButtonInfo = findViewById(R.id.buttonInfoClases);

        ButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the animation and, through isPaused, stops the
                // countdown at its next tick. Only the continue button starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        ejercicioNext = getResources().getString(R.string.z49);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);


        TextView textView3 = findViewById(R.id.titulo);
        textView3.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from the app assets into memory before it is handed to the view.
        // If the asset cannot be opened or read, the exception is swallowed and no animation is
        // started.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView imgEjercicio5 = (ImageView) findViewById(R.id.ejer5);
        imgEjercicio5.setImageResource(R.drawable.ic_tool_8);


        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View view) {

                                                             gifImageView.stopAnimation();
                                                             isPaused = true;

                                                             Intent intent = new Intent(M5.this, DetailActCls.class);
                                                             intent.putExtra("titulo", title);
                                                             intent.putExtra("desc", description);
                                                             intent.putExtra("gif", gifName);
                                                             intent.putExtra("video", videoId);

                                                             startActivity(intent);
                                                         }
                                                     }
        );

        // Default preferences hold the sound settings: "voz" for spoken cues and "pito" for the
        // whistle. Both count as on unless they are stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M5.this);

        // Example: 35 seconds gives a start time of 35000 ms below, and a progress divisor of 35 *
        // 10 = 350.
        duration = Integer.parseInt("35");

        // Banner bar.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the stored monthly flag is true. Otherwise an ad is requested
        // for it.
        boolean subscribeMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subscribeMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribeYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribeYearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribeBiYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribeBiYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else setUpBottomBanner();


        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from where the last active tick left off. Any existing timer is
                // cancelled first so that two timers never write to the same views.
                long startTimeInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTimeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Worked example with duration 35: the divisor is 350, so 35000 ms
                            // gives 100, 17500 ms gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Only ticks that run while the countdown is active update this value,
                            // so a pause keeps the value from the last active tick.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // stop the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume with text-to-speech unless voice cues are turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Only the flag is set here. The running timer cancels itself on its next tick, at
                // most one 100 ms interval later.
                isPaused = true;
            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Both flags are set before leaving so the running timer's next tick cancels it,
                // rather than letting it run on toward onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text = text + ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Steps back to the P5 screen with no transition animation. finish removes this
                // screen from the back stack.
                Intent intentp = new Intent(M5.this, P5.class);
                startActivity(intentp);

                overridePendingTransition(0, 0);
                finish();

            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // The spoken cue is the pause string followed by the next exercise's name, the
                    // same cue used when the countdown ends.
                    text = text + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // Skips ahead to P6, the same screen that onCountdownFinish opens.
                Intent intentp = new Intent(M5.this, P6.class);
                startActivity(intentp);

                overridePendingTransition(0, 0);
                finish();

            }
        });


        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    // Asks for confirmation before quitting, and pauses
                                                                    // the countdown while the dialog is open.
                                                                    new DialogCerrarRutina(M5.this);
                                                                    gifImageView.stopAnimation();
                                                                    isPaused = true;
                                                                }
                                                            }
        );

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Shares a plain-text store link through the system chooser, pausing the
                    // countdown first.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            }
        );

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar empties from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Set up before the first timer starts, because onCountdownFinish speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(M5.this);

        // Worked example: 35 * 1000 = 35000 ms, with a tick every 100 ms. The label shows whole
        // seconds, so 34999 ms displays as 34.
        long startTimeInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(startTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // stop the timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one closes, so a later show has an ad ready.
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user quits through the dialog.
        requestNewInterstitial();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate. resumeOnStart is false then, so only the
        // animation restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming after a return to the screen takes
            // the same path as a user tap and starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume. A user pause or a
        // cancelled step stays stopped when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back behaves like the close button: it shows the quit dialog and pauses instead of leaving
     * directly.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Called when the countdown runs out. It empties the bar, plays the whistle and speaks the
     * next exercise if those settings are on, then opens P6 just as the right arrow does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text = text + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intentp = new Intent(M5.this, P6.class);
        startActivity(intentp);
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * Confirmation dialog for quitting the workout, shown as soon as an instance is built. Its
     * close icon and continue button only dismiss it and leave the countdown paused, so the user
     * resumes with the main continue button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses the dialog just as the close
            // icon does.
            dialog.setCancelable(true);
            // Transparent window background so only the shape drawn by the dialog layout shows.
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

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {

                        public void onClick(View v) {

                            // Quitting opens the class overview screen, shows the interstitial
                            // unless the monthly flag is set, marks the step cancelled and
                            // finishes this activity.
                            Intent Clase1 = new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class);
                            startActivity(Clase1);

                            boolean subscribeMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                            if (subscribeMonthly) {

                                boolean subscribeYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                                if (subscribeYearly) {
                                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                }
                            } else mInterstitialAd.show();
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                        }
                    }
            );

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
        // The request names the DEVICE_ID constant as a test device.
        AdRequest bottomBanneradRequest = new AdRequest.Builder().addTestDevice(M5.DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBanneradRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    public void onResume() {
        super.onResume();
        // Forwards lifecycle calls to the banner so it pauses and resumes along with the activity.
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


    // Interstitial
    private void requestNewInterstitial() {

        // Builds a request with the same test device as the banner and starts loading the
        // interstitial into the shared instance.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
