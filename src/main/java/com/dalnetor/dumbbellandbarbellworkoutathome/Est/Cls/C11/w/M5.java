/*
 * Runs one timed exercise screen: it shows the exercise's title and animated GIF, counts down a
 * fixed 25 seconds with a progress bar and number, and then moves on to the next screen with an
 * optional whistle and spoken cue. The isPaused and isCanceled flags are shared by every countdown
 * timer and button handler. A timer does not stop at once when they are set; it cancels itself on
 * its next tick, and timeRemaining keeps the last shown value so the continue button can start a
 * fresh timer from there. Banner and full-screen ads are loaded only when the stored monthly
 * subscription flag is false, and lifecycle callbacks pause, resume and destroy the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.C11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12;
    ImageView ejer13, ejer14, ejer15;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back, and by onStop; a running timer sees it on its
     * next 100 ms tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen by arrows or the exit dialog, so a timer still ticking cancels
     * itself instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused or canceled; the continue
     * button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop cut off a running countdown, so the next onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private int duration;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false when the key was never stored, so a missing subscription flag counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean result is not checked here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed portrait orientation means a rotation does not recreate the activity and restart
        // the countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Name and Desc
        ejercicioName = getResources().getString(R.string.est_74);
        ejercicioDesc = getResources().getString(R.string.Desc_est_74);
        //Gif y Video
        ejercicioGif = "est_74.gif";
        ejercicioVideo = "kxjVfecBkgk";
        //Ejercicio Next
        ejercicioNext = getResources().getString(R.string.est_45);


        // The shared layout holds more exercise icons than this screen uses, so ejer8 to ejer15
        // are hidden.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_12);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the assets folder as raw bytes; if it cannot be opened the
            // IOException is swallowed and the screen runs without an animation.
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copied into final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName, desc = ejercicioDesc, gifName = ejercicioGif, videoId = ejercicioVideo;
        ImageView ejercicioImage = findViewById(R.id.ejer5);
        ejercicioImage.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen stops the countdown at its next tick;
                // it resumes only when the continue button is tapped.
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length in seconds; it sets the first timer's length (25 × 1000 = 25000 ms)
        // and the divisor used for the progress value.
        duration = Integer.parseInt("25");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden and never loaded; the nested checks
        // only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Only here, with no monthly subscription stored, does the banner get an ad request.
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming uses the value saved at the last live tick, so a pause at 12400 ms left
                // restarts a timer of 12400 ms.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and finishing
                    // at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 24999 ms shows as 24.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration × 10 maps the whole run onto 0 to 100: with 25
                            // s, 25000 / 250 = 100 at the start and 12500 / 250 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Self-cancel keeps a paused or canceled timer from reaching onFinish
                            // and moving on to the next screen.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice cue plays unless the "voz" preference is false; it defaults to true
                // when unset.
                if (sharedPref.getBoolean("voz", true))
                {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                // Only the flag is set; the running timer stops itself at its next tick, leaving
                // timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the timer still running cancels itself rather than
                // finishing after this activity has moved on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String mensaje = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // The spoken cue joins the resource text directly to the exercise name, with
                    // no separator added here.
                    ttsManager.initQueue(mensaje + next);
                }
                // Opens the previous exercise screen with no transition animation and finishes
                // this one, so it is not left on the back stack.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String mensaje = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(mensaje + next);
                }
                // Opens the next exercise screen, the same target that onCountdownFinish uses when
                // the time runs out.
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the created object is not kept.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and sends a plain-text link through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as the progress value
        // falls toward 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the click handlers are set, but before any of them can run, since clicks
        // are only delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = (long) duration * 1000;
        long countDownInterval = 100;

        // The first timer starts as soon as the screen is created, ticking every 100 ms over
        // duration × 1000 ms.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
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

        //Return to Home Full Screen ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialAdUnitID = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAdUnitID);
        // The boolean result of this call is ignored.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation; a countdown paused by onStop is resumed through the continue
        // button, and one the user paused waits for it to be tapped.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens once per onStop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the continue button reuses its logic: it cancels the stopped timer,
            // starts one from timeRemaining and plays its voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one already paused or
        // canceled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly rather than waiting for the next tick, so no tick runs while
            // the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it shows the exit dialog and pauses the countdown, and the
        // screen closes only through the dialog's exit button.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer reaches zero; it plays the whistle and the voice
     * cue, each gated by its own preference defaulting to true, then replaces this screen with the
     * next exercise.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);
        // Play the whistle sound
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Play the TTS message
        if (sharedPref.getBoolean("voz", true))
        {
            String mensaje = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(mensaje + next);
        }
        // Start the next activity
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; as an inner class it
     * reaches the activity's flags, ads and finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by back or an outside touch, which leaves the
            // countdown paused just like the close and continue buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; isPaused stays true until the
                    // activity's continue button is tapped.
                    dialog.dismiss();
                }
            });
            // Opens the home screen and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), C11Act.class));
                    // Only the monthly flag decides here: when it is false the interstitial is
                    // shown, and when true nothing further is done.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                            }
                        }
                    } else {
                        // The interstitial is shown over the home screen that was just started; if
                        // no ad has loaded yet it does not appear.
                        mInterstitialAd.show();
                    }
                    // Marks the timer canceled before finishing so a timer still ticking stops
                    // instead of calling onCountdownFinish.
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
    private void setUpBottomBanner() {
        // Builds the request with the test device identifier from DEVICE_ID and starts loading the
        // banner; the listener callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // mBottomBanner is set in onCreate whether or not a subscription is stored, so the
            // banner's lifecycle is forwarded even when it is hidden and never loaded.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    //Return to Home Full Screen ADS
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
