/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and a looping
 * GIF, counts down 35 seconds on a text label and a progress bar, and on finish moves to the next
 * pause screen. Timer state lives in the shared flags isPaused, isCanceled and timeRemaining:
 * buttons and lifecycle callbacks set the flags, and each timer tick reads them and cancels itself
 * when either is set. The continue button resumes by building a new timer from timeRemaining.
 * Voice prompts and a whistle depend on default-preference switches, and a bottom ad banner
 * appears only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Hidden when any subscription flag is true; otherwise loaded in setUpBottomBanner and driven
     * through onResume, onPause and onDestroy.
     */
    private  AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //rutina
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set in onCreate; it feeds both the initial timer length and the
     * progress divisor in onTick.
     */
    private int duration;
    // Preferences
    private SharedPreferences sharedPref;
    // tts
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and navigation actions; a running timer stops at its next
     * tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so no further tick updates the views or stores a remaining
     * time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer, so onStart resumes only what the
     * system stopped, not a user pause.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;


    /**
     * Separate from the default preferences that hold the voice and whistle switches; subscription
     * flags are read from this file.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref=  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the tag was never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String tag) {
        return getPreferenceObject().getBoolean(tag, false);
    }
    /**
     * commit writes synchronously and returns only after the store finishes.
     */
    public void saveSubscribeItemValueToPref(String tag, boolean status) {
        getPreferenceEditObject().putBoolean(tag, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, which also avoids a recreation (and a fresh timer) on
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Exercise data used for the title, the info screen extras and the spoken prompts;
        // ejercicioNext names the exercise announced when moving forward.
        ejercicioName = getResources().getString(R.string.barra_m8_16);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_16);
        ejercicioGif = "barra_m8_16.gif";
        ejercicioVideo = "oa1nVvMlWwk";
        ejercicioNext = getResources().getString(R.string.barra_m8_6);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById( R.id.titulo );
        titulo.setText(ejercicioName);

        // Inicializar el GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Cargar el GIF desde la carpeta assets
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes; if the asset
            // is missing the IOException is swallowed and the view stays empty while the timer
            // still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();  // Inicia la animación
        } catch (IOException ignored) {
        }



        // Final local copies let the anonymous click listener capture the values put into the
        // detail intent.
        final String ejercicioName = this.ejercicioName;
        final String ejercicioDesc = this.ejercicioDesc;
        final String ejercicioGif = this.ejercicioGif;
        final String ejercicioVideo = this.ejercicioVideo;
        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout btn_Info = findViewById(R.id.info);
        btn_Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  // Pausa el GIF
                // The timer is not restarted on return from the detail screen: onStop sees
                // isPaused already true, so resumeOnStart stays false and only the continue button
                // resumes.
                isPaused = true;  // Pausa el temporizador
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });



        // Set timer duration
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds; the default preferences are loaded just above but not used for the
        // length.
        String durationStr = "35";
        duration = Integer.parseInt(durationStr);

        ImageView buttonInfoClasses = findViewById(R.id.buttonInfoClases);
        buttonInfoClasses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  // Pausa el GIF
                isPaused = true;  // Pausa el temporizador
                DialogInfoGiantSet dialog = new DialogInfoGiantSet(MainActivity12.this); // Initialize the dialog

            }
        });



        //ads: any active subscription hides the banner
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        // A true value in any one of the three subscription tags is enough to hide the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();  // Inicia la animación
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before a new one starts from the saved remaining
                // time, so two timers never tick the same views together.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Ticks that arrive after a pause or cancel skip the view updates and stop
                        // this timer, keeping timeRemaining at the last running value.
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 0–100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts default to on when the "voz" key is absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();  // Pausa el GIF
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ready);
                }
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before finishing so a tick arriving during the switch cancels
                // the timer instead of touching the views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = MainActivity12.this.ejercicioName;
                    // Going back announces the pause text followed by the current exercise name,
                    // unlike the forward path, which names the next one.
                    ttsManager.initQueue(pausa + ejercicio);
                }

                // Cambiar a la actividad Pause_12
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0); // Sin animación
                finish(); // Terminar la actividad actual
            }
        });

        // Configurar el listener para el botón derecho
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit steps as the left button, but heading to Pause_13, the screen the
                // countdown itself reaches on finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = MainActivity12.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }

                // Cambiar a la actividad Pause_13
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Sin animación
                finish(); // Terminar la actividad actual
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor; the timer is paused and stays paused
                // if the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();  // Pausa el GIF
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  // Pausa el GIF
                isPaused = true;
                // Sends a plain-text share through the system chooser; the workout is paused first
                // because another app takes the foreground.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it fills.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //tts
        ttsManager = new TTSManager();
        // Created after the listeners are registered; this is fine because clicks are dispatched
        // only after onCreate returns.
        ttsManager.init(MainActivity12.this);



        // 35 seconds become 35000 ms for the timer, with the same tick handling as the continue
        // button's timer.
        long duracion = duration * 1000;  // Convert to milliseconds
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();  // Inicia la animación
        // Reuses the continue button's click path, so resuming also plays the spoken continue
        // prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; an already paused or cancelled
        // state is left untouched.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();  // Pausa el GIF
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of closing; skipping super keeps the activity
        // open.
        DialogCerrarRutina dialog =  new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();  // Pausa el GIF
        isPaused = true;

        // Do not call super.onBackPressed() to prevent the default back action
    }

    //next
    private void onCountdownFinish() {
        // Resets the bar, since the last tick may leave a small nonzero progress before finish.
        progressBar.setProgress(0);

        // The whistle defaults to on when the "pito" key is absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = MainActivity12.this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }

        // On completion the flow moves forward to the same pause screen as the right button and
        // closes this one, so it is not left on the back stack.
        Intent intent = new Intent(this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // No animation
        finish();
    }

    //Bottom Banner ad
    private void setUpBottomBanner() {

        // The builder marks DEVICE_ID as a test device for this request.
        AdRequest adRequest =  new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events cause no change here.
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
        // The null check guards the ad lifecycle calls in case the banner field was never
        // assigned.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //Custom Dialog
    private class DialogCerrarRutina {
        /**
         * Builds and shows an untitled dialog with a transparent window background, offering
         * close, exit and continue actions.
         */
        private DialogCerrarRutina(Context context) {
            // Create the custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close button, leaving
            // the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Set the dialog layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCancel =  dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonReportar = dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonPedirEjerciciu = dialog.findViewById(R.id.buttonContinuar);

            // Button cancel
            dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            // Button Salir
            dialogButtonReportar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the timer cancelled before leaving, so no tick runs against this
                    // screen after the class overview opens.
                    isCanceled = true;

                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));
                    dialog.dismiss();
                    finish();
                }
            });
            // Button Continuar
            dialogButtonPedirEjerciciu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the timer remains paused until the continue button on the
                    // main screen is pressed.
                    dialog.dismiss();

                }
            });

            // Show the dialog
            dialog.show();
        }
    }

}
