/*
 * Runs one timed exercise step of a workout. It shows the exercise name, a GIF read from assets
 * and a 65-second countdown, and when the countdown finishes it opens M7 and clears the task. Two
 * shared flags drive the countdown: isPaused and isCanceled are checked on every tick, so any
 * handler that sets one makes the running timer cancel itself on its next tick. timeRemaining
 * keeps the last ticked value, so the continue button can start a fresh timer from there, and
 * onStop and onStart use that same path to pause and resume. Voice and whistle settings come from
 * the default preferences, while the subscription flags that hide the ad banner are kept in a
 * separate private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each control that interrupts the exercise stops the GIF and sets isPaused, so the countdown
 * stops while the user is away and waits for continuar.
 */
public class P7 extends AppCompatActivity {
    private GifImageView gifImageView;

    /**
     * Name of the private store holding the subscription flags; it is a different store from
     * sharedPref, which holds the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //para el timer
    private TTSManager ttsManager = null;
    /**
     * Default preferences, read at each cue for "pito" (whistle) and "voz" (voice); both count as
     * enabled when the key is unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the base of the divisor that turns remaining milliseconds
     * into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Hidden for subscribers, otherwise loaded in setUpBottomBanner and driven by the lifecycle
     * methods at the end of the class.
     */
    private AdView mBottomBanner;

    // Variables para pausar y reanudar el temporizador

    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or exit; like isPaused it makes the next tick cancel
     * the timer, and continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar starts the replacement timer
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently counting; continuar replaces it with a new one rather than resuming it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, so a timer the user had already
     * paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    // Variables de los ejercicios

    String ejercicioDesc;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Both helpers open the same PREF_FILE store in private mode.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(skuId, false);
    }

    public void saveSubscribeItemValueToPref(String skuId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously; its success result is ignored.
        editor.putBoolean(skuId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set the activity content from a layout resource
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnCoach = (ImageView) findViewById(R.id.buttonInfoClases);
        btnCoach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog does not resume anything, so the timer stays paused until continuar
                // is pressed.
                new DialogInfoClases7Nivel1(P7.this);
            }
        });

        // Variables con R

        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name; it is opened below and also passed on to the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // Texto
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // Gif

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array because GifImageView takes bytes; if
            // reading fails the view stays empty and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Imagen info

        ImageView ejer = (ImageView) findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_07);

        // Información del ejercicio

        final String desc = ejercicioDesc;
        final String title = ejercicioName;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen triggers onStop, but isPaused is already true, so
                // resumeOnStart stays false and the exercise comes back paused.
                Intent detailIntent = new Intent(P7.this, DetailActCls.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        // Banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // none is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Pausa
        TextView pausaT = (TextView) findViewById (R.id.textPausa);
        pausaT.setText(R.string.preparate);

        // Preferencias

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtener la duración

        duration = 65;

        // Inicializar componentes

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTSManager

        ttsManager = new TTSManager();
        // Initialised before the timer starts because any handler or the timer's finish may queue
        // speech.
        ttsManager.init(this);

        // Iniciar el temporizador

        long totalMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // When either flag is set the timer cancels itself here, so a pause takes effect
                // within one tick and timeRemaining keeps the value from the previous tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el ProgressBar invertido

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle plays first, then the exercise name is queued for speech if voice is
                // on.
                if (sharedPref.getBoolean("pito", true)) // Reproducir sonido si está habilitado
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) { // Si la opción de voz está habilitada, inicializar reproducción de voz
                    final String exerciseText = ejercicioName;
                    ttsManager.initQueue(exerciseText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task, so
                // pressing back in M7 does not return here.
                finishAffinity();
            }
        }.start();

        // Salir

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog shows itself from its constructor; pausing here keeps the
                // countdown stopped while it is open.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text message through the system chooser after pausing the
                // exercise.
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Botón continuar

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) { // Si la opción de voz está habilitada, inicializar reproducción de voz
                    final String voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voice);
                }

                gifImageView.startAnimation();

                // Reiniciar estado

                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before the new one starts, so two timers never update
                // the same views. Its tick and finish code repeats the first timer's, so a change
                // to one must be made in both.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, so a countdown paused at 40300 ms continues from 40
                // seconds shown and about 62 percent progress.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el ProgressBar invertido
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) // Reproducir sonido si está habilitado
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) { // Si la opción de voz está habilitada, inicializar reproducción de voz
                            final String exerciseText = ejercicioName;
                            ttsManager.initQueue(exerciseText);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botón pausar

        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Only speaks the pause cue; the timer itself stops on its next tick because of
                // isPaused.
                if (sharedPref.getBoolean("voz", true)) { // Si la opción de voz está habilitada, inicializar reproducción de voz
                    final String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        //* Prv */

        ImageView btnPrv = (ImageView) findViewById(R.id.left);
        btnPrv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick before M6
                // takes over.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { // Si la opción de voz está habilitada, inicializar reproducción de voz
                    final String exerciseText = ejercicio0Name;
                    ttsManager.initQueue(exerciseText);
                }

                Intent intent = new Intent (P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //* Next */

        ImageView btnNext = (ImageView) findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { // Si la opción de voz está habilitada, inicializar reproducción de voz
                    // Announces the same name that the timer's finish announces, since both lead
                    // to M7.
                    final String exerciseText = ejercicioName;
                    ttsManager.initQueue(exerciseText);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so the earlier activities in the task
                // stay open, unlike when the countdown finishes.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart also runs on the first start, when resumeOnStart is still false, so only the
        // animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, which restarts from timeRemaining and speaks the
            // resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a timer that is actually counting; a user pause or a cancel is left as it
        // is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cerrar Rutina

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog as soon as it is constructed; callers create it and keep no
         * reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; the countdown stays paused
                    // until continuar is pressed.
                    dialogCerrar.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any tick that runs before the activity is destroyed cancel
                    // the timer, so it cannot go on to M7.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(P7.this.getApplicationContext(),
                            C7ActN1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });
            dialogCerrar.show();
        }
    }

    //Funcion del anuncio en el XML

    private void setUpBottomBanner() {
        // The request names the test device declared at the top of the class.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; loading results have no effect on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    //Activity Anuncios

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so it refreshes only while the screen is
        // in front and is released with it.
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
