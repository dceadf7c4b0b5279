/*
 * Runs a single timed exercise screen. It shows the exercise title and an animated GIF, then
 * counts down 35 seconds on a text label and a progress bar, speaking prompts through TTSManager
 * when the "voz" preference allows. Pausing sets flags that the running timer checks on each tick;
 * resuming builds a new timer from the last remaining time saved. When the countdown ends, or the
 * right button is tapped, it opens Pause_2. Banner and interstitial ads load only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription flags, kept apart from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Pause and cancel flags are read inside onTick; setting either one stops the current timer at
     * its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. "continuar" restarts the countdown from this
     * value, so up to one tick interval can be counted twice.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so that onStart resumes it instead
     * of leaving it paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds. It is used both for the starting time and as the divisor that
     * scales progress.
     */
    private int duration;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item_id) {
        return getPreferenceObject().getBoolean(item_id, false);
    }

    public void saveSubscribeItemValueToPref(String item_id, boolean value) {
        // commit writes synchronously, and the boolean it returns is ignored.
        getPreferenceEditObject().putBoolean(item_id, value).commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext = getResources().getString(R.string.man_m2_1);



        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_02);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        // If the asset cannot be opened, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            // Read the file in the /assets
            stream = getAssets().open(ejercicioGif);
            byte[] buffer = IOUtils.toByteArray(stream);
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Can't load gif fron assets
        }

        // Final copies let the anonymous click listener capture the current exercise data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);


        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening the detail screen. Because isPaused is
                // already true when onStop runs, resumeOnStart stays false, so the user must tap
                // "continuar" after coming back.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, which becomes 35000 ms below.
        duration = Integer.parseInt("35");

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown and GIF before building DialogInfoWeider.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider cdd = new DialogInfoWeider(MainActivity1.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is stored as true, the banner is hidden. Otherwise a banner ad is
        // requested. The nested checks only set GONE again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }



        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes by replacing the timer rather than restarting it. Any old instance is
                // cancelled first, so only one timer drives the label and bar.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeInMilliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to a 0–100 scale. With duration 35 the
                            // divisor is 350, so 12340 ms shows 12 on the label and sets progress
                            // to 35.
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
                }.start();


                // The "voz" preference defaults to true, so prompts are spoken unless it was
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciRead_0 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejerciciRead_0);
                }

            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag, and the timer cancels itself on its next tick.
                // timeRemaining keeps the last value for "continuar".
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciRead = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejerciciRead);
                }
                isPaused = true;
            }
        });


        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts like closing the routine but also sets isCanceled. The timer stays stopped
                // if the dialog is dismissed, until "continuar" clears both flags.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown. Setting both flags makes the running timer
                // cancel at its next tick. Unlike onCountdownFinish, this does not finish this
                // activity, so it stays on the back stack.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciRead = getResources().getString(R.string.pausa);
                    String nextExes = ejercicioNext;
                    ttsManager.initQueue(ejerciciRead + nextExes);
                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);


            }
        });


        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses, without cancelling, and opens the same exit confirmation dialog.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through a system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //Create rotation angle to start countdown bar at top (same as clock)
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts, because the click handlers and onCountdownFinish
        // call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Get duration in milliseconds
        long timeInMilliseconds = duration * 1000;
        // The first countdown starts immediately in onCreate, and onStop relies on countDownTimer
        // being non-null from here on.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the resume timer. textView and progressBar are assigned just
                // above, before this timer starts.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state stops this timer from inside its own tick,
                    // leaving timeRemaining at the last running value.
                    cancel();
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

        // Loads a fresh interstitial after each one closes, so the next exit from the routine has
        // one ready.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });



        // Preloads the first interstitial so it can be shown when the user leaves through the exit
        // dialog.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Inicia o gif
        gifImageView.startAnimation();
        // Auto-resumes only when onStop interrupted a running countdown. It reuses the "continuar"
        // handler, which restarts the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused or cancelled is left alone, so it does not
        // resume on its own when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It pauses and asks for confirmation through the dialog, and
        // only "buttonSalir" there finishes the activity.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused=true;


    }

    private void onCountdownFinish() {
        // Countdown finished, start the activity
        progressBar.setProgress(0);
        // The "pito" preference defaults to true and gates the whistle sound.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ejerciciRead = getResources().getString(R.string.pausa);
            String nextExes = ejercicioNext;
            // Speaks the pause phrase followed by the next exercise name, joined with no
            // separator.
            ttsManager.initQueue(ejerciciRead + nextExes);
        }

        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        // Passing zero for both animations removes the transition. finish() then removes this
        // screen, so back from Pause_2 does not return to a finished countdown.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor. Callers create it only
     * for that effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with back or an outside tap. Like the close and continue
            // buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            ButtonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            ButtonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Returns to the level screen before finishing this one. An interstitial is
                    // shown only when the monthly flag is false, and the other two flags do not
                    // change the outcome.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));


                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }

                        }

                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so that no pending tick updates the views
                    // before finish takes effect.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }

    }

    private void setUpBottomBanner() {
        // Requests sent from the device whose ID matches DEVICE_ID receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Forwards the lifecycle to the banner so that ad refresh pauses and resumes with the
        // activity.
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
     * Called once from onCreate and again after each interstitial closes. Each call starts a new
     * load for the same ad unit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
