/*
 * Runs a 60-second rest countdown before an exercise, showing the exercise's title, looping GIF
 * and a progress bar, then moves on to MainActivity21. All timing goes through one CountDownTimer
 * field whose 100 ms ticks read the shared isPaused and isCanceled flags: every control that
 * interrupts the countdown only sets a flag, and the timer cancels itself on its next tick while
 * timeRemaining keeps the last value. The continuar button is the single place that clears
 * isPaused, replacing the timer with a new one started from timeRemaining, and onStop/onStart
 * reuse it by clicking it programmatically. Whistle and voice cues follow the default preference
 * keys pito and voz, and the ad banner follows subscription flags kept in a separate preference
 * file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 60 in onCreate; it is also the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Name spoken when going back to the previous exercise screen; onCreate fills it from the same
     * string resource as ejercicioName.
     */
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown and cleared only in the continuar
     * handler.
     */
    private boolean isPaused=false;
    /**
     * Set when this screen is left for another one; with isPaused it keeps onStop from arming
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; it stays 0 until the first tick and is the
     * starting length of each replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself stopped a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Preference file for subscription flags, separate from the default preferences read into
     * sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;


    /**
     * Mode 0 is the private mode; the application context is used so the file is not tied to this
     * activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so the user counts as unsubscribed until a flag
     * is saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously before returning; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }



    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setzt den Bildschirm immer in Portrat
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name=getResources().getString(R.string.barra_m9_10);

        ejercicioName=getResources().getString(R.string.barra_m9_10);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m9_10);
        // Asset file name, loaded into the GIF view below and also handed to the detail screen.
        ejercicioGif="barra_m9_10.gif";
        ejercicioVideo="ochDgxyniyw";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        try
        {
            // GifImageView takes raw bytes, so the whole asset is read into memory first; if
            // reading fails the view keeps no animation and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e)
        {

        }

        ImageView imageClases = findViewById(R.id.ejer21);
        imageClases.setImageResource(R.drawable.ic_ejercicios);
        imageClases.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);


        // Captured as final locals so the listener sends the values these fields hold at this
        // point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoClases = findViewById(R.id.info);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // isPaused is already true when onStop runs for the detail screen, so returning
                // restarts the GIF but leaves the countdown paused until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden (the inner checks
        // set the same visibility), otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();

        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Holds the pito and voz settings read by the timer and the buttons; both default to on
        // when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration=Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill draws from the opposite end as the bar drains.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 becomes 60000 ms; the int product is widened to long only after multiplying.
        final long milli = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is built and shown by its constructor; the countdown stops on
                // its next tick and stays stopped until continuar.
                new DialogInfoClase9Entreno11(Pause_21.this);
            }
        });


        //iniciamos la cuenta atras
        countDownTimer = new CountDownTimer(milli,100)
        {
            // Called every 100 ms. While a flag is set the timer cancels itself instead of
            // updating, so the display and timeRemaining freeze at the last running tick. Example:
            // at 30000 ms left the text shows 30 and progress is 30000 / (60 * 10) = 50, scaling
            // from 100 at the start down to 0.
            public void onTick(long millisUntilFinished)
            {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished; // actualizar el valor de timeRemaining
                }
            }

            // finishAffinity closes this screen and the activities below it in the task that share
            // its affinity before MainActivity21 takes over; the zero transition suppresses the
            // animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_21.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAufrufen = ejercicioName;
                    ttsManager.initQueue(ejercicioAufrufen);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The dialog builds and shows itself in its constructor, so the reference is not
                // kept; the flag then stops the countdown on its next tick.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first so it does not run out while the chooser is open.
                Intent mIntent = new Intent(Intent.ACTION_SEND);
                mIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                mIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(mIntent, "Share with"));
            }
        });

        ImageView weiter = findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue only when voz is on; this also happens when onStart
                // triggers the button.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAufrufen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioAufrufen);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar la cuenta atrás con el tiempo restante actualizado
                long millisRemaining = timeRemaining;
                // The old timer is cancelled before a new one is created so two timers never tick
                // against the same fields. Example: paused at 42350 ms, the new timer runs 42350
                // ms, showing 42 and progress 42350 / 600 = 70.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished; // actualizar el valor de timeRemaining
                        }
                    }
                    // Same completion steps as the first timer; a change to one must be repeated
                    // in the other.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_21.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioAufrufen = ejercicioName;
                            ttsManager.initQueue(ejercicioAufrufen);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the running timer sees it and cancels on its next tick,
                // keeping timeRemaining for continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not arm a resume; finish() closes only this screen, unlike the finishAffinity
                // used on completion.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicioAufrufen = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAufrufen);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skips the rest of the pause and opens the same screen the countdown would open
                // on completion.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicioAufrufen = ejercicioName;
                    ttsManager.initQueue(ejercicioAufrufen);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }




    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground. A countdown paused by onStop resumes;
        // one the user paused stays paused until continuar is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the full continuar handler, rebuilding the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one already paused or
        // cancelled is left alone. The timer is cancelled directly rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed(){
        // super is not called, so back never closes the screen directly; it shows the exit dialog
        // and pauses the countdown.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Requests an ad with DEVICE_ID registered as a test device; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the same null guard is used in onPause
        // and onDestroy.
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


    // Dialogo para salir de la rutina
    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the dialog entirely in the constructor. The close icon and
         * continuar button only dismiss it, and setCancelable(true) lets back or an outside tap do
         * the same; in every case the countdown the caller paused stays paused until the screen's
         * continuar button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView exitView = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button cont = dialog.findViewById(R.id.buttonContinuar);

            exitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled, closes this screen and opens
                    // Clase13ActivityEntreno18 in its place.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno18.class));

                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



}
