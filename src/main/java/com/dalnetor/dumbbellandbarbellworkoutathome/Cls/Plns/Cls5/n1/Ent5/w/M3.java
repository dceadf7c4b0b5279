/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise title, a looping GIF
 * from assets and a 40-second countdown with a progress bar, then whistles, speaks and moves on to
 * the next step. The pause, continue, previous, next, close and back controls coordinate through
 * the shared isPaused, isCanceled and timeRemaining fields. Each running timer cancels itself on
 * its next tick once either flag is set, and a resume builds a fresh timer from the saved
 * remaining time. Subscription flags in a named preferences file decide whether ads appear, while
 * the default preferences hold the voice and whistle settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Names used in this class for SharedPreferences
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Test device for ad requests
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Timer variables
     */
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left, truncated, so 39950 ms left is displayed as 39.
     */
    private TextView textView;
    /**
     * Shared preference instance
     */
    private SharedPreferences sharedPref; // config
    /**
     * Hidden when the monthly subscription flag is true, otherwise loaded in setUpBottomBanner;
     * the lifecycle callbacks below resume, pause and destroy it.
     */
    private AdView mBottomBanner;
    /**
     * Loaded in onCreate and reloaded after every close, so the exit dialog can show it when the
     * user is not subscribed.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so a zero value
     * would break the tick arithmetic.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * GIF ImageView
     */
    private GifImageView gifImageView;
    /**
     *  Para boton de informacion y especificacion
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following step, spoken when this step ends or the user skips forward.
     */
    String ejercicioNext;

    /**
     * Set by every control that stops the countdown; a running timer checks it on each tick and
     * cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by previous, next or exit; like isPaused it stops a running timer, and
     * onStop reads both flags to tell whether a countdown is still live.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, saved on every tick so the continue button can start a new timer where
     * the last one stopped; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when a live countdown is interrupted, so onStart resumes it automatically
     * exactly once.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the named preferences file in private mode (0); subscription flags live here, apart
     * from the default preferences used for the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored purchase state counts
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set orientation mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown through the shared flag; the user resumes
                // it with the continue button.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel1Entreno5(M3.this);
            }
        });

        ejercicioName = M3.this.getResources().getString(R.string.z78);
        ejercicioDesc = M3.this.getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = M3.this.getResources().getString(R.string.z01);

        //========================Imagen y Nombre del entrenamiento=========================
        ImageView imgView = findViewById(R.id.image);
        imgView.setImageResource(R.drawable.clases_05);
        TextView titleText = findViewById(R.id.titulo);
        titleText.setText(ejercicioName);
        //========================Imagen y Nombre del entrenamiento=========================

        //========================El imageview para mostrar el gif=========================
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset cannot be read, the
        // empty catch leaves the screen running without animation.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ex){}
        //========================El imageview para mostrar el gif=========================

        //========================Para boton de informacion y especificacion=========================
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView img3 = findViewById(R.id.ejer3);
        img3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                //*****pass detail desc*****//
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                //*****pass detail desc*****//
                M3.this.startActivity(intent);
            }
        });
        //========================Para boton de informacion y especificacion=========================

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // timer duration
        String durationStr = "40";
        // With 40 seconds, the first timer runs for 40000 ms.
        duration = Integer.parseInt(durationStr);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden exactly when the monthly flag is true; otherwise the banner ad is
        // requested.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before starting, because a timer created while either flag is
                // set would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // Cancels any earlier timer so two countdowns never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved timeRemaining; a pause at 25300 ms resumes showing 25
                // seconds with progress 25300 / 400 = 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long milliSecLeft) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(milliSecLeft / 1000));
                            // Divides the milliseconds by duration * 10, which gives 40000 / 400 =
                            // 100 at the start of a full run and 0 at the end.
                            int progress = (int) (milliSecLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=milliSecLeft;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice setting counts as on when it was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String info = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(info);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String info = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(info);
                }
                // Only the flag is set here; the running timer cancels itself on its next tick and
                // keeps timeRemaining from its last tick.
                isPaused=true;
            }
        });

        ImageView ejercicioAnterior = findViewById(R.id.left);
        ejercicioAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the live timer cancels on its next tick
                // instead of running onCountdownFinish and opening P4 after this screen has moved
                // to P3.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String info = getResources().getString(R.string.pausa)+ ejercicioName;
                    ttsManager.initQueue(info);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Zero animation resources make the switch to the neighbouring step instant, and
                // finish removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ejercicioSiguiente = findViewById(R.id.right);
        ejercicioSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String info = getResources().getString(R.string.pausa)+ ejercicioNext;
                    ttsManager.initQueue(info);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog class shows it at once; the countdown is paused and
                // stays paused if the user dismisses the dialog.
                DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Builds a plain-text send intent carrying the store listing link and lets the
                // user choose the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains toward the opposite side as the progress value falls.
        progressBar.setRotation(180);
        // text view for countdown seconds
        textView = (TextView) findViewById(R.id.timer);

        // Created inside onCreate, so it exists before any click handler or timer callback can
        // speak through it.
        ttsManager = new TTSManager();//init the TTSManager
        ttsManager.init(this);
        // duration in milliseconds, ticking every 100 ms
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long milliSecLeft) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(milliSecLeft / 1000));
                    int progress = (int) (milliSecLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=milliSecLeft;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        //AD callbacks
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloads after each close so the object holds a fresh ad for its next show.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        //Call the method to load the ads into Interstitial Ads
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        // Resumes through the continue button's own handler, which reuses its timer restart and
        // spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is stopped and marked for resume; a countdown the user paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly as well as flagged, so it stops at once rather than on its next
            // tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Called by whichever timer reaches onFinish. It resets the bar, plays the whistle and speaks
     * the next name when each setting is on (both default to on). It then replaces this screen
     * with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String info = getResources().getString(R.string.pausa)+ ejercicioNext;
            ttsManager.initQueue(info);
        }
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    /**
     * The constructor builds and shows a cancelable, untitled dialog with a transparent
     * background, so callers need not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves the countdown paused; the continue button on the screen
                    // resumes it.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes every activity in this task, then starts C5N1E5 as the new screen.
                    M3.this.finishAffinity();
                    M3.this.startActivity(new Intent(M3.this.getApplicationContext(), C5N1E5.class));
                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so a timer still ticking cannot reach
                    // onCountdownFinish.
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

    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device; the listener set below
        // has empty callbacks.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner while the screen is not in the foreground; onResume restarts it.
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
     * This method is to load the ads into the interstitial ads.
     */
    private void requestNewInterstitial() {

        // Builds a fresh request on each call, which happens once from onCreate and again after
        // every interstitial close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }
}
