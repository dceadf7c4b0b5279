package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen with a 60-second countdown before the next exercise. Pausing, leaving or skipping
 * all work by setting isPaused/isCanceled; the running timer checks them on its next tick and
 * cancels itself, so a stop takes effect within about 100 ms rather than immediately.
 */
public class Pause_3 extends AppCompatActivity {

    private ProgressBar progressBar;

    private TextView textView;

    private int duration;

    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioDesc;

    private SharedPreferences sharedPref;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in the private "MyPrfDB" file. The whistle and voice switches are
     * read from the default shared preferences instead, so the two sets of keys are never in the
     * same store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String tag, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is on disk before this returns.
        editor.putBoolean(tag, value).commit();
    }

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or interrupts the countdown. It stays true until
     * "continuar" is pressed, so closing a dialog alone does not restart the timer.
     */
    private boolean isPaused = false; // Variable para controlar si se ha pausado la cuenta atrás.
    /**
     * Set only when leaving the screen, so a timer still running cannot reach onFinish and open
     * MainActivity3 a second time.
     */
    private boolean isCanceled = false; // Variable de instancia para verificar si el temporizador ha sido cancelado.

    /**
     * Holds the last value seen by an unpaused tick; "continuar" starts a new timer from it.
     */
    private long timeRemaining = 0; // Variable miembro para almacenar el tiempo restante.
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m1_4);  //TODO   <<<<<<<<<<------- PARA CAMBIAR AQUI
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);

        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";

        final TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the screen carries on without
        // the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView weider = findViewById(R.id.ejer3);
        weider.setImageResource(R.drawable.ic_ejercicios);
        weider.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);  //TODO   <<<<<<<<<<------- PARA CAMBIAR AQUI La foto de la caja amarilla de pausa

        final String titulo = ejercicioName;        //TODO Se toma las siguientes variables arriba para pasar a DetailActCls
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detail = findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Establecer isPaused en true
                Intent myIntent = new Intent(Pause_3.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo); //Optional parameters
                myIntent.putExtra("desc", desc); //Optional parameters
                myIntent.putExtra("gif", gif); //Optional parameters
                myIntent.putExtra("video", video);
                Pause_3.this.startActivity(myIntent);
            }
        });

        //         Initialize AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // TODO: Sin anuncios si se suscribe
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // TODO: cargue el banner inferior
            setUpBottomBanner();
        }

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String segundos = "60";
        // 60 seconds, giving totalTime = 60 * 1000 = 60,000 ms.
        duration = Integer.parseInt(segundos);

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar runs in the opposite direction as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Esta línea de código se convierte en el tiempo total en milisegundos para el temporizador. Se multiplica el valor de duration por 1000 para convertir de segundos a milisegundos.
        long totalTime = (duration * 1000);

        //TODO Info de los ejercicios
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true; // Establecer isPaused en true

                        DialogInfoClase9Entreno5 dialog;
                        dialog = new DialogInfoClase9Entreno5(Pause_3.this);

                    }});

        // TODO Crea un CountDownTimer.
        countDownTimer = new CountDownTimer(totalTime, 100) { //TODO Cuenta regresiva en milisegundos, con un tick cada 100 milisegundos

            @Override
            public void onTick(long millisUntilFinished) {
                // Once pause or cancel is set, this timer stops at its next tick and is never
                // restarted; resuming always creates a new timer.
                if (!isPaused && !isCanceled) {
                    //Mientras no este pausado el cronometro actualiza la barra y el tiempo
                    // Update progress bar and text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); //TODO Cuanta regresiva en formato de número

                    // Divisor is duration * 10 = 600, so 60,000 ms gives 100, 30,000 ms gives 50
                    // and the last 600 ms give 0.
                    int progress = (int) ((millisUntilFinished / (duration * 10))); //TODO Esto es para llenar la barra de progreso de minuto con cada crono
                    progressBar.setProgress(progress);

                    // Setea el tiempo restante
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante en cada tick.

                } else {
                    cancel(); // Cancelar el temporizador si está en pausa.
                    }

            }

            @Override
            public void onFinish() {

                //TODO  **************************************PITO GENERAL************************************

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {            //TODO Hace que por voz anuncie en cada ejercicio

                    String nombreEjercicio = ejercicioName;

                    ttsManager.initQueue(nombreEjercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                Pause_3.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the task, so going
                // back from MainActivity3 cannot return to this rest screen.
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogCerrarRutina(Pause_3.this);
                        gifImageView.stopAnimation();
                        isPaused = true; // Establecer isPaused en true
                    }
                });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true; // Establecer isPaused en true

                        Intent shareIntent = new Intent(Intent.ACTION_SEND); //comparte una url
                        shareIntent.setType("text/plain"); //compartir en texto plano
                        shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(shareIntent, "Share with")); // Aquí le damos el título que queremos jeje

                    }});


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        if (sharedPref.getBoolean("voz", true)) {        //TODO hace que por voz anuncie en cada ejercicio
                            // Announces the resume phrase rather than the exercise name.
                            String nombreEjercicioContinuar = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(nombreEjercicioContinuar);
                        }

                        gifImageView.startAnimation();

                        isPaused = false; // Cambiar el estado de pausa
                        isCanceled = false; // Restablecer el indicador de cancelación

                        // Continuar el temporizador con el tiempo restante si ha sido guardado
                        long timeLeft = timeRemaining;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(timeLeft, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                                if (!isPaused && !isCanceled) {

                                    // Update progress bar and text view
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                                    progressBar.setProgress(progress);

                                    // TODO Setea el tiempo restante
                                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante en cada tick.

                                } else {
                                    cancel(); // TODO Cancelar el temporizador si está en pausa.
                                }

                            }
                            @Override
                            public void onFinish() {

                                // Like the first timer, this finish path checks the "voz" and
                                // "pito" preferences.
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String nombreEjercicio = ejercicioName;
                                    ttsManager.initQueue(nombreEjercicio);
                                }

                                //TODO En dejar todo en cero para el siguiente ejercicio
                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                                Pause_3.this.startActivity(intent);
                                Pause_3.this.overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();

                    }});

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true; // Establecer isPaused en true

                        if (sharedPref.getBoolean("voz", true)) {        //TODO Hace que por voz anuncie la pausa
                            String nombrePausa = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(nombrePausa);
                        }
                    }});


        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {// Aquí detenemos el timer y volvemos al ejercicio anterior, MainActivity2

                        // Both flags are set so the running timer cancels itself instead of
                        // finishing later and launching MainActivity3 over MainActivity2.
                        isPaused = true; // Establecer isPaused en true
                        isCanceled = true; // Establecer isCanceled en true

                        if (sharedPref.getBoolean("voz", true)) {        //TODO hace que por voz anuncie en cada ejercicio

                            String nombreEjercicio = ejercicio0Name;
                            ttsManager.initQueue(nombreEjercicio);
                        }

                        Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                        Pause_3.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finish, not finishAffinity: only this screen is removed from the back
                        // stack here.
                        finish();

                    }});


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {// Aquí detenemos el timer y pasamos al siguiente ejercicio, MainActivity3

                        // Same reason as the back arrow: stop the timer so its onFinish cannot
                        // start MainActivity3 a second time.
                        isPaused = true; // Establecer isPaused en true
                        isCanceled = true; // Establecer isCanceled en true

                        if (sharedPref.getBoolean("voz", true)) {        //TODO hace que por voz anuncie en cada ejercicio

                            String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        Pause_3.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }});
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the GIF plays only while the screen is visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();

        isPaused = true; // Establecer isPaused en true
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Each banner call is forwarded only when the view exists. It is still forwarded when a
        // subscription hid the banner and no ad was requested.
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

    /**
     * Building an instance shows the dialog at once; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or an outside tap dismisses it. Like "close" and
            // "continuar", that leaves the countdown paused until the screen's own continue button
            // is pressed.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // Se cierra el temporizador y sale de la actividad actual y se inicia la actividad Clase13ActivityEntreno12
                    // Stops the timer before leaving, so its onFinish cannot open MainActivity3
                    // after the user has quit the routine.
                    isCanceled = true;
                    Pause_3.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno12.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
