/*
 * Runs a 40-second countdown screen that shows the exercise named by ejercicioName with its GIF.
 * When time runs out or right is tapped it launches M10; when left is tapped it launches M9.
 * onCreate wires everything: it loads the GIF, sets up the banner and interstitial ads, starts a
 * CountDownTimer, and attaches listeners for pause, play, info, share, close and navigation. The
 * flags isPaused and isCanceled are shared by all listeners and the timer: once either is set, the
 * running timer cancels itself on its next tick. timeRemaining keeps the last time seen, so play
 * can rebuild the timer from there, and onStop/onStart use resumeOnStart to carry a running
 * countdown across the screen being hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Private preference file holding the subscription flags. It is separate from the default
     * preferences in sharedPref, which supply the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device in both ad requests built below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and onStop. Only the play button clears it, either
     * directly or through onStart's performClick.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the exit button of the close dialog. Besides stopping the timer, it
     * keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as seen on the last tick while running; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private int duration;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is the private mode. The edit helper creates a new editor on every call.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit(); }
    /**
     * Ids that were never saved read as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) { return getPreferenceObject().getBoolean(itemId, false); }
    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) { getPreferenceEditObject().putBoolean(itemId, value).commit(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnIC = (ImageView)findViewById(R.id.buttonInfoClases);
        btnIC.setOnClickListener(new View.OnClickListener() {
            //OnClicklistener to detect clicks
            public void onClick(View v) {
                // The info dialog does not resume anything when closed, so the countdown stays
                // paused until play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno6(P10.this);
            }
        });

        // These are the ninth and tenth names in the info dialog's list (z32, z64). The first is
        // spoken when going back to M9; the second is spoken when moving on to M10, either at
        // finish or via right.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // Asset file name, loaded below and also passed to the detail screen as the "gif" extra.
        ejercicioGif = "z64.gif";
        // Used only as the "video" extra for DetailActCls.
        ejercicioVideo = "kJTcAzsC1Go";


        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // As in the info dialog, a failed read is swallowed and the screen carries on without
            // an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colors with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // The listener below reads these final locals, so the extras carry the values set earlier
        // in onCreate.
        final String title2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides here: true hides the banner, and false loads it through
        // setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textView1 = (TextView) findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String valuePausa = "40";
        // The length is the fixed literal 40 seconds; sharedPref is not consulted for it.
        duration = Integer.parseInt(valuePausa);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, counted down in 100-ms ticks.
        long duration1 = duration * 1000;
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A timer stops only here, at its first tick after a flag is set, so it runs up to
                // about 100 ms after the press. timeRemaining keeps the last value seen while
                // running.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // ms / (duration × 10) is the percentage of the full duration still left. For
                    // example, 27650 ms gives 27650 / 400 = 69 on the bar and "27" on the label,
                    // and the start gives 40000 / 400 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true when unset: the whistle plays, then ejercicioName
                // is spoken.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String randomMessage = ejercicioName;
                    ttsManager.initQueue(randomMessage);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // leaving M10 without earlier screens behind it. Left and right use finish, which
                // closes only this one. overridePendingTransition(0, 0) turns off the transition
                // animation.
                finishAffinity();
            }
        }.start();

        ImageView btnC = (ImageView)findViewById(R.id.buttonClose);
        btnC.setOnClickListener(new View.OnClickListener() {
            //OnClicklistener to detect clicks
            public void onClick(View v) {
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                // Both dismiss buttons of the exit dialog leave the countdown paused.
                isPaused = true;
            }
        });

        ImageView btnS = (ImageView)findViewById(R.id.buttonShare);
        btnS.setOnClickListener(new View.OnClickListener() {
            //OnClicklistener to detect clicks
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from running out while the chooser or the
                // target app is in front.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView btnPlay = (ImageView)findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            //OnClicklistener to detect clicks
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming rebuilds the timer from the last saved time. For example, a pause at
                // 25300 ms restarts from 25300, and the bar shows 25300 / 400 = 63.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // Without this cancel, pressing play while the countdown runs would leave two
                    // timers with both flags false. Both would update the label and both would
                    // reach onFinish, launching M10 twice.
                    countDownTimer.cancel();
                }
                // These callbacks repeat the first timer's, so any change to one must be made in
                // the other too.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String randomMessage = ejercicioName;
                            ttsManager.initQueue(randomMessage);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnPause = (ImageView)findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            //OnClicklistener to detect clicks
            public void onClick(View v) {
                // The GIF stops at once, and the timer stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView btnL = (ImageView)findViewById(R.id.left);
        btnL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the timer and also keeps onStop, which runs as this screen
                // closes, from setting resumeOnStart.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String randomMessage = ejercicio0Name;
                    ttsManager.initQueue(randomMessage);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnR = (ImageView)findViewById(R.id.right);
        btnR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown to M10 without the whistle, using finish instead
                // of finishAffinity.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String randomMessage = ejercicioName;
                    ttsManager.initQueue(randomMessage);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The ad unit id comes from resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh ad is loaded after each close, so a later show from the exit dialog has
                // one to display.
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready before the exit button is pressed.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts here, and a countdown paused by onStop resumes. One the user paused
        // stays paused until play is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. It is cancelled here at once rather than
        // at its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the screen directly; it opens
        // the exit dialog and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Each banner request registers DEVICE_ID as a test device. The listener's callbacks are
        // empty.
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
     * An inner class, so its listeners use this activity's finishAffinity, startActivity,
     * preference helpers, mInterstitialAd and isCanceled.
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's stack, opens C4N2E6, and shows the interstitial only when
                    // the monthlyId flag is false. isCanceled is set last, which stops the timer
                    // and rules out a resume.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N2E6.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until play is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner's resume, pause and destroy in step with the activity.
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
        // A new request is built on every call, both for the first load and after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
