/*
 * Runs one timed exercise screen. It shows the exercise animation and title, then counts down a
 * fixed number of seconds with a progress bar and a seconds readout. The isPaused and isCanceled
 * flags are read by every tick, so any tick that sees either flag set stops its own timer. The
 * continue button starts a fresh timer from timeRemaining. Finishing the countdown, or pressing
 * right, opens Pause_8; pressing left opens Pause_7; each of these closes this screen. Voice
 * prompts and a whistle depend on the default preferences, and ads depend on subscription flags
 * kept in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set once in onCreate. ejercicioNext is what gets spoken when moving forward, and
     * ejercicioName is spoken when moving back.
     */
    String ejercicioGif, ejercicioVideo, ejercicioName,  ejercicioDesc, ejercicioNext;

    private TextView textView;

    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private  AdView mBottomBanner;

    /**
     * Both flags are checked inside each onTick. Setting either one stops the running timer within
     * one 100 ms tick, without holding a reference to that timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick that was not cancelled. The continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically. A
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    private GifImageView gifImageView;
    /**
     * A separate file from the default preferences, which hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }


    /**
     * Returns false when the key was never stored, so users who never subscribed count as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName=getResources().getString(R.string.barra_m9_2);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m9_2);
        ejercicioGif="barra_m9_2.gif";
        ejercicioVideo="47O2YtExQQg";
        ejercicioNext=getResources().getString(R.string.barra_m9_2);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        this.gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view to animate.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the animation and setting isPaused makes the next tick cancel the
                // countdown. Returning from the detail screen does not restart it; the continue
                // button does.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(MainActivity7.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);

                startActivity(myIntent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It sets the initial timer length and the divisor used for
        // progress.
        duration = Integer.parseInt("35");


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases8(MainActivity7.this);


            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; otherwise it is hidden.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any previous timer is cancelled first so two countdowns never tick at once. The
                // new one runs for timeRemaining ms with 100 ms ticks.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100. With duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so the spoken prompt plays unless the user turned it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

            }
        });

        ((ImageView)findViewById(R.id.pausa)) .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }

                // Only the flag is set. The running timer cancels itself on its next tick, leaving
                // timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.left)) .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown and also keeps onStop from scheduling a
                // resume while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String exercise = ejercicioName;
                    ttsManager.initQueue(message + exercise);
                }

                Intent myIntent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(myIntent);
                // Zero animation resources make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                // Removes this screen from the back stack, so Back from the pause screen does not
                // return here.
                finish();


            }
        });

        ((ImageView)findViewById(R.id.right)) .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String exercise = ejercicioNext;
                    ttsManager.initQueue(message + exercise);
                }

                // The forward path opens Pause_8, the same screen the natural end of the countdown
                // opens.
                Intent myIntent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();


            }
        });



        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close-routine dialog also pauses the countdown. Choosing continue in
                // the dialog does not resume it.
                new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Standard ACTION_SEND text share shown through a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBar.setRotation(180); // Hacer la barra de progreso girar hacia la izquierda

        textView = (TextView)findViewById(R.id.timer);

        // Created before the timer starts. Every listener that speaks only runs after onCreate
        // returns, by which time ttsManager is no longer null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: duration * 1000 = 35000 ms, ticking every 100 ms. The seconds text
        // shows millis / 1000, so 34999 ms displays 34.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a new interstitial after each one is closed, so a later show() has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. It resumes the countdown through
        // the same continue handler, so the resume path matches a user tap.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming. It is then paused and its timer
        // cancelled, so it does not finish and open Pause_8 while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour: Back asks whether to leave the routine instead of
        // closing the screen.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Shared end of both countdown timers: resets the bar, optionally whistles ("pito" defaults to
     * true) and announces the next exercise. It then opens Pause_8 and closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Establecer el valor de la barra de progreso a 0
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            String exercise = ejercicioNext;
            ttsManager.initQueue(message + exercise);
        }

        startActivity(new Intent(this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }




    /**
     * Both listener callbacks are empty, so loading the banner has no further effect on this
     * screen.
     */
    private void setUpBottomBanner() {
        AdRequest adReq = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adReq);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * The banner is forwarded the activity's resume, pause and destroy events. The null check
     * covers mBottomBanner not yet being assigned from the layout.
     */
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
     * Builds and shows the dialog in its constructor; callers create it and discard the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity) {

            Dialog mDialog = new Dialog(activity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView mCloseDialog = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);


            mCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to the routine's exercise list. The interstitial is shown
                    // only when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno5.class));
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // Marks the countdown cancelled so any tick still pending stops it and onStop
                    // does not schedule a resume.
                    isCanceled=true;

                    mDialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog. The countdown stays paused, since isPaused was set when the
            // dialog opened.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }

    /**
     * Both ad request builders register DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



}
