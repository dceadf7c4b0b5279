/*
 * Runs a single timed exercise screen. It shows the exercise title, an animated GIF read from the
 * app's assets, and a 35-second countdown drawn as seconds text and a progress bar, with optional
 * spoken and whistle cues. When the countdown ends, or the right arrow is pressed, it opens
 * Pause_14; the left arrow opens Pause_13. Each running timer reads the shared isPaused and
 * isCanceled flags on every tick and records timeRemaining so that the continue button can rebuild
 * a timer. Subscription booleans in a private preferences file decide whether the banner and
 * interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Owns the views, countdown state and ad objects for this exercise. onCreate must run before any
 * click handler or lifecycle callback that uses gifImageView, progressBar, textView or ttsManager.
 */
public class MainActivity13 extends AppCompatActivity {

    // main
    // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
    private GifImageView gifImageView;
    /**
     * Seconds left, shown as millisUntilFinished / 1000 with integer division, so 12,700 ms
     * displays "12".
     */
    private TextView textView;
    /**
     * Rotated 180 degrees in onCreate, so the bar drains in the opposite direction to its default
     * fill.
     */
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 35 in onCreate. It is used both for the starting
     * milliseconds and as the divisor that scales ticks to progress.
     */
    private int duration;


    // Variables Datos
    // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //  pausarse
    // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions and cleared only by the continue
     * button. A running timer cancels itself on the first tick that sees it set.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrow buttons and the exit choice of the close dialog, which all finish the
     * screen. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set. If no tick has
     * recorded a value yet, it still holds its initial 0.
     */
    private long timeRemaining = 0;
    /**
     * The most recently started timer. Continue and onStop cancel it through this reference.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Set by onStop only when the timer was actually running. onStart then resumes it, so a pause
     * the user chose stays in effect after the screen returns.
     */
    private boolean resumeOnStart = false;


    // ajustes
    // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
    private SharedPreferences sharedPref;



    // Admob
    // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------ ------

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Passed to every ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    // compras

    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the subscription store as a private file, kept apart from the default
        // preferences that hold the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never stored, so a user without a saved purchase
     * is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes synchronously, so the value is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    /**
     * Name of the preferences file holding one boolean per subscription product id.
     */
    public static final String PREF_FILE = "MyPrfDB";








    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // leer datos
        ejercicioName = getResources().getString(R.string.barra_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1);
        ejercicioGif = "barra_m8_1.gif";
        ejercicioVideo = "EM6dZSEsgFk";
        ejercicioNext = getResources().getString(R.string.barra_m8_1);


        ImageView color = findViewById(R.id.image);
        color.setImageResource(R.drawable.clases_b_14);

