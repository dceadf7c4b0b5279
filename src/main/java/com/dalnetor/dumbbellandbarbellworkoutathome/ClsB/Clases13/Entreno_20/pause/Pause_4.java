/*
 * Runs a 60-second rest screen before the next exercise. It shows that exercise's title and
 * animated GIF and counts down in a text view and a rotated progress bar. When the count reaches
 * zero it plays a whistle, speaks the exercise name and opens MainActivity4. The countdown is
 * governed by the isPaused and isCanceled flags, which the buttons, the back key and onStop set;
 * each timer tick checks them and cancels itself, while timeRemaining keeps the last running value
 * so the continue button can start a fresh timer from there. Whistle and voice follow the "pito"
 * and "voz" default preferences, and ads appear only when none of three subscription flags is
 * stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {



    /**
     * Name of the private preferences file holding the subscription flags that the helper methods
     * below read and write.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Default preferences holding the "pito" and "voz" switches; both are read with true as the
     * default, so the cues are on when never saved.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, and also the base of the progress value, which keeps the bar on a 0
     * to 100 scale whatever the length.
     */
    private int duration;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    /**
     * isPaused makes the running timer stop at its next tick, and the continue button can undo it;
     * isCanceled is also set when leaving through the left, right or exit buttons.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran with both flags clear; the continue button
     * restarts from this value, so the time between that tick and the pause is counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes automatically
     * after an interruption but not after the user paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so a later read through getSubscribeItemValueFromPref sees
        // the new value.
        editor.putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//vertical
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Obtener los datos de Ejercicio 0
        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        // Obtener los datos del ejercicio
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        // Asset file name, loaded below as raw bytes and also passed on to the detail screen.
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try{
            // The whole GIF is read into memory; if the asset can't be opened, the IOException is
            // swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClase = findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_b_09);


        // These locals are captured by the info listener as they are now, so later changes to the
        // fields would not reach the detail screen.
        String titulo2 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because the flag is set before leaving, onStop finds isPaused already true and
                // does not mark the timer for auto-resume; on return the user has to press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });




        /*
            INICIO DE PROGRAMACION PARA ANUNCIOS
         */
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // Si no tiene ninguna suscripcion, presenta banner
                    setUpBottomBanner();
                }
            }
        }

        /*
            FIN DE PROGRAMACION DE ANUNCIOS
        */

        // Inicio de programacion para el Timer /////
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Duration of wait
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored as its progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // obtener el valor de ttsManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // convertir segundos a milisegundos
        long duracion = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The dialog is only constructed here; the timer stays paused until continue is
                // pressed.
                isPaused = true;

                DialogInfoClase9Entreno13 dialogInfoClase = new DialogInfoClase9Entreno13(Pause_4.this);
            }
        });

        // Crear un nuevo CountDowmTimer (i,j)
        countDownTimer = new CountDownTimer(duracion, 100) {

            // i en milisegundos, tiempo que se carga(timer)
            // j cada cuanto lee el tiempo
            public void onTick(long tiempoRestante) {
                // Once either flag is set, the timer cancels itself on this tick instead of
                // updating, so the display freezes and timeRemaining keeps the last running value.
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, truncated: 59950 ms shows 59.
                    textView.setText(String.valueOf(tiempoRestante / 1000));
                    // Gives the percentage left. With duration 60 the divisor is 600, so 45000 ms
                    // gives 75 and 6000 ms gives 10.
                    int progreso = (int) (tiempoRestante / (duration * 10));
                    progressBar.setProgress(progreso);
                    timeRemaining = tiempoRestante;
                } else {
                    cancel();
                }
            }
            // si termina lee el notify
            // Cuando el progreso llega a cero abre la actividad sigiente
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioVoz);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, rather than only this screen.
                finishAffinity();

            }
            // manda llamar (carga) y dispara el timer
        }.start();
        // Fin de programacion en Timer /////

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; dismissing it without leaving
                // keeps the timer paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed text through the system chooser. The timer is paused first and
                // stays paused on return, because onStop sees isPaused already set.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume cue before restarting, also when this click is triggered by
                // onStart after an interruption.
                if (sharedPref.getBoolean("voz", true)){
                    String vozContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozContinuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Must be read after the flags are cleared. A first timer still running is
                // cancelled before this one starts.
                long tiempoRest = timeRemaining;

                // Cancelling the previous timer keeps a single countdown updating the views, even
                // if continue is pressed while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time but keeps duration as the base of the
                // progress value, so the bar resumes at the same percentage instead of refilling.
                countDownTimer = new CountDownTimer(tiempoRest, 100) {

                    // i en milisegundos, tiempo que se carga(timer)
                    // j cada cuanto lee el tiempo
                    public void onTick(long tiempoRestante) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(tiempoRestante / 1000));
                            int progreso = (int) (tiempoRestante / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = tiempoRestante;
                        } else {
                            cancel();
                        }
                    }
                    // si termina lee el notify
                    // Cuando el progreso llega a cero abre la actividad sigiente
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioVoz = ejercicioName;
                            ttsManager.initQueue(ejercicioVoz);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                    // manda llamar (carga) y dispara el timer
                }.start();

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it on its next tick, within
                // one 100 ms interval, and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String vozPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozPausa);
                }
            }
        });

        /*
        * Programacion de boton IZQUIERDO ir a el ejercicio anterior
        * */
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the timer on its next tick, so it cannot reach onFinish
                // and open MainActivity4 after this screen is left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioVoz = ejercicio0Name;
                    ttsManager.initQueue(ejercicioVoz);
                }

                // Returns to MainActivity3 after announcing the earlier exercise's name; finish
                // closes only this screen, unlike the finishAffinity used when the timer ends.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        /*
        * Programacion del boton DERECHO, ir al ejercicio siguiente
        * */
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set for the same reason as on the left button.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioVoz);
                }

                // Goes to the same screen as the timer's end, but without the whistle and with
                // finish instead of finishAffinity.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // INICIA PROGRAMACION DE ANUNCIOS INTERSTICIALES
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Bloque de codigo para diagnosticar
        mInterstitialAd.isLoaded();

        // Bloque de codigo para funcionar
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load a new interstitial ad
                requestNewInterstitial();
            }
        });
        // Start loading the ad for the next interstitial ad
        requestNewInterstitial();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button, so the same restart path, flag reset and voice
            // cue are used.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resumption; a countdown the user
        // paused, or one stopped for leaving, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and the countdown is paused
        // while the dialog is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Establece un objetivo que está en consonancia con el ID de prueba específico
     * losados de prueba en emulador y en un Dispositivo de prueba.
     */
    private void requestNewInterstitial() {
        // Each request lists DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Configurar un botón publicitario inferior con el ID del dispositivo de prueba
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is always assigned in onCreate, even when hidden, so pause, resume and
        // destroy are forwarded to it with the activity lifecycle.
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

    // Abrir dialog para cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Holds the exit dialog, which shows itself from its constructor; callers keep the
         * instance only as a local.
         */
        final Dialog dialog;

        private DialogCerrarRutina(Context context) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog just as the close and continue
            // buttons do, and in all these cases the timer stays paused.
            dialog.setCancelable(true);
            // The window background is transparent, so only the layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Leaving finishes this activity; isCanceled makes its timer stop on the next
                    // tick so it cannot open the next exercise.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno20.class);
                    startActivity(intent);
                    // Solo sin ninguna suscripcion se muestra el anuncio
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    // finish closes only this activity, not the activities below it in the task.
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }


}
