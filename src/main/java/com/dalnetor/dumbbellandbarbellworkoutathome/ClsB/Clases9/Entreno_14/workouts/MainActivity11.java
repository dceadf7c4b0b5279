/*
 * Runs one timed exercise screen: it loads the exercise text and an animated GIF from assets, then
 * counts down 35 seconds on a progress bar and a seconds label. When the countdown ends it moves
 * on to Pause_12. Every button that pauses only sets the shared isPaused or isCanceled flags, and
 * the running CountDownTimer cancels itself on its next tick. The continue button resumes by
 * building a new timer from timeRemaining. onStop and onStart use resumeOnStart so that a
 * countdown running when the screen is hidden starts again when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen: it counts down a fixed number of seconds and then opens Pause_12.
 * Left and right skip to Pause_11 or Pause_12, and a confirm dialog leads back to
 * Clase9ActivityEntreno14. Pausing stops a running timer through the isPaused and isCanceled
 * flags.
 */
public class MainActivity11 extends AppCompatActivity {
    /**
     * Created near the end of onCreate, after the click listeners are set up; the listeners use it
     * only when clicked, so it is not null by then.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Read by each timer tick; true makes the running timer cancel itself on its next tick (within
     * 100 ms) instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned (skip, leave or exit); it is read by ticks and by onStop,
     * and only the continue button clears it.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last tick that updated the views; the continue button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it; a pause made by a
     * button leaves this false.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds; it sets the timer length and also the progress scaling (millis /
     * (duration * 10) maps the full length to 100).
     */
    private int duration;
    /**
     * Holds the subscription flags, separate from the default preferences that hold the "voz" and
     * "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call opens the same PREF_FILE store as getPreferenceObject and returns a new editor for
     * it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key never saved reads as false, so a missing subscription flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionItem) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscriptionItem, false);
    }

    /**
     * commit writes the value synchronously before returning, so a read straight after sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String buySubscription, boolean bought) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(buySubscription, bought);
        editor.commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);

        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";

        // The next-exercise name is read here from the same string resource as the current name.
        ejercicioNext = getResources().getString(R.string.barra_m2_17);



        ImageView imageViewApp = findViewById(R.id.image);
        imageViewApp.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //==============
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is ignored and the rest of the
        // setup still runs, without starting the animation.
        byte[] barra_bytes = null;
        try {
            InputStream barra_stream = getAssets().open(ejercicioGif);
            barra_bytes = IOUtils.toByteArray(barra_stream);

            gifImageView.setBytes(barra_bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //==============
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer11);
        ejer6.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        // Stops the animation and pauses the timer before opening the detail screen; isPaused is
        // set, so onStop does not mark the timer to resume and the user must tap continue on
        // return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                startActivity(intent);

            }
        });
        //=============
        //Settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity11.this);
        // Parses a fixed literal, so duration is always 35 here.
        duration = Integer.parseInt("35");

        //Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // The info dialog is created while the countdown is paused; closing it does not resume the
        // timer.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno14(MainActivity11.this);

            }
        });
        //=============================================
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is hidden or loaded; the inner checks
        // only set the same GONE visibility again.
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
        //=============================================
        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the countdown: it clears both flags, cancels any old timer so two timers never
        // tick at once, and starts a new one from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Create a new countdown timer instance with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Same tick logic as the first timer; for example, with 17,500 ms left the
                    // label shows 17 and the bar shows 17500 / 350 = 50.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Check if the countdown is paused or canceled
                        if (!isPaused && !isCanceled) {
                            // Update the countdown timer text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Countdown timer is finished, call the onCountdownFinish() method
                        onCountdownFinish();
                    }
                };

                // Start the countdown timer
                countDownTimer.start();

                // "voz" defaults to true, so spoken cues play unless the user has turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String n = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(n);
                }
            }
        });
        //=============================================
        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets isPaused; the timer keeps running until its next tick sees the flag and
        // cancels itself, and timeRemaining keeps the last value for resuming.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String n = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(n);
                }

                isPaused = true;

            }
        });

        //=============================================
        //Atras
        ImageView left = findViewById(R.id.left);
        // Setting both flags makes any pending tick cancel the timer and keeps onStop from marking
        // it to resume once this screen finishes.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String n = getResources().getString(R.string.pausa);
                    String e = ejercicioName;
                    ttsManager.initQueue(n+e);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //=============================================
        //Adelante
        ImageView right = findViewById(R.id.right);
        // Same as the left button but goes to Pause_12 and speaks ejercicioNext, the same target
        // that onCountdownFinish uses.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String n = getResources().getString(R.string.pausa);
                    String e = ejercicioNext;
                    ttsManager.initQueue(n+e);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //=============================================
        //Cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        // Pauses the timer while the confirm dialog is shown; choosing to stay in the dialog does
        // not resume it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //=============================================
        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses before handing the link to the system share chooser, so the user resumes with the
        // continue button afterwards.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        //=============================================
        // Initialize the progress bar and countdown timer text view
        progressBar = findViewById(R.id.progressBar);
        // Rotates the bar 180 degrees, so it is drawn flipped while the progress value falls from
        // 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialize TTS
        ttsManager = new TTSManager();
        // The voice listeners call initQueue on this manager, so it must be initialized before any
        // of them can run.
        ttsManager.init(this);

        // Start the countdown when the activity is created
        long duration2 = duration * 1000;
        // With duration 35 the timer runs 35,000 ms with a tick every 100 ms; the first tick shows
        // 35 and a progress of 35000 / 350 = 100.
        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Check if the countdown is paused or canceled
                if (!isPaused && !isCanceled) {
                    // Update the countdown timer text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Countdown timer is finished, call the onCountdownFinish() method
                onCountdownFinish();
            }
        };

        // Start the countdown timer
        countDownTimer.start();

        //===================================================================================
        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource; the ad is loaded here but shown only from
        // the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // prepare the next interstitial ad
        mInterstitialAd.setAdListener(new AdListener() {
            // Loading again after each close keeps an ad ready for the next time the exit dialog
            // is used.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // fire the initial interstitial ad request, on startup
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start the GIF animation when the activity is started
        gifImageView.startAnimation();
        // Resumes by simulating a tap on continue, so the timer is rebuilt from timeRemaining
        // exactly as a manual resume would do.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown (neither flag set) is stopped and marked for resume; a
        // countdown that a button had paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop the GIF animation when the activity is stopped
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Show a dialog prompting the user to confirm if they want to interrupt the play
        new DialogCerrarRutina(MainActivity11.this);

        // Back does not leave the screen; it opens the same confirm dialog as the close button and
        // pauses the timer.
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called by whichever timer reaches zero; it clears the bar, plays the optional whistle and
     * speech, then opens Pause_12 without an animation and finishes this screen.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless the user has turned it off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String n = getResources().getString(R.string.pausa);
            String e = ejercicioNext;
            ttsManager.initQueue(n+e);
        }

        // overridePendingTransition(0, 0) turns off the screen-change animation, and finish
        // removes this screen from the back stack.
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly subscription flag is false; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        //Ad Request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request marks DEVICE_ID as a test device for this ad request.
        mBottomBanner.loadAd(adRequest);

        // Set the adListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //==========================================
    @Override
    public void onResume() {
        super.onResume();
        // The banner field is set in onCreate whether or not it is shown, so these lifecycle calls
        // reach the hidden banner too.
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

    //==========================================
    private void requestNewInterstitial() {
        //Ad Request
        AdRequest adrequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Uses the same test-device request setup as the banner.
        mInterstitialAd.loadAd(adrequest);
    }
    //====================================CUADRO DE DIALOGO======================================================================
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog at once; callers keep no reference and rely on the
         * listeners below.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or a tap outside dismisses it like the close icon does,
            // leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens the workout screen, shows the interstitial when the monthly flag is false, and
            // then finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno14.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag decides; the nested checks lead to
                    // an empty branch.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                //Subscribed
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled makes any pending tick stop the timer, so it cannot reach
                    // onCountdownFinish and open Pause_12 after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog; the timer stays paused until the continue button is
            // tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
