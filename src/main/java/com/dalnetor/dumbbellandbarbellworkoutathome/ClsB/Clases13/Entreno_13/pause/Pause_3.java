/*
 * Shows a 60-second rest countdown before the next exercise, with that exercise's title and
 * looping asset GIF, and opens MainActivity3 when the countdown ends. The isPaused and isCanceled
 * flags are shared by every button, the lifecycle callbacks and the timer callbacks. Buttons only
 * set the flags, and the running timer cancels itself on its next tick. Resuming always builds a
 * new timer that starts from timeRemaining, the value saved by the last tick that ran. A bottom ad
 * banner loads unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set true by any action that should halt the countdown, and cleared only by the continuar
     * handler.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving the screen. Together with isPaused, it makes a still-running timer cancel
     * itself instead of later firing onFinish.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left at the last tick that ran. It stays 0 until the first tick, so a resume
     * before any tick starts a zero-length timer.
     */
    private long timeRemaining = 0; // Tiempo restante para la pausa
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;




    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is MODE_PRIVATE. This file is separate from the default preferences that hold the
     * "pito" and "voz" settings.
     */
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
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait. This also means rotation never recreates the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //ejercicio1-----------------------------------------------------------


        ejercicio0Name = getResources().getString(R.string.man_m2_1);

        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Definicion del Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF comes from the assets folder by file name. If the asset can't be read, the view
        // is left blank and the rest of the screen still works.
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(final IOException ioException) {
            // Sin gif si no se puede leer el recurso
        }

        final ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView info = findViewById(R.id.image);
        info.setImageResource(R.drawable.clases_b_09);

        // Final copies, so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen sets isPaused, so the countdown stops. On return, onStop did
        // not set resumeOnStart, so the countdown stays paused until continuar is tapped.
        final LinearLayout dialogo = findViewById(R.id.info);
        dialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                 isPaused = true; // Indicar que la pausa se ha iniciado
                // Detener el temporizador cuando se abre el cuadro de diálogo
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });
        // Only the monthly flag decides. When it is true the banner is hidden, and the biyearly
        // and yearly checks nested inside change nothing further. When it is false the ad loads
        // whatever the other two flags hold.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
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
        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The parse yields 60, so duration is in seconds and millisInFuture below is 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Gira la barra de progreso 180 grados
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long millisInFuture = duration * 1000;

        // Intervalo de 100 ms
        long countDownInterval = 100;

            // Pauses the countdown and constructs the info dialog. Nothing here resumes the timer.
            final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    DialogInfoClase9Entreno6 dialog = new DialogInfoClase9Entreno6(Pause_3.this);
                }
            });



        // With a 100 ms interval, a 60 s run gives roughly 600 ticks. Each tick rechecks the
        // flags, so a pause takes effect within one interval.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si la pausa se ha iniciado o se ha cancelado
                    // Whole seconds come from integer division, so 59950 ms shows 59. The bar
                    // value is millis/(duration*10), which is millis/600 for 60 s: 60000 gives 100
                    // and 30000 gives 50.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcula la posición de la barra de progreso en base al tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Actualiza la barra de progreso cada 100 ms
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    // Stopping here keeps timeRemaining at the last running tick's value, which
                    // the continuar handler resumes from.
                    cancel(); // Cancelar el temporizador si se ha iniciado la pausa o se ha cancelado
                }
            }

            // Runs only if the timer was never cancelled. The whistle and the spoken exercise name
            // each default to on when their preference is missing.
            public void onFinish() {

                // Suena el pitido cuando termina la cuenta regresiva
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); //sonido
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                final Intent intent3 = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task with
                // the same affinity, so back from MainActivity3 does not return here.
                finishAffinity();
            }
        }.start(); // Inicia el temporizador desde Pause_3



            // The confirmation dialog builds and shows itself in its constructor, and the
            // countdown is paused while it is open.
            final ImageView buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });


            final ImageView buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();

                    isPaused = true;

                    // Sharing pauses the countdown. Returning from the chooser does not resume it,
                    // because onStop saw isPaused already true.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                }
            });

            final ImageView continuar = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resume path, also reached from onStart through performClick. It announces
                    // resuming when voice is on, clears both flags, then restarts the countdown.
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                    gifImageView.startAnimation();
                    isPaused = false; // Restablecer la bandera de pausa
                    isCanceled = false; // Restablecer la bandera de cancelación

                    // Restaurar el contador desde el tiempo guardado
                    long savedTimeRemaining = timeRemaining;
                    // A fresh timer starts from the remaining time. The old one is cancelled first.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The new timer counts down only what was left, but the bar still divides by
                    // duration*10. It therefore continues from where it stopped, for example from
                    // 25 if 15000 ms remained.
                    countDownTimer = new CountDownTimer(savedTimeRemaining, countDownInterval) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) { // Verificar si la pausa se ha iniciado o se ha cancelado
                                textView.setText(String.valueOf(millisUntilFinished / 1000));

                                // Calcula la posición de la barra de progreso en base al tiempo restante
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                // Actualiza la barra de progreso cada 100 ms
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished; // Guardar el tiempo restante nuevamente
                            } else {
                                cancel(); // Cancelar el temporizador si se ha iniciado la pausa o se ha cancelado
                            }
                        }

                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext()); //sonido
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = ejercicioName;
                                ttsManager.initQueue(text);
                            }
                            progressBar.setProgress(0);
                            final Intent intent3 = new Intent(Pause_3.this, MainActivity3.class);
                            startActivity(intent3);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start(); // Reanudar el contador desde el tiempo guardado
                }
            });


            // Pausing only sets the flag, and the current timer object cancels itself on its next
            // tick. Its timeRemaining is kept for continuar.
            final ImageView pausa = findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true; // Indicar que la pausa se ha iniciado

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }
                }
            });


            final ImageView left = findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are set before leaving. The old timer then cancels on its next
                    // tick instead of reaching onFinish and opening MainActivity3 after this
                    // screen is gone.
                    isPaused = true; // Indicar que la pausa se ha iniciado
                    isCanceled = true; // Indicar que se ha cancelado



                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicio0Name;
                        ttsManager.initQueue(text);
                    }


                    // MainActivity2 is opened with finish() rather than finishAffinity, so earlier
                    // activities in the task stay.
                    final Intent intent2 = new Intent(Pause_3.this, MainActivity2.class);

                    startActivity(intent2);
                    overridePendingTransition(0, 0);
                    finish();



                }
            });

            final ImageView right = findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Indicar que la pausa se ha iniciado y se ha cancelado
                    isPaused = true;
                    // Skipping ahead works like the countdown finishing, except that there is no
                    // whistle or bar reset and only this activity is finished.
                    isCanceled = true;



                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }


                    final Intent intent3 = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(intent3);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });




        }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click, so the restart happens once per
        // stop/start cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a running countdown is suspended here. If the user had paused it already, it stays
        // paused after returning. countDownTimer is assigned in onCreate, so it is non-null by the
        // time onStop runs.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never closes the screen directly. It pauses the countdown and
     * asks for confirmation.
     */
    @Override
    public void onBackPressed() {

            DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
            gifImageView.stopAnimation();
            isPaused = true;

    }



    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Inicializar Ads
    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device. The listener callbacks are empty,
        // so load results have no effect on this screen.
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

        // Forwards the activity lifecycle to the banner. The null checks guard the case where
        // findViewById found no banner view.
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


    /**
     * A throwaway wrapper: the constructor creates, wires and shows the dialog, and the instance
     * itself is never used afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen canceled so that the paused timer cannot resume. It then
                    // finishes and opens the workout screen Clase13ActivityEntreno13.
                    isCanceled = true; // Indicar que se ha cancelado
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno13.class));
                }
            });

            // Dismissing leaves isPaused true, so the countdown stays stopped until the continuar
            // control on the screen is tapped.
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
