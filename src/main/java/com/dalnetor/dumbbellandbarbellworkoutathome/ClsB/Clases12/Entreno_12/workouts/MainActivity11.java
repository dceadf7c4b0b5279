/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF read from assets, then
 * counts down 35 seconds, updating a timer text and a progress bar every 100 ms. The click
 * handlers and lifecycle callbacks share the isPaused, isCanceled and timeRemaining fields. Each
 * tick checks the two flags and cancels its own timer once either is set, and resuming builds a
 * new timer from timeRemaining. Subscription flags in a private preferences file decide whether
 * ads appear. When the count ends, an optional whistle and spoken cue play, then the Pause_12
 * screen starts and this one finishes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Length of the exercise in seconds. It is multiplied by 1000 for the first timer's length and
     * by 10 as the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by pausing, the info views, the dialogs and leaving. isCanceled is set only
     * when leaving the screen, so it also keeps onStop from scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only while the countdown is running, and consumed once by onStart to resume
     * automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches. Subscription
     * flags live in PREF_FILE instead.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a device with no record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both ad requests built by this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation never recreates the activity in the middle of
        // a countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioNext is the text spoken after the pause cue when moving forward. ejercicioName
        // is spoken when moving back.
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif= "barra_m7_14.gif";
        ejercicioVideo="kP3lsV51r_w";
        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before being handed to the view. If the asset cannot
        // be read, the exception is swallowed, onCreate carries on and no animation is shown.
        try {
        InputStream inputStream = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException ex) {
    }

        // Final copies captured by the info click handler below. They are sent as extras to the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next tick.
                // timeRemaining keeps its last value, so continue can resume from there.
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, giving a first timer of 35000 ms and a progress divisor of 350.
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the count while the info dialog is open. Only the continue button
                // restarts it.
                new DialogInfoClase9Entreno4(MainActivity11.this);
            }
        });

        //show or hide banner according to item subscription value
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true. The ad
        // is loaded only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    //setup bottom Banner only if no subscription is active
                    setUpBottomBanner();
                }
            }
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resumes the exercise. Any existing timer is cancelled first so two timers never
                // update the views at once. Example: pausing at 20400 ms starts a new 20400 ms
                // timer whose first ticks show "20" and progress 58, since 20400/350 = 58.28.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Progress is milliseconds divided by duration*10. For 35 s that is
                            // 35000/350 = 100 at the start, 17500/350 = 50 halfway and 0 at the
                            // end. The integer cast truncates.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speech is on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // The timer is not cancelled here. Setting isPaused below lets it cancel itself on
                // its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descanso);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the timer and makes the onStop triggered by finish()
                // skip scheduling a resume.
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.pausa) ;
                    String next = ejercicioName;
                    ttsManager.initQueue(descanso+next);
                }

                // Goes to the Pause_11 screen. Passing zero animations makes the switch instant,
                // and finish() removes this screen from the back stack.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.pausa) ;
                    String next = ejercicioNext;
                    ttsManager.initQueue(descanso+next);
                }

                // Same destination as a finished countdown, so skipping forward and finishing lead
                // to the same Pause_12 screen.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the quit dialog and pauses. Dismissing the dialog leaves the count paused
                // until continue is pressed.
                new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store page as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // The views and the text-to-speech manager are assigned only after the listeners are
        // registered. This still works because those listeners cannot run before onCreate returns.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so its filled part shrinks from the opposite end as
        // progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // First run: 35000 ms with a tick every 100 ms. Later runs are created by the continue
        // button instead.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                // The pause and close buttons never stop this timer directly; it stops itself on
                // the next tick, up to 100 ms later, and a timer cancelled here never reaches
                // onFinish.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        }.start();

        // The interstitial is created and requested whatever the subscription state, but it is
        // shown only from the quit dialog to non-subscribers.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (mInterstitialAd.isLoaded()) {
        }

        // set the ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    // Cerrar rutina dialog
    private class DialogCerrarRutina {

        /**
         * Builds the dialog and shows it from the constructor, so callers only need to instantiate
         * it.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // When cancelled with back or an outside tap, the dialog closes with the exercise
            // still paused, the same as the close icon and the continue button.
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

                    // Starts the routine screen first, then shows the interstitial only if none of
                    // the three subscription flags is true.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        // Do nothing
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            // Do nothing
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                // Do nothing
                            } else {

                                mInterstitialAd.show();
                            }
                        }
                    }

                    // isCanceled stops any timer still ticking and keeps onStop from scheduling a
                    // resume while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Restarts the GIF on every return to the foreground. The countdown resumes only if onStop
     * interrupted it while it was running, by clicking continue in code, which also speaks the
     * resume cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Unlike the pause button, this cancels the timer at once. A user who paused before leaving
     * stays paused on return, because resumeOnStart is not set.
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
     * super is not called, so back never leaves directly. It opens the quit dialog and pauses
     * instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs to zero without being cancelled. The bar is forced to 0,
     * since the last tick may have left a small value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless "pito" has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String descanso = getResources().getString(R.string.pausa) ;
            String next = ejercicioNext;
            ttsManager.initQueue(descanso+next);
        }
        // Moves on to the Pause_12 screen without animation and removes this screen from the back
        // stack.
        startActivity(new Intent(this, Pause_12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with the test-device request. The listener callbacks are empty, so
     * loading and closing have no further effect.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // The banner is only paused, resumed and destroyed along with the activity. The null
        // checks cover a layout without the banner view.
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
     * Builds a fresh request each time. It is called once from onCreate and again after every
     * interstitial close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

}
