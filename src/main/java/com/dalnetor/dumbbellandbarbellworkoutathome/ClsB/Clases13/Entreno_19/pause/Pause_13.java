/*
 * Runs a 60-second "get ready" countdown before an exercise, showing its animated GIF, a timer
 * text and a progress bar, then moves on to the next exercise screen when time runs out. Every
 * pause path (info, share, close, pause, back) only sets isPaused, and the running timer cancels
 * itself on its next tick, so the remaining time stays in timeRemaining. The continue button is
 * the single way to resume: it starts a fresh timer from timeRemaining, and onStop/onStart reuse
 * it by simulating a click. Spoken cues and the whistle depend on the "voz" and "pito" flags in
 * the default preferences, while subscription flags live in a separate preference file and decide
 * whether the ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences read for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder so ads requested from that device are served as test ads.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it also scales the progress percentage in both timers.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; it starts at 0 and is where the continue
     * button restarts the countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subsId){
        // A flag that was never saved reads as false, so a fresh install counts as not subscribed.
        return getPreferenceObject().getBoolean(subsId,false);
    }
    public void saveSubscribeItemValueToPref(String subsId,boolean value){
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(subsId,value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is the name spoken when going back to the previous exercise, and
        // ejercicioName is the name of the one that follows this pause.
        ejercicio0Name=getResources().getString(R.string.barra_m7_22);
        ejercicioName=getResources().getString(R.string.barra_m6_1);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m6_1);
        ejercicioGif="barra_m6_1.gif";
        ejercicioVideo="sZkBV9rtU_k";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {

            // The GIF is read from the app assets by file name; if the read fails the exception is
            // swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer = (ImageView) findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

//        datos que se pasan a la pantalla de detalle del ejercicio
        final   String titu=ejercicioName;
        final   String des=ejercicioDesc;
        final   String g=ejercicioGif;
        final   String v=ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it only resumes when the user
        // presses continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
//         hay banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
//        if para saber si esta subscrito
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        TextView PausaText=(TextView) findViewById(R.id.textPausa);
        PausaText.setText(R.string.preparate);
        // Sound settings come from the default preferences, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String string_duration = "60";
        duration = Integer.parseInt(string_duration);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        ImageView buttonInfoClases=(ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog leaves the countdown paused; it resumes only through the
                // continue button.
                new DialogInfoClase9Entreno12(Pause_13.this);
            }
        });
        // The int product 60 * 1000 = 60000 is widened to long after it is computed.
        long convertedDuration = duration * 1000;
        countDownTimer = new CountDownTimer(convertedDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that sees the pause or cancel flag stops its own timer, so pausing takes
                // effect on the next 100 ms tick and timeRemaining keeps the last running value.
                if(!isPaused&&!isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50
                    // and the last second gives 0, a percentage of the full duration.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }else{
                    this.cancel();
                }
            }

            // When the countdown ends, the optional whistle and spoken name announce the next
            // exercise, then finishAffinity clears this task's activity stack so the pause screen
            // cannot be returned to.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        final ImageView buttonClose4 = (ImageView) findViewById(R.id.buttonClose);
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        buttonClose4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the reference is never
                // used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(
                        Pause_13.this);
                gifImageView.stopAnimation();
                // The countdown stays paused after the dialog is dismissed, until continue is
                // pressed.
                isPaused = true;

            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a plain-text store link for the app through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT , "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is the single resume path: it clears both flags, cancels any old timer
                // and starts a new one for timeRemaining milliseconds.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                long millisInFuture = timeRemaining ;
                // Cancelling first stops a still-running timer from ticking next to the new one
                // and overwriting timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 42500 ms left, the new timer starts at 42500, so the text
                // shows 42 and the bar shows 42500 / 600 = 70.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer stops itself on its next tick and
                // timeRemaining is kept for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        // Setting both flags makes the timer cancel itself on its next tick, so its onFinish
        // cannot start another screen after this one is gone.
        isPaused = true;
        isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks the previous exercise's name, unlike the forward paths
                    // which speak ejercicioName.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() is used here, so earlier activities stay on the stack, unlike the
                // finishAffinity used when the countdown ends.
                finish();
            }
        });
        final ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
        // Skipping forward goes to the same screen as the end of the countdown, without waiting
        // for it.
        isPaused = true;
        isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, including after a pause, although the countdown
        // itself only resumes when resumeOnStart is set.
        gifImageView.startAnimation();
        // resumeOnStart is false on the first start, so the countdown started in onCreate is not
        // doubled.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses the continue logic, restarting the countdown from
            // timeRemaining and speaking the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen left view is marked for automatic
        // resume; one paused by the user stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops the timer right away rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the countdown and asks through the close
        // dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(
               Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Builds and shows the dialog in its constructor; the object only keeps the listeners alive.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or back dismisses it like the close button, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes a running timer cancel itself on its next tick
                    // instead of opening the next exercise after leaving.
                    isCanceled = true;
                    finish();
                    // Calling finish() before startActivity still starts the new screen, because
                    // finish only takes effect after this handler returns.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno19.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void setUpBottomBanner(){
        // The request marks DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing on screen.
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
        // The banner field is set in onCreate, and the null check keeps these lifecycle calls safe
        // if the view lookup returned nothing.
        if(mBottomBanner !=null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner !=null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases the ad view along with the activity.
        if(mBottomBanner !=null) mBottomBanner.destroy();
    }
    }
