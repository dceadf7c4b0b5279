package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen: a 35-second countdown with a GIF, voice and whistle cues, then
 * Pause_2. isPaused and isCanceled are shared by every timer and button here, and any true flag
 * stops the running timer on its next tick.
 */
public class MainActivity1 extends AppCompatActivity {

    /**
     * ejercicioNext is loaded from the same string resource as ejercicioName, and it is what the
     * voice reads after the pausa string.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioNext, ejercicioDesc;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed as a test device to every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;

    private boolean isPaused = false, isCanceled = false;

    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. Subscription flags live in this file, not in the default
        // preferences that hold "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so the user counts as not subscribed.
        return pref.getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit() writes synchronously, so a read right after sees the new value. Its boolean
        // result is ignored.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
        ejercicioGif = "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";
        ejercicioNext = getResources().getString(R.string.barra_m3_8);

        //Aparición de los sets en la parte superior izquierda
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        //Se define el nombre del ejercicio
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //Cargar el GIF dentro del ImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets by file name. On IOException the view stays empty and
            // the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //String para poder llamar a otra Activity y de la información del ejercicio
        final String title = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;

        //Icono de la herramienta del ejercicio
        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);

        //Llamar a otra activity con los datos del ejercicio
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The running timer cancels itself on its next tick. Returning from the detail
                // screen does not restart it; only the continuar arrow does.
                isPaused = true; //establecer el estado de pausa en verdadero
                // Crear un Intent para la segunda actividad
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);

                // Agregar datos al Bundle utilizando putExtra()
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                // Iniciar la segunda actividad
                startActivity(intent);
            }
        });

        //Preferencias de sonido y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Definir la cantidad de segundos que se demora cada ejercicio
        duration = Integer.parseInt("35");

        //Llamar a otra activity con información de la clase
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; //establecer el estado de pausa en verdadero
                //Clase DialogInfo que lleva al Cuadro de Dialogo "Info de Clase"
                DialogInfoClase9Entreno10 dialogInfo = new DialogInfoClase9Entreno10(MainActivity1.this);
            }
        });

        //obtener la instancia de la vista AdView definida en el archivo de diseño XML
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

// Verificar si el usuario está subscrito a los planes
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides. If it is true the banner is hidden whatever the
            // biyearly and yearly flags hold; if it is false the banner loads.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Sin suscripción mensual, configurar el anuncio
            setUpBottomBanner();
        }

        //Se juega cuando se de clic en la flecha "Continuar"
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false; // Establecer el estado de pausa en falso
                isCanceled = false; //establecer el estado de cancelación en falso

                // Utiliza el tiempo restante como el tiempo a cuenta regresiva
                long countdownTime = timeRemaining;

                // A fresh timer starts from timeRemaining, the value the previous timer saved on
                // its last running tick, so up to 100 ms can be repeated.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel are checked on every tick rather than when the buttons
                        // are pressed, so a stop takes effect within one 100 ms interval.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Convertir a porcentaje la barra circular
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel(); // Cancelar el temporizador si se pausa o cancela
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so voice cues play unless the user switched them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initQueue);
                }
            }
        });

        //Se juega cuando se da clic en el botón de "Pausa"
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sonido de Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initQueue);
                }

                isPaused = true; // Establecer el estado de pausa en verdadero

            }
        });

        //Se juega cuando se da clic en el botón "izquierdo" al ejercicio anterior -->Cuadro de diálogo
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the object shows the dialog; the reference is not used after this.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // The continuar arrow clears both flags, so cancelling here still lets the user
                // resume.
                isCanceled = true;

            }
        });

        //Se juega cuando se da clic en el botón "Derecho" al siguiente "ejercicio" --> Entreno
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the current timer before Pause_2 opens, so it cannot reach
                // onCountdownFinish in the background.
                isPaused = true;
                isCanceled = true;
                // Sonido de Voz solo si sharedPref del sonido = verdadero
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.pausa);
                    String initQueue1 = ejercicioNext;
                    ttsManager.initQueue(initQueue + initQueue1);
                }

                // Crea una instancia del Intent
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);

                // Inicia la actividad
                startActivity(intent);
                // This path does not call finish(), unlike onCountdownFinish, so this activity
                // stays on the back stack.
                MainActivity1.this.overridePendingTransition(0,0);

            }
        });

        //Se juega cuando se da clic en el botón "Cruz" --> Cuadro de diálogo
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Se juega cuando se da clic en el botón "Compartir" --> Se abre Apps disponibles para compartir
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador antes de llamar a la actividad de compartir

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        //Invocar progressBar activity_clase_ejercicio_weider_varios_ejercicios.xml
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation changes the direction the bar fills in; setProgress calls rely on this
        // orientation.
        progressBar.setRotation(180F);

        //Invocar Número o textview_tiempo activity_clase_ejercicio_weider_varios_ejercicios.xml
        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners are set but before any click can run, so listeners
        // that speak always find it initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 s × 1000 = 35000 ms. progressBar and textView are assigned above, and they must be
        // set before this timer's first tick.
        long countdownTime = duration * 1000;

        countDownTimer = new CountDownTimer(countdownTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // timeRemaining is updated only while running, so it keeps the last value seen
                // before a pause.
                if (!isPaused && !isCanceled) {
                    // Invocar Número o textview_tiempo activity_clase_ejercicio_weider_varios_ejercicios.xml mientras isPaused == false
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Duración de tiempo que se demora el ejercicio
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Once cancelled this timer is never restarted; resuming always creates a new
                    // one.
                    cancel(); // Cancelar el temporizador si se pausa o cancela
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one closes, so a later show() has an ad
                // ready.
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested when the screen opens, so it can be ready by the
        // time the user leaves.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        // The GIF restarts whenever the screen becomes visible, even when the countdown is still
        // paused.
        super.onStart();
        // Inicia la animación del GIF cuando la actividad es visible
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
        // Detiene la animación del GIF cuando la actividad ya no es visible
        gifImageView.stopAnimation();
    }

    //Se juega cuando se da clic en el botón "Atras" hardware android --> Cuadro de diálogo
    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving. Only isPaused is set, so the continuar
        // arrow can resume.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Ir a Pause_2
    private void onCountdownFinish() {

        //Finalización del tiempo
        progressBar.setProgress(0);
        // Creación del archivo de sonido onCountdownFinish(); al terminar el cronometro
        if (sharedPref.getBoolean("pito", true)) {
            // "pito" defaults to true, so the whistle plays unless it was turned off.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Creación de archivo de voz voz onCountdownFinish(); al terminar el cronometro
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String ejercicioneNext = ejercicioNext;
            // The pausa string and ejercicioNext are joined with no separator. After this Pause_2
            // opens with no transition and this activity finishes, so Back from there does not
            // return here.
            ttsManager.initQueue(pause + ejercicioneNext);
        }
        // Crea una instancia del Intent
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);

        // Inicia la actividad
        startActivity(intent);
        // Sin animación de transición
        overridePendingTransition(0, 0);

        // Cerrar actividad en curso
        finish();
    }

    /**
     * Runs only when the monthly subscription flag is false. The listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Cargar el anuncio en la vista AdView
        mBottomBanner.loadAd(adRequest);


        // Configurar un escucha para los eventos del anuncio
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Administrar el cerrado del anuncio
            }

            @Override
            public void onAdLoaded() {
                // El anuncio se ha cargado
            }
        });
    };

    //Definir que hacer con los anuncios cuando la activity se reanude
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Definir que hacer con los anuncios cuando la activity se pause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Definir que hacer con los anuncios cuando la activity se destruya
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called at startup and after each close; every call builds a new request with the test
     * device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInter);
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows a close dialog. Cancelable means Back or an outside tap dismisses it
         * without changing the pause flags.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving opens Clase10ActivityEntreno21. An interstitial shows only when the monthly
            // flag is false; the biyearly and yearly reads do not change that outcome.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Llamado a Activity Clase10ActivityEntreno21
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno21.class));
                    //Códido de publicidad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled keeps any timer from going on if this screen is still
                    // alive.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only closes the dialog. isPaused stays true, so the countdown waits for
                    // the continuar arrow.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
