/*
 * Runs a ten-second "get ready" countdown before the next exercise of a superset workout, showing
 * that exercise's title, looping GIF, a shrinking progress bar and an ad banner. When the
 * countdown ends, it can whistle and speak the exercise name, depending on preferences, then opens
 * MainActivity14 and clears the task. The flags isPaused and isCanceled are shared by the timer,
 * the buttons and the lifecycle methods. Pausing only sets a flag; the next tick sees it and
 * cancels the timer, and "continue" builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to stop and restart the countdown automatically.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each exercise screen is set up entirely in onCreate; the countdown's state lives in the fields
 * below and is read by every listener and lifecycle callback.
 */
public class Pause_14 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds, fixed at 10 in onCreate; the progress formula divides by
     * duration * 10, so it must never be 0.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action; the running timer checks it on each tick and cancels itself,
     * so no reference to the timer is needed there.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog, so a timer still ticking stops at
     * its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts from this
     * value, so a resume may repeat up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop cancelled a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //storing subscription item id and values in shared preference
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the same file is read for the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, which counts as not subscribed and so shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String value, boolean set) {
        // commit() writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(value, set).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The previous exercise's name, spoken when the user goes back with the left button.
        ejercicio0Name = getResources().getString(R.string.barra_m2_15);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // Loads the GIF from assets as bytes; if the asset cannot be read, the IOException is
        // ignored and the screen stays up with no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red from resources.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_02);

        // Copies into final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; it resumes only through
                // the continue button or the onStop/onStart cycle.
                isPaused = true;

                Intent i = new Intent(Pause_14.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads: when it is true the banner is
        // hidden (the inner checks only hide it again); otherwise setUpBottomBanner requests an
        // ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Don't display Ads if user is subscribed
            mBottomBanner.setVisibility (View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // Don't display Ads if user is subscribed
                mBottomBanner.setVisibility (View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // Don't display Ads if user is subscribed
                    mBottomBanner.setVisibility (View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default preferences hold the user's sound settings: "pito" for the whistle and "voz" for
        // spoken cues, and both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String value = "10";
        duration = Integer.parseInt(value);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw from the opposite side, so it appears to
        // drain as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The multiplication is done in int and then widened: 10 * 1000 = 10000 ms.
        long s = duration * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the superset info dialog and pauses the countdown, which then needs the
                // continue button to resume.
                new DialogInfoSuperSet(Pause_14.this);
            }
        });

        // Ticks are requested every 100 ms so the progress bar moves smoothly while the text
        // changes once a second.
        countDownTimer = new CountDownTimer(s, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds: 9950 ms shows "9", and 999 ms shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives progress 100 and 4500
                    // ms gives 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state stops this timer here instead of in the button
                    // handlers, and timeRemaining keeps its last value.
                    cancel();
                }
            }

            public void onFinish() {

                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity also closes the earlier activities of this task, so Back from
                // MainActivity14 does not return to the countdown.
                finishAffinity();
            }

        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog opens and the countdown pauses; closing the dialog without
                // leaving does not resume it.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Pauses the countdown and offers a plain-text link to the app's store page
                // through the system chooser.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)){
                    String text = Pause_14.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Resumes the animation and clears both flags before the new timer starts, because
                // its first tick would otherwise cancel it.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any timer still running, so pressing continue while not paused does not
                // leave two timers racing on the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Rebuilds the countdown from timeRemaining, which starts at 0 and is set only by
                // unpaused ticks, and uses the same tick and finish logic as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer: progress stays on the 10000-ms
                            // scale, so resuming from 4500 ms continues at 45.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        // As on the first timer, clears the task so that Back does not return
                        // here.
                        finishAffinity();
                    }

                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stopping happens on the next tick, when the running timer sees the flag and
                // cancels itself.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = Pause_14.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself at its next tick and does
                // not reach onFinish after navigation.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise; plain finish() keeps the older activities in
                // the task, unlike the onFinish path.
                Intent i = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and opens the upcoming exercise right away.
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Create the interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Set the ad unit ID for the interstitial ad you want to load
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The returned value is not used; only the listener and requestNewInterstitial below
        // affect loading.
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load a new ad to ensure an ad is always available
                // Interstitial ads cannot be reused
                requestNewInterstitial();
            }
        });

        // Start loading the interstitial ad in the background so it's ready when needed
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue programmatically resumes from timeRemaining and speaks the resume
            // cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here; one already paused by the user stays paused
        // when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; the object itself is never
     * kept, and only the dialog's listeners act afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
                @Override public void onClick(final View view) {
                    // Opens the workout's main screen before the ad and the finish() call, so the
                    // user lands there after the interstitial is closed.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));

                    // As in onCreate, only the monthly flag decides: when it is false the
                    // interstitial is shown, otherwise nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        // Don't display Ads if user is subscribed
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled, so a timer still ticking stops before this
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the user presses
                    // continue.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour: the user has to confirm leaving through the dialog,
        // and the countdown pauses meanwhile.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // AdMob --------------------------------------------------------------------------------------

    private void requestNewInterstitial() {
        // The test-device id makes ad requests from that device return test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called at start-up and again after each close, because a shown interstitial is not
        // reused.
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Request a generic ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the banner triggers nothing else.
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
        // The null check covers the case where the banner view was not found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's ad refresh while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    // Called before Activity is destroyed

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources.
            mBottomBanner.destroy();
        }
    }
}
