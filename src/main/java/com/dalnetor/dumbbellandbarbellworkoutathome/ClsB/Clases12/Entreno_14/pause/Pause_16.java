/*
 * Runs a 60-second rest countdown before the next exercise of a routine, showing that exercise's
 * title, looping GIF, a circular progress bar and a seconds counter. onCreate wires every control
 * and starts a CountDownTimer whose ticks read two shared flags, isPaused and isCanceled, and
 * cancel the timer once either is set. timeRemaining keeps the last ticked value, so the continue
 * button can start a fresh timer from there. A finished timer or the right arrow opens
 * MainActivity16, and the left arrow opens MainActivity15. onStop and onStart pause and resume a
 * running countdown, and the ad banner is hidden when any stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags; the "pito" and "voz"
     * sound settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (spoken announcements)
     * switches, both treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Rest length in seconds; it is also the divisor that scales remaining milliseconds to
     * progress-bar units.
     */
    private int duration;
    /**
     * Set by every control that halts the countdown; the running timer sees it on its next tick
     * and cancels itself, so stopping takes up to one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user has left the pause for good (arrows or exit), so onStop must not
     * schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    /**
     * Title of the previous exercise, spoken when the left arrow is pressed.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A subscription id with no stored value counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) { return getPreferenceObject().getBoolean(subscribeId, false); }
    /**
     * commit() writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) { getPreferenceEditObject().putBoolean(subscribeId, value).commit(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Fixed content for this screen: the previous exercise's name plus the next exercise's
        // name, description, GIF asset and video id that are shown and passed on.
        ejercicio0Name = getResources().getString(R.string.man_m9_3);
        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //Sustituimos el gif por un gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // The whole asset is read into memory before being handed to the view.
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // sin gif se continúa sin animación
        }

        //Colocamos los colores para marcar el ejercicio actual de la rutina
        ImageView imgTrain = findViewById(R.id.ejer16);
        imgTrain.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it fully in the red colour, marking this step
        // in the routine's row of icons.
        imgTrain.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture the values as they were at
        // creation.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving means the countdown stays stopped when the user returns;
                // onStop then sees isPaused and does not schedule an auto-resume.
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        //PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Sin anuncios para cualquier suscripción activa
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Without an active subscription the banner stays visible and an ad is requested.
            setUpBottomBanner();
        }


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //Valores para el progreso de la circunferencia del tiempo de ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds of rest; every later progress and millisecond value derives from this number.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //Inicializamos la clase TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 = 60000 ms total countdown.
        long millisInFuture = duration * 1000;

        //Ventana con la información de los ejercicios
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog object is what shows it; the timer is paused and only
                // the continue button restarts it.
                new DialogInfoClase9Entreno6(Pause_16.this);
            }
        });

        // Ticks every 100 ms for a smooth bar; the same tick body is repeated in the resume timer
        // built by the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // continue if not paused
                if (!isPaused && !isCanceled) {
                    // The cast binds to millisUntilFinished before the division, so the seconds
                    // shown are truncated, e.g. 59950 ms shows 59.
                    final int seconds = (int) millisUntilFinished / 1000;

                    textView.setText(seconds + "");
                    // millisUntilFinished / 600 maps the range onto 0–100: 60000 ms gives 100,
                    // 30000 ms gives 50, and values under 600 ms give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping here instead of in the click handler keeps pausing to a single flag
                    // write; timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //Reproduccion de un sonido tipo pito de basquetbol
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Enviar mensaje a leer por el altavoz
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }
                // libera los resultados y pasamos a la siguiente ventana
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones beneath it in the
                // task, so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();


        //Parar el reloj de la rutina y abrir una ventana preguntando si continuar, salir o volver a la rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The dialog opens first, and the timer pauses as well, so closing it leaves the
                // countdown stopped until continue is pressed.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other overlays, so time does not run while
                // the chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //Continuar rutina con el tiempo restante de la pausa
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags matters because the left and right arrows set isCanceled;
                // without resetting it every tick of the new timer would cancel at once.
                isCanceled = false;

// Resume the countdown by creating a new CountDownTimer with the remaining time
                long remainingTime = timeRemaining;

                //Usar un nuevo bloque de countdown timer para continuar el Timer desde donde se quedo despues de la pausa
                if (countDownTimer != null) {
                    // Cancelling the old timer first stops two timers from both writing to the bar
                    // and both opening the next activity.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // continue if not paused
                        if (!isPaused && !isCanceled) {
                            final int seconds = (int) millisUntilFinished / 1000;
                            textView.setText(seconds + "");
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
//enviar el mensaje a leer por el altavoz
                        String text1 = ejercicioName;
                        // Like the first timer, this announcement follows the "voz" setting and the
                        // whistle follows "pito".
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text1);
                        }
//poner los resultados defecto
                        progressBar.setProgress(0);
//pasar a la siguiente ventana
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit path as the first timer: reset the bar, open the next
                        // exercise, close the task's stack below.
                        finishAffinity();

                    }
                }.start();
            }
        });

        //Parar el reloj de la rutina
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Unlike the dialogs, this pause is announced aloud when voice is on; continue is
                // the only way back to a running timer.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Oprimir la flecha izquierda para ir al ejercicio anterior
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
//parar el tiempo corriendo
                isPaused = true;
                // isCanceled, not only isPaused, is set so onStop, which runs while this activity
                // is being replaced, does not schedule a resume.
                isCanceled = true;
//enviar el mensaje a leer por el altavoz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, matching the MainActivity15 screen opened
                    // next.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

// Inicio de la clase que indica que debe hacer en el ejercicio
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity here, so earlier activities in the task stay
                // open.
                finish();

            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
//parar el tiempo corriendo
                isPaused = true;
                // Skips the rest of the pause and jumps straight to the next exercise, announcing
                // its name as the timer's own finish does.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
// INicio de la clase que indica el ejercicio
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including after the info, share
        // or dialog screens stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to restart from timeRemaining; that handler
            // also speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume; one the user
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly instead of waiting for the next tick, which may not arrive
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it shows the exit dialog and pauses, as the close button
        // does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog in its constructor; callers create it and drop
     * the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context ct) {
            final Dialog dialog = new Dialog(ct);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by tapping outside or pressing
            // back, with the same effect as the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                      // Only dismisses; the countdown stays paused until the continue button on
                      // the main screen is pressed.
                      dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume while this activity is
                    // finished and the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno14.class));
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

    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device, so ads served to that device are test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener is attached after loadAd; both callbacks are empty, so loading and closing
        // have no effect here.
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
        if (mBottomBanner != null) {
            // Forwards lifecycle to the banner so it pauses refreshing while hidden and resumes
            // when shown.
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
            // Releases the banner's resources when the activity goes; the countdown timer itself
            // is not cancelled here.
            mBottomBanner.destroy();
        }
    }
}
