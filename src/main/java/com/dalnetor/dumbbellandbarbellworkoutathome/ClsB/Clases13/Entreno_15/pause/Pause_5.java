/*
 * Shows one exercise screen with a looping GIF and a 60-second rest countdown, then opens the next
 * workout screen when time runs out. A single CountDownTimer ticks every 100 ms and updates the
 * text and progress bar only while the isPaused and isCanceled flags are both false; on any tick
 * where either flag is set, it cancels itself and keeps the last timeRemaining. Pause, info,
 * share, the close dialog and back only raise isPaused. Continuing, whether tapped or triggered
 * from onStart after a stop, discards the old timer and builds a new one from timeRemaining. The
 * left and right arrows set both flags and leave for the neighbouring workout screens, while an ad
 * banner is loaded only for non-subscribers.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state shared by the click listeners and the lifecycle callbacks; isPaused,
 * isCanceled, timeRemaining and resumeOnStart together decide whether the timer runs.
 */
public class Pause_5 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Countdown length in whole seconds; it is also the divisor base that turns milliseconds into
     * progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private preference file (mode 0) that holds the per-subscription booleans, separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for any id never saved, so a user with no stored purchase is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    /**
     * Once true, the running timer cancels itself on its next tick, and onStop no longer arms an
     * automatic resume.
     */
    private boolean isCanceled = false;  // Variable de control para cancelar el temporizador
    /**
     * Last millisUntilFinished seen by a ticking timer; a resumed timer starts from it, so it lags
     * the real remaining time by at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was really running, so that onStart restarts it; a pause
     * the user chose stays paused.
     */
    private boolean resumeOnStart = false;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string resource, so the left arrow and the right arrow announce
        // the same text.
        ejercicio0Name = getResources().getString(R.string.man_m7_34);
        ejercicioName = getResources().getString(R.string.man_m7_34);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_34);
        ejercicioGif = "man_m7_34.gif";
        ejercicioVideo = "LyRT_si_a7k";

        TextView TVtitulo = findViewById(R.id.titulo);
        TVtitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Cargar el archivo GIF desde la carpeta assets
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Obtener el byte array
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Cargar los bytes en el GifImageView
            gifImageView.setBytes(gifBytes);

            // Iniciar la animación del GIF
            gifImageView.startAnimation();

        } catch (IOException e) {
            // Si el GIF no se puede cargar, se continúa sin animación
        }

        // Tints the exercise icon red with SRC_IN, which keeps the drawable's shape and replaces
        // its colours.
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ImageMantilla = findViewById(R.id.image);
        ImageMantilla.setImageResource(R.drawable.clases_b_09);

        // Mantenemos la información a mostrar en otro activity
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video =  ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; because isPaused is already true when
        // onStop runs, the timer does not resume by itself on return, and the user must tap
        // continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Detener la animación del GIF al abrir el detalle
                isPaused = true;
                // Crea un Intent para la DetailActCls
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                // Pasa la información a mostrar en otro activity
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                // Inicia el activity
                startActivity(intent);
            }
        });

        //BANNER ADVIEW
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true, the banner is hidden and the nested
        // checks set the same visibility again; when it is false, the banner is loaded whatever
        // the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Update UI to reflect the user as remove ad is purchased
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Update UI to reflect the user as remove ad is purchased
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Update UI to reflect the user as remove ad is purchased
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //User is not subscribed
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing "60" gives 60 seconds, so timerDuration below is 60 * 1000 = 60000 ms.
        String duration1=("60");

        duration = Integer.parseInt(duration1);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes its fill run in the opposite direction as the value
        // shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int, which holds at this size; 60 * 1000 is far below the int
        // limit.
        final long timerDuration = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Detener la animación del GIF al abrir el diálogo
                isPaused = true;
                new DialogInfoClase9Entreno8(Pause_5.this);
            }
        });

        // Ticks every 100 ms; the timer cannot be suspended, so pausing works by cancelling it on
        // the next tick and later building a new one from timeRemaining.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, e.g. 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0–100: with duration 60 the divisor is 600, so 60000
                    // ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();  // Cancelar el temporizador si se pausa o se sale de la actividad
                }
            }
            // Plays the whistle and speaks the exercise name when the "pito" and "voz" preferences
            // allow; both default to true when unset.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task, so back
                // from the next screen does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating it is enough; isPaused
                // stops the timer at its next tick while the dialog is open.
                DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation(); // Detener la animación del GIF al abrir el diálogo
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Detener la animación del GIF al compartir
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser; the countdown
                // stays paused afterwards, as with the info screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by replacing the timer: the old one is cancelled first so that two timers never
        // drive the same views. The new one runs for timeRemaining with the same tick and finish
        // logic as the first timer.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz",true)) {
                    String init = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(init);
                }
                gifImageView.startAnimation(); // Reanudar la animación del GIF
                isPaused = false;
                // Clearing isCanceled here means a resume also revives a countdown that a dialog
                // or an arrow had cancelled, as long as the activity still exists.
                isCanceled = false;  // Variable de control para cancelar el temporizador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If continue is tapped while the timer is still running, the countdown simply
                // restarts from the last recorded tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();  // Cancelar el temporizador si se pausa o se sale de la actividad
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises the flag and announces the pause; the running timer notices on its
                // next tick and cancels itself, keeping timeRemaining.
                gifImageView.stopAnimation(); // Detener la animación del GIF
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String init = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(init);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            // Setting both flags stops the running timer at its next tick, so it cannot fire
            // onFinish and open another screen after this one is left.
            isPaused = true;
            isCanceled = true;
            if(sharedPref.getBoolean("voz",true)) {
                String init = ejercicio0Name;
                ttsManager.initQueue(init);
            }
            // Goes back to the previous workout screen; finish() rather than finishAffinity()
            // leaves the activities below in place.
            Intent intent = new Intent(Pause_5.this, MainActivity4.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }});
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            isPaused = true;
            isCanceled = true;
            if(sharedPref.getBoolean("voz",true)) {
                String init = ejercicioName;
                ttsManager.initQueue(init);
            }
            // Skips the rest and goes to the same screen that onFinish would open.
            Intent intent = new Intent(Pause_5.this, MainActivity5.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }});

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch, when resumeOnStart is false and the timer started in onCreate
        // is already running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume rebuilds the timer from
            // timeRemaining and also speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is stopped and marked for resume; a user pause or
        // a cancel is left as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; it pauses the countdown and asks through the close
     * dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation(); // Detener la animación del GIF al abrir el diálogo
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; the instance itself is never used
     * afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a tap outside dismiss the dialog, which, like the
            // close and continue buttons, leaves the countdown paused until continue on the main
            // screen is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View v) {dialog.dismiss();}});
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    // Marks the countdown cancelled before finishing, so a pending tick cancels
                    // the timer instead of updating the views.
                    isCanceled = true;
                    finish();
                    // Starts the class overview screen after finish(); the new activity is
                    // launched even though this one is already finishing.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno15.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View v) {dialog.dismiss();}});
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Registers the fixed DEVICE_ID as a test device in the request before the banner loads
        // it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so ad loading and closing do not change the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null checks cover the case where the
        // view lookup in onCreate returned null.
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
