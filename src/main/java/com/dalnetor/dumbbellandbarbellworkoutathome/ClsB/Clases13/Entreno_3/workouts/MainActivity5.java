package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    String ejercicioName; // Nombre del Ejercicio
    String ejercicioDesc; // Descripcion del Ejercicio

    String ejercicioGif; // Gif del Ejercicio
    String ejercicioVideo; // Video de Youtube del Ejercicio

    String ejercicioNext; // Nombre del Siguiente Ejercicio

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    // Timer
    private TextView textView;
    private int duration;      // Duration in seconds
    private ProgressBar progressBar;

    // Sonidos
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    // Controladores de estado
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused. Continuar restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    // Banner y Anuncio Interstitial de InterstitialAd
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // Variables de la Utilidad de Suscripciones
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A product id that was never saved reads as false, so the user is treated as not subscribed
     * and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously, so a read right after sees the new value. Its boolean
        // result is ignored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    // Activity MainActivity5 Creado
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m3_7); // Nombre del Ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7); // Descripcion del Ejercicio
        ejercicioGif = "man_m3_7.gif"; // Gif del Ejercicio
        ejercicioVideo = "W3dWc1p_JFs"; // Video de Youtube del Ejercicio
        ejercicioNext = getResources().getString(R.string.man_m3_22); // Nombre del Siguiente Ejercicio

        final ImageView image = findViewById(R.id.image); // Imagen de la Plantilla
        image.setImageResource(R.drawable.clases_b_03);

        final TextView titulo = findViewById(R.id.titulo); // Titulo del Ejercicio
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView); // Gif del Ejercicio

        // If the asset cannot be read, the exception is dropped and the view stays without an
        // image.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif); // Leer el origen del Gif
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //cannot read or parse gif
        }

        final String titulo1 = ejercicioName; // Titulo del Ejercicio
        final String descripcion = ejercicioDesc; // Descripcion del Ejercicio
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5); // Herramienta usada para el Ejercicio
        ejer5.setImageResource(R.drawable.ic_tool_8);

        // Click para Entrar en la Info
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Parar el Movimiento en el Gif
                // Leaving for the details screen pauses the countdown. Returning does not resume
                // it; only Continuar does.
                isPaused = true;

                Intent info = new Intent(MainActivity5.this, DetailActCls.class); // Crear el Intent para la Info
                info.putExtra("titulo", titulo1); // Titulo del Ejercicio
                info.putExtra("desc", descripcion); // Descripcion del Ejercicio
                info.putExtra("gif", gif);
                info.putExtra("video", video);
                startActivity(info); // Lanzar el Activity para la Info
            }
        });

        // Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity5.this);

        // Timer
        String strDuration = "35"; // Duracion en Segundos
        duration = Integer.parseInt(strDuration);

        // Click para la Info del Giant Set
        final ImageView infoGiantSet = findViewById(R.id.buttonInfoClases);
        infoGiantSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Parar el Movimiento en el Gif
                isPaused = true;

                new DialogInfoGiantSet(MainActivity5.this);
            }
        });


        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. The banner loads only when it is false, and the nested
        // checks run only when it is already true and set the same GONE value.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {  // if monthly subscribe from pref value then hide banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {  // if biyearly subscribe from pref value then hide banner
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {  // if yearly subscribe from pref value then hide banner
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        } else {
            setUpBottomBanner();
        }

        // Click boton Continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation(); // Continua el Movimiento en el Gif
                isPaused = false;
                isCanceled = false;

                // Creacion del cronometro
                long duration = timeRemaining; // Tiempo restante en milisegundos
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Código de Tiempo Restante
                        if (!isPaused && !isCanceled) {
                            // Muestra el Cronometro
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Muestra la barra de la Cuenta de Atras
                            int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Código a ejecutar al Finalizar la cuenta
                        onCountdownFinish();
                    }
                }.start();

                // "voz" and "pito" live in the default preferences, not in PREF_FILE, and both
                // default to on when never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String greeting = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(greeting); // Activar Voz
                }
            }
        });

        // Click boton Pausa
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Parar el Movimiento en el Gif

                if (sharedPref.getBoolean("voz", true)) {

                    String greeting = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(greeting); // Activar Voz
                }

                isPaused = true; // Pausa el cronometro de la Cuenta de Atras
            }
        });

        // Click boton Izquierda
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true; // Pausa el cronometro de la Cuenta de Atras
                isCanceled = true;

                // Going back announces this exercise's own name and opens Pause_5. Forward and the
                // natural end announce the next one and open Pause_6.
                if (sharedPref.getBoolean("voz", true)) {
                    String greeting = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(greeting + next); // Activar Voz
                }
                // The new activity starts before finish, and overridePendingTransition(0, 0) drops
                // the switch animation.
                Intent left = new Intent(MainActivity5.this, Pause_5.class); // Crear el Intent para la Pausa
                startActivity(left);
                MainActivity5.this.overridePendingTransition(0, 0); // Cambia la Animacion
                MainActivity5.this.finish(); // Finaliza la Activity
            }
        });

        // Click boton Derecha
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true; // Pausa el cronometro de la Cuenta de Atras
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String greeting = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(greeting + next); // Activar Voz
                }
                Intent right = new Intent(MainActivity5.this, Pause_6.class); // Crear el Intent para la Pausa
                startActivity(right);
                MainActivity5.this.overridePendingTransition(0, 0); // Cambia la Animacion
                MainActivity5.this.finish(); // Finaliza la Activity
            }
        });

        // Click boton Equis
        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the countdown stops at its next tick.
                new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation(); // Parar el Movimiento en el Gif
                isPaused = true;
            }
        });

        // Click boton Exportar
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Parar el Movimiento en el Gif
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Timer
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side.
        progressBar.setRotation(180); // Girar la barra de la Cuenta de Atras

        textView = findViewById(R.id.timer);

        // Inicializar la Voz
        ttsManager = new TTSManager();
        // The voice must be initialised here because the click handlers and onCountdownFinish call
        // initQueue on it without a null check.
        ttsManager.init(this);

        // Creacion del cronometro
        long duration1 = duration * 1000; // Duracion en milisegundos
        countDownTimer = new CountDownTimer(duration1, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Código de Tiempo Restante
                if (!isPaused && !isCanceled) {
                    // Muestra el Cronometro
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Muestra la barra de la Cuenta de Atras
                    int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Código a ejecutar al Finalizar la cuenta
                onCountdownFinish();
            }
        }.start();

        // initializing a mInterstitialAd object
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //set unit id form string
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The return value is not used. Loading begins only with requestNewInterstitial below.
        mInterstitialAd.isLoaded();

        //set adListener on mInterstitialAd and load adaquest
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The ad is reloaded after each close, so a later show has a fresh ad to display.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
    }

    // Reanudar el Gif al Iniciar
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible again. onStop halts it.
        super.onStart();  // Always call the superclass method first

        gifImageView.startAnimation(); // Continua el Movimiento en el Gif

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // Parado el Gif
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Parar el Movimiento en el Gif
    }

    // Click boton Back muestra el Dialogo para Cerrar Rutina
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. It asks through the dialog and pauses the
        // countdown.
        new DialogCerrarRutina(MainActivity5.this);

        gifImageView.stopAnimation(); // Parar el Movimiento en el Gif
        isPaused = true;
    }

    // Alerta de Finalizar el Tiempo
    private void onCountdownFinish() {
        // Actions to perform when the countdown finishes
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); // Activar Pito
        }

        if (sharedPref.getBoolean("voz", true)) {
            String greeting = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(greeting + next); // Activar Voz
        }
        Intent intent2 = new Intent(this, Pause_6.class); // Crear el Intent para la Pausa
        startActivity(intent2);

        overridePendingTransition(0, 0); // Cambia la Animacion
        finish(); // Finaliza la Activity
    }

    private void setUpBottomBanner() {

        AdRequest.Builder builder = new AdRequest.Builder();
        // Marks the listed device as a test device for this request.
        builder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = builder.build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Bottom Banner loaded Successfully here..
            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    // Resume Banner
    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused, resumed and destroyed along with the activity. The null checks
        // guard the case where the view lookup returned nothing.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    // Pause Banner
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    // Destroy Banner
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = builder.build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Herramienta para mostrar Cuadro de Dialogo para Cerrar Rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be closed with back or an outside touch, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent salir = new Intent(getApplicationContext(), Clase13ActivityEntreno3.class); // Crear el Intent para Cerrar Entrenamiento
                    startActivity(salir);

                    // Sin suscripcion mensual se muestra el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Exiting opens the routine screen and stops the countdown. Then the dialog is
                    // dismissed and this activity is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
