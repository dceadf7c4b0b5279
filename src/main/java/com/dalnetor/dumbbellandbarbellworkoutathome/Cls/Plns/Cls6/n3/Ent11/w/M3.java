/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down 40 seconds on a label and a progress bar, and then moves on to P4. Each countdown
 * timer checks the shared isPaused and isCanceled flags on every 100 ms tick and cancels itself
 * when either is set, so the buttons only flip flags while timeRemaining keeps the last ticked
 * value for a later resume. onStop and onStart pause the countdown and resume it by replaying the
 * continue button's click. Spoken cues and a whistle depend on the "voz" and "pito" preferences,
 * and ads show only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;


public class M3 extends AppCompatActivity {
    /**
     * Store for the subscription flags, kept apart from the default preferences that hold the
     * sound toggles; mode 0 is a private file.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Sent as the test device on both banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Loaded at the end of onCreate and reloaded after each close, so the next show has a fresh
     * ad.
     */
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    /**
     * Default preferences; "voz" and "pito" are read with a default of true, so speech and whistle
     * stay on until set otherwise.
     */
    private SharedPreferences sharedPref;

    /**
     * Set once in onCreate; ejercicioNext is only used in spoken announcements when moving
     * forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds, also used as the divisor that scales remaining milliseconds to
     * a 0–100 progress value.
     */
    private int duration;
    /**
     * Read by every timer tick: when either is true the running timer cancels itself on its next
     * tick instead of being cancelled directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, the start value for the timer built by the continue
     * button; stays 0 until the first tick.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the store is updated.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused stops the countdown on its next tick, so it stays frozen while
                // the dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(M3.this);
            }
        });

        ejercicioName= getResources().getString(R.string.z38);
        ejercicioDesc= getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext= getResources().getString(R.string.z39);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory; on IOException the view stays without animation while
        // the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video.
                Intent Act2 = new Intent(M3.this, DetailActCls.class);
                Act2.putExtra("titulo", title);
                Act2.putExtra("desc", desc);
                Act2.putExtra("gif", gif);
                Act2.putExtra("video", video);
                startActivity(Act2);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Forty seconds, giving 40 * 1000 = 40000 ms for the first timer below.
        duration = Integer.parseInt("40");

        // Only the monthly flag decides: when true the banner is hidden and the nested checks
        // repeat the same hiding; when false a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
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

                // Cancels any earlier timer first so that two timers never tick at once and write
                // timeRemaining in turn.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time: paused at 23400 ms, the new timer shows 23 and sets
                // progress 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            // Integer division floors, so 39999 ms is shown as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms
                            // gives 50, below 400 ms gives 0.
                            int progresss = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progresss);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "continue" cue is spoken only when the voz preference is on or unset.
                if (sharedPref.getBoolean("voz", true)){
                    final String audioVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(audioVoz);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; it stops on its next tick, within about 100 ms,
                // keeping the last timeRemaining.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    final String audioVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(audioVoz);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer, which keeps running after finish(), cancels on
                // its next tick instead of reaching onFinish and opening P4 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String audioVoz= getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(audioVoz);
                }

                // Opens P3 with no transition animation and finishes this screen so it does not
                // stay on the back stack.
                Intent intent= new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    // Announces the next exercise name before leaving for P4.
                    final String audioVoz= getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(audioVoz);
                }

                Intent intent= new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens over a paused countdown; it only resumes through the continue
                // button.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView button2 = (ImageView) findViewById(R.id.buttonShare);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the store link through a system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String share= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it empties toward the opposite end as the
        // value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the listeners are registered, which only matters if a speech call comes
        // first; the listeners use it only when tapped.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        // The first run starts as soon as onCreate runs, counting from 40000 ms with 100 ms ticks.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progresss = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progresss);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after every close so a later exit can show another interstitial.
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
        // Also runs right after onCreate, where resumeOnStart is still false and only the GIF
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue listener, so resuming builds a new timer from timeRemaining and
            // speaks the same cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused stays paused after returning; only a running one
        // is marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks for confirmation through the close
        // dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the dialog; the object is not kept or used afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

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
                public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Leaving opens Clase6Nivel3Entreno11 and then finishes this screen.
                    Intent dial= new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class);
                    startActivity(dial);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // calls do not change the outcome.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // isCanceled makes the still-running timer cancel on its next tick, so it
                    // never reaches onFinish after this screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                // Only dismisses: isPaused stays true, so the countdown remains stopped until the
                // continue button is tapped.
                dialog.dismiss();
            }
        });

        dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Forced to 0 because the last tick can arrive up to 100 ms before the end and leave a
        // small value on the bar.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            // The cue names the next exercise, matching the manual right-arrow path.
            final String audioVoz= getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(audioVoz);
        }

        // Same destination as the right arrow: P4 without animation, then this screen finishes.
        Intent intent= new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Banner request marked with the test device; the listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate before these lifecycle calls; the null check guards
        // only against that reference being absent.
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

        // Each call builds a new request, used both for the first load and after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
