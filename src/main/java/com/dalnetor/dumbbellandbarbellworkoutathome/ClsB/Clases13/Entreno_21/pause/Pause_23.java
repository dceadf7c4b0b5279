/*
 * Runs a 60-second rest countdown before one exercise in a fixed workout, showing that exercise's
 * name and looping GIF, then opens the next workout screen when time runs out. A CountDownTimer
 * drives a progress bar and a seconds label. Pausing never stops the timer directly: it sets
 * isPaused, the next tick cancels the timer, and timeRemaining keeps the last ticked value so the
 * continue button can build a fresh timer from it. Every way of leaving the countdown (info,
 * share, close dialog, back, moving the activity out of view) pauses the same way, and
 * onStop/onStart resume on their own only when the timer was running. Whistle and spoken cues
 * depend on the "pito" and "voz" default preferences, and a banner ad shows unless a stored
 * subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches, both of
     * which default to true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Fixed strings set in onCreate: ejercicio0Name is spoken when going back, ejercicioName when
     * going forward or finishing, and here both come from the same resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also used to scale remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false; // Variable para controlar si el temporizador está en pausa, se agrega en la actividad de pause
    private boolean isCanceled = false; // Variable para rastrear si el temporizador ha sido cancelado, solo para saltar a otro temporizador si es el caso
    /**
     * Updated only on ticks while running, so after a pause it holds the last tick value, at most
     * one 100 ms step above the true remainder; it stays 0 until the first tick.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante cuando se pausa el temporizador
    /**
     * Replaced by a new instance on every continue, with the old one cancelled first so two timers
     * never update the views together.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, so the next onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    /**
     * File holding the subscription flags, separate from the default preferences held in
     * sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Registered as a test device in each ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is the private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor SPEdit = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();

        return SPEdit;
    }

    public boolean getSubscribeItemValueFromPref(String productID) {
        return getPreferenceObject().getBoolean(productID, false);
    }

    public void saveSubscribeItemValueToPref(String productID, boolean value) {
        // commit writes synchronously and returns only after the flag is stored, so a following
        // read sees the new value.
        getPreferenceEditObject().putBoolean(productID, value).commit();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait avoids the recreation a rotation would cause, which would rerun
        // onCreate and start a new 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m9_11);

        ejercicioName = getResources().getString(R.string.barra_m9_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_11);
        ejercicioGif = "barra_m9_11.gif";
        ejercicioVideo = "QIEisJxSt9g";

        final TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is swallowed and the view shows no animation;
        // the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer23);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red colour.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Copied into final locals so the anonymous listener can capture them.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the details screen pauses the countdown and the GIF; on return they stay paused
        // until continue is tapped, because onStop finds isPaused already true and schedules no
        // resume.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();//GIF detener la animación
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //value for product 1 month subscription from pref
        boolean value = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (value) {
            //if purchased hide bottom banner
            mBottomBanner.setVisibility(View.GONE);
            //value for product 6 month subscription from pref
            boolean value1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (value1) {
                //if purchased hide bottom banner
                mBottomBanner.setVisibility(View.GONE);
                //value for product 1 year subscription from pref
                boolean value2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (value2) {
                    //if purchased hide bottom banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Duración del temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 60 seconds; sharedPref is not read for it.
        String segundosStr = "60";
        duration = Integer.parseInt(segundosStr);
        // View
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar so it drains in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised here, before any initQueue call from the listeners or the timer.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed as an int and then widened to long.
        long totalmillis = duration * 1000;
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//GIF detener la animación
                isPaused = true;
                // The info dialog pauses the same way, and nothing here resumes the timer when it
                // closes.
                new DialogInfoClase9Entreno14(Pause_23.this);
            }
        });
        // Configuración del temporizador progressBay
        countDownTimer = new CountDownTimer(totalmillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Actualización de la barra de progreso
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, so 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10, 600 for 60 s, so 60000 ms gives 100, 30000
                    // gives 50 and 599 gives 0: a 0 to 100 scale for any duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si está en pausa o ha sido cancelado
                }
            }

            @Override
            public void onFinish() {
                // Método llamado al finalizar el temporizador, se ejecuta aquí la actividad siguiente
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                progressBar.setProgress(0);

                // Opens the next exercise screen with no transition animation; finishAffinity
                // closes this activity and the activities below it in the task that share its
                // affinity.
                Intent main = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        // The countdown starts as soon as the screen is created.
        countDownTimer.start();
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses; staying in the dialog does not restart the
                // timer.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();//GIF detener la animación
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//GIF detener la animación
                // Sharing pauses, so the countdown cannot run out while the chooser is open.
                isPaused = true;

                // Crear un Intent con la acción ACTION_SEND
                Intent sendIntent = new Intent();
                // Establecer la acción del Intent como ACTION_SEND
                sendIntent.setAction(Intent.ACTION_SEND);
                // Establecer el tipo de contenido que se va a compartir
                sendIntent.setType("text/plain");
                // Definir el mensaje que se compartirá que puede ser el link
                String shareMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Agregar el mensaje al Intent como un extra de tipo EXTRA_TEXT
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                // Iniciar una nueva interfaz de usuario (IU) para que el usuario pueda elegir una aplicación
                // para compartir el contenido y crear un Intent para compartir el texto completado en el Intent
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached from onStart through performClick, so an automatic resume speaks
                // the same cue as a tap.
                if (sharedPref.getBoolean("voz",true)) {
                    String title = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title);
                }

                gifImageView.startAnimation();//GIF reanudar la animación
                isPaused = false;
                isCanceled = false;

                // Snapshot of the last ticked remainder: paused after a tick at 42300 ms, the new
                // timer runs 42300 ms and the label shows 42.
                long timeRemainingfinish = timeRemaining;

                // Tapping continue while the timer is running also lands here; the running timer
                // is cancelled and restarted from its last tick, so only one timer updates the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick handling as the first timer; duration stays 60, so progress keeps the
                // same scale after resuming.
                countDownTimer = new CountDownTimer(timeRemainingfinish, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si está en pausa o ha sido cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This finish path plays the whistle and speaks the title as "pito" and
                        // "voz" say.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }
                        progressBar.setProgress(0);

                        // Same exit as the first timer: next exercise screen, with this task's
                        // matching activities closed.
                        Intent main = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(main);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//GIF detener la animación
                // Only the flag is set; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer at its next tick, and isCanceled also keeps onStop
                // from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicio0Name;
                    ttsManager.initQueue(title);
                }

                // Opens the previous exercise screen; plain finish keeps the activities below,
                // unlike the finishAffinity used when the countdown ends.
                Intent main = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }

                // Skips the rest and opens the same next exercise screen the countdown opens when
                // it ends.
                Intent main = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, even when the timer stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, which rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is flagged for resume; one already paused or cancelled stays that
        // way on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick, so no tick runs while the screen is
            // hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();//GIF detener la animación
        isPaused = true;
    }

    //Inicio de acceso directo al botón para cerrar la rutina
    @SuppressLint("NewApi")
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only create an instance.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Click en el botón Cerrar
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            // Click en el botón Salir
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            // Click en el botón Continuar
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; isPaused stays true, so the
                    // countdown waits for the screen's continue button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any pending tick cancel the timer and stops onStop from
                    // scheduling a resume before the workout screen opens.
                    isCanceled = true;
                    Pause_23.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno21.class));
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

        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the listener does not change the banner.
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
        // Forwards the activity's resume to the banner so its ad resumes with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner along with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
