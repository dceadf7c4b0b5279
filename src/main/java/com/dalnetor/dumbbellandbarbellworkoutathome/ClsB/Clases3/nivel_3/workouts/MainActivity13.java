/*
 * Runs one timed exercise screen. It loads an exercise GIF from assets, counts down 35 seconds on
 * a reversed progress bar and a seconds label, and speaks cues through TTSManager when the "voz"
 * preference is on. Two flags, isPaused and isCanceled, are shared by every button and lifecycle
 * method. Each timer tick checks them and cancels itself once either is set, and it stores the
 * milliseconds left in timeRemaining so that continue can build a fresh timer from that point.
 * Moving back or forward, or reaching zero, opens Pause_13 or Pause_14 and finishes this activity.
 * Ads load unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Set once in onCreate; the click handlers and onCountdownFinish read ejercicioName and
     * ejercicioNext when building spoken text.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    /**
     * This file holds the subscription booleans, kept apart from the default preferences that
     * store the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private android.widget.ProgressBar progressBar;
    private android.widget.TextView textView;
    /**
     * Once set, the running timer cancels itself on its next tick. Only the continue button clears
     * it again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so any timer still ticking stops even if isPaused were cleared.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds. The progress formula also uses it as its divisor, so changing
     * it rescales both.
     */
    private int duration;
    /**
     * The last tick's milliseconds left. It survives a pause because the tick that sees the flags
     * cancels without overwriting it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart resumes exactly those
     * sessions.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is the private mode, so only this app reads the file.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.barra_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_5);
        ejercicioGif = "barra_m3_5.gif";
        ejercicioVideo = "_aokq5sk1fw";
        ejercicioNext = getResources().getString(R.string.barra_m3_11);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
    	
        // The whole GIF is read into a byte array before it is handed to the view. An IOException
        // is ignored, so a missing asset just leaves the view without animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture the current texts.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the timer while the detail screen is open. It resumes only when continue
                // is tapped.
                isPaused = true;
                Intent i = new Intent(MainActivity13.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity13.this);

        // Parses to 35, which gives a 35 000 ms countdown further down.
        String lowercaseText = "35";
        duration = Integer.parseInt(lowercaseText);


    	 ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 gifImageView.stopAnimation();
                 isPaused = true;
                 new DialogInfoGiantSet(MainActivity13.this);
             }
         });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: the nested biyearly and yearly checks set the same GONE
        // state again. When the monthly flag is false, the banner loads whatever the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the saved remainder rather than the full duration, so progress
                // carries on from where the pause left it.
                long s = timeRemaining;

                // Cancels any earlier timer first, so two timers never tick at once and both write
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(s, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The flags work as a stop signal. A paused timer ends on its next tick,
                        // at most about 100 ms later, instead of being cancelled directly.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps milliseconds onto 0..100. With duration 35 the divisor is 350,
                            // so 35 000 ms gives 100 and 17 500 ms gives 50. Integer division
                            // drops fractions, so 12 999 ms shows as 12 seconds.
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

                // Voice cues default to on when the preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String add = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(add);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String add = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(add);
                }
                // Only the flag is set here; the timer stops itself on its next tick while
                // timeRemaining keeps its value.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before the next screen starts, so the old timer cannot fire
                // onCountdownFinish and open a second pause screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String add1 = getResources().getString(R.string.pausa);
                    String add2 = ejercicioName;
                    ttsManager.initQueue(add1 + add2);
                }
                Intent pause = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(pause);
                // Zero animations make the switch to Pause_13 instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });
    	 
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 // Same as the back button, but it announces the next exercise and opens Pause_14,
                 // the screen a finished countdown also leads to.
                 isPaused = true;
                 isCanceled = true;
                 if (sharedPref.getBoolean("voz", true)) {
                     String add1 = getResources().getString(R.string.pausa);
                     String add2 = ejercicioNext;
                     ttsManager.initQueue(add1 + add2);
                 }
                 Intent pause = new Intent(MainActivity13.this, Pause_14.class);
                 startActivity(pause);
                 overridePendingTransition(0, 0);
                 finish();
             }
         });

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Showing the dialog pauses the workout; its continue button only dismisses it, so
                // the timer stays paused until the main continue button is tapped.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

    	progressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar);
    	// Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
    	// from 100 to 0.
    	progressBar.setRotation(180);
    	textView = (android.widget.TextView) findViewById(R.id.timer);

    	// Created after the listeners are registered. This works because no click can reach a
    	// handler until onCreate returns.
    	ttsManager = new TTSManager();
		ttsManager.init(MainActivity13.this);

        // 35 seconds times 1000 gives 35 000 ms, ticking every 100 ms.
        long s = duration*1000;

		countDownTimer = new CountDownTimer(s, 100) {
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

        // After the interstitial closes it is reloaded through onAdClosed, so a later show has a
        // fresh ad to display.
        mInterstitialAd = new InterstitialAd (getApplicationContext());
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

    /**
     * Restarts the GIF that onStop stopped. If a countdown was interrupted, a simulated continue
     * click rebuilds the timer from timeRemaining and, with voice on, speaks the resume cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Cancels the timer directly, without waiting for a tick, and marks it for resumption. A
     * session the user had already paused stays paused after returning.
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
     * Replaces the default back action, which would finish the activity, with the close dialog,
     * and pauses the workout while it is shown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * All work happens in the constructor, which builds and shows the dialog. The created object
     * is not kept anywhere.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close
            // icon and continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {dialog.dismiss();}
            });

            buttonExit.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // Exit opens the level screen; this activity is finished below.
                    startActivity(new Intent(MainActivity13.this.getApplicationContext(), Clase3ActivityNivel_3.class));
                    // As with the banner, only the monthly flag matters. The nested checks have
                    // empty bodies, so subscribers skip the interstitial and everyone else gets
                    // show().
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the session over before finishing, so any timer still ticking cancels
                    // itself instead of opening a pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Reached from either timer's onFinish. The bar is zeroed because the last tick usually leaves
     * a small value above 0. The whistle depends on "pito" and the announcement on "voz", both on
     * by default.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String add1 = getResources().getString(R.string.pausa);
            String add2 = ejercicioNext;
            ttsManager.initQueue(add1 + add2);
        }
        // The natural end of the countdown leads to the same screen as the forward button.
        Intent pause = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Registered as a test device in both ad requests, so that device gets test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Called only when the monthly flag is false. The listener callbacks are empty, so load
     * results have no effect on the screen.
     */
    private void setUpBottomBanner() {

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

    /**
     * Passes resume, pause and destroy on to the banner so its ad work follows the activity's
     * lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Called once from onCreate and again after each close, so one interstitial is normally loaded
     * ahead of the exit button.
     */
    private void requestNewInterstitial () {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
