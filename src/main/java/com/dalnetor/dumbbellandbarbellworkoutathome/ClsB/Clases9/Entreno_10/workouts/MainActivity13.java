/*
 * Runs one timed exercise screen in a workout. It shows the exercise title and a looping GIF from
 * assets, counts down a fixed duration with a text readout and a progress bar, and then moves on
 * to a rest screen. The countdown is steered by two shared flags, isPaused and isCanceled. Buttons
 * and lifecycle callbacks set them, and each timer tick checks them, cancelling the timer when
 * either is true. The last ticked time is saved so that continuing starts a fresh timer from it.
 * Spoken cues and a whistle depend on default preferences, while subscription flags in a separate
 * file decide whether ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Added as a test device to every ad request built by setUpBottomBanner and
     * requestNewInterstitial.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Filled in onCreate. The first four are passed to the detail screen, and ejercicioNext is
     * spoken before the next screen opens.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Countdown length in seconds. onCreate sets it to 35, so the first timer runs 35000 ms and
     * the progress divisor is 350.
     */
    private int duration;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private TextView textView;

    /**
     * Stop flags read by every tick. Setting either one does not halt the timer at once; the next
     * tick, at most 100 ms later, sees it and cancels. isCanceled marks that the screen is being
     * left.
     */
    private boolean isPaused  = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. It is the starting length
     * for the timer built on continue, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it on return but not
     * after a user pause.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Holds the subscription flags. This file is separate from the default preferences that hold
     * the sound settings.
     */
    public final static String PREF_FILE = "MyPrfDB";

    //Access Shared Preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, which means not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_4);
        ejercicioGif = "man_m3_4.gif";
        ejercicioVideo = "hsMqF-tBVyM";
        ejercicioNext = getResources().getString(R.string.man_m3_4);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory from assets. If the file cannot be opened, the
            // exception is swallowed and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so that the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio = findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Only pauses. Because the flag is already set when onStop runs, resumeOnStart
                // stays false and the timer is not restarted on return; the continue button must
                // be pressed.
                isPaused = true;

                Intent i = new Intent(MainActivity13.this, DetailActCls.class);

                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);

            }
        });

        // Load settings from SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds; sharedPref is not consulted for it.
        this.duration = Integer.parseInt("35");

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                    new DialogInfoClase9Entreno10(MainActivity13.this);

            }
        });

        //Google Ads bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true, the banner is hidden and never
        // loaded; otherwise an ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming builds a new timer from the remaining time saved by the last tick. The
                // old timer is cancelled here and cannot be restarted.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate, ticking every 100 ms
                // but starting from timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause logic
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voz preference defaults to true, so speech stays on until it is turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cadena);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing keeps the current timer object. It cancels itself on its next tick, and
                // timeRemaining keeps the value from the last active tick.
                gifImageView.stopAnimation();

                // Pause and speak message
                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cadena);
                }

                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so any later tick cancels the timer instead
                // of updating the display.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String sn_weiter = ejercicioName;
                    ttsManager.initQueue(pausa + sn_weiter);
                }

                // Opens Pause_13 with no transition animation, then finishes so this screen is not
                // left on the back stack.
                Intent intent2 = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent2);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String sn_weiter = ejercicioNext;
                    ttsManager.initQueue(pausa + sn_weiter);
                }

                // Same as left, but targets Pause_14 and announces ejercicioNext; this is the same
                // screen the countdown reaches in onCountdownFinish.
                Intent intent2 = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent2);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Constructing the dialog shows it. The timer is paused and stays paused if the
                // dialog is dismissed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a store link as plain text through the system chooser; the timer stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // These views and the speech manager are set up before the timer starts, because ticks use
        // them. The click handlers that use ttsManager can only run after onCreate returns.
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar's fill is drawn mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the CountDownTimer
        final long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The value is millis / (duration * 10). With 35 s the divisor is 350, so
                    // 35000 ms gives 100, 17500 gives 50 and anything under 350 gives 0. The text
                    // shows whole seconds rounded down, so 34999 ms shows 34.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause logic
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The listener requests a new ad after each close, so one is loading for the next show;
        // the first request is made just below.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        this.requestNewInterstitial();
    }

    @Override
    protected void onStart () {
        super.onStart() ;
        // Also runs on the first start, when resumeOnStart is false, so only the animation starts.
        // After onStop has stopped a running timer, the simulated continue click builds a new
        // timer from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop () {
        super.onStop() ;
        // Only a running timer is stopped and marked for resume. It is cancelled immediately
        // rather than on its next tick; a user pause or a cancel leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the close dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {

        // Forces the bar to 0, whatever value the last tick left.
        progressBar.setProgress(0);

        // pito defaults to true, so the whistle plays unless it is turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String sn_weiter = ejercicioNext;
            ttsManager.initQueue(pausa + sn_weiter);
        }

        // Finishing always leads to Pause_14, the same screen the right button opens.
        Intent intent2 = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent2);
        overridePendingTransition(0,0);
        finish();

    }

    private void setUpBottomBanner() {
        // Loading starts before the listener is set, and both callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load an ad into the AdMob banner view.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's own pause, resume and destroy follow the activity's lifecycle callbacks.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called once from onCreate and again after each interstitial close.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exists only for its constructor, which builds and shows the close dialog; the object is not
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses the dialog like buttonCerrar,
            // leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens the routine screen and marks the countdown cancelled.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno10.class));

                    // Only the monthly flag decides whether the interstitial is shown; when it is
                    // false, the ad is shown before this screen finishes.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled, so any remaining tick cancels the timer.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the timer stays paused until the continue button is
                    // pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

}
