/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence. It shows that
 * exercise's title and animated GIF, a draining progress bar, and a seconds counter, and opens the
 * next workout screen when time runs out. onCreate wires everything. The timer callbacks, the
 * button handlers and onStart/onStop share the flags isPaused and isCanceled and the field
 * timeRemaining: a pause is recorded in the flags, the running timer stops itself on its next
 * tick, and continuar builds a new timer from the stored remaining time. A bottom ad banner is
 * shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown state lives in fields so the anonymous listeners, timer callbacks and lifecycle
 * methods created around onCreate can all read and change it.
 */
public class Pause_7 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Names the same preferences file that getPreferenceObject and getPreferenceEditObject open by
     * literal, where the subscription flags are kept.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //preferencias de sonido y voz
    private SharedPreferences sharedPref;

    //----------------------------------------------------------------------

    private GifImageView gifImageView;

    /**
     * Set in onCreate. ejercicio0Name is spoken when going back with the left button.
     * ejercicioName is the title and is spoken when moving on. The description, GIF asset name and
     * video id are passed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    //----------------------------------------------------------------------

    // Bandera para controlar la pausa de la animación
    private boolean isPaused = false;

    // bandera para detener la iteración cuando se presiona el botón izquierdo o derecho
    private boolean isCanceled = false;

    // variable para almacenar el tiempo faltante para la cuenta regresiva en milisegundos
    private long timeRemaining = 0;
    /**
     * Replaced by a fresh timer each time continuar runs; the previous one is cancelled first.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so that onStart restarts it;
     * pauses made with a button leave it false.
     */
    private boolean resumeOnStart = false;

    //----------------------------------------------------------------------

    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it also scales the progress formula in both timers.
     */
    private int duration;
    private TextView textView;

    //----------------------------------------------------------------------

    //banner inferior de anuncios
    private com.google.android.gms.ads.AdView mBottomBanner;

    //preferencias...
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; this file holds the subscription flags checked in onCreate.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB",0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName,false);
    }

    public void saveSubscribeItemValueToPref(String itemName,boolean value){
        // commit writes synchronously; its boolean result is not checked here.
        getPreferenceEditObject().putBoolean(itemName,value).commit();
    }

    //----------------------------------------------------------------------

    //bloqueando opcion de rotacion de la app
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced before the layout is set, so the screen never rebuilds on rotation
        // and the countdown fields are not lost that way.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //----------------------------------------------------------------------

        ejercicio0Name =  getResources().getString(R.string.barra_m1_10);
        ejercicioName =  getResources().getString(R.string.man_m1_5);
        ejercicioDesc =  getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo ="UhgmoSGxTGU";

        //agregando y cargando el titulo...
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //agregando y cargando los gifs...
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the view stays
        // without animation; the rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // sin gif si el asset no se puede leer
        }

        //----------------------------------------------------------------------

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer7);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Copied to final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //mostrando los detalles del ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //deteniendo gif
                gifImageView.stopAnimation();
            //pausando la cuenta regresiva
            isPaused = true;

                // The detail screen opens on top. isPaused is already true when this activity
                // stops, so onStop does not arm resumeOnStart, and the countdown stays paused
                // until continuar is pressed.
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //----------------------------------------------------------------------

