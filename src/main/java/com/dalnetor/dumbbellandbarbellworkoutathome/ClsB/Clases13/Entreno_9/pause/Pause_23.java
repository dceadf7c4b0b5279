/*
 * Shows a timed rest screen before the next exercise and then moves on to the next workout screen
 * on its own. onCreate fills in the exercise title, the animated GIF and the image, and decides
 * from stored subscription flags whether to show a banner ad. It then starts a 60-second countdown
 * that updates a number and a progress bar. Pausing works through the shared isPaused and
 * isCanceled flags, which every tick checks. Continuing builds a new timer from timeRemaining, the
 * last value a tick recorded. onStop and onStart use the resumeOnStart flag so that only a
 * countdown the app interrupted, not one the user paused, restarts when the screen comes back.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * The name spoken when the user moves left to the previous workout screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the preferences file that holds subscription flags keyed by product id. The whistle
     * and voice settings live in the default preferences, read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It sets the starting milliseconds and the progress divisor duration
     * * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the countdown. A running timer sees it on its next tick
     * and cancels itself. Only the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen through the arrows or the exit dialog, so ticks that are still
     * pending stop the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The continue handler restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running. onStart uses it to resume.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subsId) {
        SharedPreferences settings = getPreferenceObject();
        // A key that was never stored reads as false, so a missing flag counts as not subscribed.
        return settings.getBoolean(subsId, false);
    }

    public void saveSubscribeItemValueToPref(String subsId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes to storage synchronously, not in the background.
        editor.putBoolean(subsId, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.barra_m9_1);

        //##########PARAMETROS EJERCICIO#########
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        // File name inside the app's assets. It is also sent to the detail screen.
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";

        //##########TITULO EJERCICIO#########
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //##########GIF EJERCICIO#########
        // VERSION CON LIB FELIPECSL
        this.gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If an IOException occurs, the
            // view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        // ICONO EJERCICIO
        ImageView ejer23 = findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //##########FOTO EJERCICIO#########
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        //##########INFORMACION EJERCICIO#########
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, coming back from the detail
                // screen leaves the countdown paused until the user presses continue.
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);

            }
        });

        //##########PUBLICIDAD GOOGLE#########

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Checks the monthly, biyearly and yearly flags in that order. Any one that is true hides
        // the banner. Only when all three are false is an ad loaded.
        boolean isPurchaseActive = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isPurchaseActive) {
            mBottomBanner.setVisibility(View.GONE);

        } else {
            isPurchaseActive = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isPurchaseActive) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                isPurchaseActive = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isPurchaseActive) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {

                    setUpBottomBanner();
                }

            }
        }

        //##########DESCRIPCION#########

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //##########DESCANSO#########
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, so durationInMillis below is 60 * 1000 = 60000.
        duration = Integer.parseInt("60");

        //##########DURACION#########
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar's fill from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer starts, so timer callbacks and buttons can queue speech.
        ttsManager.init(this);
        long durationInMillis = duration * 1000;

        //##########BOTON CLASES#########
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno2 dialogInfoClase1Entreno2 = new DialogInfoClase9Entreno2(Pause_23.this);
            }
        });

        //---------------------------------------------------------------------
        //##########CUENTA ATRAS PRINCIPAL#########
        //---------------------------------------------------------------------

        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            // Called at the 100 ms interval given above. When a flag is set, the timer cancels
            // itself and timeRemaining keeps the value from the previous tick.
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                }
                else{
                    // Integer division truncates, so 59999 ms shows "59" and anything under 1000
                    // ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is 60 * 10 = 600. So 60000 ms gives 100, 30000 ms gives 50, and
                    // any value under 600 ms gives 0.
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {

                // Both settings default to true when the user has never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // AQUI VA EL EJERCICIO SIGUIENTE
                    String ejercicioName = Pause_23.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                // Opens the next exercise with no transition animation.
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the activities below it in the task that share its
                // affinity, so back does not return to the rest screen.
                finishAffinity();
            }
        };
        // Started at the end of onCreate. The first onStart then finds resumeOnStart false and
        // does not start a second timer.
        countDownTimer.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses behind it. Closing the dialog does not resume
                // the countdown.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before the share chooser covers the screen.
                isPaused = true;
                // Crear un Intent de compartir
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Shares the store listing as plain text through the system chooser.
                shareIntent.setType("text/plain");

                // Agregar enlace a la Play Store
                String playStoreLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreLink);

                // Abrir el selector para compartir
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        //BOTON CONTINUAR

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This same handler also runs from onStart through performClick, so a resume after
                // onStop also speaks this message.
                if (sharedPref.getBoolean("voz", true)) {
                    //  CONTINUA
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local variable hides the duration field. That is why the progress line
                // below names Pause_23.this.duration explicitly.
                long duration = timeRemaining;

                // Cancels any timer still running, so pressing continue while the countdown is
                // active restarts it from the last tick and never leaves two timers driving the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }

                        else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The divisor is still based on the full 60 seconds, so resuming at
                            // 45000 ms shows 75, not 100.
                            int progress = (int) ((millisUntilFinished / (Pause_23.this.duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }


                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            // AQUI VA EL EJERCICIO SIGUIENTE
                            String ejercicioName = Pause_23.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                // The new timer replaces the field. Later pause and stop handlers therefore act on
                // it.
                countDownTimer.start();
            }
        });


        //##########BOTON PAUSA#########
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The tick loop stops on its next call. timeRemaining keeps the last value for the
                // continue handler.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //  PAUSA
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        //##########FLECHAS#########
        //
        // CONFIGURACION PAR DESPLAZAMIENTO DE EJERCICIO

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before finish() means pending ticks cancel the timer and
                // onStop does not set resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // ir a Left
                    String ejercicioName = Pause_23.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);

                }
                // Goes back to the previous workout screen. finish() closes only this activity.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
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
                if (sharedPref.getBoolean("voz", true)) {
                    // ir a Right
                    String ejercicioName = Pause_23.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);

                }
                // Opens the same screen as onFinish does, but without the whistle and using
                // finish() instead of finishAffinity().
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here, and a countdown paused by onStop resumes. One the
        // user paused stays paused until continue is pressed.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue handler, which recreates the timer from timeRemaining and clears
            // isPaused.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is paused or cancelled is left alone. This keeps a pause the user chose
        // across a stop and start.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog inside the constructor. Callers only create an instance and keep
     * no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Cancelable, so back or a tap outside the dialog closes it like the close button
            // does, leaving the countdown paused.
            final Dialog dialog = new Dialog(context);

            //no title
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //cancelable
            dialog.setCancelable(true);

            //transparent background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            // ENLAZAMOS CON EL LAYOUT
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // ENLAZAMOS CON EL XML PARA QUE SE INTERACTUE
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // ACCION DE CADA OPCION AL PULSAR UN BOTON
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. isPaused stays true, so the user must press
                    // continue.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown cancelled before closing, so onStop does not arrange a
                    // resume.
                    isCanceled = true;
                    finish();
                    // Returns to the workout overview after this activity has been told to finish.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno9.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // continuar con la rutina
                    dialog.dismiss();
                }
            });

            // Shown right away. The constructor returns while the dialog is visible.
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().
                // PRUEBAS
                        addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty. The banner just stays visible whatever happens when loading.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the AdView. The null checks cover the banner not
        // being assigned.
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
