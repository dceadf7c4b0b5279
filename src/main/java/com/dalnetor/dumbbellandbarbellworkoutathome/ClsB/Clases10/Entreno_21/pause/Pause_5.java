/*
 * Runs a timed pause screen in a workout sequence: it shows an exercise title and looping GIF,
 * counts down 60 seconds on a text timer and progress bar, then opens MainActivity5 with an
 * optional whistle and spoken exercise name. Pause, info, share, close and back only set isPaused,
 * and the running CountDownTimer cancels itself on its next tick; continue builds a new timer from
 * timeRemaining, the value saved at the last active tick. onStop interrupts a running countdown
 * and sets resumeOnStart so onStart resumes it by clicking the continue view. isCanceled marks
 * that the screen is being left, so neither the tick loop nor onStop keeps or restarts the
 * countdown. An ad banner is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Private preference file holding subscription flags, kept apart from the default preferences
     * that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds; also the base of the progress scale, where duration*10
     * milliseconds make one progress step.
     */
    private int duration;


    private TTSManager ttsManager = null;
    private TextView textView;
    private boolean isPaused = false;

    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused or canceled; continue restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0 ;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart resumes it once and
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId,
                                             boolean isSubscribed) {
        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(productId, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names come from the same string resource; ejercicio0Name is spoken when stepping
        // back, ejercicioName when moving forward or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.barra_m3_26);
        ejercicioName = getResources().getString(R.string.barra_m3_26);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_26);
        ejercicioGif = "barra_m3_26.gif";
        ejercicioVideo ="ImbwIYYQu18";



        final TextView tv5 = (TextView) findViewById(R.id.titulo);
        tv5.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // The whole GIF asset is read into memory and handed to the view; if the asset can't be
        // opened the exception is swallowed and the view stays without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colors with red while keeping its alpha, so only the shape is
        // tinted.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView image_panel = (ImageView) findViewById(R.id.image);
        image_panel.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout relativeLayout = findViewById(R.id.info);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the countdown through the flag. Because
                // isPaused is already true when onStop runs, resumeOnStart is not set, so after
                // returning the user must tap continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);


            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner; an ad is requested only
        // when none is true.
        if  (getSubscribeItemValueFromPref( SubsActivity.monthlyId )
                || getSubscribeItemValueFromPref( SubsActivity.biyearlyId )
                || getSubscribeItemValueFromPref( SubsActivity.yearlyId ) ) {
            mBottomBanner.setVisibility( View.GONE );

            if  (getSubscribeItemValueFromPref( SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility( View.GONE );

                if  (getSubscribeItemValueFromPref( SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility( View.GONE );

                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)this.findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Whistle ("pito") and voice ("voz") settings are read from the default preferences and
        // count as enabled when never saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds gives 60000 milliseconds; the timers below tick every 100 ms.
        long duracionMilisegundos= duration*1000;



        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno10 cdd= new DialogInfoClase9Entreno10(Pause_5.this);

            }
        });



        // The first countdown starts as soon as the screen is created.
        countDownTimer = new CountDownTimer(duracionMilisegundos, 100) {



            public void onTick(long milisegundos) {

                // Pausing never cancels the timer directly; the first tick after a flag is set
                // cancels it, leaving timeRemaining at the previous tick's value, about 100 ms
                // earlier.
                if (!isPaused && !isCanceled) {


                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(milisegundos / 1000));

                    // Progress is milliseconds divided by duration*10: with 60 seconds, 60000/600
                    // = 100 and 30000/600 = 50, so the value falls from 100 toward 0.
                    int valueprogressBar = (int) (milisegundos / (duration * 10));


                    progressBar.setProgress(valueprogressBar);

                    timeRemaining = milisegundos;

                } else {
                    cancel();
                }


            }

            // Reached only when the countdown runs out; the whistle and spoken exercise name are
            // started before switching screens.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, unlike the
                // arrow buttons, which close only this one.
                finishAffinity();


            }


        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown by its constructor; setting isPaused stops the countdown at
                // its next tick while the dialog is open.
                DialogCerrarRutina Cerrar = new DialogCerrarRutina(Pause_5.this);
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

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });




        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The spoken resume word is queued before the new timer starts.
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.sn_weiter));
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer counts down from the last saved tick, e.g. a pause at 42300 ms
                // resumes showing 42 with progress 42300/600 = 70.
                long tiempoRestante =  timeRemaining;


                // Each resume starts a fresh timer. The earlier one is cancelled first, so only
                // the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {


                    public void onTick(long milisegundos) {

                        if (!isPaused && !isCanceled) {


                            textView.setText(String.valueOf(milisegundos / 1000));

                            int valueprogressBar = (int) (milisegundos / (duration * 10));


                            progressBar.setProgress(valueprogressBar);

                            timeRemaining = milisegundos;

                        } else {
                            cancel();
                        }


                    }

                    // Same end-of-countdown path as the first timer: sound, speech, reset progress
                    // and open MainActivity5 while clearing the task.
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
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

                // Only the flag changes here; timeRemaining keeps the last tick value, so continue
                // resumes from the same point.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.sn_pause));
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // isCanceled stops the tick loop and keeps onStop from arming resumeOnStart while
                // this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Skipping forward opens the same screen as the natural end, but closes only this
                // activity with finish().
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including after returning from the detail screen, even
        // while the countdown stays paused.
        gifImageView.startAnimation();
        // Clicking continue reuses its handler: it speaks the resume word if voice is on and
        // starts a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is stopped and marked for resume; one the user had
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the close dialog instead of leaving, and pauses the countdown while it is
        // shown.
        DialogCerrarRutina Cerrar = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds, wires and shows the dialog; the instance itself is not kept by
     * callers.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Being cancelable, back or an outside touch dismisses it like the close and continue
            // buttons; none of these resume the timer, which waits for the continue view.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finish so onStop does not mark the countdown for
                    // resume.
                    isCanceled = true;

                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno21.class));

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

         // The request is built with the test device id and loaded into the bottom banner.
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


    @Override
    public void onResume() {
        super.onResume();
        // The banner is given the activity's resume, pause and destroy calls so the ad view
        // follows the screen lifecycle.
        if(mBottomBanner!= null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!= null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!= null)
            mBottomBanner.destroy();
    }


}
