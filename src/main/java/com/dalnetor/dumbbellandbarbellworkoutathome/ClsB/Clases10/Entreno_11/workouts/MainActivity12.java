/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF loaded from assets
 * and a 35-second countdown that drives a text timer and a progress bar, then moves to a rest
 * screen when time runs out. The countdown isn't paused in place: each pause sets isPaused, the
 * next tick cancels the timer and timeRemaining keeps the last running value, from which the
 * continue button builds a new timer. Buttons, the back key and the lifecycle callbacks share the
 * isPaused, isCanceled and resumeOnStart flags. Spoken cues and a whistle are switched by the
 * default preferences, and a bottom ad banner is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Default app preferences, read for the "voz" voice-cue and "pito" whistle switches, each
     * treated as on when the key is missing.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that halts the screen; the next onTick sees it and cancels the running
     * timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another screen; like isPaused it makes onTick cancel, and it keeps
     * onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on every running tick and used as the start length when continue
     * builds a new timer; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Separate private preference store for the subscription flags, distinct from the default
     * preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for any key never saved.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //VARIABLES PARA DETALLES DE EJERCICIOS
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Countdown length in seconds, also the base of the divisor that turns remaining milliseconds
     * into a 0-100 progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_4);
        // Asset file name; the same string is passed to the detail screen as the gif extra.
        ejercicioGif = "barra_m3_4" + ".gif";
        ejercicioVideo = "QTMg2_gVyXU";
        // Spoken when moving forward, since the right button and the timer's end both lead to the
        // next pause screen.
        ejercicioNext = getResources().getString(R.string.barra_m3_20);

        //Colocamos imagen
        ImageView ic_image = findViewById(R.id.image);
        ic_image.setImageResource(R.drawable.clases_b_09);
        //Colocamos titulo
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        //Cargamos el GIF del ejercicio desde assets
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before it is handed to the view; if the asset
            // can't be opened the view stays empty and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //DETALLES DE EJERCICIOS
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //SELECIONAMOS IMAGEN HERRAMIENTA
        ImageView imageView5 = findViewById(R.id.ejer12);
        imageView5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btnInfo = findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and raising isPaused halts the countdown at its next tick, so
                // time doesn't run while the detail screen is open; the user resumes with
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent homeIntent8 = new Intent(MainActivity12.this, DetailActCls.class);
                homeIntent8.putExtra("titulo", titulo);
                homeIntent8.putExtra("desc", desc);
                homeIntent8.putExtra("gif", gif);
                homeIntent8.putExtra("video", video);
                startActivity(homeIntent8);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, giving a countdownDuration of 35000 ms below.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno7(MainActivity12.this);
            }
        });
        //ADS BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the inner checks only set
        // the same visibility again; with the monthly flag false an ad is requested.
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
        //Presiona continuar el TEST
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //VOLVER A MOSTRAR IMAGEN O EL EJERCICIO GIF
                gifImageView.startAnimation();
                //PARA QUITAR EL MENSAJE PAUSE
                isPaused = false;
                // Both flags are cleared first, otherwise the new timer's first tick would cancel
                // it at once.
                isCanceled = false;
                //CRONOMETRO
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining with 100 ms ticks; for example, paused at 12400 ms,
                // the text shows 12 and progress is 12400 / 350 = 35.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick is how a pause stops the timer;
                            // timeRemaining keeps the value from the last running tick, so up to
                            // one tick interval is lost.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Código a ejecutar después de completar la cuenta regresiva
                        onCountdownFinish();
                    }

                }.start();

                //TEXTO A VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, which finishes before any click
                    // can reach this handler.
                    ttsManager.initQueue(mensaje);
                }
            }
        });
        //PRESIONA PAUSA EL TEST
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No cancel here: isPaused makes the next tick cancel the timer.
                gifImageView.stopAnimation();

                //TEXTO A VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });
        //PRESIONA TAMBIEN ATRAS EL TEST
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the countdown so it can't fire onCountdownFinish after this
                // screen has handed over.
                isPaused = true;
                isCanceled = true;
                //TEXTO A VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(mensaje + ejercicio);
                }
                // Going back leads to Pause_12 and announces the current exercise, while going
                // forward leads to Pause_13 and announces the next one.
                Intent homeIntent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                // finish removes this screen so the back stack doesn't return to a halted
                // exercise; the zero transition swaps screens without animation.
                finish();
            }
        });
        //PRESIONA TAMBIEN ADELANTE EL TEST
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //TEXTO A VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(mensaje + ejercicio);
                }
                Intent homeIntent2 = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(homeIntent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //ABRE EL DIALOGO PERSONALIZADO DE CIERRE
        ImageView closemensaje = findViewById(R.id.buttonClose);
        closemensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; after it is dismissed the timer stays paused
                // until continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //COMPARTIR LA APP
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the exercise like the other actions, then lets the user pick a
                // target app for a plain-text message.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // rotate progress bar 180 degree
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the direction the bar fills, so it drains the other way
        // as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms; with duration 35 the progress divisor is 350, so 35000 ms maps to
        // 100 and 17500 ms to 50.
        long countdownDuration = duration * 1000; // duración en milisegundos

        // Crear el temporizador de cuenta regresiva
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Código a ejecutar después de completar la cuenta regresiva
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays paused
        // until continue is pressed.
        gifImageView.startAnimation();
        // Reuses the continue button's handler, so resuming builds a timer from timeRemaining and
        // also plays its voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume; one already paused by the user
        // or cancelled is left alone, so it stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super isn't called, so back never closes the screen directly; it pauses and asks through
        // the dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CUENTA ATRAS SALIR DEL TEST POR CIERRE DE REPETICIONES
    private void onCountdownFinish() {
        // Empties the bar explicitly rather than relying on the value set by the last tick.
        progressBar.setProgress(0);
        //SONIDO PITO
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle and voice cues are independent switches, both on by default.
            SoundPool.playWhistle(getApplicationContext());
        }
        //TEXTO A VOZ
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(mensaje + ejercicio);
        }
        //INTENTO
        Intent homeIntent2 = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(homeIntent2);
        overridePendingTransition(0, 0);
        finish();
    }

    //PUBLICIDAD
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds and shows a closing confirmation dialog from its constructor; its buttons act on the
     * outer activity's flags and navigation.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back also dismisses it, leaving the countdown paused
            // as the caller set it.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //boton cerrar
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //boton salir
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            //boton continuar
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // cerrar alerta
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Leaving marks the countdown cancelled, opens the Clase10ActivityEntreno11 screen and
            // finishes this one.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class));

                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only closes the dialog; the exercise stays paused until the screen's own
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //VENTANA DE PUBLICIDAD
    private void setUpBottomBanner() {
        // The device id is registered as a test device for this ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The ad view follows the activity lifecycle: resumed here, paused in onPause and
        // destroyed in onDestroy.
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
