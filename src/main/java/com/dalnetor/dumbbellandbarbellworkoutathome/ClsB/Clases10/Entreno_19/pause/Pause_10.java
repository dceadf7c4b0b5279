/*
 * Runs the rest period between two exercises: a 60-second countdown with a reversed progress bar,
 * the next exercise's title and looping GIF, and controls to pause, continue, go back or forward,
 * share, open details or the routine info dialog, and quit through a confirmation dialog. The
 * flags isPaused and isCanceled and the field timeRemaining are shared by every listener and every
 * CountDownTimer. A listener pauses by setting a flag; the running timer then cancels itself on
 * its next 100 ms tick and leaves timeRemaining for the continue button to restart from. onStop
 * and onStart use resumeOnStart to freeze a timer that was running and restart it later. When the
 * countdown ends, a whistle and a spoken exercise name, each switchable in the default
 * preferences, announce the next exercise and the screen moves to MainActivity10.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //BANNER
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is the previous exercise, spoken when going back; ejercicioName is the
     * upcoming one, shown as the title and spoken on finish or on skipping forward.
     */
    String ejercicioName;
    String ejercicio0Name;

    /**
     * These are sent to DetailActCls as extras; ejercicioGif is also the asset loaded into this
     * screen's GIF view.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //VARIABLES CONTADOR
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Total rest in whole seconds; it also sets the progress divisor, so it must not be zero.
     */
    private int duration;
    private TextView textView;

    //flag for Count Down Timer pause status
    private boolean isPaused = false;

    //flag for Count Down Timer cancel status
    private boolean isCanceled = false;

    //flag for Count Down Timer remaining time status
    private long timeRemaining = 0;
    /**
     * Each continue press cancels the instance held here and stores a new one built from
     * timeRemaining.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop froze a running timer, so onStart restarts it; a pause the user chose
     * is not resumed automatically.
     */
    private boolean resumeOnStart = false;

    //INTERSTITIAL
    private InterstitialAd mInterstitialAd;

    //TEST DEVICE
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //DECLARO GIFIMAGEVIEW
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    //get value from sharedpref
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that is missing reads as false, so a user with no stored purchase counts as
        // unsubscribed.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    //set value to sharedpref
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning, so a read made right afterwards sees the
        // new value.
        editor.commit();
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotation does not recreate the activity and start a fresh
        // 60-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // DATOS DE CADA EJERCICIO
        ejercicio0Name = getResources().getString(R.string.barra_m7_12);
        ejercicioName = getResources().getString(R.string.barra_m7_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_17);
        ejercicioGif = "barra_m7_17.gif";
        ejercicioVideo = "2U73BepNO-I";

        //TITULO DEL EJERCICIO
        TextView ejerName = (TextView)findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        //EJERCICIOS RUTINA -> IMAGENES EJERCICIOS RUTINA
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is caught and the view stays without
        // animation; onStart still calls startAnimation on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ICONO EJERCICIO LADO GIF
        ImageView icon = (ImageView) findViewById(R.id.ejer10);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //IMAGEN DEL LADO DERECHO
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // DATOS DE CADA EJERCICIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused before leaving makes the timer cancel on its next tick and
                // keeps onStop from setting resumeOnStart, so on return the rest stays paused
                // until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        //SET BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome here. When it is true, the banner is hidden,
        // and the nested biyearly and yearly checks only hide it again. When it is false,
        // setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }



        //SET TEXTO TIMER PAUSE
        TextView txtTimerPause = (TextView) findViewById(R.id.textPausa);
        txtTimerPause.setText(R.string.preparate);

        // The default preferences hold the sound settings read below: pito for the whistle and voz
        // for spoken cues, both on when never saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // SET TIEMPO DE DESCANZO
        String dur  = "60";
        // The rest is fixed at 60 s, and durationTimer below turns it into 60000 ms.
        duration = Integer.parseInt(dur);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the filled part shrinks from the opposite end as the value drops
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //SET TTS
        ttsManager = new TTSManager();
        // Every spoken cue in this screen goes through initQueue on this one instance.
        ttsManager.init(this);

        // The int product is widened to long: 60 * 1000 = 60000 ms.
        long durationTimer = duration * 1000;

        ImageView newInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        newInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the routine overview dialog; after it closes, the timer stays paused until
                // continue is tapped.
                new DialogInfoClase9Entreno8(Pause_10.this);
            }
        });


        // TIMER PAUSE
        countDownTimer = new CountDownTimer(durationTimer, 100) {
            // Progress is millisUntilFinished / (duration * 10), so with 60 s the divisor is 600:
            // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0. The text shows whole
            // seconds, truncated, so 59999 ms shows 59.
            @SuppressLint({"SetTextI18n", "NewApi"})
            // call onTick() method after every specified interval, here 100 ms
            public void onTick(long millisUntilFinished) {

                // Any flag a listener sets takes effect here. The instance cancels itself, and
                // timeRemaining keeps the value from the last unpaused tick, which can be up to
                // 100 ms old.
                if(isPaused || isCanceled) {
                    //If the user request to cancel or paused the CountDownTimer we will cancel the current instance
                    cancel();
                } else {
                    //Display the remaining seconds to app interface
                    //1 second = 1000 milliseconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Set current progress to progress bar-PLAY
                    progressBar.setProgress((int) (millisUntilFinished /(duration * 10)));

                    // Put count down timer remaining time in a variable
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            // execute when finish time
            public void onFinish() {
                // Both settings count as on when they were never saved.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);
                // Zeroed explicitly, because the last tick can leave a small value; a tick at 650
                // ms, for example, sets it to 1.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so pressing back on the next exercise does not return here.
                finishAffinity();
            }
        }.start();


        //BUTTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the chooser opens, so leaving for the share target does not set
                // resumeOnStart; the shared text is the app's store page address.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        //////////////////////////////////////////////////CERRAR ALERTA DIALOGO/////////////////////////////////////////

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is paused while the dialog is open, so choosing to stay in the routine
                // leaves the countdown paused.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        //////////////////////////////////////////////CONTINUAR TIMER//////////////////////////////////////////////

        ImageView textContinuar = findViewById(R.id.continuar);
        textContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue before the timer restarts.
                if(sharedPref.getBoolean("voz", true)) {
                    String timer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(timer);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // TIMER PAUSE
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining, the last value a tick saw, so a pause at 42350 ms
                // resumes with 42350 ms; the tick and finish logic match the first timer's.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @SuppressLint({"SetTextI18n", "NewApi"})
                    // call onTick() method after every specified interval, here 100 ms
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled) {
                            //If the user request to cancel or paused the CountDownTimer we will cancel the current instance
                            cancel();
                        } else {
                            //Display the remaining seconds to app interface
                            //1 second = 1000 milliseconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //Set current progress to progress bar-PLAY
                            progressBar.setProgress((int) (millisUntilFinished /(duration * 10)));

                            // Put count down timer remaining time in a variable
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    //execute when finish time
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true))
                            ttsManager.initQueue(ejercicioName);
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });



        //////////////////////////////////////////////////////PAUSA TIMER///////////////////////////////////////////////

        ImageView textPausa = findViewById(R.id.pausa);
        textPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag, and the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String timer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(timer);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer stops and onStop, which runs as this screen
                // leaves, does not arm a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicio0Name);

                // Goes back one step: it announces the previous exercise and opens MainActivity9,
                // and finish removes only this screen.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);

                // Skips the rest and opens MainActivity10, the same target as when the countdown
                // ends, but it closes only this screen instead of calling finishAffinity.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // PREPARAR INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        //SET LISTENER ON AD
        // Set an AdListener for the Ad.
        mInterstitialAd.isLoaded();
        // Loading a new ad when one closes keeps an ad ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated tap on continue reuses its restart path, spoken resume cue included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Freezes only a timer that is actually running; a pause or cancel the user chose is left
        // alone, so it is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //DETECT BACK PRESS
    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the exit confirmation and pauses the timer.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    ///////////////////////////////////////////DIALOGO CERRAR///////////////////////////////////

    private class DialogCerrarRutina {
        /**
         * An inner class, so its listeners can reach the activity's flags, interstitial and
         * preference helpers; constructing it shows the dialog.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView newBoton = dialog.findViewById(R.id.buttonCerrar);
            Button newSalir = dialog.findViewById(R.id.buttonSalir);
            Button newContinuar = dialog.findViewById(R.id.buttonContinuar);

            newBoton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            newSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //SALIR DE LA RUTINA
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno19.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // biyearly and yearly checks lead to no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }


                    // isCanceled stops any timer still ticking and keeps onStop from arming a
                    // resume as the screen closes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the on-screen
            // continue button is tapped.
            newContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // CERRAR CUADRO DIALOGO
                    dialog.dismiss();

                }
            });



            dialog.show();
        }
    }

    /////////////////////////////////////// INTERSTITIAL AD ///////////////////////////////////////

    @SuppressLint("NewApi")
    private void requestNewInterstitial() {
        // Builds a request tagged with the fixed test device id and loads it; the exit dialog
        // shows the loaded ad later.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }


    @SuppressLint("NewApi")
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Reached only when the monthly flag is false.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdClosed() {
            }

            public void onAdLoaded() {

            }
        });
    }



    // To resume showing the banner ads when coming back
    @Override
    public void onResume() {
        super.onResume();
        // Passing resume, pause and destroy on to the banner keeps its refresh work in step with
        // the screen's lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // To pause the banner ads when leaving the activity.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // condition to destroy banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
