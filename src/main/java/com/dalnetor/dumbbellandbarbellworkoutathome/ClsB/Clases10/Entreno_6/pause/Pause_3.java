/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name and
 * looping GIF, and then opens MainActivity3. onCreate builds the screen and starts a timer that
 * ticks every 100 ms. The click handlers, the timer callbacks and the lifecycle methods all share
 * the isPaused, isCanceled, timeRemaining and resumeOnStart fields. Pausing only raises a flag,
 * and the running timer stops itself on its next tick; resuming builds a new timer from
 * timeRemaining. onStop halts a running countdown and onStart resumes it through the continue
 * button's own handler.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

        /**
         * Subscription flags are kept in this named file, apart from the default preferences that
         * later supply the "pito" and "voz" switches.
         */
        public static final String PREF_FILE = "MyPrfDB";
        private AdView mBottomBanner;
        /**
         * Used only in setUpBottomBanner, where it is passed to addTestDevice on the ad request
         * builder.
         */
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        private GifImageView gifImageView;
        /**
         * Spoken when moving to the previous exercise; onCreate sets it from the same string
         * resource as ejercicioName, so back and forward announce the same text.
         */
        String ejercicio0Name;
        String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
        private SharedPreferences sharedPref;
        private TextView textView;
        private ProgressBar progressBar;
        /**
         * Created and initialised in onCreate; every voice prompt on this screen goes through its
         * initQueue method.
         */
        private TTSManager ttsManager = null;
        /**
         * Length of the rest in seconds; it is also the divisor base for the progress value, so a
         * resumed timer is still scaled against the full 60 seconds.
         */
        private int duration;
        private boolean isPaused = false; // Variable para indicar si se ha pausado el CountDownTimer
        private boolean isCanceled = false; // Variable para indicar si el CountDownTimer ha sido cancelado
        private long timeRemaining = 0; // Variable para almacenar el tiempo restante en milisegundos
        private CountDownTimer countDownTimer;
        /**
         * Set only by onStop when it interrupts a running countdown, and cleared by onStart when
         * it consumes it.
         */
        private boolean resumeOnStart = false;

        // Main Code SharedPrefs Subs
        private SharedPreferences getPreferenceObject() {
            // Mode 0 is MODE_PRIVATE; the application context reaches the same file whichever
            // activity asks.
            return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }

        private SharedPreferences.Editor getPreferenceEditObject() {
            SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
            return pref.edit();
        }

        /**
         * Returns false when the key was never stored, so a device with no saved flag counts as
         * unsubscribed and gets the banner.
         */
        public boolean getSubscribeItemValueFromPref(String key) {
            return getPreferenceObject().getBoolean(key, false);
        }

        public void saveSubscribeItemValueToPref(String key, boolean val) {
            // commit writes synchronously and returns a success flag, which is not read here.
            getPreferenceEditObject().putBoolean(key, val).commit();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Define la orientación en portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Establece el content del layout
            setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

            // Fixed values for this screen: the name is shown, spoken when the rest ends and
            // passed to the detail screen along with the description, GIF asset and video id.
            ejercicio0Name = getResources().getString(R.string.man_m2_1);
            ejercicioName = getResources().getString(R.string.man_m2_1);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
            ejercicioGif = "man_m2_1.gif";
            ejercicioVideo = "EsdA3JnQwq8";

            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
            // The asset is read fully into a byte array before the view gets it; an IOException is
            // caught with no action, so the screen still builds, just without the animation.
            try {
                InputStream myGif = getAssets().open(ejercicioGif);
                byte[] myGifBytes = IOUtils.toByteArray(myGif);
                gifImageView.setBytes(myGifBytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
            }

            ImageView ejer3 = findViewById(R.id.ejer3);
            ejer3.setImageResource(R.drawable.ic_ejercicios);
            ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView imageView = findViewById(R.id.image);
            imageView.setImageResource(R.drawable.clases_b_09);

            // Variables para el DetailActCls()
            String titulo2 = ejercicioName;
            // Local copies are captured by the anonymous listener below, which Java only allows
            // for effectively final locals.
            String desc = ejercicioDesc;
            String gif = ejercicioGif;
            String video = ejercicioVideo;

            // Iniciar DetailAct al hacer click
            LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Only the flag is set here; the timer stops on its next tick. Because onStop
                    // then sees isPaused true, resumeOnStart is not set, and on return the
                    // countdown stays paused until continuar is pressed.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                    intent.putExtra("titulo", titulo2);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });

            // Anuncios Banner
            mBottomBanner = findViewById(R.id.av_bottom_banner);

            // Anuncios y Suscripciones In_App
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                // Any one of the three subscription flags hides the banner; the final else is the
                // only path that requests an ad.
                mBottomBanner.setVisibility(View.GONE);
            } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                // Show or setup ad here
                setUpBottomBanner();
            }

            // Colocar el texto en los componentes TextView
            TextView textPausa = findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

            // Utilizamos variable "sharedPref"
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Convertimos la duracion a integer para calcular
            duration = Integer.parseInt("60");

            // Obtener referencia al componente ProgressBar y girarlo
            progressBar = findViewById(R.id.progressBar);
            // Turning the bar by 180 degrees makes it draw from the opposite side as its value
            // shrinks.
            progressBar.setRotation(180.0f);

            // Obtener referencia al componente TextView
            textView = findViewById(R.id.timer);

            // Inicializacion de Voz
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // Duracion en milisegundos
            long milisegundos = duration * 1000;

            // Dialogo para Disparador Icono Informacion
            ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opening the info dialog pauses like the other overlays: the flag halts the
                    // timer on its next tick and nothing here clears it.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    DialogInfoClase9Entreno2 dialog = new DialogInfoClase9Entreno2(Pause_3.this);

                }
            });

            // Temporizador de cuenta regresiva
            countDownTimer = new CountDownTimer(milisegundos, 100) {

                // Metodo para mostrar cada tick
                @Override
                public void onTick(long millisUntilFinished) {

                    // While paused or canceled the views are left untouched and this timer cancels
                    // itself, so a pause takes effect within one 100 ms tick and timeRemaining
                    // keeps the last running value for continuar to use.
                    if (!isPaused && !isCanceled ) {
                        // Mostramos los segundos restantes
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Actualizamos el item Progressbar
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        // The divisor is duration * 10 = 600, so 60000 ms gives 100, 30000 ms
                        // gives 50 and anything under 600 ms gives 0; the label shows whole
                        // seconds, e.g. 59999 ms reads 59.
                        progressBar.setProgress(progress);

                        // Almacenar el tiempo restante en milisegundos
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }

                }

                // Metodo ejecutar despues que termina
                @Override
                public void onFinish() {

                    // Both the whistle and voice switches default to true when the user never set
                    // them.
                    if (sharedPref.getBoolean("pito", true)){
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    if (sharedPref.getBoolean("voz", true)){
                        // Nombre del ejercicio
                        String textoTextView = ejercicioName;

                        // Decir el nombre del ejercicio
                        ttsManager.initQueue(textoTextView);
                    }

                    // Actualizamos el item Progressbar
                    progressBar.setProgress(0);

                    // Siguiente ejercicio
                    Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(intent);
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, so back from the next exercise cannot return here; the manual left
                    // and right buttons only call finish.
                    overridePendingTransition(0, 0); // Define una transición vacía
                    finishAffinity(); // Finaliza la actividad actual y cierra todas las actividades relacionadas
                }

            // Inicia la cuenta regresiva
            }.start();

            // Cosas de los botones
            // Dialog Cerrar Rutina
            ImageView buttonCerrar = findViewById(R.id.buttonClose);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog shows itself from its constructor; isPaused stops the countdown,
                    // and neither dialog button that dismisses it clears the flag.
                    DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);

                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            // Compartir
            ImageView buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    // Sharing pauses too, so the countdown does not run out while the chooser is
                    // open.
                    isPaused = true;

                    // Crear un intento nuevo para compartir información
                    Intent intent_share = new Intent(Intent.ACTION_SEND);
                    // A plain-text send is offered through the system chooser with a fixed English
                    // title.
                    intent_share.setType("text/plain");
                    String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    intent_share.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(intent_share, "Share with"));
                }
            });

            // Continuar
            ImageView continuar = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Mensaje de voz
                    if (sharedPref.getBoolean("voz", true)){
                        // Obtener el texto mediante el ID del recurso
                        String textoTextView = getResources().getString(R.string.sn_weiter);

                        // Decir el texto
                        ttsManager.initQueue(textoTextView);
                    }

                    // Both flags are reset before the new timer starts so its first tick is not
                    // treated as paused; onStart also reaches this code through performClick.
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Leer el tiempo restante del temporizador anterior
                    long tiempoRestante = timeRemaining;

                    // Temporizador de cuenta regresiva con el tiempo restante
                    if (countDownTimer != null) {
                        // The old timer is cancelled first so that only the new one is meant to
                        // update the views and reach onFinish.
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(tiempoRestante, 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                            if (!isPaused && !isCanceled ) {
                                // Mostramos los segundos restantes
                                textView.setText(String.valueOf(millisUntilFinished / 1000));

                                // Actualizamos el item Progressbar
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                // Still scaled by the original duration, so 42300 ms gives 42300 /
                                // 600 = 70 and the bar continues from where it stopped.
                                progressBar.setProgress(progress);

                                // Almacenar el tiempo restante en milisegundos
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }

                        }

                        // Same steps as the first timer's onFinish: whistle and voice by their
                        // switches, then the jump to MainActivity3 with the task cleared.
                        @Override
                        public void onFinish() {

                            // Nombre del ejercicio
                            String textoTextView = ejercicioName;

                            // Decir el texto mediante TTSManager
                            if (sharedPref.getBoolean("pito", true)){
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                ttsManager.initQueue(textoTextView);
                            }

                            // Actualizamos el item Progressbar
                            progressBar.setProgress(0);

                            // Siguiente ejercicio
                            Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0); // Define una transición vacía
                            finishAffinity(); // Finaliza la actividad actual y cierra todas las actividades relacionadas
                        }

                    }.start();
                }
            });

            // Pausa
            ImageView pausa = findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    // No cancel call is made; the running timer notices the flag and stops itself
                    // on its next tick.
                    isPaused = true;

                    // Mensaje de voz
                    if (sharedPref.getBoolean("voz", true)){
                        // Obtener el texto mediante el ID del recurso
                        String textoTextView = getResources().getString(R.string.sn_pause);

                        // Decir el texto
                        ttsManager.initQueue(textoTextView);
                    }
                }
            });

            // Anterior Ejercicio
            ImageView left = findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting both flags stops the timer and keeps onStop from scheduling a resume
                    // as this screen closes.
                    isPaused = true;
                    isCanceled = true;

                    // Mensaje de voz
                    if (sharedPref.getBoolean("voz", true)){
                        String textoTextView = ejercicio0Name;
                        ttsManager.initQueue(textoTextView);
                    }

                    // Only finish is called, so activities below this one stay on the back stack.
                    Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            // Ejercicio Siguiente
            ImageView right = findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isPaused = true;
                    isCanceled = true;

                    // Mensaje de voz
                    if (sharedPref.getBoolean("voz", true)){
                        String textoTextView = ejercicioName;
                        ttsManager.initQueue(textoTextView);
                    }

                    Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }

        /**
         * Non-static inner class, so its handlers can set isCanceled and call finish and
         * startActivity on this activity; it builds and shows the dialog in its constructor and
         * the instance is never kept.
         */
        private class DialogCerrarRutina {
            private DialogCerrarRutina(Context context) {
                // Caja Salir
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back or a tap outside dismisses it like the close and continue buttons, none of
                // which resume the countdown.
                dialog.setCancelable(true);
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

                        // The opener already set isPaused, and isCanceled now also makes onStop
                        // leave resumeOnStart false as the activity closes.
                        isCanceled = true;

                        // Volver al Inicio
                        finish();
                        startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno6.class));
                    }
                });

                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }

        @Override
        protected void onStart() {
            super.onStart();

            // The animation restarts on every start, even when the countdown stays paused.
            gifImageView.startAnimation();
            if (resumeOnStart) {
                resumeOnStart = false;
                // performClick runs the continuar listener, so the resume prompt is spoken and a
                // new timer starts from timeRemaining.
                findViewById(R.id.continuar).performClick();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Only a countdown that is still running is stopped and marked for resume; a pause the
            // user chose stays in place after returning.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                countDownTimer.cancel();
            }

            gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {

            // Back does not leave directly; it opens the close dialog and pauses the countdown.
            DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);

            gifImageView.stopAnimation();
            isPaused = true;
        }

        private void setUpBottomBanner() {
            // The request is built with the test-device id before the banner loads it.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();

            mBottomBanner.loadAd(adRequest);
            // The listener is set after loadAd and both callbacks are empty.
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
            // The banner view is looked up in onCreate even when hidden for subscribers, so it is
            // resumed, paused and destroyed either way.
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
