/*
 * Runs one timed exercise step of a workout: it plays the exercise animation from assets, counts
 * down 35 seconds with a number and a rotated progress bar, then replaces itself with a pause
 * screen. Pause, resume, skip, close and the lifecycle methods share the isPaused, isCanceled and
 * timeRemaining fields. Each timer reads the two flags on every 100 ms tick and cancels itself
 * when either is set. The continue button builds a fresh timer from timeRemaining. Voice prompts
 * depend on the "voz" preference, and ads are skipped when the monthly subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Private preferences file for subscription flags. It is separate from the default
     * preferences, which hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    private TextView textView;

    /**
     * Exercise length in whole seconds. Both the first timer's length and the progress divisor
     * come from it, so it must stay above zero.
     */
    private int duration;

    /**
     * Set by every action that halts the exercise. Running timers see it on their next tick and
     * cancel themselves.
     */
    private boolean isPaused = false;

    /**
     * Set when the screen is being left for another one. The continue button clears it together
     * with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button starts
     * its timer from this value, so while it is still 0 that timer has zero length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop halted a running countdown, so onStart should resume it. A countdown the
     * user paused is not resumed.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is private mode. Both helpers open the same file, so flags written here are the ones
     * read in onCreate and in the exit dialog.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never stored reads as false, so the user is treated as unsubscribed and gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean isSubscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, and its success result is ignored.
        editor.putBoolean(subscribeItem, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout has to be set before any of the findViewById calls below.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try{
            // Reads the whole asset into memory. If it cannot be opened or read, the IOException
            // is dropped and the rest of the screen still works without the animation.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        }catch(IOException ex){

        }

        // These final copies let the anonymous click listener below capture the exercise details.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing here stops the countdown on its next tick while the detail screen is
                // open. Only the continue button starts it again.
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed 35, so the first timer runs 35000 ms.
        this.duration = Integer.parseInt("35");

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Building the dialog is what shows it. The instance is not kept.
                DialogInfoClase9Entreno7 infoClase = new DialogInfoClase9Entreno7(MainActivity3.this);

            }
        });

        // For Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden whatever the other
        // two flags hold, and when it is false the banner is loaded. The nested checks only repeat
        // the hiding.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restarts the animation that pause, info, share or close stopped.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes with a new timer from the time saved by the last running tick, after the
                // earlier timer is cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets the flags; they are read on each 100 ms tick and the
                        // timer cancels itself, so a pause lands on the next tick.
                        if (!isPaused && !isCanceled) {

                            // Shows whole seconds, truncated: 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Dividing by duration*10 gives a 0–100 scale. With 35 s the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saved only on running ticks, so after a pause it holds the value
                            // from the last tick before the pause.
                            timeRemaining = millisUntilFinished;

                        } else{
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Voice prompts default to on when "voz" has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created further down in onCreate, but click listeners only run
                    // after onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the last saved value.
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags makes the running timer cancel itself on its next tick
                // instead of counting on after this screen is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise name, joined with
                    // no separator.
                    ttsManager.initQueue(text + text2);
                }

                // The left button leads to Pause_3, while the right button and the timeout both
                // lead to Pause_4.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);

                startActivity(intent);

                // Passing 0, 0 turns off the transition animation, so the switch looks instant.
                overridePendingTransition(0, 0);

                finish();


            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    // Announces the next exercise, the same prompt onCountdownFinish gives.
                    ttsManager.initQueue(text + text2);
                }


                Intent intent = new Intent(MainActivity3.this, Pause_4.class);

                startActivity(intent);

                overridePendingTransition(0, 0);

                finish();
            }
        });

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Pausing keeps the countdown halted
                // while it is open.
                DialogCerrarRutina dialogcerrar = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store link as plain text through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        // These views must be found before the first timer starts below, because its ticks write
        // to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Countdown
        long milliseconds = duration * 1000;
        // duration * 1000 is computed as an int and then widened to long: 35 * 1000 = 35000.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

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
                onCountdownFinish();
            }

        }.start();

        // The interstitial is built and loaded for every user. Only the exit dialog decides
        // whether it is shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a new ad after each close, so another one is ready for a later show.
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

        // Restarts the animation on every return, even when the countdown stays paused.
        gifImageView.startAnimation();

        // Resuming through the continue button reuses its whole path: the animation, a new timer
        // from timeRemaining, and the voice prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume, so a user's pause stays in
        // place after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back asks for confirmation instead of leaving, and the animation and countdown halt
        // while the dialog is up.
        DialogCerrarRutina dialogcerrar = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Confirmation shown by its constructor. Only the exit button leaves. Close and continue just
     * dismiss, so the exercise stays paused until the continue button on the main screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a tap outside dismiss it, with the same paused result
            // as close and continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit path: opens the routine screen, shows the interstitial unless the
                    // monthly flag is stored, then stops the countdown and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // Only users without the monthly flag reach this call.
                        mInterstitialAd.show();
                    }

                    // With isCanceled set, the timer stops on its next tick. onStop also skips
                    // marking a resume, because it checks both flags.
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
     * Reached from onFinish of whichever timer runs to the end. It zeroes the bar and plays the
     * whistle unless "pito" is stored as false. It then announces the next exercise and replaces
     * this screen with Pause_4 without animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text + text2);
        }

        startActivity(new Intent(MainActivity3.this, Pause_4.class));

        overridePendingTransition(0, 0);

        finish();

    }

    /**
     * Loads the bottom banner. onCreate calls it only when the monthly flag is not stored, and
     * both listener callbacks are empty.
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
                // Code to be executed when the banner ad is closed.
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // mBottomBanner is assigned in onCreate whether or not an ad was requested, so resume,
        // pause and destroy also reach a hidden banner.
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
     * Builds a request that registers DEVICE_ID as a test device. Used once at start and again
     * after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