//------------------------------------------------------------------------------

        //verificando suscripciones mensual, bianual y anual...
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Purchased
            mBottomBanner.setVisibility(View.GONE);
        }else{
            //not purchased
            setUpBottomBanner();
        }

        //----------------------------------------------------------------------

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // llamando a las preferenciass
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed 60, so the rest lasts 60 seconds, or 60000 ms for the timer.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn flipped and shrinks from the other side as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //----------------------------------------------------------------------

        // inicializar el TTSManager
        ttsManager = new TTSManager();
        // Initialised here, before any timer or button can queue speech.
        ttsManager.init(this);

        // configurar la cantidad de milisegundos para el contador
        long millisInFuture = duration * 1000;

        //----------------------------------------------------------------------

        ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //deteniendo gif
                gifImageView.stopAnimation();
                //pausando la cuenta regresiva
                isPaused = true;

                //inicializadores...
                DialogInfoClase9Entreno9 dialog = new DialogInfoClase9Entreno9(Pause_7.this);
            }
        });

        // cuenta regresiva...
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel takes effect only on the next tick. The timer then cancels
                // itself, and timeRemaining keeps the value from the last running tick, which is
                // where continuar restarts.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows 59 and anything under 1000 ms
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 60 the divisor is 600: 60000 ms gives 100, 30000 gives 50 and
                    // 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // almacenar el tiempo faltante
                    timeRemaining = millisUntilFinished;
                } else {
                    // cancelar la cuenta regresiva
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Obtener el estado de las preferencias
                boolean isPitoEnabled = sharedPref.getBoolean("pito", true);
                boolean isVozEnabled = sharedPref.getBoolean("voz", true);

                // Verificar si las preferencias de sonido están habilitadas
                if (isPitoEnabled) {
                    // Reproducir el sonido de pito
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (isVozEnabled) {
                    // Iniciar el TTS con el mensaje deseado
                    String textSpeech = ejercicioName;
                    // Announces the exercise about to start, the same one whose title and GIF this
                    // screen shows.
                    ttsManager.initQueue(textSpeech);
                }

                // Clears the bar, since the last tick can leave it above zero.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                // desactivar las animaciones de transición
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so the next screen starts without them behind it.
                finishAffinity();
            }
        }.start();

        //----------------------------------------------------------------------

        //botones...

        ImageView abandonar_rutina = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; the dialog's own buttons decide whether to leave.
        abandonar_rutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //dialogo de cuadro de cerrar entreno
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);

                //deteniendo gif
                gifImageView.stopAnimation();
                //pausando la cuenta regresiva
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //deteniendo gif
                gifImageView.stopAnimation();
                //pausando la cuenta regresiva
                isPaused = true;

                // Share part--------------
                final String APP_PACKAGE_NAME = "com.dalnetor.dumbbellandbarbellworkoutathome";

                // Offers a plain-text store link for this package through the system chooser. The
                // countdown stays paused after returning, as isPaused is already set.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + APP_PACKAGE_NAME);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //----------------------------------------------------------------------

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by building a new timer, because the paused one has already cancelled itself.
        // onStart also calls this handler through performClick, so auto-resume speaks the continue
        // phrase too.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Verificar si la preferencia de voz está habilitada
                boolean isVozEnabled = sharedPref.getBoolean("voz", true);

                // Spoken only when voice is enabled; the whistle setting plays no part here.
                if (isVozEnabled) {
                    // Iniciar el TTS con el mensaje deseado
                    String textSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textSpeech);
                }
                //inicio gif
                gifImageView.startAnimation();
                //quitamos la pausa a la cuenta regresiva
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them set and cancel it at once. Clearing isCanceled also lets the countdown
                // run again after the left or right buttons or onStop.
                isCanceled = false;

                // inicia el contador regresivo restante despues de continuar
                long timeRemainingCopy = timeRemaining;
                // timeRemaining is copied before the old timer is cancelled. If no tick has stored
                // a value yet, it is still 0 and the new timer starts from zero.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer. Progress still divides by the full duration,
                // so a resume at 30000 ms shows 50, not 100.
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // registrar el tiempo restante en milisegundos
                            timeRemaining = millisUntilFinished;
                        } else {
                            // cancelar la cuenta regresiva
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Verificar si la preferencia de voz está habilitada
                        boolean isPitoEnabled = sharedPref.getBoolean("pito", true);
                        if (isPitoEnabled) {
                            // Reproducir el sonido de pito
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // Voice is read inline here; defaults match the first timer, true when
                        // unset.
                        if (sharedPref.getBoolean("voz", true)) {
                            String textSpeech = ejercicioName;
                            ttsManager.initQueue(textSpeech);
                        }

                        progressBar.setProgress(0);

                        // Leads to the same next screen as the first timer's onFinish, with the
                        // same closing of the task below it.
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        // desactiva las animaciones de transición...
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag and stops the GIF; the running timer stops itself on its next tick.
        // Speaks the pause phrase if voice is on.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //deteniendo gif
                gifImageView.stopAnimation();
                //pausando la cuenta regresiva
                isPaused = true;

                // Verificar si la preferencia de voz está habilitada
                boolean isVozEnabled = sharedPref.getBoolean("voz", true);

                if (isVozEnabled) {
                    // Iniciar el TTS con el mensaje deseado
                    String textSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textSpeech);
                }
            }
        });

        //----------------------------------------------------------------------

        ImageView left = (ImageView) findViewById(R.id.left);
        // Setting isCanceled as well as isPaused stops the countdown's ticks and keeps onStop from
        // arming resumeOnStart as this screen leaves.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //pausando la cuenta regresiva
                isPaused = true;
                // bandera para detener la iteración cuando se presiona el botón izquierdo o derecho
                isCanceled = true;

                // Verificar si la preferencia de voz está habilitada
                boolean isVozEnabled = sharedPref.getBoolean("voz", true);

                if (isVozEnabled) {
                    // Iniciar el TTS con el mensaje deseado
                    String textSpeech = ejercicio0Name;
                    // Announces the previous exercise, because this button goes back to it.
                    ttsManager.initQueue(textSpeech);
                }

                // finish closes only this screen, unlike finishAffinity in onFinish.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest early and opens the same next screen that onFinish opens, speaking the
        // upcoming exercise name.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //pausando la cuenta regresiva
                isPaused = true;
                // bandera para detener la iteración cuando se presiona el botón izquierdo o derecho
                isCanceled = true;

                // Verificar si la preferencia de voz está habilitada
                boolean isVozEnabled = sharedPref.getBoolean("voz", true);

                if (isVozEnabled) {
                    // Iniciar el TTS con el mensaje deseado
                    String textSpeech = ejercicioName;
                    ttsManager.initQueue(textSpeech);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //----------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate; resumeOnStart is false then, so only the GIF
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Cleared before the click so a later onStart does not resume a second time.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume. One paused by a button, or cancelled
        // by left, right or exit, stays as it is after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, so the timer does not run while
            // the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //dialogo de cuadro de cerrar entreno
    private class DialogCerrarRutina {

        /**
         * Building and showing the dialog both happen in this constructor, so creating an instance
         * is all callers need to do. Being an inner class, it reaches the activity's flags and
         * finish.
         */
        private DialogCerrarRutina(final Context context) {

            // Crear un diálogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses it with the countdown left paused.
            dialog.setCancelable(true);

            // Hacer el fondo del diálogo transparente
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            //montar el layout creado en res/layout/cuadro_dialogo_cerrar_rutina.xml
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            //localizar sus controles
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closes only the dialog; the countdown stays paused until continuar on the screen is
            // pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // isCanceled is set before finish, so no later tick updates the screen and onStop does
            // not arm auto-resume. Then the workout's main screen is started.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // bandera para detener la cuenta regresiva al salir
                    isCanceled = true;

                    finish();
                    Intent salirIntent = new Intent(getApplicationContext(),
                            Clase13ActivityEntreno16.class);
                    startActivity(salirIntent);
                }
            });

            // Like the close icon, this only dismisses the dialog and does not restart the
            // countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    /**
     * super is not called, so Back never closes the screen directly; it opens the exit dialog and
     * pauses instead.
     */
    @Override
    public void onBackPressed() {

        //dialogo de cuadro de cerrar entreno
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);

        //deteniendo gif
        gifImageView.stopAnimation();
        //pausando la cuenta regresiva
        isPaused = true;

    }

    //------------------------------------------------------------------------------

    //bottom banner Ad.
    private void setUpBottomBanner(){

        //------TEST ONLY CODE---------------------------------------------//

        String android_id = "YOUR_TEST_DEVICE_ID";
        // The id is registered on the request as a test device through addTestDevice.
        final String deviceId = android_id;

        //-----------------------------------------------------------------//

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        // The ad is requested first and the listener is attached afterwards; both callbacks are
        // empty, so load and close events change nothing.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed()
            {

            }


        });

    }

    //resume advert.
    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
        {
            // Lets the banner resume its work together with the activity.
            mBottomBanner.resume();
        }

    }

    //pause advert.
    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }

    }

    //destroy advert.
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
