/*
 * Runs a 70-second rest countdown before the next exercise in a workout sequence and opens
 * MainActivity16 when the count reaches zero. The screen shows that exercise's title and a looping
 * GIF. The timer ticks, the buttons and the lifecycle callbacks share isPaused, isCanceled and
 * timeRemaining. Any control that pauses only sets a flag, and the running timer cancels itself on
 * its next tick; the continue button then builds a fresh timer from the last recorded remaining
 * time. onStop and onStart use resumeOnStart to stop a running countdown in the background and
 * restart it on return, and a bottom banner ad loads unless one of three stored subscription flags
 * is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity{

    private TTSManager ttsManager = null;
    private int duration ;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Setting either flag makes the running timer cancel itself on its next tick, within 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; the continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart can tell a return from
     * the background apart from the first start.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is announced when going back to MainActivity15, and ejercicioName is the
     * title shown here and announced when moving on to MainActivity16.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    //for ads
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder so that this device is registered as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, and this same file holds the subscription flags that decide
        // whether the banner is shown.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //for load
    public boolean getSubscribeItemValueFromPref(String subscribeItem){
        //default if not found which is false
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }
    //for save
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean bought){
        // commit writes synchronously and returns whether the write succeeded, unlike apply.
        getPreferenceEditObject().putBoolean(subscribeItem, bought).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the orientation locked, rotating the device does not recreate the activity, so the
        // countdown is not restarted from 70 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //INFO
        ejercicio0Name = getResources().getString(R.string.barra_m7_16);
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo ="5pr-9FUZFX0";

        TextView ejer = findViewById(R.id.titulo);
        ejer.setText(ejercicioName);

        //INFO
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory because GifImageView takes the animation as a
            // byte array.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the GIF stays empty if the asset can't be read
        }

        ImageView nunber16 = findViewById(R.id.ejer16);
        nunber16.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo, so the ejer16 icon
        // stands out.
        nunber16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_04);

        //INFO Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //INFO
                gifImageView.stopAnimation();
                // Leaving for the detail screen only pauses. After the user returns, the countdown
                // stays stopped until the continue button is pressed, because onStop skips setting
                // resumeOnStart when isPaused is already true.
                isPaused = true;
                Intent myintent = new Intent(Pause_16.this, DetailActCls.class);
                myintent.putExtra("titulo",titulo);
                myintent.putExtra("desc",desc);
                myintent.putExtra("gif",gif);
                myintent.putExtra("video",video);
                startActivity(myintent);
            }
        });


        //for ads * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
        // Find the AdView by its ID.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three flags hides the banner. Keys that were never stored read as false,
        // so with none saved the ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            //subscribed
            mBottomBanner.setVisibility(View.GONE);
        }else {
            //not subscribed
            setUpBottomBanner();
        }//for ads * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds, used both for the timer length and as the divisor in the
        // progress calculation.
        String time = "70";

        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the opposite direction as the
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_16.this);

        // Convert duration to milliseconds
        final long durationMs = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Nothing here clears isPaused, so the countdown stays stopped after the dialog
                // until the continue button is pressed.
                new DialogInfoGiantSet(Pause_16.this);
            }
        });

        // Create a new CountDownTimer object with the given duration and a tick interval of 100 milliseconds
        countDownTimer = new CountDownTimer(durationMs, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 69999 ms shows as 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps milliseconds onto a 0 to 100 scale: with
                    // duration 70, 70000 ms gives 100, 35000 gives 50 and 699 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Only cancels, so timeRemaining keeps the value from the last unpaused tick
                    // for the continue button to use.
                    cancel();
                }
            }

            public void onFinish() {

                //set sound
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                //set tts
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                //button
                Intent myintent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(myintent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it that share its
                // affinity, so pressing back from MainActivity16 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show dialog
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text store link; the countdown stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set tts
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Continue button clicked
                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks run. An old timer still running is
                // cancelled below first.
                isPaused = false;
                isCanceled = false;

                // Use the remaining time to start a new countdown timer
                long duration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks and finishes exactly like the first timer, so a resumed countdown still
                // ends on MainActivity16.
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (Pause_16.this.duration * 10));
                            progressBar.setProgress(progress);

                            // Update remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {

                        //set tts
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        //button
                        Intent myintent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(myintent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the ticks stop here; resuming always goes through the continue button.
                isPaused = true;
                //set tts
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer on its next tick and keeps onStop, which runs
                // as this screen closes, from arranging a resume.
                isCanceled = true;

                //set tts
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                //button
                Intent myintent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(myintent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish path, finish closes only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //button
                isPaused = true;
                isCanceled = true;

                //set tts
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent myintent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(myintent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which announces the resume when voice is enabled and
            // restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming, so one the user
        // already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled right away instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave immediately; it shows the close dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * DialogCerrarRutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves the countdown paused, so the user has to press the
                    // continue button to resume.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown as cancelled, so its next tick stops it instead of
                    // updating the views of a finishing activity.
                    isCanceled = true;

                    finish();
                    // Leaves the sequence for the Clase13ActivityEntreno4 screen.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    //for ads
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
    public void onResume(){
        super.onResume();
        // This also runs for subscribers, whose banner is hidden but still referenced.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner together with the activity.
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

}//END
