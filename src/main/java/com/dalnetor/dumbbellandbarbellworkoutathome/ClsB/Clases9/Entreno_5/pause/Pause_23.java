/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing the exercise
 * title, an animated GIF from assets, a draining progress bar and the seconds left. A
 * CountDownTimer polls the shared isPaused and isCanceled flags on every tick and cancels itself
 * when either is set. The continue button rebuilds the timer from the saved timeRemaining. When a
 * timer finishes, it optionally whistles and speaks the exercise name, then opens MainActivity23.
 * Left and right buttons jump to MainActivity22 or MainActivity23, and a close dialog returns to
 * Clase9ActivityEntreno5. A bottom ad banner is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
  //region Variables
    private GifImageView gifImageView;

    /**
     * Rotated 180 degrees in onCreate, so as its progress falls from 100 to 0 the bar empties from
     * the opposite side.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Full countdown length in seconds. It also scales the progress bar, even when a resumed timer
     * starts from less than the full length.
     */
    private int duration;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when the left button goes back to the previous exercise.
     */
    String ejercicio0Name;

    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the rest. The running timer is not cancelled directly;
     * it cancels itself on its next tick once it sees this flag.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; continuing uses it as the length of
     * the new timer.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a fresh instance each time the continue button runs, so onStop always cancels
     * the most recent timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it; a
     * user-paused countdown stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Registered with each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //endregion

    //region SharedPreferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags, apart from the
     * default preferences that hold the "pito" and "voz" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * A missing key reads as false, so a device with no stored subscription counts as not
     * subscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(itemKey, false);
    }

    /**
     * commit() writes synchronously before returning, so a later read sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemKey, value);
        editor.commit( );
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The countdown starts inside onCreate, so the text, progress bar and TTS views it touches
        // are all looked up before the timer is created.
        super.onCreate(savedInstanceState);

        //region Pantalla siempre portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        //endregion

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //region String array
        ejercicio0Name = getResources().getString(R.string.barra_m8_2);
        // Here the current exercise and the "previous" exercise spoken by the left button use the
        // same string resource.
        ejercicioName = getResources().getString(R.string.barra_m8_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif = "barra_m8_2.gif";
        ejercicioVideo = "ePEQpEVbALU";
        //endregion

        //region Titulo del ejercicio a hacer
        TextView textViewNameExercc = findViewById(R.id.titulo);
        textViewNameExercc.setText(ejercicioName);
        //endregion

        //region GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. If opening or reading fails, the
        // exception is ignored, the view stays without animation and setup continues.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            // Convert the InputStream into a byte[]
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }
        //endregion

        //region Icono pantalla
        ImageView ic_ejercicios = findViewById(R.id.ejer23);
        ic_ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ic_ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageClases =  findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_b_09);
        //endregion

        //region Detalles Actividad Cls
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it only resumes when the user presses
        // continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent a = new Intent(Pause_23.this, DetailActCls.class);
                a.putExtra("titulo", titulo);
                a.putExtra("desc", desc);
                a.putExtra("gif", gif);
                a.putExtra("video", video);
                startActivity(a);
            }
        });
        //endregion

        //region Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true;
        // otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }
        //endregion

        //region Textos y basicos antes entrenamiento
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 s gives 60000 ms, ticking every 100 ms.
        long millisInFuture = duration *1000;
        int countDownInterval = 100;
        //endregion

        //region Información ejer Clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's constructor builds and shows it; the countdown stays paused after
                // the dialog closes.
                new DialogInfoClase9Entreno5(Pause_23.this);
            }
        });
        //endregion

        //region Tiempo antes entrenamiento
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval ) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualiza TextView con tiempo faltante en segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration*10 maps the remaining milliseconds onto 0–100. For
                    // example, 45000 / (60*10) = 75, and 300 / 600 = 0.
                    int total = (int) (millisUntilFinished / (duration * 10));

                    // Actualiza ProgressBar
                    progressBar.setProgress(Integer.valueOf(total));

                    // dondes squeda faltante
                    timeRemaining = millisUntilFinished;
                } else {
                    // detiene temporizador si lo ponen en pausa o se cancela
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // El contador ha terminado de contar
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Restablece progreso barra
                progressBar.setProgress(0);

                // Abre el siguiente ejercicio
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it that share its affinity, so going
                // back after the next exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();
        //endregion

        //region Botón Cerrar
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears first, then the countdown is paused; the paused flag takes
                // effect at the next 100 ms tick.
                new DialogCerrarRutina(Pause_23.this);

                gifImageView.stopAnimation();
                isPaused = true; }
        });
        //endregion

        //region Enviar a otra APP para compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the rest period. Because isPaused is already true, onStop will
                // not set resumeOnStart, so the countdown stays paused on return.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent,"Share with");
                startActivity(shareIntent);
            }
        });
        //endregion

        //region Botón Continuar durante pausa
        ImageView continuar = findViewById(R.id.continuar);
        // Also triggered by onStart after the app returns from the background. In that case it
        // announces the resume by voice too when "voz" is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Voz TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Reanuda temporizador con el tiempo faltante
                if (countDownTimer != null) {
                    // Cancels any timer still running, so a press while not paused cannot leave
                    // two timers counting at once.
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time but keeps duration at 60 for scaling, so
                // 25000 ms left shows 25 s and progress 41, continuing the bar where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int total = (int) (millisUntilFinished / (duration * 10));

                            // Actualiza Progressbar
                            progressBar.setProgress(Integer.valueOf(total));

                            // Actualiza tiempo faltante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancele el temporizador si se presiona Pausa o se cancela
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {
                        // El temporizador ha finalizado
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio =  ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //endregion

        //region pausar entrenamiento
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only raises the flag; the timer notices at its next tick and cancels itself,
                // leaving timeRemaining at its last value.
                gifImageView.stopAnimation();
                isPaused = true;

                //region Sonidos actividad
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                //endregion
            }
        });
        //endregion

        //region Botón Izquierda
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled is set as well, so a tick arriving before this activity finishes
                // cancels the timer instead of updating views.
                isPaused = true;
                isCanceled = true;

                //region Voz ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String anteriorEj = ejercicio0Name;
                    ttsManager.initQueue(anteriorEj);
                }
                //endregion

                Intent izquierda = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(izquierda);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion

        //region Botón Derecha
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the rest period and opens the next exercise at once. Unlike
                // onFinish, it calls finish() rather than finishAffinity().
                isPaused = true;
                isCanceled = true;

                //region Voz ejercicio siguiente
                if (sharedPref.getBoolean("voz", true)) {
                    String anteriorEj = ejercicioName;
                    ttsManager.initQueue(anteriorEj);
                }
                //endregion


                Intent derecha = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(derecha);

                overridePendingTransition(0, 0);
                finish(); }
        });
        //endregion
    }//final onCreate


    //region OnStart
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown is still paused by the user.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining; the
            // flag is cleared first so each background trip resumes once.
            findViewById(R.id.continuar).performClick();
        }
    }
    //endregion

    //region onStop
    @Override
    protected void onStop() {
        super.onStop();
        // Only an actively running countdown is paused here and marked for resuming. One that the
        // user already paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //endregion

    //region Back button de smarthone
    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the same confirmation dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //endregion

    //region Diálogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Used only for its constructor, which builds the dialog, wires its three buttons and
         * shows it; no reference to the instance is kept.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //region Botón Salir sin hacer nada
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //endregion

            //region Botón Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so that no pending tick or finish moves on to
                    // the next exercise, then returns to the workout screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno5.class));
                }
            });
            //endregion

            //region Botón Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog without resuming; the user still has to press the continue
                    // button to restart the countdown.
                    dialog.dismiss();
                }
            });
            //endregion

            //region Mostrar cuadro y botones
            dialog.show();
            //endregion
        }
    }
    //endregion

    //region Anuncio al fondo
    private void setUpBottomBanner() {
        // Called only when no subscription flag is set. It loads one request for the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are left empty, so loading and closing an ad have no effect on the
        // countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do nothing

            }

            @Override
            public void onAdClosed() {
                // Do nothing

            }
        });
    }
    //endregion

    //region Anuncios del fondo
    @Override public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the AdView. The null check covers a layout that has no
        // banner view.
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
    //endregion
}
