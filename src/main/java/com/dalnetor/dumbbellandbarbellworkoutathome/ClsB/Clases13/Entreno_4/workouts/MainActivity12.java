/*
 * Runs one timed exercise screen of a giant-set routine. It shows the exercise title, a GIF read
 * from assets and a 35-second countdown with a rotated progress bar, then moves to a pause screen
 * when time runs out. A CountDownTimer's ticks write the shared timeRemaining field, the text and
 * the bar, while the isPaused and isCanceled flags, set by the controls, make the next tick cancel
 * the timer. Resuming replaces the timer with a new one built from timeRemaining, and onStop and
 * onStart use resumeOnStart to pause and resume around the screen being hidden. Voice prompts and
 * a whistle are each gated by a default-preferences flag, and a banner ad is loaded unless a
 * subscription flag is stored in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, and also the base of the progress divisor, so a tick's
     * remaining milliseconds map to millisUntilFinished / (duration * 10).
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Checked on every tick: once true, the running timer cancels itself at its next tick, so
     * pausing takes effect within one tick interval rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or exiting; like isPaused it stops the timer at its next
     * tick, and it also keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a tick that ran while not paused or
     * cancelled; the resume control builds its new timer from this value, and it stays 0 until the
     * first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user had already paused stays paused when the screen returns.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Holds the subscription flags, kept apart from the default preferences that hold the voice
     * and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Opens PREF_FILE in private mode (0), fetching it again on each call.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemKey){
        return getPreferenceObject().getBoolean(subscribeItemKey,false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemKey,boolean value){
        getPreferenceEditObject().putBoolean(subscribeItemKey,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicioNext names the exercise announced when moving forward, while the GIF file name
        // and the video string are handed unchanged to the detail screen.
        ejercicioName = getResources().getString(R.string.barra_m7_16);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_16);
        ejercicioGif = "barra_m7_16.gif";
        ejercicioVideo = "_tMmqWRR9jo";
        ejercicioNext = getResources().getString(R.string.barra_m7_12);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A GIF that cannot be opened or read is ignored, leaving the view without animation while
        // the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String titulo_ejercicio = ejercicioName;
        final String info_ejercicio = ejercicioDesc;
        final String gif_ejercicio = ejercicioGif;
        final String video_ejercicio = ejercicioVideo;

        ImageView gym = findViewById(R.id.ejer12);
        gym.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_im = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer cancels on its next tick and
        // onStop schedules no resume; after returning, the countdown stays stopped until the
        // resume control is pressed.
        info_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_ejercicio);
                intent.putExtra("desc", info_ejercicio);
                intent.putExtra("gif", gif_ejercicio);
                intent.putExtra("video", video_ejercicio);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of 35 seconds, so the first timer runs for 35000 ms.
        String tiempostr = "35";
        duration = Integer.parseInt(tiempostr);
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // With the monthly flag stored the banner is hidden; otherwise ads are requested whatever
        // the biyearly and yearly flags hold, since those are read only inside the monthly branch.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        // Clears both flags before building the new timer, because a tick that sees either flag
        // set cancels itself; onStart also calls this through performClick, so an automatic resume
        // speaks the resume prompt too when voice is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Reanudar cuenta regresiva */
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining; // Obtener tiempo restante

                // Resuming builds a new timer from the last saved remaining time, after cancelling
                // the paused one. Progress still divides by the full duration, so the
                // bar carries on from where it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 35 the divisor is 350, so 35000 ms gives 100,
                            // 17500 ms gives 50, and anything under 350 ms gives 0 by integer
                            // division.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar tiempo restante
                        } else {
                            // Cancelar la cuenta regresiva si el temporizador está pausado
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    final String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        // Only sets the flag; the timer is cancelled by its own next tick, and timeRemaining keeps
        // the value from the last unpaused tick for the resume control.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Pausar cuenta regresiva */
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        ImageView previo = findViewById(R.id.left);
        // Marks the timer cancelled, opens Pause_12 with the transition animation turned off, and
        // finishes this screen; the spoken prompt joins the pause text with this screen's own
        // exercise name.
        previo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String mensaje = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(mensaje + ejercicioName);
                }
                Intent pausa = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(pausa);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView posterior = findViewById(R.id.right);
        // Same steps as the previous control, but it goes to Pause_13 and announces ejercicioNext,
        // matching what happens when the countdown finishes.
        posterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String mensaje = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(mensaje + ejercicioNext);
                }
                Intent pausa = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(pausa);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; choosing to stay in the dialog only dismisses it, so
        // the countdown remains paused.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        // Pauses like the other controls, so coming back from the share chooser leaves the
        // countdown stopped until it is resumed.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees while its progress falls from full toward 0
        // during the countdown.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The listeners above read ttsManager only when clicked, after onCreate has returned, so
        // creating it here is early enough for them.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);
        // duration * 1000 is computed as an int before widening to long; at 35 seconds that is
        // 35000.
        long time = duration * 1000; // Convertir a milisegundos
        // Given a 100 ms interval; onFinish is reached only when no tick has seen a flag and
        // cancelled the timer.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    /* Actualizar cuenta regresiva */
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same mapping as in the resume timer above.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Actualizar progreso
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar tiempo restante
                } else {
                    // Cancelar la cuenta regresiva si el temporizador está pausado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is stopped in onStop and restarted here when the screen is visible again. A
        // running countdown is paused in onStop and resumed here too.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; it is cancelled here directly,
        // not at the next tick, so it does not keep counting while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely from its constructor, so creating an instance is
     * all a caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just as the close icon and the
            // continue button do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); //cerrrar cuadro dialogo
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* Cancelar cuenta regresiva al salir */
                    isCanceled = true;
                    // The new screen is started on top, then the dialog is dismissed and this
                    // activity is finished.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));
                    // Dismissing before finish() closes the dialog window before its activity goes
                    // away.
                    dialog.dismiss();
                    finish();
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

    /**
     * Reached only from a timer's onFinish: it zeroes the bar, plays the whistle and the voice
     * prompt when their preferences allow (both default to on), then opens Pause_13 and finishes
     * this screen.
     */
    private void onCountdownFinish() {
        // Acción que se debe realizar cuando la cuenta regresiva haya finalizado.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());  //PitoOficial
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String mensaje = getResources().getString(R.string.pausa);
            ttsManager.initQueue(mensaje + ejercicioNext);
        }
        Intent pausa = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(pausa);
        overridePendingTransition(0, 0);  // quitar animacion de finalizar activity
        finish();
    }

    /**
     * Requests an ad with DEVICE_ID registered as a test device; the listener overrides leave the
     * load and close events without any action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

        // The banner is resumed even when it was hidden for subscribers, since only the null check
        // guards this call.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the banner alongside the activity; the countdown is handled separately in onStop.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner when the activity is destroyed, including after the finish() calls
        // on the navigation paths.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
