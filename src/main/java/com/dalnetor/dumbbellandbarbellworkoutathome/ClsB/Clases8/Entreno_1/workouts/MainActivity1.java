/*
 * Runs one timed exercise of a workout screen: it shows the exercise title and an animated gif
 * from assets, counts down 35 seconds on a text label and a progress bar with optional spoken
 * cues, and then opens the Pause_2 screen and finishes. Every button and lifecycle callback
 * controls the single running CountDownTimer only through the shared isPaused and isCanceled
 * flags, which each tick checks before updating the views. The last tick's value is kept in
 * timeRemaining, so the continue button starts a new timer from where the old one stopped. onStop
 * and onStart work as a pair: a timer still running when the screen is hidden is paused and then
 * resumed by re-clicking the continue button. Banner and interstitial ads are loaded unless the
 * stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    /**
     * ejercicioNext holds the name of the following exercise, which is appended to the spoken
     * pause announcement before Pause_2 opens.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * While either flag is true, the next timer tick cancels its own timer instead of updating the
     * views. Only the continue button sets both flags back to false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds left when the last tick ran. It stays 0 until the first tick of the initial
     * timer, and the continue button uses it as the new timer length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so a timer the user had already paused stays
     * paused when the screen returns.
     */
    private boolean resumeOnStart = false;
    // Shared Preferences
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the initial timer length and also scales the progress
     * value computed on each tick.
     */
    private int duration;
    public static final String PREF_FILE= "MyPrfDB";
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Mode 0 is Context.MODE_PRIVATE, so these flags live in an app-private file separate from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a device with no stored purchase is treated as unsubscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemSKU) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemSKU, false);
    }

    public void saveSubscribeItemValueToPref(String itemSKU, boolean purchased) {
        SharedPreferences.Editor pref = getPreferenceEditObject();
        // commit writes synchronously and returns a success boolean, which is ignored here.
        pref.putBoolean(itemSKU, purchased).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        // Every exercise value is fixed in code for this one screen; ejercicioVideo is only passed
        // on as the "video" extra to the detail screen.
        ejercicioName = getResources().getString(R.string.barra_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_1);
        ejercicioGif = "barra_m1_1.gif";
        ejercicioVideo = "0O0t3Ajkv4A";
        ejercicioNext = getResources().getString(R.string.barra_m1_6);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole gif asset is read into memory. If opening or reading it throws
            // IOException, the exception is swallowed and the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // The final locals fix the four values for the listener below when it is created.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView img1 = (ImageView) findViewById(R.id.ejer1);
        img1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Returning from the detail screen does not restart the timer. onStop sees
                // isPaused already true, so resumeOnStart stays false and the user must press
                // continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt("35");
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet cdd = new DialogInfoSuperSet(MainActivity1.this);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the inner checks only hide
        // it again. A stored biyearly or yearly flag alone, without monthly, still leads to
        // setUpBottomBanner.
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
        final ImageView startTimer = findViewById(R.id.continuar);
        startTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value rather than the full duration, so a pause at
                // 20 seconds left restarts a 20-second timer.
                long durationInMillis = timeRemaining;
                // Cancelling the old timer stops two timers from driving the label and bar at
                // once, since clearing the flags would otherwise let a still-live timer keep
                // ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The buttons stop this timer through these flags; it cancels itself on the
                        // first tick after either is set.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms maps to 100, 17500
                            // ms to 50, and the value falls toward 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts default to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String spoken = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(spoken);
                }
            }
        });
        final ImageView pauseTimer = findViewById(R.id.pausa);
        pauseTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String spoken = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spoken);
                }
                // The timer is not cancelled here; it cancels itself on its next tick, at most 100
                // ms later, and timeRemaining keeps the last displayed value.
                isPaused = true;
            }
        });
        final ImageView skipLeft = findViewById(R.id.left);
        skipLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it. Also setting isCanceled means that closing the
                // dialog with continuar leaves the timer stopped until the play button clears both
                // flags.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });
        final ImageView skipRight = findViewById(R.id.right);
        skipRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer so it cannot reach onCountdownFinish and open Pause_2
                // a second time. Unlike the finish path, this activity is not finished here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String spoken = getResources().getString(R.string.pausa);
                    String spokenText = ejercicioNext;
                    ttsManager.initQueue(spoken + spokenText);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        final ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                android.content.Intent Int = Intent.createChooser(sendIntent, "Share with");
                startActivity(Int);
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side as the
        // progress value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The text-to-speech manager is created before the first timer starts and before any
        // button can be tapped, because each voice prompt uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int product 35 * 1000 = 35000 is computed before widening to long, which is far
        // within int range.
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // Instantiate an InterstitialAd object.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the ad unit ID.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Set an AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested after each close, so a later exit through the dialog has a
                // fresh interstitial to show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts every time the screen becomes visible, even when the timer itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue button's click handler restarts the timer from timeRemaining
            // and plays the same spoken cue as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer that is already paused or canceled is left alone, so resumeOnStart stays false
        // for it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back only opens the exit confirmation and pauses
        // the timer. Leaving happens only through the dialog's exit button.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish. It plays the whistle if "pito" allows, announces the
     * next exercise if "voz" allows, opens Pause_2 without an animation and finishes this activity
     * so back does not return to a finished timer.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String spoken = getResources().getString(R.string.pausa);
            String spokenText = ejercicioNext;
            ttsManager.initQueue(spoken + spokenText);
        }
        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Reached only when the monthly flag is false. The request marks DEVICE_ID as a test device,
     * and the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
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
        // The banner lifecycle calls are forwarded only when the view was found, so a layout
        // without av_bottom_banner does not crash these callbacks.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Called when leaving the activity
     */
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
     * Called once from onCreate and again after every interstitial close, each time with the same
     * test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * All the work is in the constructor: creating an instance builds and shows the dialog, so
     * callers do not keep the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside tap changes no flags, so the timer stays paused
            // after the dialog closes.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class screen is started, and this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno1.class));
                    // As with the banner, only the monthly flag suppresses the interstitial, which
                    // is shown after the class screen has already been started.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Do nothing not to load ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Do nothing not to load ads
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Do nothing not to load ads
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the run canceled makes any live timer cancel on its next tick
                    // instead of reaching onCountdownFinish after this activity has finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the flags set by the opener stay true, so the user
                    // must press the play button to resume the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
