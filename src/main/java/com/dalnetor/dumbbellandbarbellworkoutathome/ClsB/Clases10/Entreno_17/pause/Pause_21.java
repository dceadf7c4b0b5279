/*
 * Shows a 70-second countdown screen before the next exercise, with that exercise's title, its
 * animated GIF, controls and an optional ad banner, and opens MainActivity21 when the count
 * reaches zero. The countdown runs through a CountDownTimer whose ticks update the seconds text
 * and the progress bar and store timeRemaining. Every pause action only sets isPaused or
 * isCanceled, and the next tick reads these flags and calls cancel(). The continue control builds
 * a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to pause the count while
 * the screen is hidden and resume it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the device with this id
     * are built as test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that stops the countdown and cleared only by the continue control; the
     * timer's onTick reads it to stop itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit dialog, so a timer still ticking
     * stops instead of updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, so after a pause the new timer starts from the
     * value of the last tick before the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so onStart resumes only what the app
     * paused itself and leaves a user pause alone.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Subscription flags live in this file, apart from the default preferences that hold the
     * "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so the ad banner is shown until a purchase flag
     * is written.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // discarded.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Manipulamos la orientacion a vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is used only by the left arrow, which queues it to ttsManager before
        // opening MainActivity20.
        ejercicio0Name = getResources().getString(R.string.man_m9_6);
        ejercicioName = getResources().getString(R.string.man_m9_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_10);
        ejercicioGif = "man_m9_10.gif";
        ejercicioVideo = "8xUcnn-GH7U";

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it reaches the view; if opening or reading
        // fails the exception is swallowed and the view stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer21 = findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);


        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the details stops the GIF and sets isPaused, so the timer halts at its next
        // tick. onStop then skips resumeOnStart because isPaused is already true, and after
        // returning the count stays stopped until the continue control is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);}
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription flags is true. Otherwise an ad
        // is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else
            setUpBottomBanner();

        // Establecemos el texto en pantalla
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Inicializamos las SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Inicializamos la duración del contador en segundos
        duration = Integer.parseInt("70");

        // Creamos la barra y le cambiamos el sentido a inverso
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it draw from the opposite side, so the shrinking
        // progress reads as a reversed drain.
        progressBar.setRotation(0 + 180);

        // Inicializamos el cronometro
        textView = findViewById(R.id.timer);

        // Inicializamos el reproductor de TTS
        ttsManager = new TTSManager();
        // The manager is created here with this activity as its context, before the timer and
        // button handlers that queue text to it.
        ttsManager.init(this);

        // Tiempo total del CountDownTimer en milisegundos
        long time = (duration * 1000);

        // Abrir Dialog información
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Abrir DialogInfo
                new DialogInfoSuperSet(Pause_21.this);
            }
        });

        // Creamos el contador con la clase CountDownTimer
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Animación Contador y del frame
                if (isPaused || isCanceled) {
                    // Pausing works by setting a flag that the next tick reads, at most 100 ms
                    // later. The timer then cancels itself.
                    cancel();
                } else {
                    // Retornara el tiempo restante cada 0.1 segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 turns milliseconds into a 0–100 scale. With
                    // duration 70 the divisor is 700, so 70000 ms gives 100, 35000 ms gives 50,
                    // and 699 ms gives 0.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    // Guardamos el tiempo restante para reanudar el contador
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name each depend on a default-preferences
                // switch that counts as on when the key is absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the ones below it in the task that
                // share its affinity, so going back from MainActivity21 does not land on this
                // countdown or earlier screens.
                finishAffinity();


            }
        }.start();

        // Boton de X para cerrar la rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the count is paused at once. Choosing to continue in the
                // dialog only dismisses it, so the count stays paused.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton para compartir con amigos la app
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share chooser pauses the countdown like the other overlays, and the count is
                // not resumed automatically on return.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming queues the sn_weiter string to ttsManager, restarts the GIF and clears
                // both flags before the replacement timer is built.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Establecemos el tiempo restante como el nuevo tiempo que tardara en finalizar
                long time = timeRemaining;

                // Volvemos a reanudar el cronometro con el tiempo restante
                if (countDownTimer != null) {
                    // The old timer is cancelled before the field is replaced, so a timer that has
                    // not yet seen the pause flag cannot keep ticking alongside the new one.
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic, but its length is
                // the saved timeRemaining. For example, a pause at 42300 ms resumes with 42 shown
                // and the bar at 60.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Animación Contador y del frame
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Retornara el tiempo restante cada 0.1 segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            // Guardamos el tiempo restante para reanudar el contador
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing stops the GIF, sets the flag read by the next tick, and queues the
                // sn_pause string when "voz" is on. It does not reset timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels at its next tick
                // instead of updating views after finish(). finish() closes only this activity,
                // unlike finishAffinity() at the end of the count.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead opens MainActivity21 right away without whistle or progress
                // reset, queuing the exercise name only when "voz" is on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, including the first launch and returns from the details
        // screen, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue control's own handler, so it also restarts the
            // GIF, clears the flags and may queue the sn_weiter string.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here and marked for resume. A
        // countdown the user had already paused stays paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Un dialogo para cerrar la rutina
        new DialogCerrarRutina(Pause_21.this);
        // Back is intercepted to show the exit dialog instead of leaving, and the countdown pauses
        // while the dialog is up.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog. The class keeps no state, and the
     * enclosing activity's flags control the timer.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout draw its own shape without
            // the default frame.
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
                    // Detenemos el contador
                    isCanceled = true;

                    // Exiting sets isCanceled so the timer stops at its next tick, then closes
                    // this screen and opens Clase10ActivityEntreno17.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));
                }
            });

            // This only dismisses the dialog. isPaused stays true, so the countdown waits for the
            // on-screen continue control.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cerramos el dialog
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Called only when no subscription flag is set, so it runs after mBottomBanner has been
        // looked up in onCreate.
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

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps these banner lifecycle calls from failing if the banner lookup did
        // not find the view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner here is separate from the countdown, which onStop pauses and onStart
        // resumes.
        if (mBottomBanner != null) mBottomBanner.pause();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases the ad view along with the activity.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
