/*
 * Runs a 70-second rest countdown before a superset exercise, showing that exercise's name and
 * looping GIF. When the countdown ends it whistles, speaks the name and opens MainActivity23. The
 * countdown is driven by shared fields: isPaused and isCanceled are read on every tick, and a set
 * flag makes the timer cancel itself. Resuming rebuilds the timer from timeRemaining, and onStop
 * and onStart use resumeOnStart to pause and resume a countdown that was running when the screen
 * left view. Whistle and speech follow the default preferences; the subscription flags in
 * PREF_FILE decide whether the ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Private preferences file (mode 0 below) that holds the subscription flags; it is separate
     * from the default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set once in onCreate from resources. ejercicioName is spoken when the countdown ends or the
     * right arrow is tapped; ejercicio0Name is spoken only by the left arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;

    private GifImageView gifImageView;

    // banner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored purchase sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns the success result, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Default preferences, read for the "pito" whistle and "voz" speech switches, both of which
     * default to true when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds; it is also the base of the progress divisor duration * 10, so
     * it must be nonzero.
     */
    private int duration;
    /**
     * Read in every onTick; once set, the next tick cancels the timer instead of updating the
     * views.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen. Like isPaused it stops the timer at the next tick, and
     * it also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, used as the start value when continuar rebuilds the
     * timer; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes that case and
     * never undoes a pause the user chose.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m6_10);

        ejercicioName = getResources().getString(R.string.barra_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_5);
        // Asset file name loaded below and also passed to the detail screen; the video string is
        // passed on unchanged.
        ejercicioGif = "barra_m6_5.gif";
        ejercicioVideo = "m0ehlaZL1TM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into a byte array because the GIF view takes bytes; on a read
        // error the view stays empty and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer23 = findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        String titulo2 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already set when
        // onStop runs, the timer stays paused on return until continuar is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner; an ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //obtenemos las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //la duración del temporizador en segundos
        String durationStr = "70";
        // 70 s here, so durationMs below is 70 * 1000 = 70000.
        duration = Integer.parseInt(durationStr);

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar so that it drains toward the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech engine is set up here, before any tap or finish callback queues text.
        ttsManager.init(this);

        long durationMs = duration * 1000;

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_23.this);
            }
        });


        // Starts at 70000 ms with a 100 ms interval. The text shows whole seconds, so 69950 ms
        // shows 69. Progress divides by duration * 10 = 700, which gives 100 at the start, 50 at
        // 35000 ms and 0 at the end: the percent of time left.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick is how a pause takes effect; timeRemaining
                    // keeps the value from the last unpaused tick.
                    cancel();
                } else {
                    //a medida que el Temporizador hace tic tac, cambiamos a textview
                    textView.setText("" + millisUntilFinished / 1000);
                    //la barra de progreso
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistle, then the spoken name, then MainActivity23. finishAffinity also finishes the
            // activities below this one in the task that share its affinity.
            @Override
            public void onFinish() {

                // Reproducir sonido al finalizar el tiempo
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Leer por voz al finalizar el tiempo
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String string2 = ejercicioName;
                    ttsManager.initQueue(string2);
                }

                progressBar.setProgress(0);

                // envía el usuario a la siguiente actividad
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // Cerrar ejercicio actual
        ImageView salir = findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses. The dialog's continue button only dismisses it, so
        // the countdown stays paused until continuar is tapped.
        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        // Pauses the countdown before the text is handed to the system share chooser.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareLink);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Continuar Ejercicio al hacer clic en la imagen
        ImageView continuar = findViewById(R.id.continuar);
        // Resume cancels the previous timer and builds a new one from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reanuda el temporizador
                boolean voz = sharedPref.getBoolean("voz", true);
                // onStart also reaches this listener through performClick, so an automatic resume
                // is announced the same way as a tap.
                if (voz) {
                    String string2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string2);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling first keeps two timers from updating the same views when continuar is
                // tapped while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration * 10. A pause at 42300 ms therefore
                // resumes showing 42 with the bar at 60, where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //a medida que el Temporizador hace tic-tac, cambiamos vista de texto
                            textView.setText("" + millisUntilFinished / 1000);
                            // la barra de progreso
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Leer por voz al aterminar el tiempo
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String string2 = ejercicioName;
                            ttsManager.initQueue(string2);
                        }

                        progressBar.setProgress(0);

                        // Continuar al siguiente ejercicio al terminar el tiempo del ejercicio
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausar ejercicio al hacer clic en la imagen
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops at its next tick, and timeRemaining
                // is left for continuar.
                isPaused = true;

                // leer por voz cuando se pause el ejercicio
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String string2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string2);
                }
            }
        });

        // ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags make the timer cancel at its next tick, so its onFinish cannot later
                // open MainActivity23 after leaving for MainActivity22.
                isPaused = true;
                isCanceled = true;

                // leer por voz el nombre del ejercicio anterior
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String string2 = ejercicio0Name;
                    ttsManager.initQueue(string2);
                }

                // abrir ejercicio anterior
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity removes only this screen.
                finish();
            }
        });

        // abre el siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and announces the same name that the countdown
                // end would.
                isPaused = true;
                isCanceled = true;

                // leer por voz el nombre del ejercicio que hace clic
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String string2 = ejercicioName;
                    ttsManager.initQueue(string2);
                }
                // Continuar al siguiente ejercicio
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    // Mantener gif animado al cambiar entre una activity o aplicacion
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continuar tap so the resume logic and its spoken cue stay in one place;
            // the flag is cleared first so this fires once per stop.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled and marked for resume; one the user paused or left
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the close dialog and pauses
        // instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it, with the countdown still
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as abandoned so it does not resume, then closes this
                    // screen and opens Clase10ActivityEntreno18.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));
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

    /******************************** Ad banners **********************************************/

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
        // banner.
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
        // Pause, resume and destroy are forwarded to the banner whether it was hidden or loaded,
        // since the view exists in both cases.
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
