/*
 * Runs one timed exercise screen: onCreate loads the exercise's text and an animated GIF from
 * assets, wires the toolbar buttons and starts a 35-second countdown that drives a text readout
 * and a progress bar. Pausing works through two shared flags, isPaused and isCanceled, which the
 * next timer tick checks before cancelling itself, while timeRemaining keeps the last tick so the
 * play button can rebuild the timer from that point. onStop and onStart use resumeOnStart to pause
 * and then resume a running countdown across visibility changes. When the time runs out or the
 * user skips, optional speech and a whistle play, then a pause screen is opened and this activity
 * finishes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView = null;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in whole seconds; it feeds both the starting timer length and the
     * progress divisor.
     */
    private int duration;
    /**
     * Set by every button that leaves or overlays the exercise; the timer does not stop right away
     * but cancels itself on its next tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the activity is leaving for good, so that a pending tick cancels and play-related
     * logic treats the run as stopped.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the play button and
     * onStart's resume start the new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Subscription flags live in their own private preferences file, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String item_name){
        return getPreferenceObject().getBoolean(item_name,false);
    }

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item_name, boolean item_value){
        getPreferenceEditObject().putBoolean(item_name, item_value).commit();
    }
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // The name and description come from resources; the GIF name is an asset path, and the
        // video value is only forwarded to the detail screen.
        ejercicioName =   getResources().getString(R.string.barra_m7_14) ;
        ejercicioDesc =   getResources().getString(R.string.Desc_barra_m7_14) ;
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";
        // Spoken when the countdown ends or the right button skips ahead, because both paths open
        // the next pause screen.
        ejercicioNext =   getResources().getString(R.string.man_m6_3) ;

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The asset is read fully into memory before being handed to the view; on an IOException
        // the exception is swallowed and setup continues without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Activar pantalla con información del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen with the exercise's title, description,
        // GIF and video extras; the timer stays paused until play is pressed again.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Default preferences supply the "voz" (speech) and "pito" (whistle) switches, both
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds becomes a 35000 ms timer and a progress divisor of 350.
        String duracion = "35";

        duration = Integer.parseInt(duracion);

        ImageView btnhowto = (ImageView) findViewById(R.id.buttonInfoClases);
        btnhowto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno4(MainActivity12.this);
            }
        });

        //Setup Ad Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Setup Ad Banner
        if(getSubscribeItemValueFromPref( SubsActivity.monthlyId )){
            // If User has mpnthly subscription
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref( SubsActivity.biyearlyId )){
                // If user has bi-yearly subscription
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref( SubsActivity.yearlyId )){
                    // If user has yearly subscription
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            //Esta funcion llama a cargar el anuncio al final de esta clase
            setUpBottomBanner();
        }


        ImageView btnplay = (ImageView) findViewById(R.id.continuar);
        // Resumes the exercise: any old timer is cancelled first so two timers never tick at once,
        // then a new one is built from timeRemaining with the same tick logic as the first timer.
        btnplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 turns the milliseconds left into a
                            // percentage of the full length, e.g. 17500 / (35*10) = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // update timeRemaining after each tick
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled flag found on a tick stops this timer;
                            // timeRemaining keeps the value from the tick before.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();

                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Handle pause
        ImageView btnpausa = (ImageView) findViewById(R.id.pausa);
        // Only raises isPaused and stops the GIF; the timer ends itself on its next tick.
        btnpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });



        // Goes back to the previous pause screen: both flags are set so the timer stops, then the
        // speech names the current exercise before the switch.
        ImageView btnpausaL = (ImageView) findViewById(R.id.left);
        btnpausaL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(text + ejercicio);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish with a zero-length transition replaces this screen instead of stacking it
                // under the pause screen.
                finish();
            }

        });

        // Skips ahead the same way the countdown does when it ends, opening Pause_13 and
        // announcing the next exercise.
        ImageView btnpausaR = (ImageView) findViewById(R.id.right);
        btnpausaR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(text + ejercicio);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Pauses and shows the exit confirmation; dismissing it without leaving keeps the timer
        // paused until play is pressed.
        ImageView btncerrar = (ImageView) findViewById(R.id.buttonClose);
        btncerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses and opens the system share chooser with the store page link as plain text.
        ImageView btncompartir = (ImageView) findViewById(R.id.buttonShare);
        btncompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar, whose value shrinks as time runs out, appears to empty
        // from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // inicialización de la clase TTSManager
        ttsManager = new TTSManager();
        // The TTS manager is created before the first timer starts, and the button handlers only
        // use it after onCreate returns.
        ttsManager.init(this);

        long totalDuration = duration * 1000;

        // Started last, after the progress bar, timer text and TTS manager are assigned, so the
        // first tick never sees an unset view.
        countDownTimer = new CountDownTimer(totalDuration, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualiza timeRemaining después de cada tick
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();

            }
        }.start();

    }

    /**
     * On first launch resumeOnStart is false and only the GIF restarts; after an onStop that
     * paused a running timer, clicking the play button restarts the countdown from timeRemaining.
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
        // Only a countdown that was actually running is flagged for resuming; one the user paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back is intercepted: it pauses and asks for confirmation instead of leaving the activity at
     * once.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer: resets the bar, plays the whistle and speech when
     * enabled, then moves to the next pause screen and finishes this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(text + ejercicio);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Exit confirmation built in its constructor; it reaches the activity's isCanceled and finish
     * because it is an inner class.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by tapping outside or pressing back only dismisses the dialog, like the
            // close icon and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });


            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any tick that is still pending before the activity returns
                    // to the routine screen and finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(),
                            Clase12ActivityEntreno12.class));
                    dialog.dismiss();
                    finish();
                }
            });


            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });


            dialog.show();


        }

    }

    /*
     * This method is to setup Ad Mob Banner on bottom of the activity
     * */
    private void setUpBottomBanner()
    {
        //Create an AdMob ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();

        //Load the ad with our ad request
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect here.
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
     * Resumes the banner while the activity is visible; the null check covers a layout with no
     * banner view.
     */
    @Override
    public void onResume() {
        super.onResume();

        //unpause bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner together with the activity; this does not touch the countdown, which
     * onStop handles.
     */
    @Override
    public void onPause() {
        super.onPause();

        //pause bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Frees the banner's resources when the activity is destroyed, for example after any of the
     * finish calls above.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //destroy bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
