/*
 * Runs one timed exercise of a giant-set workout: it shows the exercise title, an animated GIF
 * read from assets and a 35-second countdown that drives a progress bar and a seconds label. The
 * pause, skip, quit, info and share buttons only set the isPaused and isCanceled flags, and the
 * running timer checks them on its next tick and cancels itself; the continue button builds a
 * fresh timer from timeRemaining. When the countdown ends, or the user skips, the Pause_2 screen
 * opens, with an optional whistle and the next exercise's name spoken. The banner is loaded, and
 * the interstitial shown on quitting, only when the stored monthly subscription flag is false.
 * onStop and onStart pause and then resume a running countdown through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when building the banner request; requestNewInterstitial repeats the
     * same literal instead of using this constant.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Set once in onCreate; ejercicioNext is appended to the spoken pause text so the user hears
     * which exercise follows.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Private preferences file holding the subscription booleans keyed by item ID, separate from
     * the default preferences that hold the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get Premium status
    public boolean getSubscribeItemValueFromPref(String itemID) {
        SharedPreferences pref = this.getPreferenceObject();
        // A missing key reads as false, so a user with no saved record is treated as not
        // subscribed.
        return pref.getBoolean(itemID, false);
    }

    //Save Premium status
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        SharedPreferences.Editor editor = this.getPreferenceEditObject();
        editor.putBoolean(itemID, value);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded.
        editor.commit();
    }

    /**
     * Created near the end of onCreate; the listeners that use it only run on clicks, which come
     * after onCreate returns.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds; it sets the first timer's total and scales progress to a 0–100
     * range.
     */
    private int duration;
    /**
     * Any interrupting action sets this; the running timer sees it on its next tick and cancels
     * itself, keeping timeRemaining.
     */
    private boolean isPaused = false; // Initialize isPaused to false
    /**
     * Set by skip and quit; like isPaused it stops the timer and also keeps onStop from scheduling
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by onTick, used as the starting length when continuar
     * builds a new timer.
     */
    private long timeRemaining = 0; // Initialize timeRemaining to 0
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it paused a countdown that was running, so onStart resumes just that
     * case.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.barra_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_1);
        ejercicioGif = "barra_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext = getResources().getString(R.string.barra_m2_4);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GifImageView takes a byte array, so the whole asset is read into memory; on IOException
        // the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies captured by the info listener below and sent as extras to DetailActCls.
        final String TITULO = ejercicioName;
        final String DESC = ejercicioDesc;
        final String GIF = ejercicioGif;
        final String VIDEO = ejercicioVideo;

        ImageView ej1 = (ImageView) findViewById(R.id.ejer1);
        ej1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Handle LinearLayout click event

                gifImageView.stopAnimation();
                // Pausing here means that on return the timer stays stopped until continuar is
                // tapped, since onStop sees isPaused and sets no resume.
                isPaused = true;

                Intent myint = new Intent(MainActivity1.this, DetailActCls.class);

                myint.putExtra("titulo", TITULO);
                myint.putExtra("desc", DESC);
                myint.putExtra("gif", GIF);
                myint.putExtra("video", VIDEO);

                startActivity(myint);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; with progress = millis / 350, 35000 ms left gives 100 and 17500 ms gives 50.
        duration = Integer.parseInt("35");

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog shows it; the instance is not kept.
                new DialogInfoGiantSet(MainActivity1.this);
            }

        });

        //AdBottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only set GONE again.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
        }
        } else {
            setUpBottomBanner();
        }

        ImageView contButton = (ImageView) findViewById(R.id.continuar);
        contButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the time last recorded by onTick rather than the full duration.
                long millisInFuture = timeRemaining;
                long intervalMillis = 100; // Update every 100 milliseconds (0.1 seconds)

                // Cancels any earlier timer so two timers never tick together and both reach
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, intervalMillis) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Update your progress bar and remaining time TextView
                        if (isPaused || isCanceled) {
                            // The timer has been paused, stop updating
                            cancel();
                        } else {
                            long seconds = millisUntilFinished / 1000; // Convert milliseconds to seconds
                            textView.setText(String.valueOf(seconds));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Divide by duration
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Timer has finished, handle actions
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // "voz" defaults to true, so speech is on unless the setting was stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }

        });

        ImageView pausButton = (ImageView) findViewById(R.id.pausa);
        pausButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the pause cue before setting the flag; the countdown stops on its next
                // tick, within about 100 ms.
                gifImageView.stopAnimation();

                //Sound
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                isPaused = true;

            }
        });

        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown first and the flags set right after; tapping Continuar in it
                // only dismisses it, so the timer stays stopped until continuar is pressed.
                new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;

            }
        });

        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the current timer without its onFinish running, so the whistle
                // never plays on a skip and, unlike onCountdownFinish, this activity is not
                // finished.
                isPaused = true;
                isCanceled = true;

                //Sound
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String tip = ejercicioNext;
                    // The two strings are joined with no separator between them.
                    ttsManager.initQueue(texto + tip);

                    }

                Intent myint;
                myint = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(myint);
                // Zero resources turn off the transition animation so the pause screen appears at
                // once.
                overridePendingTransition(0, 0);

            }
        });

        ImageView cerrButton = findViewById(R.id.buttonClose);
        cerrButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Unlike the left button this leaves isCanceled false, so if the app goes to the
                // background the timer stays paused with no resume scheduled.
                new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms; the int product is widened to long.
        long millisInFuture = duration * 1000; // Duration in milliseconds
        long intervalMillis = 100; // Update every 100 milliseconds (0.1 seconds)

        // Same tick logic as the resume timer: a set flag cancels it, otherwise it updates the
        // label, bar and timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Update your progress bar and remaining time TextView
                if (isPaused || isCanceled) {
                    // The timer has been paused, stop updating
                    cancel();
                } else {
                    long seconds = millisUntilFinished / 1000; // Convert milliseconds to seconds
                    textView.setText(String.valueOf(seconds));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Divide by duration
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Timer has finished, handle actions
                onCountdownFinish();
            }
        };

        // The countdown starts as soon as the screen is created, with no tap needed.
        countDownTimer.start();

        // Loaded now and reloaded after each close, so an ad can be ready when the user quits
        // through the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation; a countdown onStop paused resumes, one the user paused is left
        // as it was.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses continuar's handler: restarts the GIF, builds a timer from
            // timeRemaining and speaks the resume cue if voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused here; one already paused or canceled is
        // left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it asks for confirmation through the close dialog.
        new DialogCerrarRutina(MainActivity1.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from onFinish of whichever timer is current, after the full remaining time runs out
     * unpaused.
     */
    private void onCountdownFinish() {
        // Perform actions after the countdown finishes

        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless the setting was stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // sound
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String tip = ejercicioNext;
            ttsManager.initQueue(texto + tip);

        }

        Intent myint = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(myint);
        overridePendingTransition(0, 0);

        // Finishing removes this screen from the back stack, so Back from Pause_2 does not return
        // to a finished countdown.
        finish();

    }

    /**
     * Builds a request that also marks the test device, then loads it into the layout's AdView.
     */
    private void setUpBottomBanner() {
        // Create Ad Request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load Ad With Ad Request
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
        // Forwards the activity lifecycle to the banner so it resumes, pauses and releases
        // together with the screen.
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
     * Called once in onCreate and again from onAdClosed, so a new ad starts loading after each
     * showing.
     */
    private void requestNewInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }


    // Dialog Cerrar Rutina

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself; as an inner class it uses the
         * activity's fields and methods directly.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView CerrarCuadroDialogoButton = dialog.findViewById(R.id.buttonCerrar);
            Button SalirCuadroDialogoButton = dialog.findViewById(R.id.buttonSalir);
            Button ContinuarCuadroDialogoButton = dialog.findViewById(R.id.buttonContinuar);

            CerrarCuadroDialogoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            SalirCuadroDialogoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout list; this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));

                    // As in onCreate, only the monthly flag matters: the interstitial is shown
                    // only when it is false, and the nested reads change nothing.
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthly) {
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly) {
                            boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the run canceled so onStop, which follows finish, does not schedule a
                    // resume.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishing here together with the startActivity above replaces this screen
                    // with the workout list.
                    finish();
                }
            });

            ContinuarCuadroDialogoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays stopped until continuar is
                    // tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
