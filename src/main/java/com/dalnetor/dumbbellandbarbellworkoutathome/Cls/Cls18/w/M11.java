/*
 * Runs one timed exercise screen in a workout sequence. onCreate fills in the title, the animated
 * GIF and the info extras, then starts a 50-second countdown. Each tick of the countdown updates a
 * text timer and a progress bar, and when it ends onCountdownFinish opens P12 and closes this
 * screen. The isPaused and isCanceled flags are shared by every button, by the lifecycle methods
 * and by both timer instances: any tick that sees either flag set cancels its own timer, and the
 * continue button builds a new timer from timeRemaining. Spoken cues play through TTSManager when
 * the "voz" preference is on, and ads appear only while the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise; left and right buttons jump to P11 or P12, and the timer's end
 * also moves to P12.
 */
public class M11 extends AppCompatActivity {

    /**
     * Default preferences that hold the user's "voz" (speech) and "pito" (whistle) toggles, kept
     * apart from the MyPrfDB file that stores subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise data assigned in onCreate; ejercicioNext is the next exercise's title, spoken when
     * moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /// CRONOMETRO
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Timer length in seconds. It is multiplied by 1000 for the timer's milliseconds and by 10 as
     * the progress divisor, so progress runs from 100 down to 0 whatever the length.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that halts the countdown; the running timer does not stop at once but
     * cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, so a tick that arrives afterwards cancels instead of
     * writing to views.
     */
    private boolean isCanceled = false;
    /**
     * Subscription flags are read from and written to this file in mode 0 (private to the app).
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String keyFlag){
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value){
        // commit() writes synchronously, so the flag is stored before the method returns.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.activity_clase_ejercicio);


         ejercicioName = getResources().getString(R.string.z02);
         ejercicioDesc = getResources().getString(R.string.Desc_z02);
         ejercicioGif = "z02.gif";
         ejercicioVideo = "sNKyT22Drak";
         ejercicioNext = getResources().getString(R.string.z03);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_18);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The whole asset is read into memory before it is handed to the view; on an IOException
        // the view is simply left without an animation.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Final copies so the anonymous click listener below can capture them.
        final String titu,des,g,v;
        titu = ejercicioName;
        des  = ejercicioDesc;
        g    = ejercicioGif;
        v    = ejercicioVideo;


        ImageView iconeq = findViewById(R.id.ejer11);
        iconeq.setImageResource(R.drawable.ic_tool_8);

        // Marking the screen paused before opening the detail screen makes the countdown cancel on
        // its next tick while the user reads.
        LinearLayout boton = findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                M11.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets the 50-second length that both timers and the progress math depend on.
        duration = Integer.parseInt("50");

        /// ItemBoton
        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases18NoEquip(M11.this);
            }
        });


        //// CONTROLAR BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the inner checks only repeat
        // the same GONE call; when the monthly flag is false the banner is loaded instead.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View. GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View. GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        //CONTINUAR ////////////////////////////////////////////////////////////////////////////////////
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer stops two timers from ticking into the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining, the last millisecond count a tick stored, and ticks
                // every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: 50000 ms left / (50 × 10) = 100, and 25000 ms left gives
                            // 50, so the bar drains in step with the seconds shown.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so speech is on until the user turns it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        //PAUSA//////////////////////////////////////////////////////////////////////////////////////
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                // Only a flag is set here. The timer cancels within one 100 ms tick, and
                // timeRemaining keeps the value the continue button will resume from.
                isPaused = true;
            }
        });


        // LEFT//////////////////////////////////////////////////////////////////////////////////////
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving so the old timer's remaining ticks cancel it
                // rather than touching views or continuing to count.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(voz+ejercicioName);
                }
                // A zero-duration transition plus finish() swaps this screen for P11 without
                // stacking it.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(voz+ejercicioNext);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        /// ItemBoton Cerrar
        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the exit confirmation and pauses the countdown while it is open.
                new M11.DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /// ItemBoton Share
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT,ShareSub);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // The bar is rotated 180 degrees, so a falling progress value is drawn mirrored.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // Built here, still inside onCreate, so it exists before any click listener or timer
        // callback can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run lasts 50 × 1000 = 50000 ms; later runs are built by the continue button
        // from timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //AdMob interstial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private GifImageView gifImageView;
    /**
     * Updated on every active tick and stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clearing the flag first and reusing the continue button's click resumes the timer,
        // speech and animation through one path.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume, so a countdown the user paused stays
        // paused after returning to the screen.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the same exit confirmation as the close
        // button and pauses the countdown.
        new M11.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero. It resets the bar, plays the whistle and the
     * next-exercise cue if those preferences allow, then replaces this screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            ttsManager.initQueue(voz + ejercicioNext);
        }

        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }



    /// AdMob /////////////////////////////////////////////////////////////////////////////////////
    private void setUpBottomBanner(){
        // The request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        /// AdMob
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        /// AdMob
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /// AdMob
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




    /// Dialog CerrarRutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers just create an instance;
         * it closes on a tap outside or on the back key because it is cancelable.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Dismiss The Dialog
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine list, then dismisses the dialog and finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Cl18Act.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true the nested checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish() stops any tick still pending from
                    // updating the closing screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Dismiss The Dialog
                }
            });
            dialog.show();
        }
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Loads an interstitial with the same test-device request as the banner; it is called once in
     * onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


}
