/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title, looping GIF
 * and an optional ad banner, then opens MainActivity17 when the time runs out. The countdown and
 * every button share isPaused, isCanceled and timeRemaining. Pausing only sets a flag, the running
 * timer cancels itself on its next tick, and the continue button builds a fresh timer from the
 * last remaining time. When the activity stops while counting, onStop records resumeOnStart so
 * onStart can replay the continue button. Subscription flags read from a private preferences file
 * decide whether the banner is hidden or an ad is requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Spoken when the left arrow is pressed; here it is loaded from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets both the timer's start value and the divisor that
     * scales milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that should halt the countdown; the timer reads it on each tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so that a timer still ticking stops instead of updating
     * the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the file holding subscription flags, separate from the default preferences that hold
     * the sound and voice options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads and writes the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subs_ID) {
        // A key that was never stored reads as false, so the user counts as unsubscribed.
        return getPreferenceObject().getBoolean(subs_ID, false);
    }
    public void saveSubscribeItemValueToPref(String Subs_ID, boolean value) {
        // commit() writes synchronously before returning; its boolean success result is not used.
        getPreferenceEditObject().putBoolean(Subs_ID, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = this.getResources().getString(R.string.man_m3_7);

        ejercicioName = this.getResources().getString(R.string.man_m3_7);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_7);
        // Asset name loaded into the GIF view below and also handed to the detail screen.
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array for the GIF view; if opening or reading fails,
        // the exception is ignored and the screen is built without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer17);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView myImageView = (ImageView) findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture the current exercise values.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout bottomSheet1 = findViewById(R.id.info);
        bottomSheet1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen stops the animation and pauses the countdown first, so
                // the rest time does not run out while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        // Buscar la View del banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Desabilitar el banner si es un usuario de licencia
        boolean is_licensed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // When the monthly flag is stored true, the banner is hidden; otherwise setUpBottomBanner
        // requests an ad.
        if (is_licensed) { // Es licencia
            mBottomBanner.setVisibility(View.GONE);
            is_licensed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (is_licensed) { // Es licencia
                mBottomBanner.setVisibility(View.GONE);
                is_licensed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (is_licensed) { // Es licencia
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {  // Es carga usual
            // Mostrar los banner de admob
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" options, each read with a default of true,
        // so sound and voice are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "60";
        // Fixed at 60 seconds, so durationMillis below comes to 60 * 1000 = 60000.
        duration = Integer.parseInt(durationStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation (180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech helper is initialised here, before any click or timer callback can queue text
        // on it.
        ttsManager.init(this);
        // Duración del contador en milisegundos
        long durationMillis = duration * 1000;


        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the info dialog is built, so the countdown halts on its next tick
                // while the dialog is open.
                isPaused = true;
                DialogInfoClase9Entreno10 cuadro = new DialogInfoClase9Entreno10(Pause_17.this);
            }
        });


        // The first timer starts counting immediately from 60000 ms, with 100 as the tick interval
        // argument.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, the next tick cancels the timer instead of updating the
                // views, so pausing takes effect within about one tick.
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is milliseconds divided by duration * 10; with 60 seconds the
                    // divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    progressBar.setProgress(progress);
                    // Stored only on live ticks, so after a pause it holds the time shown when the
                    // user stopped.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer is dropped rather than suspended; resuming always creates a new
                    // one from timeRemaining.
                    cancel();
                }
            }

            // At zero, the whistle and the spoken exercise name are each gated by their own
            // preference before the next screen opens.
            public void onFinish() {
                // Reproducir el sonido del pito si la opción está activada
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio0 = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio0);
                }
                // Volver el ProgressBar a 0
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the ones below it in the same task, so
                // going back from MainActivity17 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Crear un Intent con el enlace al Play Store
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is a store link built from this package name, offered through
                // the system chooser.
                String packageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                String playStoreLink = "https://play.google.com/store/apps/details?id=" + packageName;
                intent.putExtra(Intent.EXTRA_TEXT, playStoreLink);

                // Mostrar un selector de aplicaciones
                String chooserTitle = "Share with";
                Intent chooserIntent = Intent.createChooser(intent, chooserTitle);

                // Iniciar la actividad para compartir
                startActivity(chooserIntent);
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Announces the resume with the sn_weiter string when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombreEjercicio);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    // Any earlier timer is cancelled so two timers cannot update the views and
                    // both reach onFinish.
                    countDownTimer.cancel();
                }
                // The new timer starts from the last recorded time; for example, pausing at 42000
                // ms resumes a 42-second countdown, while the progress math still divides by the
                // full 60-second scale.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Does the same work as the first timer's onFinish: whistle, voice and the
                    // switch to MainActivity17.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio6 = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio6);
                        }
                        // Volver el ProgressBar a 0
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                // Unlike the first timer, this one is built first and started separately, after it
                // has been assigned to countDownTimer.
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer cancels itself on its next tick and keeps
                // timeRemaining for the continue button.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombreEjercicio2);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the timer from doing any more work
                // while the activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this activity closes when
                // moving back to MainActivity16.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio5 = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio5);
                }
                // Skips the rest and opens MainActivity17 at once.
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate; at that point resumeOnStart is false and only
        // the animation restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it clears the flags,
            // restarts the GIF, speaks the resume text and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a user pause stays
        // paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the leave-routine confirmation as soon as it is constructed; callers only
     * need to create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes on back or an outside touch, which, like the close
            // icon and continue button, leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir rutina
                    isCanceled = true;
                    finish();
                    // Volver a la actividad padre
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno17.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes only when the continue button
                    // on the main screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it asks for confirmation and pauses the
        // countdown meanwhile.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Solicitar Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd and both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is forwarded the activity's lifecycle; the null checks guard the case
        // where the view was never found.
        if ( mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if ( mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }
}
