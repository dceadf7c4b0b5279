/*
 * Runs a 90-second rest screen that shows one exercise's title, description and animated GIF from
 * assets, then opens MainActivity13 when time runs out. Timing comes from a CountDownTimer that
 * ticks every 100 ms. Each control that leaves or interrupts the screen sets the shared isPaused
 * or isCanceled flag, and the next tick sees it and cancels the timer. Continuing builds a new
 * timer from timeRemaining, the value saved by the last tick, and onStop and onStart use
 * resumeOnStart to pause and restart a running countdown across visibility changes. Spoken cues
 * and the whistle follow the "voz" and "pito" default preferences, and the bottom banner loads
 * unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest countdown shown before the exercise opened by MainActivity13. It shows that exercise's
 * name, description and GIF, counts down 90 seconds, then opens that exercise. Pausing stops a
 * running timer through the isPaused and isCanceled flags, which each tick checks.
 */
public class Pause_13 extends AppCompatActivity {

    //Informacion Ejercicio
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Holds the GIF read from assets; its animation stops whenever the countdown is paused and
     * starts again on continue or in onStart.
     */
    private GifImageView gifImageView;

    //timer
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good, by a side button or the quit dialog; a tick that sees
     * it or isPaused cancels the running timer, and onStop then skips the auto-resume.
     */
    private boolean isCanceled = false;
    //keep track of remaining time.
    private long timeRemaining = 0;
    /**
     * The timer now running; continuar replaces it with a new one, and onStop cancels it directly.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop interrupted a running countdown, so that onStart restarts it by
     * clicking continuar.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Rest length in seconds; it is also the base of the divisor that turns remaining milliseconds
     * into a percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;

    //bottom admob banners
    private AdView mBottomBanner;

    //InApp
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in their own private preferences file, apart from the default
        // preferences that hold "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0).edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String subsItemId) {
        // A key that was never saved reads as false, so an unknown item counts as not subscribed.
        return getPreferenceObject().getBoolean(subsItemId, false);
    }

    public void saveSubscribeItemValueToPref(String subsItemId, boolean value) {
        // commit() writes synchronously and returns only after the value is saved.
        getPreferenceEditObject().putBoolean(subsItemId, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Passed to each ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//bloqueate vertical
        setContentView(R.layout.activity_clase_ejercicio_weider);//layout xml



        //DATOS EJERCICIO
        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_12); // 1 string de Strings.xml
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_12);//2 string de Strings.xml
        ejercicioGif = "barra_m3_12.gif";//3 gif en assets
        ejercicioVideo = "mIqi3sd2oDY";//4 video youtube

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the view shows no
        // animation; the rest of the screen still sets up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        //iconos
        ImageView ejer13Image = (ImageView)  findViewById(R.id.ejer13);
        ejer13Image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon red while keeping only its shape.
        ejer13Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);
        // Final copies captured by the info click listener below; they hold the values assigned
        // above.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops the GIF and pauses before opening the detail screen; because isPaused is
                // already true when onStop runs, resumeOnStart is not armed and the countdown
                // stays paused until continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this,DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                startActivity(intent);
            }
        });

        /**Bottom Banner**/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored as true; in every other case an
        // ad is loaded.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // 1. Creamos Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 2. Obtenemos el tiempo de pausa en segundos
        duration = Integer.parseInt("90");
        // 3. Obtenemos el ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side as progress falls toward
        // zero.
        progressBar.setRotation(180);
        // 4. Obtenemos el texto
        textView = (TextView) findViewById(R.id.timer);
        // 5. Configuramos el TTS
        ttsManager = new TTSManager();
        // Initialized with this activity as context; phrases are queued to it on finish, pause,
        // continue and the side buttons.
        ttsManager.init(this);
        // final - obtenemos el tiempo a modo milisegundos
        long Time = duration * 1000;

