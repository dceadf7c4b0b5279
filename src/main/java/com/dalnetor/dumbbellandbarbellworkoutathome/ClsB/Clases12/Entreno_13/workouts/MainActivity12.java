/*
 * Runs one timed exercise screen of a workout. It plays the exercise GIF from assets and counts
 * down 35 seconds on a text view and a progress bar. When the countdown ends it whistles,
 * announces the next exercise by text-to-speech and opens Pause_13. Pausing works through the
 * isPaused and isCanceled flags, which each tick checks: a tick that sees either one cancels its
 * own timer, and continuar builds a fresh timer from timeRemaining, the last value a running tick
 * stored. The left and right arrows leave for Pause_12 or Pause_13, and back or close opens a
 * dialog whose exit button goes to Clase12ActivityEntreno13. Voice and whistle follow the "voz"
 * and "pito" flags in the default preferences, while a separate preference file of subscription
 * flags decides whether the bottom banner ad is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    //Ads
    private AdView mBottomBanner;
    /**
     * Only used when building the ad request in setUpBottomBanner, where it is registered as a
     * test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Preferencias:
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences of the app, read for the "voz" (speech) and "pito" (whistle) flags, both
     * defaulting to true; this is a different store from the PREF_FILE one that holds subscription
     * flags.
     */
    private SharedPreferences sharedPref; //Preferencias usuario

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the start time (duration * 1000 ms) and also scales the
     * progress value, so changing it keeps the bar running from 100 down to 0.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Read by every onTick; setting it does not stop the timer at once, the next tick cancels it,
     * so timeRemaining keeps the value from the last tick before the pause.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;//Para cancelar el temporizador al salir de la actividad
    /**
     * Starting point for the timer that continuar creates; it only changes inside a tick that is
     * not paused or canceled.
     */
    private long timeRemaining = 0; // variable para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a running countdown is interrupted, so onStart knows to resume it;
     * pauses chosen by the user leave it false.
     */
    private boolean resumeOnStart = false;

    //Variable para reproducir Gif:
    private GifImageView gifImageView;

    //Variable para guardar parametros para info trabajo:
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the "pausa" string when moving on with the right arrow or when the countdown
     * ends.
     */
    String ejercicioNext;

    //Comprobacion pago
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; each call fetches the same named store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String id) {
        // Ids that were never saved read as false, so a fresh install counts as not subscribed.
        return getPreferenceObject().getBoolean(id, false);
    }
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Parametros a enviar:
        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "P_jkzJaUPWI";
        ejercicioNext = getResources().getString(R.string.man_m8_1);

        //Nombre titulo:
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //Cargar Gif: GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before the view gets it; if opening or reading fails
        // the exception is swallowed and the view stays without an animation while the countdown
        // still runs.
        try {
            //Leer archivo GIF desde assets:
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            //Cargar bytes en el GifImageView:
            gifImageView.setBytes(gifBytes);
            //Iniciar la reproduccion del GIF:
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Menu superior:
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //Imagen:
        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; because isPaused is already
                // true, onStop will not mark it for automatic resume, so the user must tap
                // continuar on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent in = new Intent(MainActivity12.this, DetailActCls.class);
                in.putExtra("titulo", titulo);
                in.putExtra("desc", desc);
                in.putExtra("gif", gif);
                in.putExtra("video", video);
                startActivity(in);
            }
        });

        //Ejecutar la temporizacion:
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first timer starts at 35000 ms.
        duration = Integer.parseInt("35");

        //INFORMACION SOBRE COMO HACER LOS ENTRENAMIENTOS
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor; pausing here also leaves the
                // countdown stopped until continuar.
                new DialogInfoClase9Entreno5(MainActivity12.this);
            }
        });


        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Subscription Check
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            //Items subscribed
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Items subscribed
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Ads are requested only when none of the three subscription flags is true; any one of
            // them hides the banner instead.
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: if the last running tick stored 20300 ms, the new timer starts at 20300
                // and the display resumes at 20.
                long startTime = timeRemaining; // continuar desde el tiempo restante

                // comenzar a contar desde el tiempo restante
                if (countDownTimer != null) {
                    // Stops the previous timer so two timers never tick into the same views.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer built in onCreate, only started from the
                // remaining time.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // cancelar el temporizador si se pausó o canceló
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer math maps milliseconds to 0–100: at 35000 ms, 35000 / 350 =
                            // 100; at 17500 ms it is 50.
                            int mProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mProgress);
                            timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //Sonido:
                if (sharedPref.getBoolean("voz", true)) {
                    String msg_weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(msg_weiter);
                }
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Sonido:
                if (sharedPref.getBoolean("voz", true)) {
                    String msg_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg_pause);
                }
                // Only sets the flag; the timer stops itself on its next tick.
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so a tick arriving before finish() completes cancels the
                // timer instead of writing to the views.
                isCanceled = true;
                //Sonido_02:
                if (sharedPref.getBoolean("voz", true)) {
                    String msg_pause = getResources().getString(R.string.pausa);
                    String msg_ejercicio = ejercicioName;
                    ttsManager.initQueue(msg_pause + msg_ejercicio);
                }
                // The left arrow announces the current exercise name and opens Pause_12; the right
                // arrow below announces ejercicioNext and opens Pause_13.
                Intent i = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finish() removes this screen, so returning from the pause screen does not come
                // back here.
                finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Sonido_02:
                if (sharedPref.getBoolean("voz", true)) {
                    String msg_pause = getResources().getString(R.string.pausa);
                    String msg_ejercicio = ejercicioNext;
                    ttsManager.initQueue(msg_pause + msg_ejercicio);
                }
                Intent i = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Behaves like the back button: the dialog opens and the countdown pauses until
                // continuar or exit.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausar gif animacion:
                gifImageView.stopAnimation();
                isPaused = true;
                //Compartir:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Barra de progreso:
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the other side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Sonido:
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, because ticks can end in onCountdownFinish,
        // which may speak.
        ttsManager.init(this);

        // Crear un CountDownTimer con la duración:
        long startTime = duration * 1000;
        // First countdown, from 35000 ms; this timer is replaced whenever continuar is tapped.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // cancelar el temporizador si se pausó o canceló
                } else {
                    // Whole seconds are shown by integer division: 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int mProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(mProgress);
                    timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }
    @Override
    protected void onStart() {
        // The animation restarts here, and a countdown paused by onStop resumes. A countdown paused
        // by the info or share buttons stays paused until continuar is tapped.
        super.onStart();
        // Iniciar la reproducción del GIF cuando la actividad comienza
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume, so a pause the user
        // chose is kept through a stop and restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for a tick, since ticks while stopped
            // would still update the views.
            countDownTimer.cancel();
        }
        // Detener la reproducción del GIF cuando la actividad se detiene
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; leaving goes through the dialog's
        // exit button.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end step of both timer variants; it resets the bar, plays the optional whistle and
     * announcement, then replaces this screen with Pause_13 without a transition animation.
     */
    private void onCountdownFinish() {
        // restablecer la barra de progreso
        progressBar.setProgress(0);
        // mover la actividad Pause al finalizar la cuenta atrás:
        if (sharedPref.getBoolean("pito", true)) {
            // Uses the application context, so the sound does not depend on this activity, which
            // finishes right after.
            SoundPool.playWhistle(getApplicationContext());
        }
        //Sonido_02:
        if (sharedPref.getBoolean("voz", true)) {
            String msg_pause = getResources().getString(R.string.pausa);
            String msg_ejercicio = ejercicioNext;
            ttsManager.initQueue(msg_pause + msg_ejercicio);
        }
        Intent i = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();

    }

    //Ads
    private void setUpBottomBanner(){
        // Each call builds a new request and loads it into the single banner view.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        if(mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner so it stops refreshing while paused
            // and is released in onDestroy; the null checks cover a view that was not found.
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Clase dialogo: Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Built and shown entirely in the constructor, so callers just create it and keep no
         * reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by touching outside leaves the countdown paused, as the caller
            // already set isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Boton cerrar:
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //Boton salir:
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            //Boton continuar:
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
                    // isCanceled is set before finishing so any pending tick cancels the timer
                    // instead of opening the pause screen.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno13.class));
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses; the countdown stays paused until
                    // continuar is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
