/*
 * Runs a rest countdown between two exercises of a workout. It shows the next exercise's name and
 * looping gif, counts 70 seconds down on a label and progress bar, then whistles, speaks the
 * exercise name and opens MainActivity13. The timer callbacks, the buttons and the lifecycle
 * methods share four fields: isPaused, isCanceled, timeRemaining and resumeOnStart. Pausing only
 * sets a flag, and the running timer cancels itself on its next tick. Continuing starts a fresh
 * timer from timeRemaining. onStop freezes a running countdown and marks it so that onStart
 * resumes it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    /**
     * Name of the preferences file that holds the subscription flags, opened with mode 0 (private)
     * by both preference helpers.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It sets the first timer's length and is also the progress divisor in
     * both timers, so the bar is always scaled to the full rest.
     */
    private int duration;
    /**
     * Read on every tick of both timers; when true, the tick cancels the timer instead of updating
     * the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good. Like isPaused, it stops the timer on its next tick,
     * and it also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, and consumed by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Reads the same file as getPreferenceEditObject, so values saved here are what the reads see.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences mypref = getPreferenceObject();
        return mypref.getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(key, flag);
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken only when the left button goes back to
        // MainActivity12.
        ejercicio0Name = this.getResources().getString(R.string.barra_m6_4);
        // Nombre ejercicio actual
        ejercicioName = this.getResources().getString(R.string.barra_m6_8);
        // Descripcion del ejercicio
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m6_8);
        // Gif ejercicio actual
        ejercicioGif = "barra_m6_8.gif";
        // Video ejercicio actual
        ejercicioVideo = "w8tq3-9aLWc";

        /*----- Titulo del ejercicio -----*/
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*----- Gif -----*/
        gifImageView = findViewById(R.id.gifImageView);
        // The gif is read from assets as raw bytes. If the asset cannot be opened, the exception
        // is swallowed and the screen works without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        /**----- Número ejercicio actual -----**/
        ImageView ejercicioActual = findViewById(R.id.ejer13);
        ejercicioActual.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN repaints the icon's non-transparent pixels in the red colour, keeping its shape.
        ejercicioActual.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /*----- Número imagen ejercicio actual -----*/
        ImageView numClase = findViewById(R.id.image);
        numClase.setImageResource(R.drawable.clases_b_07);

        /*----- Layout info -----*/
        LinearLayout infoLayout;
        // Final copies so the anonymous listener can pass them as extras to the detail screen.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        infoLayout = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, resumeOnStart stays false, and the user must press continue on return.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        /*----- Verificar si suscrito, en caso contrario cargar anuncios para mostrarlos -----*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden and the
        // nested checks set the same visibility; when it is false the banner is loaded whatever
        // the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //ocultar anuncios
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //ocultar anuncios
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //ocultar anuncios
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //mostrar anuncios
            setUpBottomBanner();
        }

        /*----- Texto Descanso -----*/
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches read below, and
        // both are treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");
        /*---- Layout vista temporizador -----*/
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it draw from the opposite side as the progress
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Voz para escuchar el nombre del ejercicio
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since every spoken cue goes through initQueue on
        // this manager.
        ttsManager.init(this);

        // 70 s becomes 70000 ms; the long literal keeps the product in long arithmetic.
        long millisInFuture = duration * 1000L;


        //Info Entreno Giantset
        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The info dialog only pauses the countdown; resuming needs the continue button.
                isPaused = true;
                DialogInfoGiantSet cdd=new DialogInfoGiantSet(Pause_13.this);
            }
        });


        /*-- Iniciar tiempo de pausa --*/
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and cancel buttons never stop the timer directly. The next tick, at most
                // 100 ms later, sees the flag and cancels, leaving timeRemaining at the last
                // unpaused value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 70 the divisor is 700: 70000 ms gives 100 and 35000 ms gives
                    // 50. The label uses integer division, so 69999 ms shows 69.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Reaching the end plays the whistle and announces the exercise, unless the user
                // has turned either off.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String p = ejercicioName;
                    ttsManager.initQueue(p);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones beneath it in the task, so Back
                // from the exercise screen cannot return here.
                finishAffinity();
            }
        }.start();

        /*------------ Botón cerrar -----------*/
        ImageView button = findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*------------ Botón compartir -----------*/
        ImageView button1 = findViewById(R.id.buttonShare);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing opens a chooser with a plain-text message and pauses the countdown
                // first, as the screen is about to be covered.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /*----------- Botón para continuar rutina ----------*/
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume phrase, restarts the gif and clears both flags before the new
                // timer exists, so its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(p);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is started after the old one is cancelled. It counts only what was
                // left, while the progress divisor still uses the full duration, so the bar
                // resumes where it stopped.
                long millisInFuture = timeRemaining;

                /*-- Iniciar tiempo de pausa --*/
                if (countDownTimer != null) {
                    // The old timer may still be live if pause was pressed less than a tick ago.
                    // Cancelling it stops two timers from updating the screen and both opening
                    // MainActivity13.
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer: resuming with 35000 ms left sets
                            // the bar to 50 at once, not 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String p = ejercicioName;
                            ttsManager.initQueue(p);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*----------- Botón para pausar rutina ----------*/
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(p);
                }
            }
        });

        /*----------- Botón para seleccionar ejercicio anterior ----------*/
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the current timer cancels on its next tick and onStop does
                // not schedule a resume for a screen that is closing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String p = ejercicio0Name;
                    ttsManager.initQueue(p);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*----------- Botón para seleccionar ejercicio siguiente ----------*/
        ImageView buttonRight = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to the next exercise. It uses finish,
        // so only this screen is closed, unlike the timer's finishAffinity.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String p = ejercicioName;
                    ttsManager.initQueue(p);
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
        //Iniciar gif al mostrar la activity
        gifImageView.startAnimation();
        // Resuming goes through the continue button's listener, so it also speaks the resume
        // phrase and builds a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Cerrar gif
        gifImageView.stopAnimation();
        // Only a countdown that is still running is frozen and marked for resume. One the user
        // paused stays paused when the screen returns, and cancel here stops it at once instead of
        // waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    /**
     * Botón 'Atrás' del celular muestra el cuadro de dialogo para cerrar ejercicio
     */
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the countdown and asks through the
        // close dialog.
        DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /*---- Mostrar el bánner ----*/
    private void setUpBottomBanner() {
        //Prueba
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener's callbacks are empty, so loading the ad has no effect on the countdown or
        // the layout.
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

    /**
     * Cuadro de dialogo para cerrar ejercicio
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets a tap outside or Back dismiss the dialog, which leaves the countdown
            // paused, as do the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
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
                    // Setting isCanceled before finish stops the paused timer from being resumed
                    // by a later onStart, then opens the workout's list screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));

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

    /*---- Gestión del Bánner ----*/
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner so its ad refresh follows whether the
        // screen is in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's refresh while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
