/*
 * Shows a 60-second rest countdown before the next exercise, with the exercise's gif, name and a
 * progress bar, then moves on to MainActivity3 when it runs out. Two flags, isPaused and
 * isCanceled, are shared by the buttons, the lifecycle callbacks and the timer callbacks. Any
 * handler that sets one makes the running timer cancel itself on its next tick, while
 * timeRemaining keeps the last count so the continuar button can start a fresh timer from there.
 * onStop pauses a running countdown and onStart resumes it through continuar. A bottom banner is
 * loaded unless the monthly subscription flag is set, and whistle and speech cues follow the
 * "pito" and "voz" settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    /**
     * Name of the private preferences store holding subscription flags; separate from the default
     * preferences read for the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    /**
     * Exercise values fixed in onCreate; ejercicio0Name and ejercicioName get the same string,
     * spoken by the left button and by the right button or timer finish respectively.
     */
    String ejercicioGif, ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it also scales the progress, since remaining ms divided by
     * duration*10 gives a percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Set by every user interruption (info, pause, share, close, back); either this or isCanceled
     * stops the timer at its next tick and keeps onStop from arranging an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running, used as the start of a resumed timer; stays 0
     * until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, consumed once by onStart.
     */
    private boolean resumeOnStart = false;


    /**
     * Opens the MyPrfDB store through the application context with mode 0, the private mode.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for an id never saved, so a user with no stored purchase gets the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemIdName) {
        return getPreferenceObject().getBoolean(itemIdName, false);
    }

    ///Value Save in Pref
    public void saveSubscribeItemValueToPref(String itemIdName, boolean val) {
        // commit writes synchronously, so the flag is stored before the method returns.
        getPreferenceEditObject().putBoolean(itemIdName, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // PONER SIEMPRE VERTICAL
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names and the description come from the same exercise resources; the gif is read
        // from assets by file name, and the video value is only forwarded to the detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";

        //** Name Ejercicio
        TextView ejer1 = findViewById(R.id.titulo);
        ejer1.setText(ejercicioName);

        //** Ejercicio Gif
        gifImageView = this.findViewById(R.id.gifImageView);

        // Reads the whole gif asset into memory and hands the bytes to GifImageView before
        // starting the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej1 = findViewById(R.id.ejer3);
        ej1.setImageResource(R.drawable.ic_ejercicios);
        ej1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //DatosD
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info2 = findViewById(R.id.info);
        // Tapping the info area pauses the countdown and opens the detail screen with the four
        // exercise values as extras; on return the timer stays paused until continuar is pressed,
        // because isPaused keeps onStop from flagging a resume.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent it = new Intent(Pause_3.this, DetailActCls.class);
                it.putExtra("titulo", titu);
                it.putExtra("desc", des);
                it.putExtra("gif", g);
                it.putExtra("video", v);
                startActivity(it);
            }
        });

        // ADMOB Anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden; otherwise setUpBottomBanner requests
        // an ad.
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

        // Textview
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /** SETTINGS */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /** TIMER  */
        duration = Integer.parseInt("60"); // duracion del timer en segundos
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); //Voltea el timer de adelante hacia atras
        textView = findViewById(R.id.timer);

        // Voz
        ttsManager = new TTSManager();
        // Initialised once here and reused by every spoken cue below.
        ttsManager.init(Pause_3.this);

        /** CREAR TIEMPO (MILISEGUNDOS) */
        final long startTime = duration * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The class-info button pauses like the other interruptions; the dialog shows itself from
        // its constructor.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(Pause_3.this);
            }
        });
        /** INICIA EL TIMER */
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick makes a pause take effect within one tick;
                // timeRemaining keeps the value of the last tick that ran.
                if (!isPaused && !isCanceled) {
                    // Actualizar la interfaz solo si no estás pausado ni cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    // Si está pausado o cancelado, cancelar el temporizador para detener onTick
                    this.cancel();
                }
            }

            // On reaching zero: optional whistle, optional spoken exercise name, empty bar, then
            // MainActivity3 with no transition animation; finishAffinity also closes the
            // activities below this one in the task that share its affinity.
            public void onFinish() {
                boolean soundPreference = sharedPref.getBoolean("pito", true);
                if (soundPreference) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String refVoz = ejercicioName;
                    ttsManager.initQueue(refVoz);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        /**  CERRAR LA ACTIVIDAD  */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Closing asks for confirmation; the countdown is paused while the dialog is up, and
        // dismissing it leaves the countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** COMPARTIR LA APP  */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses first so the countdown cannot run out while the chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // APP
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        /** CONTINUAR */
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by replacing the timer rather than restarting the old one: it clears both flags
        // and counts down from timeRemaining with the same tick logic, so text and progress
        // continue where they stopped. onStart also triggers this, so the "sn_weiter" cue is
        // spoken after returning to the app as well.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String refVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(refVoz);
                }
                // Actualizar el temporizador con el tiempo restante guardado
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Crear un nuevo temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Without this, pressing continuar while the countdown runs would leave the
                    // old timer ticking alongside the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            this.cancel(); // Cancelar el temporizador si se ha pausado
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        boolean soundPreference = sharedPref.getBoolean("pito", true);
                        if (soundPreference) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String refVoz = ejercicioName;
                            ttsManager.initQueue(refVoz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        /** PAUSA */
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the gif; the timer itself cancels on its next tick.
        // Speaks the pause cue when voz is on.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String refVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(refVoz);
                }
            }
        });
        /** LEFT */
        ImageView imageButton = findViewById(R.id.left);
        // Goes back to MainActivity2, speaking ejercicio0Name; isCanceled stops the timer and
        // keeps onStop from scheduling a resume. finish closes only this activity, unlike the
        // timer's finishAffinity.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Marcar temporizador como cancelado
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String refVoz = ejercicio0Name;
                    ttsManager.initQueue(refVoz);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /** RIGHT */
        ImageView imageButto = findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity3 at once, like the timer finishing
        // but without the whistle and closing only this activity.
        imageButto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Marcar temporizador como cancelado
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String refVoz = ejercicioName;
                    ttsManager.initQueue(refVoz);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the activity becomes visible, even when the countdown is
        // paused.
        gifImageView.startAnimation();
        // The flag is false after onCreate, so the first start does not click continuar.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is flagged for resumption; one paused by the
        // user stays paused when the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // Dialog Cuadro si en realidad quieres salir
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the countdown and shows the confirmation dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // addTestDevice marks the given device id so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // Keeps the banner in step with the activity: resumed here, paused in onPause and released
        // in onDestroy.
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

    // CLASE
    private class DialogCerrarRutina {
        /**
         * Building the dialog shows it at once, so callers only need new. It is cancelable, so the
         * back key or a tap outside dismisses it just like the close and continue buttons, leaving
         * the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            /**  CERRAR LA VENTANA DE DIALOGO  */
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            /** SALIR DE LA ACTIVIDAD */
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown canceled before finishing so a pending tick stops it and
                    // onStop does not flag a resume, then opens the Clase10ActivityEntreno11
                    // screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class));
                }
            });

            /** CONTINUAR EL ENTREN, CERRAR LA VENTANA DE DIALOGO  */
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
