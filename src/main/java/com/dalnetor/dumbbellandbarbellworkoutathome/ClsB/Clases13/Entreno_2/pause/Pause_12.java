/*
 * Runs a ten-second rest screen before the next exercise, showing that exercise's name and
 * animated GIF while a timer counts down on a text label and a progress bar. When the countdown
 * ends, it can play a whistle and speak the exercise name, then opens MainActivity12 and finishes
 * the activities below it. The pause, info, share, back and close actions set isPaused, and the
 * running timer cancels itself on its next tick. The continue button builds a new timer from
 * timeRemaining, the value the last active tick stored, and onStop and onStart use that same path
 * to freeze and resume the countdown while the screen is hidden. Banner and interstitial ads load
 * unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * State lives in fields that the anonymous timers and click listeners created in onCreate all read
 * and write, so every handler sees the same pause flags and remaining time.
 */
public class Pause_12 extends AppCompatActivity {

    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Every timer tick checks isPaused and isCanceled, and either one being true makes the timer
     * cancel instead of updating the views. isCanceled marks a countdown that is being left for
     * good, through the arrows or the exit dialog.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick, which the continue button restarts from. It
     * stays 0 until the first tick runs, so continuing before then starts a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user had already paused stays paused.
     */
    private boolean resumeOnStart = false;

    //Banner
    private AdView mBottomBanner;

    //Setting anuncios
    public  static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //PEGAR PONER_EN_PRODUCCION
    /**
     * After each close, the ad listener requests a new ad, so a later show() has a fresh request
     * behind it.
     */
    private InterstitialAd mInterstitialAd;


    // Para el Ejercicio previo
    String ejercicio0Name;

    //variables para el (boton Play) -> (Ejercicio actual)
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //suscripcion anuncios nulos
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the "MyPrfDB" file, opened in private mode (0). This file is
     * separate from the default preferences that hold the "pito" and "voz" switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a device with no saved purchase flag is
     * treated as not subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored by the time this call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //mantener en el portrait

        setContentView(R.layout.activity_clase_ejercicio_giantset);


        //datos ejercicio previo
        ejercicio0Name = getResources().getString(R.string.man_m2_4);

        //datos ejercicio actual Cls.Datos
        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        // The GIF value names a file in the assets folder. The video value is only passed on
        // unchanged to the detail screen as "video".
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";

        final TextView tituloEjercicioActual = findViewById(R.id.titulo);
        tituloEjercicioActual.setText(ejercicioName);

