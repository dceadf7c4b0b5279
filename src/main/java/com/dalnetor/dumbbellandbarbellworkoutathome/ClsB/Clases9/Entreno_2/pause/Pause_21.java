/*
 * Runs a 60-second rest countdown before the exercise screen of MainActivity21. It shows the
 * exercise title, an animated GIF read from assets and a progress bar that drains as time runs
 * out. onCreate wires every control and starts a CountDownTimer whose ticks store the remaining
 * milliseconds in timeRemaining. Pause-style controls only raise isPaused or isCanceled, and the
 * running timer cancels itself on its next tick when it sees either flag. The continue control
 * builds a new timer from timeRemaining, and onStop and onStart use resumeOnStart to pause and
 * later resume through that same control. When a timer finishes, an optional whistle and speech
 * play and the app moves to MainActivity21 with finishAffinity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    /**
     * Set once in onCreate; ejercicio0Name is spoken by the previous control and ejercicioName by
     * the finish and next paths, and both are read from the same string resource here.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Raised by the info, share, pause, close and back controls; a running timer checks it on each
     * tick and cancels itself, so a pause takes effect at the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Cleared only by the continue control; onStop skips its pause-and-resume handling when either
     * this or isPaused is set.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Rest length in seconds; it is also the base of the progress divisor, so changing it rescales
     * the bar together with the countdown.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Name of the private preferences file holding the subscription booleans, separate from the
     * default preferences that hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id and used nowhere else in the class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Last remaining-milliseconds value stored by a tick; the continue control restarts from it,
     * so it stays at 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each press of continue; onStop cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running so that onStart can restart it; it is cleared
     * before use, so one stop yields one resume.
     */
    private boolean resumeOnStart = false;

    //*************************SUBSCRIBE*************************
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a device with no stored purchase state is treated as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes synchronously and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    //***********************************************************

    @SuppressLint({"SetTextI18n", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //*************** PORTRAIT ****************
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //*****************************************
        //*************** ejercicio0 ****************
        ejercicio0Name = getResources().getString(R.string.man_m9_10);
        //************************************************
        //*************** ejercicio ****************
        ejercicioName = getResources().getString(R.string.man_m9_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_10);
        // File name looked up in the app's assets by the GIF loading block below and also passed
        // to the detail screen.
        ejercicioGif = "man_m9_10.gif";
        // Handed unchanged to the detail screen under the "video" extra.
        ejercicioVideo = "8xUcnn-GH7U";
        TextView titleView =  (TextView) findViewById(R.id.titulo);
        titleView.setText(ejercicioName);
        //**************************************************
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array; if opening
        // or reading fails the exception is swallowed, and setBytes and startAnimation are
        // skipped.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //****************************************************************************
        ImageView ejer21 = (ImageView) findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red color resource.
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //******************************************************************************
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        //***************************************************************************************
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info) ;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is not cancelled here directly; the raised flag stops it at its next
                // tick, and coming back from the detail screen does not restart it because onStop
                // sees isPaused already set.
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video );
                startActivity(intent);
            }
        });
        //***************************************************************************************
        //***************************ADS************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading an ad; the biyearly
        // and yearly checks inside that branch run only when monthly is true and set the same GONE
        // state again.
        boolean value = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(value)
        {
            mBottomBanner.setVisibility(View.GONE);
            boolean value1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(value1) {
                mBottomBanner.setVisibility(View.GONE);
                boolean value2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(value2) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //********************************************************
        //***********************CONTADOR*****************************************
        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        //*****************SOUND*****************************************************************************
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //****************************TIMER****************************************************
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors the direction in which it fills and empties.
        progressBar.setRotation(180);
        //Counter
        textView = findViewById(R.id.timer);
        //*****************************TTS******************************************************
        ttsManager = new TTSManager();
        // Initialised once here and reused for every spoken prompt on this screen.
        ttsManager.init(this);
        //*****************************TTS******************************************************
        long count = duration * 1000;
        //*****************************************************************************************
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and opens DialogInfoClase9Entreno2; this listener never restarts the
                // timer, and only the continue control does.
                new DialogInfoClase9Entreno2(Pause_21.this );
            }
        });
        //***************************************************************************************
        countDownTimer = new CountDownTimer(count, 100) {
            @SuppressLint("CheckResult")
            //*********************TICK*************************************************************
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how every pause works; the tick that sees a
                // flag leaves the text, the bar and timeRemaining at their previous values.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows "59" and the final second
                    // shows "0".
                    String text  = String.valueOf(millisUntilFinished / (1000));
                    textView.setText(text);
                    // duration * 10 is 600, so 60000 ms gives progress 100, 30000 ms gives 50 and
                    // anything under 600 ms gives 0.
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = (millisUntilFinished);
                }
            }
            @SuppressLint("CheckResult")
            //*********************TIMER FIN*************************************************************
            public void onFinish() {
                //********SONIDO**************
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //********VOZ******************
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                // Clears the bar, since the last tick may have left a small nonzero value.
                progressBar.setProgress(0);
                // Moves on to the exercise screen; finishAffinity then closes this activity and
                // those below it in the task that share its affinity, so back from the exercise
                // does not return here.
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
            //*****************************************************************************************
        }.start();
        //****************************Cerrar Rutina******************
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //****************************COMPARTIR******************
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        //****************************CONTINUAR******************
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resume prompt is spoken only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Restarts from the last ticked value, not from the full 60000 ms; if no tick has
                // stored a value yet, this is 0.
                long count = timeRemaining;
                // The previous instance is cancelled first so that two timers never tick together
                // against the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, so the resumed countdown
                // updates the same views and navigates the same way.
                countDownTimer = new CountDownTimer(count, 100) {
                    @SuppressLint("CheckResult")
                    //*********************TICK*************************************************************
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String text  = String.valueOf(millisUntilFinished / (1000));
                            textView.setText(text);
                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = (millisUntilFinished);
                        }
                    }
                    @SuppressLint("CheckResult")
                    //*********************TIMER FIN*************************************************************
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                    //*****************************************************************************************
                }.start();
            }
        });
        //***********************PAUSA*****************************************************************
        ImageView pausa2 = (ImageView) findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer stops at its next tick; the pause prompt is spoken only if voice is
                // on.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
        //************************ANTERIOR****************************************************************
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer at its next tick and keeps onStop from arming
                // a resume while this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }
                // Returns to the previous exercise screen with no transition animation; finish()
                // closes only this activity, unlike the finishAffinity used when the timer runs
                // out.
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        //***********************SIGUIENTE*****************************************************************
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                // Skips the rest of the countdown and opens the same screen the timer would open,
                // speaking the exercise name first if voice is on.
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, and restarts the GIF that
        // onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue control, so the timer is rebuilt from
            // timeRemaining just as a manual tap would, spoken prompt included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user already paused stays paused after
        // returning, because resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing the screen; the countdown stops at its
        // next tick.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //**************************ADS**************************************************
    @SuppressLint("SuspiciousIndentation")
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request before loading.
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // Forwards the activity lifecycle to the banner so that it resumes, pauses and is released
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
    //***************************DIALOG VOLVER****************************************
    @SuppressLint("InflateParams")
    private class DialogCerrarRutina {
        /**
         * Builds and shows a cancelable untitled dialog as part of construction, so creating an
         * instance is all that callers do.
         */
        private DialogCerrarRutina(Context dCerrar) {
            final Dialog dialog;
            dialog = new Dialog(dCerrar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
        //***************************************************************************************
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button button1 = (Button) dialog.findViewById(R.id.buttonSalir);
        Button button2 = (Button) dialog.findViewById(R.id.buttonContinuar);
        //***************************************************************************************
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        //****************************BUTTON1****************************************************
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled before finish keeps onStop from arming an automatic
                    // resume; Clase9ActivityEntreno2 is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));
                }
            });
        //****************************BUTTON2****************************************************
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; isPaused stays set, so the countdown stays
                    // stopped until continue is pressed.
                    dialog.dismiss();
                }
            });
            // Shown last, so every listener is attached before the user can tap.
            dialog.show();
        }
    }
}
