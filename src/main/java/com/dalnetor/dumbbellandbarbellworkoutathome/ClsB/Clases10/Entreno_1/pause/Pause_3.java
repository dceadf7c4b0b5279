/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and demo image, plus a bottom ad banner unless a stored subscription flag is set. A
 * CountDownTimer ticks every 100 ms, updating the seconds text, the progress bar and
 * timeRemaining. The flags isPaused and isCanceled are shared by every button and by onStop; the
 * running timer checks them on each tick and cancels itself. The continue button builds a fresh
 * timer from timeRemaining. When the countdown ends, a whistle and a spoken exercise name play if
 * the preferences allow, then MainActivity3 opens and this task's activities finish.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and navigation actions; the timer only notices it on its
     * next tick, so it stops within one 100 ms interval rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop must not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, so after a pause it can be at most one interval
     * stale. The continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a timer that was still running, so onStart resumes it. A
     * countdown the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name; // nombre del ejercicio anterior
    String ejercicioName; // nombre del este ejercicio
    String ejercicioDesc; // descripción
    String ejercicioGif; // nombre del fichero .gif
    String ejercicioVideo; // identificador de youtube para el video.

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription booleans, separate from the
     * default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // configurar solo como vertical.
        Pause_3.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Titulo del ejercicio
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        // Asset file name read into bytes below and also passed to the detail screen.
        ejercicioGif = "barra_m3_27.gif";
        // Forwarded unchanged to DetailActCls under the "video" extra.
        ejercicioVideo = "tNc-twBO45w";

        TextView tx2 = findViewById(R.id.titulo);
        tx2.setText(ejercicioName);

        // Obtenemos imagen GIF
        gifImageView =  findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing it to the view. If the asset
            // cannot be opened, the exception is swallowed and no animation plays.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // creamos el ícono de la rutina
        ImageView icono = findViewById(R.id.ejer3);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // creamos imagen de demostración del ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        // boton info ejercicio.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);

        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, the timer does not auto-resume on return; the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Show ads if user didn't purchase premium version
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any one of the three subscription flags is true; only when all
        // three are false or absent is an ad loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){ // si monthly.
            mBottomBanner.setVisibility(View.GONE); //ocultamos el banner
        } else { // si no monthly
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){ // si biyearly
                mBottomBanner.setVisibility(View.GONE); //ocultamos el banner
            } else { // si no biyearly
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){ // si anual
                    mBottomBanner.setVisibility(View.GONE); //ocultamos el banner
                } else {
                    setUpBottomBanner();
                }
            }
        }

        // texto 'preparate' inferior
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // iniciamos variables y lanzamos la funcionalidad countdown circular
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String pause = "60"; // descanso es de 60 segundos por defecto.
        // Rest length in seconds. Every timer and the progress formula depend on it, so changing
        // it here rescales both.
        duration = Integer.parseInt(pause);

        // barra de progreso inferior
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it draw from the opposite end, so it shrinks from
        // that side as the rest runs out.
        progressBar.setRotation (180.0f);

        // Texto del timer ejecución
        textView = findViewById(R.id.timer);

        // inicializamos el sintetizador de voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 60 this gives 60000 ms. At a 100 ms interval that is about 600 ticks.
        long millisInFuture = ((long) duration) * 1000; // convertimos segundos a milisegundos
        long countDownInterval = 100; // cada cuantas unidades (milisegundos) queremos que se ejecute el código

        // abrimos el dialogo de infomración.
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase15(Pause_3.this);
            }
        });

        // The first timer starts immediately in onCreate, so the rest period begins as soon as the
        // screen is created.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Pausing is done by letting the timer cancel itself here instead of cancelling
                // from outside, so the last good value stays in timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //Aquí guardaremos los segundos que restan: milisegundos / 1000
                    long segundos = millisUntilFinished / 1000;

                    //Presentamos en el text view los segundos
                    textView.setText(String.valueOf(segundos));

                    // calcular el progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The progress value is millisUntilFinished divided by duration*10, which
                    // gives a percentage. With 60 s the divisor is 600, so 60000 ms gives 100 and
                    // 30000 ms gives 50. The seconds text uses integer division, so 59950 ms shows
                    // 59.
                    progressBar.setProgress(progress);

                    // actualiamos el contador
                    timeRemaining = millisUntilFinished;
                }
            }
            // Only reached when no tick saw a pause or cancel flag. Whistle and voice default to
            // on when the preference keys are missing.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                // cuando termina el descanso se pone como default a 0.
                progressBar.setProgress(0);

                // lanzmaos el entrenemiento
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this screen and the earlier workout activities below it in
                // the task, so going back from MainActivity3 does not return to this rest.
                finishAffinity();
            }
        }.start();

        /******************** Lógica de los botones ****************************/
        // BOTON CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Opens the confirm-exit dialog and freezes the countdown. Dismissing the dialog
               // leaves it paused until continue is pressed.
               new Pause_3.DialogCerrarRutina(Pause_3.this);
               gifImageView.stopAnimation();
               isPaused = true;
            }
        });

        // BOTON COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Builds a plain-text share intent shown through a chooser. The countdown is
                // paused first because another app takes the foreground.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // BOTON CONTINUAR
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // pronunciación de voz.
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume through text-to-speech when voice is enabled. An
                    // automatic resume from onStart also speaks this, since it goes through this
                    // same click.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // volvemos a inicial el gif
                gifImageView.startAnimation();

                // continuamos con el contador
                isPaused = false;
                isCanceled = false;

                // Resumir el contador desde el tiempo restante
                long countDownInterval = 100;
                // Resuming starts a brand-new timer for the remaining time. The progress
                // percentage still uses the full duration, so the bar continues from where it
                // stopped instead of refilling.
                long millisInFutureRemaining = timeRemaining;

                // This timer replaces the old one, which is cancelled first. It checks the same
                // flags, so pausing again stops it the same way.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Apart from its starting time, this timer behaves exactly like the one created in
                // onCreate. Any change to the tick or finish behaviour must be made in both
                // places.
                countDownTimer = new CountDownTimer(millisInFutureRemaining, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Aquí guardaremos los segundos que restan: milisegundos / 1000
                            long segundos = millisUntilFinished / 1000;

                            //Presentamos en el text view los segundos
                            textView.setText(String.valueOf(segundos));

                            // calcular el progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // actualiamos el contador
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // cuando termine el contador.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }

                        // cuando termina el descanso se pone como default a 0.
                        progressBar.setProgress(0);

                        // lanzmaos el entrenemiento
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // BOTON PAUSA
        final ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag and speaks. The timer stops on its next tick, and the remaining time
        // stays in timeRemaining for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // BOTON ATRÁS
        final ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // scheduling a resume. finish() only closes this screen while MainActivity2 is
                // opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }

                Intent a = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BOTON ADELANTE
        final ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Skips the rest and opens MainActivity3 at once, without the whistle that a
                // finished countdown would play.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                Intent w = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(w);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    /*********** control del ciclo de vida de los .gif ********************/
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start. The timer is restarted only if onStop had
        // interrupted it, by replaying the continue button's click.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A running countdown is stopped directly with cancel() and flagged for resume. Countdowns
        // already paused or cancelled are left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // el botón 'atrás' del teléfono dentro de nuestra actividad.
    @Override
    public void onBackPressed() {
        // The hardware back key asks for confirmation through the exit dialog instead of leaving,
        // and it pauses the countdown meanwhile.
        new Pause_3.DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Recibimos los valores de las suscripciones.
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. Both this reader and the editor below open the same PREF_FILE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        //save the key-value pair in preference file
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /************* Configuración del banner *******************/
    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device. The listener set afterwards has empty
        // callbacks, so load results change nothing on screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Listener bottom banner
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
        // The null guards keep these lifecycle hooks from failing if the banner view is absent.
        // The banner is paused and resumed even when it was hidden for subscribers.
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
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*********************** Dialogo de cerrado de la rutina *******************************/
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is enough to
         * display it. Its close and continue buttons only dismiss it, leaving the countdown
         * paused.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialogB = new Dialog(c);

            dialogB.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back also dismisses it, the same as its
            // close buttons.
            dialogB.setCancelable(true);
            dialogB.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogB.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarConfigClase = dialogB.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogB.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogB.findViewById(R.id.buttonContinuar);

            buttonCerrarConfigClase.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogB.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finish() so the self-cancelling timer stops on its
                    // next tick, and so onStop does not arrange a resume. The user is then sent to
                    // Clase10ActivityEntreno1.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogB.dismiss();
                }
            });

            dialogB.show();
        }
    }
}
