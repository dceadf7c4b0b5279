/*
 * Runs one timed 40-second exercise step: it shows an animated GIF from assets, counts down on a
 * text view and a progress bar, and then moves on to the next screen (M14). The timer callbacks
 * read the shared isPaused and isCanceled flags on every tick, and the buttons, lifecycle methods
 * and exit dialog interrupt the countdown by setting those flags. Continue rebuilds the timer from
 * timeRemaining. Left and right jump to M13 or M14. Spoken prompts and a whistle depend on the
 * "voz" and "pito" flags in default preferences. Ads are shown only when the monthly subscription
 * flag stored in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when stepping back to M13, while the other four fields describe
     * this step and are passed to the detail screen.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by every interruption (info, share, pause, close, back, stop), and the running timer
     * cancels itself on its next tick once it sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through left, right or the exit dialog, so onStop does not schedule
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a running tick, and the starting point for
     * the timer that continue rebuilds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes only countdowns
     * that the user did not pause.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the step in seconds, used for the total time and for scaling the progress value.
     */
    private int duration;

    /**
     * Subscription flags live in this named store, apart from the default preferences that hold
     * the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request builder in this class as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //ID para AD para Real Device
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //Subscription
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //Shared Pref
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call returns a fresh editor, so a put must be committed on the same returned
        // object.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //Check item purchase
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    //update subscribed value from preference
    public void saveSubscribeItemValueToPref(String itemId, boolean isPurchased) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(itemId, isPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mButtonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(P14.this);
            }
        });

        // z45 names the previous exercise, and it is announced when the left button goes back to
        // M13.
        ejercicio0Name = getResources().getString(R.string.z45);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the GIF view stays empty and the countdown still starts
        // below.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){

        }

        ImageView mImageMark = findViewById(R.id.ejer14);
        mImageMark.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with colorRojo.
        mImageMark.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Image
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        //Info Ejercicio
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested checks only hide
        // it again; with the monthly flag false the banner is loaded.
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


        //Pausa
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // "pito" and "voz" are read from here and count as enabled when they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Tiempo
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50
                    // and 399 ms gives 0, which maps the remaining time onto a 0–100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel takes effect at the next tick, so timeRemaining can lag
                    // behind by up to one tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On completion the whistle and the next exercise's name are played according to
                // the settings, and the bar is zeroed before switching screens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textEntrenamiento = ejercicioName;
                    ttsManager.initQueue(textEntrenamiento);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M14 does not return here. The left and right buttons use finish() instead.
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows immediately. Pausing here keeps the countdown stopped while the
                // dialog is open, and its Continue and close buttons only dismiss it, so the timer
                // stays paused until the continue button on the screen is pressed.
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //buttonShare
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the chooser opens means onStop finds isPaused already set, so the
                // countdown is not resumed automatically on return.
                gifImageView.stopAnimation();
                isPaused = true;
                // share intent
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken resume prompt is queued before the timer restarts.
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textWeiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so the new timer's ticks are not cancelled immediately.
                isCanceled = false;
                // The old timer is cancelled first so two timers cannot both drive the text, the
                // bar and onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer restarts from the last recorded value. For example, paused at 12300
                // ms, it resumes showing "12" with the bar at 12300 / 400 = 30, and because
                // duration is unchanged the bar keeps its original scale.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        // Mirrors the first timer's onFinish, so a resumed countdown ends the same
                        // way.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textEntrenamiento = ejercicioName;
                            ttsManager.initQueue(textEntrenamiento);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here, and the running timer cancels itself on its next
                // tick, which preserves timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPausa);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer stops on its next tick and onStop does not
                // arm a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textEntrenamiento = ejercicio0Name;
                    ttsManager.initQueue(textEntrenamiento);
                }

                // Goes back to the previous exercise screen, M13, with the transition animation
                // turned off.
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to M14, announcing this step's
                // exercise name as onFinish does, but without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textEntrenamiento = ejercicioName;
                    ttsManager.initQueue(textEntrenamiento);
                }

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Anuncio Completo
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id)); //Real Ad
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // After an interstitial closes, a new one is requested so that a later show() has
                // an ad to display.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation is restarted every time the activity becomes visible, while the
        // countdown restarts only if onStop interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick reuses the continue handler, which also plays the
            // spoken resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is captured. The timer is cancelled directly here
        // instead of waiting for the next tick to see the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the exit confirmation and pauses the
        // countdown.
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Request New Ad
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //bottom ad banner setup and request
    private void setUpBottomBanner() {
        // Loaded only when the monthly flag is false. The listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Keeps the banner in step with the activity lifecycle. The null checks cover the case
        // where onCreate did not reach the banner lookup.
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
     * An instance exists only for its constructor, which builds and shows the exit dialog. Outer
     * fields and methods are reached through the enclosing P14.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means that back or an outside tap simply dismisses the dialog, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView mButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            mButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens C5N3E14 and then, unless the monthly flag is true, shows the
                    // interstitial on top. The nested checks beneath the monthly flag do nothing
                    // with their result.
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stops the paused timer from being resumed by onStart or onStop
                    // while this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
