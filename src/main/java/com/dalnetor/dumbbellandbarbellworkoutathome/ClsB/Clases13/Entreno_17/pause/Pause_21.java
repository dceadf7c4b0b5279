/*
 * Runs a 60-second rest countdown between two exercises. The countdown shows the remaining seconds
 * and a shrinking progress bar, and at zero it whistles, speaks the next exercise name and opens
 * MainActivity21. The timer callbacks, the buttons and the lifecycle methods share isPaused,
 * isCanceled and timeRemaining: setting either flag makes the running timer cancel itself on its
 * next tick, and the continue button builds a new timer from the last stored remaining time.
 * onStop pauses a running countdown and marks it for resumption, and onStart replays the continue
 * button to restart it. An ad banner loads unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each instance shows one exercise's rest screen, with its name, GIF, description and video id all
 * set in onCreate.
 */
public class Pause_21 extends AppCompatActivity {

    /**
     * Created in onCreate and shared by the timer callbacks and the buttons to queue spoken text.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by every handler that should stop the countdown; onTick reads it and cancels the timer
     * instead of updating the view, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (side buttons, exit in the dialog), so a later tick also
     * cancels rather than redrawing a view that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick; the continue button starts its new timer
     * from this value, so the time left survives a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart can resume it; a
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    private GifImageView gifImageView;

    /**
     * Default shared preferences, holding the "pito" (whistle) and "voz" (speech) switches, both
     * treated as on when unset; subscription flags live in PREF_FILE instead.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;


    /**
     * Private preferences file (mode 0) read and written by the subscription helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // Test device for ads

    /**
     * Opens PREF_FILE through the application context on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor on each call; callers must commit it themselves.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * Reads a subscription flag by its id, giving false when it was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        return getPreferenceObject().getBoolean(subscribeId, false);
    }

    /**
     * Stores a subscription flag with commit, which writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Evitar que el usuario voltee la vista
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Nombre del ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.man_m3_10);
        // Configurar datos para el siguiente ejercicio
        ejercicioName = getResources().getString(R.string.man_m3_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_10);
        // Asset file name loaded below and passed to the detail screen.
        ejercicioGif = "man_m3_10.gif";
        ejercicioVideo = "fPjRfkdWDZc";

        // Set the Nombre Ejercicio
        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        // Mostrar GIF
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF from assets into memory for the view; if the asset cannot be
            // opened the exception is swallowed and the screen shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ícono del número del ejercicio
        ImageView numeroEjercicio = findViewById(R.id.ejer21);
        numeroEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, so only the icon's opaque pixels take the
        // color.
        numeroEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Cambiar las imágenes de las clases
        ImageView imagenClase = findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_b_09);  // muestra imagenes de cada clase

        // Iniciar actividad al mostrar info del ejercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen first stops the GIF and sets isPaused, so the countdown
        // cancels itself and waits for the continue button after the user comes back.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the title, description, GIF name and video id as extras under the keys
                // "titulo", "desc", "gif" and "video".
                Intent TextClase = new Intent(Pause_21.this, DetailActCls.class);
                TextClase.putExtra("titulo", title);
                TextClase.putExtra("desc", desc);
                TextClase.putExtra("gif", gif);
                TextClase.putExtra("video", video);
                startActivity(TextClase);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Hides the banner when the monthly flag is true; when it is false the ad loads whatever
        // the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Wenn der Benutzer sich für ein monatliches Premium-Abonnement (ohne Werbung) angemeldet hat
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Wenn der Benutzer sich für ein halbjährliches Premium-Abonnement (ohne Werbung) angemeldet hat
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Wenn der Benutzer sich für ein jährliches Premium-Abonnement (ohne Werbung) angemeldet hat
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {


        // Anzeige von Werbung
        setUpBottomBanner();
        }


        // Textos de preparacion
        TextView TextPreparate = findViewById(R.id.textPausa);
        TextPreparate.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Set the Countdown Time.
        duration = Integer.parseInt("60");

        // Rotar la ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar 180 degrees so its filled part shrinks from the other side as progress
        // falls.
        progressBar.setRotation(180);

        // Texto del temporizador
        textView = (TextView) findViewById(R.id.timer);

        // Configurar voz para ejercicios
        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts, because the timer's onFinish queues
        // text on it.
        ttsManager.init(Pause_21.this);


        // Tiempo de cuenta regresiva en milisegundos
        final long timerDuration = duration * 1000;

        // Información de la clase
        final ImageView buttonYoutube = findViewById(R.id.buttonInfoClases);
        // Opening the class info dialog pauses the countdown and GIF in the same way as the info
        // panel.
        buttonYoutube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno10(Pause_21.this);
            }
        });

        // Start the countdown timer
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            // With duration 60 the timer starts at 60000 ms, and the first countdown is created
            // with 100 as its tick interval.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts the remaining time to a 0–100 scale: 60000 / (60 * 10) = 100 at the
                    // start, 30000 / 600 = 50 halfway, 0 at the end.
                    int progress = (int) (millisUntilFinished /  (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on active ticks, so after a pause it holds the value from just
                    // before the flag was set.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state stops this timer here; the view keeps the last
                    // shown seconds and progress.
                    cancel();
                }
            }

            // Whistle first, then the spoken name of the next exercise, each only when its
            // preference switch is on.
            public void onFinish() {
                // Sonido de pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Texto del siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String inicio_ejercicio = ejercicioName;
                    ttsManager.initQueue(inicio_ejercicio);
                }

                progressBar.setProgress(0);
                // Siguiente ejercicio
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        // Boton de cerrar rutina
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created with this activity as its context; its close and continue
                // buttons only dismiss it, so the countdown stays paused until the continue button
                // on the screen is pressed.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Intent activity to share a text
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing before the chooser opens keeps the countdown from running out while the
                // user is sharing.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Boton de continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio para indicar que debe continuar el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                // Reproducir GIF
                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, because its onTick would
                // cancel it at once if either were still set.
                isPaused = false;
                isCanceled = false;

                // Obtener el tiempo restante de la cuenta regresiva
                long remainingTime = timeRemaining;

                // A fresh timer picks up from the stored remaining time. The earlier one is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, for example 42350 ms after a pause at 42 s shown; the
                // progress still divides by duration * 10, so the bar continues from 70 and not
                // from 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished /  (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this one plays the whistle only when "pito" is on and
                    // announces the next exercise only when "voz" is on.
                    public void onFinish() {
                        // Siguiente ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio1Name = ejercicioName;
                            ttsManager.initQueue(ejercicio1Name);
                        }

                        progressBar.setProgress(0);

                        // Siguiente ejercicio
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Boton de pausar
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself at its next tick and the
                // remaining time stays in timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;

                // Audio para indicar pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
            }
        });


        // Ir hacia el ejercicio de la izquierda
        ImageView buttonIzquierda = findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick still pending cancels the timer before this
                // activity closes.
                isPaused = true;
                isCanceled = true;

                // Texto del ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioLeft = ejercicio0Name;
                    ttsManager.initQueue(ejercicioLeft);
                }

                // Ejercicio anterior
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses plain finish, so activities below this one in the
                // task stay open.
                finish(); // Cerrar la actividad actual
            }
        });


        // Ir hacia el ejercicio de la derecha
        ImageView buttonDerecha = findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but it announces and opens the next exercise,
                // MainActivity21.
                isPaused = true;
                isCanceled = true;

                // Texto del siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioRight = ejercicioName;
                    ttsManager.initQueue(ejercicioRight);
                }

                // Siguiente ejercicio
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every visible start; the countdown resumes only when onStop
        // interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's handler, so resuming also speaks the continue
            // phrase when "voz" is on and replaces the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resumption; one
        // already paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because the timer would not see isPaused until its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the same exit dialog as the close button and pauses the countdown and
        // GIF.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Mostrar Anuncios
    private void setUpBottomBanner() {
        // Builds the ad request with the DEVICE_ID constant as a test device, then loads it into
        // the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // Forwards the lifecycle to the banner; the null check covers a call made before onCreate
        // has assigned it.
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
     * Builds and shows an exit confirmation on construction; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes the dialog the same way as
            // its close button, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so a tick still pending cancels the timer
                    // instead of updating this screen.
                    isCanceled = true;
                    finish();
                    // The class overview is started after finish has been called on this activity,
                    // so it replaces the rest screen.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno17.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog is shown only after all three buttons have their listeners.
            dialog.show();
        }
    }
}
