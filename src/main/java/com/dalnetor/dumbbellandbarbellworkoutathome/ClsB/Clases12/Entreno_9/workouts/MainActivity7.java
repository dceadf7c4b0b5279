/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF and a
 * 35-second countdown, speaks cues through the text-to-speech helper, and opens a rest screen when
 * time runs out or the user skips. Every pause-like action sets the shared isPaused or isCanceled
 * flags; the running timer checks them on each tick and cancels itself. Resuming builds a new
 * timer from the last remaining time. Subscription flags in a private preference file decide
 * whether the banner and exit interstitial ads appear, while the voice and whistle switches come
 * from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Exercise length in seconds. It also sets the scale of the progress bar, which onTick divides
     * by.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    /**
     * Set by any pause-like action. The timer sees it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so the timer stops and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running timer, so onStart can resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never stored reads as false, so an unknown subscription counts as not
     * purchased.
     */
    public boolean getSubscribeItemValueFromPref(String itemPrefKey) {
        return getPreferenceObject().getBoolean(itemPrefKey, false);
    }

    public void saveSubscribeItemValueToPref(String itemPrefKey, boolean purchased) {
        // commit writes synchronously before returning; its success result is ignored.
        getPreferenceEditObject().putBoolean(itemPrefKey, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);

        // Asset file name: the GIF is read from the assets folder below, not from drawables.
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo ="OARzmxR_B08";

        // Spoken after the pause prefix when the timer ends or the user skips forward.
        ejercicioNext = getResources().getString(R.string.man_m6_3);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] gifByteArray;
        try {
            // Reads the whole asset into memory for the GIF view. If the file can't be opened, the
            // view stays empty and the rest of the screen still works.
            gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }

        // Final copies so the anonymous click listener can capture them.
        final String title2 = ejercicioName;
        final String desc2 =  ejercicioDesc;
        final String gif2 =  ejercicioGif;
        final String video2 =  ejercicioVideo;

        ImageView imagen  = findViewById(R.id.ejer7);
        imagen.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting isPaused stops the countdown on its next tick while the detail screen is
                // open; the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity7.this, DetailActCls.class);
                i.putExtra("titulo", title2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video2);
                startActivity(i);
            }
        });

        // Default preferences hold the user's settings; "voz" and "pito" both count as true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempo = "35";
        // 35 seconds, which gives a first timer of 35000 ms and a progress divisor of 350.
        duration = Integer.parseInt(tiempo);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog helper builds and shows itself in its constructor. The timer stays
                // paused afterwards.
                new DialogInfoClase16(MainActivity7.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, whatever the
        // other two flags hold; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so two timers never tick at
                // once and drive the same views.
                long adjustedTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate, but it starts from the saved
                // remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(adjustedTime, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Progress is milliseconds divided by duration*10. With 35 s,
                            // 35000/350 gives 100 at the start, 17500 gives 50, and the value
                            // falls toward 0.
                            progressBar.setProgress((int) (l / (duration * 10)));
                            timeRemaining = l;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The resume cue is spoken only when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                // Only the flag is set. The timer cancels itself on its next tick, up to 100 ms
                // later, and timeRemaining keeps the value from the last running tick.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels and onStop, which runs as this
                // activity finishes, doesn't schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity7.this.ejercicioName;
                    // The spoken text is the pause prefix joined directly to the exercise name,
                    // with no separator added here.
                    String colon_pause = pausa + ejercicioName;
                    ttsManager.initQueue(colon_pause);
                }

                // Back leads to rest screen Pause_7, while forward and the timer's end lead to
                // Pause_8. The transition animation is suppressed and this activity finishes.
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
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

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejcicioNext = MainActivity7.this.ejercicioNext;
                    String colon_pause = pausa + ejcicioNext;
                    ttsManager.initQueue(colon_pause);
                }

                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back press and this close button lead to the same confirmation dialog and both
                // pause the timer.
                new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the timer is paused
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are attached, but clicks can only be handled once onCreate
        // returns, so the helper object exists before any listener uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTime = 1000 * duration;
        // Ticks every 100 ms. Each tick either cancels (when paused or canceled) or updates the
        // seconds label, the bar and timeRemaining. The label truncates, so 34950 ms shows "34".
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    progressBar.setProgress((int) (l / (duration * 10)));
                    timeRemaining = l;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is loaded whenever one is closed, so one can be ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, when resumeOnStart is still false, so only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which restarts the timer from timeRemaining
            // and speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted and flagged for resume. If the user had already
        // paused, the screen stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press asks for confirmation instead of leaving, and pauses the countdown meanwhile.
        new DialogCerrarRutina(MainActivity7.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from either timer's onFinish. It zeroes the bar, plays the whistle and speaks the
     * next cue per the settings, then replaces this screen with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity7.this.ejercicioNext;
            String colon_pause = pause + ejercicioNext;
            ttsManager.initQueue(colon_pause);
        }
        Intent i = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){
        // Every ad request is tagged with DEVICE_ID through addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // with the screen.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once at start-up and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the workout. It does all its work in the constructor, so
     * creating an instance shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context mCtx) {
            final Dialog dialog = new Dialog(mCtx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, which then behaves like the
            // continue choice.
            dialog.setCancelable(true);

            // Transparent window background, so only the custom layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView button = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the workout's overview screen. The interstitial is shown only
                    // when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno9.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish so onStop won't schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing doesn't restart the timer; the user must press the continue button to
            // resume.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
