/*
 * Runs a 70-second countdown screen that shows the next exercise's title and looping GIF, then
 * opens MainActivity25 with an optional whistle and spoken exercise name. A CountDownTimer updates
 * a seconds label and a progress bar every 100 ms. Pausing works through the shared isPaused and
 * isCanceled flags: each tick reads them and cancels its own timer, while timeRemaining keeps the
 * last value for the continue button to restart from. onStop and onStart reuse that path to pause
 * when the screen is left and resume on return. Subscription flags in a private preferences file
 * decide whether the bottom ad banner is loaded, and default preferences switch the sound cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_25 extends AppCompatActivity {

    /**
     * Private preferences file holding the subscription flags; both helper methods below open it.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Added to the ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    /**
     * Spoken when moving back to MainActivity24, while ejercicioName is spoken when moving forward
     * or when the countdown ends.
     */
    String ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Every control that interrupts the countdown sets this, but no timer stops at once: the next
     * onTick sees the flag and cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, so ticks stop for good and onStop
     * does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes only a countdown the
     * system interrupted, never one the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Total countdown in seconds, and also the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;

    //Shared Preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so an absent flag counts as no subscription.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    // Acaba Shared Prefs


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Datos Ejercicio
        ejercicio0Name = getResources().getString(R.string.man_m2_8);
        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";
        TextView sn_titulo = findViewById(R.id.titulo);
        sn_titulo.setText(ejercicioName);


        // IMAGE
        gifImageView = findViewById(R.id.gifImageView);
        // The asset GIF is read fully into memory before it is handed to the view; if opening or
        // reading fails, the view stays without animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede leer, se sigue sin animación
        }

        // Icono del ejercicio
        ImageView grip3 = findViewById(R.id.ejer25);
        grip3.setImageResource(R.drawable.ic_ejercicios);
        grip3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen de la clase
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        //Copiar a las otras variables
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, which then waits for the
                // continue button.
                isPaused = true;

                Intent intent = new Intent(Pause_25.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //Banner: oculto con cualquier suscripción activa
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Nombre Pause
        TextView sn_pause = findViewById(R.id.textPausa);
        sn_pause.setText(R.string.preparate);

        //SHARED PREFS PITO Y VOZ
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration
        int duration1 = Integer.parseInt("70");
        this.sharedPref = sharedPref;
        this.duration = duration1;

        // Barra de Progreso
        ProgressBar progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side.
        progressBar.setRotation(180);
        this.progressBar = progressBar;

        // Conteo
        TextView textView = findViewById(R.id.timer);
        this.textView = textView;

        // Creando la Vocalizada
        ttsManager = new TTSManager();
        // Speech is set up before the timer starts, so onFinish and the controls can queue text.
        ttsManager.init(this);

        final long millisInFuture = (long) (duration1) * 1000;
        // A 100 ms interval keeps both the display and pause detection responsive.
        final long countDownInterval = 100;

        //Info
        ImageView img3 = findViewById(R.id.buttonInfoClases);
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog pauses the countdown like the other controls.
                new DialogInfoGiantSet(Pause_25.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 69950 ms shows as 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 70 the divisor is 700: 70000 ms gives 100, 35000 gives 50, and
                    // anything under 700 gives 0, so progress is the percent of time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself from inside the tick; timeRemaining keeps the value
                    // from the previous unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Preferences "pito" and "voz" default to true, so the whistle and voice play
                // unless they were turned off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }
                progressBar.setProgress(0);
                // Ending naturally leads to MainActivity25, the same target as the forward arrow.
                Intent nextScreenIntent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(nextScreenIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, unlike the arrows, which close only this screen.
                finishAffinity();
            }
        }.start();

        //Cerrar
        ImageView img = findViewById(R.id.buttonClose);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button and the back button both open the same dialog and leave the
                // countdown paused until continue or exit.
                new DialogCerrarRutina(Pause_25.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView img2 = findViewById(R.id.buttonShare);
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown while the chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A paused timer cannot restart mid-way, so continue builds a new one from
                // timeRemaining after cancelling any old one, so that two timers never tick
                // together.
                if (sharedPref.getBoolean("voz", true)){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field; it holds the remaining milliseconds, not the
                // 70-second total.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Qualified to reach the 70-second field, so progress stays relative
                            // to the full countdown, not to the shorter resumed span.
                            int progress = (int) (millisUntilFinished / (Pause_25.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same ending as the first timer: cues, reset bar, next screen, close the task
                    // stack.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNombre = ejercicioName;
                            ttsManager.initQueue(ejercicioNombre);
                        }
                        progressBar.setProgress(0);
                        Intent nextScreenIntent = new Intent(Pause_25.this, MainActivity25.class);
                        startActivity(nextScreenIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pausa Activity
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer stops on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        //Anterior
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so pending ticks cancel the timer and onStop does not
                // schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioNombre = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNombre);
                }
                // The back arrow goes to the previous exercise screen.
                Intent nextScreenIntent = new Intent(Pause_25.this, MainActivity24.class);
                startActivity(nextScreenIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }
                // Skipping goes to the same screen as a finished countdown, but without the
                // whistle and with finish instead of finishAffinity.
                Intent nextScreenIntent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(nextScreenIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Parar y reproducir gif
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown is paused; only the countdown
        // depends on resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its restart logic, including its spoken cue when voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resume; a user pause or
        // a left screen stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Cuadro Dialogo botón regreso
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor, which builds and shows the dialog; callers do not
     * keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // When the dialog is cancelled with back or an outside tap, the countdown stays paused
            // until continue is pressed on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mInfoBoton = dialog.findViewById(R.id.buttonCerrar);
            Button mInfoSalir = dialog.findViewById(R.id.buttonSalir);
            Button mInfoContinuar= dialog.findViewById(R.id.buttonContinuar);

            mInfoBoton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon only dismisses, so the countdown stays paused.
                    dialog.dismiss();
                }
            });

            mInfoSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any further ticks and any resume in onStop before this
                    // screen closes and the class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno2.class));
                }
            });

            mInfoContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue here only closes the dialog; the countdown resumes only through the
                    // main continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    //Banner
    private void setUpBottomBanner() {

        // Reached only when no subscription flag is set.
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
        // The banner view is looked up in onCreate even when it is hidden, so these lifecycle
        // calls also reach a banner that never loaded an ad.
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
