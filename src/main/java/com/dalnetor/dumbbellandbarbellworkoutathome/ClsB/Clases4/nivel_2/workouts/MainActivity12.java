/*
 * Runs one timed exercise screen of a superset workout. It loads the exercise text and an animated
 * GIF, then counts down 35 seconds with a progress bar and a seconds label, and can announce state
 * changes by speech and a whistle. The isPaused and isCanceled flags are read by every timer tick
 * and set by the buttons and lifecycle callbacks; either one makes the running timer cancel itself
 * at its next tick, and timeRemaining lets the continue button start a new timer from that point.
 * Leaving by the arrows or by the countdown ending opens a pause screen and finishes this one,
 * while subscription flags decide whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set to true by pause, info, share, close and back, and by onStop. The running timer stops at
     * its next tick; only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (arrows or the exit dialog), so onStop does not
     * schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last value seen by a tick that was not paused; with 100 ms ticks it can lag the real
     * remaining time by up to one tick. The continue button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can resume it; a screen paused on
     * purpose stays paused after returning.
     */
    private boolean resumeOnStart = false;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds; it is the divisor base for the progress value and the start
     * length of the first timer.
     */
    private int duration;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 opens the private preference file where subscription flags are stored, which is
     * separate from the default preferences that hold voz and pito.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any flag never written, so a user with no stored subscription is treated
     * as unsubscribed and gets the ad.
     */
    public boolean getSubscribeItemValueFromPref(String name){
        return getPreferenceObject().getBoolean(name, false);
    }

    public void saveSubscribeItemValueToPref(String name, boolean value){
        // commit writes synchronously, so the value is on disk when the call returns.
        getPreferenceEditObject().putBoolean(name, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // VERTICAL Section
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

                // Fixed content of this step: ejercicioGif names an asset file, and ejercicioNext
                // is the label spoken when moving to the next step.
                ejercicioName = getResources().getString(R.string.man_m7_15);
                ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
                ejercicioGif = "man_m7_15.gif";
                ejercicioVideo = "WjL79fO2YF4";
                ejercicioNext = getResources().getString(R.string.barra_m7_18);
                ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory because the view takes a byte array. On IOException
        // nothing is done, so the screen and countdown still start without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop will not set
                // resumeOnStart, so the countdown stays paused after returning until continue is
                // tapped.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Load preferences and set the exercise duration in seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, giving a 35000 ms countdown.
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity12.this);
            }
        });

        mBottomBanner =(AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored true; otherwise an ad request is
        // built and loaded.
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ){
            mBottomBanner.setVisibility(View.GONE);
            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ){
                mBottomBanner.setVisibility(View.GONE);
                if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; // Set isPaused to false to continue the countdown
                isCanceled = false; // Reset isCanceled to false to continue the countdown

                // Continue the countdown
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built from timeRemaining because the earlier one cancelled itself
                // and is not restarted.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and values near zero give 0: a percentage of the full
                            // length.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update timeRemaining
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voz preference defaults to true, so speech is on unless it has been turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String mssg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mssg);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mssg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mssg);
                }
                // The timer is not cancelled here; it sees the flag at its next tick (within about
                // 100 ms) and cancels itself.
                isPaused= true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused= true;
                // isCanceled keeps onStop from scheduling a resume while this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mssg = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The spoken text is the pause string followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(mssg+name);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen look instant, then finish
                // removes this step from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused= true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mssg = getResources().getString(R.string.pausa);
                    // Forward goes to the pause before the next exercise, the same target the
                    // countdown uses on finishing.
                    String name = ejercicioNext;
                    ttsManager.initQueue(mssg+name);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown at once from its constructor; the timer is paused as well so
                // it does not run behind the dialog.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite end, so it shrinks from that
        // side as the progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are set, but before any tap can be handled, so every
        // listener finds it ready.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown
        long time = duration * 1000L;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Self-cancel is the only way pause and cancel stop this timer, so
                    // timeRemaining keeps the last value from before the pause.
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update timeRemaining
                }

            }

            @Override
            public void onFinish() {
                // Start the new Intent when the countdown finishes
                onCountdownFinish();



            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume twice; the click
        // reuses the continue logic, including its spoken message.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is recorded for resuming; a timer already paused or cancelled is
        // left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the countdown while it is
        // shown.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Start the new Intent
        progressBar.setProgress(0);
        // The whistle and the speech are each turned on by their own preference, and both default
        // to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mssg = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(mssg+name);
        }
        Intent intent = new Intent(this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Close and continue only
     * dismiss it, so the countdown stays paused until the continue image is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back also dismisses it with the timer still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the step as cancelled before leaving so onStop will not schedule a
                    // resume.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device before it is built.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The null check covers a layout without the banner view; a hidden banner is still
        // resumed, paused and destroyed with the activity.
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
}
