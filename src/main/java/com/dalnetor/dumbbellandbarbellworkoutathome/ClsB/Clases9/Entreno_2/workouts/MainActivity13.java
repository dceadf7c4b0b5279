/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise animation from an
 * asset GIF, counts 35 seconds down on a text view and a progress bar, and then moves on to the
 * Pause_14 screen. Creation, the Continue button and the stop/start lifecycle all share one
 * countdown timer, and they coordinate through the isPaused and isCanceled flags and
 * timeRemaining. Pause, info, share and close actions stop the animation and set isPaused, which
 * the running timer sees on its next tick, and it then cancels itself. Subscription flags in a
 * private preference file decide whether banner and interstitial ads appear, while spoken cues and
 * the whistle follow switches in the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise step. The left arrow opens Pause_13, while the right arrow and the end
 * of the countdown open Pause_14, and each of these finishes this activity.
 */
public class MainActivity13 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    private int duration;
    /**
     * Set by each control that interrupts or leaves the exercise. The tick callback checks it and
     * cancels the timer, so a pause takes effect on the next 100 ms tick, not at once.
     */
    private boolean isPaused = false;
    /**
     * Set only by the two arrows and the exit button of the close dialog, and cleared again by
     * Continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue builds its new timer from
     * this value, so resuming starts from the last number shown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart can restart it by simulating
     * a Continue tap.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Private preference file that holds the subscription flags. It is separate from the default
     * preferences that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Test-device id added to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Mode 0 opens the file as private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * ---get the current value of the subscribe item from preference---
     */
    public boolean getSubscribeItemValueFromPref(String pref_name){
        // A missing key reads as false, so a flag that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(pref_name, false);
    }

    /**
     * ---save the value of the item in preference---
     */
    public void saveSubscribeItemValueToPref(String pref_name, boolean pref_value){
        // commit writes synchronously, blocking until the preference file is updated.
        getPreferenceEditObject().putBoolean(pref_name, pref_value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Nombres de los Ejercicios con Gif //
        ejercicioName = getResources().getString(R.string.man_m9_3); // Este el ejercicio actual

        // Name, description, asset file and video id describe this step and are passed on to the
        // detail screen.
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";

        // The text spoken for the next step comes from the same string resource as the current
        // exercise name.
        ejercicioNext = getResources().getString(R.string.man_m9_3); // Este es el proximo ejercicio

        // Cambiar el Icono del Ejercicio //
        ImageView ic = findViewById(R.id.image);
        ic.setImageResource(R.drawable.clases_b_09);

        // Obtener texto del string //
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Animacion del Ejercicio //
        gifImageView = findViewById(R.id.gifImageView);

        // Aqui se agrega el Archivo Gif //
        try {
            // Reads the whole GIF asset into memory. If the asset cannot be opened, the exception
            // is ignored and the screen carries on without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Envio del Videos //
        final String titulo = ejercicioName;
        // Final copies are made so that the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Aqui se cambia la imagen del elemento directamente //
        ImageView ejer1 = findViewById(R.id.ejer13);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        // Click para ir al Activity Detalle del Ejercicio //
        LinearLayout cmd = findViewById(R.id.info);
        // isPaused is set before the detail activity covers this one, so onStop does not schedule
        // an automatic resume, and the user restarts the timer with Continue.
        cmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent showContent = new Intent(MainActivity13.this, DetailActCls.class);
                showContent.putExtra("titulo", titulo);
                showContent.putExtra("desc", desc);
                showContent.putExtra("gif", gif);
                showContent.putExtra("video", video);
                startActivity(showContent);
            }
        });
                
        // Default preferences hold the voz and pito switches read by the speech and whistle code,
        // and both default to true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //set duration (in seconds)
        String durationFromSetup = "35";

        // 35 seconds. This value sets the timer length and also scales the remaining milliseconds
        // into the progress value.
        duration = Integer.parseInt(durationFromSetup);

        // CLICK PARA EL DIALOGO INFORMATIVO SOBRE LA RUTINA ACTUAL //
        ImageView cmdInfoRutina = findViewById(R.id.buttonInfoClases);
        cmdInfoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog class builds and shows itself in its constructor, so creating the
                // instance is enough.
                new DialogInfoClase9Entreno2(MainActivity13.this);
            }
        });

        // La Parte de las Subscripciones - Primero verifica si pago //
        // BottomBanner Admob Principal //
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the other two flags hold, and when it is false a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            //key not subscribed
            setUpBottomBanner();
        }
                
        //Click on Continuar
        ImageView cmdContinuar = findViewById(R.id.continuar);
        cmdContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer is cancelled first so that two timers never update the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with the same 100 ms tick and the same finish
                // handling as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Worked example with duration 35: 17500 ms left divided by 350 gives
                            // progress 50, and the full 35000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String m = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by the time this runs.
                    ttsManager.initQueue(m);
                }
            }
        });

        //Click on Pausa
        ImageView cmdPause = findViewById(R.id.pausa);
        cmdPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); //Stop

                if (sharedPref.getBoolean("voz", true)) {
                    String m = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(m);
                }
                // Only the flag is set here. The timer notices it on its next tick and cancels
                // itself, leaving timeRemaining at the last value it showed.
                isPaused = true;
            }
        });

        //Click on Mover Izquierda - anterior
        ImageView img_L = findViewById(R.id.left);
        img_L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer on its next tick, and onStop then does not
                // schedule a resume while the activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String m = getResources().getString(R.string.pausa);
                    String l1 = ejercicioName;
                    ttsManager.initQueue(m + l1);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Passing 0 and 0 switches screens with no transition animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //  OnClick on Mover Derecha - Siguiente
        ImageView img_R = findViewById(R.id.right);
        img_R.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String m = getResources().getString(R.string.pausa);
                    String l1 = ejercicioNext;
                    ttsManager.initQueue(m + l1);
                }
                // Same destination as onCountdownFinish, so skipping ahead and letting the time
                // run out lead to the same next screen.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CLICK PARA EL DIALOGO INFORMATIVO SOBRE QUIERES CERRAR LA RUTINA ACTUAL
        ImageView cmdCerrarRutina = findViewById(R.id.buttonClose);
        cmdCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the dialog pauses the timer. Choosing Continue in the dialog only
                // dismisses it, so the timer stays paused until the on-screen Continue button is
                // tapped.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        
        // Clic on boton compartir //
        ImageView cmdCompartir = findViewById(R.id.buttonShare);
        cmdCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the direction in which it drains as the progress
        // value falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //init voice
        ttsManager = new TTSManager();
        // The speech engine is created before the first timer starts, because the finish callback
        // and the buttons may queue speech.
        ttsManager.init(this);

        //duration is seconds but we need millis
        int durationMili = 1000 * duration;

        // 35 * 1000 = 35000 ms at a 100 ms tick. This is the first timer; Continue later replaces
        // it with one built from timeRemaining.
        countDownTimer = new CountDownTimer(durationMili, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is built on the application context, and a first ad is requested at the
        // end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each close requests a fresh ad, so a later exit has a new one loading.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return, even while the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue listener, so an automatic resume follows the same path as a user
            // tap, spoken cue included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is recorded for resume. A timer that is already paused or cancelled
        // stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick, so no tick runs while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving the screen, and pauses the timer like the
        // close button does.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // On Countdown Timer Finished
    private void onCountdownFinish() {

        //set end
        progressBar.setProgress(0);

        //play whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voice of the activity exercise
        if (sharedPref.getBoolean("voz", true)) {
            // Speaks the pause phrase followed by the next step's name before the next screen
            // opens.
            String m = getResources().getString(R.string.pausa);
            String l2 = ejercicioNext;
            ttsManager.initQueue(m + l2);
        }

        // Advances to Pause_14 and finishes this activity.
        Intent i = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * ---set up the banner ad---
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad loads asynchronously, and the listener is attached right after the request.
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

    // ---called when the activity is resumed---
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner ad.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    // ---called when the activity is paused---
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner ad together with the activity.
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    // ---called when the activity is closed---
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner ad when the activity is destroyed.
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads asynchronously. The ad is shown only from the exit button of the close dialog.
        mInterstitialAd.loadAd(adRequest);
    }

    // Dialogo para cerrar la rutina actual //
    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the dialog inside the constructor. Callers pause the timer
         * themselves, and only the exit button ends the exercise.
         */
        private DialogCerrarRutina(Context context) {

            // Instancio el dialogo y le paso el contexto desde donde fue llamado
            final Dialog dialog = new Dialog(context);

            // Ninguna barra de título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Se puede cancelar
            dialog.setCancelable(true);

            // Fondo transparente
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            // A transparent window background lets the dialog layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(colorDrawable);

            // Asigno la vista
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Botones del Dialogo
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Cerrar Dialog
            buttonCerrar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Lanza el Activity Principal del modulo anterior y Anuncio Admod //
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts the routine's main screen first. The interstitial is then shown
                    // unless the monthly flag is true.
                    Intent homeIntent = new Intent(getApplicationContext(), Clase9ActivityEntreno2.class);
                    startActivity(homeIntent);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        //key not subscribed
                        mInterstitialAd.show();
                    }
                    // isCanceled stops the timer on its next tick, and finish closes this exercise
                    // screen after the dialog is dismissed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar
            buttonContinuar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The timer stays paused, because the code that
                    // opened the dialog already set isPaused.
                    dialog.dismiss();
                }
            });

            // Finalmente muestro el dialogo
            dialog.show();
        }
    }
}
