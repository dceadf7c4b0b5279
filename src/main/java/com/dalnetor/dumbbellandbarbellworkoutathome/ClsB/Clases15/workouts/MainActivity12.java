/*
 * Runs one timed exercise screen of a dumbbell and barbell routine: it shows the exercise's
 * animated GIF, counts down 35 seconds on a text label and a progress bar, and can speak
 * announcements and play a whistle depending on the "voz" and "pito" preferences. Every countdown
 * instance reads the shared isPaused and isCanceled flags on each tick and cancels itself once
 * either is set, so the buttons, dialogs and lifecycle callbacks stop it by setting a flag rather
 * than holding the timer. Resuming rebuilds a timer from timeRemaining, the last ticked value. The
 * screen leaves either when the time runs out, which goes to Pause_13, or through the left and
 * right arrows, which go to Pause_12 and Pause_13, or through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one exercise in a fixed sequence; its neighbours are hard-wired as Pause_12 before it
 * and Pause_13 after it.
 */
public class MainActivity12 extends AppCompatActivity {

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it is used to build the first timer's length in milliseconds and
     * as the divisor when the progress value is computed.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * These two flags are read on every timer tick; once either is true, the running timer cancels
     * itself on its next tick, within about 100 ms, instead of at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, which is the start value for a resumed timer; it
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, so that onStart restarts it
     * once and then clears the flag.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Name of the preference file for subscription flags; it is separate from the default
     * preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Reads one subscription flag from PREF_FILE; a key that was never written counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        boolean value = false;
        value = getPreferenceObject().getBoolean(item, false);
        return value;
    }
    /**
     * commit() writes the value synchronously, so a read made right after it already sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value){
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    /**
     * Mode 0 is the private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //DATOS DEL EJERCICIO
        ejercicioName=getResources().getString(R.string.man_m3_5);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif="man_m3_5.gif";
        ejercicioVideo="i4hJLPsjNgU";
        ejercicioNext=getResources().getString(R.string.barra_m3_4);
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        ImageView image1=findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_b_15);
        TextView titulo1=findViewById(R.id.titulo);
        titulo1.setText(titulo);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes; if the asset
        // can't be opened, the view is left blank and the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        ImageView image;
        image = (ImageView) findViewById(R.id.ejer12);
        image.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout=findViewById(R.id.info);
         // Opening the detail screen pauses the countdown first, so the timer is not running while
         // the user reads the description.
         linearLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 gifImageView.stopAnimation();
                 isPaused = true;
                 Intent detail=new Intent(MainActivity12.this, DetailActCls.class);
                 detail.putExtra("titulo",titulo);
                 detail.putExtra("desc",desc);
                 detail.putExtra("gif",gif);
                 detail.putExtra("video",video);
                 startActivity(detail);
             }
         });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing gives the fixed length of 35 seconds, so the first timer below starts at 35 ×
        // 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        ImageView infoClases=findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity12.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner shows. The biyearly and yearly checks
        // are reached only after it is set, and they hide the already hidden banner again. Any
        // user without the monthly flag gets an ad request.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide banner
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // Hide banner
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // Hide banner
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            // Show banner
            // Set up banner ad
            setUpBottomBanner();
        }
        // Resume button: the new timer starts from timeRemaining, the value saved by the last tick
        // before the pause. onStart also triggers this button to restore a countdown that was cut
        // off.
        ImageView continuar=findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;

                // Cancelling the previous instance keeps two timers from ticking at once and
                // writing to the same label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division drops the fraction, so 34999 ms shows as "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the milliseconds left into a value from 100 down to 0. For
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to on, so the announcement is spoken unless the
                // user has turned it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });
        // Pause only sets the flag, so the timer stops on its own next tick and timeRemaining
        // keeps the value from that tick.
        ImageView pause=findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });
        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that the timer cancels itself before this activity is
                // finished and replaced by the previous exercise's pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                // Inicia una nueva actividad y termina la actividad actual
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right=findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward works like finishing the countdown, except that no whistle is
                // played. The announcement names the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa) +ejercicioNext;
                    ttsManager.initQueue(mensaje);
                }
                // Inicia una nueva actividad y termina la actividad actual
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Each click builds a new close dialog; its constructor shows it. The countdown is paused
        // while the dialog is open and stays paused when the dialog is dismissed.
        ImageView buttonclose=findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Sharing pauses the countdown and sends a fixed store link as plain text through the
        // system chooser.
        ImageView share=findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        // Initialize views
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initialize TTS manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start timer
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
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
    }

    /**
     * The GIF is restarted on every start. The countdown is restarted only if onStop interrupted a
     * running one, and this is done by triggering the resume button so the same timer code runs.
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
        // Only a countdown that was still running is marked for resuming. A user pause or a cancel
        // is left as it is, so the timer does not restart by itself on return. The timer is
        // cancelled directly here because no tick may come while the screen is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();}
    /**
     * Back does not call the superclass, so it never leaves the screen directly; it opens the
     * close confirmation and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
        /**
         * Builds and shows the close confirmation from its constructor, so callers only create an
         * instance. It uses the outer activity's flags and navigation.
         */
        private class DialogCerrarRutina {
            private DialogCerrarRutina(Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Configurar el contenido del diálogo
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
                Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
                Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Leaving cancels the countdown, opens the routine's class screen and finishes
                // this activity, so this activity ends.
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isCanceled = true;
                        startActivity(new Intent(getApplicationContext(), ClaseB_15Activity.class));
                        dialog.dismiss();
                        finish();
                    }
                });
                // Continuing only closes the dialog; the countdown stays paused until the user
                // presses the resume button.
                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    /**
     * Runs when a timer reaches zero without being cancelled. It clears the bar, plays the whistle
     * if "pito" is on (default on), announces the next exercise if "voz" is on, and then replaces
     * this screen with Pause_13 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(mensaje);
        }
        startActivity(new Intent(this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

    /**
     * The banner's resume, pause and destroy calls follow this activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
