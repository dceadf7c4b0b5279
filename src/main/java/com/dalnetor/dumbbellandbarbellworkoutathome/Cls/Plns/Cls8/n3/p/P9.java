/*
 * Runs one timed exercise screen in a workout sequence: it shows an exercise name and an animated
 * GIF read from assets, then counts down 40 seconds on a text label and progress bar. When the
 * countdown ends it can whistle and speak ejercicioName, then opens M9 and finishes the task's
 * activities with finishAffinity. Every button and lifecycle step steers the shared isPaused and
 * isCanceled flags, and each running timer checks them on every tick and cancels itself when
 * either is set. Continue builds a fresh timer from timeRemaining, the last value a tick recorded.
 * onStop pauses a running timer and onStart resumes it by clicking continue.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    /**
     * Shows whole seconds left, written by each tick.
     */
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value in every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; a running timer cancels itself on its next tick
     * once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (back, next, exit); it stops ticks like isPaused, but continue
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished a tick saw while running, and the start value for the timer
     * continue builds; it stays 0 until a tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running timer, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    // Variable String
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Preference file holding the flags read through SubsActivity ids, separate from the default
     * preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * An absent key reads as false, so the banner ad shows by default.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        SharedPreferences preference = getPreferenceObject();
        return preference.getBoolean(name, false);
    }
    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String name, boolean bool) {
        getPreferenceEditObject().putBoolean(name, bool).commit();
    }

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


    // GIF
    private GifImageView gifImageView;

    // Banners Anuncios
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Bottom banner ad; it is hidden or loaded in onCreate and follows the activity lifecycle in
     * onResume, onPause and onDestroy.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // buttonInfoClases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only sets isPaused, so the timer stops at its next tick and
        // waits for continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel3(P9.this);
            }
        });


        // Definir Lengua Ejercicio
        ejercicio0Name = getResources().getString(R.string.z93);
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        // Asset file name, loaded below and also passed to DetailActCls.
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        /*** Inicializar Text View ***/
        final TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        /*** Inicializar Gif ***/
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read the IOException is ignored and the screen runs without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ejercicios
        ImageView imageEjercicios = findViewById(R.id.ejer9);
        imageEjercicios.setImageResource(R.drawable.ic_ejercicios);
        imageEjercicios.setColorFilter( ContextCompat.getColor( getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);


        // Layout info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Start DetailActCls
                Intent myIntent = new Intent(P9.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);

            }
        });


        /****************************************** Inicializar Anuncios ******************************************/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides: when it is true the banner is hidden, and the nested
        // biyearlyId and yearlyId checks only set GONE again. Otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        /****************************************** Inicializar temporizador ******************************************/
        // set text recuperacion
        TextView textRecuperacion = findViewById(R.id.textPausa);
        textRecuperacion.setText(R.string.preparate);

        // sharedpreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds; the same value drives the timer length and the progress scale.
        duration = Integer.parseInt("40" );

        // progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as the value falls toward 0.
        progressBar.setRotation(180);

        // TextView inside progressbar to values of timer(countdown )
        textView = findViewById(R.id.timer);

        // Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Milliseconds for the timer: 40 × 1000 = 40000.
        int dur = duration * 1000;

        // Timer in Miisecond
        countDownTimer = new CountDownTimer(dur, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Remaining time as a percentage of the full duration: millis / (40 × 10). For
                    // example, 25000 / 400 = 62, and 40000 gives 100.
                    int count = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(count);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Pausing never cancels the timer directly; this check is where a running
                    // timer stops.
                    cancel();
                }
            }

            public void onFinish() { //when timer is finished
                // Pitido
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Text to Speech
                if(sharedPref.getBoolean("voz", true)){
                    String ejercicio1 = ejercicioName;

                    // TTS
                    ttsManager.initQueue(ejercicio1);
                }
                // progressBar
                progressBar.setProgress(0);


                // Start Activity M9
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task with the same affinity,
                // so back from M9 doesn't return here.
                finishAffinity();

            }
        }.start();

        // buttonClose
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog pauses the countdown and leaves it paused until continue is
                // pressed, even if the dialog is only dismissed.
                new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // buttonShare
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Plain-text send intent offered through a chooser; the countdown stays paused
                // afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the countdown by clearing both flags and starting a new timer from the last
        // recorded remaining time.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);

                    // TTS
                    ttsManager.initQueue(sonido);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The last value a tick stored; the time between that tick and the pause is
                // counted again, at most about one 100 ms interval.
                long tiempoRestante = timeRemaining;

                // Start timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the remaining
                // time rather than the full 40 seconds.
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Logic for ProgressBar
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divided by the full duration, so the bar continues from where
                            // it stopped instead of restarting at 100.
                            int count = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(count);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Text to Speech
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio1 = ejercicioName;

                            // TTS
                            ttsManager.initQueue(ejercicio1);
                        }

                        // progressbar finished
                        progressBar.setProgress(0);

                        // Start Activity
                        Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pausar
        ImageView pausar = findViewById(R.id.pausa);
        // Pause only sets the flag and stops the GIF; the running timer cancels itself on its next
        // tick, and timeRemaining keeps the resume point.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    // extraer recurso
                    String sonido = getResources().getString(R.string.sn_pause);

                    // TTS
                    ttsManager.initQueue(sonido);
                }

            }
        });

        // Back
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled makes any running tick cancel before the activity switches to M8.
                isPaused = true;
                isCanceled = true;

                // Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio1 = ejercicio0Name;

                    // TTS
                    ttsManager.initQueue(ejercicio1);
                }

                // Start Activity
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used on completion.
                finish();

            }
        });

        // next
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M9 without waiting for the countdown, stopping the current timer
                // through the flags.
                isPaused = true;
                isCanceled = true;

                // Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio1 = ejercicioName;

                    // TTS
                    ttsManager.initQueue(ejercicio1);
                }

                // Start Activity
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on onStart, and a timer paused by onStop resumes; one the user
        // paused keeps its paused state.
        gifImageView.startAnimation();
        // Clears the flag first so a later onStart doesn't resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler: it restarts the GIF, clears both flags, speaks the
            // continue phrase if voice is on, and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resuming; one the user paused or cancelled stays that
        // way after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, so no tick or finish runs while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Shows the close dialog instead of calling super, so the system back press never leaves the
     * screen directly; the countdown is paused meanwhile.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Creating an instance builds and shows the dialog; as an inner class its buttons can reach
     * the activity's flags and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Close dialog
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            // Salir
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            // Continuar
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or choosing continue in the dialog only dismisses it; the timer
                    // resumes only through the screen's continue button.
                    dialog.dismiss();
                }
            });
            buttonSalir .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer cancelled so no tick or onFinish can start M9 after leaving
                    // for C8ActN3.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C8ActN3.class));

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


    /****************************************** Anuncios ******************************************/
    private void setUpBottomBanner() {
        // Requests a banner with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so ad events change
        // nothing here.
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
        // Forwards lifecycle to the banner so it resumes, pauses and releases along with the
        // activity.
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
