/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF read from assets, counts down twenty seconds on a text label and a progress bar, then opens
 * the next step screen. The isPaused and isCanceled flags are shared by the click handlers, the
 * lifecycle callbacks and the timer callbacks: setting either one makes the next tick cancel the
 * timer. The continue button then builds a new timer from the last ticked remaining time. Voice
 * prompts and a whistle depend on default preferences, and ads depend on a stored subscription
 * flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.Clase6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.DialogInfoClases6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate; it is also the divisor that scales
     * remaining milliseconds into the progress bar's range.
     */
    private int duration;
    /**
     * Set by every control that stops the countdown; a running timer sees it on its next tick and
     * cancels itself, so a pause takes effect at that tick rather than at once.
     */
    private boolean isPaused=false;
    /**
     * Set when leaving for another step or closing the routine, so a timer that is still scheduled
     * stops updating the views.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Name of the preferences file that holds the subscription flags, separate from the default
     * preferences used for the voice and whistle switches.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a device with no saved subscription counts
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false); }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously, so the value is stored before the method returns.
        getPreferenceEditObject().putBoolean(key, value).commit(); }


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Filled once in onCreate and reused by the detail screen, the voice prompts and the countdown
     * finish.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    /**
     * Confirmation shown when the user tries to leave the routine; the constructor builds and
     * shows the dialog itself, so creating an instance is all a caller needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog  = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog and leaves the countdown paused, as
            // the caller set it.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView mCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { dialog.dismiss(); }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Leaving returns to the routine's overview screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));
                    // The interstitial is shown only when the monthly flag is false; the inner
                    // checks do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled before finishing, so a pending tick does not
                    // touch the views of a finishing activity.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait locked, rotating the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView mInfoClases = findViewById(R.id.buttonInfoClases);
        mInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The info dialog opens over a stopped animation and a paused countdown; only the
                // continue button restarts the countdown.
                new DialogInfoClases6Nivel2Entreno4(M7.this); } });

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView play = findViewById(R.id.image);
        play.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory because the view takes a byte array; if the asset
        // cannot be opened, the view stays empty and the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation(); }
        catch (IOException ex) { }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView btnDetail = findViewById(R.id.ejer7);
        btnDetail.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF asset name and video id
                // under the keys "titulo", "desc", "gif" and "video".
                Intent lanzar = new Intent(M7.this, DetailActCls.class);
                Bundle bundle = new Bundle();
                bundle.putString("titulo",title);
                bundle.putString("desc",desc);
                bundle.putString("gif",gifName);
                bundle.putString("video",videoId);
                lanzar.putExtras(bundle);
                startActivity(lanzar);
            }
        });

        // Default preferences hold the "voz" and "pito" switches, and both read as true when never
        // set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A duration of 20 makes the first timer run 20 * 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        // advertising banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A subscriber with the monthly flag never gets the banner loaded; everyone else gets an
        // ad request through setUpBottomBanner.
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

        ImageView accept = findViewById(R.id.continuar);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resuming clears both flags first; otherwise the new timer's first tick would see
                // them and cancel at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // timeRemaining changes only on ticks, so this resumes from the last shown value
                // rather than from the full duration.
                long time = timeRemaining;
                // Cancels any older timer so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time as a percent of the full duration:
                            // 10000 ms left of 20 s gives 10000 / (20 * 10) = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled timer stops itself here, and timeRemaining
                            // keeps the value from the last unpaused tick.
                            cancel();
                        } }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String lang = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(lang);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The voice prompt is queued before the flag is set; the pause takes effect when
                // the timer's next tick sees isPaused.
                if (sharedPref.getBoolean("voz", true)) {
                    String lang = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(lang);
                }
                isPaused = true;
            }
        });

        ImageView previousEx = findViewById(R.id.left);
        previousEx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick instead of
                // finishing and launching the next step a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the current exercise name after the pause phrase, while
                    // the next button announces the following exercise.
                    String lang1 = getResources().getString(R.string.pausa);
                    String lang2 = ejercicioName;
                    ttsManager.initQueue(lang1 + lang2);
                }

                Intent nt = new Intent(M7.this, P7.class);
                startActivity(nt);
                // A transition of 0, 0 swaps the step screens with no animation.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView nextEx = findViewById(R.id.right);
        nextEx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String lang1 = getResources().getString(R.string.pausa);
                    String lang2 = ejercicioNext;
                    ttsManager.initQueue(lang1 + lang2);
                }

                // Opens the same screen that onCountdownFinish opens when the time runs out.
                Intent nt = new Intent(M7.this, P15.class);
                startActivity(nt);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor, so the local variable is not used
                // again.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused until continue is tapped.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created in onCreate, so it exists before any click handler or timer callback can call
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20000 ms for the first run, so the progress formula starts at 20000 / (20 *
        // 10) = 100.
        long time = duration * 1000;
        // Same tick logic as the continue button's timer, but starting from the full duration.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                } }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is loaded in advance so the leave button in the close dialog can show
        // it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each close requests a new ad, so a later show has a fresh one to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when when interstitial ad is closed.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            // The flag is cleared before performClick, which runs the continue handler and
            // rebuilds the timer from timeRemaining.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a countdown the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the same dialog as the close button instead of
        // leaving directly.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from the onFinish of either timer: it empties the bar, plays the whistle if "pito" is
     * on, announces the next exercise if "voz" is on, then opens the next step and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String lang1 = getResources().getString(R.string.pausa);
            String lang2 = ejercicioNext;
            ttsManager.initQueue(lang1 + lang2);
        }

        startActivity(new Intent(this, P15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Each request registers DEVICE_ID as a test device.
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
     * The banner is resumed and paused with the activity, including for subscribers whose banner
     * is hidden and never loaded.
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

    /**
     * Destroying the banner with the activity releases its ad resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a new ad into the single shared interstitial; it is called once from onCreate and
     * again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
