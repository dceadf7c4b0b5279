/*
 * Runs one timed exercise screen of a workout sequence: it loads an animated GIF from assets,
 * counts down 40 seconds on a text counter and progress bar, and when time runs out it opens M5
 * and closes this task's activities. The flags isPaused and isCanceled and the value timeRemaining
 * are shared by the timer callbacks, the buttons and the lifecycle methods. Pausing only sets a
 * flag, and the running timer cancels itself on its next tick; continuing builds a new timer from
 * timeRemaining. Whistle and voice cues depend on the default preferences, while the banner ad
 * depends on subscription flags in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags, kept apart from the default
     * preferences that sharedPref reads for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences read for the "pito" (whistle) and "voz" (voice) switches; a missing key
     * counts as enabled because every read passes true as the fallback.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;

    /**
     * Length of the exercise in seconds; it is both the timer length (times 1000) and the divisor
     * for the progress scale (times 10).
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action (buttons, dialogs, onStop); a timer tick that sees it set
     * cancels its own timer instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen for another exercise or exits; like isPaused, it makes
     * the next tick cancel the timer, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button starts its new timer
     * from this value, so progress survives a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can restart it through the continue
     * button.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * ejercicio0Name holds the name spoken before opening M4 from the left arrow; the others
     * describe this exercise and are passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        // 0 - for private mode
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName,false);
    }
    /**
     * commit() writes synchronously on the calling thread; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean bool){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, bool);
        editor.commit();
    }
    /**
     * Sets up the views, the ad banner and the speech helper, then starts the first 40-second
     * timer right away and wires every button to the shared pause and cancel flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory before handing it to the GIF view; if the asset cannot
        // be opened, the exception is swallowed and the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {}

        // Tints the exercises icon with the red color to mark this section in the layout.
        ImageView img = findViewById(R.id.ejer5);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Effectively final copies so the anonymous click listener below can capture the values.
        final String done1 = ejercicioName;
        final String done2 = ejercicioDesc;
        final String done3 = ejercicioGif;
        final String done4 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Freezes the GIF and the timer before opening the detail screen; the timer stays paused
        // after returning until the continue button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Inicia la actividad de detalle del ejercicio
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", done1);
                intent.putExtra("desc", done2);
                intent.putExtra("gif", done3);
                intent.putExtra("video", done4);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true, and the biyearly and yearly
        // flags are read only inside that branch; when the monthly flag is false, an ad request is
        // made no matter what the other two hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            } } else{ setUpBottomBanner(); }

        // Inicializar el texto fuera del CountDownTimer para asegurarse de que se muestre desde el principio
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Sound options come from the default preference file, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With "40", duration becomes 40 and totalDuration 40 * 1000 = 40000 ms; the int product
        // is widened to long.
        String durationValue = "40";
        duration = Integer.parseInt(durationValue);
        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn so the draining bar empties toward the opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalDuration = duration * 1000; // Convierte la duración a milisegundos

        // Pauses the GIF and the timer, then hands this activity to DialogInfoClases4NoEquip; the
        // returned object is not kept.
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4NoEquip DialogEx;
                DialogEx = new DialogInfoClases4NoEquip(P5.this);
            }
        });

        // Ticks every 100 ms; this first timer covers the full 40000 ms.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the next tick stops this timer, so pausing takes effect
                // within about one tick interval.
                if (!isPaused && !isCanceled) {
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));

                    // Scales remaining time to 0–100: the divisor is 40 * 10 = 400, so 40000 ms
                    // gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calcula el progreso en escala de 0 a 100
                    progressBar.setProgress(progress);

                    // Only running ticks store the value, so a paused timer keeps the last time
                    // shown.
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador
                }
            }

            // Runs only when the countdown reaches zero without having been cancelled by a tick.
            @Override
            public void onFinish() {
                // Reproducir el sonido de "pito" solo si la opción está habilitada en la configuración
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Verificar si la voz está habilitada y hacer el anuncio según corresponda
                if (sharedPref.getBoolean("voz", true)) {
                    // The voice cue on finish repeats this exercise's own name.
                    String ejercicioName = P5.this.ejercicioName; // Obtener el nombre del ejercicio actual
                    ttsManager.initQueue(ejercicioName); // Pasar el nombre del ejercicio actual
                }

                progressBar.setProgress(0);
                //CASO  CUANDO LA BARRA HA AVANZADO COMPLETA Y EJERCICIO CONTINUA AUTOMATICAMENTE
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactivar la transición de entrada
                // finishAffinity() closes this activity and all those below it in the same task,
                // so back from M5 does not return here.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog; the timer stays paused whether the user dismisses it or
                // stays.
                DialogCerrarRutina DialogEx = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses the timer and GIF, then offers a fixed text link through the system share
        // chooser.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación cuando el botón es presionado
                gifImageView.stopAnimation();
                isPaused = true;

                // Iniciar la acción para compartir
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Resumes after any pause: it clears both flags, restarts the GIF and replaces the current
        // timer with a new one of length timeRemaining; onStart also triggers it through
        // performClick.
        ImageView btnx = findViewById(R.id.continuar);
        btnx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            // Reproducir el anuncio de "sn_weiter" solo si la opción está habilitada en la configuración
            if (sharedPref.getBoolean("voz", true)) {
                String sn_next = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(sn_next);
            }
                gifImageView.startAnimation();
                isPaused = false; // Cambiar la variable isPaused a false al reiniciar el temporizador
                isCanceled = false; // Reiniciar la variable isCanceled al reiniciar el temporizador

                // For example, after pausing at 25300 ms left, the new timer runs 25300 ms and the
                // progress bar continues from 25300 / 400 = 63.
                long durationMillis = timeRemaining; // Continuar con el tiempo restante

                // Cancels the old timer so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; only the starting length differs.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long secondsRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsRemaining));

                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calcula el progreso en escala de 0 a 100
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador
                        }
                    }
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P5.this.ejercicioName; // Obtener el nombre del ejercicio actual
                            ttsManager.initQueue(ejercicioName); // Pasar el nombre del ejercicio actual
                        }


                        progressBar.setProgress(0);
                        //CASO  CUANDO LA BARRA HA AVANZADO COMPLETA Y EJERCICIO CONTINUA AUTOMATICAMENTE
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Desactivar la transición de entrada
                        finishAffinity();

                    }
                };
                countDownTimer.start(); // Iniciar el temporizador nuevamente
            }
        });
        // Only sets the flag; the timer stops itself at its next tick, and timeRemaining keeps the
        // last value a running tick wrote.
        ImageView btn = findViewById(R.id.pausa);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Reproducir el sonido de "sn_pause" solo si la opción está habilitada en la configuración
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        // ------------------PRIMER ELEMENTO DE RUTINA ANTERIOR----------------------------------
        ImageView left = findViewById(R.id.left);
        // Both flags are set first so the current timer cannot reach onFinish and open M5 while M4
        // is starting.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                // Verificar si la voz está habilitada y hacer el anuncio según corresponda
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio9Name = ejercicio0Name; // Obtener el nombre del ejercicio anterior
                    ttsManager.initQueue(ejercicio9Name); // Pasar el nombre del ejercicio anterior
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ---------NUEVO EJERCICIO---------------

        ImageView right = findViewById(R.id.right);
        // Skips ahead to M5 without waiting; unlike onFinish, it uses finish() and so leaves the
        // activities below in the task.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                // Verificar si la voz está habilitada y hacer el anuncio según corresponda
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P5.this.ejercicioName; // Obtener el nombre del ejercicio actual
                    ttsManager.initQueue(ejercicioName); // Pasar el nombre del ejercicio actual

                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    /**
     * Restarts the GIF every time the screen becomes visible, and resumes the timer only if onStop
     * had stopped a running one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * A timer that was already paused or cancelled is left as is, so returning to the app does not
     * resume a countdown the user had paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Does not call super, so back shows the exit dialog and pauses instead of leaving.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Passed to addTestDevice so requests from the device with this identifier are served test
     * ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Called only when the monthly subscription flag is false; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {

            @Override
            public void onAdLoaded()
            {
            }
            @Override
            public void onAdClosed()
            {
            }
        });
    }
    /**
     * Forwards the activity lifecycle to the ad view so it resumes, pauses and releases together
     * with the screen; the null checks skip these calls when the view is absent.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds and shows the exit dialog from its constructor; callers only need to create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            Dialog dia = new Dialog(context);
            dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed by back or an outside tap, with the same
            // effect as the close and continue buttons.
            dia.setCancelable(true);
            dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dia.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dia.findViewById(R.id.buttonCerrar);
            Button salir = dia.findViewById(R.id.buttonSalir);
            Button cont = dia.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the timer resumes only when the
            // on-screen continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dia.dismiss();
                }
            });
            // Marks the timer cancelled so its next tick stops it, then closes this screen and
            // opens Cl4Act.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Establecer isCanceled como verdadero
                    isCanceled = true;

                    // Finalizar la actividad actual
                    finish();
                    // finish() only schedules the activity to close, so the code after it still
                    // runs and the new screen is started.
                    Intent intent = new Intent(getApplicationContext(), Cl4Act.class);
                    startActivity(intent);
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dia.dismiss();
                }
            });
            dia.show();
        }
    }
}
