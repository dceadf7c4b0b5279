/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and animated
 * image, counts down fixed seconds, then hands off to the next screen. One CountDownTimer and the
 * isPaused, isCanceled and timeRemaining fields are shared by the pause and resume buttons, the
 * navigation buttons, the exit dialog and the lifecycle callbacks. Each tick stores the time left,
 * so pausing and resuming builds a fresh timer from that value. Spoken cues depend on the "voz"
 * preference and the whistle on "pito". Ads are shown only when none of three subscription flags
 * is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The left and right buttons and the countdown finish each replace this activity with a
 * neighbouring screen and finish it, so at most one screen of the sequence stays on the back
 * stack.
 */
public class M9 extends AppCompatActivity{

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Any handler sets this to true to halt the timer. The timer does not stop at once: its next
     * tick sees the flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a pending tick cancels the timer as well.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, saved on every tick that runs. The resume button starts the next timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes only a countdown that
     * the user did not pause.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preference file that holds the subscription flags. It is not the default
     * preferences file read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Exercise length in seconds. It scales both the timer (seconds times 1000) and the progress
     * divisor (seconds times 10).
     */
    private int duration;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so an SKU that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        SharedPreferences pref = getPreferenceObject();
        boolean isSubed = pref.getBoolean(sku, false);
        return isSubed;
    }
    /**
     * commit() writes to disk synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        SharedPreferences.Editor preferencesEditor = getPreferenceEditObject();
        preferencesEditor.putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // INFO
        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the animation, then builds the info dialog with this activity
        // as its context. Nothing here resumes the timer afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases7Nivel3 DialogInfoClases = new DialogInfoClases7Nivel3(M9.this);
            }
        });
        // EJERCICIO
        ejercicioName= getResources().getString(R.string.z88);
        ejercicioDesc= getResources().getString(R.string.Desc_z88);
        ejercicioGif="z88.gif";
        ejercicioVideo="rOk4p4_Rjdc";
        ejercicioNext= getResources().getString(R.string.z63);
        ImageView ImageView = findViewById(R.id.image);
        ImageView.setImageResource(R.drawable.clases_07);

        TextView nameEjercicio =  findViewById(R.id.titulo);
        nameEjercicio.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view. If the asset cannot be opened, the
        // exception is swallowed and the view is left without an image.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies of the fields for the anonymous click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageViewEjercicio = findViewById(R.id.ejer9);
        imageViewEjercicio.setImageResource(R.drawable.ic_tool_8);

        // Pauses, then opens the detail screen and passes the title, description, GIF asset name
        // and video id as "titulo", "desc", "gif" and "video" extras.
        LinearLayout linearLayoutEjercicio = findViewById(R.id.info);
        linearLayoutEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" and "pito" switches, separately from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 50 seconds, which makes the first timer 50000 ms long.
        duration = Integer.parseInt("50");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Checks monthly, then biyearly, then yearly. The first true flag hides the banner, and
        // only when all three are false is the banner ad loaded.
        boolean is_Monthly_Subed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (is_Monthly_Subed) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean is_bi_Subed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (is_bi_Subed) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean is_year_Subed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (is_year_Subed) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        // Continuar temporisador
        ImageView WBtnContinuar = findViewById(R.id.continuar);
        // Resumes the countdown. It also runs through performClick from onStart after the screen
        // was stopped mid-countdown.
        WBtnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Cancels any timer still live before replacing it, so two timers never tick at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration. For example, a pause at
                // 23400 ms left restarts a 23400 ms timer that first shows 23.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress counts down from 100 to 0. With duration 50 the divisor is
                            // 500, so 50000 ms gives 100, 25000 ms gives 50 and 499 ms gives 0.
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
                // "voz" defaults to true, so the spoken cues play unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String g = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(g);
                }
            }
        });
        // Pausa temporisador
        ImageView WbtnPause = findViewById(R.id.pausa);
        // Only sets the flag. The running timer cancels itself on its next tick, and timeRemaining
        // keeps the last value it stored.
        WbtnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String b = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(b);
                }
                isPaused = true;
            }
        });
        // Pasar a btn izquierdo
        ImageView imageViewAnterior = findViewById(R.id.left);
        // Sets both flags so the live timer cancels itself. It then announces this exercise's name
        // and replaces this screen with P9 without a transition animation.
        imageViewAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String b = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(b+ejercicioName);
                }
                Intent intent= new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        // Pasar btn correcto
        ImageView imageViewSiguiente = findViewById(R.id.right);
        // Same as the left button, but it announces the next exercise and opens P10, the same
        // target as a finished countdown.
        imageViewSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String b = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(b+ejercicioNext);

                }
                Intent intent= new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        // Close y Share
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses. Dismissing the dialog does not resume the timer;
        // the resume button does that.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M9.this);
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
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                startActivity(Intent.createChooser (shareIntent, "Share with"));
            }
        });
        // ProgressBar
        progressBar = findViewById(R.id.progressBar);
        //Rotating progress bar
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created after the button listeners are set, but those listeners only
        // fire after onCreate returns, so it exists by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 seconds gives 50000 ms, ticking every 100 ms.
        int durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The same tick logic as the resume timer. While neither flag is set it updates
                // the text in whole seconds, the progress and timeRemaining; otherwise it cancels
                // itself.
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
                onCountdownFinish();
            }
        }.start();
        // Anuncio intersticial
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
    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for auto-resume. One that was already paused or
        // canceled stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Runs when the timer reaches zero uninterrupted. It clears the progress, plays the optional
     * whistle, announces the next exercise, then replaces this screen with P10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String g = getResources().getString(R.string.pausa);
            ttsManager.initQueue(g+ ejercicioNext);
        }
        startActivity(new Intent(M9.this, P10.class));
        overridePendingTransition(0,0);
        finish();
    }
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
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
     * Builds and shows a confirm-exit dialog on construction. Callers create it only for that side
     * effect and do not keep it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            Dialog myDialog = new Dialog(context);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which leaves
            // the countdown paused just like "continuar" does.
            myDialog.setCancelable(true);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView closePopupButton =  myDialog.findViewById(R.id.buttonCerrar);
            Button btn_salir =  myDialog.findViewById(R.id.buttonSalir);
            Button btn_continuar =  myDialog.findViewById(R.id.buttonContinuar);
            closePopupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                }
            });
            // Leaving ends this activity and the screens below it in its task, then opens C7ActN3
            // from the application context.
            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN3.class));
                    // Uses the same three-flag order as the banner check: the interstitial is
                    // shown only when no subscription flag is true.
                    boolean is_Monthly_Subed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (is_Monthly_Subed) {
                    } else {
                        boolean is_bi_Subed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (is_bi_Subed) {
                        } else {
                            boolean is_year_Subed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (is_year_Subed) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marks the countdown canceled so any pending tick stops the timer.
                    isCanceled = true;
                }
            });
            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                }
            });
            myDialog.show();
        }
    }
    /**
     * Each call builds a request with the test device and loads a new interstitial. It runs once
     * from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
