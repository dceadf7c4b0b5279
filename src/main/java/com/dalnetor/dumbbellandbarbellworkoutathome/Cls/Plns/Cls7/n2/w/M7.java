/*
 * Runs one timed exercise step: it loads an animated GIF from assets, counts down 40 seconds on a
 * timer label and a progress bar, and speaks cues through TTSManager when the "voz" preference is
 * on. When the countdown ends, or the right arrow is pressed, it moves to P8; the left arrow moves
 * to P7. The click handlers and the timer callbacks share isPaused, isCanceled and timeRemaining:
 * pausing only sets a flag, the running timer cancels itself on its next tick, and continuing
 * builds a new timer from timeRemaining. A banner ad and an interstitial ad are shown only when
 * none of the three subscription flags stored in PREF_FILE is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; the "voz" and "pito" toggles
     * are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice when the bottom banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, close, share and arrow handlers; a running timer that sees it true
     * cancels itself within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step; together with isPaused it tells onStop whether a timer is still
     * actively counting.
     */
    private boolean isCanceled = false;
    /**
     * Length of the step in seconds; both the timer length and the progress scale are derived from
     * it.
     */
    private int duration;
    /**
     * Milliseconds left, written on each active tick; the continue handler starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes it; a
     * user pause survives a stop and start unchanged.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the live timer cancel itself, so the countdown does not
                // run on while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(M7.this);
            }
        });

        // Data for this step: display name, description, GIF asset file name, video id passed to
        // the detail screen, and the next exercise's name spoken when leaving.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z93);

        ImageView bGear = (ImageView)findViewById(R.id.image);
        bGear.setImageResource(R.drawable.clases_07);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable asset is swallowed, so the view stays without animation while
        // the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = (ImageView)findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(M7.this, DetailActCls.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        // Default preferences holding the "voz" and "pito" toggles, both read with a default of
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed step length of 40 seconds, so the first timer runs for 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags hides the banner; it is loaded only
        // when all three are false, and this is checked once, at creation.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The previous timer is cancelled first so two timers never update the label and
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to a 0–100 scale: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or canceled, the timer stops itself; timeRemaining keeps
                            // the value from the last active tick, ready for the next continue.
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping here is indirect: the flag makes the running timer cancel itself on its
                // next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer stops and onStop does not arrange a resume
                // after this activity goes away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String TextName = ejercicioName;
                    ttsManager.initQueue(text + TextName);
                }
                Intent selectionList = new Intent(M7.this, P7.class);
                startActivity(selectionList);
                // Zero animations make the switch to the previous step appear instant; finish
                // removes this step from the back stack.
                overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as the left arrow, but it announces the next exercise and opens
                // P8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String TextName = ejercicioNext;
                    ttsManager.initQueue(text + TextName);
                }
                Intent selectionList = new Intent(M7.this, P8.class);
                startActivity(selectionList);
                overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog does not resume the timer; after closing it the user must press
                // continue.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing keeps the countdown from running out while the share chooser is in
                // front.
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls toward 0.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // Assigned after the listeners are registered, which works because those listeners run
        // only on clicks after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 is computed as an int and widened to long, giving 40000.
        long timerDuration = duration * 1000;

        // This first timer starts as soon as the activity is created and ticks every 100 ms; its
        // body matches the one built by the continue handler.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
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

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // After each close the listener requests a new ad, so one is loading for the next exit.
        mInterstitialAd = new InterstitialAd(M7.this.getApplicationContext());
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
        // Animation restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resume creates a timer from timeRemaining and
            // speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an actively counting timer is interrupted and marked for resume; the timer is
        // cancelled directly here rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the step directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by both timer bodies when the countdown reaches its end: it clears the bar, whistles
     * if "pito" is on, announces the next exercise if "voz" is on, then moves to P8 and finishes
     * this step.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(M7.this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String TextName = ejercicioNext;
            ttsManager.initQueue(text + TextName);
        }

        Intent selectionList = new Intent(this, P8.class);
        startActivity(selectionList);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * All the work happens in the constructor, which builds and shows the dialog; the instance
     * itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close and continue buttons only dismiss the dialog, leaving the timer
                    // paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this task's activities before C7ActN2 is started as
                    // the screen to return to; the interstitial appears only when no subscription
                    // flag is set.
                    finishAffinity();
                    Intent nextScreen = new Intent(getApplicationContext(), C7ActN2.class);
                    startActivity(nextScreen);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marking the step canceled keeps onStop from scheduling a resume while the
                    // activity is torn down.
                    isCanceled = true;
                }
            });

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
        // The banner request is tagged with DEVICE_ID; both listener callbacks are left empty.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // mBottomBanner is found in onCreate, so these banner lifecycle calls follow the
            // activity's own resume, pause and destroy.
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Builds a fresh request for each load; called once at creation and again after every
        // close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the same file is read by getSubscribeItemValueFromPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device with no stored subscription gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
}
