/*
 * Runs one timed exercise screen of a workout: it loops an exercise GIF read from the app's assets
 * and counts 35 seconds down on a text label and a progress bar, then speaks and opens the next
 * pause screen. Every countdown timer reads the shared isPaused and isCanceled flags on each tick
 * and cancels itself when either is set. The continue button restarts counting from timeRemaining,
 * the last tick saved. onStop and onStart pause and resume the count through resumeOnStart. Banner
 * and interstitial ads load unless the monthly subscription flag is stored in the PREF_FILE
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    // Name of Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set in onCreate before any listener can fire. Paused by every control that leaves or
     * interrupts the exercise, and restarted by continue and onStart.
     */
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the first timer's length and the divisor that turns
     * milliseconds into progress.
     */
    private int duration;

    // Ads code
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo,
            ejercicioNext;


    // TTS Manager
    private TTSManager ttsManager = null;
    //**************************Timer**********************************
    private boolean isPaused = false;
    /**
     * Set when the user leaves this exercise or the routine. Unlike isPaused, only continue clears
     * it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. Continue starts its new timer from this value, so time
     * between the last tick and a pause is not kept.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // force to set  portrait/prt orientation for devices such as tablet
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Exercise texts and assets. The name and next-exercise strings are also spoken on
        // navigation, and the first four values are passed to the detail screen.
        ejercicioName= getResources().getString(R.string.barra_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_2);
        ejercicioGif = "barra_m1_2.gif";
        ejercicioVideo = "Pq9ggVDsro4";
        ejercicioNext =  getResources().getString(R.string.man_m1_4);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);
        //nombre del ejercicio
        TextView myTextViewEjercicio1 = (TextView) findViewById(R.id.titulo);
        myTextViewEjercicio1.setText(ejercicioName);

        // gifView
        gifImageView = findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // If the asset can't be read, the IOException is swallowed and the screen runs without
            // an animation.
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Data / variables for use in DetailAct
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageCard = (ImageView) findViewById(R.id.ejer13);
        imageCard.setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                //stop gifImageView gif
                gifImageView.stopAnimation();
                // Only flags the pause: the running timer cancels itself on its next tick. When
                // the user comes back, onStop has seen isPaused and left resumeOnStart false, so
                // counting waits for the continue button.
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        }
        );

        // Creating SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // work/exercise time in seconds
        duration = Integer.parseInt("35");

        // infoclase
        ImageView buttonInfoMinutos = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoMinutos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //stop gifImageView gif
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity13.this);
            }
        });

        //**************************AdMob**********************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. If it is false the banner loads even when the
        // bi-yearly or yearly flag is true, and the nested checks only hide a banner that is
        // already hidden.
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

        // Continuar play
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Also triggered by onStart through performClick. It clears both flags, so it resumes even
        // after a left or right tap or the close dialog.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.startAnimation();
                // chequear si la rutina fue pausada
                isPaused = false;
                // canceled is set false
                isCanceled = false;

                // countdowntime
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the saved remaining time rather than the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35, at 17500 ms left this gives 17500 / 350 = 50, and
                            // at the start 35000 / 350 = 100.
                            final int progress = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(progress);

                            // save millisUntilFinished
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // when cycle finish
                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                // Perform action on click   -   TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS_nueva = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but listeners only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(textTTS_nueva);
                }
            }
        });

        // Pausa resume
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //stop gifImageView gif
                gifImageView.stopAnimation();

                // Perform action on click   -   TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS_nueva = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textTTS_nueva);
                }

                // chequear si el ejercicio fue pausado
                isPaused = true;

            }
        });
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // chequear que el ejercicio fue pausado ahora
                isPaused = true;
                isCanceled = true;

                // Perform action on click   -   TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = getResources().getString(R.string.pausa);
                    String textTTS_nueva= ejercicioName;
                    ttsManager.initQueue(textTTS + textTTS_nueva);
                }

                // nueva actividad de pausa de este ejercicio
                Intent intent24 = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent24);
                // A zero transition swaps screens with no animation, and finish removes this
                // exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // chequear que el ejercicio fue pausado ahora
                isPaused = true;
                isCanceled = true;

                // Perform action on click   -   TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = getResources().getString(R.string.pausa);
                    String textTTS_nueva= ejercicioNext;
                    ttsManager.initQueue(textTTS + textTTS_nueva);
                }

                // nueva actividad donde se explica el ejercicio a continuación
                Intent intent24 = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent24);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close button
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's continue button only dismisses it. isPaused stays true, so counting
                // waits for the main continue button.
                new DialogCerrarRutina(MainActivity13.this);

                //stop gifImageView gif
                gifImageView.stopAnimation();
                // chequear que el ejercicio fue pausado ahora
                isPaused = true;

            }
        });

        // Share button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //stop gifImageView gif
                gifImageView.stopAnimation();
                // chequear que el ejercicio fue pausado ahora
                isPaused = true;

                // Share app link with friends
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Plain-text share through the system chooser. Like the info buttons it pauses the
                // timer without scheduling a resume.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //*****************Timer*******************************
        // Set ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction while the progress value
        // falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize Singleton TTS Manager
        ttsManager = new TTSManager();
        // Must run before any click listener or onCountdownFinish speaks through initQueue.
        ttsManager.init(this);

        // The first run of the exercise. Its ticks refresh the label (34999 ms shows "34") and the
        // bar, and store timeRemaining. The views it uses are found just above, before start.
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / ((duration * 10)));

                    progressBar.setProgress(progress);
                    // save millisUntilFinished
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        }.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The next request is made when an ad closes, so one is ready the next time the user
        // leaves the routine.
        mInterstitialAd.isLoaded();
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Request for next Interstitial Ad
                requestNewInterstitial();
            }
        });
        // Request for Interstitial Ad
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();

        // start gifImageView gif
        gifImageView.startAnimation();
        // Resumes by clicking the continue button, which rebuilds the timer from timeRemaining
        // and, with voice on, speaks the resume prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is paused here. A count that was already paused or cancelled stays
        // stopped after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // stop gifImageView gif
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same close dialog as the close button and
        // pauses the count.
        new DialogCerrarRutina(MainActivity13.this);

        //stop gifImageView gif
        gifImageView.stopAnimation();
        // chequear que el ejercicio fue pausado ahora
        isPaused = true;

    }

    // dialogo cerrar
    private class DialogCerrarRutina {
        /**
         * A borderless dialog with a transparent background that offers to leave the routine or
         * keep going. Its cross and continue buttons just dismiss it.
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCrucito = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewCrucito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            // leave the routine and go back to the class list
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving always opens the level's class list. The interstitial is shown only
                    // when the monthly flag is false, since the nested checks do nothing.
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityNivel_3.class);
                    startActivity(intent);

                    // Showing the AdMob Interstitial.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the timer as cancelled before Clase1ActivityNivel_3 opens, then
                    // dismisses the dialog and finishes the activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared end step for both timers. It empties the bar, plays the whistle ("pito") and speaks
     * the next exercise ("voz"), both on unless the preference is false, then replaces this screen
     * with Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textTTS = getResources().getString(R.string.pausa);
            String textTTS_nueva= ejercicioNext;
            ttsManager.initQueue(textTTS + textTTS_nueva);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }
    /* Bottom Ad */
    // sub banner
    private void setUpBottomBanner() {

        // The listener callbacks are empty, so load results don't change the screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Checked for null, since these lifecycle hooks run regardless of whether the banner was
        // loaded.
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
    /* AdMob */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    // subscriptions setting
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this named file, separate
        // from the default preferences that hold "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // subscriptions setting
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // subscriptions setting
    public boolean getSubscribeItemValueFromPref(String key) {
        // Reads false when a key was never saved, so the ads stay on by default.
        return getPreferenceObject().getBoolean(key, false);
    }

    // subscriptions setting
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }
}
