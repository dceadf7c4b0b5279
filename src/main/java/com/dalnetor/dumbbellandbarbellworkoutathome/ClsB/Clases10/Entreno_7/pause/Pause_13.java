/*
 * A one-minute rest countdown sits between two workout screens and shows the next exercise's
 * title, GIF and info links while it counts down. onCreate loads the exercise strings and asset,
 * sets up the ad banner and text-to-speech, and starts a CountDownTimer whose ticks drive the
 * number and progress bar. Every overlay, pause, skip or exit action sets isPaused or isCanceled,
 * and the running timer cancels itself on its next tick. Resuming, from the button or from onStart
 * after onStop, builds a new timer from timeRemaining. When a timer finishes, it plays the
 * whistle, speaks the exercise name and opens MainActivity13, as the right arrow also does.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    String ejercicioName,ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;

    /**
     * Holds the subscription flags read here. These are separate from the default preferences that
     * hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Set by every action that covers or leaves the screen. Each tick of either timer checks it,
     * so setting it stops the countdown within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen (left, right, exit dialog). The continuar handler clears
     * it along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecondsUntilFinished seen by a tick that ran while not paused. It is the starting
     * length of the timer built on resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that the next onStart resumes it.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }
    /**
     * A key that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit() writes synchronously on the calling thread, and its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle save){

        super.onCreate(save);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // Previous exercise, announced when going back with the left arrow
        ejercicio0Name = getResources().getString(R.string.barra_m3_9);
        // ejercicioName is both the title and the phrase spoken when the rest ends or the user
        // skips ahead. ejercicioGif names a file in assets, and ejercicioVideo is passed on only
        // to DetailActCls.
        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If it is missing, the IOException is swallowed
            // and the view stays without a GIF, though the start and stop calls elsewhere still
            // run.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejercicioImage = (ImageView)findViewById(R.id.ejer13);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        ejercicioImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Final copies, so the anonymous click listener below can capture them.
        final String titulo0 = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout textoLLEjercicio = (LinearLayout) findViewById(R.id.info);
        textoLLEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActivity = new Intent(Pause_13.this, DetailActCls.class);
                detailActivity.putExtra("titulo", titulo0);
                detailActivity.putExtra("desc", descripcion);
                detailActivity.putExtra("gif", gif);
                detailActivity.putExtra("video", video);
                startActivity(detailActivity);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check if the user has already subscribe. If yes, hide the Banner else show the Banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            // Hide Banner
            mBottomBanner.setVisibility(View.GONE);

            // Reached only when the monthly flag is true, so the nested checks only repeat the
            // hide. The banner is loaded only when the monthly flag is false.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                // Hide Banner
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    // Hide Banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {

            // Loads an ad only for users without the monthly flag. The lifecycle methods below
            // resume, pause and destroy it.
            setUpBottomBanner();
        }

        TextView textView1 = (TextView) findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);
        // The default preferences hold the sound switches: "pito" for the whistle and "voz" for
        // speech, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. It also sets the progress scale in both onTick bodies.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains from the other side as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Create the object
        ttsManager = new TTSManager();
        // TTSManager is created once here and used by every handler that speaks.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed as an int and then widened to long.
        long millisInFuture = duration*1000;

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept, and the countdown stays paused until continuar is
                // tapped.
                DialogInfoClase9Entreno3 di = new DialogInfoClase9Entreno3(Pause_13.this);
            }
        });

            // Ticks come every 100 ms, but the label shows whole seconds rounded down. For
            // example, 59999 ms shows "59" and 999 ms shows "0".
            countDownTimer = new CountDownTimer(millisInFuture, 100) {

                public void onTick(long millisUntilFinished) {
                    // Pausing works by this check: the running timer cancels itself on its next
                    // tick once isPaused or isCanceled is set.
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf((millisUntilFinished / 1000)));
                        // Dividing by duration * 10 maps the remaining time onto 0–100. 60000 /
                        // 600 = 100 at the start, 30000 / 600 = 50 halfway and 599 / 600 = 0 near
                        // the end.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Remember the time remaining when the timer is paused
                        timeRemaining = millisUntilFinished;
                    } else {
                        this.cancel();
                    }
                }

                // Only runs if no tick cancelled the timer first. Whistle and speech each follow
                // their own preference, then the next exercise opens.
                public void onFinish() {
                    if(sharedPref.getBoolean("pito",true)){
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if(sharedPref.getBoolean("voz", true)){
                        String descripcion = ejercicioName;
                        ttsManager.initQueue(descripcion);
                    }
                    progressBar.setProgress(0);
                    Intent mainActivity = new Intent(Pause_13.this, MainActivity13.class);
                    startActivity(mainActivity);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and those below it in the task, so back
                    // from MainActivity13 does not return to this rest screen.
                    finishAffinity();
                }
            }.start();


        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog shows itself from its constructor. Setting the flag afterwards still
                // stops the timer on its next tick.
                DialogCerrarRutina di = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Standard ACTION_SEND text share through a chooser. The countdown stays paused
                // after returning until continuar is tapped.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Announces the resume phrase when speech is on, then clears both flags before the
                // new timer starts ticking.
                if(sharedPref.getBoolean("voz", true)){
                    String descripcion = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descripcion);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming builds a fresh timer from the last saved remainder, after the paused
                // one is cancelled.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body mirrors the timer in onCreate, so changes to display, progress or
                // finish steps must be made in both.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Remember the time remaining when the timer is paused
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String descripcion = ejercicioName;
                            ttsManager.initQueue(descripcion);
                        }

                        progressBar.setProgress(0);
                        // Same destination and task clearing as the first timer's onFinish.
                        Intent mainActivity3 = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(mainActivity3);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Pausing leaves the timer object alone. Its next tick sees the flag and cancels
                // it, and timeRemaining keeps the value from the tick before.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String descripcion = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descripcion);
                }

            }
        });


        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Both flags are set so the running timer cancels instead of finishing and opening
                // MainActivity13 on top of the previous exercise.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String descripcion = ejercicio0Name;
                    ttsManager.initQueue(descripcion);
                }
                // Goes back to the previous exercise and announces its name. Unlike onFinish,
                // finish() closes only this activity.
                Intent mainActivity4 = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(mainActivity4);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Skips the rest of the countdown. It reaches the same screen and announcement as
                // onFinish, but closes only this activity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String descripcion = ejercicioName;
                    ttsManager.initQueue(descripcion);
                }
                Intent mainActivity4 = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(mainActivity4);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continuar handler, so an automatic resume also speaks the resume
            // phrase and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume. A pause the user chose
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, which always runs before onStop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly. It opens the exit dialog and pauses
        // the countdown.
        DialogCerrarRutina di = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {
        // The listener set afterwards has empty callbacks and does not affect the countdown.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)  //test device ID
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner exists only after onCreate, hence the null checks in these lifecycle
            // methods.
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
    /**
     * Builds and shows the exit confirmation in its constructor. Callers create it only for that
     * effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexto){

            final Dialog dialogo = new Dialog(contexto);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by touching outside behaves like the close and continue
            // buttons: isPaused stays true until continuar is tapped.
            dialogo.setCancelable(true);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialogo.findViewById(R.id.buttonSalir);
            Button continuar =  (Button) dialogo.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left, so the onStart resume path and any pending tick do
                    // not restart the countdown.
                    isCanceled = true;
                    finish();
                    // finish() only schedules closing, so starting the workout overview afterwards
                    // still works from this context.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });

            dialogo.show();

        }
    }
}
