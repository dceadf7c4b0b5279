/*
 * Runs one timed exercise screen: it plays the exercise GIF from assets, counts down 35 seconds
 * with a draining progress bar and optional spoken cues, and then opens the next pause screen. The
 * countdown state (isPaused, isCanceled, timeRemaining) is shared by the timer built in onCreate
 * and any replacement timer built by the continue button. Pause-style actions only set flags, and
 * the running timer cancels itself on its next tick; resuming always builds a new timer from the
 * saved remaining time. onStop and onStart pass a pending resume through resumeOnStart. Ads depend
 * on subscription flags in a private preferences file, while voice and whistle settings come from
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Name of the preferences file that holds the subscription flags. It is separate from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it. A countdown
     * the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    /******* SHARED PREFERENCES *******************/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The application context is used, so these calls do not
        // depend on this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String Id) {
        // A product id that was never stored reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(Id, false);
    }
    public void saveSubscribeItemValueToPref(String proID, boolean value) {
        // commit writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(proID, value).commit();
    }
    /**************END********************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
/**************************************************** DETAIL ******/
        ejercicioName = getResources().getString(R.string.barra_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1);
        ejercicioGif = "barra_m8_1.gif";
        ejercicioVideo = "EM6dZSEsgFk";
        ejercicioNext = getResources().getString(R.string.barra_m8_1);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView mTextView = findViewById(R.id.titulo);
        mTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes. On an
            // IOException the catch does nothing, so the view shows no animation and setup carries
            // on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into locals so the info click listener below can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer9);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            // Pauses the countdown before opening the detail screen. Coming back needs the
            // continue button, or the onStop/onStart resume if the timer was still running when
            // the activity stopped.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
/****************************************************** INFO ******/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "35";
        // Duration in seconds. The timers multiply it by 1000 for milliseconds and by 10 for the
        // progress divisor.
        duration = Integer.parseInt(durationString);

        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity9.this);
            }
        });

/******************************************************ADS********/
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides what happens. When it is true the banner is hidden, and
        // the nested biyearly and yearly checks hide it again. When it is false a banner ad is
        // requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        ImageView ib = findViewById(R.id.continuar);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also run through performClick from onStart after an automatic stop, so this path
                // must work with the activity fully set up.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time saved by a tick. The old timer is
                // cancelled first, then a new one starts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A tick that sees either flag set cancels this timer, so pausing takes
                        // effect within about 100 ms. timeRemaining then keeps the last value from
                        // an unpaused tick.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percentage of time left. With duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String mS = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate. This is fine because the listener
                    // can only run after onCreate has returned.
                    ttsManager.initQueue(mS);
                }
            }
        });

/*******************************************************************/
        ImageView it = findViewById(R.id.pausa);
        it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mS);
                }
                // The running timer is not cancelled here; its next tick sees the flag and cancels
                // itself.
                isPaused = true;
            }
        });
/******************************************************PAUSEEEEEEEEEEEEEEEEEE******/
        ImageView iv = findViewById(R.id.left);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops on its next tick and onStop does not
                // schedule a resume for this finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String titulo = ejercicioName;
                    ttsManager.initQueue(msg + titulo);
                }
                // Goes back to the previous pause screen. finish removes this exercise from the
                // back stack, and overridePendingTransition(0, 0) turns off the transition
                // animation.
                Intent i = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
/*******************************************************************/
        ImageView iv2 = findViewById(R.id.right);
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String titulo = ejercicioNext;
                    ttsManager.initQueue(msg + titulo);
                }
                // Skips ahead to the same pause screen that onCountdownFinish opens, but speaks
                // ejercicioNext first.
                Intent j = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                finish();
            }
        });
/*******************************************************************/
        ImageView iv3 = findViewById(R.id.buttonClose);
        iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the object shows the dialog; the instance itself is not kept. The
                // countdown stays paused whatever the user picks in the dialog.
                DialogCerrarRutina Cerrar = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView iv4 = findViewById(R.id.buttonShare);
        iv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share_app = new Intent(Intent.ACTION_SEND);
                share_app.setType("text/plain");
                share_app.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share_app, "Share with"));
            }
        });

/**************************************************** PROGRESS BAR ******/
        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as progress falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms. The int product is widened to long only after it is computed.
        final long totalDuration = duration * 1000;

        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 34999 ms shows "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Starts as soon as the screen is created, before the user interacts.
        countDownTimer.start();
/*****************************************************ADS*****************/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The return value is not used.
        mInterstitialAd.isLoaded();
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad each time one is closed, so a later show has one ready.
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();

    }
/******************************************************START GIF******/
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which restarts the countdown from
            // timeRemaining and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. If the user had already
        // paused or left, the flags are left as they are.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

/*****************************************back button call dialog******/
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the countdown and asks for
        // confirmation through the exit dialog.
        DialogCerrarRutina Cerrar = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //dialog cerrar rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog just like the close and continue buttons.
            // In every case the countdown stays paused until the continue button on the screen is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //----------------------------
            final ImageView closeBtn = dialog.findViewById(R.id.buttonCerrar);
            final Button btSalir = dialog.findViewById(R.id.buttonSalir);
            final Button btContinuar = dialog.findViewById(R.id.buttonContinuar);
            //----------------------------
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();//cerrar dialogo
                }
            });

            btSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the level overview before this activity finishes. An interstitial is
                    // shown only when the monthly subscription flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so onStop does not mark the countdown for resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();//cerrar dialogo
                }
            });

            //----mostrar el cuadro de dialogo--------
            dialog.show();
        }
    }

/**************************************************** PROGRESS BAR ******/
    private void onCountdownFinish() {
        // Zeroed explicitly because the last tick can leave a small non-zero value.
        progressBar.setProgress(0);
        // Whistle and voice cues are both enabled unless the user turned them off in the default
        // preferences.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.pausa);
            String titulo = ejercicioNext;
            ttsManager.initQueue(msg + titulo);
        }
        // Natural end of the exercise. It leads to the same pause screen as the right arrow.
        Intent i = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }
/******************************************************ADS********/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void setUpBottomBanner() {

        // Marks the given device as a test device for this request.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards activity lifecycle calls to the banner so it pauses, resumes and is released
        // along with the screen.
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
        // Builds the same test-device request as the banner and loads it into the single
        // interstitial instance created in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
