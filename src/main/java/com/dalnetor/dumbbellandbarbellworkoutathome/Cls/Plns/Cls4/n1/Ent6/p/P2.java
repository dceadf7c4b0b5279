/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and an animated
 * GIF from assets, and counts down 40 seconds on a text view and a progress bar. Pause, continue,
 * close and back all share the isPaused, isCanceled and timeRemaining fields. A paused timer stops
 * on its next tick, and continue rebuilds the timer from the last saved remaining time. When the
 * countdown ends, or the right arrow is pressed, the activity moves on to M2, and the left arrow
 * goes to M1. Subscription flags in a private preference file decide whether the banner and
 * interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Name of the app-private preference file (mode 0) that holds one boolean per subscription
     * item id; the sound and voice settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the item id has never been stored, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, purchased);
        editor.commit();
    }

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;

    private TTSManager ttsManager = null;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share, close and back actions; any running timer checks it on each
     * tick and stops itself once it is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a tick that was not paused; continue restarts
     * the countdown from this value, so it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so returning to the screen resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel1Entreno6(P2.this);

            }

        });




        // Fixed data for this step: the previous step's name (spoken by the left arrow), this
        // exercise's name, description, GIF asset and the video value passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";


        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the GIF view takes raw bytes; if the asset
        // cannot be opened, the exception is swallowed and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView image1 = (ImageView) findViewById(R.id.ejer2);
        image1.setImageResource(R.drawable.ic_ejercicios);
        image1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        // Final locals let the anonymous listener below capture the values held at this point.
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;

        LinearLayout info=(LinearLayout)findViewById(R.id.info);

        // Pauses the step and opens the detail screen with the title, description, GIF name and
        // video under the keys that DetailActCls reads.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }

        });




        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the two nested checks
        // find; only when it is false is a banner ad requested.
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


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // The "pito" and "voz" settings read below both default to true when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length in seconds; the timer below takes 40 * 1000 = 40000 ms and ticks every 100
        // ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as the progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown; the continue button builds an identical timer with a shorter start,
        // so any change to tick or finish behaviour must be made in both places.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {



                // The shown seconds truncate, so 39999 ms shows 39. The progress divisor is
                // duration * 10 = 400: 40000 ms gives 100 and 20000 ms gives 50.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress runs from 100 at the full duration down to 0
                    int secondsRemaining = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(secondsRemaining);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Pausing does not stop the timer directly; the next tick sees the flag and
                    // cancels it, leaving timeRemaining at the last running tick's value.
                    cancel();
                }
            }

            // On completion it plays the whistle and speaks the exercise name if those settings
            // allow, then opens M2 with no transition animation.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = ejercicioName;
                    ttsManager.initQueue(sentence);

                }

                progressBar.setProgress(0);
                final Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's stacked activities, so back from M2 does not
                // return to this step.
                finishAffinity();

            }

        }; countDownTimer.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // Opens the exit confirmation and pauses the step; the timer stops on its next tick.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new DialogCerrarRutina(P2.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }

        });


        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);

        // Pauses the step before opening the system share chooser with a plain-text message.
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes after any pause. It is also what onStart triggers through performClick, so it
        // speaks the resume phrase there too when voice is on.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String cc = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cc);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the old timer is cancelled so the new one starts exactly where the
                // last running tick left off; for example, a pause at 12300 ms restarts with 12300
                // ms.
                long remainingTimeInMillis = timeRemaining;

                // Cancelling first avoids two timers updating the same views and both launching M2
                // when they finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration * 10, so a resumed timer keeps the
                // same scale: 12300 ms shows progress 30.
                countDownTimer = new CountDownTimer(remainingTimeInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int secondsRemaining = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(secondsRemaining);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sentence = ejercicioName;
                            ttsManager.initQueue(sentence);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                };
                countDownTimer.start();
            }

        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the pause flag, stops the GIF and speaks the pause phrase; the timer keeps
        // running until its next tick cancels it.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String cc = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cc);
                }

            }

        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Previous-step navigation: setting both flags makes any pending tick cancel the timer
        // before it can reach onFinish, then M1 opens and only this activity finishes.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = ejercicio0Name;
                    ttsManager.initQueue(sentence);
                }

                final Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skips to M2 the same way onFinish does, but uses finish() rather than finishAffinity(),
        // so earlier activities in the task stay.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = ejercicioName;
                    ttsManager.initQueue(sentence);
                }

                final Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });



        // The interstitial is created for every user and loaded at the end of onCreate; the close
        // dialog shows it only when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources()
                .getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close so a fresh ad is ready the next time it is shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

    }


    /**
     * The GIF restarts on every start even if the step is paused. The saved countdown resumes only
     * when onStop flagged it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();

        // The flag is cleared before the click so the resume runs once per stop/start cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is cancelled and marked for resume; a paused
        // or cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }





    /**
     * Back opens the same exit confirmation as the close button instead of leaving the activity.
     */
    public void onBackPressed() {



        new DialogCerrarRutina(P2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows the exit confirmation as soon as it is constructed, so callers only create
     * it and never keep a reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button button1 = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button button2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }

            });

            // Leaves the workout: it clears the task, reopens the C4N1E6 screen and sets
            // isCanceled so any timer tick still pending cancels itself.
            button1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    finishAffinity();

                    final Intent intent = new Intent(getApplicationContext(), C4N1E6.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true, the nested lookups have no effect on what happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    }else {

                        mInterstitialAd.show();

                    }

                    isCanceled = true;

                }

            });

            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }

            });

            dialog.show();

        }

    }




    /**
     * Loads a banner ad with DEVICE_ID registered as a test device; called only when the monthly
     * subscription flag is false.
     */
    private void setUpBottomBanner() {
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
     * Forwards the activity lifecycle to the banner view; the null check covers the case where
     * onCreate never assigned it.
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
     * Shared by the first load in onCreate and the reload after each close, both registering the
     * same test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