        TextView titulo  = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // On an IOException the GIF is left empty and the rest of the screen still builds.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            /* no-op */
        }
        // para informacion
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Opens the detail screen with the same title, description, GIF and video id. Because
        // isPaused is already true when onStop runs, the timer does not resume automatically on
        // return, and the user has to press continue.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });





        // Variables para sacar datos de ajustes
        // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Valor para cronometro
        duration = Integer.parseInt("35");


        // Informacion
        // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Shows the class information dialog and pauses the countdown the same way the info row
        // does.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClase14 dialog = new DialogInfoClase14(MainActivity13.this);
            }
        });


        // Admob
        // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags hides the banner. Only when all three
        // are false is a banner ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }


        // para comenzar el tiempo
        // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
        ImageView bc = findViewById(R.id.continuar);
        // Restarts the GIF, clears both flags and starts a new timer from timeRemaining. onStart
        // also triggers this path through performClick after the screen comes back into view.
        bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and builds a fresh one from the remaining time
                // recorded by the last active tick. Pausing never cancels a timer directly: the
                // old one sees isPaused on its next tick and cancels itself, and it stops writing
                // timeRemaining from then on.
                long millisInFuture = timeRemaining;
                // Ticks every 100 ms, which matches the first timer. That matters because a flag
                // change takes effect within one interval.
                long countDownInterval = 100;

                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        // Besides a resume or onStop cancelling it, this is the only place a timer
                        // stops early. Every pause, skip or close just sets the flags, so a timer
                        // keeps running for up to one interval (100 ms) after the button is pressed.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a 0–100 range: with duration 35 the
                            // divisor is 350, so 35,000 ms gives 100 and 17,500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Replaces the reference so the next continue or onStop cancels this timer rather
                // than the one already cancelled above.
                mCountDownTimer = countDownTimer;

                // The voice setting defaults to on when the key was never saved, and the same
                // default applies to every spoken cue here.
                if (sharedPref.getBoolean("voz", true)) {
                    final String actionWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(actionWeiter);
                }

            }
        });


        // para detener el tiempo
        // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
        ImageView bp = findViewById(R.id.pausa);
        // Only stops the GIF, speaks the pause cue and sets the flag. The running timer stops
        // itself on its next tick, and timeRemaining keeps the value from the tick before.
        bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String actionPausing = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(actionPausing);
                }
                isPaused = true;


            }
        });



        // para saltar

        // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------

        // ejercicio anterior

        ImageView left = findViewById(R.id.left);
        // Sets both flags so that the old timer stops on its next tick instead of reaching
        // onFinish after this screen has closed. It then announces this exercise's name and opens
        // Pause_13.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.pausa);
                    String nameAA = ejercicioName;
                    ttsManager.initQueue(pause + nameAA);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Passing zero for both animations switches screens without a transition, and
                // finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // proximo ejercicio

        ImageView right = findViewById(R.id.right);
        // Same as the left arrow, but it announces the next exercise and opens Pause_14, which is
        // the same destination the countdown reaches on its own.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.pausa);
                    String nameAA = ejercicioNext;
                    ttsManager.initQueue(pause + nameAA);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        // Cerrar y compartir
        // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------

        // cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Constructing DialogCerrarRutina shows the dialog at once. The countdown is paused while
        // it is open.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent Intent = new Intent(android.content.Intent.ACTION_SEND);
                Intent.setType("text/plain");
                Intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(Intent, "Share with"));
            }
        });



        // progressBar
        // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
        progressBar = findViewById(R.id.progressBar);
        // Ticks write to progressBar and textView, so both must be assigned before the timer below
        // is started.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Text
        // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------

        ttsManager = new TTSManager();
        // Initialised before any button can be pressed, since the click handlers and
        // onCountdownFinish call initQueue on it.
        ttsManager.init(this);


        // Time
        // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------

        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // Starts the first run at duration * 1000 = 35,000 ms. Its tick logic matches the timer
        // built on continue, so pausing and resuming behave the same for either one.
        mCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick stops the timer before it reaches onFinish, so
                    // a paused or cancelled run never advances to the next screen.
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        mCountDownTimer.start();

        // Ad
        // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial after each one is closed, so the exit path has an ad ready
        // for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time the user leaves through the close dialog.
        requestNewInterstitial();

    }



    // gif
    // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before resuming so that a second onStart does not restart the timer
        // again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here, and it is cancelled directly because the screen is
        // no longer visible. A timer the user already paused is left as it is, and resumeOnStart
        // stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            mCountDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen. It opens the same close confirmation as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        final DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Activity at Countdown
    // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
    private void onCountdownFinish() {
        // Called when a timer runs out without having seen either flag set. The bar is zeroed
        // before the cues play and Pause_14 opens.
        progressBar.setProgress(0);

        // The whistle setting defaults to on when the key was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String pause = getResources().getString(R.string.pausa);
            String nameAA = ejercicioNext;
            ttsManager.initQueue(pause + nameAA);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }



    // Activity at Cancel
    // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
    private class DialogCerrarRutina {

        /**
         * Builds a title-less, cancelable dialog with a transparent background and shows it. The
         * outer activity's isPaused stays set, so dismissing the dialog leaves the countdown
         * paused until continue is pressed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPortada = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Returns to the class overview and shows an interstitial only when none of the three
            // subscription flags is set.
            buttonPortada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), ClaseB_14Activity.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                                // para publicidad

                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Setting isCanceled makes any timer still running cancel itself on its next
                    // tick, and onStop will not mark the timer for resuming.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog, so the user resumes with the continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }


    // ad
    // ------ ------ ------ ------ ------ ------ ------ ------ ------ ------
    private void setUpBottomBanner() {
        // Called from onCreate only when no subscription flag is set, so subscribers never trigger
        // a banner request.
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
        // mBottomBanner is assigned in onCreate whether or not a banner is loaded, and these
        // lifecycle calls forward to it whenever the reference is non-null.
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
     * Shared by the first load in onCreate and by the reload after each close, and it uses the
     * same test-device request as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }









}
