/*
 * Runs a 35-second timed exercise screen for one workout step, showing the exercise name, an
 * animated GIF loaded from assets and a countdown with a progress bar. A repeating timer drives
 * the display and records the time left, while the pause, skip, close, info and share buttons halt
 * it only by setting the shared isPaused and isCanceled flags, which the timer checks on its next
 * tick. The continue button, and onStart after the app returns from the background, build a fresh
 * timer from the recorded time. When the countdown ends, or the right arrow is tapped, the screen
 * moves to Pause_10; the left arrow goes to Pause_9. Spoken cues, a whistle, a bottom banner ad
 * and an interstitial ad on exit depend on stored preference and subscription flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Added as a test device to both ad requests built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar; // the timer
    private TextView textView;// the timer counting

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read by every timer tick, and isPaused is also read by onStop. isCanceled is
     * set only by the skip buttons and the exit dialog and stops onStop from scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; stays 0 until the first tick stores a value,
     * and is the start value of any resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Exercise length in seconds; also the divisor used to turn remaining milliseconds into
     * progress.
     */
    private int duration;

    private SharedPreferences sharedPref;

    //subscription de in-app
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strSubValue) {
        return getPreferenceObject().getBoolean(strSubValue, false);
    }

    public void saveSubscribeItemValueToPref(String strSubValue, boolean status) {
        // commit writes synchronously and returns once the value is on disk.
        getPreferenceEditObject().putBoolean(strSubValue, status).commit();
    }

    //fin subscription de in-app

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Solo vertical
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //la clase del layout xml
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Nombre y desc del ejercicio
        ejercicioName = this.getResources().getString(R.string.man_m3_5);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_5);
        // Asset file name, used to load the animation here and also passed to the detail screen.
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        // Name of the following exercise, spoken when leaving toward Pause_10.
        ejercicioNext = this.getResources().getString(R.string.barra_m3_4);
        //----------------------------------------------------------------------------------------------------------------------------------
        //boton info
        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        //imagen que se ve al final--------//-----------------------------------------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        //----------------------------------------------------------------------------------
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //----------------------------------------------------------------------------------------------------------------------------------
        // Imagen gif del ejercicio--------//-----------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because the GIF view takes raw bytes; if the asset
            // cannot be opened, the view is left without an image.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //----------------------------------------------------------------------------------
        //--info del ejercicio ------------------------------------ //---------------------------------------------------------------------------

        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        //imagen hecha de los pesos que se usaron en este ejercicio
        ImageView equipo = findViewById(R.id.ejer9);
        equipo.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info2 = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it only runs again after the continue
        // button is tapped.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches, both
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity9.this);


        // 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");


        //----------------------------------------------------
        //BOTON INFORMACION DE  la clase.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Like the other dialogs and screens opened here, this pauses the countdown until
                // the user taps continue.
                new DialogInfoClase9Entreno7(MainActivity9.this);
            }
        });
        //----------------------------------------------------

        //------------------------------------------//---------
        //in-app admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested checks only hide it again; otherwise the banner ad is loaded.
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

        //----------------------
        //boton de continuar: reanuda el tiempo guardado al pausar
        ImageView mcontinuar = (ImageView) findViewById(R.id.continuar);

        mcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick; for example, pausing at 20400 ms left
                // restarts a 20400 ms countdown.
                long timeToRun = timeRemaining;

                // Stops any earlier timer so two timers never update the same views and
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToRun, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The pause and exit buttons stop it only through these flags. It cancels
                        // itself on its next tick, up to 100 ms after a flag is set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is duration * 10 = 350 for 35 seconds, so 35000 ms gives
                            // 100, 17500 ms gives 50 and 0 ms gives 0, a percentage of time left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Store the time remaining so the timer can resume after a pause
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The resume cue is spoken only when voice is enabled; ttsManager exists by now
                // because it is created before onCreate returns.
                if (sharedPref.getBoolean("voz", true)) {
                    String textString1 = MainActivity9.this.getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(textString1);
                }
                //----------------------------------------------------------------------------------------------------------------------------------------
            }
        });
        //----------------------

        //----------------------
        //boton de pausa
        ImageView mPause = (ImageView) findViewById(R.id.pausa);
        mPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer keeps running until its next tick sees isPaused, so the screen may
                // update once more after this tap.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textString1 = MainActivity9.this.getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(textString1);
                }
                isPaused = true;
            }
        });
        //----------------------

        ImageView mLeft = (ImageView) findViewById(R.id.left);
        // Skipping back sets both flags so the timer stops and onStop will not schedule a resume,
        // then replaces this screen with Pause_9 without animation.
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textString1 = MainActivity9.this.getResources().getString(R.string.pausa);
                    String textString2 = ejercicioName;
                    ttsManager.initQueue(textString1 + textString2);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mRight = (ImageView) findViewById(R.id.right);
        // Same as the back arrow, but announces the next exercise and goes to Pause_10, the same
        // destination as a finished countdown.
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textString1 = MainActivity9.this.getResources().getString(R.string.pausa);
                    String textString2 = ejercicioNext;
                    ttsManager.initQueue(textString1 + textString2);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Boton de cerrar rutina
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens right away, and the countdown pauses behind it whichever button
                // is chosen.
                new DialogCerrarRutina(MainActivity9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView mShare = (ImageView) findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the workout and offers the store listing text through the system share
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                shareIntent.putExtra(Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // toward 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);    // initialize once
        // Created before the timer starts, so every listener and tick that speaks finds it ready.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms for the first run.
        final int milli = duration * 1000;

        // Same tick logic as the resume timer: whole seconds shown (34999 ms shows 34), progress
        // as a percentage of time left, and time left recorded for later resumes.
        countDownTimer = new CountDownTimer(milli, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store the time remaining so the timer can resume after a pause
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Started from onCreate, so the countdown begins as soon as the screen is built.
        countDownTimer.start();

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(MainActivity9.this.getApplicationContext());
        mInterstitialAd.setAdUnitId(MainActivity9.this.getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so one is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // First load, so an ad may be ready by the time the user leaves through the exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every start, including a return from the detail, share or
        // pause-cue paths.
        gifImageView.startAnimation();
        // Clicking the continue button reuses its logic: clears the flags, builds a timer from
        // timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running timer is cancelled when the screen leaves view and marked for automatic
        // resume; a timer the user had paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //El dialogo de cerrar la rutina
        new DialogCerrarRutina(MainActivity9.this);
        // Back does not call super, so it never closes the screen directly; it opens the exit
        // dialog and pauses the countdown.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //calse del dialogo a parte
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog as soon as it is constructed; callers only create it
         * and keep no reference.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog like the two dismiss buttons,
            // leaving the workout paused.
            dialog.setCancelable(true);

            // Transparent background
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Exiting opens the class screen, shows the interstitial unless the monthly
                    // flag is set, sets isCanceled so neither the timer nor onStop restarts
                    // anything, and finishes this screen.
                    startActivity(new Intent(MainActivity9.this.getApplicationContext(),
                            Clase12ActivityEntreno15.class));

                    //in-app admob
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {

                        //aqui se pone el launch del Inter
                        mInterstitialAd.show();
                    }
                    //----------------------------------------
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the continue button on the
            // main screen is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //fin clase del dialogo

    private void onCountdownFinish() {
        // Called from either timer's onFinish; empties the bar, plays the whistle and the
        // next-exercise cue if enabled, then moves on to Pause_10 and finishes so this screen is
        // not kept.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //si se terminó el ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String textString1 = this.getResources().getString(R.string.pausa);
            String textString2 = ejercicioNext;
            ttsManager.initQueue(textString1 + textString2);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //in-app admob
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for the ad.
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

    private void requestNewInterstitial() {
        // Each call builds a new request and starts a new load; callers are onCreate and the close
        // callback of the interstitial.
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();

        mInterstitialAd.loadAd(adRequest);
    }
}
