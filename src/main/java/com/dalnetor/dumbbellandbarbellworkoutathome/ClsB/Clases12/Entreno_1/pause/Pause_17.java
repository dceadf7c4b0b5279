/*
 * Runs a 10-second get-ready countdown before the next exercise of a giant set. It shows that
 * exercise's name and looping GIF, then whistles, speaks the name and opens MainActivity17 when
 * time runs out. Every timer tick reads the isPaused and isCanceled flags and cancels the timer
 * when either is set, saving the last live value in timeRemaining. Continuar, pressed directly or
 * from onStart after onStop paused a running timer, builds a new timer from that value. The left
 * and right arrows jump to MainActivity16 or MainActivity17, and the close dialog returns to
 * Clase12ActivityEntreno1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    //user pref key access
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * When true, the next timer tick cancels the timer instead of updating the screen; Continuar
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so that no timer tick updates the views afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this named store holds the subscription flags, apart from the
        // default preferences used for sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }  //user pref end

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    } //user pref end

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }  //Pref end

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }  //Pref end

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //primer ejercicio
        ejercicio0Name =getResources().getString(R.string.barra_m1_2);

        //ejercicios
        ejercicioName =getResources().getString(R.string.man_m1_4);
        ejercicioDesc =getResources().getString(R.string.Desc_man_m1_4);
        // Asset file name, read from the assets folder below and also passed to the detail screen.
        ejercicioGif ="man_m1_4.gif";
        ejercicioVideo ="LIIHDA4dnPM";

        TextView text_nombre = findViewById(R.id.titulo);
        text_nombre.setText(ejercicioName);

        //Gif animation play
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }
        catch (IOException ignored) {
        }

        //Foto colores
        ImageView img = findViewById(R.id.ejer17);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen0 = findViewById(R.id.image);
        imagen0.setImageResource(R.drawable.clases_b_01);



        // Final copies so the anonymous click listener below can capture them.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout buttonInfoGif = findViewById(R.id.info);
        buttonInfoGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before leaving; isPaused is already true when onStop runs,
                // so the timer does not restart on return and the user must press Continuar.
                isPaused = true;
                Intent i = new Intent(Pause_17.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        //boanner Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The branches are checked in order; any true flag hides the banner, and only when all
        // three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // User has subscribed to monthly product. Remove ads, enable premium features
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            // User has subscribed to biyearly product. Remove ads, enable premium features
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // User has subscribed to yearly product. Remove ads, enable premium features
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();  //Call to start inflating the ad
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Separate from PREF_FILE: the default preferences hold the "pito" whistle and "voz" voice
        // toggles, and both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration=10;

        progressBar = findViewById(R.id.progressBar);
        // Turned upside down, so the bar shrinks from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180); // Rotate the progress bar
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();  // Initialize Text-to-Speech.
        ttsManager.init(this);

        // Computed in int and then widened; with duration 10 this gives 10000 ms.
        final long totalMillis = duration * 1000; // Convert to milliseconds

        //Button click
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_17.this);
            }
        });

        // Pausing sets a flag, and the timer cancels itself on the next 100 ms tick. timeRemaining
        // keeps the value of the last tick that ran, and "continuar" resumes from it.
        countDownTimer = new CountDownTimer(totalMillis, 100) { // Change the interval as per your preference
            @Override
            public void onTick(long millisUntilFinished) {

                // A pause only takes effect here, on the next 100 ms tick, so the timer can run up
                // to one interval past the button press.
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the remaining time
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));

                    // Update the ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // aqui actualiziamos la variable para el continuar
                } else {
                    // Pausar CountDownTimer and Cancel CountDownTimer.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sounds are on unless the user has stored false for the key.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String lower = ejercicioName;
                    ttsManager.initQueue(lower);
                }
                progressBar.setProgress(0); // Reset the ProgressBar

                Intent i = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                // Finishes this activity and those below it in the task with the same affinity, so
                // Back from MainActivity17 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        //CERRAR SALIR DE LA ACTIVIDAD
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown inside its constructor; the countdown is paused
                // while it is open.
                new DialogCerrarRutina(Pause_17.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARED iconos
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true; // set the flag to true so the countdown timer stops

                // Since isPaused is set first, onStop does not arm a resume, and the countdown
                // stays paused after the chooser closes.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonCont = findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The spoken cue is queued before the timer restarts.
                    if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();  //gif
                isPaused = false; // set the flag to false to resume the countdown
                isCanceled = false; // reset the flag

                // Calculate the remaining time
                long resumeTime = timeRemaining;

                // Cancels the previous timer so two timers never tick at once. Without it,
                // pressing Continuar while the countdown is running would leave both writing
                // timeRemaining and both reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved value: paused at 4300 ms, the new timer runs 4300 ms and
                // the bar restarts at 43, because the progress formula still uses the full
                // duration.
                countDownTimer = new CountDownTimer(resumeTime, 100) { // Change the interval as per your preference

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the remaining time
                            long secondsRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsRemaining));

                            // Update the ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // aqui actualiziamos la variable para el continuar
                        } else {
                            // Pausar CountDownTimer and Cancel CountDownTimer.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String lower = ejercicioName;
                            ttsManager.initQueue(lower);
                        }

                        progressBar.setProgress(0); // Reset the ProgressBar

                        Intent i = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }

                }.start();
            }
        });

        //PAUSA
        ImageView buttonpausa = findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  //gif
                isPaused = true; // set the flag to true when the countdown timer is paused

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);  //pause
                    ttsManager.initQueue(pause);
                }

            }
        });

        //LEFT MainActivity
        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer and keeps onStop from
                // arming a resume.
                isPaused = true;     // set the flag to true when the countdown timer is paused
                isCanceled = true; // also set the flag to true to stop the countdown timer

                if (sharedPref.getBoolean("voz", true)) {
                    String infoText = ejercicio0Name;
                    ttsManager.initQueue(infoText);
                }

                // Goes back to the previous exercise and speaks the first exercise's name loaded
                // in onCreate.
                Intent i = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                // Unlike the finishAffinity on timeout, this closes only this screen.
                finish();
            }
        });

        //right MainActivity17
        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;     // set the flag to true when the countdown timer is paused
                isCanceled = true; // also set the flag to true to stop the countdown timer

                if (sharedPref.getBoolean("voz", true)) {
                    String lower = ejercicioName;
                    ttsManager.initQueue(lower);
                }

                // Skips the rest of the countdown and opens the exercise the timer would have
                // opened.
                Intent i = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                finish();
            }
        });

    }  //onCreate end

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop always stops it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the Continuar listener, so the timer restarts from timeRemaining and the voice
            // cue plays if it is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the countdown was still running; a countdown already paused or canceled
        // stays that way after the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the exit dialog instead of closing the screen.
        new DialogCerrarRutina(Pause_17.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {  //boanner Ad
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //this is hashed device id
                .build();
        // The listener is attached after loadAd, and both callbacks are empty overrides.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {}
            @Override
            public void onAdLoaded()
            {}

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner; it is found in onCreate even when subscribers
        // have it hidden.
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
    }  //boanner AD


    /**
     * Builds and shows the exit confirmation from its constructor; the caller has already paused
     * the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);  //cuadro dialogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //quitar barras // remove the default title bar
            // Back or an outside tap dismisses the dialog and leaves the countdown paused, like
            // the close and Continuar buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //hacer transparente la ventana
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before leaving, so a pending tick cancels the
                    // timer instead of updating a closing screen.
                    isCanceled = true;
                    finish();
                    // Returns to the workout's class screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));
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

}  //class end
