/*
 * Runs a timed rest screen between two exercises of a workout: it shows the upcoming exercise's
 * name, animated GIF and a 60-second countdown, then opens MainActivity12 when the countdown ends.
 * The countdown state lives in isPaused, isCanceled and timeRemaining, which the tick callbacks,
 * the button handlers and onStop/onStart all read and write. Pausing only sets flags, and the
 * running timer cancels itself on its next tick; resuming builds a fresh timer from timeRemaining.
 * Arrow buttons jump to the previous or next workout screen, and a close dialog leaves for the
 * routine screen. The bottom banner and the interstitial's display depend on the stored monthly
 * subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Exercise data for the upcoming exercise, filled from resources in onCreate and passed to the
     * detail screen and to speech.
     */
    String ejercicioName;
    /**
     * Name spoken when the left arrow goes back; it holds the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //compra
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads these flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread rather than in the background as
        // apply() would.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;

    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Default app preferences; the keys "pito" and "voz" switch the whistle and the spoken
     * messages, and both default to true when unset.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by any pause, info or dialog action; the running timer checks it on each tick and
     * cancels itself, so pausing takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen, so stray ticks stop the timer and onStop does not
     * arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        // Asset file name read through the AssetManager below and passed to the detail screen.
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";

        TextView ejerName = (TextView) findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole into a byte array before being handed to the view; if the asset
        // cannot be opened or read, the IOException is ignored and the screen carries on without
        // the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_14);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linInfo  = (LinearLayout) findViewById(R.id.info);
        linInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving keeps the countdown from running out while the detail
                // screen is in front.
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //compra
        // Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; when it is true the banner is
        // hidden, and the nested biyearly and yearly checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Subscribed
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Not subscribed
            // Ad setup
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; 60 becomes 60000 ms in duration2.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn flipped as it shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech engine is set up here so initQueue calls from the timer and buttons can speak
        // later.
        ttsManager.init(this);

        long duration2 = duration * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(Pause_12.this);
            }
        });

        // Ticks every 100 ms; the first timer starts right away, before the remaining buttons are
        // wired.
        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds: 59950 ms left displays 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives progress 100, 30000
                    // ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Pausing never cancels the timer directly; this branch stops it on the first
                    // tick after isPaused or isCanceled is set, leaving timeRemaining at the last
                    // unpaused value.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // On completion the whistle and the spoken name of the next exercise are played
                // when their preferences allow it, before switching screens.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                    }
                if(sharedPref.getBoolean("voz", true)) {
                    String mes2 = ejercicioName;
                    ttsManager.initQueue(mes2);
                    }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        // Button Cerrar Rutina
                ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
                buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog only offers to leave; the countdown stays paused after it
                        // closes until the continue button is pressed.
                        new DialogCerrarRutina(Pause_12.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

                ImageView share = (ImageView)findViewById(R.id.buttonShare);
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        // Opens the system chooser with a plain-text share of the app's store
                        // page.
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming announces itself by voice when "voz" is on, then clears both flags
                // before starting the new timer.
                if(sharedPref.getBoolean("voz", true)) {
                    String mes2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mes2);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    long duration3 = timeRemaining;

                    // Cancelling the old timer first keeps two timers from ticking and writing
                    // timeRemaining at once.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Same tick and finish logic as the first timer, but starting from
                    // timeRemaining; progress keeps dividing by the full duration, so 30000 ms
                    // left still shows 50.
                    countDownTimer = new CountDownTimer(duration3, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;

                            } else {
                                this.cancel();
                            }
                        }

                        @Override
                        public void onFinish() {

                                if(sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                    }
                                if (sharedPref.getBoolean("voz", true)) {
                                    // Reads the activity field explicitly; the local of the same
                                    // name shadows it only inside this block.
                                    String ejercicioName = Pause_12.this.ejercicioName;
                                    ttsManager.initQueue(ejercicioName);
                                }

                                progressBar.setProgress(0);

                                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finishAffinity();
                        }
                    }.start();
            }
        });

        ImageView pausar = (ImageView)findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops itself on its next tick, and the continue
                // button is the way to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String mes2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mes2);
                    }
            }
        });
        ImageView izquierda = (ImageView)findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick still pending cancels the timer instead of
                // updating views after the activity finishes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String mes2 = ejercicio0Name;
                    ttsManager.initQueue(mes2);
                    }
                // Goes back to the previous exercise screen and finishes only this activity,
                // unlike the timer's finishAffinity.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView derecha = (ImageView)findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String mes2 = ejercicioName;
                    ttsManager.initQueue(mes2);
                    }
                // Skips the rest of the pause and opens the next exercise at once.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //compra
        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so one is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                // Code to be executed when the interstitial ad is closed.
            }
        });
        // First load happens here so an ad can be shown when the user leaves through the close
        // dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its handler to rebuild the timer from
            // timeRemaining; this runs only when onStop paused a running countdown.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume, so a screen the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for a tick, because no ticks should run
            // while the activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

// Button Cerrar Rutina
    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens the same confirmation dialog as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //compra
    // Interstitial Ad Request
    private void requestNewInterstitial() {
        // Builds a request including the test device and starts loading into the shared
        // interstitial instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //compra
    // Bottom Ad
    private void setUpBottomBanner() {
        // Request for ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loading starts before the listener is attached; both listener callbacks are empty.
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

    //compra
    // Banner Ad Lifecycle
    @Override
    public void onResume() {
        super.onResume();

        // The banner and its lifecycle calls are forwarded only after onCreate has assigned the
        // view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //compra
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //compra
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Confirmation dialog for ending the routine; constructing it builds and shows the dialog
     * immediately, with no reference kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or back dismisses it, with the same effect as the
            // close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Starts the routine screen first, then shows the interstitial over it when the
                // monthly flag is false; the biyearly and yearly checks inside the subscribed
                // branch do nothing.
                public void onClick(View v) {
                    // Opens the routine screen and finishes this activity below.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno2.class));
                    //compra
                    // Interstitial Ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Subscribed

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // Not subscribed
                        //compra
                        // Ad
                        // Show Interstitial Ad
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so onStop does not arrange a resume and any
                    // pending tick stops the timer before finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses; the user resumes the countdown with the continue button on
                    // the main screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
