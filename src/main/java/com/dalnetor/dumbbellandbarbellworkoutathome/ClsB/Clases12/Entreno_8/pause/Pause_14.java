/*
 * Runs a 60-second rest countdown before one exercise, showing that exercise's name and an
 * animated GIF read from the app assets, then opens the next workout screen when time runs out. A
 * CountDownTimer that ticks every 100 ms writes the seconds and the progress, and stores the time
 * left in timeRemaining. The shared flags isPaused and isCanceled make a running timer cancel
 * itself on its next tick, and the continue button builds a fresh timer from timeRemaining. onStop
 * and onStart use resumeOnStart to pause and later resume the countdown around backgrounding. A
 * bottom banner loads unless a subscription flag is stored, and a preloaded interstitial is shown
 * on exit for non-subscribers.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that opens another screen or dialog or pauses; the timer's next tick
     * sees it and cancels, and only the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through back, forward or the exit dialog, so a tick that is still pending
     * stops the timer and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick while running, which the continue button uses as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif,
            ejercicioVideo;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on both the interstitial and banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    // Constantes Preferences
    public static final String PREF_FILE = "MyPrfDB"; // Name of preference file
    // Metodos auxiliares para facilitar el manejo de preferencias
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this file holds the subscription flags, apart from the default
        // preferences that hold the "pito" and "voz" settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemValue) {
        return getPreferenceObject().getBoolean(itemValue, false);
    }

    public void saveSubscribeItemValueToPref(String itemname, boolean value) {
        // commit writes synchronously and returns a success flag, which is not checked here.
        getPreferenceEditObject().putBoolean(itemname, value).commit();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // obtengo el nombre de referencia y la uso para el texto previo.
        ejercicio0Name = getResources().getString(R.string.barra_m3_4);

        //EJERCICIOS

        //VALOR DEFAULT
        ejercicioName = getResources().getString(R.string.barra_m3_4); //nombre del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_4);
        ejercicioGif = "barra_m3_4.gif";  //nombre del gif
        ejercicioVideo = "QTMg2_gVyXU";  //ID del video en yotube

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Animacion gif EJERCICIO
        try {
            // The view is looked up before the asset is opened, so the later start/stop calls on
            // gifImageView still have a view even when the open fails and the IOException is
            // swallowed.
            gifImageView = findViewById(R.id.gifImageView);
            InputStream inputStream2 = null;
            inputStream2 = getAssets().open(ejercicioGif);
            // Reads the whole GIF into memory because GifImageView takes raw bytes.
            byte[] gifBytes = IOUtils.toByteArray(inputStream2);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //boton de ejercicios
        ImageView boton= findViewById(R.id.ejer14);
        boton.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color.
        boton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // imagen
        ImageView imagen= findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_15);
// Dialogo información clases
        ImageView btnInfo= findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown behind the info dialog; it only restarts when the continue
                // button is pressed.
                isPaused = true;

                //llamamos a la clase que contiene el cuadro de dialogo info clases
                new DialogInfoClase15(Pause_14.this);
            }
        });

        //EJERCICIOS - LLAMO A LOS DETALLES DEL EJERCICIO
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_14.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

// BOTONES BANNERS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // AÑADO CHED SI ES USUARIO PREMIUM Y DEJO O QUITO LA PUBLI
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // QUITO PUBLI
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // QUITO PUBLI
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // QUITO PUBLI
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // CARGO AL PUBLI SI EL USUARIO NO ES PREMIUM
            setUpBottomBanner();
        }

        // TEXTO TEXTVIEW MIDDLE
        TextView texto = (TextView)findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // SHAREPREFF
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // VALOR que se le pone a la barra de duracion al inicializarla.
        duration = Integer.parseInt("60") ;


        // Barra de Duracion del ejercicio
        progressBar = findViewById(R.id.progressBar);
        // Flipped so the bar visually drains from the opposite end as the value falls.
        progressBar.setRotation(180);
        // SETEO VALOR
        textView = (TextView) findViewById(R.id.timer);
        // Inicializo voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // VALOR CONTADOR *1000 pasamos a milisegundos
        long millisInFuture = (long) duration * 1000;

        //DIALOGO CERRAR RUTINA
        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first, then the animation and countdown are paused while it is
                // visible.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Compartir
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"); // Link Google Play.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // NUEVO CONTADOR para coger lo ms que falta cuando se para el contador
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 45300 ms shows "45".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration×10 to get the percentage of the full time left, e.g.
                    // 45300 / (60×10) = 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Stops the timer from inside its own tick; timeRemaining keeps the value from
                    // the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to true, so the whistle and spoken exercise name
                // play unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicioName;
                    ttsManager.initQueue(ej);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the next screen does not return here.
                finishAffinity();
            }
        }.start();

        // PAUSAR
        ImageView btnpausar = findViewById(R.id.pausa);
        btnpausar.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the voice cue happens here; the timer itself stops on its next tick because
                // isPaused is now true.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //PLAY
        // BOTON CONTINUAR - reanuda el contador con el tiempo restante
        ImageView btncontinuar = findViewById(R.id.continuar);
        // Resuming cancels the earlier timer and starts a new one from timeRemaining.
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LECTOR DE VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String ej = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ej);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Shadows the onCreate variable; the resumed timer runs only for what was left,
                // not a full 60 s.
                long millisInFuture = timeRemaining;

                // Without this cancel, pressing continue while the countdown is running would
                // leave two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still scaled by the full duration, so the bar resumes
                            // from the same point instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ej = ejercicioName;
                            ttsManager.initQueue(ej);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton ATRAS - se llama a la clase con el nombre para el tts al salir
        ImageView backbtn = findViewById(R.id.left);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop does not arm a
                // resume for a screen that is being closed.
                isPaused = true;
                isCanceled = true;
                // LECTOR DE VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicio0Name;
                    ttsManager.initQueue(ej);
                }
                    // Goes to the previous workout screen and closes only this activity, unlike
                    // the timer's finishAffinity path.
                    Intent i = new Intent(Pause_14.this, MainActivity13.class);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();

            }
        });


        //Boton adelante  - se llama a la clase con el nombre para el tts al salir
        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // LECTOR DE VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the same exercise the timer's onFinish would, since this skips
                    // straight to that screen.
                    String ej = ejercicioName;
                    ttsManager.initQueue(ej);
                }
                    Intent i = new Intent(Pause_14.this, MainActivity14.class);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();

                }
        });


        // INTERSTITIAL AL SALIR DE LA RUTINA
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close so another ad is available for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, and restarts the animation after any stop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so returning plays the voice cue and builds a new timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the user had paused, the screen stays paused on return because resumeOnStart is left
        // false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer reference is non-null here because onCreate always creates and starts one.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //CUADRO DE DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by tapping outside leaves isPaused true, so the countdown
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CIERRO EL CUADRO DE DIALOGO AL PULSAR LA X
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The class screen starts first, then the interstitial is shown for users
                    // without the monthly flag, and this activity finishes.
                    startActivity(new Intent(getApplicationContext(),
                            Clase12ActivityEntreno8.class));
                    // AÑADO CHED SI ES USUARIO PREMIUM Y DEJO O QUITO LA PUBLI
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // CARGO AL INTER SI EL USUARIO NO ES PREMIUM
                        mInterstitialAd.show();
                    }

                    // Any tick that is still pending sees isCanceled and stops the timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //CIERRO EL CUADRO DE DIALOGO
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Inicia la carga de anuncios para los banners de la parte inferior de la pantalla.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loading starts; both callbacks are empty.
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
        // Forwards lifecycle to the banner even when it is hidden, since it was still assigned in
        // onCreate.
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
     * The system back key opens the same exit dialog as the close button instead of leaving
     * directly.
     */
    @Override
    public void onBackPressed() {
        // igual que en el caso de cruz de arriba
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
}
