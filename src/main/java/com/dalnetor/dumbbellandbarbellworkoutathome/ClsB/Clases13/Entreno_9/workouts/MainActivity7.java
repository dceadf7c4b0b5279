/*
 * Runs one timed exercise screen. It shows the exercise's picture, name and looping GIF, and
 * counts down 35 seconds on a text label and a progress bar. When the count ends it whistles,
 * speaks the next exercise's name and moves to the next pause screen. The timers, the button
 * handlers and the lifecycle callbacks share a few fields: isPaused, isCanceled, timeRemaining and
 * resumeOnStart. A running timer stops itself on its next tick once either flag is set, and resume
 * starts a fresh timer from the last remaining time. Ads are set up only when the monthly
 * subscription flag in the private preference file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance holds one countdown at a time in countDownTimer; the resume handler cancels the
 * old timer before replacing it.
 */
public class MainActivity7 extends AppCompatActivity {
    
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds, used both for the total time and as the divisor that
     * scales progress to a 0–100 range.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the active timer reads it on every tick and
     * cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (previous, next, exit) so that no further ticks update the views
     * or save time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; resume restarts from this
     * value, so up to one tick interval of time can be replayed.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the countdown was running when the activity stopped, so onStart resumes it
     * automatically; a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    
    /**
     * AdMob banner at activity bottom
     */
    private AdView mBottomBanner;
    
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    
    /**
     * Passed to every ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the app-private preference file that holds the subscription flags, separate from the
     * default preferences read for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    
    /**
     * Missing keys read as false, so a user with no stored subscription is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    
    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Orientation is fixed to portrait, which also avoids a rotation recreating the activity
        // and restarting the timer.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";
        // The "next" name announced by the next button and at the end of the countdown is the same
        // string resource as this exercise's name.
        ejercicioNext = getResources().getString(R.string.man_m2_5);
        
        // mostrar ejercicio
        ImageView mImg1 = (ImageView) findViewById(R.id.image);
        mImg1.setImageResource(R.drawable.clases_b_09);
        
        // mostrar nombre ejecicio
        TextView mTitle = (TextView) findViewById(R.id.titulo);
        mTitle.setText(ejercicioName);
        
        
        // DETECT GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A GIF missing from assets is ignored, leaving the view without animation rather than
        // failing the screen.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        
        // ENVIAR DATOS A DETAIL ACTIVITY
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        
        // mostrar la segunda imagen
        ImageView mImg2 = (ImageView) findViewById(R.id.ejer7);
        mImg2.setImageResource(R.drawable.ic_tool_8);
        
        // INFO DE EJERCICIO A ACTIVIDAD "DETAILACTIVITY"
        LinearLayout mInfo = findViewById(R.id.info);
        // Opening details pauses the countdown; the user must press continue to resume it, because
        // resumeOnStart is only set when the timer was running at onStop.
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity7.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                startActivity(myIntent);
            }
        });
        
        
        // SETTINGS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, giving a total of 35 × 1000 = 35000 ms below.
        duration = Integer.parseInt("35");
        
        // DIALOG INFO
        ImageView mDialog = findViewById(R.id.buttonInfoClases);
        mDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno2 customDialogInfo = new DialogInfoClase9Entreno2(MainActivity7.this);
            }
        });
        
        
        // BOTTOM BANNER ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is true the banner is hidden (the inner checks
        // also hide it), otherwise a banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        
        // RESUMIR PAUSE
        ImageView play = findViewById(R.id.continuar);
        // Also triggered programmatically from onStart through performClick, so returning to the
        // app runs this same path, including the spoken prompt.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume starts a new timer from the last remaining time stored by a tick, after
                // cancelling the previous timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long milliUntilFinished) {
                        // Integer division drives the display: with duration 35, the divisor is
                        // 350, so 35000 ms gives progress 100, 17500 ms gives 50, and the text
                        // shows 34 at 34999 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(milliUntilFinished / 1000));
                            int progress = (int) (milliUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milliUntilFinished;
                        }
                    }
                    
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String sensor = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but before any click can reach
                    // this handler.
                    ttsManager.initQueue(sensor);
                }
            }
        });
        
        // PAUSE BOTON DE PAUSA
        ImageView mPause = findViewById(R.id.pausa);
        // Only the flag is set here; the timer cancels itself at its next tick, and timeRemaining
        // keeps the last value for resume.
        mPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sensor = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sensor);
                }
                isPaused = true;
            }
        });
        
        
        // PAUSE BOTON PREVIOUS
        ImageView mLeft = findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops on its next tick instead of firing
                // onFinish after this screen has moved to the previous pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sensor = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sensor + ejercicioName);
                }
                Intent myIntent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        
        // PAUSE BOTON NEXT
        ImageView mRight = findViewById(R.id.right);
        // Same as the previous button but announces and opens the following pause screen, the same
        // target onCountdownFinish uses.
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sensor = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sensor + ejercicioNext);
                }
                Intent myIntent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        
        
        // MOSTRAR DIALOG CLOSE BUTTON
        ImageView mClose = findViewById(R.id.buttonClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina customDialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        
        // BOTON PARA SHARE
        ImageView mShare = findViewById(R.id.buttonShare);
        // Pauses before handing off to the system chooser; the text sent is a fixed store link.
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        
        
        // PROGRESSBAR TIMER Y TEXT PARA EL STOPPER
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the other side as the
        // remaining-time progress drops from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        
        // INITIALIZE TTS (textoAvoz)
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);
        
        // DEFINIR EL TIEMPO DE CONTADOR 100 ES LA CANTIDAD DE MILISEGUNDOS
        long totalTime = duration * 1000;
        // Same tick logic as the resume timer, but starting from the full duration; both call
        // onCountdownFinish when they reach zero.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long milliUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(milliUntilFinished / 1000));
                    int progress = (int) (milliUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milliUntilFinished;
                }
            }
            
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        
        
        // INTERSTICIAL ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        
        mInterstitialAd.isLoaded();
        
        // Each closed interstitial triggers a new load, so one is ready the next time the exit
        // path shows it.
        mInterstitialAd.setAdListener(new AdListener() {
            
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        
        requestNewInterstitial();
        
        
    }
    
    
    // METODOS ONSTART  ONSTOP
    
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown stays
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
        // Only a countdown still running is flagged for auto-resume; cancelling here stops ticks
        // while the activity is in the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    
    // BOTON DE SALIR
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and lets the exit dialog decide.
        DialogCerrarRutina customDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    
    // BOTON DE CLOSE DIALOG
    private class DialogCerrarRutina {
        
        /**
         * Builds and shows the dialog inside the constructor, so creating an instance is enough;
         * the object itself is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            
            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);
            
            // CLOSE BUTTON
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the user resumes with the continue
                    // button on the screen.
                    dialog.dismiss();
                }
            });
            
            // BOTON SALIR CUSTOM DIALOG
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    
                    // The workout list screen is started before the ad is shown and this activity
                    // finishes.
                    Intent myIntent = new Intent(getApplicationContext(), Clase13ActivityEntreno9.class);
                    startActivity(myIntent);
                    
                    // The interstitial is shown only when the monthly flag is false; if the ad has
                    // not loaded, show does nothing visible.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    
                    // Stops any timer still ticking so it cannot call onCountdownFinish after this
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            
            // BOTON CONTINUAR CUSTOM DIALOG
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        
    }
    
    // FIN DEL CONTADOR
    private void onCountdownFinish() {
        
        // Sets the bar to empty at the end, since the last tick may leave a small positive value.
        progressBar.setProgress(0);
        // The whistle and the spoken prompt each follow their own default preference, both on
        // unless turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sensor = getResources().getString(R.string.pausa);
            ttsManager.initQueue(sensor + ejercicioNext);
        }
        // finish after the transition keeps this screen off the back stack, so back from the pause
        // screen does not return here.
        Intent myIntent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
        
    }
    
    
    // FUNCION DE ADD BANNER
    
    private void setUpBottomBanner() {
        
        // Builds a fresh request each time; listeners are attached after loadAd and their
        // callbacks do nothing.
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
        // The banner is always assigned in onCreate, but the check keeps these callbacks from
        // failing if it is absent.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner here is separate from the countdown pause, which onStop handles.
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
     * Uses the same test device id as the banner; called once in onCreate and again after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
        
    }
    
    
}
