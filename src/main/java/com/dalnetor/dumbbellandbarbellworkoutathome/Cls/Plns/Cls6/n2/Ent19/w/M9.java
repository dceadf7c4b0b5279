/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a looping animation
 * loaded from the app assets, counts down 35 seconds with a number readout and a progress bar, and
 * then opens the next step screen. The pause, continue, back, forward, info, share and close
 * controls all steer the countdown through the shared flags isPaused and isCanceled and the saved
 * timeRemaining, which the running timer checks on every tick. Spoken cues and the whistle follow
 * the "voz" and "pito" switches in the default preferences, and ads depend on a subscription flag
 * kept in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    /**
     * Default preferences holding the sound switches; subscription flags live in the separate
     * PREF_FILE store read by getPreferenceObject.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used to scale remaining milliseconds into progress bar
     * units.
     */
    private int duration;

    /**
     * Neither flag stops a timer directly: each tick checks both and cancels the timer itself, so
     * the countdown halts within one 100 ms tick of either being set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, updated only while running; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Name of the private preferences file where subscription flags are stored as booleans keyed
     * by their SKU ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A key that was never saved reads as false, so a device with no stored purchase counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemSKU, boolean value) {
        // commit writes synchronously, so a following read sees the new value.
        getPreferenceEditObject().putBoolean(itemSKU, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and pausing halts the countdown at its next tick while
                // the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases6Nivel2Entreno19 dialogInfoClases6 = new DialogInfoClases6Nivel2Entreno19(M9.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z65);
        ImageView image6 = (ImageView) findViewById(R.id.image);
        image6.setImageResource(R.drawable.clases_06);
        TextView titulo6 = (TextView) findViewById(R.id.titulo);
        titulo6.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and setup continues with no
        // animation.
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
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer9);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.info);
        linearLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before opening the detail screen, which receives title,
                // description, animation name and video id as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35, so the first countdown runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // checks only hide it again; otherwise the banner ad is loaded.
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
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume path: clears both flags, then replaces any existing timer so only one
                // countdown ticks.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long timeRemaining = M9.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // New timer starts from the saved remaining time, not from the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(final long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 350 ms gives 1.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on each tick so a later pause resumes from this point.
                            M9.this.timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the "voz" switch was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    final String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String cont = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cont);
                }
                // Pausing only sets the flag; the timer cancels itself at its next tick and
                // timeRemaining keeps the last ticked value.
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the countdown before the previous step opens; the cue
                // speaks the pause label followed by this exercise's name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String Pausa = getResources().getString(R.string.pausa);
                    final String pausa = ejercicioName;
                    ttsManager.initQueue(Pausa + pausa);
                }
                // Opens the previous step with no transition animation and finishes this screen so
                // it is not returned to.
                Intent leftt = new Intent(M9.this, P9.class);
                startActivity(leftt);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping forward follows the same path as a finished countdown apart from the
                // whistle: speak the next exercise's name, open P10, finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String Pausa = getResources().getString(R.string.pausa);
                    final String pausa = ejercicioNext;
                    ttsManager.initQueue(Pausa + pausa);
                }
                Intent rightt = new Intent(M9.this, P10.class);
                startActivity(rightt);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; the countdown is paused while it is open.
                final DialogCerrarRutina dialog = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown, then offers a plain-text share through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains in the reversed direction as remaining time falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech helper is created before the first countdown starts, since finishing or
        // tapping the controls queues speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long timeLeftInMilliseconds = duration * 1000;
        // First countdown, ticking every 100 ms; it behaves the same as the one the continue
        // button builds.
        countDownTimer = new CountDownTimer(timeLeftInMilliseconds, 100) {
            public void onTick(final long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // The interstitial is loaded now and reloaded each time it closes, so one can be ready for
        // the exit path in DialogCerrarRutina.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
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
        gifImageView.startAnimation();
        // The flag is cleared first, then a simulated tap on continue restarts from timeRemaining
        // and speaks the resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back press shows the exit confirmation instead of closing, and pauses the countdown
        // meanwhile.
        final DialogCerrarRutina dialog = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish: empties the bar, plays the whistle if "pito" is on,
     * speaks the next exercise's name if voice is on, and then moves to P10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            final String Pausa = getResources().getString(R.string.pausa);
            final String pausa = ejercicioNext;
            ttsManager.initQueue(Pausa + pausa);
        }
        Intent rightt = new Intent(M9.this, P10.class);
        startActivity(rightt);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the banner request with the device registered as a test device; the listener
        // callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the activity lifecycle to the banner ad so it pauses, resumes and releases with
        // the screen.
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
        // Same test device registration as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building this object creates and shows the exit confirmation at once, so callers need not
     * keep a reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it and leaves the countdown paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close only dismisses; the countdown stays paused.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the workout overview, shows the interstitial only when the
                    // monthly flag is false, marks the countdown canceled and finishes this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show(); // intersticial
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog; the user still has to press the
                    // continue button to restart the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
