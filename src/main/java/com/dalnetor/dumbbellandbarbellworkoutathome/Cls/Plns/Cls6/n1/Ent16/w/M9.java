/*
 * Runs one timed exercise step of a workout. It shows an animated GIF from the app's assets,
 * counts down 40 seconds on a text view and a progress bar, and then opens P10. Two flags,
 * isPaused and isCanceled, are shared by every button handler and by both countdown timers:
 * handlers only set them, and a running timer cancels itself on its next tick, leaving the last
 * remaining time in timeRemaining for the continue button to restart from. Voice cues go through
 * TTSManager and a whistle through SoundPool, each switched by a flag in the default preferences.
 * Subscription flags kept in a separate preference file decide whether the banner is loaded and
 * whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise step; the left and right buttons and the end of the countdown each
 * replace it with P9 or P10 and finish it, so it does not stay on the back stack.
 */
public class M9 extends AppCompatActivity{

    /**
     * Opens the PREF_FILE store through the application context in private mode (0); it holds
     * subscription flags and is separate from the default preferences used for the voice and
     * whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item never saved, so a user with no stored flag is treated as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    // Some Constants
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set to 40 in onCreate; the timers multiply it by 1000 for the start time and by 10 for the
     * progress divisor.
     */
    private int duration; // in seconds
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    /**
     * Either flag stops the display from updating and makes the running timer cancel itself on its
     * next tick; isCanceled is set when the user is leaving this step.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; the continue button builds a
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;

    String ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo,
            ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public M9() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown; it resumes only when the user taps
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(M9.this);
            }
        });

        // Exercise data used for the title, the detail screen and the spoken cues; ejercicioNext
        // is the name spoken when moving on to P10.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView imgSeri = findViewById(R.id.image);
        imgSeri.setImageResource(R.drawable.clases_06);

        TextView profTextView = findViewById(R.id.titulo);
        profTextView.setText(ejercicioName);

        //gif imageview
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be read the exception is swallowed and the countdown still runs without the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ex) {
        }

        //ir ejercicio
        final String titu = ejercicioName;
        // Final copies let the anonymous click listener below read these values.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgEjercicio = findViewById(R.id.ejer9);
        imgEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen opens on top of this one, so after returning the countdown
                // stays paused until continue is tapped.
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration of this step in seconds.
        this.duration = Integer.parseInt("40");

        /* BANNER */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is loaded even if a biyearly or
        // yearly flag is true.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resume clears both flags and replaces the timer instead of restarting it,
                // because the old one may still be running if continue is tapped before its next
                // tick noticed a pause.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved timeRemaining, not from the full duration. A pause at
                // 23400 ms therefore resumes with 23 shown and the bar at 58. The tick logic
                // matches the first timer in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of the duration: millis / (40 * 10),
                            // so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing or leaving only sets flags. The running timer stops itself on
                            // its next tick, within about 100 ms.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                };

                countDownTimer.start();

                // The voice cue plays unless false has been stored under voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        // Clases - Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause does not cancel the timer directly. The next tick sees isPaused and
                // cancels it, and timeRemaining keeps the last displayed value.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg );
                }

                isPaused = true;
            }
        });

        // Clases - Ejercicio Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the running timer on its next tick and keep onStop from
                // arranging a resume while this activity is being replaced.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(msg);
                }

                // Goes back to the previous step, P9, with no transition animation and finishes
                // this one, so Back does not return here.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Clases - Siguiente Ejercicio
        ImageView right = findViewById(R.id.right);
        // Skips forward to P10 the same way the end of the countdown does, but without the
        // whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(msg);
                }

                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the instance needs no further
                // use. The countdown pauses while it is open and resumes only through continue.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(M9.this);//instanciar
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* SHARE */
        ImageView fbShare=findViewById(R.id.buttonShare);
        fbShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed store link as plain text through the system chooser; the
                // countdown stays paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        this.progressBar = (ProgressBar) super.findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the other side as the progress value drops.
        this.progressBar.setRotation(180);

        this.textView = (TextView) findViewById(R.id.timer);

        //voz
        this.ttsManager = new TTSManager();
        // Created after the listeners are registered. Handlers reach ttsManager only when clicked,
        // and by then it is set.
        this.ttsManager.init(this);



        /* Cronometro */

        int time = this.duration * 1000;
        // First run of the countdown: 40000 ms with a tick interval of 100 ms. Each tick shows
        // whole seconds left (39500 ms shows 39) and stores the time in timeRemaining.
        countDownTimer = new CountDownTimer(time, 100) {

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

            public void onFinish() {
                onCountdownFinish();
            }

        };

        // Started in onCreate, so the countdown begins as soon as the screen is created.
        countDownTimer.start();

        /* INTERSTITIAL */
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial each time one is closed, so a later exit can show it again.
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load; the ad is shown only from the exit dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch; resumeOnStart is false then, so only the animation restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead of leaving and pauses the countdown until the user
     * chooses.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);//instanciar
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. Moves the workout on to P10 after the optional whistle
     * and the spoken name of the next exercise.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays unless false has been stored under pito.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(msg);
        }

        startActivity(new Intent(M9.this, P10.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with a request that registers DEVICE_ID as a test device; the listener
     * callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers a layout without
        // the banner view.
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
     * Builds the same test-device request as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        this.mInterstitialAd.loadAd(adRequest);
    }

    /* DIALOGO */
    private class DialogCerrarRutina {//crear clase

        /**
         * Builds and shows the exit dialog. Closing it through the close button, the continue
         * button or cancelling leaves the countdown paused.
         */
        private DialogCerrarRutina(@NonNull Context context) {

            final Dialog dialog = new Dialog(context);//instancia
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside also closes it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Clears this task's activities and opens the workout's class screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));

                    // Same rule as the banner: the interstitial is shown only when the monthly
                    // flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else
                    {
                        mInterstitialAd.show();
                    }
                    // Marks the run as canceled so onStop does not arrange a resume.
                    isCanceled = true;
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the main continue
            // button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

}
