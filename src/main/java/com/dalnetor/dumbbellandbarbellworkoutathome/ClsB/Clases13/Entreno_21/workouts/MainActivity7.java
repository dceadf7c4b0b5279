/*
 * Runs one timed exercise screen of a workout: it shows the exercise's animated GIF, counts down
 * 35 seconds with a text label and a progress bar, and then opens the next pause screen. A single
 * CountDownTimer is driven by the isPaused and isCanceled flags; pausing only sets a flag, and the
 * timer cancels itself on its next tick, while resuming builds a new timer from timeRemaining.
 * onStop and onStart use resumeOnStart to pause and resume across visibility changes. Optional
 * speech and whistle cues follow the default preferences, and ads are shown only when the stored
 * monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {



    public static final String PREF_FILE = "MyPrfDB";
    // Test device id used for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Plays the exercise GIF; stopped whenever the workout is paused or leaves the screen.
     */
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the starting time and scales the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent running tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can resume it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches; both are
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Subscription flags live in a separate private store named by PREF_FILE, not in the default
     * preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences edit = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return edit.edit();
    }

    /**
     * Returns false for any item that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * Writes with commit, so the value is stored synchronously before the method returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);

        // Asset file name, read as raw bytes further down.
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";

        ejercicioNext = getResources().getString(R.string.barra_m2_10);



        //Setear imagen y texto del ejercicio del ejercicio actual
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        // The GIF bytes are read from the app's assets; if reading throws, nothing is set and the
        // view stays without animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        // Copies of the exercise data captured by the info listener below and sent as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEntreno = (LinearLayout) findViewById(R.id.info);
        infoEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown; it resumes only through the
                // continue button or onStart.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent= new Intent(MainActivity7.this , DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });

        // Read on every cue, so changes to the speech or whistle switches apply without restarting
        // the screen.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "35";
        // Parsing "35" gives 35 seconds, so the first countdown runs 35000 ms.
        duration = Integer.parseInt(time);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno14(MainActivity7.this);
            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is stored as true the banner is hidden; otherwise it is loaded and
        // shown.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))  {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))  {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))  {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes the countdown: both flags are cleared first, because the new timer's
                // ticks cancel it while either flag is set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long startTime = timeRemaining;

                // Cancels any earlier timer so two countdowns never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100L) {
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);

                            // Progress runs from 100 down to 0: dividing by duration * 10 (350 ms)
                            // maps 35000 ms to 100 and 17500 ms to 50.
                            int ip = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(ip);

                            timeRemaining = millisUntilFinished;

                        } else {
                            // Pausing works by this self-cancel on the first tick after a flag is
                            // set, so timeRemaining keeps the last running value.
                            cancel();
                        }

                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created near the end of onCreate; it is ready by the time any
                // click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // Only the flag is set here; the running timer stops itself at its next tick, at
                // most 100 ms later.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the countdown before this screen is left for the
                // previous pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String snWeiter = getResources().getString(R.string.pausa);
                    String ejercicioLast = ejercicioName;
                    ttsManager.initQueue(snWeiter + ejercicioLast);
                }

                // Both skip buttons and the end of the countdown replace this activity with a
                // pause screen, with no transition animation.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String snWeiter = getResources().getString(R.string.pausa);
                    String ejercicioNext1 = ejercicioNext;
                    ttsManager.initQueue(snWeiter + ejercicioNext1);
                }

                // The next pause screen is the same one reached when the countdown finishes.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog's own buttons decide whether the workout is left; the countdown
                // stays paused either way.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // The progress bar and timer label are assigned before the first timer starts, since
        // onTick writes to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Whole seconds are shown by integer division, so 34999 ms displays as 34.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100L) {
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {

                    textView.setText("" + millisUntilFinished / 1000);

                    int ip = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(ip);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        String interstitial_ad_unit_id = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(interstitial_ad_unit_id);
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so one can be ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF is restarted on every return to the screen, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the close-workout dialog instead of leaving, and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from whichever timer reaches zero; it resets the bar, plays the enabled cues, and
     * hands over to the next pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String snWeiter = getResources().getString(R.string.pausa);
            String ejercicioNext3 = ejercicioNext;
            ttsManager.initQueue(snWeiter + ejercicioNext3);
        }
        // The speech is queued before finish, which ends this activity and hands control to the
        // pause screen.
        startActivity(new Intent(this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests are built with the test device id, and the banner listener's callbacks are left
        // without work.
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


    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner is always looked up in onCreate; the check guards lifecycle calls made before
        // that lookup.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used both at startup and after each interstitial closes, reusing the same ad object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance shows the close-workout dialog at once; the object itself holds nothing
     * and is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only dismisses it, like the close
            // icon and continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to the workout list activity and shows the interstitial only
                    // when the monthly subscription flag is not set.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno21.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))  {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))  {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown; the dialog is then dismissed and this activity is
                    // finished.
                    isCanceled = true;
                    // Dismissing before finish keeps the dialog from outliving the activity window
                    // it belongs to.
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog; the countdown must still be resumed with
                    // the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
