/*
 * Runs one timed exercise screen of a workout: it shows the exercise's name and looping GIF,
 * counts down 35 seconds on a text view and progress bar, then moves on to the pause screen
 * Pause_14. Pausing, resuming, skipping and closing all work through the shared flags isPaused and
 * isCanceled; a running CountDownTimer checks them on each 100 ms tick and cancels itself, and
 * resuming builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to pause
 * and resume a running countdown across the screen being hidden. Spoken cues, a whistle and ads
 * depend on values in two separate SharedPreferences stores.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set once in onCreate. Name, description, GIF and video go to the detail screen;
     * ejercicioNext is spoken before the screen moves on to Pause_14.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It sets the first timer's length and also scales the progress
     * bar in both timers.
     */
    private int duration;

    // Add a flag to keep track of whether the countdown is paused
    private boolean isPaused = false;
    private boolean isCanceled = false;

    // Declare a variable to store the time remaining when the countdown is paused
    private long timeRemaining = 0;
    /**
     * The timer that is running now. The continue button replaces it, and onStop cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it stopped a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * The default preferences, which hold the "voz" and "pito" settings. Subscription flags are
     * kept apart, in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Defaults to false, so a key that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean bool) {
        getPreferenceEditObject().putBoolean(itemName, bool).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = this.getResources().getString(R.string.barra_m8_12);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m8_12);
        ejercicioGif = "barra_m8_12.gif";
        ejercicioVideo = "vxIsSxTHJj0";
        ejercicioNext = this.getResources().getString(R.string.barra_m8_8);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets as raw bytes because GifImageView takes a byte array
            // rather than a resource id.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView0 = findViewById(R.id.ejer13);
        imageView0.setImageResource(R.drawable.ic_tool_8);

        LinearLayout connectItem = (LinearLayout) findViewById(R.id.info);
        connectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening DetailActCls triggers onStop. Because isPaused is already true there,
                // resumeOnStart stays false, so when the user comes back the countdown stays
                // paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "35";
        // Gives 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt(time);

        ImageView imageViewInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is built only for its side effects and is not kept. The
                // countdown stays paused afterwards until continue is pressed.
                DialogInfoSuperSet dialogInfo = new DialogInfoSuperSet(MainActivity13.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // LOADING ADS BASED ON PURCHASE

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // A individual not subscribe anything. Here load the ADS.
            setUpBottomBanner();
        }

        ImageView imageViewc = (ImageView) findViewById(R.id.continuar);
        imageViewc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume the countdown
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled below before the new one starts. A running timer
                // cancels itself on its next tick once isPaused or isCanceled is set, so a pause
                // takes up to 100 ms. Resuming starts a new timer from the value saved on the
                // last tick before that.
                long countdownTime = timeRemaining;
                // Start the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // With a 100 ms interval, a new isPaused value takes effect within one tick.
                countDownTimer = new CountDownTimer(countdownTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Cancel the timer if the countdown is paused or canceled
                            cancel();
                        } else {
                            // Update the timer text and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales to a 0–100 bar: with duration 35 the divisor is 350, so 35000
                            // ms gives 100, 17500 ms gives 50 and anything under 350 ms gives 0.
                            // This assumes the bar's maximum is 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so spoken cues are on unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView imageView4 = (ImageView) findViewById(R.id.pausa);
    imageView4.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            gifImageView.stopAnimation();

            if (sharedPref.getBoolean("voz", true)) {
                String pausa = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pausa);}
            // Sets only the flag. The running timer sees it and cancels itself on its next tick,
            // and timeRemaining keeps the last value shown.
            isPaused = true;
        }
    });

    ImageView imageView5 = (ImageView) findViewById(R.id.left);
    imageView5.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Setting both flags stops the timer and also keeps onStop, which runs once this
            // activity is covered, from setting resumeOnStart.
            isPaused = true;
            isCanceled = true;

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa+ejercicioName);}
            // Passing 0, 0 to overridePendingTransition swaps screens without an animation.
            // finish() then removes this exercise from the back stack.
            Intent intent = new Intent(MainActivity13.this, Pause_13.class);
            startActivity(intent);
            overridePendingTransition(0, 0); //0 for no animation
            finish();
        }
    });

    ImageView imageView6 = (ImageView) findViewById(R.id.right);
        imageView6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Does the same as the left button but goes to Pause_14 and speaks the next
                // exercise's name. onCountdownFinish takes this same path.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa+ejercicioNext);}
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
                }
            });

    ImageView imageView7 = (ImageView) findViewById(R.id.buttonClose);
        imageView7.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The flag pauses the countdown
                // while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
        }
    });

    ImageView imageView8 = (ImageView) findViewById(R.id.buttonShare);
        imageView8.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses first, because the chooser covers this screen. onStop then leaves
                // resumeOnStart false, so the user must press continue afterwards.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
    });

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties in the opposite direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize the TTS manager
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);
        // 35 × 1000 = 35000 ms. This first timer runs for the full duration; later timers start
        // from timeRemaining.
        long countdownTime = duration * 1000;
        // Start the countdown timer
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancel the timer if the countdown is paused or canceled
                    cancel();
                } else {
                    // Update the timer text and progress bar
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
        }.start();

    mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad after each one is closed, so that a later show() has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
        public void onAdClosed() {
            requestNewInterstitial();
        }
    });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own handler, so timer rebuilding and the
            // spoken cue are not written twice.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume. If the user had paused
        // it, it stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the close dialog and pauses the
        // countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a timer reaches zero without being cancelled. It sets the bar to 0, because the
     * last tick may have left a small value showing.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // "pito" defaults to true, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            // play whistle sound when countdown is finished
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
        String pausa = getResources().getString(R.string.pausa);
        ttsManager.initQueue(pausa+ejercicioNext);}
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0); //0 for no animation
        finish();

    }

    /**
     * Called from onCreate only when no subscription flag is set. The listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner's lifecycle in step with the activity: resume here, pause in onPause,
        // destroy in onDestroy.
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

    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner. The load completes asynchronously,
        // after this method returns.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog; no instance is ever kept. Closing or continuing
     * only dismisses it and leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Returns to the level screen. The interstitial below is shown only when none
                    // of the three subscription keys is true.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));

                    // show the admob interstitial ads if the user does not purchase any plan
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        } else {
                            mInterstitialAd.show();
                        }

                    // Marks the countdown as cancelled before finish(), so onStop does not arm
                    // resumeOnStart for an activity that is closing.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
