/*
 * Runs a 60-second rest countdown before the next exercise. It shows the exercise title, its GIF
 * and a progress ring, and opens the next workout screen when the time runs out. Two shared flags,
 * isPaused and isCanceled, stop the running timer: each tick that finds either flag set cancels
 * the timer. The continue button then builds a fresh timer from the saved timeRemaining. onStop
 * pauses a running countdown and marks it so that onStart resumes it by clicking continue. Whistle
 * and spoken cues depend on flags in the default shared preferences, while subscription flags come
 * from a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    //Tiempo:
    private boolean isPaused = false;
    /**
     * Set when the user leaves through an arrow or the close dialog. Like isPaused, it makes the
     * next tick cancel the timer, and it also stops onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown. onStart clears it and resumes by
     * clicking continue.
     */
    private boolean resumeOnStart = false;

    //Layout
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales the progress value, so the bar runs from about
     * 100 down to 0.
     */
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Varios:
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m6_9); // Ejercicio anterior
        ejercicioName = getResources().getString(R.string.barra_m6_9); // Ejercicio actual
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_9); // Descripción del ejercicio
        ejercicioGif = "barra_m6_9.gif";

        ejercicioVideo = "GPAhm5A-am4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif:
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory for the GIF view. If the asset cannot be opened,
            // the IOException is swallowed and the view stays blank, while later start and stop
            // calls still run.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif)); // Nombre del Gif
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            //Error al cargar el gif
        }

        // Imagenes:
        //Header:
        ImageView ejer21 = findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // Center:
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Setting isPaused makes the timer cancel on its next tick. Because the flag is
                // already set when onStop runs, coming back from the detail screen does not
                // auto-resume, and the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true; // Pause
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // 4. Banner:
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is stored as true the banner is hidden,
        // otherwise an ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //EscThemas
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //SharedPreferences:
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración del contador
        String getDuration= "60";
        // Parsed from a fixed string, so the rest is always 60 seconds and millisInFuture below is
        // 60 * 1000 = 60000.
        duration = Integer.parseInt(getDuration);

        //ProgressBar
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        //TextView
        textView = findViewById(R.id.timer);

        //ttsManager:
        ttsManager = new TTSManager();
        // Initialised here so that the finish and button callbacks below can queue speech.
        ttsManager.init(this);

        //Timer:
        final long millisInFuture = duration * 1000;// The number of millisecondes in the future from the call to start() until the countdown is done and onFinish() is called

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pause
                // The dialog only opens. The timer stays paused until continue is pressed.
                new DialogInfoClase9Entreno8(Pause_21.this);
            }
        });

        //Control etc.
        countDownTimer = new CountDownTimer(millisInFuture, 100) { //Cada 100 ms actualizo
            // Called every 100 ms. A tick that finds either flag set cancels this timer, so every
            // pause or exit takes effect within one interval.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600: 60000 ms gives 100, 30000 ms gives 50,
                    // and anything under 600 ms gives 0. The seconds text uses integer division,
                    // so 30999 ms shows 30.
                    int progress = (int) (millisUntilFinished / (duration * 10));//progreso de la rueda en base a la duración
                    progressBar.setProgress(progress);
                    // Updated only on active ticks, so it keeps the value to resume from after a
                    // pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cue preferences default to true when the key is absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String nameExercise = ejercicioName;
                    ttsManager.initQueue(nameExercise);
                }
                progressBar.setProgress(0);
                //Continuar:
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from the next screen does not return here.
                finishAffinity();

            }
        }.start();

        //CloseApp
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the close-routine dialog and pauses. Dismissing the dialog does not resume
                // the countdown.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pause
            }
        });

        //ShareWhitoutCathegory:
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pause
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Botones Inferiores:
        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks a resume cue before the countdown restarts.
                    final String nameExercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nameExercise);
                }
                gifImageView.startAnimation();
                //Reanudamos el contador:
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded remaining time rather than the full duration.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer so that two timers never tick at once, even if the old
                    // one has not yet seen a flag.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress still divides by the
                // full duration, so a resumed bar continues from where it stopped instead of
                // refilling.
                countDownTimer = new CountDownTimer(millisInFuture, 100) { //Cada 100 ms actualizo
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));//progreso de la rueda en base a la duración
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //Voz:
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String nameExercise = ejercicioName;
                            ttsManager.initQueue(nameExercise);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only raises the flag. The timer object is cancelled by its own next tick
                // and later replaced by continue.
                gifImageView.stopAnimation();
                //Anulamos caller:
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String nameExercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nameExercise);
                }
            }
        });

        //Ir al ejercicio anterior
        // Left:
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Anulamos caller:
                isPaused = true;
                // isCanceled stops the timer and also keeps onStop from arranging an auto-resume
                // while this screen is left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String nameExercise = ejercicio0Name;
                    ttsManager.initQueue(nameExercise);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so activities below this one stay in
                // the back stack.
                finish();
            }
        });
        // Right:
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Anulamos caller:
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String nameExercise = ejercicioName;
                    ttsManager.initQueue(nameExercise);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Skips ahead to the same screen that the finished countdown would open, speaking
                // the current exercise name.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted; a pause made by the user stays in
        // place.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets paused here. The timer is cancelled directly
        // instead of waiting for a tick, and resumeOnStart records that it should restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the close dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // 3. Nombramos las SharedPref:
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode. Subscription flags live in this named file, not in the default
        // preferences that hold the cue settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return sharedPreferences.edit();
    }
    // 4. Nombramos el PREF_FILE
    public static final String PREF_FILE = "MyPrfDB";

    public boolean getSubscribeItemValueFromPref(String item_name) {
        SharedPreferences pref = getPreferenceObject();
        // Returns false when the key is missing, so with no stored flag the banner ad is
        // requested.
        return pref.getBoolean(item_name, false);
    }

    public void saveSubscribeItemValueToPref(String item_name, boolean status) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item_name, status);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    // 5. Banner
    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad
        mBottomBanner.loadAd(adRequestBanner);
        // The listener is attached after loadAd starts, and both callbacks do nothing.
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
     * Forwards the activity lifecycle to the banner so it can resume its work. onPause and
     * onDestroy below pause and release it.
     */
    @Override
    public void onResume() {
        super.onResume();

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

    /**
     * A modal dialog built in its constructor. Showing it does not change the flags itself; the
     * callers have already paused the timer.
     */
    private class DialogCerrarRutina
    {
        ImageView buttonCerrar;
        Button buttonSalir, buttonContinuar;
        private DialogCerrarRutina(Context mContext)
        {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it without resuming the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new  ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Cancel el caller:
                    isCanceled = true;
                    // isCanceled makes any later tick cancel the timer and blocks the auto-resume.
                    // The screen then finishes and the routine's main screen opens.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno19.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Only dismisses. The countdown stays paused until continue is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
