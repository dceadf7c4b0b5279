/*
 * Runs a 60-second rest countdown before an exercise, showing the upcoming exercise's title and a
 * looping GIF read from assets. A countdown timer updates a seconds label and a progress bar on
 * each tick. Pausing only sets isPaused; the next tick then cancels the timer. timeRemaining keeps
 * the last reported time, so the continue button can build a fresh timer from it. When a timer
 * finishes, or the right arrow is tapped, it can whistle and speak the exercise name, then opens
 * MainActivity20; the left arrow opens MainActivity19. onStop and onStart pause and resume a
 * running countdown through resumeOnStart, and a bottom ad banner is hidden when any of three
 * subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Hidden for subscribers; otherwise loaded in setUpBottomBanner and driven by onResume,
     * onPause and onDestroy.
     */
    private AdView mBottomBanner;
    /**
     * Passed to the AdRequest builder as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Variables
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    private ProgressBar pb;
    private TextView txt;
    /**
     * Rest length in seconds, set once in onCreate; it is both the timer length and the base of
     * the progress divisor.
     */
    private int duration;
    /**
     * Set by every control that interrupts the rest, and a running timer checks it on each tick
     * and cancels itself; only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog; like isPaused it stops ticking, and
     * it also keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Filled in onCreate; ejercicio0Name and ejercicioName are read from the same resource here
     * and feed the title, the detail screen and the spoken text.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;


    // Untersützen PREF-FILE für Abo
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens the file and returns a fresh editor, so every save stands alone.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flags counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    // END Untersützen PREF-FILE für Abo

    // onCreate onStart onStop
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fijar portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m1_2);
        ejercicioName = getResources().getString(R.string.barra_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_2);
        ejercicioGif = "barra_m1_2.gif";
        ejercicioVideo = "Pq9ggVDsro4";

        // Final local copies let the anonymous info listener capture the strings for its intent
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Nombre ejercicio
        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        // Abrir GIF
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array; if opening or reading throws IOException
        // it is ignored and the view is left without a GIF.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Set Ejercicios
        ImageView ejercicio = findViewById(R.id.ejer20);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_14);

        // Boton Info
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // so timeRemaining keeps the last running value for a later continue.
                isPaused = true;

                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags is enough to hide the banner; the ad is only
        // requested when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Set Text Pausa
        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds, parsed from a constant string.
        duration = Integer.parseInt("60");

        // Inicializar los componentes
        pb = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped, so it drains from the opposite side as
        // progress falls.
        pb.setRotation(180);
        txt = findViewById(R.id.timer);
        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms; the multiplication is done in int and then widened to long.
        long totalDuration = duration * 1000; // primero converta el tiempo del timer en milisegundos

        // Cuadro de dialogo informativo común
        ImageView info_icon = findViewById(R.id.buttonInfoClases);
        info_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase14(Pause_20.this);
            }
        });

        // Contador regresivo
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el tiempo restante en milisegundos
                    long milisUntilFinished = millisUntilFinished;
                    // Integer division truncates, so 59999 ms shows "59" and the label reaches "0"
                    // during the last second.
                    txt.setText(String.valueOf(milisUntilFinished / 1000));
                    // Calcular el progreso y actualizar la barra de progreso
                    int progress = (int) (milisUntilFinished / (duration * 10));
                    pb.setProgress(progress);
                    timeRemaining = milisUntilFinished;
                } else {
                    // Cancelling here, rather than in the button handlers, means timeRemaining is
                    // left at the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Acciona el silbato de Timer sonido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // TTS Voz
                if (sharedPref.getBoolean("voz", true)) {

                    final String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                // Resetear el valor de la barra de progreso al final del contador
                pb.setProgress(0);

                // Iniciar la actividad MainActivity20
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task
                // affinity, so going back from MainActivity20 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        // BOTON Cerrar y Compartir
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown first; the flag set right after still stops the timer at its
                // next tick.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // BOTON Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TTS Voz
                if (sharedPref.getBoolean("voz", true)) {

                    final String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot of the last tick's remaining time, taken before the old timer is
                // cancelled.
                long saveRemaining = timeRemaining;

                // Contador regresivo
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so resuming at 30000 ms starts the
                // bar at 50, not at full.
                countDownTimer = new CountDownTimer(saveRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el tiempo restante
                            long milisUntilFinished = millisUntilFinished;
                            txt.setText(String.valueOf(milisUntilFinished / 1000));

                            // Calcular el progreso y actualizar la barra de progreso
                            int progress = (int) (milisUntilFinished / (duration * 10));
                            pb.setProgress(progress);
                            timeRemaining = milisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same end-of-rest sequence as the first timer: optional whistle and voice,
                    // reset bar, open MainActivity20 and close the task's activities.
                    public void onFinish() {

                        // TTS Voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }

                        // Resetear el valor de la barra de progreso
                        pb.setProgress(0);

                        // Iniciar la actividad MainActivity20
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // BOTON Pausa
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the other interrupts, only the flag is set; the timer cancels itself on its
                // next tick.
                gifImageView.stopAnimation();

                isPaused = true;

                // TTS Voz
                if (sharedPref.getBoolean("voz", true)) {

                    final String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        // BOTON LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is set as well, so the onStop that follows leaving does not arm
                // resumeOnStart.
                isCanceled = true;

                final String textToSpeech = ejercicio0Name;

                // TTS Voz
                if (sharedPref.getBoolean("voz", true)) {

                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity19.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // timer runs out.
                finish();
            }
        });

        // BOTON RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown: both flags stop the timer, and no whistle is
                // played on this path.
                isPaused = true;
                isCanceled = true;

                // TTS Voz
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToSpeech = ejercicioName;

                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity20.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted, by simulating a tap on continue; that
        // also speaks its voice phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had paused stays paused after returning, because resumeOnStart is
        // only armed while the timer is running.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is set by the time onStop runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // abre el cuadro de dialog Cerrar
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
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

    // Dialogo cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it; like the close icon, that leaves
            // the countdown paused until continue is tapped.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Inicializar las vistas del diálogo
            ImageView cerrar_icon = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Asignar los listeners a los botones del diálogo
            // Cerrar dialogo con click icono de cerrar
            cerrar_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Detener el contador
                    isCanceled = true;

                    // finish only schedules closing, so the following startActivity still runs and
                    // opens ClaseB_14Activity.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), ClaseB_14Activity.class);
                    startActivity(intent);
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not restart the timer; the user must tap continue to resume
                    // the rest.
                    dialog.dismiss();
                }
            });

            // Mostrar el diálogo personalizado
            dialog.show();
        }
    }

    // AdMob Banner
    private void setUpBottomBanner() {
        // The request names the test device identifier, and the listener is attached after loading
        // has begun, with empty callbacks.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

}
