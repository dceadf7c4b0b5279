/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, an animated
 * GIF read from assets, and a 35-second countdown with a progress bar and spoken cues. The
 * countdown state lives in isPaused, isCanceled and timeRemaining, which the pause, continue,
 * navigation and lifecycle handlers all read or write. A running timer cancels itself on its next
 * tick once either flag is set, and continue restarts it from timeRemaining. When the countdown
 * ends, or the right arrow is tapped, the screen moves on to P4; the left arrow goes to P3, and
 * leaving through the close dialog opens Clase6Nivel2Entreno23.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.Clase6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.DialogInfoClases6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The screen is fixed to portrait and calls finish whenever it hands off to P3, P4 or the class
 * screen, so the sequence does not stack up activities.
 */
public class M3 extends AppCompatActivity {
    /**
     * Countdown length in seconds, and also the divisor that turns remaining milliseconds into a
     * progress value from 100 down to 0.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by pause and by every handler that covers or leaves the screen; each timer's onTick
     * cancels itself when this or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; the continue handler clears it again together with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue starts its new timer from
     * this value, so a pause can lose up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, so onStart knows to restart it by
     * simulating a tap on continue.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Private preference file holding the subscription flags; voice and whistle settings come from
     * the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    
    /**
     * ejercicioName is used for the title, the detail screen and the spoken cues; ejercicioNext is
     * the name announced when moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Both helpers open the same private file on each call; nothing is cached in a field.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so it counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so a read made right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button pauses the GIF and the countdown before opening the info dialog; the
        // timer notices the pause on its next tick.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno23(M3.this);
            }
        });

        ejercicioName =
                (getResources().getString(R.string.z32));
        ejercicioDesc =
                (getResources().getString(R.string.Desc_z32));
        ejercicioGif =
                "z32.gif";
        ejercicioVideo =
                "PCZJbQdYpsI";

        ejercicioNext =
                (getResources().getString(R.string.z38));

        // These five views are hidden for this screen; the layout's other views keep their XML
        // visibility.
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView profileImageView = findViewById(R.id.image);
        profileImageView.setImageResource(R.drawable.clases_06);

        TextView ejercicioTitle = findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before animating; if the asset can't be read, the
        // exception is dropped and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView ejer3 = findViewById(R.id.ejer3);
        final LinearLayout infoLayout = findViewById(R.id.info);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        // Opening the detail screen pauses the countdown but does not finish this activity, so
        // continue must be tapped to resume.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Default preferences hold the user's sound settings; 'voz' and 'pito' both count as on
        // when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M3.this);

        // 35 seconds; the progress math relies on duration matching the timer length, so that the
        // bar starts at 100.
        int defaultValue = Integer.parseInt("35");
        duration = defaultValue;


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner stays hidden,
        // otherwise a banner ad is requested. The nested checks only repeat the hide.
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

        final ImageView continuarLayout = findViewById(R.id.continuar);
        continuarLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingMillis = timeRemaining;
                // Cancels the old timer and starts a fresh one from the last value saved while
                // running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate; it must keep writing
                // timeRemaining so a later pause can resume from here.
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 this divides by 350: 35000 ms left gives 100, and
                            // 17500 ms gives 50.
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
                // The resume cue is spoken only when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String strResume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strResume);
                }
            }
        });

        // Pause only sets the flag; the running timer cancels itself at its next tick, leaving
        // timeRemaining at the last shown value.
        final ImageView pausaLayout = findViewById(R.id.pausa);
        pausaLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String strPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strPause);
                }
                isPaused = true;
            }
        });

        final ImageView leftLayout = findViewById(R.id.left);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer stops on its next tick
                // rather than updating a screen that is going away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strPause = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(strPause);
                }
                // Left goes back to P3 with no transition animation and finishes this screen.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView rightLayout = findViewById(R.id.right);
        rightLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strPause = getResources().getString(R.string.pausa) +ejercicioNext;
                    ttsManager.initQueue(strPause);
                }
                // Right skips ahead to P4, the same target the countdown reaches on its own.
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not needed
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused while the chooser is up.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS is set up here, after the listeners are attached but before any of them can be
        // clicked, since they use ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(M3.this);

        // 35 × 1000 = 35000 ms, ticking every 100 ms; the label shows whole seconds, for example
        // 34900 ms shows as 34.
        long millisInFuture = defaultValue * 1000;
        long countDownInterval = 100;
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

        // The interstitial is only shown from the close dialog's leave button; closing it triggers
        // the next load, so another ad is requested for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean loaded = mInterstitialAd.isLoaded();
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
        // Restarts the GIF each time the screen becomes visible, matching the stop in onStop.
        gifImageView.startAnimation();
        // Resumes by clicking continue programmatically, so the restart follows exactly the same
        // path as a user tap.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is stopped and flagged for resume; a screen the
        // user had already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached from whichever timer runs out. It plays the whistle and speaks the next exercise
     * name when those settings are on, then replaces this screen with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String strPause = getResources().getString(R.string.pausa) +ejercicioNext;
            ttsManager.initQueue(strPause);
        }
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Confirmation dialog for leaving the routine. The close icon and the continue button only
     * dismiss it, and the countdown stays paused until continue is tapped on the main screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =
                    (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =
                    (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the class screen, and this activity is finished at the end.
                    // isCanceled stops the timer on its next tick.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class);
                    startActivity(intent);
                    // An interstitial is shown only when the monthly flag is false; the nested
                    // checks lead to an empty block.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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
    /**
     * Banner requests are built with DEVICE_ID registered as a test device; the listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId).build();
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
     * Each of these lifecycle methods forwards its event to the banner when the banner was found
     * in the layout.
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
     * Builds a fresh request each time; it is called once at startup and again after every
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
