/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF from assets, then counts down 40 seconds on a text view and a progress bar. When
 * the countdown ends it whistles and speaks according to the default preferences, opens M8 and
 * closes this task's activities. Most interruptions only set the shared isPaused or isCanceled
 * flags: the countdown checks them on each tick and cancels itself, while timeRemaining keeps the
 * last ticked value so the continue button can build a fresh timer from it. onStop and onStart use
 * resumeOnStart to pause and resume across visibility changes, and ads are hidden when any of
 * three subscription flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding the subscription flags; getPreferenceObject and
     * getPreferenceEditObject both open it with mode 0 (MODE_PRIVATE).
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Exercise data is set once in onCreate from string resources and literals. ejercicio0Name is
     * spoken only by the left arrow; the others feed the title, the GIF loader, the detail screen
     * and the speech at the end.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise and by onStop; a running timer reads it on
     * its next tick and cancels itself, so setting it is how the countdown is normally stopped.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit dialog; like isPaused it stops
     * the timer, and onStop skips its auto-resume bookkeeping when either flag is true.
     */
    private boolean isCanceled =false;
    /**
     * Last remaining time in milliseconds written by a tick; the continue button restarts from
     * this value, so it can lag the real time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Passed as the test device id to every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        {// Datos Inicio
            ejercicio0Name = getResources().getString(R.string.z60);
            ejercicioName = getResources().getString(R.string.z61);
            ejercicioDesc= getResources().getString(R.string.Desc_z61);
            ejercicioGif= "z61.gif";
            ejercicioVideo = "KM56YRZ-RJ8";
        }
        {// Datos Title
            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);
        }
        {// Gif

            gifImageView = findViewById(R.id.gifImageView);

            try {
                // The whole GIF asset is read into memory before the view gets it; if the asset
                // can't be opened or read, the IOException is swallowed and the view stays empty
                // while the rest of the screen still works.
                byte[] imageBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(imageBytes);

                gifImageView.startAnimation();
            } catch (IOException ignored) { }
        }
        {// Instrucciones
            ImageView ejer = findViewById(R.id.ejer8);
            ejer.setImageResource(R.drawable.ic_ejercicios);
            // SRC_IN tints the icon's visible pixels with the red colour resource.
            ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                    R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

            ImageView image = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_13);
        }
        {// DetailClase
            // Copied into final locals so the anonymous listener below can capture them.
            final String title = ejercicioName,
                    desc = ejercicioDesc,
                    gif  = ejercicioGif,
                    video = ejercicioVideo;

            LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stopping the GIF and setting isPaused before opening the detail
                            // screen halts the countdown on its next tick; it only restarts
                            // through the continue button or an onStart resume.
                            gifImageView.stopAnimation();
                            isPaused = true;
                            Intent i = new Intent(P8.this, DetailActCls.class);
                            i.putExtra("titulo", title);
                            i.putExtra("desc", desc);
                            i.putExtra("gif", gif);
                            i.putExtra("video", video);
                            startActivity(i);
                        }
                    }
            );
        }
        {// Ads
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            // Any one of the three subscription flags hides the banner; an ad is requested only
            // when none of them is stored.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                // Set up bottom banner ad
                setUpBottomBanner();
            }
        }
        {// Timer
            TextView textPausa = findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Fixed at 40 seconds, so millisInFuture below is 40000.
            duration = Integer.parseInt("40");
            progressBar = findViewById(R.id.progressBar);
            progressBar.setRotation(180f);
            textView = findViewById(R.id.timer);

            ttsManager = new TTSManager();
            // Speech is initialised here, before any initQueue call in the listeners or timers
            // below.
            ttsManager.init(this);

            final long millisInFuture = (long) duration * 1000;
            ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases13NoEquip(P8.this);
                }
            });

            countDownTimer = new CountDownTimer(millisInFuture, 100) {
                @Override
                public void onTick(long timeRemaining) {
                    // Pausing works by self-cancel: buttons only set the flags, and the timer
                    // stops itself here on the next 100 ms tick.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(timeRemaining / 1000));
                        // Divides by duration times 10, so with 40 seconds the divisor is 400:
                        // 40000 ms gives 100, 20000 ms gives 50, and the text shows whole seconds
                        // rounded down, e.g. 39999 ms shows 39.
                        int progress = (int) (timeRemaining / (duration * 10));
                        progressBar.setProgress(progress);
                        // Qualified with P8.this because the tick parameter shadows the field.
                        P8.this.timeRemaining = timeRemaining;
                    }
                }

                @Override
                public void onFinish() {
                    // Whistle and voice both default to on when the preference was never set.
                    if(sharedPref.getBoolean("pito",true))
                        SoundPool.playWhistle(getApplicationContext());

                    if(sharedPref.getBoolean("voz", true)){
                        String text1 = ejercicioName ;
                        ttsManager.initQueue(text1);
                    }

                    progressBar.setProgress(0);
                    Intent intent = new Intent(P8.this, M8.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity finishes this activity and the ones below it in the task with
                    // the same affinity, so going back from M8 does not return into this routine.
                    finishAffinity();
                }
            }.start();
        }
        {// ImageView
            ImageView buttonClose =  findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog through its close or continue button leaves isPaused
                    // true, so the user must tap the continue icon to restart the countdown.
                    new DialogCerrarRutina(P8.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });
        }
        {// ImageShare
            ImageView buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gifImageView.stopAnimation();
                            isPaused = true;
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                            startActivity(Intent.createChooser(shareIntent, "Share with"));
                        }
                    }
            );
        }

        {// pausa continuar
            ImageView button_continuar = findViewById(R.id.continuar);
            button_continuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = getResources().getString(R.string.sn_weiter);
                                ttsManager.initQueue(text);
                            }
                            gifImageView.startAnimation();
                            isPaused = false;
                            isCanceled = false;
                            // Both flags are cleared before the new timer starts so its first tick
                            // does not cancel it, and the old timer is cancelled so only one
                            // counts down.
                            long timeRemaining1 = timeRemaining;
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // Same tick and finish behaviour as the first timer, but it counts
                            // from the saved time; progress still divides by the full duration, so
                            // a restart at 20000 ms continues from 50, not 100.
                            countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                                @Override
                                public void onTick(long timeRemaining) {
                                    if (isPaused || isCanceled) {
                                        cancel();
                                    } else {
                                        textView.setText(String.valueOf(timeRemaining / 1000));
                                        int progress = (int) (timeRemaining / (duration * 10));
                                        progressBar.setProgress(progress);
                                        P8.this.timeRemaining = timeRemaining;
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    String text1 = ejercicioName ;
                                    if(sharedPref.getBoolean("pito",true))
                                        SoundPool.playWhistle(getApplicationContext());
                                    if (sharedPref.getBoolean("voz", true)) {
                                        ttsManager.initQueue(text1);
                                    }
                                    progressBar.setProgress(0);
                                    Intent intent = new Intent(P8.this, M8.class);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    finishAffinity();
                                }
                            }.start();
                        }
                    }
            );

            ImageView button_pausa = findViewById(R.id.pausa);
            button_pausa.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only sets isPaused; the running timer notices on its next tick and
                            // keeps timeRemaining at its last value for the continue button.
                            gifImageView.stopAnimation();
                            isPaused = true;
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = getResources().getString(R.string.sn_pause);
                                ttsManager.initQueue(text);
                            }
                        }
                    }
            );
        }
        {// left right
            ImageView left = findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are set so any running timer cancels on its next tick and onStop
                    // does not schedule a resume; finish, unlike the countdown's finishAffinity,
                    // closes only this screen.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicio0Name;
                        ttsManager.initQueue(text);
                    }
                    // The left arrow speaks ejercicio0Name and opens M7.
                    Intent intent = new Intent(P8.this, M7.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView right = findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        // The right arrow speaks ejercicioName and opens M8, as a completed
                        // countdown does.
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    Intent intent = new Intent(P8.this, M8.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }
        {// Ads
            // A new ad is requested each time one is closed, so an interstitial can be ready again
            // for the exit dialog.
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            String adID = getResources().getString(R.string.interstitial_ad_unit_id);
            // set the ad unit ID
            mInterstitialAd.setAdUnitId(adID);
            mInterstitialAd.isLoaded();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            // First load, started while the exercise is running so the ad can be ready if the user
            // exits.
            requestNewInterstitial();
        }
    } // Oncreate

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start right after onCreate, where resumeOnStart is still false so
        // only the animation call has effect.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, which also speaks the resume phrase
            // when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of closing the screen, and pauses the exercise
        // the same way the close icon does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is its
     * whole use and the instance is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cl13Act is started before the interstitial is shown and before this activity
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Cl13Act.class));
                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop from scheduling a resume while the activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // A fresh request is built for every load, carrying the test device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, and both of its callbacks do nothing.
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
        // The banner is looked up in onCreate even when hidden for subscribers, so resume, pause
        // and destroy are forwarded to it in every case.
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
}
