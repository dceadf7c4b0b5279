/*
 * Shows a timed rest screen before MainActivity16, with the exercise title, a GIF loaded from
 * assets and, for users without a subscription, an ad banner. onCreate wires the screen's controls
 * and starts a countdown whose ticks update a seconds counter and a progress bar. When the
 * countdown ends, an optional whistle and spoken name play and MainActivity16 is opened. Handlers
 * pause the count only by setting isPaused or isCanceled; the next tick then cancels the timer,
 * leaving timeRemaining at the last shown value. The continue button builds a fresh timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to stop a running count and restart it
 * around visibility changes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before MainActivity16. It runs a 70-second countdown and then opens that
 * workout. The pause, close and arrow handlers stop a running timer through the flags isPaused
 * and isCanceled.
 */
public class Pause_16 extends AppCompatActivity {
    /**
     * Default preferences holding the "pito" and "voz" switches that gate the whistle and spoken
     * prompts. Each switch reads as on when absent. This store is separate from the PREF_FILE
     * store that holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in whole seconds. It also sets the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;

    /**
     * isPaused stops the count but lets continuar resume it. isCanceled marks the screen as being
     * left, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    // variable para guardar el tiempo restante del temporizador
    private long timeRemaining = 0;
    /**
     * Replaced on every press of continuar, so later code must reach the current timer through
     * this field.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a count was running, so that onStart resumes it. It is cleared
     * before that resume runs.
     */
    private boolean resumeOnStart = false;

    //canal para las shapreferenses
    public static final String PREF_FILE = "MyPrfDB";

    //Todo lo relacionado a la inapp y shared preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Segmento de códico para la inapp
    public boolean getSubscribeItemValueFromPref(String inappItem) {
        // A missing key reads as false, so a user with no stored flag is treated as unsubscribed.
        return getPreferenceObject().getBoolean(inappItem, false);
    }
    public void saveSubscribeItemValueToPref(String inappItem, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(inappItem, value).commit();
    }

    //valores del para el dialog
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;

    //banner de anuncios inferior
    private AdView mBottomBanner;

    //id de los dispositivos de prueba
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //algunas configuraciones para administrar las asistencias por voz
        ejercicio0Name = getResources().getString(R.string.barra_m9_4);
        ejercicioName = getResources().getString(R.string.barra_m9_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_2);

        //cargar el nombre del ejercicio para administrarlo
        ejercicioGif = "barra_m9_2.gif";
        ejercicioVideo = "47O2YtExQQg";
        // Never reassigned, so the anonymous info listener below can capture it.
        String titulo = ejercicioName;

        TextView nameEjercicio = findViewById(R.id.titulo);
        nameEjercicio.setText(ejercicioName);

        //Preparar cargar el GifAnimation con el recurso de assets
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. If the asset cannot be opened or read, the view stays
        // without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // do nothing
        }

        //configurar la imagen de los indicadores de series
        ImageView ejer16 = findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        //cargar el color
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        //imagen de la clase
        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_b_06);

        //enviar los datos a la actividad de detalle del ejercicio
        final LinearLayout info = findViewById(R.id.info);
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the animation
                gifImageView.stopAnimation();
                // Since the timer is not cancelled here, onStop sees isPaused and does not set
                // resumeOnStart. After returning from the detail screen the count stays paused
                // until continuar is tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //sistema que oculta el ad segun el stado de la subscripcion
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView preparar = findViewById(R.id.textPausa);
        preparar.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracionCnt = "70";
        duration = Integer.parseInt(duracionCnt);

        progressBar = findViewById(R.id.progressBar);
        // Rotated so that the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Preparar el voz de las asistencias - obligatorio
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 s gives 70000 ms for the timer below.
        final long totalDuration = duration * 1000;

        //onClick la info de la actividad desplegará un dialogo
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the count stops on the timer's next tick.
                isPaused = true;

                final DialogInfoGiantSet alert = new DialogInfoGiantSet(Pause_16.this);
            }

        });

        // The second argument is the tick interval in milliseconds, so the display refreshes about
        // ten times a second.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 69950 ms shows "69".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is one percent of the total in milliseconds, so the quotient
                    // is the percentage left. For example, 35000 / 700 = 50. The value falls from
                    // about 100 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on running ticks, so it keeps the last shown value for continuar
                    // to resume from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here once paused or cancelled.
                    // Resuming always creates a new timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice both default to on when their key has never been stored.
                if (sharedPref.getBoolean("pito",true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioName = Pause_16.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                Pause_16.this.overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity. Going back from MainActivity16 therefore does not return to
                // this rest screen.
                Pause_16.this.finishAffinity();
            }
        }.start();

        //onClick en el icono cerrar de la actividad desplegará un dialogo
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown without blocking. Its close and continue buttons only
                // dismiss it, so the count stays paused until continuar is tapped.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        //onClick en el icono compartir de la actividad
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop the animation
                gifImageView.stopAnimation();
                // The share sheet leaves this screen paused, for the same reason as the info
                // button.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////////////////
        //Controles rotatorios
        //onClick para botón continuar/ reiniciar el temporizador
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels a timer that may still be running, for example when continuar is pressed
                // without a pause first, so that two timers never update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration, so the count picks up
                // where the last tick stopped. The bar still scales against the full duration, so
                // its position carries on smoothly.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish sequence as the first timer, so the workout opens the same
                        // way whether or not the rest was paused.
                        if (sharedPref.getBoolean("pito",true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String ejercicioName = Pause_16.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        Pause_16.this.overridePendingTransition(0, 0);
                        Pause_16.this.finishAffinity();
                    }
                }.start();
            }
        });

        //onClik pausar el ejercicio
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is cancelled here; the flag makes the next tick, within about 100 ms,
                // cancel the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        //boton ejercicio anterior - a la izquierda
        ImageView l = findViewById(R.id.left);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops any remaining tick. It also keeps
                // onStop, which runs as this screen leaves, from scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio0Name = Pause_16.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                Pause_16.this.overridePendingTransition(0, 0);
                // Uses finish, not finishAffinity, so the screens below this one stay in the back
                // stack.
                Pause_16.this.finish();
            }
        });

        //boton siguiente ejercicio - a la derecha
        ImageView r = findViewById(R.id.right);
        r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and opens MainActivity16 at once, with the same
                // flags as the left arrow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioName = Pause_16.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                Pause_16.this.overridePendingTransition(0, 0);
                Pause_16.this.finish();
            }
        });
    }
    //Final del oncreate

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, matching the stopAnimation call
        // in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click reuses the continue path: a voice prompt, the animation and a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is remembered for resumption. A pause made by the user stays in
        // effect after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //dialogo para cerrar la rutina
    private class DialogCerrarRutina  {
        /**
         * The dialog is built and shown in the constructor, so callers create an instance only for
         * that effect.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // Set before leaving so that onStop does not mark the count for resumption.
                    isCanceled = true;
                    finish();
                    // finish does not end this method, so the class screen is still started after
                    // this activity is marked to close.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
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
    public void onBackPressed() {
        // super is not called, so Back never leaves directly. Leaving happens only through the
        // dialog's exit button or the arrows.
        new Pause_16.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {// Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Set the adListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner comes from findViewById in onCreate, so these checks matter only if the
        // layout lacks that view. A hidden banner for subscribers is still paused, resumed and
        // destroyed here.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
