/*
 * Runs one timed exercise step of a workout: it shows the exercise name and an animated GIF,
 * counts down 35 seconds with a progress bar and number, and when time runs out plays a whistle,
 * optionally speaks the next step, and opens Pause_14. The pause, continue, left, right, close and
 * back controls share the isPaused and isCanceled flags with the running timer, which cancels
 * itself on its next tick once either flag is set. timeRemaining carries the last ticked time from
 * one timer to the next. Subscription flags read from the MyPrfDB preference file decide whether
 * the banner and the interstitial ad are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One activity per exercise step; left and right buttons jump to the neighbouring pause screens
 * and finish this one, so only one step screen stays on the back stack.
 */
public class MainActivity13 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;

    /**
     * Created near the end of onCreate, after the click handlers are registered; the handlers only
     * use it once clicked, by which time it has been initialised.
     */
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;

    /**
     * Both flags are read by every tick of whichever countdown is running; once either is true the
     * next tick cancels that timer instead of updating the views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Starts at 0 and changes only inside onTick, so it holds the time left at the most recent
     * tick; the continue button builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can resume it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own private file, separate from the default preferences
     * that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved purchase is treated
     * as not subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);


    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();


    }


    /**
     * Portrait is forced before the layout is inflated, so the layout is only ever built in
     * portrait.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(com.dalnetor.dumbbellandbarbellworkoutathome.R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The next-step text is read from the same string resource as the name, so the
        // announcement before the next pause repeats this exercise's name.
        ejercicioName = getResources().getString(R.string.barra_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_4);
        ejercicioGif = "barra_m3_4.gif";
        ejercicioVideo = "QTMg2_gVyXU";
        ejercicioNext = getResources().getString(R.string.barra_m3_4);

        ImageView mImageEjercicios = (ImageView) findViewById(R.id.image);
        mImageEjercicios.setImageResource(R.drawable.clases_b_15);

        TextView mTituloClase = (TextView) findViewById(R.id.titulo);
        mTituloClase.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Leer el GIF desde assets
        try {
            // The whole asset is read into memory and handed to the view; if the file cannot be
            // opened the IOException is swallowed and the view simply shows no animation.
            byte[] decodedString = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(decodedString);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the anonymous click listener captures them for the
        // detail screen extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView btn_5 = (ImageView) findViewById(R.id.ejer13);

        btn_5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it resumes only when the continue button
        // is pressed or after onStop and onStart.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent =
                        new Intent(MainActivity13.this, DetailActCls.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", description);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);


            }
        });

        // Default preferences hold the "voz" (spoken prompts) and "pito" (whistle) switches; both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of this step in seconds; it sets the first timer to 35000 ms and scales the
        // progress bar on every tick.
        duration = Integer.parseInt("35");


        ImageView buttonInfoClaseNuevos = findViewById(R.id.buttonInfoClases);


        // Only pauses and opens the info dialog; nothing here restarts the timer when the dialog
        // closes.
        buttonInfoClaseNuevos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity13.this);
            }
        });


        // The monthly flag alone decides: when it is true the banner is hidden and the nested
        // checks only hide it again; when it is false the banner ad is requested.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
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

        ImageView buttonContinuar = findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is always built here because a timer cancelled by pausing cannot be
                // restarted; the old one is cancelled first so two never tick together.
                long timeLeftInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, like the first timer in onCreate, and updates the same views
                // and timeRemaining.
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the progress bar and the text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 0 to 100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and values under 350
                            // ms give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Remember the remaining time so the countdown can resume
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown if it is paused or canceled
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();

                    }

                }.start();


                // Speaks the resume prompt only when voice prompts are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);


        // Setting isPaused is enough to stop the countdown: the running timer cancels itself on
        // its next tick, at most 100 ms later, and timeRemaining keeps the last value.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }


                isPaused = true;
            }
        });

        // Cancels this step and goes back to Pause_13; overridePendingTransition(0, 0) swaps
        // screens without animation.
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips ahead to Pause_14, the same target onCountdownFinish uses when time runs out.
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);

        // The dialog is shown first, then the GIF and timer are paused while it is open.
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Sharing pauses the step as well, since the chooser covers the screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        //Initializamos componentes del activity_clase_ejercicio_weider_varios_ejercicios
        progressBar = findViewById(R.id.progressBar);

        // Rotated 180 degrees, so the bar is drawn mirrored while progress falls from 100 to 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // Must be initialised before any initQueue call; the first possible call comes from a
        // click or from onCountdownFinish, both after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds times 1000 gives 35000 ms for the first run.
        long millisInFuture = duration * 1000;
        // The first countdown starts right away when the screen is created; later runs come from
        // the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the progress bar and the text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Remember the remaining time so the countdown can resume
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown if it is paused or canceled
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();

            }

        }.start();


        // Listening for onAdClosed means a fresh interstitial is requested as soon as one is
        // dismissed, so another may be ready the next time the exit dialog shows one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });


        requestNewInterstitial();


    }  //onCreateActivity

    /**
     * The GIF restarts on every start; the timer restarts only when onStop had stopped a running
     * countdown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming after onStop builds a new timer from
            // timeRemaining and plays the same voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is recorded for resuming; one the user had already paused or
     * cancelled stays stopped after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave the step directly; it opens the same exit dialog as the close button and
     * pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from either timer's onFinish; the bar is set to 0 because ticks stop before the
     * remaining time reaches zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Same transition as the right button, so finishing on time and skipping both lead to the
        // next pause screen.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }


    /**
     * Loads the bottom banner with a request carrying DEVICE_ID as a test device; both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
     * Used both at startup and after every closed interstitial, so a new load starts each time one
     * is dismissed.
     */
    private void requestNewInterstitial() {

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Inner class so the dialog's buttons can reach the activity's ad, flags and finish(); the
     * constructor builds and shows the dialog at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens the workout's main screen, then finishes this step.
            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Only users without the monthly flag see the interstitial.
                        mInterstitialAd.show();
                    }
                    // Marks the step cancelled so any still-running timer stops at its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
