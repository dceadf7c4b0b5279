/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's title and an
 * animated GIF read from the assets. When the count reaches zero it can whistle and speak the
 * exercise name, then opens MainActivity16 and finishes the task's activities. The controls that
 * interrupt the rest only set isPaused or isCanceled, and the running timer's next tick sees the
 * flag and cancels itself. Continue builds a fresh timer from timeRemaining, the value saved by
 * the last tick that ran. onStop and onStart use resumeOnStart to pause a running countdown while
 * the screen is hidden and restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Name of the private preferences file (mode 0) that holds subscription flags as booleans
     * keyed by product id; onCreate reads it to decide whether the banner is shown.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //GIF
    private GifImageView gifImageView;
    /**
     * Spoken when the left button goes back to MainActivity15.
     */
    String ejercicio0Name;
    /**
     * Shown as the title, passed to the detail screen, and spoken when the countdown ends or
     * forward is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Passed only to the detail screen as the "video" extra.
     */
    String ejercicioVideo;

    /**
     * Rest length in seconds; used for the timer length and as the divisor that scales remaining
     * milliseconds to bar progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown and cleared only by continue; while true, the
     * next onTick cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or quitting; like isPaused it makes the next tick
     * cancel, and it also stops onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display; continue restarts from this
     * value, and it is 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and consumed once by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;

    //ADG
    private AdView mBottomBanner;

    //Subscription
    private SharedPreferences getPreferenceObject(){
        // Every call fetches the preferences again from the application context, so reads and
        // writes don't depend on this activity's lifetime.
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE,0).edit();
    }

    /**
     * A key that was never stored reads as false, so without a saved flag the banner branch is
     * taken.
     */
    public boolean getSubscribeItemValueFromPref(final String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(final String key,final boolean value){
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    /**
     * Used only by setUpBottomBanner, which passes it to addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Cambiar según necesidades ----------------------------------------------------------------
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Ejercicio0Name
        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        // Ejercicio
        ejercicioName = getResources().getString(R.string.man_m8_14);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_14);
        // Asset file name, opened from the assets below and also passed to the detail screen.
        ejercicioGif = "man_m8_14.gif";
        ejercicioVideo = "srnTNb93xU4";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //INFO  ------------------------------------------------------------------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //Get the Content or Open the InputStream
        try {
            // If the asset can't be opened or read, the exception is swallowed, the GIF view stays
            // empty and setup carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            //Convert the InputStream into Byte Array
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Set the Bytes for the GIF into the GIF ImageView
            gifImageView.setBytes(bytes);
            //Start the Animation
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer16 = findViewById(R.id.ejer16);

        //ASIGNAR ICONO Y COLOR
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red tint.
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        //ENVIAR DATOS A PANTALLA INFORMATIVA
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, resumeOnStart isn't armed, so the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //INFO  ------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------------------------------------------------------------
        // Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides which branch runs. When it is set the banner is hidden,
        // and the nested checks hide it again. Otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        } else {
            setUpBottomBanner();
        }
//----------------------------------------------------------------------------------------------------------------------------------------------------


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Obtenemos una referencia a las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo de preparación en segundos
        duration = Integer.parseInt("60");

        //DIBUJAR.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn turned half a turn.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //LIBRERIA VOZ
        ttsManager = new TTSManager();
        // Text-to-speech is set up here so it can be used by every speaking handler below.
        ttsManager.init(this);

        //Calculamos la duración del contador
        long miliseg = 1000;
        // 60 seconds times 1000 gives 60000 ms; the int is widened to long for the multiplication.
        long millisInFuture = duration * miliseg;


        //PANTALLA INFORMATIVA CON TIPS
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Showing the tips dialog pauses the countdown the same way as the info screen.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_16.this);

            }
        });


        //Se crea un nuevo CountDownTimer que avanza cada 100 milisegundos
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // Progress is millisUntilFinished / (duration * 10). With duration 60 the divisor is
            // 600, so 60000 ms gives 100, 30000 gives 50 and 599 gives 0. The seconds label
            // truncates the same way, so 59999 ms shows 59.
            public void onTick(long millisUntilFinished) {

                // Pause, back, forward and exit only set these flags, and the next tick, at most
                // 100 ms later, cancels the timer. timeRemaining keeps the value from the last tick
                // that ran.
                if (!isPaused && !isCanceled) {

                    //Obtenemos el tiempo restante
                    textView.setText("" + millisUntilFinished / 1000);

                    //Obtenemos el progreso a partir del tiempo restante
                    int progressIncremented = (int) (millisUntilFinished / (duration * 10));

                    //Asignamos al progressBar
                    progressBar.setProgress(progressIncremented);



                    // Saved only on ticks that update the display, so continue resumes from the
                    // last time the user saw.
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling from inside the timer's own tick is how the flags set by the
                    // buttons take effect.
                    cancel();}

            }

            // Reached only if no tick saw a pause or cancel flag before the time ran out.
            public void onFinish() {
                //Reproducir el sonido correspondiente
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle plays only when the "pito" preference is on or unset.
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Reproducir el sonido correspondiente
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the upcoming exercise before its screen opens.
                    String textToSpeak = ejercicioName;
                    //Utilizamos el método de la librería, nos permite hacer que el texto se hable mientras se nuestra en la pantalla.
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);

                //Al final, lanzar la siguiente actividad
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                //Sin animación de transición
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from MainActivity16 won't land here.
                finishAffinity();
            }
        };

        //Se inicia el contador
        countDownTimer.start();

        //BOTON CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog opens at once and the countdown halts on its next tick. Dismissing the dialog
        // doesn't resume it; only continue does.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed plain-text store link through the system chooser after pausing
                // the countdown.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //BOTON CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Reproducir el sonido correspondiente

                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken resume phrase, also heard when onStart resumes through performClick.
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    //Utilizamos el método de la librería, nos permite hacer que el texto se hable mientras se nuestra en la pantalla.
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;

                // Nuevo CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once, for
                    // example when continue is pressed while the countdown is still running.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but the length is timeRemaining
                // while progress still scales against the full duration. Resuming with 30000 ms
                // starts the bar at 30000 / 600 = 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);

                            int progressIncremented = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progressIncremented);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();

                        }

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        //BOTON PAUSAR
        ImageView pausar = findViewById(R.id.pausa);
        // Pausing leaves the timer object in place; its next tick cancels it, and timeRemaining
        // keeps the last shown value for continue.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        //BOTON Volver Atrás
        ImageView left = findViewById(R.id.left);
        // Both flags are set so the running timer stops and onStop won't arm a resume while this
        // screen closes.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike onFinish, so activities below this one stay in the
                // task.
                finish();
            }
        });

        //BOTON Forward
        ImageView right = findViewById(R.id.right);
        // Skips the remaining rest and opens MainActivity16 at once, without whistle or progress
        // reset.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                //Al final, lanzar la siguiente actividad
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    /**
     * Also runs right after onCreate; resumeOnStart is false then, so only the GIF restarts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Start the Animation on Start
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue handler, so it rebuilds the timer from
            // timeRemaining and speaks the resume phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen was hidden is armed to resume. One the
        // user had paused, or one that was cancelled, stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //Stop the Animation on Stop
        gifImageView.stopAnimation();
    }

    //Caja de texto
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog; callers keep no reference to it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            // The window background is made transparent and the title bar removed, so only the
            // layout's own shapes show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quitting marks the countdown cancelled, closes this activity and opens
                    // Clase12ActivityEntreno13; the dialog isn't dismissed here.
                    isCanceled = true;
                    //Cerrar actividad
                    Pause_16.this.finish();

                    Context contexto = getApplicationContext();
                    Intent intent = new Intent(contexto, Clase12ActivityEntreno13.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key doesn't leave directly: it shows the quit dialog and pauses the countdown,
        // like the close button.
        new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


//ADG************************************************************

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered through addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both callbacks are empty.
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
        // The banner is forwarded the lifecycle calls even when it was hidden by the subscription
        // check; the null check only covers calls before onCreate assigned it.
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
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
