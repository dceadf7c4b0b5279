/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title and an animated
 * GIF read from assets, then counts down 25 seconds on a progress bar and a seconds label. When
 * the countdown ends or the right arrow is pressed it opens P4; the left arrow opens P3; close and
 * back open a confirmation dialog that returns to C9Act. The flags isPaused and isCanceled are
 * checked on every timer tick and stop it, timeRemaining carries the remaining milliseconds from a
 * pause to the next resume, and resumeOnStart links onStop to onStart. Default preferences "voz"
 * and "pito" switch the spoken prompts and the whistle, and subscription flags in PREF_FILE decide
 * whether ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.C9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name opened in onCreate and passed to the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when the step ends or the user skips forward.
     */
    String ejercicioNext;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Milliseconds left, written on every unpaused tick and used as the start value when the
     * countdown resumes; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only while the countdown was running, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /****************************** MAIN METHODS *********************************/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; the reader and the editor below both open the same PREF_FILE
        // store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String KEY_SUBSCRIBE) {
        // A key that was never stored reads as false, meaning not subscribed.
        boolean val = getPreferenceObject().getBoolean(KEY_SUBSCRIBE, false);
        return val;
    }

    public void saveSubscribeItemValueToPref(String KEY_SUBSCRIBE, boolean subscribe) {
        // commit writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(KEY_SUBSCRIBE, subscribe).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_31);
        ejercicioDesc = getResources().getString(R.string.Desc_est_31);
        ejercicioGif = "est_31.gif";
        ejercicioVideo = "Qhm1gwpuJT8"; //Video ID

        ejercicioNext = getResources().getString(R.string.est_64);

        // The shared layout has more tool icons than this step uses, so these eight are removed
        // from layout with GONE.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_09);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before animating; if the asset cannot be opened the
        // exception is swallowed and the screen runs without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        /****************************** CAJA INFORMATIVA *********************************/

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused before leaving makes the next tick cancel the timer, and
                // because onStop then sees it paused it does not arm resumeOnStart, so returning
                // from the detail screen leaves the countdown paused until the resume button is
                // pressed.
                isPaused=true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /****************************** COUNTDOWN *********************************/

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds; it sets both the total countdown time and the divisor used for
        // progress.
        this.duration = Integer.parseInt("25");

        /**********************BANNER_ADMOB**********************/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden (the
        // nested checks hide it again), otherwise setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;
                // Cancelling the old timer first keeps a single timer writing to the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time, ticking every 100 ms; the tick body
                // matches the first timer in onCreate.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause is noticed here rather than in the pause button, so the timer
                        // stops on its next tick, and that tick does not overwrite timeRemaining.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to 0–100: duration*10 is 250, so 25000 ms gives
                            // 100 and 12500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();


                // Speech is on unless the "voz" preference has been turned off.
                if(sharedPref.getBoolean("voz", true)) {
                    String navegaCont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(navegaCont);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String navegaCont = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(navegaCont);
                }
                // Only the flag changes here; the running timer cancels itself on its next tick,
                // about 100 ms later at most.
                isPaused = true;
            }
        });

        ImageView ir_atras = findViewById(R.id.left);
        ir_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and onStop does not schedule a resume for
                // an activity that is finishing.
                isPaused =true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String navegaCont = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(navegaCont + siguiente);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Zero animations make the switch to the previous step immediate; finish removes
                // this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ir_adelante = findViewById(R.id.right);
        ir_adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit sequence as the back arrow, but it announces the next exercise and
                // opens P4.
                isPaused =true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String navegaCont = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(navegaCont + siguiente);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog class builds and shows itself in its constructor, so no reference is
                // kept.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // These views must be found before the first timer starts below, since every tick writes
        // to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180); // Rotate the ProgressBar by 180 degrees
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created here in onCreate, so it exists before any button handler can call initQueue.
        ttsManager.init(this);

        // 25 seconds become 25000 ms.
        int millisecondsInFuture = duration * 1000; // convert to milliseconds
        countDownTimer = new CountDownTimer(millisecondsInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Reached only if the timer was never cancelled, i.e. the step ran to zero.
                onCountdownFinish();
            }
        }.start();

        /**********************INTERSTITIAL_ADMOB**********************/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();
        // Loading a new ad whenever one is closed keeps one ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the resume button's handler, which restarts from timeRemaining and speaks
            // the resume prompt if speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for restart; one the user had already
        // paused stays paused after the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than left for the next tick, because no ticks should
            // update the views while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The system back action is not passed on; the dialog decides whether to leave, and the
        // countdown is paused meanwhile.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the spoken prompt are both on unless their preferences have been turned
        // off.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String navegaCont = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(navegaCont + siguiente);
        }
        // Moves on to the next step with no transition animation and finishes this one.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**********************BANNER_ADMOB**********************/
    private AdView mBottomBanner;
    /**
     * The request marks DEVICE_ID as a test device before loading the banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // Passes the activity's resume, pause and destroy on to the banner.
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
    /****************************** CERRAR RUTINA *********************************/
    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog over the caller, with a transparent window background so only
         * the custom layout's shapes are drawn.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it; the countdown
            // stays paused because the caller set isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving the routine opens the class list screen, then finishes this step
                    // below.
                    Intent myact0 = new Intent(getApplicationContext(), C9Act.class);
                    startActivity(myact0);

                    /**********************INTERSTITIAL_ADMOB**********************/
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled so neither the timer nor onStop restarts it
                    // while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continuing only closes the dialog; the countdown resumes when the user presses the
            // resume icon.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**********************INTERSTITIAL_ADMOB**********************/
    private void requestNewInterstitial() {
        // Same request shape as the banner's, marking DEVICE_ID as a test device.
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest2);
    }
}
