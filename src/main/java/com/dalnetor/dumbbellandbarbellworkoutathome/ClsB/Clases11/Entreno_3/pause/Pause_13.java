package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen between exercises. It counts down duration seconds, then speaks the next exercise's
 * name and opens MainActivity13. The arrows jump directly to the previous or next exercise.
 */
public class Pause_13 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name;
    // Variables título, gif, vídeo y descripción del ejercicio
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;

    private SharedPreferences getPreferenceObject() {
        // Subscription flags are kept in their own private file, separate from the default
        // preferences used for sound and voice.
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored purchase is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning. Its boolean result is not used.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Definir título, gif, vídeo y descripción del ejercicio
        ejercicio0Name = getResources().getString(R.string.man_m1_8);
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";


        /* TÍTULO DEL EJERCICIO
           ============================================================================== */
        TextView titulo = (TextView)findViewById(R.id.titulo);
        // Indicar el nombre del ejercicio como título
        titulo.setText(ejercicioName);


        /* GIF DEL EJERCICIO
           ============================================================================== */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        final String gif = ejercicioGif;
        // The gif is read from the app's assets by file name. If opening or reading fails, the
        // view stays without animation and the rest of the screen still loads.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }



        /* ICONO DEL EJERCICIO
           ============================================================================== */
        // Seleccionar el icono predeterminado según número de clase y entreno, y pintarlo de color rojo
        ImageView ejer = (ImageView)findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        /* MINIATURA DE LA CLASE
           ============================================================================== */
        // Seleccionar la miniatura predeterminada según número de clase y entreno
        ImageView drawable = (ImageView)findViewById(R.id.image);
        drawable.setImageResource(R.drawable.clases_b_09);


        /* BOTÓN DE INFORMACIÓN DEL EJERCICIO
           ============================================================================== */
        // Botón INFO (Mostrar descripción, gif y vídeo del ejercicio)
        LinearLayout infoClase = (LinearLayout)findViewById(R.id.info);
        // Coger del onCreate el título, descripción, gif y vídeo del ejercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video = ejercicioVideo;
        // Opening the detail screen pauses the countdown first. The receiving screen has to read
        // the same extra keys used below.
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parar el gif si se pulsa el botón
                gifImageView.stopAnimation();
                // Indicar que se quiere abrir el diálogo, con lo cual el tiempo se pausa
                isPaused = true;

                // Lanzar a la activity "DetailActCls" y traerse el título, descripción, gif y vídeo del ejercicio
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        /* ANUNCIOS
           ============================================================================== */
        // Encontrar la View del anuncio con su ID para luego en onResume posterior, llamarla y que se muestre
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Si el usuario ha comprado algún tipo de compra, anuncio principal GONE (se oculta)
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { // Si el usuario no es PRO, mostramos anuncios
            setUpBottomBanner();
        }


        /* TEXTO DE LA PAUSA
           ============================================================================== */
        // Poner el texto de preparación
        TextView txtpausa = (TextView)findViewById(R.id.textPausa);
        // Indicar el recurso del texto
        txtpausa.setText(R.string.preparate);


        /* CONTROL DE SONIDOS
           ================================================================================= */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        /* ===================================================================================
           DURACIÓN DEL TIMER
           ================================================================================= */

        //////////////////////// Tiempo de duración del cronómetro en segundos
        duration = Integer.parseInt("60");

        //////////////////////// progressBar (barra de progreso del cronómetro)
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is drawn turned half a circle, so it empties toward the opposite end from the
        // default direction.
        progressBar.setRotation(180.0F);

        //////////////////////// textView --> timer con el tiempo restante
        textView = (TextView) findViewById(R.id.timer);


        /* ===================================================================================
            TEXT TO SPEECH
            ================================================================================= */
        // Inicializar el gestor de TextToSpeech
        ttsManager = new TTSManager();
        // TTS is started here so it has time to get ready before the first spoken name or any
        // button speaks.
        ttsManager.init(this);


        /* ===================================================================================
            TIEMPO PAUSA ESTÁNDAR EN MILISEGUNDOS
            ================================================================================= */
        // Definir la cantidad de tiempo en la duración de la pausa estándar entre rondas
        long tiempoPausa = duration * 1000;


        /* ===================================================================================
           BOTÓN DE INFORMACIÓN
           ================================================================================= */
        // Botón info para abrir una ventana con información relativa a esta clase y entreno
        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parar el gif si se pulsa el botón
                gifImageView.stopAnimation();
                // Indicar que se quiere abrir el diálogo, con lo cual el tiempo se pausa
                isPaused = true;
                // Inicializar el cuadro del diálogo con información de la clase
                DialogInfoClase9Entreno1 dialogo1 = new DialogInfoClase9Entreno1(Pause_13.this);
            }
        });


        /* ===================================================================================
           INICIO DEL CRONÓMETRO DE LA PAUSA (ENTRE EJERCICIOS)
           ================================================================================= */
        countDownTimer = new CountDownTimer(tiempoPausa, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing and leaving only set flags. The timer stops itself here on its next
                // tick, at most 100 ms later. timeRemaining keeps the value from the last tick
                // that ran while not paused, and Continue restarts from it.
                if (!isPaused && !isCanceled) {
                    // Segundos restantes
                    String millis = String.valueOf(millisUntilFinished/1000);
                    textView.setText(millis);
                    // Progreso proporcional al tiempo restante
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Sonido de pitido al finalizar
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Decir en voz alta el nombre del ejercicio (text to speech)
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Resetear la barra de progreso
                progressBar.setProgress(0);
                // Lanzar a la activity del siguiente ejercicio
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                // Quitar la animación al cambiar de activity
                overridePendingTransition(0, 0);
                // Finaliza esta activity y las anteriores (hacia atrás)
                finishAffinity();
            }
        }.start();


        /*=========================================================================================================================
                                                        BOTONES INFERIORES
         =========================================================================================================================*/


        /* ===================================================================================
           lINEA INFERIOR 1
           ================================================================================= */

        // Botón izquierdo para volver al anterior ejercicio
        ImageView izdo = (ImageView)findViewById(R.id.left);
        izdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indicar que se cierra la activity, asi que se detiene el timer
                isPaused = true;
                // Setting isCanceled stops the running countdown on its next tick, so it does not
                // reach onFinish and also open MainActivity13 after this screen has moved to the
                // previous exercise.
                isCanceled = true;
                // Decir en voz alta el nombre del ANTERIOR ejercicio (text to speech)
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Lanzar a la activity del ANTERIOR ejercicio
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                // Quitar la animación al cambiar de activity
                overridePendingTransition(0, 0);
                // Finalizar esta activity
                finish();
            }
        });
        // Botón derecho para ir al siguiente ejercicio
        ImageView derecho = (ImageView)findViewById(R.id.right);
        derecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indicar que se cierra la activity, asi que se detiene el timer
                isPaused = true;
                // The flags stop this screen's countdown so only this handler opens the next
                // exercise, not the timer's onFinish as well.
                isCanceled = true;
                // Decir en voz alta el nombre del SIGUIENTE ejercicio (text to speech)
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Lanzar a la activity del SIGUIENTE ejercicio
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                // Quitar la animación al cambiar de activity
                overridePendingTransition(0, 0);
                // Finalizar esta activity
                finish();
            }
        });


        /* ===================================================================================
           lINEA INFERIOR 2
          ================================================================================= */
        // Botón X para finalizar la clase
        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inicializar el cuadro del diálogo
                DialogCerrarRutina dialogCR = new DialogCerrarRutina(Pause_13.this);
                // Parar el gif si se pulsa el botón
                gifImageView.stopAnimation();
                // Indicar que se quiere abrir el diálogo, con lo cual el tiempo se pausa
                isPaused = true;
            }
        });

        // Botón compartir
        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        // The countdown is paused while the share chooser is open.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parar el gif si se pulsa el botón
                gifImageView.stopAnimation();
                // Indicar que se quiere abrir el diálogo, con lo cual el tiempo se pausa
                isPaused = true;
                // Inicializar el intent para compartir la APP
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Botón CONITUNUAR DEL CRONÓMETRO
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Si el cronómetro ya está en marcha, no iniciar otro
                if (!isPaused) {
                    return;
                }
                // Decir en voz alta que se continúa (text to speech)
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Reanudar la animación del gif cuando se pulsa el botón
                gifImageView.startAnimation();
                // Indicar que el cronómetro no está pausado
                isPaused = false;
                // isCanceled is cleared too, otherwise the new timer would cancel itself on its
                // first tick.
                isCanceled = false;

                // Iniciar el cronómetro con el valor que se quedó
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Segundos restantes
                            String millis = String.valueOf(millisUntilFinished/1000);
                            textView.setText(millis);
                            // Progreso proporcional al tiempo restante
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Decir en voz alta el nombre del ejercicio (text to speech)
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Resetear la barra de progreso
                        progressBar.setProgress(0);
                        // lanzar al próximo ejercicio
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        // Quitar la animación al cambiar de activity
                        overridePendingTransition(0, 0);
                        // Finaliza esta activity y las anteriores (hacia atrás)
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botón pausar el cronómetro
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Only sets the flag. The running timer notices it on its next tick, cancels itself and
        // leaves timeRemaining where it was.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parar el gif si se pulsa el botón
                gifImageView.stopAnimation();
                // Indicar que el cronómetro esta pausado
                isPaused = true;
                // Decir en voz alta que se pausa (text to speech)
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
    }


    /* ===================================================================================
       STOP DE LAS ACTIVITYS
       ================================================================================= */
    @Override
    protected void onStart() {
        super.onStart();
        // Coming back from DetailActCls or the share chooser restarts the gif here, while the
        // countdown stays paused until Continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The gif stops here. A running countdown was paused and cancelled above, so it cannot
        // open the next exercise while the screen is hidden.
        gifImageView.stopAnimation();
    }
    /**
     * Back never leaves directly: it pauses the countdown and shows the close dialog, and leaving
     * happens only through that dialog's exit button.
     */
    public void onBackPressed() {
        // Inicializar el cuadro del diálogo
        DialogCerrarRutina dialogCR = new DialogCerrarRutina(Pause_13.this);
        // Parar el gif si se pulsa el botón
        gifImageView.stopAnimation();
        // Indicar que se quiere abrir el diálogo, con lo cual el tiempo se pausa
        isPaused = true;
    }

    /* ===================================================================================
       CLASE INTERNA PARA EL DIÁLOGO "CERRAR RUTINA"
       ================================================================================= */
    private class DialogCerrarRutina {
        /**
         * Building this object also shows the dialog, so callers do not need to keep the
         * reference. X and Continue in the dialog only dismiss it, and the screen's countdown
         * stays paused until its own Continue button is pressed.
         */
        private DialogCerrarRutina(final Context c) {

            // Inicializar un Dialog Box
            final Dialog dialog = new Dialog(c);
            // Quitar el título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Permitir que el usuario cierre el Dialog Box con el botón Back
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Asignar contenido a las Views del layout de Dialog Box
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Botones X, "Salir" y "Continuar" del Dialog Box
            ImageView closeRuti = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exitRuti = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarRuti = (Button) dialog.findViewById(R.id.buttonContinuar);
            // EventListener al pulsar el botón X
            closeRuti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // EventListener al pulsar el botón "Salir"
            exitRuti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Indicar que se cierra la activity, asi que se detiene el timer
                    isCanceled = true;
                    //  Finalizar esta activity
                    finish();
                    // The routine screen is started after finish(), from the application context
                    // rather than this activity.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno3.class));
                }
            });
            // EventListener al pulsar el botón "Continuar"
            continuarRuti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el Dialog Box
                    dialog.dismiss();
                }
            });
            // Mostrar el dialog box cuando se pulsa el botón
            dialog.show();
        }
    }

    /* ===================================================================================
       MÉTODO PARA GESTIONAR EL BANNER ABAJO DEL TODO
       ================================================================================= */
    private void setUpBottomBanner(){
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest2);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /* ===================================================================================
       CICLO DE VIDA DEL BANNER DE ANUNCIOS
       ================================================================================= */
    @Override
    public void onResume() {
        super.onResume();
        // Banner pause, resume and destroy follow the activity lifecycle. The null checks cover a
        // layout without the banner view.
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
