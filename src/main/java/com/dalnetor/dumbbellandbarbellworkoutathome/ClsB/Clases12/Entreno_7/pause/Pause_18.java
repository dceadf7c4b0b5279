/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, looping
 * GIF and a progress bar, then opens MainActivity18. One CountDownTimer ticking every 100 ms
 * updates the text and bar. Pausing works through the shared isPaused and isCanceled flags: the
 * next tick cancels the timer, and timeRemaining keeps the last ticked value so the continue
 * button can build a fresh timer from it. The left, right and exit-dialog buttons set isCanceled
 * so no later tick or lifecycle callback restarts the count. onStop and onStart pause and resume
 * the countdown, and a bottom banner ad is loaded unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * Name of the private preferences file that holds the subscription flags read in onCreate; it
     * is separate from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Pause length in seconds; it sets the first timer's length and is also the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent unpaused tick; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc; // para Abrir la actividad para ver video
    String ejercicioGif;
    String ejercicioVideo;

    // Get the application preferences object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the editable preferences object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get the preference values by passing the preference name as key
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    // Method to set the preferences by passing the preference name and its value
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, so the flag is on disk when the call
        // returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the countdown
        // from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous-exercise name, spoken by the left button, is loaded from the same resource
        // as the current name.
        ejercicio0Name = getResources().getString(R.string.man_m1_7);
        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";

        // Carga el nombre del ejercicio en el textView
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Cargar el GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and given to the GIF view as bytes; on an
            // IOException the view is left without an image and the rest of onCreate continues.
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView img18 = findViewById(R.id.ejer18);
        img18.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red color.
        img18.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        // Encontrar la vista utilizando findViewById y asignarle un OnClickListener
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parar el Cronometro
                gifImageView.stopAnimation();
                // Setting isPaused before leaving stops the countdown on its next tick and keeps
                // onStop from arming resumeOnStart, so after returning the user must press
                // continue.
                isPaused = true;

                Intent intent = new Intent(Pause_18.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        // Setting up Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthlyId flag is stored true, the banner is hidden and no ad is requested; the
        // inner checks only set GONE again. Otherwise setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Setting up Bottom Banner
            setUpBottomBanner();
        }

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Modifica los valores de la tarjeta
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Aqui se cambia el Tiempo de Pausa
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors its drawing, so a falling progress value empties
        // it from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The text-to-speech engine is set up here so the timer and buttons can queue phrases
        // later.
        ttsManager.init(this);

        // calculate total time on basis of total counter.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Parar el Cronometro
                gifImageView.stopAnimation();
                // The dialog object shows itself from its constructor; the count stays paused
                // after it closes until continue is pressed.
                isPaused = true;

                // Mostrar el dialogo
                DialogInfoClase9Entreno14 dialog = new DialogInfoClase9Entreno14(Pause_18.this);

            }

        });

        // Ticks every 100 ms. Pausing does not stop the timer directly; a tick that sees either
        // flag set cancels it, so the count halts within about one interval.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    //progress bar change programmatically
                    int progress = (int) (millisUntilFinished / (duration*10 ));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Aquí se actualiza el valor de timeRemaining
                } else {
                    cancel();
                }
            }

            // Plays the whistle and speaks the exercise name only if those sound settings are on,
            // and both default to on. finishAffinity then closes this activity and those below it
            // in the task, so the workout screen opens on a cleared stack.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = ejercicioName;
                    ttsManager.initQueue(sonido);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // -----------------------------------EL BOTÓN CERRAR ---------------------------------------
        //creating click listener on button
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog is shown first, then the GIF and countdown are paused; dismissing the dialog
        // does not resume them.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Mostrar el dialogo
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_18.this);

                // Parar el Cronometro
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        // -----------------------------------EL BOTÓN SHARE --------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Parar el Cronometro
                gifImageView.stopAnimation();
                isPaused = true;

                String sendText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick a sharing app for the plain-text store link; the
                // countdown stays paused when they come back.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });

        // -----------------------------------EL BOTÓN CONTINUAR -----------------------------------
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Says the resume phrase only when voice is enabled; onStart also reaches this
                // path through performClick, so an automatic resume speaks it too.
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }

                // Reanudar el Cronometro
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer is built; otherwise its first tick
                // would cancel it at once.
                isCanceled = false;

                long remainingTime = timeRemaining; // Aquí se recupera el valor de timeRemaining

                if (countDownTimer != null) {
                    // Any old timer is cancelled so two timers can never update the same views.
                    countDownTimer.cancel();
                }
                // The replacement runs only for the remaining time but keeps the same progress
                // formula over duration, so the bar continues from where it stopped. For example,
                // with 25000 ms left it resumes at 25000 / 600 = 41.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration*10 ));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el valor de timeRemaining
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sonido = ejercicioName;
                            ttsManager.initQueue(sonido);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // -----------------------------------EL BOTÓN PAUSA ---------------------------------------
        //creating click listener on button
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Parar el Cronometro
                gifImageView.stopAnimation();
                // The flag only marks the pause; the running timer sees it on its next tick,
                // cancels itself and keeps the last timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }

            }

        });

        // ----------------------------------EL BOTÓN LEFT -----------------------------------------
        //creating click listener on button
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so any tick still queued cancels the timer instead of
                // updating views or finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = ejercicio0Name;
                    ttsManager.initQueue(sonido);
                }

                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the natural end, which calls
                // finishAffinity.
                finish();
            }
        });

        // -----------------------------------EL BOTÓN RIGHT ---------------------------------------
        //creating click listener on button
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause and opens the same screen that the timer would open
                // when it ends, after stopping the countdown the same way the left button does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = ejercicioName;
                    ttsManager.initQueue(sonido);
                }

                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first start as well; the countdown is resumed only when onStop interrupted a
        // running one.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the resume rebuilds the timer from
            // timeRemaining exactly as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for automatic resume; one already
        // paused by a button stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the confirm-exit dialog from its constructor; callers do not keep the
     * instance, and the dialog's buttons act on the outer activity's state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also just dismisses it, the same as
            // the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so any tick still pending cancels the
                    // timer, and onStop does not arm an automatic resume.
                    isCanceled = true;
                    finish();
                    // Returns to the routine's overview screen, started from the application
                    // context after this activity is marked to finish.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno7.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Mostrar el dialogo
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_18.this);

        // Parar el Cronometro
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ------------------ DECLARACIÓN: MÉTODOS ANUNCIOS BANNER ----------------------------------
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; the listener's callbacks are empty, so
        // load results do not change the screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy events even when it is
        // hidden, because it is always found in onCreate.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
