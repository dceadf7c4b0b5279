/*
 * Runs one timed exercise step. It shows an animated GIF from the app's assets, counts down 40
 * seconds with a number and a progress bar, and can speak cues and play a whistle depending on
 * settings; when time runs out it moves on to P4. The isPaused and isCanceled flags are shared by
 * the buttons, the dialog and the timer callbacks: the buttons only set the flags, and the running
 * timer cancels itself on its next tick. Resuming builds a new timer from the last remaining time
 * the old one recorded. Subscription flags kept in a separate preferences file decide whether the
 * banner and the interstitial ad appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the step in seconds. It sets the first timer's start value and is also the divisor
     * used to turn remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back. The timer does not stop at once: its next onTick
     * sees the flag and cancels.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the step, so a pending tick cancels instead of updating views that
     * are about to be finished.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the UI; the continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer timer;
    /**
     * Marks that onStop paused a running countdown, so onStart resumes only in that case and not
     * when the user had paused it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the timer rebuild and the spoken
            // cue are the same as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets paused here; if the user had already
        // paused, resumeOnStart stays false and the step stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            timer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit dialog; the dialog shows itself from
        // its constructor, so the reference is not needed afterwards.
        M3.DialogCerrarRutina dialog = new M3.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit dialog. Closing or cancelling only dismisses it, so the countdown
     * stays paused until continue is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button accept = dialog.findViewById(R.id.buttonSalir);
            Button cancel = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving goes to C1ActM2. The ad below is shown only when none of the three
                    // subscription flags is true.
                    startActivity(new Intent( getApplicationContext(), C1ActM2.class));
                    // Subscribers never see the interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step as abandoned so a pending tick cancels the timer before
                    // finish() takes effect.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Data for the current exercise, filled in onCreate from string resources and the asset name,
     * and used for the title, the detail screen and spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z56);
        ejercicioDesc = getResources().getString(R.string.Desc_z56);
        ejercicioGif  = "z56.gif";
        ejercicioVideo = "PefclAK8zFk";
        ejercicioNext = getResources().getString(R.string.z59);

        ((ImageView)  findViewById(R.id.image)).setImageResource(R.drawable.clases_01);
        ((TextView)  findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // Loads the whole GIF asset into memory as bytes for the view. If the asset cannot be
        // read, the exception is caught and the step runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the info click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)  findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout)  findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF asset name and video id
                // as extras.
                Intent intent = new Intent( M3.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // The default preferences hold the "voz" (spoken cues) and "pito" (whistle) settings, both
        // read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds. With this value the progress divisor is 40 * 10 = 400, so 40000 ms maps to
        // 100 and 20000 ms maps to 50.
        duration = Integer.parseInt("40");

        ((ImageView)  findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before the dialog is constructed; nothing here resumes the timer
                // afterwards.
                DC1ActM2 dc1 = new DC1ActM2(M3.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((ImageView)  findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused  = false;
                isCanceled = false;

                // This local shadows the field, so the new timer starts from the last saved value.
                // For example, if the last tick saw 23400 ms, the timer restarts at 23400.
                long timeRemaining = M3.this.timeRemaining;
                // Tick interval in milliseconds, not a duration, despite the name.
                long durationInMs  = 100;

                // Resume always creates a new timer. Any earlier one is cancelled first so only
                // one countdown runs.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining, durationInMs) {

                    @Override
                    public void onTick(final long ms) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Shows whole seconds by integer division, e.g. 23400 / 1000 = 23.
                            textView.setText(String.valueOf(ms / 1000));

                            // With duration 40, 23400 / 400 = 58 percent.
                            int progress = (int) (ms / (duration * 10));
                            progressBar.setProgress(progress);
                            M3.this.timeRemaining = ms;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                timer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String audioText = getResources().getString(R.string.sn_weiter);
                    M3.this.ttsManager.initQueue(audioText);
                }
            }
        });
        ((ImageView)  findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the timer stops on its next tick, and timeRemaining
                // keeps the last value shown.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String audioText = getResources().getString(R.string.sn_pause);
                    M3.this.ttsManager.initQueue(audioText);
                }
                isPaused  = true;
            }
        });
        ((ImageView)  findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick that is already queued cancels the timer instead
                // of touching views while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNextVoz = getResources().getString(R.string.pausa);
                    String ejerciceiNombre = M3.this.ejercicioName;
                    // The "pausa" string followed by the current exercise name, with nothing in
                    // between; the right button and the timer's finish speak the next exercise
                    // name instead.
                    M3.this.ttsManager.initQueue(ejercicioNextVoz +""+ ejerciceiNombre );
                }
                Intent intent2 = new Intent(M3.this, P3.class);
                startActivity(intent2);
                // Zero animation ids switch to P3 without a transition; finish() drops this step
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ((ImageView)  findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused  = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNextVoz = getResources().getString(R.string.pausa);
                    final String ejerciceiNext = ejercicioNext;
                    M3.this.ttsManager.initQueue(ejercicioNextVoz+""+ ejerciceiNext );
                }
                // Same path as the timer finishing: go straight to P4.
                Intent intent2 = new Intent(M3.this, P4.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ((ImageView)  findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                M3.DialogCerrarRutina dcr = new M3.DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ((ImageView)  findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the step and shares a plain-text store address built from this package
                // name through the system chooser.
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill runs from the opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // Created after the listeners are attached, which is fine because those listeners only use
        // it when clicked after onCreate returns; this includes the performClick in onStart.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms. The field timeRemaining stays 0 until the first tick updates it.
        final long timeRemaining =  duration * 1000;
        final long durationInMs = 100;

        // The first countdown. Its callbacks are the same as the ones the continue button builds,
        // so a change to one should be made to both.
        timer = new CountDownTimer(timeRemaining, durationInMs) {

            @Override
            public void onTick(final long ms) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(ms / 1000));

                    int progress = (int) (ms / (duration * 10));
                    progressBar.setProgress(progress);

                    M3.this.timeRemaining = ms;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        timer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Once an interstitial is closed, another is loaded so the next call to show() has an ad
        // to use.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
        // The first load starts in onCreate, well before the exit dialog can call show().
        requestNewInterstitial();
    }

    private void onCountdownFinish() {
        // The last tick may have left the bar above zero, so it is cleared here.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String ejercicioNextVoz = getResources().getString(R.string.pausa);
            final String ejerciceiNext = ejercicioNext;
            // Announces the next exercise as the "pausa" string joined to its name, then moves to
            // P4 the same way as the right button.
            M3.this.ttsManager.initQueue(ejercicioNextVoz+""+ ejerciceiNext );
        }

        Intent intent2 = new Intent(M3.this, P4.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Passed to addTestDevice on both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Loads a banner for users with no subscription; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final com.google.android.gms.ads.AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Null checks let these lifecycle calls pass through to the banner only once onCreate has
        // set it; a hidden banner still receives them.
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
     * Each call builds a new request; it runs once in onCreate and again after each interstitial
     * closes.
     */
    private void requestNewInterstitial() {

        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode. This file holds only subscription flags, separate from the
        // default preferences that hold the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        final SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        // Each call returns a new editor, so a change must be committed on the same object it was
        // made on.
        return pref.edit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    public boolean getSubscribeItemValueFromPref(final String itemId) {
        // A missing key reads as false, so a user with no stored flag is treated as not subscribed
        // and sees ads.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(final String itemId, final boolean isSubscribed) {
        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(itemId, isSubscribed).commit();
    }
}
