/*
 * Runs one timed exercise step of a home workout: it shows the exercise name, an animated GIF read
 * from the app's assets, a 35-second countdown with a progress bar, and a bottom ad banner unless
 * a stored subscription flag is set. Two flags, isPaused and isCanceled, are shared by every
 * button handler, the lifecycle callbacks and the timer; setting either one makes the running
 * timer cancel itself on its next tick. Resuming builds a fresh timer from timeRemaining, the last
 * remaining time written by onTick. When the countdown ends, or the user skips ahead, the activity
 * plays an optional whistle and spoken cue, opens Pause_20 and finishes; skipping back opens
 * Pause_19 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Exercise texts and asset names, set once in onCreate; they feed the title, the GIF loader,
     * the detail screen extras and the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    /**
     * Either flag stops the running timer, but only lazily: onTick checks them and calls cancel(),
     * so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran while not paused; it is the start value for the
     * timer rebuilt by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can resume the countdown once the
     * activity is visible again.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;





    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getPreferenceObject().edit();
    }

    /**
     * A key that was never saved reads as false, which leaves the ad banner shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }





    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bloquear el giro de pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        // Named reference to the activity for the anonymous listeners below, where plain "this"
        // would mean the listener.
        final MainActivity19 mainActivity19 = this;


        ejercicioName = getResources().getString(R.string.man_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_11);
        ejercicioGif = "man_m3_11.gif";
        ejercicioVideo= "HzSHOATeY6s";
        ejercicioNext= getResources().getString(R.string.man_m3_11);

        // Añade la imagen al ImageView
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // If the GIF asset cannot be read, the IOException is swallowed and the view stays empty,
        // while the rest of the screen still works.
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            //Populate gyf
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies, so that the anonymous click listener can capture the current exercise
        // values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageView2 = findViewById(R.id.ejer19);
        imageView2.setImageResource(R.drawable.ic_tool_8);




        LinearLayout myButton1 = findViewById(R.id.info);
        myButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused before opening the detail screen makes the running timer cancel
                // itself on its next tick.
                isPaused = true;

                Intent intent = new Intent(mainActivity19, DetailActCls.class);


                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                mainActivity19.startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        // Countdown length in seconds; it sets both the timer's start value and the divisor used
        // in the progress calculation.
        String durationString = "35";
        duration = Integer.parseInt(durationString);


        ImageView imageView100 = findViewById(R.id.buttonInfoClases);
        imageView100.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;


                // The dialog shows itself from its own constructor, so the instance is not kept.
                new DialogInfoClase9Entreno3(MainActivity19.this);


            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested biyearly and yearly checks only hide it again; when it is false an ad is
        // requested.
        boolean remState = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (remState) {
            mBottomBanner.setVisibility(View.GONE);

            boolean su = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (su) {
                mBottomBanner.setVisibility(View.GONE);

                boolean ye = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (ye) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }


        } else {

            setUpBottomBanner();
        }

        // Recupera el ImageView
        ImageView botonContinuar = findViewById(R.id.continuar);
        // Añade un escucha de clic
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Este código se ejecutará cuando el botón sea presionado
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot taken before the old timer is cancelled, because the new timer's ticks
                // overwrite timeRemaining.
                long timeRemainingCopy = timeRemaining;

                // Cancelling the previous timer first keeps two timers from ticking and writing
                // the same fields at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the timer in onCreate, but it starts from the saved remaining
                // time instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Cambiar el valor de la barra en función del tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Duration está en seconds
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Ejecuta la siguiente actividad
                        onCountdownFinish();
                    }
                }.start();


                // Spoken cues are on unless "voz" has been explicitly stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String tex = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tex);
                }


            }
        });



        // Recupera el ImageView
        ImageView pausa = findViewById(R.id.pausa);
        // Añade un escucha de clic
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Este código se ejecutará cuando el botón sea presionado

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String tex = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tex);
                }

                isPaused = true;


            }
        });




        // Recupera el ImageView
        ImageView left = findViewById(R.id.left);
        // Añade un escucha de clic
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Este código se ejecutará cuando el botón sea presionado


                isPaused = true;
                // Setting isCanceled as well as isPaused stops the timer, and it also keeps onStop
                // from arming resumeOnStart when finish() takes this activity off screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(text+ejer);

                }

                // Skipping back goes to Pause_19; the zero transition animations make the switch
                // instant.
                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Recupera el ImageView
        ImageView right = findViewById(R.id.right);
        // Añade un escucha de clic
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Este código se ejecutará cuando el botón sea presionado

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text2 = getResources().getString(R.string.pausa);
                    String nex = ejercicioNext;
                    ttsManager.initQueue(text2+nex);

                }

                // Skipping forward goes to Pause_20, the same screen that onCountdownFinish opens
                // when time runs out.
                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        ImageView imageViewclose = findViewById(R.id.buttonClose);
        imageViewclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here means the timer does not finish and move on while the close dialog
                // is open.
                new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewshared = findViewById(R.id.buttonShare);
        imageViewshared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;


                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        // Encuentra tu ProgressBar y prepáralo para la cuenta regresiva
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        // TextView para mostrar el tiempo restante
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created after the click handlers are attached; those handlers only
        // run once onCreate has returned, so by then it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms, the start value of the first countdown.
        long duracion = duration*1000;

        // Crea un nuevo CountDownTimer
        countDownTimer = new CountDownTimer(duracion, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Cambiar el valor de la barra en función del tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Duration está en seconds
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // Ejecuta la siguiente actividad
                onCountdownFinish();
            }
        }.start();

    }



    /**
     * On the first start resumeOnStart is false, so only the GIF restarts; after a stop that
     * interrupted a running countdown, the continue button is clicked in code to resume it.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for resume; if the user had already paused or cancelled
     * it, it stays stopped when the activity comes back.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than at its next tick, since onTick would
            // otherwise see isPaused and stop on its own.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The system back action is replaced by the exit dialog, and this method does not call super.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Called from onFinish of either timer; it resets the bar, plays the optional whistle and
     * speech, and moves on to Pause_20.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0); // Mantener la barra de progreso en 0
        // The whistle plays unless "pito" has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {

            String text = getResources().getString(R.string.pausa);
            String nex = ejercicioNext;
            ttsManager.initQueue(text+nex);

        }
        // Crea un Intent para iniciar la siguiente actividad
        Intent intent = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }





    /**
     * Builds, wires and shows the exit dialog in its constructor; the close and continue buttons
     * only dismiss it and leave the timer paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Esto cerrará el diálogo
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes sure that no timer tick does anything between now and
                    // finish().
                    isCanceled = true;

                    // crear un intent que abra la otra actividad
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno1.class);
                    // abrir la otra actividad
                    startActivity(intent);

                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Esto cerrará el diálogo
                }
            });

            dialog.show();
        }
    }



    /**
     * Builds an ad request, loads it into the bottom banner and attaches a listener whose
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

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
        // The banner field is assigned in onCreate, so the null check only guards the case where
        // onCreate did not get that far.
        if (mBottomBanner != null) mBottomBanner.resume();
    }




    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Device identifier that setUpBottomBanner passes to addTestDevice when it builds the ad
     * request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

}
