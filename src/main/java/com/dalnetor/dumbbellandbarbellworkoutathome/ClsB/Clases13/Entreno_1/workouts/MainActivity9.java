/*
 * Runs one timed exercise of a giant-set workout: it shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds on a text label and a progress bar, and then opens the
 * next rest screen. Two flags, isPaused and isCanceled, are shared by every button and lifecycle
 * callback; the timer checks them on each tick and cancels itself when either is set.
 * timeRemaining keeps the last value shown, so the continue button can start a fresh timer from
 * there. Leaving by the left or right button, or when the count ends, opens Pause_9 or Pause_10
 * and finishes this activity. Subscription flags in a private preferences file decide whether
 * banner and interstitial ads appear, while the voice and whistle settings come from the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {



    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the exercise that follows; it is spoken when moving forward by the right button or
     * when the countdown ends.
     */
    String ejercicioNext;

    /**
     * Length of one exercise in seconds, set once in onCreate; it is used both to build the timer
     * and to scale the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause, info, share and close path; a running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, so a timer tick that arrives after navigation stops
     * instead of updating views.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;

    /**
     * Milliseconds left as of the last tick that updated the views; the continue button starts its
     * new timer from this value.
     */
    private  long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can resume it by clicking the continue
     * button.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags are kept in this named file, apart from the default preferences that hold
     * the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation never recreates the activity while the timer
        // runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif = "man_m1_22.gif";
        ejercicioVideo = "CPpeyvKxMZY";

        ejercicioNext = getResources().getString(R.string.barra_m1_2);


        ImageView ivImage = findViewById(R.id.image);

        ivImage.setImageResource(R.drawable.clases_b_01);
        TextView nameEJ = findViewById(R.id.titulo);
        nameEJ.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes. If the asset
        // can't be opened, the IOException is caught and the screen carries on without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }
        // Copies held in final locals so the anonymous info listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final ImageView ejerciciotool = findViewById(R.id.ejer9);
        ejerciciotool.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout ejerciciodesc = findViewById(R.id.info);
        ejerciciodesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String str = "35";

        // 35 seconds; below this becomes 35 × 1000 = 35 000 ms for the first timer.
        duration = Integer.parseInt(str);

        ImageView Ejer = findViewById(R.id.buttonInfoClases);
        Ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity9.this);
            }
        });


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }





        ImageView continu = findViewById(R.id.continuar);
        continu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long initialDurationInMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialDurationInMillis, 100) {

                    public void onTick(long millisUntilFinished) {


                        // The pause button never cancels the timer directly. The timer cancels
                        // itself on the next tick, within 100 ms, and timeRemaining keeps the last
                        // value shown.
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 at the full time down toward 0. With duration
                            // 35 the divisor is 350, so 35 000 ms gives 100 and 17 500 ms gives
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {cancel();}

                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // The voice setting defaults to on when it has never been saved.
                if (sharedPref.getBoolean("voz", true)) {

                    String InitialText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(InitialText);
                }

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String InitialText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(InitialText);
                }
                isPaused = true;
            }
        });



        ImageView ivleft = findViewById(R.id.left);
        ivleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String InitialText = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(InitialText + ejercicioName);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ivRight = findViewById(R.id.right);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String InitialText = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(InitialText + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ivcerrar = findViewById(R.id.buttonClose);
        ivcerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown inside its constructor. The timer is paused behind
                // it and stays paused after either dismiss button.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Assigned before the timer is created below, because its tick callback writes to these
        // views.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the other side as the progress value falls.
        progressBar.setRotation(180);

        textView  = findViewById(R.id.timer);

        // Created here, after the click listeners that call ttsManager; those listeners only run
        // once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long initialDurationInMillis = duration * 1000;

        countDownTimer = new CountDownTimer(initialDurationInMillis, 100) {

            public void onTick(long millisUntilFinished) {


                if (!isPaused && !isCanceled) {



                    // Integer division truncates the seconds, so 34 999 ms shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished  / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {cancel();}

            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();



        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial closes, a new one is requested, so the next show call has a
        // fresh ad.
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
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the timer is still paused.
        gifImageView.startAnimation();
        // Clicking the continue button resumes the timer from timeRemaining, with the same voice
        // prompt as a manual resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume. If the user had already paused, the exercise
        // stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina( this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    /**
     * Called when the timer runs out. It plays the whistle if the "pito" setting allows (default
     * on), announces the next exercise, and replaces this screen with Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String InitialText = getResources().getString(R.string.pausa);
            ttsManager.initQueue(InitialText + ejercicioNext);


        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Wraps the exit confirmation dialog; the instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss the dialog. The exercise stays
            // paused until the continue icon on the screen is pressed.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the workout for the routine screen. The interstitial is shown only when the
            // monthly flag is false. isCanceled ensures any timer still pending stops.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));



                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads a banner ad with the configured test device added to the request. The listener
     * callbacks are left empty.
     */
    private void setUpBottomBanner() {

        String deviceId = DEVICE_ID;
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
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
     * Forwards the activity's resume, pause and destroy to the banner so its ad work follows the
     * screen's lifecycle.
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
     * Loads the next interstitial. It is called once from onCreate and again after every close, so
     * an ad is usually ready when the exit dialog shows it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
}
