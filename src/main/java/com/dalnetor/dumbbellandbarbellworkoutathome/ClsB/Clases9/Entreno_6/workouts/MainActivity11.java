/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF read from assets and a 35-second countdown with a progress bar and spoken cues, and it loads
 * ads unless a subscription flag is stored. The countdown is a CountDownTimer whose onTick checks
 * the shared isPaused and isCanceled flags and records timeRemaining, so pausing only sets a flag
 * and the continue button builds a new timer from timeRemaining. The left arrow opens Pause_11,
 * the right arrow and the end of the countdown open Pause_12, and the close dialog returns to
 * Clase9ActivityEntreno6; each of these finishes this activity. onStop and onStart use
 * resumeOnStart to stop and later restart a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and navigation actions; a running timer sees it on its
     * next tick and cancels itself, so timeRemaining keeps the value from the last unpaused tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; like isPaused it makes the next tick cancel the timer,
     * and onStop checks it so that no resume is scheduled.
     */
    private boolean isCanceled = false;

    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName, ejercicioVideo, ejercicioDesc, ejercicioNext, ejercicioGif;

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences in sharedPref that hold the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously, and its boolean success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String item, boolean flag) {
        getPreferenceEditObject().putBoolean(item, flag).commit();
    }

    /**
     * Milliseconds left as of the last unpaused tick; the continue button uses it as the length of
     * the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; onTick also uses it to scale milliseconds into progress.
     */
    private int duration;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";

        // Taken from the same string resource as the title; it is what gets spoken after the pause
        // prefix when moving on to Pause_12.
        ejercicioNext = getResources().getString(R.string.barra_m2_2);

        ImageView weider = (ImageView) findViewById(R.id.image);
        weider.setImageResource(R.drawable.clases_b_09);

        // Initializations
        TextView workoutTitle = (TextView) findViewById(R.id.titulo);
        workoutTitle.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory because GifImageView takes raw bytes; if the asset
        // can't be opened, the screen carries on without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies let the anonymous click listener below pass the current values as extras to
        // the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView equipo = (ImageView) findViewById(R.id.ejer11);
        equipo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout masinfo = (LinearLayout) findViewById(R.id.info);
        masinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; it resumes only when the
                // continue button is pressed.
                isPaused = true;
                Intent detail_act = new Intent(MainActivity11.this, DetailActCls.class);
                detail_act.putExtra("titulo", titu);
                detail_act.putExtra("desc", des);
                detail_act.putExtra("gif", g);
                detail_act.putExtra("video", v);
                MainActivity11.this.startActivity(detail_act);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String workoutDuration = "35";
        // With "35", the first timer below runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(workoutDuration);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(MainActivity11.this);

            }
        });

        // Load AdMob Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set; the biyearly and yearly flags are
        // read only inside that branch, and only a missing monthly flag leads to loading an ad.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field: it holds the milliseconds left, while
                // MainActivity11.this.duration below is still the length in seconds.
                long duration = timeRemaining;
                // The old timer is cancelled first so that two timers never tick into the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100L) {
                    public void onTick(long millisLeft) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisLeft / 1000L));
                            // Maps the milliseconds left onto the progress scale: with duration 35
                            // the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50, and
                            // the bar reaches 0 at the end.
                            int millisUntilFinished = (int) (((millisLeft / (MainActivity11.this.duration * 10))));
                            progressBar.setProgress(millisUntilFinished);
                            timeRemaining = millisLeft;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speak "Weiter"
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = MainActivity11.this.getResources().getString(R.string.sn_weiter);
                    // Spoken only when the voz setting is on, which is the default when it was
                    // never saved.
                    ttsManager.initQueue(speechText);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer directly; the next tick sees isPaused and
                // cancels it, leaving timeRemaining for the continue button.
                gifImageView.stopAnimation();

                // Speak "Pause"
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = MainActivity11.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer before this activity
                // is replaced by Pause_11.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = MainActivity11.this.getResources().getString(R.string.pausa);
                    speechText += ejercicioName;
                    ttsManager.initQueue(speechText);
                }


                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) turns off the window animation, so the switch to
                // the pause screen is instant.
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the end of the countdown: it skips the rest of this exercise and
                // goes to Pause_12, without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = MainActivity11.this.getResources().getString(R.string.pausa);
                    speechText += ejercicioNext;
                    ttsManager.initQueue(speechText);
                }


                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Creating DialogCerrarRutina shows the dialog at once; the countdown stays paused
                // whichever way the dialog is closed.
                new MainActivity11.DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown; it stays paused after the chooser returns until
                // continue is pressed.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // These views must be assigned before the timer below starts, because its onTick writes to
        // them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are set, but before any of them can run, since clicks arrive
        // only once onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start countdown
        long duration = this.duration * 1000;
        // The first run uses the full length; the continue button later rebuilds the timer from
        // timeRemaining instead.
        countDownTimer = new CountDownTimer(duration, 100L) {
            public void onTick(long millisLeft) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisLeft / 1000L));
                    int millisUntilFinished = (int) (((millisLeft / (MainActivity11.this.duration * 10))));
                    progressBar.setProgress(millisUntilFinished);
                    timeRemaining = millisLeft;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad each time one is closed, so a later show in the close dialog has a fresh
        // request behind it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }


        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // The GIF restarts on every start, even when the countdown is paused; the countdown itself
        // restarts only if onStop interrupted it.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, which builds a timer from timeRemaining and
            // speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resumption; one already paused
        // by the user stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {


        new MainActivity11.DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer completes, and it moves on to the same Pause_12
     * screen as the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the spoken cue each depend on their own setting, and both default to on
        // when the setting was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //texto pausa
            String speechText = MainActivity11.this.getResources().getString(R.string.pausa);
            speechText += ejercicioNext;
            ttsManager.initQueue(speechText);
        }

        Intent intent = new Intent(this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly flag is not set; the same builder is used for the interstitial
     * requests.
     */
    private void setUpBottomBanner() {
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
     * Builds and shows its dialog inside the constructor, so the instance is never kept and
     * callers only create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside also dismisses the dialog, just like
            // the close icon and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView mBtnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            mBtnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving returns to the class screen, may show an interstitial, sets isCanceled so
            // the stopped timer is not resumed by onStart, and finishes this activity.
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class screen and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno6.class));
                    // The interstitial is shown only when the monthly flag is not set; in the
                    // subscribed branch the other two flags are read but their results are not
                    // used.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the on-screen continue
            // button is pressed.
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Forwards the activity's lifecycle to the banner; the null check covers the case where the
     * view was never found.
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
     * Each call starts a new load; onCreate makes the first request and the ad listener makes one
     * after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
}
