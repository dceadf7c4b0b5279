/*
 * Runs one timed exercise screen of a workout routine: it shows the exercise's title and animated
 * GIF, counts down 35 seconds on a text label and a progress bar, and then moves on to the next
 * rest screen. The countdown is driven by the isPaused and isCanceled flags, which the buttons,
 * dialogs and lifecycle callbacks set; a running timer cancels itself on its next tick once either
 * flag is true. The continue button restarts the countdown from timeRemaining, and onStop/onStart
 * use resumeOnStart to pause the countdown while the screen is hidden and restart it when it
 * returns. Voice prompts and the end whistle are read from the default shared preferences, and the
 * bottom ad is shown only when none of the three subscription flags in PREF_FILE is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Text and asset names for the current exercise; ejercicioNext is the exercise announced when
     * moving forward to the next rest screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; it sets both the first timer length and the divisor of
     * the progress formula.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown but lets the continue button resume it; isCanceled is also set
     * when the screen is being left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;

    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button and the
     * restart in onStart use it as the new timer length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts only a timer that the
     * app itself stopped, never one the user paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription counts as active only after its flag has
     * been saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        return getPreferenceObject().getBoolean(str, false);

    }

    public void saveSubscribeItemValueToPref(String str, boolean save) {
        // commit() writes to disk synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(str, save).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Desabilita el giro a horizontal, Horizontal, Vertical
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Lee el xml
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Session de ejercicio.
        ejercicioName = getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";
        ejercicioNext = getResources().getString(R.string.man_m9_3);

        // Header image and title of the screen, both fixed for this exercise.
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif Imageview
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Metodo para leer el byteArray del Gif para dibujar
        try {
            // Obtenemos el archivo en un byte[]
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Cargamos el gif
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Effectively final local copies, so the anonymous click listener below can pass them as
        // extras to the detail screen.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView objet = (ImageView) findViewById(R.id.ejer12);
        objet.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);

        // Opening the exercise details pauses the countdown; since isPaused is already true when
        // onStop runs, the timer is not resumed on return and the user must press continue.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendData = new Intent(MainActivity12.this, DetailActCls.class);
                sendData.putExtra("titulo", titu);
                sendData.putExtra("desc", des);
                sendData.putExtra("gif", gif);
                sendData.putExtra("video", video);
                startActivity(sendData);

            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches, both on when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length is fixed at 35 seconds, parsed from this string.
        String min_seg = "35";
        duration = Integer.parseInt(min_seg);

        ImageView Bt_ObjetivoRutinas = (ImageView) findViewById(R.id.buttonInfoClases);
        Bt_ObjetivoRutinas.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog object is enough to show it; the reference is not kept.
                DialogInfoClase9Entreno6 dialog = new DialogInfoClase9Entreno6(MainActivity12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Sin anuncios para cualquier suscripcion activa
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView Bt_Contin = (ImageView) findViewById(R.id.continuar);
        Bt_Contin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The resumed timer starts from the last recorded remaining time, not from the
                // full duration.
                long duracion = timeRemaining;

                // The old timer is cancelled first so two timers never tick into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate; the two bodies must be kept in
                // step when either is changed.
                countDownTimer = new CountDownTimer(duracion, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // Progress is a percentage of the original duration, e.g. with
                            // duration 35 the divisor is 350, so 35000 ms left gives 100 and 17500
                            // ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                boolean vozActivada = sharedPref.getBoolean("voz", true);
                if (vozActivada) {
                    String textReproducir = getResources().getString(R.string.sn_weiter);
                    // Speaks the resume prompt through the TTS manager created later in onCreate,
                    // which exists before any click can happen.
                    ttsManager.initQueue(textReproducir);
                }
            }

        });

        ImageView Bt_Paus = (ImageView) findViewById(R.id.pausa);
        Bt_Paus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself within about 100
                // ms, on its next tick, keeping the last timeRemaining.
                boolean vozActivada = sharedPref.getBoolean("voz", true);
                if (vozActivada) {
                    String textReproducir = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textReproducir);
                }
                isPaused = true;
            }

        });

        ImageView Bt_IzqPau = (ImageView) findViewById(R.id.left);
        Bt_IzqPau.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not schedule a resume for
                // a screen that is being finished.
                isPaused = true;
                isCanceled = true;

                boolean vozActivada = sharedPref.getBoolean("voz", true);
                if (vozActivada) {
                    String textReproducir = getResources().getString(R.string.pausa);
                    String str1 = ejercicioName;
                    // The backward button announces the current exercise's name, then opens the
                    // rest screen Pause_12.
                    ttsManager.initQueue(textReproducir + str1);
                }

                Intent Pash_B2_7 = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(Pash_B2_7);
                overridePendingTransition(0, 0);
                // overridePendingTransition(0, 0) removes the animation, and finish() takes this
                // screen off the back stack so Back does not return to it.
                finish();
            }

        });

        ImageView Bt_DerPau = (ImageView) findViewById(R.id.right);
        Bt_DerPau.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean vozActivada = sharedPref.getBoolean("voz", true);
                if (vozActivada) {
                    String textReproducir = getResources().getString(R.string.pausa);
                    // The forward button announces the next exercise and opens Pause_13, the same
                    // target used when the countdown ends.
                    String str1 = ejercicioNext;
                    ttsManager.initQueue(textReproducir + str1);
                }

                Intent Pash_B2_8 = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(Pash_B2_8);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView Bt_Cerrar = (ImageView) findViewById(R.id.buttonClose);
        Bt_Cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The close dialog shows itself; the countdown is paused behind it until the user
                // exits or presses continue.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView Bt_Compartir = (ImageView) findViewById(R.id.buttonShare);
        Bt_Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, pausing the exercise
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so it empties in
        // that direction as progress falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager has to exist before any click handler or onCountdownFinish calls
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35000 ms, with a tick every 100 ms.
        long duracion = duration * 1000;

        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    //Esto es el inicio visible de la activity
    @Override
    protected void onStart() {
        super.onStart();  // Always call the superclass method first
        //Inicia la animacion del gif
        gifImageView.startAnimation();
        // Clicking the continue button reuses its handler to restart the GIF, clear both flags and
        // start a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //Esto es cuando ya no hago nada con la activity
    @Override
    protected void onStop() {
        super.onStop();  // Always call the superclass method first
        // Only a countdown that is actually running is stopped here and marked for resume; a user
        // pause or a cancel is left as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //Detiene la animacion del gif
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the exercise and asks through the
        // close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called when the timer reaches zero; it resets the bar, plays the optional whistle and voice
     * prompt, then replaces this screen with the Pause_13 rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        boolean pitoActivado = sharedPref.getBoolean("pito", true);
        if (pitoActivado) {
            // Reproducir pito
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean vozActivada = sharedPref.getBoolean("voz", true);
        if (vozActivada) {
            String textReproducir = getResources().getString(R.string.pausa);
            String str1 = ejercicioNext;
            ttsManager.initQueue(textReproducir + str1);
        }

        Intent Pash_B2_3 = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(Pash_B2_3);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with this ID as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so loading and closing the ad change nothing on this
        // screen.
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
     * Builds and shows the close-routine dialog from its constructor; its buttons change the outer
     * activity's flags and can finish it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the custom layout show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Cerrar el cuadro de texto
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            // Salir de la rutina
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            // Seguir entrenando
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar el cuadro de dialogo
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; isPaused stays true, so the
                    // countdown resumes only through the continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled before leaving keeps onStop from scheduling a resume,
                    // then the routine's overview screen opens and this screen finishes.
                    isCanceled = true;
                    Intent Pash_B2 = new Intent(getApplicationContext(), Clase13ActivityEntreno13.class);
                    startActivity(Pash_B2);

                    dialog.dismiss();
                    finish();
                }
            });

            //Cerrar el cuadro de dialogo y seguir entrenando
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

    }
}
