/*
 * Runs a 60-second rest countdown before an exercise, showing the exercise name, an animated GIF
 * from assets and a mirrored progress bar, then opens MainActivity15 when time runs out. The
 * listeners share two flags, isPaused and isCanceled; a running timer checks them on each 100 ms
 * tick and cancels itself once either is set, while timeRemaining keeps the last live value.
 * Resuming builds a new timer from timeRemaining. onStop and onStart pause a running countdown and
 * later replay the play button, so the rest continues when the screen comes back. Subscription
 * flags in a private preference file decide whether an ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Stops a running timer at its next tick; the pause, info, share and close actions and the
     * back key set it, and only the play button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; like isPaused it makes a live timer cancel itself, and
     * it keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick taken while running, so it freezes at the moment of a
     * pause and the play button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Shown as the title and spoken when moving on to MainActivity15.
     */
    String ejercicioName;
    /**
     * Spoken when leaving for MainActivity14; onCreate fills it with the same string as
     * ejercicioName.
     */
    String ejercicio0Name;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration; // Duración del progreso en segundos

    // 4 methods used for persistent purchased items storage
    private android.content.SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the file; a flag that was never
        // stored reads as false.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String id){
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes synchronously and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    /**
     * File holding the subscription flags that the banner check in onCreate reads.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        // Asset file name; the detail screen receives this name, not the loaded bytes.
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView tvTitulo;
        tvTitulo=findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // The whole GIF is read into memory and handed to the view; if the asset can't be
            // opened the exception is swallowed, the view stays empty and the countdown still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ignored)  {
        }

        ImageView i1 = findViewById(R.id.ejer15);
        i1.setImageResource(R.drawable.ic_ejercicios);
        i1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView i2 = findViewById(R.id.image);
        i2.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because isPaused is set before the screen stops, onStop schedules no automatic
                // resume, and the user must press play on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // check if subscription is activated
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            mBottomBanner.setVisibility(View.GONE);

        }else{

            setUpBottomBanner();
        }

        TextView pausa;
        pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60"); // Duración del progreso en segundos

        // Obtener el ProgressBar de la vista
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties toward the other side as
        // the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Phrases are queued only when the "voz" preference is true, which is the default when it
        // was never stored.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms for the first timer.
        long durationMillis = duration * 1000;
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown and the animation are paused first and stay so until the play
                // button is pressed.
                DialogInfoClase9Entreno5 cuadroDialogo = new DialogInfoClase9Entreno5(Pause_15.this);

            }
        });
        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Calcular el tiempo restante en segundos
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));

                    // Calcular el progreso en porcentaje
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Actualizar el progreso del ProgressBar
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else {
                    // This timer stops for good; play creates a new timer from timeRemaining
                    // instead of restarting this one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle plays unless "pito" was stored as false.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String voz9 = ejercicioName;
                    ttsManager.initQueue(voz9);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from MainActivity15 does not come here.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so after either one the
                // countdown waits for the play button.
                new Pause_15.DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain text shared through the system chooser; the countdown is paused first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also runs when onStart replays this click, so the resume phrase is spoken then
                // too.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, a pause at 42300 ms gives a new 42300 ms timer that shows 42 and
                // progress 70 on its first tick.
                long millisInit = (timeRemaining);
                // Each resume builds a fresh timer from timeRemaining, after cancelling the
                // earlier one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate; a change to one must
                // be made in both.
                countDownTimer = new CountDownTimer(millisInit, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Calcular el tiempo restante en segundos
                            long secondsRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsRemaining));

                            // Calcular el progreso en porcentaje
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Actualizar el progreso del ProgressBar
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true))
                        {
                            String voz9 = ejercicioName;
                            ttsManager.initQueue(voz9);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }

        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the live timer sees it on its next tick and cancels
                // itself.
                isPaused = true; // Pausar el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }

        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer cancels itself on its next tick instead of
                // counting on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String voz9 = ejercicio0Name;
                    ttsManager.initQueue(voz9);
                }
                // Leaves with finish rather than finishAffinity, so the screens below stay in the
                // task.
                Intent nuevaActividad = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(nuevaActividad);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left button, but it announces ejercicioName and opens
                // MainActivity15, the screen the countdown's end opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz2 = ejercicioName;
                    ttsManager.initQueue(voz2);
                }

                Intent nuevaActividad = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(nuevaActividad);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even after the info screen, while the timer stays
        // paused until play.
        gifImageView.startAnimation(); // Iniciar la reproducción del GIF al entrar a la actividad
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the play click speaks the resume phrase and starts a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered; one the user already paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Pausar la reproducción del GIF al salir de la actividad
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the close dialog and pauses, like the close button.
        new Pause_15.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its listeners can set isCanceled and call finish on the activity; the
     * constructor builds and shows the dialog, and the object keeps no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the two dismiss buttons, with
            // the countdown still paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume while this activity closes.
                    isCanceled = true;
                    finish();
                    Intent nuevaActividad = new Intent(getApplicationContext(), Clase13ActivityEntreno22.class);
                    startActivity(nuevaActividad);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner(){

        //add AdView

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);



        // Both callbacks are empty, so ad load and close events change nothing on this screen.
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
    public void onResume(){
        super.onResume();
        // Each banner lifecycle call is guarded against a missing view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        // The banner pauses while the activity is out of the foreground; the countdown is paused
        // separately in onStop.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // destroy releases the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
