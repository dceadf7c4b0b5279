package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.Clase6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.DialogInfoClases6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private int duration;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    //Método get
    private SharedPreferences getPreferenceObject() {

        // Mode 0 is MODE_PRIVATE. These are the subscription flags in file PREF_FILE, separate
        // from the default preferences that hold "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Método set
    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    //Leer una propiedad true / false
    public boolean getSubscribeItemValueFromPref(String item) {
        // A flag that was never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    //Guardar una propiedad true / false
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detenemos el GIF
                gifImageView.stopAnimation();

                // Realizamos una pausa
                isPaused = true;

                // Mostrar el diálogo
                DialogInfoClases6Nivel1Entreno7 dialogInfoClases6Nivel1Entreno7 = new DialogInfoClases6Nivel1Entreno7(M5.this);
            }
        });

        //Información de nombre ejercicio
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView h1 = (ImageView) findViewById(R.id.image);
        h1.setImageResource(R.drawable.clases_06);

        //Información entrenamiento
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // Obtenemos referencia a los elementos de la interfaz de usuario
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Cargamos el GIF del ejercicio desde los assets
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Variables f detailActCLs
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ///Accediendo a detailActClas
        //Imagen
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detenemos el GIF
                gifImageView.stopAnimation();

                // Realizamos una pausa
                isPaused = true;

                // The detail screen opens on top of this one, so the timer is paused first. Extras
                // go under the keys "titulo", "desc", "gif" and "video".
                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });


        // Obtenemos referencia a los controles para el menú de prefencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise lasts 35 seconds. Both timers and the progress scale depend on this value.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Revisa si está comprado o no para mostrar el anuncio
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();

        }// fin revisión if compra activa

        // Obtenemos referencia al control para continuar el temporizador
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                // Continemos con el temporizador
                isPaused = false;
                isCanceled = false;

                final long millisInFuture;
                // Resuming cancels the paused timer and starts a new one from the last value saved
                // by onTick. timeRemaining is 0 until the first tick has run.
                millisInFuture = timeRemaining;
                // Iniciamos el contador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag, so this timer keeps ticking until its next
                        // tick (at most 100 ms later), sees the flag and cancels itself. The last
                        // stored timeRemaining is where the next resume starts.
                        if (!isPaused && !isCanceled) {
                            // Actualizamos el TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizamos la barra de progreso con semicírculos
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            // Almacenamos el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // No seguimos ejecutando el temporizador
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Se llama cuando el temporizador termina
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Si el audio está activado se lee un mensaje
                if (sharedPref.getBoolean("voz", true) == true) {
                    String texto = getResources().getString(R.string.sn_weiter); //Continuemos
                    // ttsManager is assigned later in onCreate. These listeners read it only when
                    // clicked, after onCreate has finished.
                    ttsManager.initQueue(texto);
                }

            }
        }); //Continuar

        // Obtenemos referencia al control de pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detenemos el GIF
                gifImageView.stopAnimation();

                // Si el audio está activado se lee un mensaje
                if (sharedPref.getBoolean("voz", true) == true) {
                    String texto = getResources().getString(R.string.sn_pause); //Pausa
                    ttsManager.initQueue(texto);
                }

                isPaused = true;
            }
        }); //Pausa

        // Obtenemos referencia al conrol parar saltar al ejercicio anterior
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Realizamos la pausa
                isPaused = true;
                // isCanceled makes the running timer stop at its next tick, so it never reaches
                // onCountdownFinish and opens the next screen after this one has been left.
                isCanceled = true;

                // Si el audio está activado se lee un mensaje
                if (sharedPref.getBoolean("voz", true) == true) {
                    String texto = getResources().getString(R.string.pausa); //Pausa
                    String texto2 = ejercicioName;
                    ttsManager.initQueue(texto + texto2);
                }

                Intent i = new Intent(M5.this, P5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() removes this exercise from the back stack, so moving between exercises
                // does not pile up screens. overridePendingTransition(0, 0) turns off the switch
                // animation.
                finish();
            }
        });

        // Obtenemos referencia al conrol para saltar al ejercicio siguiente
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Realizamos la pausa
                isPaused = true;
                // Both flags are set before leaving, so the running timer stops instead of
                // finishing and launching P6 a second time.
                isCanceled = true;

                // Si el audio está activado se lee un mensaje
                if (sharedPref.getBoolean("voz", true) == true) {
                    String texto = getResources().getString(R.string.pausa); //Pausa
                    String texto2 = ejercicioNext;
                    ttsManager.initQueue(texto + texto2);
                }

                Intent i = new Intent(M5.this, P6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Obtenemos referencia al conrol de cerrar la ap
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the close dialog pauses the countdown, the same as the back button.
                new DialogCerrarRutina(M5.this);
                // Detenemos el GIF
                gifImageView.stopAnimation();
                // Realizamos la pausa
                isPaused = true;
            }
        });

        // Obtenemos referencia al conrol Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Detenemos el GIF
                gifImageView.stopAnimation();
                // Realizamos la pausa
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The share chooser lets the user pick an app each time. The timer is paused first
                // because another app comes to the front.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Obtenemos referencia a la barra de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With the bar rotated, it drains from the opposite end as progress drops.
        progressBar.setRotation(180);

        // Obtenemos referencia al texto del temporizador
        textView = findViewById(R.id.timer);

        // Inicializamos el lector de voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Iniciar temporizador directamente
        final long millisInFuture = duration * 1000;

        // Iniciamos el contador
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizamos el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizamos la barra de progreso con semicírculos
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    // Almacenamos el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // No seguimos ejecutando el temporizador
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Se llama cuando el temporizador termina
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Anuncio intesticial

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        if (mInterstitialAd.isLoaded()) {
        }
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // This first load runs when the screen opens, so an ad can be ready before the close
        // dialog offers to leave.
        requestNewInterstitial();

    }//end onCreate


    // Método llamado por el sistema cuando el Activity está visible para el usuario
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again. onStop stops it while the
        // screen is hidden.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // Método llamado por el sistema cuando ya no se está visible el Activity para el usuario
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detenemos el GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M5.this);
        // Detenemos el GIF
        gifImageView.stopAnimation();
        // Realizamos la pausa
        isPaused = true;
    }

    // Método llamado cuando finaliza el temporizador
    private void onCountdownFinish() {
        // El temporizador ha terminado
        progressBar.setProgress(0);

        // Si el silbato está activado se reproduce
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Si el audio está activado se lee un mensaje
        if (sharedPref.getBoolean("voz", true) == true) {
            String texto = getResources().getString(R.string.pausa); //Pausa
            String texto2 = ejercicioNext;
            ttsManager.initQueue(texto + texto2);
        }

        // When the countdown ends, the user moves on to the exercise that ejercicioNext announces.
        Intent intent = new Intent(this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // A request made from the device that matches DEVICE_ID gets test ads.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    public void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate even when it is hidden, so the ad view follows the
        // activity lifecycle in both cases.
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
     * This class only builds and shows the close dialog from its constructor. Creating an instance
     * is what displays it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Creamos el diálogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside taps close the dialog without clearing isPaused, so the countdown
            // stays paused until Continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Obtenemos los controles
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Establecemos los listeners para los controles
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cerramos el diálogo
                    dialog.dismiss();
                }
            });

            // Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class);
                    startActivity(intent);

                    //Anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();

                    }// fin revisión if compra activa

                    // Stopping the timer here keeps onCountdownFinish from opening P6 after the
                    // user has chosen to leave the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuamos el Activity
                    dialog.dismiss();
                }
            });

            // Mostramos el diálogo
            dialog.show();
        }
    }

    private void requestNewInterstitial() {

        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

}
