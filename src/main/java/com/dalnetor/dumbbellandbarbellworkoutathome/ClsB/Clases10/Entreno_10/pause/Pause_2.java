/*
 * Runs a one-minute rest screen in a workout: it names and animates the exercise from the man_m2_1
 * resources, counts down from 60 seconds, then plays a whistle and/or speaks the name and opens
 * MainActivity2. Pausing works through two shared flags, isPaused and isCanceled, which each tick
 * checks before cancelling itself; resuming builds a new countdown from timeRemaining, the last
 * ticked value. onStop and onStart work together so that leaving the screen pauses a running
 * countdown and coming back resumes it. Banner and interstitial ads are loaded unless the monthly
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each control that leaves or covers the screen sets isPaused before it acts, so the running
 * countdown cancels itself on its next tick instead of firing onFinish underneath another screen
 * or dialog.
 */
public class Pause_2 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it sets both the countdown length (duration*1000 ms) and the divisor
     * that turns milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;

    private boolean isPaused = false;    // IsPaused Memory
    /**
     * Set by the back, next and exit paths; unlike isPaused it also stops onStop from arming an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every tick that runs, so it holds the milliseconds still left when a pause
     * cancels the timer, and it is the starting length of the countdown built by the continue
     * button.
     */
    private long timeRemaining = 0; //Remaining Time Memory
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and read and cleared by onStart.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken by the back button and ejercicioName by the next button and by the
     * finish handlers; both are read from the same string resource here.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to every ad request built by this class as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags live in this private preferences file, apart from the default preferences
     * that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE ="MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit();
    }
    /**
     * Returns false when no flag has been stored for itemName, so a missing purchase record counts
     * as not subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(final String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(final String itemName, final boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names, the description, the gif asset name and the video string are also passed to
        // DetailActCls when the info panel is tapped.
        ejercicio0Name=getResources().getString(R.string.man_m2_1);
        ejercicioName=getResources().getString(R.string.man_m2_1);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif="man_m2_1.gif";
        ejercicioVideo="EsdA3JnQwq8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is caught and the screen goes on
        // without an animation.
        try {
            //Get the bytes from the asset folder
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole gif is read into memory, because GifImageView takes its frames from a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below read the values.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // get a reference to the already created main layout
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.info);
        // add onClick listener to it
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; it resumes only when the
                // continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent searchIntent = new Intent(Pause_2.this, DetailActCls.class);
                searchIntent.putExtra("titulo", titulo1);
                searchIntent.putExtra("desc", desc);
                searchIntent.putExtra("gif", gif);
                searchIntent.putExtra("video", video);
                startActivity(searchIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences hold the sound settings; "pito" and "voz" both count as on when they
        // have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_2.this);
        // 60 seconds, so the first countdown runs for 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);     //Turn progress bar around direction by 180 degree
        textView= findViewById(R.id.timer);
        ttsManager = new TTSManager();//text to speech
        ttsManager.init(Pause_2.this);

        // duration*1000 is computed as an int before being widened to long; for 60 it gives 60000.
        long millisInFuture = duration*1000;

        //Informacion de Serie y Ejercicios
        ImageView cuadroDialogoEntrenamiento = findViewById(R.id.buttonInfoClases);
        cuadroDialogoEntrenamiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; the countdown stays paused after it closes
                // until continue is pressed.
                new DialogInfoClase9Entreno6(Pause_2.this); //Call Dialog
            }
        });

        //Timer para parar
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                    // Ticks arrive every 100 ms; the seconds shown are truncated, so 59999 ms left
                    // displays 59.
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Divides by duration*10 so the bar runs from 100 down to 0: with duration
                        // 60 the divisor is 600, giving 100 at 60000 ms, 50 at 30000 ms and 0 at
                        // 599 ms or less.
                        int progress = (int) (millisUntilFinished / (duration*10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // This is how a pause takes effect: the flag is checked here and the timer
                        // stops itself, leaving timeRemaining at the value of the previous tick.
                        cancel();
                    }
            }

            @Override
            public void onFinish() {
                //Ending whistle
                if (sharedPref.getBoolean("pito", true)) {
                    // Each sound plays only when its setting is on or absent; the name is queued
                    // for text to speech.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);
                Intent searchIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(searchIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task with
                // the same affinity, so back from MainActivity2 does not return here.
                finishAffinity();
            }
        }.start();

        //Close Button//Exit Routine//Finish
        ImageView cuadroDialogoSalir = findViewById(R.id.buttonClose);
        cuadroDialogoSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the exit dialog; the countdown pauses behind
                // it.
                DialogCerrarRutina cuadroDialogoCertrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing leaves the countdown paused, and because isPaused is already true,
                // onStop will not arm an automatic resume.
                Intent shareIntent =new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Continuar button weiter
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken "continue" phrase is also heard when onStart resumes the countdown
                // through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();
                // Both flags are cleared so the ticks of the new timer are not cancelled at once.
                isPaused = false;
                isCanceled = false;

                // Cancels a timer that may still be running, so two countdowns never update the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new countdown starts from the value saved by the last tick; with duration 60
                // and 25000 ms left, the first tick shows 24 or 25 and the bar about 41.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent searchIntent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(searchIntent);
                        overridePendingTransition(0, 0);
                        // Ends the same way as the first countdown: MainActivity2 opens with no
                        // transition and the earlier screens of the task are closed.
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing keeps timeRemaining as it is, so continue resumes from the same point.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        //Before
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well stops onStop from scheduling a resume after this
                // screen is gone, and the old timer cancels itself on its next tick.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent searchIntent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(searchIntent);
                overridePendingTransition(0, 0);
                // Unlike the natural end, the back and next buttons call finish(), which closes
                // only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes to MainActivity2 at once, speaking the
                // exercise name first when voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent searchIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(searchIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource; the listener below is set before the first
        // load.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested as soon as one is closed, so a later show() has fresh
                // content.
                requestNewInterstitial();
            }
        });
        // The first interstitial loads here so it may be ready by the time the exit button is
        // used.
        requestNewInterstitial();
    }//onCreate
    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the gif. A countdown paused by onStop resumes; one the user paused stays
        // paused.
        gifImageView.startAnimation();

        // onStart also runs on first launch, when the flag is still false and nothing is clicked.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by running the continue button's own listener, which rebuilds the countdown
            // from timeRemaining and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is really running is interrupted and marked for resume; one the
        // user paused or left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick or finish runs
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the back key never closes the screen directly;
        // it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina cuadroDialogoCertrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuadro de Cerrar y Salir
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog in one step; callers only need to construct it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling the dialog by touching outside or pressing back only closes it, like the
            // close and continue buttons, so the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The workout screen is started before the interstitial is shown and before
                    // this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));
                    // As with the banner, the interstitial is skipped only when the monthly flag
                    // is true. The next screen is started before show() is called; the dialog is
                    // then dismissed and this screen finished.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish() keeps onStop from scheduling a resume,
                    // and the old timer has already been cancelled by the paused tick.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            // This button only closes the dialog; the timer resumes only through the screen's own
            // continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Each call builds a new request for the test device and replaces whatever ad the interstitial
     * held.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        // set up for bottom banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd is called, and its load and close handlers do nothing.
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
        // Resume the AdView.
        super.onResume();
        // The banner is found in onCreate, so it is not null here even when it was hidden; resume
        // and pause are then called on a view that never loaded an ad.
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
        // Destroying the banner releases its ad resources as this activity is torn down.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