        //informacion
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the info dialog is up; nothing in this listener
                // restarts it, so the user resumes with continuar.
                isPaused = true;
                DialogInfoWeider info = new DialogInfoWeider(Pause_13.this);
            }
        });

        // 6. Comenzamos a crear el temporizador.
        // metodos necesarios para que funcione debemos importar la libreria CountDownTimer
        countDownTimer = new CountDownTimer(Time, 100) {
            public void onTick(long millisUntilFinished) {
                // Each tick checks the shared flags first, so pausing takes effect on the next
                // tick, and the timeRemaining saved by the last running tick is where continuar
                // resumes.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // 1. Actualizamos el TextView
                    textView.setText("" + millisUntilFinished / 1000);
                    // 2. Actualizamos el ProgressBar
                    int i = (int) ((millisUntilFinished) / (duration * 10));
                    // The label shows whole seconds, so 45600 ms shows 45. Progress is millis /
                    // (90 * 10) = millis / 900, so 90000 ms gives 100, 45000 gives 50 and 900
                    // gives 1.
                    progressBar.setProgress(i);
                    // 3. Actualizamos remainingTime
                    timeRemaining = millisUntilFinished;
                }
            }

            // 4. En el momento de finalizacion:
            public void onFinish() {
                //Y verificamos si estan en true
                if (sharedPref.getBoolean("pito", true) == true) {
                    // Whistle and voice both default to on when the preference was never saved.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    String TTS = ejercicioName;
                    // Announces the exercise that is about to open.
                    ttsManager.initQueue(TTS);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent (Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from MainActivity13 does not return to this rest screen.
                finishAffinity();

            }
        }.start();//start ya se aplica


        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the quit dialog and pauses; closing or choosing continue in the dialog
                // only dismisses it, so the countdown stays paused.
                DialogCerrarRutina CerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareIcon = (ImageView) findViewById(R.id.buttonShare);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses while the share chooser is open; isPaused is set before onStop, so the
                // countdown does not auto-resume on return.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true) == true) {
                    // Speaks a resume cue before the timer is rebuilt.
                    String TTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TTS);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer's first tick, or it would cancel
                // itself at once.
                isPaused = false;
                isCanceled = false;
                // Time saved by the previous timer's last running tick; it is still 0 if no tick
                // has run yet.
                long remainingTime = timeRemaining;
                // A fresh timer over the time left at the last tick. Its onFinish follows the
                // "pito" and "voz" settings, like the first timer's.
                if (countDownTimer != null) {
                    // Without this cancel, a previous timer still running when continuar is
                    // pressed without pausing would keep ticking beside the new one, and both
                    // would reach onFinish and open MainActivity13.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // 1. Actualizamos el TextView
                            textView.setText("" + millisUntilFinished / 1000);
                            // 2. Actualizamos el ProgressBar
                            int i = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(i);
                            // 3. Actualizamos remainingTime
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // 4. En el momento de finalizacion:
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String TTS = ejercicioName;
                            ttsManager.initQueue(TTS);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent (Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;
                //TTS - Voz
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String TTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TTS);
                }

            }
        });

        //----BOTONES LATERALES - IZQ y DER
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled marks the screen as left, so the timer stops and onStop does not arm
                // an auto-resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String TTS = ejercicio0Name;
                    ttsManager.initQueue(TTS);
                }
                Intent intent = new Intent (Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the timeout path, finish() closes only this activity.
                finish();

            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String TTS = ejercicioName;
                    ttsManager.initQueue(TTS);
                }
                Intent intent = new Intent (Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Skips the rest of the pause and opens the same exercise the timer would open,
                // without the whistle.
                finish();
            }
        });
    }//ONCREATE

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including the first launch.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar clears both flags and rebuilds the timer from timeRemaining, and
            // it also speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one already paused by a
        // button or canceled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //No salir
    @Override
    public void onBackPressed() {
        // Back never leaves directly: super is not called, so the quit dialog is shown and the
        // countdown is paused.
        DialogCerrarRutina CerrarRutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Quit confirmation that is built and shown inside its constructor, so the caller only creates
     * it; the close icon and the continue button just dismiss it, and exit leaves the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Seguir = (Button) dialog.findViewById(R.id.buttonContinuar);
            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as canceled, closes it and opens Clase12ActivityEntreno3.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno3.class));
                }
            });
            Seguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Admob
     */

    private void setUpBottomBanner() {
        // Builds the request and loads it into the banner; the listener callbacks are empty, so
        // load and close events change nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();//enviar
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner; the check guards against a layout
            // without that view.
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
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
