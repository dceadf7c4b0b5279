/*
 * Runs a 60-second rest countdown before an exercise. It shows that exercise's title and looping
 * GIF and counts down on a text view and a progress bar. When the time runs out it plays a
 * whistle, speaks the exercise name and opens MainActivity7. Pausing works through the shared
 * isPaused and isCanceled flags, which each running timer checks on every tick before cancelling
 * itself; the remaining time saved in timeRemaining lets the continue button build a fresh timer.
 * onStop and onStart use resumeOnStart to halt a running countdown while the screen is hidden and
 * resume it afterwards, while other buttons step back to MainActivity6, skip ahead to
 * MainActivity7 or open a close dialog that leaves for Clase12ActivityEntreno13. A bottom banner
 * ad is requested only when none of three subscription flags is set in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Animated preview of the exercise; stopped by every pause, dialog or share action and
     * restarted by onStart and the continue button.
     */
    private GifImageView gifImageView;

    /**
     * Name spoken when stepping back to the previous exercise, read from a string resource in
     * onCreate.
     */
    String ejercicio0Name;
    /**
     * Shown as the title, passed to the detail screen and spoken when the rest ends or the user
     * skips ahead.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset path opened in onCreate for the GIF and, like the video id below, also handed to the
     * detail screen as an extra.
     */
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Speech helper set up in onCreate; every prompt goes through it, and only when the "voz"
     * preference is on.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    /**
     * Rest length in seconds, 60; also the divisor that scales the remaining time into the bar's 0
     * to 100 range.
     */
    private int duration;
    private TextView textView;
    /**
     * Default preferences holding the "pito" whistle and "voz" voice switches, always read with
     * true as the fallback, so a missing key counts as on.
     */
    private SharedPreferences sharedPref;

    /**
     * Set by the pause, info, share, close and back actions; a running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen on purpose; like isPaused it stops the timer, and it
     * keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Millisecond count from the last tick that ran; the continue button uses it as the length of
     * the timer it builds.
     */
    private long timeRemaining = 0;
    /**
     * Current timer; the continue button cancels it and replaces it with a new instance each time
     * it is pressed.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, so onStart resumes a countdown that
     * went to the background, not one the user paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Private preferences file for the subscription flags, separate from the default preferences
     * that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE, so the file belongs to this app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a user with no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously on the calling thread and returns whether it succeeded; that
     * result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Locking portrait means rotation does not recreate the activity, which would run onCreate
        // again and restart the full countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        Resources res = getResources();
        //Obtenemos el valor de un recurso string sin formato
        ejercicio0Name = res.getString(R.string.barra_m1_7);
        ejercicioName = res.getString(R.string.man_m1_16);
        ejercicioDesc = res.getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";

        // Título del Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // The whole GIF is read into memory because the view takes raw bytes; if the asset cannot
        // be opened or read, the exception is swallowed and the view stays empty while the
        // countdown runs as usual.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Progreso Ejercicio
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces all its colours with the red colour resource.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen de Fondo
        ImageView executingImageView = findViewById(R.id.image);
        executingImageView.setImageResource(R.drawable.clases_b_09);

        //Variables para pasar a Activity Info
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        //Info Ejercicio
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer cancels on its next tick; onStop
        // then finds isPaused already set and arranges no resume, so on return the countdown stays
        // stopped until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });

        //AdBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //If user is already subscribed, there is no need for ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE); //Ocultar anuncio si es suscriptor
        } else {
            // Any one of the three subscription flags hides the banner; an ad is requested only
            // when all three read false.
            setUpBottomBanner();
        }

        //Instrucciones
        TextView instrucciones = findViewById(R.id.textPausa);
        instrucciones.setText(R.string.preparate);

        // Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Pausa
        duration = Integer.parseInt("60");

        // Actualizar Barra de Progreso
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips the direction it fills, so it visibly empties as
        // progress falls from 100 toward 0.
        progressBar.setRotation(180);

        //Actualizar Tiempo
        textView = findViewById(R.id.timer);

        // Habla
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Pausa
        long durationInMillis = duration * 1000;

        // Cuadro de Información
        // Obtener una referencia al botón de información.
        ImageView buttonInfoPausa = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before constructing the info dialog with this
        // activity; nothing resumes the timer until the continue button is pressed.
        buttonInfoPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 dialogInfo = new DialogInfoClase9Entreno5(Pause_7.this);
            }
        });

        // Temporizador de la pausa.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // The flags are only checked here, so a pause takes effect at the next tick rather
                // than at once, and timeRemaining keeps the value of the last tick that ran.
                if(isPaused || isCanceled) {
                    // Si el usuario pausó o cerró el ejercicio, el temporizador se cancela.
                    cancel();
                } else {
                    // Actualiza el texto de la TextView con el tiempo restante en segundos.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Convierte los milisegundos en centésimas de segundo y calcula el progreso.
                    int seconds = (int)(millisUntilFinished / 10);
                    // Progress is remaining centiseconds divided by duration: with 30000 ms left,
                    // 3000 * 100 / 6000 = 50, and with 60000 ms left it is 100.
                    int currentProgress = (seconds * 100) / (duration * 100);

                    // Actualiza el progreso de la barra de progreso.
                    progressBar.setProgress(currentProgress);

                    // Guarda el tiempo restante en una variable global para poder utilizarla en el botón "Continuar".
                    timeRemaining = millisUntilFinished;
                }
            }

            // End of rest: optional whistle and spoken exercise name, an empty bar, then
            // MainActivity7 with no transition animation; finishAffinity finishes this activity
            // and those below it in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio2 = ejercicioName;
                    ttsManager.initQueue(ejercicio2);
                }
                progressBar.setProgress(0);
                Intent intent1 = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        // Later code replaces this instance through the countDownTimer field, so that field always
        // refers to the newest timer.
        countDownTimer.start();

        // Obtener referencia a los botones de cerrar, compartir, detener, continuar, retroceder y avanzar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        ImageView buttonPausa = findViewById(R.id.pausa);
        ImageView buttonContinuar = findViewById(R.id.continuar);
        ImageView buttonRetroceder = findViewById(R.id.left);
        ImageView buttonAvanzar = findViewById(R.id.right);

        // Dialogo para cerrar el ejercicio
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself when constructed; the countdown is paused here and stays
                // paused if the dialog is simply dismissed.
                Pause_7.DialogCerrarRutina dialogCerrarRutina = new Pause_7.DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir Aplicación
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown as well; it resumes only through the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareMessage= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Botón de continuar
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume prompt is queued before the new timer is built.
                if (sharedPref.getBoolean("voz",true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it again.
                isPaused = false;
                isCanceled = false;
                // Obtener el tiempo restante guardado anteriormente.
                long timeRemainingInMillis = timeRemaining;

                // Reiniciar el temporizador con el tiempo restante.
                if (countDownTimer != null) {
                    // The old timer is cancelled before the field is overwritten, since afterwards
                    // nothing refers to it.
                    countDownTimer.cancel();
                }
                // Repeats the onCreate timer but starts from the saved remaining time; progress
                // still divides by the full duration, so resuming at 30000 ms shows 50, not 100.
                countDownTimer = new CountDownTimer(timeRemainingInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Si el usuario pausó o cerró el ejercicio, el temporizador se cancela.
                            cancel();
                        } else {
                            // Actualiza el texto de la TextView con el tiempo restante en segundos.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Convierte los milisegundos en centésimas de segundo y calcula el progreso.
                            int seconds = (int) (millisUntilFinished / 10);
                            int currentProgress = (seconds * 100) / (duration * 100);

                            // Actualiza el progreso de la barra de progreso.
                            progressBar.setProgress(currentProgress);

                            // Guarda el tiempo restante en una variable global para poder utilizarla en el botón "Continuar".
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end-of-rest sequence as the first timer; a change to one needs the same
                    // change in the other.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            String ejercicio2 = ejercicioName;
                            ttsManager.initQueue(ejercicio2);
                        }

                        progressBar.setProgress(0);
                        Intent intent1 = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        // Obtener una referencia al botón "Pausar".
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, leaving
                // timeRemaining at that tick's value for the continue button.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Obtener una referencia al botón "Ejercicio Anterior".
        buttonRetroceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set first so the timer stops at its next tick and onStop arranges
                // no resume once the next activity covers this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent intent1 = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish() closes only this activity.
                finish();
            }
        });

        // Obtener una referencia al botón "siguiente ejercicio".
        buttonAvanzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicios = ejercicioName;
                    ttsManager.initQueue(ejercicios);
                }
                Intent intent1 = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // Goes to MainActivity7 at once, the same screen the countdown would open when it
                // ends.
                finish();
            }
        });

    }

    // Clase para crear un Dialog para cerrar el ejercicio.
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown entirely in this constructor, so creating an instance is
         * enough to display it; being cancelable, it can also be dismissed by back or by tapping
         * outside it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Boton para cerrar el Dialog.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Boton para salir del ejercicio
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so any tick still arriving cancels the
                    // timer; the intent uses the application context but is started by this
                    // activity.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno13.class));
                }
            });

            //Boton para Continuar el ejercicio.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // main continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first launch, where it only restarts the GIF; the timer is resumed only
        // when onStop flagged it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its code path: it clears the flags, speaks the
            // resume prompt if voice is on, and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused here; one the user already paused or
        // left is not touched, so onStart will not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same close dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Ad Banner
    private void setUpBottomBanner() {

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load Ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener to listen for ad events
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
        if (mBottomBanner != null) {
            // Passes the activity's resume on to the ad view, which happens even when the banner
            // was hidden for subscribers.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Passes the activity's pause on to the ad view.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
