package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen with a fixed 35-second countdown, an animated GIF from assets, and ads that are
 * hidden for subscribers. Left, right and a finished countdown each replace this activity with a
 * pause screen.
 */
public class MainActivity3 extends AppCompatActivity {


    //ADS
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // Dispositivo de prueba para anuncios
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private TTSManager ttsManager = null;

    // Duración de la cuenta regresiva
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own private file (mode 0), separate from the default
     * preferences that hold the "voz" and "pito" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE , 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE , 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String  item) {
        // Flags never written read as false, so the ads stay enabled.
        return getPreferenceObject().getBoolean(item , false);
    }
    public void saveSubscribeItemValueToPref(String item , boolean value) {
        // commit() writes synchronously and its result is ignored.
        getPreferenceEditObject().putBoolean(item , value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        ejercicioNext = getResources().getString(R.string.barra_m2_3);


        //Cambiar la imagen de fondo
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        //Cambiar titulo
        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        // Carga el GIF del ejercicio desde la carpeta assets
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF file name must match a file in assets.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Datos del ejercicio para la pantalla de detalle
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        // Image for the exercise's equipment slot.
        ImageView imageView2 = findViewById(R.id.ejer3);
        imageView2.setImageResource(R.drawable.ic_tool_8);



        // Configurar la acción del LinearLayout info para abrir la actividad DetailActCls
        LinearLayout infoLinearLayout = findViewById(R.id.info);

        infoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isPaused stops the countdown while the detail screen is open. The
                // countdown only restarts through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                // Agregar los datos del ejercicio
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);

            }
        });

        //Preferencia de sonido user
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String n = "35";

        // Countdown length in seconds; the first timer runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(n);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Pauses the exercise while the info dialog is on screen. The dialog's constructor
                // presumably shows it, since the instance is not used further.
                gifImageView.stopAnimation();
                isPaused = true;

                // Mostrar el cuadro de diálogo de información
                DialogInfoClase9Entreno2 dialog = new DialogInfoClase9Entreno2(MainActivity3.this);

            }
        });

        // Verificar si se muestran o no los anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. The banner is only requested
        // when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }


        // Configurar los OnClickListener para el boton continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acción al hacer clic en el boton continuar
                // Reanudar la animación del GIF
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once. The timer resumes from timeRemaining, the last value a tick
                // stored.
                isPaused = false;
                isCanceled = false; // Restablecemos la bandera de cancelación

                // Obtener el tiempo restante desde el último valor pausado
                long remainingDuration = timeRemaining;

                // Iniciar una nueva CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingDuration, 100) { // 100ms de intervalo
                    public void onTick(long millisUntilFinished) {
                        // Actualizar la interfaz de usuario con el tiempo restante
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same 0 to 100 scale as the first countdown, so resuming continues
                            // the bar from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }else {
                            // Si se ha pausado o cancelado, cancelamos el timer
                            cancel();
                        }

                    }

                    public void onFinish() {
                        // Cuando se complete la cuenta regresiva
                        onCountdownFinish();
                    }
                }.start();

                // verifica si la sincronización del texto a voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    //Reproducir voz
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }

        });

        // Configurar los OnClickListener para el boton pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acción al hacer clic en el boton pausa
                // Pause the GIF animation
                gifImageView.stopAnimation();


                // verifica si la sincronización del texto a voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    //Reproducir voz
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                // The voice is queued before the flag is set. The timer then stops on its next
                // tick.
                isPaused = true;

            }
        });


        // Configurar el OnClickListener para el ImageView left
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel itself on its next tick,
                // before this activity finishes.
                isPaused = true;
                isCanceled = true; // Marcamos que la cuenta regresiva ha sido cancelada

                // verifica si la sincronización del texto a voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    //Reproducir voz
                    String ptext = getResources().getString(R.string.pausa);
                    String basestring = ejercicioName;
                    ttsManager.initQueue(ptext + basestring);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen immediate. finish() removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Configurar el OnClickListener para el ImageView right
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cancellation as the left button. The voice names the next exercise, not the
                // current one.
                isPaused = true;
                isCanceled = true; // Marcamos que la cuenta regresiva ha sido cancelada

                if (sharedPref.getBoolean("voz", true)) {
                    //Reproducir voz
                    String ptext = getResources().getString(R.string.pausa);
                    String basestring = ejercicioNext;
                    ttsManager.initQueue(ptext + basestring);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);


        // Stopping the GIF and pausing the timer is what holds the exercise while the confirmation
        // dialog is up.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Mostrar el cuadro de diálogo para confirmar la salida
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // Obtén una referencia al botón (imageview) por su ID
        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Agrega un OnClickListener al botón
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Sharing pauses the exercise; continue is needed to resume it.
                isPaused = true;

                // Contenido que se comparte
                String contenidoCompartir =
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";


                // Crea un intent para compartir
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, contenidoCompartir);

                // Inicia el chooser para compartir
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Girar la barra de progreso 180 grados (media vuelta)
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);

        // ttsManager is assigned here, after the listeners above. They only use it when clicked,
        // after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar la cuenta regresiva
        countDownTimer = new CountDownTimer(duration * 1000, 100) { // 100ms de intervalo
            public void onTick(long millisUntilFinished) {
                // Pausing never stops this timer directly. The flags are read here, and the timer
                // cancels itself on the first tick after either is set, at most about 100 ms
                // later. timeRemaining keeps the last tick accepted before that.
                if (!isPaused && !isCanceled) {
                    // Actualizar la interfaz de usuario con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives
                    // 50 and anything under 350 ms gives 0. The bar therefore runs from 100 down
                    // to 0 over the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            public void onFinish() {
                // Cuando se complete la cuenta regresiva
                onCountdownFinish();
            }
        }.start();


        // The application context is used so the interstitial does not hold a reference to this
        // activity.
        mInterstitialAd = new InterstitialAd( getApplicationContext() );
        mInterstitialAd.setAdUnitId( getResources ().getString( R.string.interstitial_ad_unit_id ) );

        mInterstitialAd.isLoaded();

        // The listener is set before the first load so it is already attached when the ad later
        // closes.
        mInterstitialAd.setAdListener( new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one is closed, so another can be ready
                // for the next exit.
                requestNewInterstitial();
            }
        } );

        // Solicitar siguiente anuncio interstitial
        requestNewInterstitial();

    }

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself. Callers create an instance and do
         * not keep it.
         */
        private DialogCerrarRutina(Context context) {
            // Mostrar el cuadro de diálogo para confirmar la salida

            final Dialog dialog = new Dialog(context);
            // The window feature has to be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Obtener el botón cerrar
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            //Obtener el botón salir
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);

            //Obtener el botón continuar
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            // Configura el botón buttonExit para salir de la rutina
            buttonExit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Crea un Intent para abrir la actividad correspondiente
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno2.class);
                    // Abre Clase11ActivityEntreno2
                    startActivity(intent);

                    // verificar si es premium o no
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        }else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }else {
                                //Reproducir anucnio interstitial
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Stops the countdown on its next tick, so onCountdownFinish does not run
                    // after leaving through this dialog.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Configura el botón buttonContinue para cerrar el Dialog
            buttonContinue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            // Muestra el cuadro de diálogo
            dialog.show();

        }
    }


    /**
     * Restarts the GIF on return. The countdown itself is resumed only by the continue button.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Iniciar el GIF cuando la actividad está visible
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
        // Detener el GIF cuando la actividad está en segundo plano
        gifImageView.stopAnimation();
    }


    //Al oprimir el botón de atraz en el dispositivo
    @Override
    public void onBackPressed() {
        // mostrar opción cerrar rutina
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only through the timers' onFinish. It ends the exercise the same way the right
     * button does: announce ejercicioNext, then open Pause_4.
     */
    private void onCountdownFinish() {

        // Sets the bar empty whatever value the last tick left on it.
        progressBar.setProgress(0);

        // verifica si la configuración del pito está activada
            if (sharedPref.getBoolean("pito", true)) {
                // Reproduce el pito
                SoundPool.playWhistle(getApplicationContext());
            }

            // verifica si la sincronización del texto a voz está activada
            if (sharedPref.getBoolean("voz", true)) {
                //Reproducir voz
                String ptext = getResources().getString(R.string.pausa);
                String basestring = ejercicioNext;
                ttsManager.initQueue(ptext + basestring);
            }

            Intent intent = new Intent(MainActivity3.this, Pause_4.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

    }


    //Anuncio abajo
    private void setUpBottomBanner() {
        // Test-device requests are used for both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();

        mBottomBanner.loadAd( adRequest );

        mBottomBanner.setAdListener( new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        } );

    }

    /**
     * The banner is paused, resumed and destroyed together with the activity lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    private void requestNewInterstitial() {
        final AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();
        mInterstitialAd.loadAd( adRequestInterstitial );
    }


}
