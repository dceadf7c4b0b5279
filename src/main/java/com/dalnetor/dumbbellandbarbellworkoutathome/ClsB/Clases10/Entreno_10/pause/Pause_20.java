/*
 * A 60-second rest countdown shown before an exercise: it shows the exercise's name, an asset GIF
 * and icons, counts down on a text view and a progress bar, and when time runs out plays a whistle
 * and speaks the name (each if enabled in default preferences) before opening MainActivity20.
 * Tapping pause, info, share or close, or pressing back, sets isPaused and the running timer
 * cancels itself on its next tick. The continue button rebuilds the timer from timeRemaining.
 * onStop and onStart use resumeOnStart to pause the countdown while hidden and resume it on
 * return. A bottom banner ad is loaded unless a subscription flag is set in a private preference
 * file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * The isPaused and isCanceled flags are the only channel between the click handlers and the
 * timers: nothing stops a timer directly except onStop, and each timer polls these flags in
 * onTick.
 */
public class Pause_20 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicio0Name;
    /**
     * Last remaining time in milliseconds seen by a running tick; continue restarts from this
     * value, so it is a pause point at up to one tick's resolution.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and read and cleared by onStart
     * to resume it.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; besides setting the start time, it scales the progress value in
     * onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in an app-private file
     * separate from the default preferences that hold the sound and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false when the item was never stored, so a fresh install counts as unsubscribed and
     * shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        // commit() writes synchronously and returns whether the write succeeded; that result is
        // not used here.
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        /*-----             Nombre             -----*/
        ejercicio0Name = getResources().getString(R.string.barra_m9_1);
        // ejercicio0Name is the text spoken by the back button and ejercicioName the text spoken
        // on finish and by the next button; both come from the same string resource.
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";

        /*----------------------------------------*/
        TextView titleText = findViewById(R.id.titulo);
        titleText.setText(ejercicioName);

        /* GIF */
        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; an
            // IOException leaves the view without GIF data and setup continues.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejercicioIcono = findViewById(R.id.ejer20);
        ejercicioIcono.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color and keeps its transparency.
        ejercicioIcono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView musculosIcono = findViewById(R.id.image);
        musculosIcono.setImageResource(R.drawable.clases_b_09);




        /* Info */
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout ejercicioLayout = findViewById(R.id.info);
        // Stops the GIF and sets isPaused before opening the detail screen. onStop then sees
        // isPaused already true and does not set resumeOnStart, so on return the countdown stays
        // paused until continue is tapped.
        ejercicioLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        /* ADS */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading an ad; the biyearly
        // and yearly checks run only when the monthly flag is already true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            this.mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                this.mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    this.mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        /* ------------- */

        TextView textDescanso = findViewById(R.id.textPausa);
        textDescanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, so millisInFuture below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties in the opposite direction from its default fill.
        progressBar.setRotation(180);
        textView  = findViewById(R.id.timer);

        // Habilita el TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int arithmetic before widening to long; with 60 it is 60000.
        long millisInFuture = duration * 1000;

        /**Info**/
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(Pause_20.this);
            }
        });

        // Ticks every 100 ms. A flag set by any pause path takes effect on the next tick, which
        // calls cancel() instead of updating the display.
        countDownTimer = new CountDownTimer(millisInFuture, 100){

            @Override
            public void onTick(long millisRemaining) {
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    // Integer division truncates, so 59950 ms shows 59 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisRemaining / 1000));
                    // Dividing by duration*10 turns milliseconds into a percentage of the full
                    // duration: with 60, 60000 / 600 = 100, 30000 / 600 = 50 and 599 / 600 = 0.
                    int i = (int)(millisRemaining/(duration*10));

                    //Progress Bar
                    progressBar.setProgress(i);
                    timeRemaining = millisRemaining;
                }

            }

            @Override
            public void onFinish() {

                // Both "pito" and "voz" default to true, so the whistle and speech play unless the
                // user has turned them off in the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //Progress Bar
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so the next screen starts without them underneath.
                finishAffinity();
            }
        };
        countDownTimer.start();

        /**Cerrar**/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only chooses between leaving and staying; setting isPaused here
                // freezes the countdown while it is open, and staying does not restart it.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**Compartir**/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick the receiving
                // app; the countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        /** Descanso **/
        ImageView continuar = findViewById(R.id.continuar);
        // Also invoked from onStart through performClick to resume after the activity was hidden,
        // which also replays the spoken continue cue when voice is enabled.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the last recorded remaining time, so after a pause at 42300 ms the
                // new timer runs 42300 ms. Progress is still scaled by the full duration, so the
                // bar continues from 70 rather than restarting at 100.
                long millisInFuture = timeRemaining;
                // Cancelling the old timer keeps two timers from ticking at once when continue is
                // tapped while a countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; changes to one of the two need
                // the same change in the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100){
                    @Override
                    public void onTick(long millisRemaining) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisRemaining / 1000));
                            int i = (int)(millisRemaining/(duration*10));

                            //Progress Bar
                            progressBar.setProgress(i);
                            timeRemaining = millisRemaining;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        //Progress Bar
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        /** Pausa **/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer stops itself on its next tick and
                // timeRemaining keeps the last value it recorded.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        /** next Ejer**/
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // isCanceled as well as isPaused marks the countdown as deliberately ended, so
                // onStop does not set resumeOnStart while this activity finishes.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this activity is closed when
                // moving on.
                finish();
            }
        });

        /**Back Ejer **/
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes to MainActivity19 and speaks ejercicio0Name, where next and finish go to
                // MainActivity20 and speak ejercicioName.
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler so the timer is rebuilt from
            // timeRemaining in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the activity became hidden is marked for resume.
        // One already paused by the user stays paused, and a canceled one is ignored.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same exit dialog as the close button and pauses
        // the countdown.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /***********************************************************************************************
     Dialog Salir
     **********************************************************************************************/
    private class DialogCerrarRutina {
        @SuppressLint("SetTextI18n")
        private DialogCerrarRutina (Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled set before finish keeps onStop from scheduling a resume while the
                    // activity is torn down.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /***********************************************************************************************
     GooGle Ads
     **********************************************************************************************/
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device with the ads SDK before building the request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; loading and showing the ad need no handling here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view's pause, resume and destroy are forwarded from the matching activity
        // lifecycle methods.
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
}
