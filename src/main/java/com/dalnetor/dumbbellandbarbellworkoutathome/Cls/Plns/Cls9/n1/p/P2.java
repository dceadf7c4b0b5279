package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.C9ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.DialogInfoClases9Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timed screen for one exercise. It plays the exercise GIF and counts down 35 s. It can pause,
 * resume, go to the previous exercise (M1) or the next one (M2), and it shows ads only to users
 * whose monthly flag is false.
 */
public class P2 extends AppCompatActivity {

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private int duration;

    private boolean isPaused = false; // Bandera para controlar la pausa
    private boolean isCanceled = false; // Bandera para controlar la cancelación del CountDownTimer

    private long timeRemaining = 0; // Variable para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode: only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String Key) {
        return getPreferenceObject().getBoolean(Key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit(); // Use commit for synchronous operation
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Detener la animación
                isPaused = true; // Establecer el indicador de pausa

                // Built only for its effect. The timer is paused, and it resumes only through the
                // continue button.
                new DialogInfoClases9Nivel1(P2.this);
            }
        });

        //Nombre ejercicios
        ejercicio0Name = getResources().getString(R.string.z02);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Instancia GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        AssetManager assetManager = getAssets();
        InputStream input;
        try {
            // If the asset is missing or cannot be read, the exception is ignored and the GIF view
            // stays empty.
            input = assetManager.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(input);
            // set image to the GifImageView
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView accesorios = findViewById(R.id.ejer2);
        accesorios.setImageResource(R.drawable.ic_ejercicios);
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        accesorios.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Copies fixed at this point, for the anonymous listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout myInfo = findViewById(R.id.info);
        myInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Detener la animación
                isPaused = true; // Establecer el indicador de pausa

                Intent ii = new Intent(P2.this, DetailActCls.class);
                ii.putExtra("titulo", title);
                ii.putExtra("desc", desc);
                ii.putExtra("gif", gif);
                ii.putExtra("video", video);
                startActivity(ii);
            }
        });

        //Buscamos el banner grande en la parte inferior de la página
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //revisamos que el usuario no tenga subscripción activa
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //Preferencias de silbato y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración fija del ejercicio en segundos
        duration = Integer.parseInt("35");

        // Obtener las referencias a los elementos de la vista
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it fills and drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar el TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(P2.this);

        // Iniciar el contador regresivo
        long durationMillis = duration * 1000; // Convertir a milisegundos
        // Ticks every 100 ms, so a pause or cancel takes effect within a tenth of a second. At the
        // end, the screen moves on to M2.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // Obtener el tiempo restante en segundos
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 34999 ms shows 34, and the last second
                    // shows 0.
                    long secondsUntilFinished = millisUntilFinished / 1000;

                    // Actualizar el texto del TextView con el tiempo restante
                    textView.setText(String.valueOf(secondsUntilFinished));

                    // Actualizar el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante

                } else {
                    // Cancelar el contador si está pausado o cancelado
                    cancel();

                }
            }

            public void onFinish() {
                // The whistle and the voice are on unless the user has stored false for "pito" or
                // "voz".
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent2 = new Intent(P2.this, M2.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // Clears the whole task so that going back from the next exercise does not return
                // to this screen. The previous and next buttons use finish() and only close this
                // screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Cerrar rutina
        ImageView buttonCerrarData = findViewById(R.id.buttonClose);
        buttonCerrarData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation(); // Detener la animación
                isPaused = true; // Establecer el indicador de pausa
            }
        });
        ImageView buttonShareData = findViewById(R.id.buttonShare);
        buttonShareData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation(); // Detener la animación
                isPaused = true; // Establecer el indicador de pausa
                /* Share function */
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a plain-text link to the app's store page through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //Continuar ejercicio
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false; // Establecer el indicador de pausa
                isCanceled = false; // Establecer el indicador de cancelación

                // Obtener el tiempo restante del timer anterior
                long millisUntilFinished = timeRemaining;

                // Iniciar un nuevo contador con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Obtener el tiempo restante en segundos
                            long secondsUntilFinished = millisUntilFinished / 1000;

                            // Actualizar el texto del TextView con el tiempo restante
                            textView.setText(String.valueOf(secondsUntilFinished));

                            // Actualizar el progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //Guardamos en esta variable el valor de los milisegundos cuando se pausa
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Cancelar el contador si está pausado o cancelado
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent2 = new Intent(P2.this, M2.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Pausar ejercicio
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation(); // Detener la animación
                isPaused = true; // Establecer el indicador de pausa

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true; // Establecer el indicador de pausa
                // Stops the running timer on its next tick, so that its onFinish does not open M2
                // after we have left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise being returned to, not the current one.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent2 = new Intent(P2.this, M1.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true; // Establecer el indicador de pausa
                // Same as going back: the timer cancels itself on its next tick before the screen
                // is replaced.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent2 = new Intent(P2.this, M2.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cargamos el banner intersticial
        mInterstitialAd = new InterstitialAd(this.getApplicationContext()); // inicializa el objeto intersticial en el onCreate
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id)); //le indica a que clave de idinterstitial_ad_unit_id del string id inflar
        mInterstitialAd.isLoaded(); // el resultado de isLoaded() no se utiliza
        // The ad is reloaded after each close so that the next show() has a fresh ad instead of
        // the one already used.
        mInterstitialAd.setAdListener(new AdListener() { // Se crea un listener para saber cuando se cerró el anúnciointersticial se llame a loadAd() y el anúnciointersticial se refresque para evitar bugs y mostrar un anúnciointersticial ya utilizado.
            @Override
            public void onAdClosed() {
                // Cargamos un nuevo anuncio intersticial.
                requestNewInterstitial();
            }
        });
        // The first ad is loaded now, so one can be ready when the routine is closed.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Comienza la animación del gif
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
        // Detén la animación del gif
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation(); // Detener la animación
        isPaused = true; // Establecer el indicador de pausa
    }

    private void setUpBottomBanner() {

        // LLamamos al banner para construir el anuncio
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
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

        // The banner lifecycle calls are passed on only when the view was found in the layout.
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

    private void requestNewInterstitial() { //método que realiza la petición de un nuevo anuncio.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest); // Se llama a loadAd(), que solicita un anuncio al servidor.
    }

    private class DialogCerrarRutina {
        /**
         * All the work happens in the constructor: it builds and shows the dialog, and the
         * instance is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButtonSalir = dialog.findViewById(R.id.buttonCerrar);
            Button buttonClose = dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguir = dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the custom dialog
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // This is the button that ends the routine, even though its view id is buttonSalir. It
            // closes the task's activities, then opens C9ActN1.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //cerramos las actividades de la tarea
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), C9ActN1.class));

                    //Si está subscrito no mostrará anuncios
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {

                        mInterstitialAd.show(); // cuando el botón es presionado acá mostramos el anuncio.

                    }

                    //Cancelamos el contador al cerrar la rutina
                    isCanceled = true;
                }
            });
            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
