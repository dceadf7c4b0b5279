/*
 * Runs a one-minute rest countdown before the workout's next exercise, showing that exercise's
 * animation, name and a progress bar, then opening MainActivity24 when the count reaches zero. Two
 * flags, isPaused and isCanceled, are shared by every button and lifecycle callback; setting
 * either makes the running timer cancel itself on its next tick. Resuming never restarts the old
 * timer: it builds a new one from timeRemaining, the last value stored by a tick. onStop pauses a
 * running countdown and marks it so onStart can resume it by clicking the continue button in code.
 * A stored subscription flag decides whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the back arrow returns to the previous screen; here it reads the same
     * string resource as ejercicioName.
     */
    String ejercicio0Name;

    private GifImageView gifImageView;         // gif
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that opens another screen or dialog; while true, each tick cancels the
     * timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; continuar clears it, and while it is true onStop will
     * not schedule a resume.
     */
    private boolean isCanceled = false;   //Parar con el boton back
    /**
     * Milliseconds left at the last running tick; continuar starts its new timer from this value,
     * and it stays 0 until a tick has stored one.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart resumes only timers
     * the activity itself stopped, not ones the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds, also used as the scale for the progress value.
     */
    private int duration;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the private (mode 0) preferences file where subscription states are stored under their
     * product ids.
     */
    private SharedPreferences getPreferenceObject() {//Suscripcion
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when nothing is stored for the id, so an unknown product counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {//1 Definir
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {//2 Guardar sharedPref de billing, por defecto false
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous and current exercise names read the same resource here; only the back arrow
        // speaks ejercicio0Name.
        ejercicio0Name = getResources().getString(R.string.barra_m3_22);//Anterior
        ejercicioName = getResources().getString(R.string.barra_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_22);
        ejercicioGif = "barra_m3_22.gif";
        ejercicioVideo ="KAyAw02knWM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if it cannot be opened the
            // exception is ignored and no animation is shown.
            final byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));       //entrar en asset
            gifImageView.setBytes(gifBytes);  //gif
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // Tints the exercise-24 marker red so this position stands out in the row.
        ImageView ejer24 = findViewById(R.id.ejer24);                                          //OJO - NUMERO DEL EJERCICIO
        ejer24.setImageResource(R.drawable.ic_ejercicios);
        ejer24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_09);

        // Final copies so the click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {        //detail ejercicio
            @Override
            public void onClick(View arg0) {
                // Opening details stops the GIF and pauses the countdown; on return, onStop has
                // not scheduled a resume, so the user must tap continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_24.this, DetailActCls.class);//esto significa QUIEN & A DONDE
                myIntent.putExtra("titulo", title); //Optional parameters
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                Pause_24.this.startActivity(myIntent);
            }
        });                                         //DETAIL Activity

        //*****ADS*********************************************************************************************************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden (the nested checks
        // hide it again); otherwise an ad is requested whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {// ADMOB // limitaciones de suscripciones
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();            //Ads
        }

        TextView Pausar = findViewById(R.id.textPausa);
        Pausar.setText(R.string.preparate);
        //*****SISTEM ANIMACION-SONIDO******************************************************************************************************
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);     //PREFERENCE DEFAULT

        // Parses to 60 seconds; d below turns this into 60000 milliseconds.
        duration = Integer.parseInt("60");                                   //60seconds + progressbar including

        progressBar = findViewById(R.id.progressBar);//ProgressBar
        // Rotated 180 degrees so the bar shrinks from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);// Init text view

        // Init tts
        ttsManager = new TTSManager();// Init tts
        // Initialised here, before any initQueue call in the handlers and timers below.
        ttsManager.init(this);

        long d = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);// Info
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the info dialog; closing the dialog does not resume the
                // countdown.
                isPaused = true;
                new DialogInfoClase9Entreno13(Pause_24.this);
            }
        });

        // Create a CounterDown Timer
        countDownTimer = new CountDownTimer(d, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Set the value
                if (isPaused || isCanceled) {
                    // A paused or canceled state stops the timer from inside its own tick, so a
                    // flag set by any handler takes effect at the next tick.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps milliseconds to a 0 to 100 scale: the divisor is 60 * 10 = 600, so
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // cuenta la progression en millisUntilFinished
                    timeRemaining = millisUntilFinished;
                }
            }

            //*****FUNCION STOP************************************************************************************************************
            @Override
            public void onFinish() {
                // "pito" and "voz" default to true, so the whistle and speech play unless the user
                // has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());                //SOUND
                }
                if (sharedPref.getBoolean("voz", true)) {                               //TEXT TO SPEECH
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);                         // Required. Set 0 if your minimum is 0.

                Intent i = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(i);
                // Passing 0, 0 switches screens without a transition animation.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task that share
                // its affinity, so MainActivity24 is left to carry on the workout.
                finishAffinity();
            }
        };
        countDownTimer.start();// Start the timer

        ImageView buttonClose = findViewById(R.id.buttonClose);// CLOSE x CIRCULAR
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; closing the dialog leaves the countdown
                // paused.
                new Pause_24.DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });//subactivity of cerrar rutina

        ImageView buttonShare = findViewById(R.id.buttonShare);// SHARE CIRCULAR PLAYSTORE
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store link as plain text through the system chooser, pausing the
                // countdown first.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });//share rutina

        ImageView continuar = findViewById(R.id.continuar);//CONTINUAR
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // up and ready
                if (sharedPref.getBoolean("voz", true)) {             //TTS SETTINGS PREFERENCIA
                    Resources res = getResources();
                    String weiter = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                // Both flags are cleared before the new timer is built so its first tick does not
                // cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //*****FUNCION STOP CONTINUAR************************************************************************************************************
                // Create a CounterDown Timer
                if (countDownTimer != null) {
                    // Cancels any timer still running, so a second tap on continuar never leaves
                    // two countdowns updating the screen.
                    countDownTimer.cancel();
                }
                // Continues from the stored value: paused at 42300 ms, the new timer starts there
                // and its first progress is 42300 / 600 = 70, matching where the bar stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Set the value
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // cuenta la progression en millisUntilFinished
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    //*****FUNCION STOP************************************************************************************************************
                    @Override
                    public void onFinish() {

                        // Like the first timer, this one follows the "pito" and "voz" settings.
                        String name = ejercicioName;    //Nombre centrado

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());                //SOUND
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);                         // Required. Set 0 if your minimum is 0.

                        // Same end-of-rest sequence as the first timer: the next exercise opens
                        // without animation and the task's earlier activities are finished.
                        Intent i = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };
                countDownTimer.start();// Start the timer
            }

        });// CONTINUE

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, leaving
                // timeRemaining at the last shown value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {             //TTS SETTINGS PREFERENCIA
                    Resources res = getResources();
                    String weiter = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }

            }
        });// PAUSE    //TEXT TO SPEACH

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer cancels on its next tick and onStop does not
                // schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {                                      //TTS SETTINGS PREFERENCIA
                    String name = ejercicio0Name;                                              //Nombre centrado
                    ttsManager.initQueue(name);
                }
                // Returns to the previous exercise screen; finish() closes only this activity,
                // unlike the finishAffinity used when the rest ends.
                Intent nextScreen = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest and opens the exercise at once, stopping the countdown the same
                // way as the back arrow.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {                                      //TTS SETTINGS PREFERENCIA
                    String name = ejercicioName;                                              //Nombre centrado
                    ttsManager.initQueue(name);
                }
                Intent nextScreen = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including the first start.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted; performClick runs the continuar
        // handler, which also queues its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or left is not touched, so it stays paused when the
        // activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never closes the activity directly; it shows the exit
        // dialog and pauses.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back closes it like the close and continue buttons; none of these
            // resume the countdown.
            dialog.setCancelable(true);
            // Transparent window background so only the custom layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);//LAYOUT PERSONALIZADO
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks canceled so any pending tick stops the timer and onStop schedules no
                    // resume, then leaves for the class screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno13.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //**AdMOB************************************************
    private void setUpBottomBanner() {
        // The request names a test device; the listener's callbacks do nothing.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Guards the lifecycle calls in case the banner view was not found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
