/*
 * Runs a 60-second rest countdown in a workout sequence, with controls to pause, resume, skip, go
 * back, share, view exercise details or leave the routine. onCreate sets up the screen and starts
 * the first timer, and each button handler switches the shared isPaused, isCanceled and
 * timeRemaining state that the running timer checks on every tick. A timer that sees either flag
 * cancels itself, and the continue button builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart so that only a timer running when the screen was hidden restarts on
 * return. When a timer finishes, the app moves on to MainActivity20 and clears the task's back
 * stack.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * Holds a single rest period; the exercise shown here is the one MainActivity20 opens next.
 */
public class Pause_20 extends AppCompatActivity {

    /**
     * Banner ad view; it is loaded only for users without the monthly subscription flag, but the
     * lifecycle methods below pause, resume and destroy it either way.
     */
    private AdView mBottomBanner;

    /**
     * Name of the preferences file that stores the subscription flags; it is separate from the
     * default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file can be read only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Opens the same file as getPreferenceObject and returns a fresh editor, so each save gets its
     * own editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A flag that has never been saved reads as false, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes to disk synchronously on the calling thread before it returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    //------------------------
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Animated exercise preview; it is stopped whenever the rest is paused or the screen leaves,
     * and restarted in onStart and on continue.
     */
    private GifImageView gifImageView;

    /**
     * Text, asset name and video key for the exercise, passed to the detail screen and read aloud
     * by text-to-speech.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;

    private ProgressBar progressBar;

    /**
     * Default shared preferences, which hold the "pito" (whistle) and "voz" (voice) switches read
     * by the timer and the buttons.
     */
    private SharedPreferences sharedPref;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * When true, the next tick of the running timer cancels it; it is set by pause, info, share,
     * close and back.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left for good; onStop checks it so no resume is scheduled
     * for a screen that is closing.
     */
    private boolean isCanceled = false; // Para cancelar el CountDownTimer cuando se cambia de actividad
    /**
     * Rest length in seconds; it stays at the full 60 even after a resume, so the progress bar
     * scales against the whole rest and not the time left.
     */
    private int duration;

