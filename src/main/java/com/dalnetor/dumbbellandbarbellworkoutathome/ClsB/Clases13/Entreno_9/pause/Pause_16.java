/*
 * Runs a 60-second rest countdown before the next exercise of a workout sequence, showing that
 * exercise's name, an animated gif loaded from assets and an optional ad banner. A custom
 * CountDownTimer ticks every 100 ms and updates the seconds label and progress bar. The two flags
 * isPaused and isCanceled are shared by every button and lifecycle callback: setting either one
 * makes the next tick cancel the timer, and resuming builds a new timer from timeRemaining. When
 * the countdown ends, or the right arrow is tapped, the screen opens MainActivity16; the left
 * arrow opens MainActivity15 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private android.widget.ProgressBar progressBar;
    private android.widget.TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * True while the countdown should stand still; every tick checks it, so setting it stops the
     * running timer within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so ticks cancel themselves and onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it is the starting length of each
     * resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes that
     * countdown and leaves one the user paused alone.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE, the store used for the subscription flags, which is separate from
     * the default preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    /**
     * Passed to the ad request builder as a test-device ID.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // String Nombre Ejercicio General
        ejercicio0Name = getResources().getString(R.string.man_m9_3);
        // String Nombre Ejercicio, Descripción, Gif, Video
        ejercicioName       =   getResources().getString(R.string.barra_m9_8);
        ejercicioDesc       =   getResources().getString(R.string.Desc_barra_m9_8);
        ejercicioGif        =   "barra_m9_8.gif";
        ejercicioVideo      =   "ZKWJK4TNk4k";

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        TextView txtTitulo          =   findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        final String titu           =   ejercicioName;
        final String des            =   ejercicioDesc;
        final String g              =   ejercicioGif;
        final String v              =   ejercicioVideo;

        gifImageView                =   findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, setBytes and startAnimation are skipped and the
        // gif view stays empty; onStart still calls startAnimation later.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {}

        ImageView ejercicio16       =   findViewById(R.id.ejer16);
        ejercicio16.setImageResource(R.drawable.ic_ejercicios);
        ejercicio16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClase        =   findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_b_09);
        LinearLayout infoBoton      =   findViewById(R.id.info);
        // Stops the gif and pauses the countdown before opening the detail screen with the
        // exercise's title, description, gif file and video id as extras; the countdown stays
        // paused until continuar is tapped.
        infoBoton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused            =   true;
                Intent detallesAct  =   new Intent(Pause_16.this, DetailActCls.class);
                detallesAct.putExtra("titulo", titu);
                detallesAct.putExtra("desc", des);
                detallesAct.putExtra("gif", g);
                detallesAct.putExtra("video", v);
                startActivity(detallesAct);

            }
        });

        mBottomBanner               =   findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides here: when it is true, every branch sets the banner to
        // GONE, and when it is false the ad loads whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView descansa           =   findViewById(R.id.textPausa);
        descansa.setText(R.string.preparate);

        String timeExercise = "60";
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds, parsed from the string above.
        duration = Integer.parseInt(timeExercise);
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it visibly drain in the opposite direction while the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int product 60 * 1000 = 60000 is computed before being widened to long.
        long timeInMilliseconds = duration * 1000;

        ImageView infoNoti          =   findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and constructs the info dialog; the dialog object is not kept, and
        // resuming is left to the continue button.
        infoNoti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno2 dialogInfoClase9Entreno2  = new DialogInfoClase9Entreno2(Pause_16.this);
            }
        });

        // The interval is 100 ms, so a pause set by any button takes effect at the next tick.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long l) {
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 59999 ms shows "59" and the label reads 0
                    // during the last second.
                    textView.setText(String.valueOf(l/1000));
                    // Maps the remaining time onto 0–100: with duration 60 the divisor is 600, so
                    // 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    // The timer cancels itself from inside onTick, which is how the flags stop it;
                    // timeRemaining keeps the last unpaused value.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name both default to on when the key is
                // absent.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent goMain16 = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(goMain16);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so going back from MainActivity16 does not return to this rest
                // screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView closeButton       =   findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses the countdown; dismissing the dialog does not
                // resume it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton       =   findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, because the chooser covers the screen; the countdown restarts only
                // through continuar or the onStop/onStart pair.
                Intent share            =   new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share,"Share with"));
            }
        });

        ImageView continuar         =   findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a fresh timer for timeRemaining rather than restarting the cancelled one,
                // because a cancelled CountDownTimer keeps no position. Its onFinish plays the
                // whistle and the voice cue as "pito" and "voz" say.
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // The previous timer is cancelled so that two timers never update the label or
                    // fire onFinish together.
                    countDownTimer.cancel();
                }
                // Time that passed between the last tick and the pause was never subtracted from
                // timeRemaining, so a resume can replay up to one 100 ms interval.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                public void onTick(long l){
                    if(!isPaused && !isCanceled){
                        textView.setText(String.valueOf(l/1000));
                        int progress = (int) (l / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = l;
                    } else {
                        cancel();
                    }

                }
                public void onFinish(){
                    if(sharedPref.getBoolean("pito",true)){
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if(sharedPref.getBoolean("voz",true)){
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    progressBar.setProgress(0);
                    Intent goMain16 = new Intent(Pause_16.this, MainActivity16.class);
                    startActivity(goMain16);
                    overridePendingTransition(0,0);
                    finishAffinity();
                    }
            }.start();
            }
        });

        ImageView pausa             =   findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps its last value for continuar.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView leftButton        =   findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                // isCanceled stops the pending ticks and keeps onStop from arming resumeOnStart
                // while this screen is finishing.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // finish() is used here, not finishAffinity, so the activities beneath this one
                // stay in the back stack.
                Intent goMain14     =   new Intent(Pause_16.this, MainActivity15.class);
                startActivity(goMain14);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView rightButton       =   findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent goMain16 = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(goMain16);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            // The dialog is built and shown inside this constructor, so creating the object is all
            // a caller needs to do.
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close     =                   dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button btnSalir     =                   dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button seguir       =                   dialogCerrarRutina.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Sets isCanceled before finishing so the timer stops and onStop does not
                    // schedule a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno9.class)); }
            });

            seguir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only dismisses the dialog; isPaused stays true, so the countdown waits for
                    // the continue button.
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif when the screen becomes visible, and resumes a countdown that
        // onStop paused. One the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so it also speaks the "continue" cue
            // when "voz" is on and builds a fresh timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets stopped and marked for resuming; a paused
        // or cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void  onBackPressed() {
        // super is not called, so Back opens the exit dialog and pauses the countdown instead of
        // closing the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){

        // Builds a request that marks DEVICE_ID as a test device; the listener callbacks below are
        // left empty.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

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
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }

    }

}
