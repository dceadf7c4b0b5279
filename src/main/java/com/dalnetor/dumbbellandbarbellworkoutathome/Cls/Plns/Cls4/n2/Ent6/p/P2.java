/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise name and an animated
 * gif from assets, counts down 40 seconds on a progress bar and a text view, then whistles and/or
 * speaks and moves on to M2. The pause, resume, previous (M1), next (M2), info, share and close
 * controls all coordinate through the shared isPaused, isCanceled and timeRemaining fields.
 * Pausing does not stop the timer directly: the running timer cancels itself on its next tick, and
 * resume builds a fresh timer from the last remaining time. onStop and onStart use resumeOnStart
 * to halt and later restart a countdown that was running. Subscription flags in the MyPrfDB
 * preference file decide whether the banner is shown, and the close dialog can leave the routine
 * for C4N2E6, possibly showing an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    // Device ID for admob test ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Spoken by the left button before returning to M1; the remaining exercise fields describe
     * this step and are sent as extras to DetailActCls.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // text to speech
    private TTSManager ttsManager = null;

    //Admob Bottom Banner
    private AdView mBottomBanner;

    //Admob interstitial
    private InterstitialAd mInterstitialAd;
    /**
     * This file holds only the subscription flags and is opened in mode 0 (private); the sound and
     * voice switches live in the default preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default app preferences; the "pito" and "voz" booleans are read with a default of true, so
     * the whistle and speech stay on unless they have been stored as false.
     */
    private SharedPreferences sharedPref;
    // duration in seconds
    private int duration;

    // timer
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; the resume button
     * restarts the countdown from this value rather than from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart knows whether to resume
     * automatically or keep waiting for the user.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Each call fetches the preference file again; no instance is cached in a field.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(P2.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(P2.PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag is treated as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit writes synchronously and blocks until the value is stored, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses like the pause button: the gif stops and the timer
        // cancels itself on its next tick, so the user must press resume afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno6(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo="SzlE8B9SV6U";
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes a byte array, so the whole asset is read into memory; a missing or
        // unreadable file is swallowed and the screen simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView dumbbelImage = findViewById(R.id.ejer2);
        dumbbelImage.setImageResource(R.drawable.ic_ejercicios);
        dumbbelImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView pesasImage = findViewById(R.id.image);
        pesasImage.setImageResource(R.drawable.clases_04);

        final String titulo = ejercicioName;
        final String desc =ejercicioDesc ;
        final String gif = ejercicioGif;
        final String video =ejercicioVideo;
        LinearLayout infoActivity = findViewById(R.id.info);
        // Opening the detail screen also sets isPaused, so the countdown does not run on while the
        // description is read; onStart later restarts the gif but not the timer.
        infoActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //check for subscribe item
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag changes the outcome here: when it is true the banner is hidden
        // whatever the other flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //load bottom banner ads
            setUpBottomBanner();
        }


        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds; both the tick math and the progress scale depend on it.
        duration=Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        //setting Text to Speech engine
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Generates a timer with a tick every 100ms
        final long duracionMil = duration*1000;
        countDownTimer = new CountDownTimer(duracionMil, 100) {
            @Override
            public void onTick(long l) {
                // Progress is milliseconds left divided by duration*10, so with 40 s the divisor
                // is 400: 40000 ms gives 100, 20000 ms gives 50. The text shows whole seconds, so
                // 39900 ms shows 39.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l; // Actualiza el tiempo restante
                }else{
                    // A pause or a navigation away only sets flags; this branch is where the
                    // running timer actually stops, and timeRemaining keeps the value from the
                    // last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On completion the whistle and the spoken name of the next exercise depend on the
                // two preferences, both on by default.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent clase3 = new Intent(P2.this, M2.class);
                startActivity(clase3);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so Back
                // from M2 does not return into this step.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog as the Back key; the countdown is paused while it is open and only
                // the resume button restarts it.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, since the chooser leaves this screen.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });



        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reanudar movimiento
                if (sharedPref.getBoolean("voz",true)) {
                    // Announces the resume when voice is enabled; onStart also triggers this
                    // through performClick, so an automatic resume is announced too.
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();

                // Reanudar el ProgressBar y el contador
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so that two timers never tick and update the
                // shared fields at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining while the progress divisor still uses
                // the full duration, so the bar continues where it stopped: with 20000 ms left it
                // resumes at 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long b) {
                        // Actualiza el ProgressBar y el tiempo restante
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(b / 1000));
                            int progress = (int) (b / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = b; // Actualiza el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same completion path as the first timer, so a resumed step ends exactly
                        // like an uninterrupted one.
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent clase3 = new Intent(P2.this, M2.class);
                        startActivity(clase3);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });



        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself on its next tick, and text and
                // progress stay frozen at the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself instead of finishing
                // later and launching M2 on top of the previous step.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    // The previous exercise's name is spoken while moving back to M1.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent clase3 = new Intent(P2.this, M1.class);
                startActivity(clase3);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike completion, so only this activity is closed.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping forward cancels the countdown the same way, then speaks this step's
                // exercise name and opens M2 directly.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent clase3 = new Intent(P2.this, M2.class);
                startActivity(clase3);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Prepare the Interstitial Ad Before Loading
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloading after each close keeps a fresh interstitial ready for the next time the close
        // dialog's exit button is pressed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad can be ready before the user ever opens the close
        // dialog.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the gif after returning from another screen. A countdown paused by onStop
        // resumes; one the user paused keeps waiting for the resume button.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume twice; the
        // click reuses the resume handler, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resumption; one already paused or
        // cancelled stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than waiting for the next tick, so no tick
            // runs while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the confirmation dialog and pauses the
        // countdown instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog; the object itself is not kept, and the buttons reach
     * the activity's fields directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog without resuming, so the countdown
            // stays paused until resume is pressed.
            dialog.setCancelable(true);
            // The window background is made transparent so the layout's own background shape is
            // the only thing drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing and continuing both only dismiss the dialog; neither restarts the timer.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The routine's activities are cleared before the entry screen C4N2E6 starts,
                    // and the interstitial is shown afterwards for users without the monthly flag.
                    finishAffinity();
                    Intent goToMainActivity = new Intent(getApplicationContext(), C4N2E6.class);
                    startActivity(goToMainActivity);
                    // In App
                    // show interstitial if the monthly subscription is not active
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //biyearlyId true
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        //monthlyId false
                        mInterstitialAd.show();
                    }
                    // Marks the step as abandoned so any timer still alive cancels itself on its
                    // next tick instead of opening M2.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // set up Bottom banner
    private void setUpBottomBanner() {
        // The test device ID makes ads served to that device test ads; the same builder pattern is
        // used for interstitials below.
        final AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);

        // Both callbacks are empty, so banner load results have no effect on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //bottomBanner Ad load successful
            }

            @Override
            public void onAdClosed() {
                //bottomBanner Ad closed
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls follow the activity's, so the ad view pauses while the screen is
        // not in the foreground and releases its resources on destroy.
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

    // Reload Interstitial
    private void requestNewInterstitial() {
        // Each reload builds a new request with the same test device; loadAd is called on the same
        // interstitial object every time.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
