/*
 * Runs one timed exercise screen in a workout: it shows the exercise title and an animated GIF,
 * then counts down 35 seconds on a text label and a progress bar, and on expiry moves to Pause_14
 * with a whistle and a spoken cue. The countdown is controlled only by the shared flags isPaused
 * and isCanceled, which every tick checks, and by timeRemaining, which lets the continue button
 * rebuild the timer from the last tick. Side icons jump to Pause_13 or Pause_14, and a close
 * dialog leaves the workout. Banner and interstitial ads are shown unless a stored subscription
 * flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose countdown state lives in fields so the click listeners, lifecycle callbacks and
 * timer callbacks all read and write the same values.
 */
public class MainActivity13 extends AppCompatActivity {
    /**
     * Name of the private preference file holding subscription flags, separate from the default
     * preferences that hold the "voz" and "pito" sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it scales both the starting time in milliseconds and the divisor
     * used for the progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * When set, the next timer tick cancels the timer instead of updating the display, so setting
     * this is how every pause takes effect.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen so a running timer stops at its next tick and never reaches
     * onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; the continue button starts a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 opens the file privately to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId,false);
    }

    /**
     * commit() writes synchronously; its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloquear orientación vertical del dispositivo.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";
        // The same name string is spoken when moving forward to Pause_14, whether by the right
        // icon or by the countdown ending.
        ejercicioNext = getResources().getString(R.string.man_m8_1);

        ImageView ejercicio = findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_b_09);

        TextView textViewId = findViewById(R.id.titulo);
        textViewId.setText(ejercicioName);

        //Gif animado.
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened, the screen continues without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copies into final locals so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imgDumbell = findViewById(R.id.ejer13);
        imgDumbell.setImageResource(R.drawable.ic_tool_8);

        LinearLayout imgInfo = findViewById(R.id.info);
        // Opening the details screen pauses the timer first; because isPaused is already true,
        // onStop will not arm resumeOnStart, so the countdown stays paused on return until
        // continue is pressed.
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // The default preferences hold the "voz" flag (spoken cues) and the "pito" flag (whistle);
        // both default to true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35";
        this.duration = Integer.parseInt(time);

        //DialogInfoClase9Entreno5.
        ImageView dialogInfoClase= findViewById(R.id.buttonInfoClases);
        dialogInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClase9Entreno5(MainActivity13.this);
            }
        });


        //AdMob.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner ends up hidden whenever the monthlyId flag is true, because the nested checks
        // only hide it again; when that flag is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //Continuar cuenta atrás.
        ImageView img = findViewById(R.id.continuar);
        // Resumes by discarding any old timer and creating a new one from timeRemaining, since a
        // paused timer has already cancelled itself; onStart also triggers this handler through
        // performClick.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Continuar entrenamiento.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeToStart = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but counting from the saved remainder; for
                // example with 12750 ms left the label shows 12 and the bar 36.
                countDownTimer = new CountDownTimer(timeToStart, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused|| isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // duration * 10 converts milliseconds to a 0–100 scale: with 35
                            // seconds the divisor is 350, so 35000 ms gives 100 and 17500 ms gives
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only on ticks that actually ran, so after a pause it holds
                            // the value last shown.
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken resume cue, skipped when the "voz" preference is false.
                if(sharedPref.getBoolean("voz",true)) {
                    String rest= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(rest);
                }
            }
        });

        //Pausar cuenta atrás.
        ImageView imgP = findViewById(R.id.pausa);
        // Only sets the flag; the running timer notices it at its next tick and cancels itself,
        // leaving timeRemaining at the last shown value.
        imgP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused=true;
            }
        });

        //Ir a Pause_13.
        ImageView imgLeft = findViewById(R.id.left);
        // Going back sets both flags so the current timer stops, announces the current exercise
        // name, opens Pause_13 without an animation and finishes this screen.
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa+ejercicio);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imgRight = findViewById(R.id.right);
        // Same as the left icon but announces the next exercise and opens Pause_14, matching what
        // the countdown does on completion.
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa+ejercicio);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Inicio.
        ImageView ib = findViewById(R.id.buttonClose);
        // Pauses while the exit dialog is open; choosing continue in the dialog only dismisses it,
        // so the countdown stays paused until the continue icon is pressed.
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Share.
        ImageView imageViewShare = findViewById(R.id.buttonShare);
        // Pauses the countdown and offers a plain-text share of the store listing through the
        // system chooser.
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Cuenta atrás.
        this.progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the shrinking value drain from the opposite side.
        this.progressBar.setRotation(180);
        // The label and progress bar must be found before the timer starts, because every tick
        // writes to them.
        this.textView = findViewById(R.id.timer);
        // The speech manager is created here, before any cue can be queued by a click or by
        // onCountdownFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms; the second argument to the timer below is 100.
        long timeToStart = duration * 1000L;
        countDownTimer = new CountDownTimer(timeToStart, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel is detected only here, so the timer keeps running silently
                // until its next tick after a flag changes.
                if (isPaused|| isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            //Ir a clase Pause_14.
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //AdMob.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, another is requested so one is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }

        });

        // Loads the first interstitial when the screen is created so it can be shown from the exit
        // dialog.
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF on every start; the timer resumes only if onStop stopped a running
     * countdown.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one already paused by the
        // user stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the exit dialog and pauses the countdown, like the
     * close icon.
     */
    @Override
    public void onBackPressed() {
        new MainActivity13.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Ir a clase Pause_14.
    private void onCountdownFinish() {
        // Forces the bar to empty, since the last tick can leave a small nonzero value.
        this.progressBar.setProgress(0);

        // Whistle and spoken cue are each gated by their own preference before moving on to
        // Pause_14 and finishing this screen.
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa+ejercicio);
        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Salir del Workout.
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so creating an instance is all
         * callers do.
         */
        private  DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imgCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imgCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens the routine screen, shows the interstitial unless the monthlyId flag is
            // true, marks the countdown canceled and closes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Click en salir y cerrar Workout.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno12.class));

                    // Only the outer monthlyId check decides whether the interstitial is shown;
                    // the inner branches take no action.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }

                    }else {
                        mInterstitialAd.show();
                    }
                    //Detener cuenta atrás.
                    isCanceled = true;

                    // Dismissing before finish() removes the dialog window before its activity is
                    // destroyed.
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; isPaused stays true from whoever opened it.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Click en continuar.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Baner inferior.
    private void setUpBottomBanner() {
        // Each banner request is built with DEVICE_ID registered through addTestDevice.
        AdRequest ar = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(ar);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    /**
     * Forwards the activity lifecycle to the banner; the null checks cover a layout without the
     * banner view.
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
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //AdMob.
    private void requestNewInterstitial() {
        // Uses the same DEVICE_ID registration as the banner request; called from onCreate and
        // after every closed interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
