/*
 * Runs a 60-second rest screen before an exercise. It shows the coming exercise's title, looping
 * GIF and image, counts down on a progress bar and a text timer, then opens the exercise screen.
 * Pausing works through two shared flags, isPaused and isCanceled: each pause, info, share, close
 * or navigation action sets them, and the timer's next tick sees them and cancels itself, leaving
 * the last remaining time in timeRemaining. Continuing, from the button or from onStart after the
 * screen was hidden, builds a new timer from that saved time. Subscription flags in a private
 * preference file decide whether the bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds subscription flags keyed by the SubsActivity
     * ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner ad is requested.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Full rest length in seconds, set once in onCreate and used both for the first timer and as
     * the scale for every progress value, including those of resumed timers.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * When this or isCanceled is true, the running timer cancels itself on its next tick instead
     * of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving through navigation or the exit dialog, so the count must
     * not come back.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so the next onStart restarts the count
     * from timeRemaining.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved purchase shows the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // The previous exercise's name is only spoken by the left button; the coming exercise's
        // name, description, asset GIF name and video id are also handed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m1_8);
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";



        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be
            // opened the exception is swallowed and the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicio = findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        //Intent para enviar a detalle ejercicio
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //botón para detalle ejercicio
        LinearLayout info = (findViewById(R.id.info));
        // Setting isPaused stops the count at its next tick; because isPaused is already true,
        // onStop will not arrange an automatic resume, so on return the count waits for the
        // continue button.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Sin anuncios con cualquier suscripción: mensual, semestral o anual
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Subscribers never request an ad; the view is only hidden.
            mBottomBanner.setVisibility(View.GONE);

        } else {
            setUpBottomBanner();

        }



        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Inicializamos el objeto sharedPref con las preferencias por defecto de la app
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Resuperamos el valor del tiempo por defecto y lo convertimos a entero
        String defaultSecondsValue = "60";
        // The rest length is fixed at 60 seconds; sharedPref is read only for the "pito" and "voz"
        // switches.
        duration = Integer.parseInt(defaultSecondsValue);
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty toward the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // One TTS manager serves every spoken cue on this screen.
        ttsManager.init(this);

        // Convertimos el tiempo de duración de segundos a milisegundos para el método CountDown
        final long duracion = duration * 1000;

        ImageView info2 = (findViewById(R.id.buttonInfoClases));
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno1 dialogInfo = new DialogInfoClase9Entreno1(Pause_13.this);
            }
        });


        // Implementamos un CountDown donde los parámetros son:
        // Duración en milisegundos y el intervalo del contador, 100 ms.
        countDownTimer = new CountDownTimer(duracion, 100) {
            // on Tick obtenemos millisUntilFinished con este método obtenemos los ms y lo pasamos a segundos.
            @Override
            public void onTick(long millisUntilFinished) {
                // This flag check is the whole pause mechanism: a paused or canceled tick calls
                // cancel() instead of updating, so timeRemaining keeps the value from the last
                // unpaused tick, at most about one 100 ms interval old.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and anything under 600 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Cuando el contador termina de contar se llamará al método onFinish()
            @Override
            public void onFinish() {
                // Obtenemos el estado de la preferencia mediante su KEY e indicamos el valor por
                // defecto en caso de que no exista
                if (sharedPref.getBoolean("pito", true)) {
                    // Both cues default to on when the user has never set the "pito" or "voz"
                    // switch.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);

                }
                //Reiniciamos el progressBar
                progressBar.setProgress(0);

                // When the rest ends, the coming exercise screen opens without a transition
                // animation.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from the exercise screen does not land on this rest screen.
                finishAffinity();
            }
        }.start();

//Botón cerrar rutina
        ImageView cerrar = (findViewById(R.id.buttonClose));
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once; the count is paused behind it.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView red = (findViewById(R.id.buttonShare));
        red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the count and offers a plain-text link through the system chooser.
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {


                // Speaks the resume cue only when the "voz" switch is on.
                if (sharedPref.getBoolean("voz", true)) {

                    String textToSpeak = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(textToSpeak);

                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;
                // Obtenemos el tiempo guardado en el segundo preciso

                long seg = timeRemaining;
                // This is a fresh timer that starts from the saved remaining time, after the
                // first one is cancelled.
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps it from ticking alongside the new one if it
                    // has not already cancelled itself on a paused tick.
                    countDownTimer.cancel();
                }
                // The new timer counts from the saved time, while progress still divides by the
                // full duration, so the bar continues where it stopped: 25000 ms left gives 25000
                // / 600 = 41.
                countDownTimer = new CountDownTimer(seg, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same pause check as the first timer, so pausing and resuming can repeat
                        // any number of times.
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


                        // Ends exactly like the first timer: optional whistle and spoken name, bar
                        // reset, then the exercise screen with finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        //Reiniciamos el progressBar
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //Botón pausa: detiene el contador y la animación.
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike the info and share actions, the pause button also speaks a pause cue when
                // "voz" is on.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textToSpeak = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

//Botón izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set so the timer cancels itself on its next tick and cannot reach
                // onFinish while the previous exercise screen takes over.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // rest ends.
                finish();

            }
        });

//Botón Derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Skips the remaining rest and goes straight to the coming exercise, announcing it
                // when "voz" is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);

                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even while the count is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's whole handler, including its spoken cue, to start a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was actually running is marked for resume; if the user had paused, the
        // screen stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    //alert dialog
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the count instead of closing the screen.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    private void setUpBottomBanner() {

        // The request is built with the test-device id before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }


            @Override
            public void onAdClosed() {

            }
        });

    }

    //alert dialog
    private class DialogCerrarRutina {

        /**
         * Builds and shows a dialog with a close icon, an exit button and a continue button; the
         * instance keeps no state and callers do not keep it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrardialog = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            cerrardialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the count stays stopped until the
                    // screen's continue button is pressed.
                    dialog.dismiss();

                }
            });


            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the count at its next tick; this activity closes and the
                    // workout's class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno8.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same as the close icon: the dialog goes away but the count is not resumed
                    // here.
                    dialog.dismiss();

                }
            });


            dialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is tied to the activity's lifecycle, resumed here and paused in onPause.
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
            // Releases the banner when the activity is destroyed, whether or not an ad was ever
            // requested.
            mBottomBanner.destroy();
        }

    }
}