    /**
     * Updated only on ticks that run while not paused, so it keeps the last remaining time seen
     * before a pause.
     */
    private long timeRemaining = 0; //Para almacenar el tiempo restante y reanudarlo.
    /**
     * Replaced by a new instance each time the rest resumes; onStop cancels whichever instance is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and read and cleared by the next onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Bloquea la vista en modo retrato
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios); //Pausa

// INICIAMOS LOS ARUMENTOS-----------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.barra_m6_9); //Ejercicio que se lee al volver atras

        // Uses the same string resource as ejercicio0Name, so going back and going forward
        // announce the same text.
        ejercicioName = getResources().getString(R.string.barra_m6_9);
// Este ejercicioName es el mismo que se muestra abajo en el TextView

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_9);
        
        // File name in the app's assets folder, loaded as raw bytes into the GIF view.
        ejercicioGif = "barra_m6_9.gif";
        
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "GPAhm5A-am4";


        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName); //TextView con el nombre del ejercicio

// GIF ------------------------------------------------------------------------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the view is left without a GIF and setup carries
        // on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif); //Ponemos el nombre del gif
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
// IMAGEN BALON EJERCICIO ---------------------------------------------------------------
        ImageView imageEjercicio = (ImageView) findViewById(R.id.ejer20); //FBID

        // The icon is tinted red with SRC_IN, which keeps its shape and replaces its colours.
        imageEjercicio.setImageResource(R.drawable.ic_ejercicios);
        imageEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);
// IMAGEN DE PAUSA -----------------------------------------------------------------------------
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09); //FB
// LINEARLAYOUT DE INFO ------------------------------------------------------------------------
        final String titulo = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info); //FB
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rest is paused before the detail screen opens; onStop then schedules no
                // resume, so the user must press continue on return.
                gifImageView.stopAnimation(); //Para parar el gif al salir.
                isPaused = true;

                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
// ADMOB------------------------------------------------------------------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner); //FB

        // When the monthly flag is true the banner is hidden and no ad is requested; the nested
        // checks only hide it again. Any other case loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //Esta comprado mensual
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //Esta comprado semestral
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //Esta comprado anual
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        // TEXTO 'PREPARATE' --------------------------------------------------------------------
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate); //FB

    // COUNTDOWN TIMER -----------------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed value, giving 60 seconds.
        duration = Integer.parseInt("60"); // Duracion en segundos
        
        progressBar = findViewById(R.id.progressBar); //FB
        // A 180-degree rotation flips the bar, so as its value falls it empties from the opposite
        // end.
        progressBar.setRotation(180f); 
        
        textView = findViewById(R.id.timer); //FB

// INICIAMOS TEXT TO SPEECH-----------------------------------------------------------------
        ttsManager = new TTSManager();
        // Created before the timer starts, because the timer's onFinish and the buttons speak
        // through it.
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms for the timer.
        long duration1 = duration * 1000;
        // INICIAMOS CLICK INFO ------------------------------------------------------------------------------------------------------------
        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //Para parar el gif al salir.
                isPaused = true;

                // The dialog is created with this activity as its context; the rest stays paused
                // until continue is pressed.
                new DialogInfoClase9Entreno8(Pause_20.this);
            }
        });

        // INICIAMOS CLASE COUNTDOWNTIMER --------------------------------------------------------
        countDownTimer = new CountDownTimer((duration1), 100) { // Aqui ponemos el tiempo que dura
            // Ticks every 100 ms; integer division shows whole seconds, so 59900 ms displays as
            // 59.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 100..0: with duration 60 the divisor is 600, so
                    // 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacena el tiempo restante
                } else {
                    // Pausing never stops the timer directly; the next tick after the flag is set
                    // stops it, leaving timeRemaining at the last value shown.
                    cancel(); // Cancelar el timer si la actividad está pausada o cancelada
                }
            }

            // Runs only if the whole rest ran without a pause, since any pause cancels this timer.
            public void onFinish() {
                // A missing "pito" setting counts as on, so the whistle plays by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
               
                // Announces the next exercise unless the "voz" setting has been turned off; a
                // missing setting counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
               
                progressBar.setProgress(0);

                Intent z = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(z);
                overridePendingTransition(0, 0); //Para que no salga ninguna animación entre activities.
                // finishAffinity removes this activity and those below it in the task, so back
                // from MainActivity20 doesn't return into the finished workout.
                finishAffinity(); //Esta bien para eliminar todas las actividades del stack y que no puedas volver atras.
            }
        }.start();

        
        // BOTON CERRAR ------------------------------------------------------
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the leave-routine dialog and pauses the rest; dismissing the dialog leaves
                // the rest paused.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;                           
            }
        });
        // BOTON COMPARTIR------------------------------------------------------------------
        (findViewById(R.id.buttonShare))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Sends a plain-text store link through the system chooser; the rest stays
                        // paused while the chooser is open.
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(
                                Intent.EXTRA_TEXT, ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"));
                        startActivity(Intent.createChooser(shareIntent, "Share with"));
                    }
                });

        // BOTON CONTINUAR-----------------------------------------------------------
        (findViewById(R.id.continuar))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The "voz" setting defaults to on, so the resume message is spoken unless
                        // it has been switched off.
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }

                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false; // Actualiza el estado de cancelación cuando se presiona el botón de continuar.

                        // Resume point is the last value stored by a running tick; e.g. a pause at
                        // 42300 ms restarts a 42300 ms timer.
                        long iniciar = timeRemaining;
                        // Stops any instance still running, so a second press on continue doesn't
                        // leave two timers updating the same views.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Same tick and finish behaviour as the first timer, but started from the
                        // saved remaining time instead of the full duration.
                        countDownTimer = new CountDownTimer(iniciar, 100) { // Reanuda con el tiempo restante
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished; // Almacena el tiempo restante
                                } else {
                                    cancel(); // Cancelar el timer si la actividad está pausada o cancelada
                                }
                            }

                            // Same whistle, announcement and navigation as the first timer's
                            // finish, so a resumed rest ends the same way as an uninterrupted one.
                            public void onFinish() {
                                
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String text = ejercicioName;
                                    ttsManager.initQueue(text);
                                }
                                
                                progressBar.setProgress(0);

                                Intent z = new Intent(Pause_20.this, MainActivity20.class);
                                startActivity(z);
                                overridePendingTransition(0, 0); //Para que no salga ninguna animación entre activities.
                                finishAffinity(); //Esta bien para eliminar todas las actividades del stack y que no puedas volver atras.
                            }
                        }.start();
                    }
                });

        // BOTON PAUSA--------------------------------------------------------------------------
        (findViewById(R.id.pausa))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pausing only sets the flag; the running timer cancels itself on its next
                        // tick, within about 100 ms.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }
                    }
                });
        // BOTON ATRAS ------------------------------------------------------
        (findViewById(R.id.left))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting both flags stops the running timer and stops onStop from
                        // scheduling a resume while this screen closes.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            // ejercicio0Name is the text announced when going back.
                            String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }
                                                
                        // finish, not finishAffinity, so only this screen is removed when going
                        // back.
                        Intent a = new Intent(Pause_20.this, MainActivity19.class);
                        startActivity(a);
                        overridePendingTransition(0, 0); //Para que no salga ninguna animación entre activities.
                        finish();
                    }
                });
        // BOTON ADELANTE ------------------------------------------------------
        (findViewById(R.id.right))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips the rest of the pause; both flags stop the timer before
                        // MainActivity20 opens.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }        
                        
                        // Goes to the same screen a finished timer opens, but only this activity
                        // is closed.
                        Intent f = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(f);
                        overridePendingTransition(0, 0); //Para que no salga ninguna animación entre activities.
                        finish();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return, even while the rest itself stays paused.
        gifImageView.startAnimation();
        // Resumes only if onStop interrupted a running timer; a rest the user had paused stays
        // paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume after returning also plays the spoken
            // resume message when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped here and marked for resume; a paused or cancelled rest
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick runs while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen directly; it shows the leave-routine dialog and pauses the
        // rest, as the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class, so its buttons can set this activity's isCanceled and call finish; building an
     * instance shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or an outside tap; like the close
            // and continue buttons, that only dismisses it and the rest stays paused.
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //--------------------------------------------------------------------------------------------
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops a timer that is still running and, via onStop, stops a resume being
                    // scheduled.
                    isCanceled = true; // Cancelar el temporizador
                    finish();
                    // Opens the routine's main screen after finishing this one; only this activity
                    // is removed from the stack.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));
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
    
    // ADMOB --------------------------------------------------------------------------------------------------------------
    /**
     * Setup bottom banner admob
     */
    private void setUpBottomBanner() {
        // The request marks the device with DEVICE_ID as a test device for ad serving.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { }
            @Override
            public void onAdLoaded() { }
        });
    }
    /**
     * Notifies the corresponding method to resume a paused ad
     */
    @Override
    public void onResume() {
        // Resumes the banner whether or not an ad was loaded; the null check covers the case where
        // the view wasn't found.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Notifies the corresponding method to pause the ad
     */
    @Override
    public void onPause() {
        // Pauses the banner while the activity isn't in the foreground; the rest timer is handled
        // separately in onStop.
        super.onPause();
        if (mBottomBanner != null) {
           mBottomBanner.pause();
        }
    }

    /**
     * Notifies the corresponding method to destroy an ad
     */
    @Override
    public void onDestroy() {
        // Destroys the banner so its resources are released along with the activity.
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