        //GifImageView de los músculos trabajados
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes. If the asset cannot
        // be opened or read, the exception is dropped and the view stays without an animation
        // while the rest of the screen works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] imagen = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imagen);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //Icono de Ejercicio
        ImageView ejercicio = findViewById(R.id.ejer12);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen en la clase
        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_02);

        // Final copies so the anonymous click listener below can capture them.
        final String tituloEjercicio = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gifNombre = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown. Because isPaused is already true
                // when onStop runs, resumeOnStart stays false, and the user must press continue
                // after coming back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_12.this, DetailActCls.class);
                //Pass data;
                i.putExtra("titulo", tituloEjercicio);
                i.putExtra("desc", descripcion);
                i.putExtra("gif", gifNombre);
                i.putExtra("video", videoId);

                startActivity(i);
            }
        });


        //Anuncio banner inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whenever the monthlyId flag is true, the banner is hidden, and the nested biyearlyId and
        // yearlyId checks set the same GONE state. When monthlyId is false, the banner is loaded
        // whatever the other two flags hold.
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

        //Configuración de Texto en el centro "Mensaje de insinuacion" y el contador "aqui en la cantidad de segundos" setSegundos
        TextView txtpause = findViewById(R.id.textPausa);
        txtpause.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, and both
        // read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds, so 10 gives a countdown of 10000 ms below.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it is drawn mirrored and empties toward the opposite
        // side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS Voz del celular
        ttsManager = new TTSManager();
        // Initialised here so that the end of the countdown and the buttons can queue speech.
        ttsManager.init(this);

        long contador = 1000 * duration;


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor. The countdown stays paused after
                // the dialog closes until continue is pressed.
                new DialogInfoGiantSet(Pause_12.this);

            }
        });

        // Ticks are requested every 100 ms. Each active tick shows the whole seconds left and sets
        // progress to millis / (duration * 10). With 10 s, 7350 ms left shows "7" and progress 73,
        // and the full 10000 ms gives 100.
        countDownTimer = new CountDownTimer (contador, 100) {

            public void onTick(long millisUntilFinished) {

                // A pause or cancel is noticed only here, so it takes effect on the next tick.
                // timeRemaining keeps the value stored by the tick before.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progreso = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(progreso);

                    // Update timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if isPaused or isCanceled is true
                    cancel();
                }
            }

            // Whistle and speech each depend on their own switch. finishAffinity then closes this
            // activity and those below it in the task, so going back from MainActivity12 does not
            // return here.
            public void onFinish() {

                //PITO DE INICIO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //TEXTO A VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName; //codigo escribir en voz
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);

                //Ir al siguiente ejercicio
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity(); //finaliza todas las actividades previas

            }
        };
        countDownTimer.start();

        //boton salir de clases
        ImageView buttonCerrarRutina = findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog opens while the countdown is paused, so the timer cannot reach
                // its end behind it.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //btn Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);// BOTON COMPARTIR
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers the app's store link as plain text through the system chooser. The
                // countdown is paused first, so it does not run out while the chooser is open.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        //Boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //VOZ DEL BOTON
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the continue phrase, and this also happens when onStart triggers this
                    // button to resume.
                    String speech = getResources().getString(R.string.sn_weiter); //codigo escribir en voz
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its ticks are not
                // cancelled straight away.
                isPaused = false;
                isCanceled = false;

                long contador = timeRemaining;
                // The old timer is cancelled so that only one timer updates the views and reaches
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, but starts at
                // timeRemaining, so display and progress continue where they stopped. For example,
                // 4200 ms left resumes at "4" and progress 42.
                countDownTimer = new CountDownTimer(contador, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progreso = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(progreso);

                            // Update timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if isPaused or isCanceled is true
                            cancel();
                        }
                    }

                    public void onFinish() {


                        //TEXTO A VOZ
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName; //codigo escribir en voz
                            ttsManager.initQueue(speech);
                        }

                        progressBar.setProgress(0);

                        //Ir al siguiente ejercicio
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity(); //finaliza todas las actividades previas

                    }
                };
                countDownTimer.start();
            }
        });

        //Boton pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The timer cancels itself on its next tick, and
                // continue later rebuilds it from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                //VOZ DEL BOTON
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause); //codigo escribir en voz
                    ttsManager.initQueue(speech);
                }

            }
        });


        //FLECHA IZQUIERDA IR ATRAZ
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags cancels the running timer on its next tick and keeps onStop
                // from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                //VOZ A VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, then opens MainActivity11 and finishes
                    // only this activity, leaving earlier ones in the task.
                    String speech = ejercicio0Name; //codigo escribir en voz
                    ttsManager.initQueue(speech);
                }


                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //FLECHA DERECHA IR ADELANTE
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest period and goes to the same destination as a finished countdown.
                // Unlike the countdown's end, finish() here closes only this screen.
                isPaused = true;
                isCanceled = true;
                //VOZ A VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName; //codigo escribir en voz
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //CONFIGURACIONES DE ANUNCIOS

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id)); // PEGAR PONER_EN_PRODUCCION
        mInterstitialAd.isLoaded();
        // Requests a new ad after each close, so the exit dialog can show another one later.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial request happens here, at the end of setup.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. On the first start resumeOnStart
        // is false, so nothing else happens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the timer is rebuilt from
            // timeRemaining and the continue phrase is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running when the screen is hidden gets frozen and marked for
        // resume. Here the timer is cancelled directly instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {

        // Back shows the exit dialog instead of leaving, and the countdown is paused while the
        // dialog is open.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the exit confirmation inside its constructor, so creating an instance is
     * all a caller does. The close and continue buttons only dismiss it, leaving the countdown
     * paused until the screen's continue button is used.
     */
    private class DialogCerrarRutina {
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

                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    //MOSTRAR INTERSTICIAL SALIR DE RUTINA

                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno2.class));

                    // The interstitial is shown only when the monthlyId flag is false. When that
                    // flag is true, nothing happens here whatever the inner flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                        mInterstitialAd.show();

                    }
                    // This stops the countdown still running behind the dialog. The dialog is then
                    // dismissed and this activity is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Each request registers DEVICE_ID as a test device, and loading it replaces whatever ad the
     * interstitial held.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Reached only when the monthlyId flag is false, from onCreate. Both listener callbacks are
     * empty, so a load or a close changes nothing on screen.
     */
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
        // Forwards the activity lifecycle to the banner, with a null check in case the view was
        // not found.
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
