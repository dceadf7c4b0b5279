/*
 * Portrait countdown screen shown before the next exercise of a workout sequence. It shows that
 * exercise's name and an animated GIF read from assets, then runs a 10-second countdown that
 * updates a timer label and a progress bar. When the countdown ends it can whistle and speak the
 * exercise name, depending on the "pito" and "voz" toggles in the default preferences, then opens
 * MainActivity21 and finishes the task's stack. Every tick reads the shared isPaused and
 * isCanceled flags, while timeRemaining keeps the last ticked value so the continue button can
 * start a fresh timer from it. onStop and onStart use resumeOnStart to halt and restart a running
 * countdown across visibility changes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Passed to addTestDevice each time setUpBottomBanner builds a banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Subscription flags are read from this named file, which is separate from the default shared
     * preferences that hold the "pito" and "voz" toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never stored reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously; its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is spoken only when the left arrow goes back to the previous exercise;
        // ejercicioName is spoken when moving forward or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.man_m1_21);
        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";

        // Ejercicio
        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed and the GIF view gets no
        // bytes, but later startAnimation and stopAnimation calls still run on it.
        try {
            byte[] byteArray = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));

            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView imagenEjercicio = findViewById(R.id.ejer21);
        imagenEjercicio.setImageResource(R.drawable.ic_ejercicios);
        imagenEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenPerfil = findViewById(R.id.image);
        imagenPerfil.setImageResource(R.drawable.clases_b_01);

        // Locals captured by the info-click lambda; they fix the extras sent to DetailActCls at
        // the values set above.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;

        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout image = findViewById(R.id.info);
        // Setting isPaused makes the running timer cancel itself on its next tick. Because the
        // flag is already true when onStop runs, resumeOnStart is not armed, so after returning
        // from the detail screen the countdown stays paused until continue is tapped.
        image.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(Pause_21.this, DetailActCls.class);
            intent.putExtra("titulo", titulo);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
        });

        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether ads load: when it is false the banner is set up
        // whatever the biyearly and yearly flags hold, and the nested checks only hide the banner
        // again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Call the function to set up the bottom banner
            setUpBottomBanner();
        }

        // Pause
        TextView nombrePausa = (TextView) findViewById(R.id.textPausa);
        nombrePausa.setText(R.string.preparate);

        // Reloj
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; it is also the divisor base for progress. With 10, progress =
        // millis / 100, so 10,000 ms left gives 100 and 7,450 ms gives 74.
        String seconds = "10";
        duration = Integer.parseInt(seconds);

        // Inicializar la vista del progreso
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);

        // Inicializar la vista del cronómetro
        textView = findViewById(R.id.timer);

        // Inicializar el TTS
        this.ttsManager = new TTSManager();
        // TTS is initialised before any timer starts, because onFinish and the buttons queue
        // speech through it.
        this.ttsManager.init(this);

        // Inicializar el cronómetro
        long durationInMillis = duration * 1000; // Convertir a milisegundos

        // Info
        ImageView mediaVolIcon = findViewById(R.id.buttonInfoClases);
        mediaVolIcon.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;

            new DialogInfoGiantSet(Pause_21.this);
        });

        // Ticks every 100 ms, so a pause or cancel takes effect within about one interval.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A set flag stops this timer instance without updating the display, which leaves
                // timeRemaining at the last value shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: 7,450 ms shows "7", and the label reaches "0"
                    // for the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Almacenar el tiempo restante si es necesario
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both toggles default to true when the key has never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakTimer = ejercicioName;
                    ttsManager.initQueue(speakTimer);
                }

                progressBar.setProgress(0); // Restablecer progreso

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity21 does not return into the sequence.
                finishAffinity();
            }
        }.start();

        // Botón back
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(view -> {
            // Constructing the dialog shows it at once; pausing here lets the countdown stop at
            // its next tick while the dialog is open.
            DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(Pause_21.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        // Botón Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        });

        // Botón continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Restarts the countdown from timeRemaining rather than from the full duration. If pause
        // was hit before the first tick, timeRemaining is still 0 and a 0 ms timer is started.
        continuar.setOnClickListener(view -> {
            if (sharedPref.getBoolean("voz", true)) {
                String speakCont = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(speakCont);
            }
            // Reanudar el temporizador si estaba en pausa
            gifImageView.startAnimation();
            isPaused = false;

            // Evitar cancelaciones
            isCanceled = false;

            // Crear un nuevo temporizador con el tiempo restante
            long durationInMillis1 = timeRemaining;

            // Cancelling the old timer first matters when continue is tapped while it is still
            // running: two live timers would each reach onFinish and open MainActivity21 twice.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Same tick and finish logic as the first timer, so changes to one must be mirrored in
            // the other.
            countDownTimer = new CountDownTimer(durationInMillis1, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Almacenar el tiempo restante si es necesario
                        timeRemaining = millisUntilFinished;
                    }
                }

                @Override
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String speakCont1 = ejercicioName;
                        ttsManager.initQueue(speakCont1);
                    }

                    progressBar.setProgress(0); // Restablecer progreso

                    Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag; the timer halts on its next tick, and continue or onStart is needed
        // to resume.
        pausa.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;

            if (sharedPref.getBoolean("voz", true)) {
                String speakPause = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(speakPause);
            }
        });

        ImageView leftArrow = findViewById(R.id.left);
        leftArrow.setOnClickListener(view -> {

            // Both flags stop the timer on its next tick and keep onStop from arming
            // resumeOnStart, so a timer started later cannot launch the next exercise after this
            // screen has navigated away.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String speakPause = ejercicio0Name;
                ttsManager.initQueue(speakPause);
            }

            Intent intent = new Intent(Pause_21.this, MainActivity20.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Plain finish() leaves the rest of the back stack intact, unlike the finishAffinity
            // used when the countdown ends.
            finish();
        });

        ImageView rightArrow = findViewById(R.id.right);
        rightArrow.setOnClickListener(view -> {

            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String speakPause = ejercicioName;
                ttsManager.initQueue(speakPause);
            }

            Intent intent = new Intent(Pause_21.this, MainActivity21.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // The flag is consumed once. performClick runs the continue handler, which also speaks the
        // continue phrase when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets halted and marked for resume. The
        // explicit cancel stops it right away instead of waiting for a tick to see isPaused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back never closes the screen directly; it pauses
        // and asks through the dialog.
        DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class, so its button handlers can set isCanceled and call the activity's finish() and
     * startActivity().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by touching outside leaves the countdown paused until continue
            // is tapped.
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
                    // Leaves the workout: the flag keeps onStop from arming a resume, and the
                    // application context only names the target component for the activity's own
                    // startActivity.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused, because the pause flag
                    // set when the dialog opened is not cleared here.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onCreate only when the monthly flag is false; the listener is attached after
     * loadAd and both of its callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);
        mBottomBanner.loadAd(adRequestBuilder.build());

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
        // The null check covers a layout without the banner view; a banner that was hidden but not
        // set up is still resumed, paused and destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the AdView when the activity pauses matches the resume call in onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
