/*
 * Runs one timed exercise in a workout sequence: it shows the exercise's title, muscle-group
 * image, equipment icon and an animated gif read from assets, then counts down from 35 seconds
 * with a text readout and a progress bar. Pausing, leaving and backgrounding all work through the
 * shared isPaused and isCanceled flags, which the timer checks on each tick, while timeRemaining
 * carries the time left into any timer rebuilt on resume. When the countdown ends, or the user
 * skips forward or back, it can play a whistle and speak the next step, then opens a pause screen
 * and finishes itself. A bottom ad banner is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Pausing takes effect on the next tick, which sees this flag and cancels the timer, so the
     * countdown stops within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this exercise so that any pending tick cancels rather than updating
     * views; the continuar handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; the continuar handler builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so that onStart resumes it; a
     * countdown the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds, used both to build the first timer and as the divisor
     * that turns remaining milliseconds into a percentage.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;


    //Datos para info de entrenamientos.
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is the private mode; this file holds the subscription flags and is separate from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved subscription counts
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and blocks until the value is saved.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ////////////////////////////////////////////////////////////////////
        //IMAGEN+GIF QUE SE CARGA SEGÚN EL EJERCICIO//
        ////////////////////////////////////////////////////////////////////
        ejercicioName = getResources().getString(R.string.barra_m1_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_14);
        // The gif name is the asset path opened below and is also forwarded to the detail screen;
        // the video value is only forwarded as an intent extra.
        ejercicioGif = "barra_m1_14.gif";
        ejercicioVideo = "GunhvoHyarM";
        // The name of the following exercise, spoken before the Pause_7 screen opens.
        ejercicioNext = getResources().getString(R.string.man_m1_5);

        ////////////////////////////////////////////////////////////////////
        //IMAGEN DE GRUPO MUSCULA DEL EJERCICIO//
        ////////////////////////////////////////////////////////////////////
        ImageView imagenDeGrupoMuscular = (ImageView) this.findViewById(R.id.image);
        imagenDeGrupoMuscular.setImageResource(R.drawable.clases_b_09 );

        ////////////////////////////////////////////////////////////////////
        //TITULO DEL EJERCICIO//
        ////////////////////////////////////////////////////////////////////
        ((TextView) this.findViewById(R.id.titulo)).setText(

                ejercicioName

        );

        ////////////////////////////////////////////////////////////////////
        //GIFS DE LOS EJERCICIOS//
        ////////////////////////////////////////////////////////////////////
        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the view is left
        // without animation; the rest of onCreate still runs.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(

                    ejercicioGif
            );
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioException) {
        }
        ////////////////////////////////////////////////////////////////////
        //datos para la pantalla de info//
        ////////////////////////////////////////////////////////////////////
        final String titu = ejercicioName;
        // Final copies let the anonymous info listener below capture the values.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ////////////////////////////////////////////////////////////////////
        //INVENTARIO A USAR//

        ImageView ejer6 = (ImageView) this.findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8 );

        ////////////////////////////////////////////////////////////////////
        //INFO DEL EJERCICIO//
        ////////////////////////////////////////////////////////////////////
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown first; because isPaused is
                // already true when onStop runs, resumeOnStart is not set and the user must press
                // continuar after coming back.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent irInfoClase = new Intent(MainActivity6.this, DetailActCls.class);
                irInfoClase.putExtra("titulo",titu);
                irInfoClase.putExtra("desc",des);
                irInfoClase.putExtra("gif",g);
                irInfoClase.putExtra("video",v);
                startActivity(irInfoClase);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35 seconds, so the first timer below runs for 35 * 1000 = 35000 ms.
        duration= Integer.parseInt("35");

        ////////////////////////////////////////////////////////////////////
        //informacion general//
        ////////////////////////////////////////////////////////////////////
        ((ImageView) this.findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                final DialogInfoClase9Entreno1 dialogInfoClase = new DialogInfoClase9Entreno1(MainActivity6.this);
            }
        });

        ////////////////////////////////////////////////////////////////////
        //BANNER AD//
        ////////////////////////////////////////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides whether ads load: if it is true the banner is hidden, and
        // the nested checks just set GONE again; if it is false the banner is set up whatever the
        // other keys hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { setUpBottomBanner(); }

        ////////////////////////////////////////////////////////////////////
        //EMPEZAR//
        ////////////////////////////////////////////////////////////////////
        ((ImageView) this.findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the exercise by replacing the timer rather than restarting the old one,
                // so any previous instance is cancelled first and cannot keep ticking alongside
                // the new one.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, the value saved by the last unpaused tick, so the
                // count continues where it stopped rather than going back to 35 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining time into a percentage of the full duration;
                            // with duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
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
                // Voice prompts are on unless the "voz" preference was explicitly stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descanso);
                }
            }
        });
        ((ImageView) this.findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descanso);
                }
                isPaused = true;
            }
        });
        ((ImageView) this.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are raised so that a tick already queued cancels the timer instead of
                // writing to the views of a finishing activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descanso1 = getResources().getString(R.string.pausa);
                    String descanso2 = ejercicioName;
                    ttsManager.initQueue(descanso1 + descanso2);
                }

                // Going back opens Pause_6 with no transition animation and finishes this screen,
                // so it is not left on the back stack.
                Intent irPausa = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(irPausa);
                overridePendingTransition(0,0);
                MainActivity6.this.finish();

            }
        });
        ((ImageView) this.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward takes the same path as a finished countdown (Pause_7), but
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso1 = getResources().getString(R.string.pausa);
                    String descanso2 = ejercicioNext;
                    ttsManager.initQueue(descanso1 + descanso2);
                }
                Intent irPausa = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(irPausa);
                overridePendingTransition(0,0);
                MainActivity6.this.finish();
            }
        });

        ////////////////////////////////////////////////////////////////////
        //VENTANA CERRAR CLASE//
        ////////////////////////////////////////////////////////////////////
        ((ImageView) this.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept or used further.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ////////////////////////////////////////////////////////////////////
        //COMPARTIR CLASE//
        ////////////////////////////////////////////////////////////////////
        ((ImageView) this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ////////////////////////////////////////////////////////////////////
        //TEMPORIZADOR DEL EJERCICIO//
        ////////////////////////////////////////////////////////////////////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar reverses its drawing direction, so as progress falls from 100 toward 0
        // the bar empties from the other side.
        progressBar.setRotation(180); // Barra girada 180 grados
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created only after the listeners are attached, but those listeners
        // read it only on a click, which can only happen once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first timer uses the full duration, here 35000 ms, with a 100 ms tick; later timers
        // are built from timeRemaining instead.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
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
        // Restarts the gif each time the screen becomes visible, after onStop has stopped it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar button's handler, so it also rebuilds the timer
            // from timeRemaining and speaks the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; if it was already paused or
        // cancelled, nothing here changes.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not close the activity; it pauses the countdown and asks through the close
        // dialog.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Reached when the timer runs out without having been cancelled; resets the bar, optionally
     * whistles ("pito") and speaks the next exercise, then replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String descanso1 = getResources().getString(R.string.pausa);
            String descanso2 = ejercicioNext;
            ttsManager.initQueue(descanso1 + descanso2);
        }
        Intent irProximo = new Intent(this, Pause_7.class);
        startActivity(irProximo);
        overridePendingTransition(0,0);
        this.finish();

    }
    /////////////////////////////////////////////////////////////////////////////
    //Esta clase nos permitirá crear ventana para cerrar rutina//
    /////////////////////////////////////////////////////////////////////////////
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // The dialog is cancelable and has no title and a transparent window background, so
            // only the custom layout shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            //Creamos e inicializamos los button
            ImageView buttonCerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            ///////////////////////////////////////////////////////////
            //imagen cerrar//
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            ///////////////////////////////////////////////////////////
            //SALIR RUTINA//
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the countdown so it won't finish and open Pause_7 once the routine
                    // screen is showing; then the dialog is dismissed and this activity finished.
                    isCanceled=true;
                    // Leaving the routine returns to the routine's main screen, while the dialog
                    // is closed and this activity finished.
                    Intent m = new Intent(getApplicationContext(), Clase13ActivityEntreno8.class);
                    startActivity(m);
                    dialog.dismiss();
                    finish();
                }
            });

            ///////////////////////////////////////////////////////////
            //CONTINUAR RUTINA//
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuing only closes the dialog; the countdown stays paused until the user
                    // presses the continuar button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // The banner is null-checked because these lifecycle methods can run even if findViewById
        // returned no view.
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
