/*
 * Runs a 60-second rest screen between two exercises of a workout, showing the next exercise's
 * title, looping GIF and countdown. One countdown drives a seconds label and a progress bar. At
 * the end it plays a whistle and speaks the exercise name if enabled, then opens the next workout
 * screen. The isPaused and isCanceled flags are shared by every button, the lifecycle callbacks
 * and the timer. Pausing only sets a flag, and the running timer cancels itself on its next tick.
 * Resuming builds a fresh timer from the last saved remaining time, and onStop/onStart use the
 * same path to freeze and resume the countdown while the screen is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each button handler and the lifecycle methods set isPaused or isCanceled. Every timer tick reads
 * both flags, so the countdown stops within one 100 ms tick of any of them becoming true.
 */
public class Pause_18 extends AppCompatActivity {
    /**
     * Names the app-private preferences file that holds the subscription flags. The timer settings
     * "pito" and "voz" are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set true by the pause, info, share and close buttons, by back and by onStop. Only the
     * continue handler sets it false again.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user is leaving this screen for another exercise or the routine list, so a
     * tick that runs before the activity is gone cancels its timer.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a running tick. The continue handler restarts
     * the countdown from this value, so a pause loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop froze a timer that was running, so onStart resumes it. If the user
     * paused first, the timer stays paused on return.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;



    /** PreferenceManager */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /** PreferenceManager */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /** PreferenceManager
     * Get the Boolean Data from the Preference Manager
     * If value or key not found it will return false */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(KEY, false);
    }

    /** PreferenceManager
     * Set or Save the Boolean Value to the Preference Manager
     * This value will use to set the purchase status */
    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(KEY, value);
        // commit() writes to disk synchronously on the calling thread, so the flag is stored
        // before the method returns. Its boolean result is ignored.
        edit.commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, which keeps the layout fixed. A rotation would otherwise recreate
        // the activity and start a new 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name=(getResources().getString(R.string.barra_m3_17));
        ejercicioName=(getResources().getString(R.string.barra_m3_17));
        ejercicioDesc=(getResources().getString(R.string.Desc_barra_m3_17));
        ejercicioGif=("barra_m3_17.gif");
        ejercicioVideo=("Ty7tQLXEha4");

        TextView titulo=(findViewById(R.id.titulo));
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from the assets folder into a byte array for the GifImageView. If the
        // asset cannot be opened, the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView imgBtn18 = findViewById(R.id.ejer18);
        imgBtn18.setImageResource(R.drawable.ic_ejercicios);
        imgBtn18.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageBar = findViewById(R.id.image);
        imageBar.setImageResource(R.drawable.clases_b_15);

        // Final copies are needed because the anonymous click listener below can only capture
        // effectively final locals.
        final String titulo_=ejercicioName;
        final String desc_=ejercicioDesc;
        final String gif_=ejercicioGif;
        final String video_=ejercicioVideo;

        LinearLayout imageInfo = findViewById(R.id.info);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before opening the detail screen matters. When onStop runs, isPaused is
                // already true, so resumeOnStart stays false and the countdown waits for the
                // continue button after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                intent.putExtra("titulo",titulo_);
                intent.putExtra("desc",desc_);
                intent.putExtra("gif",gif_);
                intent.putExtra("video",video_);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is set, the banner is hidden and each nested
        // branch sets the same GONE visibility. When it is not set, an ad is requested whatever
        // the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        } else {
            setUpBottomBanner();}

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60 seconds, which becomes 60000 ms below. The progress formula divides by
        // duration * 10 and depends on this value.
        duration = Integer.parseInt("60"); // Duración fija de la pausa, 60 segundos
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill is drawn mirrored as the percentage shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is set up before any timer or button can queue speech on it.
        ttsManager.init(this);

        int timerDuration = duration * 1000; // Convierte la duración a milisegundos

        ImageView boton2= findViewById(R.id.buttonInfoClases);
        boton2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClase15 (Pause_18.this);
                    }
                });

        // Ticks every 100 ms. A tick that finds either flag set cancels this timer, and onFinish
        // then does not run, so a paused countdown never advances to the next exercise.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {                                              // Cuenta regresiva en segundos
                if (!isPaused && !isCanceled) {                                                         // Verificar si el temporizador está en pausa o cancelado
                    // Integer division truncates toward zero: 59950 ms shows "59" and 999 ms shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Turns the remaining time into a percentage of the full pause. With duration
                    // 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calcula el porcentaje de tiempo restante
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    cancel(); // Detener el temporizador si está en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {
                // Both sound preferences default to true, so whistle and speech play until the
                // user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio=ejercicioName;
                    String toSpeak = ejercicio;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and every activity below it in the task, so
                // back from the next exercise does not return to this pause.
                finishAffinity();
            }
        }.start();

        // Dialog al apretar "cerrar"
        ImageView bttnCerrar = findViewById(R.id.buttonClose);
        bttnCerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens first and the pause flag follows. Both run in this
                        // click callback on the main thread, so no tick can run between them.
                        new DialogCerrarRutina (Pause_18.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        // Botón para compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        // Sharing pauses the countdown, so the user has to tap continue after
                        // returning from the chooser.
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });

        ImageView imageContinuar = findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copies the value saved by the last live tick. If the timer was never paused this
                // is simply the current remaining time.
                long remainingTime = timeRemaining; // Utiliza el tiempo restante guardado
                // Continuar el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer first means only one timer ticks. Without it, a
                    // second tap of continue would leave two timers updating the label and both
                    // finishing.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts down from the saved
                // remaining time. The percentage still divides by duration * 10, so the bar
                // resumes where it stopped.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel(); // Detener el temporizador si está en pausa o cancelado
                        }
                    }
                    @Override
                    public void onFinish() {
                        String ejercicio=ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicio;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Botón para pausar el temporizador
        ImageView imageBttn = findViewById(R.id.pausa);
        imageBttn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        // The pause takes effect on the next tick, which cancels the timer and
                        // keeps timeRemaining for the continue button.
                        isPaused = true; // Pausar el temporizador
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(toSpeak);
                        }
                    }
                });

        // Botón izquierdo para volver al ejercicio anterior (MainActivity17)
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        isPaused = true; // Pausar el temporizador
                        // Setting isCanceled means a resume through continue will not happen here,
                        // and any tick that runs before finish() completes cancels the timer.
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio=ejercicio0Name;
                            String toSpeak = ejercicio;
                            ttsManager.initQueue(toSpeak);
                        }

                        Intent Intent4 = new Intent(Pause_18.this,MainActivity17.class);
                        startActivity(Intent4);
                        overridePendingTransition(0,0);
                        // finish() closes only this screen, unlike the timer's finishAffinity, so
                        // earlier activities in the task stay in place.
                        finish();
                    }
                });

        // Botón derecho para saltar la pausa e ir al siguiente ejercicio (MainActivity18)
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skipping the rest goes to the same screen as the timer's end, but
                        // without the whistle.
                        isPaused = true; // Pausar el temporizador
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio=ejercicioName;
                            String toSpeak = ejercicio;
                            ttsManager.initQueue(toSpeak);
                        }
                        Intent Intent6 = new Intent(Pause_18.this,MainActivity18.class);
                        startActivity(Intent6);
                        overridePendingTransition(0,0);
                        finish();
                    }
                });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including after a dialog-free
        // return from another activity.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by triggering the continue button, so the restart also speaks the continue
            // phrase when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is frozen and flagged for resume. A user pause
        // or a cancel stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no onFinish can fire while
            // the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back never leaves directly. It opens the close
        // dialog and pauses the countdown instead.
        new DialogCerrarRutina (Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* Banner on Ads */
    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device, then loads it into the
        // banner. The listener callbacks are empty.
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    public void onResume() {
        super.onResume();
        // The banner is null-checked here, though onCreate always assigns it from the layout
        // before these lifecycle callbacks run.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the AdView along with the activity, and onResume resumes it.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the AdView's resources when the activity is destroyed.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Builds and shows the confirmation dialog in its constructor, so creating an instance is
     * enough to display it. The caller is expected to pause the countdown itself.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina (Context a) {
            final Dialog dialog = new Dialog(a);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes on back or an outside touch. Like the close and
            // continue buttons, this leaves the countdown paused until the continue button on the
            // screen is tapped.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bttnCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button bttnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button bttnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            bttnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }             });

            bttnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing, so any tick still queued cancels the
                    // timer and cannot start the next exercise.
                    isCanceled = true;
                    finish();
                    // Opens the routine screen after this activity is marked finishing. finish()
                    // only schedules the close, so the order of these two calls does not stop the
                    // new screen from starting.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));
                }              });

            bttnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                { dialog.dismiss(); }             });

            dialog.show();
        }
    }
}
