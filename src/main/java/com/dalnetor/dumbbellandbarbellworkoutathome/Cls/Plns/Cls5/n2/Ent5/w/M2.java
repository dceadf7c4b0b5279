/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, a GIF loaded
 * from assets and a 45-second countdown with a progress bar, and opens P3 when the count reaches
 * zero, or P2 or P3 from the arrow buttons. Pausing works through the shared isPaused and
 * isCanceled flags: the running timer checks them on each tick and cancels itself, and resuming
 * builds a new timer from the saved timeRemaining. onStop and onStart use resumeOnStart to stop
 * and restart a running countdown when the screen leaves and returns to the foreground. Voice and
 * whistle cues follow the default-preference keys "voz" and "pito", and a bottom ad banner loads
 * unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "voz" (spoken cues) and "pito" (end whistle) switches,
     * both treated as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the first timer's length and the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; a timer that sees it on its next tick
     * cancels itself instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the finish button, so the timer stops
     * updating; continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running timer while it was not paused; continuar starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Shared preference file holding subscription state
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return settings.edit();
    }

    /**
     * Returns false for a key that was never stored, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyName) {
        return getPreferenceObject().getBoolean(keyName, false);
    }

    public void saveSubscribeItemValueToPref(String keyName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so a later read in this process already sees the new
        // value.
        editor.putBoolean(keyName, value).commit();
    }

    private AdView mBottomBanner; // Bottom Banner


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Block orientation change
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is not restarted when this dialog closes; only the continuar button
                // restarts it.
                new DialogInfoClases5Nivel2Entreno5(M2.this);
            }
        });

        // Ejercicios
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name; the same string is passed to DetailActCls under the "gif" extra.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);


        // Imagen de área trabajada
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        // Titulo de la actividad
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        // GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView.setBytes; if the asset cannot be
            // opened, the exception is swallowed and the view stays without a GIF while the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Imagen de implemento
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        // Abrir DetailActCls
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF file name and video id
                // as string extras under the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(M2.this,
                        DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Asignamos los valores de tiempo en segundos
        duration = Integer.parseInt("45");

        // Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads; the biyearly and yearly checks
        // run only when it is already hidden, so a user with only those flags still gets
        // setUpBottomBanner.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar CountDownTimer
                long timeRemaining = M2.this.timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer so two timers never tick against the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar TextView con el tiempo restante en segundos
                            long timeRemainingInSeconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(timeRemainingInSeconds));

                            // Calcular el progreso basado en el tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Actualizar ProgressBar
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            M2.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or exit seen on a tick stops this timer; timeRemaining keeps
                            // the value from the last tick before the flag was set.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Countdown finished, move to the next activity
                        onCountdownFinish();
                    }
                };

                // Reanudar CountDownTimer
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.sn_weiter);
                    // ttsManager is set later in onCreate, but this listener only runs after
                    // onCreate has returned, so it is never null here.
                    ttsManager.initQueue(initQueue);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Anunciar la pausa por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initQueue);
                }

                // The timer keeps running until its next tick, at most 100 ms later, sees this
                // flag and cancels itself.
                isPaused = true;
            }
        });

        //Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the timer cancels on its next tick and cannot reach
                // onFinish while the next screen opens.
                isCanceled = true;

                // Reproducir voz
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.pausa);
                    // Speaks the pausa string followed by this exercise's name before going back
                    // to P2.
                    ttsManager.initQueue(initQueue + ejercicioName);
                }

                // Iniciar la actividad anterior
                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                // Zero animations make the move between exercise screens appear instant.
                overridePendingTransition(0, 0);
                // Finishing keeps the back stack from filling up with exercise screens.
                finish();
            }
        });

        //Siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Reproducir voz
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.pausa);
                    // Speaks the pausa string followed by the next exercise's name, the same cue
                    // onCountdownFinish gives.
                    ttsManager.initQueue(initQueue + ejercicioNext);
                }

                // Iniciar la actividad siguiente
                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the pause flag is set; both happen on the UI thread,
                // so no tick can run between them.
                new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Sends plain text through the system chooser; the countdown stays paused when the
                // user returns.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        // Inicializar el ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Half a turn flips the bar, so it is drawn mirrored as its progress falls toward zero.
        progressBar.setRotation(180);

        // Inicializar el TextView y el CountDownTimer
        textView = findViewById(R.id.timer);

        // Inicializar TTS solo una vez
        ttsManager = new TTSManager();
        // A single TTSManager serves every spoken cue on this screen, including those from
        // restarted timers.
        ttsManager.init(this);

        // 45 seconds gives 45000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar TextView con el tiempo restante en segundos
                    long timeRemainingInSeconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(timeRemainingInSeconds));

                    // Calcular el progreso basado en el tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Actualizar ProgressBar
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    M2.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Countdown finished, move to the next activity
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reanudar el GIF cuando la actividad vuelve a primer plano.
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only the GIF starts; after onStop halted a
        // running count, clicking continuar rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resuming; one the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detener la animación cuando la actividad se detiene.
        gifImageView.stopAnimation();
    }


    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed; callers just
     * create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling the dialog or dismissing it from its buttons leaves isPaused set, so the
            // exercise stays paused until continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Cerrar
            ImageView imageViewCerrar = dialog
                    .findViewById(R.id.buttonCerrar);

            // Boton de finalizar
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            // Boton de cerrar dialogo
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Cerrar
            imageViewCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Clickar finalizar
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Stops the timer from acting on further ticks before the task's activities
                    // are finished and C5N2E5 opens.
                    isCanceled = true;
                    // Finishes this activity and those below it in the same task, so back
                    // navigation does not return into the exercise sequence.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),C5N2E5.class));


                }
            });

            // Clickar Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Mostrar dialogo
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the exit confirmation and pauses the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish; it gives the end cues and moves on to P3, the same
     * target as the right arrow.
     */
    private void onCountdownFinish() {
        // Establecer el progreso de la barra de progreso a 0
        progressBar.setProgress(0);

        // Reproducir sonido de fin de cuenta regresiva si está habilitado
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle uses the application context, which does not depend on this activity
            // staying alive after finish().
            SoundPool.playWhistle(getApplicationContext());
        }

        // Reproducir mensaje de voz si está habilitado
        if (sharedPref.getBoolean("voz", true)) {
            String initQueue = getResources().getString(R.string.pausa);
            ttsManager.initQueue(initQueue + ejercicioNext);
        }

        // Iniciar la actividad siguiente
        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Bottom Banner
    private void setUpBottomBanner() {


        // Create an ad request; the registered test device receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The ad is requested before the listener is attached; both callbacks are empty, so the
        // listener adds no behavior.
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
        // The banner field is assigned in onCreate before these callbacks run; the null check
        // guards the AdView lifecycle calls regardless.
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
        // Destroying the AdView with the activity releases its resources.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
