/*
 * Runs one timed exercise screen: it plays an exercise GIF from the app's assets, counts down 40
 * seconds on a text label and a reversed progress bar, then whistles, speaks and moves on to the
 * M2 screen. Pausing, the info buttons and going to the background do not stop the timer directly;
 * they set isPaused, and the timer cancels itself on its next tick while timeRemaining keeps the
 * last reported value. The resume button replaces the timer with a new one started from
 * timeRemaining, and onStart presses that button after onStop has paused a running count. Banner
 * and interstitial ads are used unless the stored monthly subscription flag is true, and a close
 * dialog lets the user leave for Cl20Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Only one countdown is meant to drive the screen at a time; every path that starts a new timer
 * first relies on the old one being cancelled or cancelling itself through the flags below.
 */
public class P2 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and background events; a running timer checks it on each
     * tick and cancels itself, so the UI freezes at the last tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left by back, next or the close dialog, so a still-running
     * timer stops instead of firing onFinish and opening M2 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last processed tick; the resume button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Raised by onStop only when the count was running, so onStart resumes just the counts that
     * the system interrupted and leaves user pauses alone.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Subscription flags live in their own private file, separate from the default preferences
     * that hold the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key reads as false, so a user with no stored purchase is treated as unsubscribed
     * and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Filled from resources in onCreate; ejercicio0Name is spoken when going back to M1,
     * ejercicioName when moving forward or when the count ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Wires every button before starting the first timer, since the timer's callbacks and the
     * buttons share the flags and timeRemaining.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z04);
        ejercicioName = getResources().getString(R.string.z05);
        ejercicioDesc = getResources().getString(R.string.Desc_z05);
        ejercicioGif = "z05.gif";
        ejercicioVideo = "nRtDrd__ibI";

    TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read the exception is swallowed and the screen runs without an
        // animation.
        try {
        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException ignored) {
    }

    ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_20);

    // Final copies let the anonymous click listener below capture the values.
    final String title = ejercicioName;
    final String description = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;

    LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the count before opening the detail screen; it does not resume on return, so the
        // user has to press the resume button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        }
    );

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads; with it false the banner is set
        // up, with it true the banner is hidden.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {setUpBottomBanner();}

    TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" whistle and "voz" voice switches, both read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is in seconds; 40 gives a 40000 ms countdown.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int product is widened to long; 40 * 1000 = 40000 ms.
        long millisTotal = duration * 1000;

    ImageView buttonVideo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonVideo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases20NoEquip(P2.this);
            }
        });

    // Created with a 100 ms tick interval and started at once when the screen is built.
    countDownTimer = new CountDownTimer(millisTotal, 100){
        @Override
        public void onTick(long millisUntilFinished) {
            // Cancelling from inside the tick means a pause takes effect on the next tick, leaving
            // timeRemaining at the last running value.
            if (isPaused || isCanceled) {
                cancel();
            } else {
                // Integer division shows whole seconds, so 39950 ms displays as 39.
                textView.setText(String.valueOf((millisUntilFinished / 1000)));

                // millisUntilFinished / (duration * 10) yields a percentage: with 40 s, 40000 /
                // 400 = 100 at the start, 20000 / 400 = 50 halfway, and 0 at the end.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }
        }
        @Override
        public void onFinish() {
            if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
            if (sharedPref.getBoolean("voz", true)) { String speak = ejercicioName; ttsManager.initQueue(speak); }
            progressBar.setProgress(0);
            Intent intent = new Intent(P2.this, M2.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity, so back navigation from M2 does not return here.
            finishAffinity();
        }
    }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Closing only opens the confirmation dialog and pauses; leaving happens in the dialog's
        // exit button.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { P2 view = P2.this; new DialogCerrarRutina(P2.this); gifImageView.stopAnimation(); isPaused = true; }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); isPaused = true;
                // Shares a plain-text store link through the system chooser after pausing the
                // count.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(share, "Share with"));
                }
        });

    ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume speaks its phrase when voice is on, restarts the animation and clears
                // both flags before building a fresh timer.
                if (sharedPref.getBoolean("voz", true)) { String speak = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(speak);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs only for what was left at the last tick, so pause and resume
                // do not reset the 40 seconds.
                long millisTotalRest = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so the display, progress and
                // transition to M2 behave identically after a resume.
                countDownTimer = new CountDownTimer(millisTotalRest, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) { String speak = ejercicioName; ttsManager.initQueue(speak); }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

    ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer itself; the next tick sees isPaused and cancels.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) { String speak = getResources().getString(R.string.sn_pause); ttsManager.initQueue(speak);}
            }
        });

    ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops at its next tick and cannot reach onFinish
                // after this screen has moved to M1.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { String speak = ejercicio0Name;ttsManager.initQueue(speak);}
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M2 the same way back goes to M1, marking the timer as paused and
                // cancelled first.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {String speak = ejercicioName; ttsManager.initQueue(speak);}
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** Interstitial Ad */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads an ad each time one is closed, and the first load starts right
        // away, so an ad can be ready when the close dialog's exit button calls show.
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
     * Restarts the GIF on every start; only when onStop interrupted a running count does it press
     * the resume button, which also speaks the resume phrase.
     */
    @Override protected void onStart() { super.onStart();  gifImageView.startAnimation(); if (resumeOnStart) { resumeOnStart = false; findViewById(R.id.continuar).performClick(); } }
    /**
     * A count already paused or cancelled is left as is; a running one is paused and cancelled
     * directly, since no further tick will arrive while stopped.
     */
    @Override protected void onStop() { super.onStop(); if (!isPaused && !isCanceled) { resumeOnStart = true; isPaused = true; countDownTimer.cancel(); } gifImageView.stopAnimation(); }
    /**
     * The system back action opens the same confirmation dialog as the close button instead of
     * finishing at once.
     */
    @Override public void onBackPressed() { new DialogCerrarRutina(P2.this); gifImageView.stopAnimation(); isPaused = true; }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads the interstitial into
     * mInterstitialAd.
     */
    private void requestNewInterstitial() {
        final String TEST_DEVICE_ID = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(TEST_DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Loads the bottom banner with the same test-device request; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        final String TEST_DEVICE_ID = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(TEST_DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdClosed() {}
            @Override public void onAdLoaded() {}
        });

    }
    /**
     * The banner is forwarded the activity's resume, pause and destroy events; the null checks
     * cover a banner not yet looked up.
     */
    @Override public void onResume() { super.onResume(); if (mBottomBanner != null) {mBottomBanner.resume(); }}
    @Override public void onPause() { super.onPause(); if (mBottomBanner != null) {mBottomBanner.pause(); }}
    @Override public void onDestroy() { super.onDestroy(); if (mBottomBanner != null) {mBottomBanner.destroy(); }}


    /**
     * Confirmation dialog for leaving the routine; building an instance shows it immediately, so
     * callers only call the constructor.
     */
    private class DialogCerrarRutina {

        /** Dialog cerrar rutina */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // leaving the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { dialog.dismiss(); }
            });
            // Exit opens Cl20Act, shows the interstitial only when the monthly flag is false,
            // marks the count cancelled so it stops, and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
             public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Cl20Act.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                            }
                        }
                    }
                    else {mInterstitialAd.show();}
                    // Setting isCanceled as well as the earlier isPaused keeps any remaining tick
                    // from running onFinish and opening M2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only dismisses the dialog; the count stays paused until the resume button
            // is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });
            dialog.show();
        }
    }
}
