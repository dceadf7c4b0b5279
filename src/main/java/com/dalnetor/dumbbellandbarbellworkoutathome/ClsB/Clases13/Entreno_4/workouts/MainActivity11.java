/*
 * Runs one timed exercise of a giant-set workout screen. It shows the exercise's GIF from assets
 * and counts down 35 seconds on a label and a progress bar. When time runs out or the right arrow
 * is tapped, it goes to the rest screen before the next exercise; the left arrow goes to a
 * different rest screen. The countdown, every button handler and the lifecycle callbacks share the
 * isPaused, isCanceled, timeRemaining and resumeOnStart fields: handlers only raise flags, and the
 * next tick cancels the timer. Banner and interstitial ads appear only while the monthly
 * subscription flag in the private preference file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Named preference file that holds the subscription flags; the voice and whistle settings live
     * in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor that scales remaining milliseconds to
     * progress, so changing it keeps both consistent.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Each tick checks these flags and cancels itself, so any handler that must halt the
     * countdown sets one of them.
     */
    private boolean isPaused = false;
    /**
     * Raised only when the screen is being left for good (arrows, exit dialog), so onStop will not
     * arm a resume for a screen that is finishing.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, in milliseconds; the continue button restarts
     * from it, so after a pause it lags the true remainder by at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicioNext is the exercise announced when this one ends or is skipped forward;
     * ejercicioName is announced when stepping back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicioNext;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * Each call takes a fresh editor and writes synchronously with commit; the boolean result is
     * ignored.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Order matters: the views and TTS manager must exist before the first timer starts, because
     * its ticks write to textView and progressBar.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.barra_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_5);
        ejercicioGif = "barra_m7_5.gif";
        ejercicioVideo = "uzgmDpCYrDU";

        // Fills the exercise fields that the info screen, the TTS announcements and the GIF loader
        // read later.
        ejercicioNext = getResources().getString(R.string.barra_m7_16);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            String vGifPath = ejercicioGif;
            // Reads the whole GIF asset into memory, because the view is fed raw bytes rather than
            // a resource id.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(vGifPath));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the info listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Pausing before opening the detail screen means onStop finds isPaused set and does
            // not arm resumeOnStart; on return the GIF restarts but the countdown waits for the
            // continue button.
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detallActCls = new Intent(MainActivity11.this, DetailActCls.class);
                detallActCls.putExtra("titulo", title);
                detallActCls.putExtra("desc", description);
                detallActCls.putExtra("gif", gifName);
                detallActCls.putExtra("video", videoId);
                startActivity(detallActCls);
            }
        });

        // get the default shared pref file
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // timer duration in seconds
        duration = 35;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog class shows itself from its constructor, so no reference is kept.
                DialogInfoGiantSet ed = new DialogInfoGiantSet(MainActivity11.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false; otherwise it is hidden.
        if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        }else{
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        // resume the countdown from the remaining time
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A new timer starts from the saved remainder. The old one is cancelled first,
                // so only one timer is ticking.
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the initial timer in onCreate; edits to one should be
                // mirrored in the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows "34" and the last
                            // partial second shows "0".
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales remaining time to a percentage, e.g. 17500 / (35 * 10) = 50
                            // and 35000 / 350 = 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                // The voice setting defaults to on when it has never been saved.
                if(sharedPref.getBoolean("voz", true)) {
                    String tts_continue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts_continue);
                }
            }
        });

        // pause the countdown timer if pause button is clicked
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String tts_continue = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts_continue);
                }

                // The timer is not cancelled here; the next tick sees the flag, cancels itself and
                // keeps the remainder from the previous tick.
                isPaused = true;
            }
        });

        // left button is clicked
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags stop the ticks and keep onStop from arming a resume, since the
                // activity is finished below.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String tts_continue = getResources().getString(R.string.pausa);
                    String tts_continueS = ejercicioName;
                    // Announces the pause phrase followed by the current exercise name, because
                    // the left arrow leads back.
                    String tts = tts_continue + tts_continueS;
                    ttsManager.initQueue(tts);
                }

                Intent pause = new Intent(MainActivity11.this, Pause_11.class);
                MainActivity11.this.startActivity(pause);
                // Zero animations make the switch to the rest screen instant.
                MainActivity11.this.overridePendingTransition(0, 0);
                MainActivity11.this.finish();
            }
        });

        // right button is clicked
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Mirrors the left button but targets Pause_12 and announces the next exercise, the
            // same path taken when the countdown ends.
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String tts_continue = getResources().getString(R.string.pausa);
                    String tts_continueS = ejercicioNext;
                    String tts = tts_continue + tts_continueS;
                    ttsManager.initQueue(tts);
                }

                Intent pause = new Intent(MainActivity11.this, Pause_12.class);
                MainActivity11.this.startActivity(pause);
                MainActivity11.this.overridePendingTransition(0, 0);
                MainActivity11.this.finish();
            }
        });

        // close button is clicked
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing here leaves the countdown stopped if the dialog is dismissed; only the
                // continue button restarts it.
                DialogCerrarRutina ed = new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share button is clicked
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Pauses first, because the chooser covers the screen and the countdown should not
                // keep running behind it.
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // init the progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        // init the countdown timer

        textView = (TextView) findViewById(R.id.timer);

        // Created before any handler can run, since every voice announcement goes through this
        // instance.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);

        // 35 * 1000 = 35000 ms; the 100 ms interval gives about ten ticks per second.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(MainActivity11.this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close, so the next exit has a fresh interstitial to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * Restarts the GIF on every return, but restarts the countdown only when onStop interrupted a
     * running one.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue restarts the timer from timeRemaining and also speaks the continue
            // phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted; one already paused or cancelled is left as it
        // is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no further tick arrives to see the flag while the
            // activity is stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of closing the screen, and pauses the countdown
        // meanwhile.
        DialogCerrarRutina ed = new DialogCerrarRutina(MainActivity11.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // dialog para cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog with a transparent window so the layout's own background
         * shows; it is cancelable by the back key or an outside tap.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mImgCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mImgSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mImgContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; the countdown and GIF stay
            // stopped until continue is tapped on the main screen.
            mImgCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            mImgSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Opens the workout's overview screen before finishing this one, so it is what
                    // remains on top.
                    Intent d = new Intent(getApplicationContext(), Clase13ActivityEntreno4.class);
                    startActivity(d);

                    if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Shown only for non-subscribers; it uses the interstitial requested in
                        // onCreate or reloaded after the last close.
                        mInterstitialAd.show();
                    }else{
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    // Setting isCanceled before finish keeps the onStop that follows from arming a
                    // resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            mImgContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs when the timer reaches zero without being cancelled, and leaves for the same rest
     * screen as the right arrow.
     */
    private void onCountdownFinish() {

        // Forces the bar empty, since the last tick can leave a small value above zero.
        progressBar.setProgress(0);

        // The whistle setting defaults to on, like the voice setting.
        if(sharedPref.getBoolean("pito", true)) {


            SoundPool.playWhistle(getApplicationContext());

        }

        if(sharedPref.getBoolean("voz", true)) {

            String tts_continue = getResources().getString(R.string.pausa);
            String tts_continueS = ejercicioNext;
            String tts = tts_continue + tts_continueS;
            ttsManager.initQueue(tts);
        }

        Intent pause = new Intent(MainActivity11.this, Pause_12.class);
        MainActivity11.this.startActivity(pause);
        MainActivity11.this.overridePendingTransition(0, 0);
        MainActivity11.this.finish();
    }

    private void setUpBottomBanner() {

        // Each request registers the DEVICE_ID constant as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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
        // The banner view is always found in onCreate, even when hidden, so these calls also reach
        // a banner that never loaded an ad.
        if (mBottomBanner != null){
            mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();}
    }

    /**
     * Loads into the single interstitial created in onCreate; it is called there once and again
     * after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
