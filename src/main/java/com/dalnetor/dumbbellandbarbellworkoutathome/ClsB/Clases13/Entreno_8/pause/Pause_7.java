/*
 * Runs a 60-second countdown screen for one exercise: it shows the exercise title, an animated GIF
 * from the assets and a draining progress ring, and when the time runs out it can whistle and
 * speak the exercise name, then opens MainActivity7. The isPaused and isCanceled flags are shared
 * by every control. The info, pause, share and close controls, the back key and onStop set
 * isPaused, and the running timer then calls cancel() on itself at its next tick. The continue
 * control builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to freeze
 * and restart a running countdown while the screen is hidden. A banner ad loads unless the monthly
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    /**
     * Default preferences that hold the user's "pito" (whistle) and "voz" (voice) switches; both
     * are read with a default of true, so sound and speech are on until turned off.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the tick handlers also use it to scale milliseconds into
     * progress.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick: while true, the next tick cancels the running timer instead of updating
     * the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; like isPaused, it makes any in-flight tick cancel the
     * timer.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0; // keep track of the remaining time in the countdown
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart knows to restart
     * it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    public static final String PREF_FILE="MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE; the subscription flags live in this named file, not in
        // the default preferences used for the sound switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor =
                getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
        return editor;
    }
    public boolean getSubscribeItemValueFromPref(String id)
    {
        // A key that was never written reads as false, so a user with no stored subscription is
        // treated as unsubscribed.
        return getPreferenceObject().getBoolean(id,false);
    }
    // Create Method To Set Subscribe Value in SharedPreference.
    public void saveSubscribeItemValueToPref(String id, boolean value)
    {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(id,value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so rotation never recreates the activity and never restarts the
        // countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = this.getResources().getString(R.string.barra_m1_14);
        ejercicioName = this.getResources().getString(R.string.man_m1_5);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";

        final TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the IOException is caught and the screen carries on
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView leyenda = (ImageView)findViewById(R.id.ejer7);
        leyenda.setImageResource(R.drawable.ic_ejercicios);
        leyenda.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        final ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //info del ejercicio
        final LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen only stops the animation and sets isPaused; the countdown
        // stays suspended after returning until the continue control is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent mIntent = new Intent(Pause_7.this, DetailActCls.class);
                mIntent.putExtra("titulo", titulo1);
                mIntent.putExtra("desc", desc);
                mIntent.putExtra("gif", gif);
                mIntent.putExtra("video", video);
                startActivity(mIntent);
            }
        });

        //-----------------------admob-----------------------------
        //BannerAd
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides visibility: when it is true the banner is hidden whatever
        // the biyearly and yearly flags hold, and when it is false an ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        //-------------------- end admob------------------------------

        final TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so millisInFuture below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half turn, so the ring drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any tick or click can queue speech through it.
        ttsManager.init(Pause_7.this);

        //countdowntimer
        long millisInFuture = (duration*1000);

        ImageView dialogoInfo = findViewById(R.id.buttonInfoClases);
        dialogoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno1(Pause_7.this);
            }
        });

        // Ticks every 100 ms. The timer is not stopped directly on pause; the next tick sees a
        // flag and cancels it, so timeRemaining keeps the last value shown.
        countDownTimer = new CountDownTimer(millisInFuture,100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled ) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Turns milliseconds into a percentage of the full duration, e.g. 30000 / (60
                    // * 10) = 50, and 60000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // update the time remaining
                    timeRemaining = millisUntilFinished;

                }
                else {
                    cancel();
                }
            }

            public void onFinish() {
                // When time runs out, the optional whistle and spoken exercise name are queued
                // before MainActivity7 is opened.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent mIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the activities below it in the task
                // that share its affinity, so back from the next screen does not return here.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only offers the choice; the countdown stays paused until the continue
                // control is pressed, even if the dialog is dismissed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing suspends the countdown the same way as the pause control does.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //si voz activado voz
                if(sharedPref.getBoolean("voz", true)){
                    // Spoken before resuming so the user hears the workout continue.
                    String texto =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the saved remaining time, after cancelling
                // the old one.
                if (countDownTimer != null) {
                    // Without this cancel, pressing continue while the timer runs would leave two
                    // timers ticking, and both onFinish calls would open MainActivity7.
                    countDownTimer.cancel();
                }
                // Resumes from the last value a tick stored; e.g. paused with 23400 ms left, the
                // new timer shows 23 and progress 39. If no tick has run yet, timeRemaining is
                // still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled ) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by the full duration, not by timeRemaining, keeps the ring
                            // continuous with where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // update the time remaining
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto =ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent mIntent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(mIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, at most
                // 100 ms later.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so a tick still in flight cancels the timer
                // and cannot reach onFinish on a finished screen.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the name loaded for the MainActivity6 screen that
                    // this control opens.
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent mIntent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                // Plain finish(), unlike onFinish's finishAffinity, leaves the activities below
                // this one in the task.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to MainActivity7, the same
                // screen onFinish opens.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent mIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(mIntent);
                overridePendingTransition(0,0 );
                finish();

            }
        });
    }

    private GifImageView gifImageView;
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too; resumeOnStart is still false then, so the timer built in
        // onCreate is left alone.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarting reuses the continue handler, which also speaks the resume phrase if voice
            // is on and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // The back key leaves through the confirmation dialog instead of closing the screen
        // directly, and pauses the countdown meanwhile.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close confirmation from its constructor; creating an instance is all
     * the callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the two dismiss buttons,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView regresar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            regresar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing stops any pending tick from resuming
                    // work on a closing screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase13ActivityEntreno8.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //------------------------- admob --------------------------------------
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        // Requests from the device with this ID are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    // Handling Ads
    @Override
    public void onResume() {
        super.onResume();
        // The banner reference can be null if the layout does not contain the ad view, so every
        // lifecycle forward is guarded.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
