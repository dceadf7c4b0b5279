/*
 * Runs one timed exercise screen of a giant-set workout. It shows the exercise title and an
 * animated GIF read from assets, counts down 35 seconds on a text label and a reversed progress
 * bar, and moves to Pause_11 when the countdown ends. A CountDownTimer created in onCreate, and
 * replaced each time play is tapped, checks the shared isPaused and isCanceled flags on every tick
 * and cancels itself once either is set; the last tick is kept in timeRemaining so play can
 * restart from there. onStop and onStart together stop a running countdown while the screen is
 * hidden and resume it by clicking play. Voice cues and the whistle follow the "voz" and "pito"
 * default preferences, and the banner ad depends on a subscription flag kept in a separate
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Name of the private preference file holding subscription flags; it is separate from the
     * default preferences read into sharedPref for the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner so ad requests from that
     * device are treated as test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Set by every control that stops the countdown; the running timer only sees it on its next
     * tick and cancels itself then, so the stop takes effect within one tick interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left, right, or exit in the close dialog); onStop reads
     * it together with isPaused to decide whether a countdown was still running.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; it sets both the timer length and the divisor of the progress
     * value, so changing it rescales both.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick; the play button builds its new timer from this value, so
     * a pause loses at most one tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and cleared by onStart when it
     * restarts it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so without a stored flag the user counts as
     * unsubscribed and the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName =  getResources().getString(R.string.barra_m8_6);
        ejercicioDesc =  getResources().getString(R.string.Desc_barra_m8_6);
        // Asset file name; read below into the GifImageView and also handed to the detail screen
        // as the "gif" extra.
        ejercicioGif = "barra_m8_6.gif";
        ejercicioVideo = "3x9CD2-sm40";
        // Name of the following exercise; it is spoken after the pause prefix when leaving for
        // Pause_11 through the right button or a finished countdown.
        ejercicioNext = getResources().getString(R.string.barra_m8_9);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Obtener una referencia al objeto GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Leer los datos del GIF en un array de bytes
        try {
            // Loads the whole asset into memory; if opening or reading fails, the exception is
            // swallowed, no animation is set and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Configurar los datos del GIF en el objeto GifImageView
            gifImageView.setBytes(bytes);
            // Iniciar la animación
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With isPaused set before the detail screen covers this one, the timer cancels
                // itself on its next tick and onStop does not mark it for auto-resume, so the user
                // taps play after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);

                intent.putExtra("titulo", title );
                intent.putExtra("desc", desc );
                intent.putExtra("gif", gif );
                intent.putExtra("video", video );
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    // Duración del ejercicio en segundos
    final String duration_string = "35";
    // 35 seconds, which makes durationMillis below 35000.
    duration = Integer.parseInt(duration_string);

        // Configurar OnClickListener para el botón de información
        ImageView dialog_info = findViewById(R.id.buttonInfoClases);
        dialog_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Only the flag is set here, so the countdown stays stopped after the dialog
                // closes until play is tapped.
                new DialogInfoGiantSet(MainActivity10.this);

            }
        });

        //Google AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides: when false the banner is loaded, when true it is hidden
        // whatever biyearlyId and yearlyId hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Configurar OnClickListener para el botón play
        ImageView Start = findViewById(R.id.continuar);
        Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Restarts from the time saved by the last tick; for example a pause at 20400 ms
                // creates a 20400 ms timer whose first label reads 20.
                long durationMillis = timeRemaining;
                // Cancels the timer being replaced so two timers never update the same label and
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer created at the end of onCreate.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Verificar si la cuenta atrás ha sido pausada o cancelada
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar el cronómetro
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar la barra de progreso
                            int progress = (int) (millisUntilFinished  / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Cuando la cuenta atrás finaliza, ir a la otra actividad
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues count as on when the "voz" preference was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);
                }

            }
        });

        // Configurar OnClickListener para el botón pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // The voice cue and the GIF stop at once, while the timer only cancels itself on
                // its next tick after isPaused is set below.
                if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pause);
                }

                // Pausar la cuenta atrás del cronómetro
                isPaused = true;

            }
        });

        // Configurar OnClickListener para el botón left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar la cuenta atrás del cronómetro
                isPaused = true;
                // Cancelar la cuenta atrás del cronómetro
                isCanceled = true;

                // Announces the pause prefix followed by this exercise's name.
                if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.pausa);
                String current = ejercicioName;
                ttsManager.initQueue(pause + current);
                }

                // The left button leads to Pause_10, while the right button and a finished
                // countdown both lead to Pause_11.
                Intent i = new Intent(MainActivity10.this, Pause_10.class);

                startActivity(i);
                // Passing 0 for both animations makes the switch instant, and finish removes this
                // screen so back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Configurar OnClickListener para el botón right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar la cuenta atrás del cronómetro
                isPaused = true;
                // Cancelar la cuenta atrás del cronómetro
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.pausa);
                String next = ejercicioNext;
                ttsManager.initQueue(pause + next);
                }

                Intent i = new Intent(MainActivity10.this, Pause_11.class);

                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Configurar el mensaje para el botón cerrar
        ImageView dialog_mensaje = findViewById(R.id.buttonClose);
        dialog_mensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; isPaused is set right after, so
                // the countdown stops while the dialog is open.
                new DialogCerrarRutina(MainActivity10.this);
                // Pausar la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Configurar OnClickListener para el botón compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of a store link, sent with ACTION_SEND through the system
                // chooser.
                String compartir = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Crear un intent para compartir
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                // Crear el texto que se compartirá
                intent.putExtra(Intent.EXTRA_TEXT, compartir);

                // Mostrar el diálogo de selección de aplicación para compartir
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Obtener la referencia al objeto ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes its value, falling from 100 toward 0, shrink toward
        // the opposite side.
        progressBar.setRotation(180);

        // Obtener la referencia a la vista de texto
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer and before any tap can reach a listener, since every
        // voice cue calls initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity10.this);

        // duration * 1000 is computed in int and then widened: 35 * 1000 = 35000 ms.
        final long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Verificar si la cuenta atrás ha sido pausada o cancelada
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar el cronómetro
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Cuando la cuenta atrás finaliza, ir a la otra actividad
                onCountdownFinish();
            }
        }.start();
    }

    // Este método se llama cuando la actividad se vuelve visible para el usuario.
    @Override
    protected void onStart() {
        super.onStart();

        // Iniciar la animación de la imagen GIF.
        gifImageView.startAnimation();
        // On the first start the flag is false, so only a countdown interrupted by onStop is
        // resumed, by clicking play so the same restart code runs.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // Este método se llama cuando la actividad ya no es visible para el usuario.
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled is left as is, so it is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }

        // Detener la animación de la imagen GIF.
        gifImageView.stopAnimation();
    }

    // Este método se llama cuando se presiona el botón Atrás.
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing the screen; super.onBackPressed is not
        // called.
        new DialogCerrarRutina(MainActivity10.this);
        // Detener la animación de la imagen GIF.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Este método se llama cuando la cuenta atrás del cronómetro finaliza.
    private void onCountdownFinish() {

        // Sets the bar to empty regardless of the value the last tick left on it.
        progressBar.setProgress(0);

        // Reproducir un silbato y anunciar el siguiente ejercicio.
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle counts as on when the "pito" preference was never stored.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pause + next);
        }

        // Same destination and announcement as the right button.
        Intent i = new Intent(MainActivity10.this, Pause_11.class);

        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Exit confirmation that is built and shown as soon as it is constructed; its callers set
     * isPaused first, so the countdown stays stopped whichever way the dialog closes.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it like the close and continue buttons,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el cuadro de diálogo
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelar la cuenta atrás del cronómetro
                    isCanceled = true;
                    // Sets isCanceled so the later onStop does not flag the countdown for resume,
                    // then opens the level screen and finishes this one.
                    Intent intent = new Intent(MainActivity10.this.getApplicationContext(), Clase5ActivityNivel_3.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el cuadro de diálogo
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Built once per load; the listener set below has empty callbacks, so load results are not
        // acted on.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        super.onResume();
        // Pauses and resumes the banner along with this screen and destroys it with the activity.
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
