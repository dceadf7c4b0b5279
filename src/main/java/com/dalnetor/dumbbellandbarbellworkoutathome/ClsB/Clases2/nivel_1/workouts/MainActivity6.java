/*
 * Runs one timed exercise screen of a level-one routine. It shows an animated exercise image and
 * counts down 35 seconds with a progress bar and a seconds label. When the countdown ends it plays
 * an optional whistle and speech cue, then opens Pause_7. The pause, continue, info, share and
 * close controls and the lifecycle callbacks all share two flags, isPaused and isCanceled, which
 * the timer checks on every tick. A bottom ad banner is loaded only when none of three stored
 * subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The timer is never paused in place; a paused or canceled flag makes the next tick cancel it, and
 * the continue button builds a new timer from timeRemaining.
 */
public class MainActivity6 extends AppCompatActivity{
    String ejercicioDesc;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set once in onCreate and used both for the start time and as
     * the divisor that turns milliseconds into a progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioGif;

    private TTSManager ttsManager = null;
    String ejercicioNext;
    /**
     * Set by pause, info, share, close, back and navigation actions; any tick that sees it true
     * cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so that a timer still ticking cannot update views or keep
     * counting after the navigation.
     */
    private boolean isCanceled =  false;
    /**
     * Milliseconds left at the last tick that ran while active; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so that onStart restarts it automatically
     * instead of waiting for the continue button.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioVideo;
    private SharedPreferences sharedPref;

    // AdMob
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // In app purchases
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Both helpers open the same private preferences file, so subscription flags written here are
     * the ones read back by getSubscribeItemValueFromPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, which means the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * Uses commit, so the write finishes before the method returns rather than in the background.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // Fixed portrait orientation, so a rotation cannot recreate the activity and restart
            // the 35 second countdown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m2_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
        ejercicioGif = "man_m2_6.gif";
        ejercicioVideo = "OKmjt5j5oH4";
        // Spoken after the pausa prefix when the right button is pressed or the countdown
        // finishes.
        ejercicioNext = getResources().getString(R.string.man_m2_6);


        // Accedemos al Objeto imageView
        ImageView imageView = (ImageView) findViewById(R.id.image);
        // Seleccionamos la imagen actual desde res
        imageView.setImageResource(R.drawable.clases_b_02);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the image stays empty, while
        // the countdown still runs.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final local copies let the anonymous listener below send these values as intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Accedemos al Objeto imageView
        ImageView imageEjer = (ImageView) findViewById(R.id.ejer6);
        // Seleccionamos la imagen actual desde res
        imageEjer.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the countdown; the stop of the activity that follows
        // leaves the timer paused, so the user must press continue on returning.
        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the voz and pito switches, both read with a default of true, so
        // voice and whistle are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Configurar el CountDownTimer con la duración deseada
        duration = Integer.parseInt("35");

        // Shows the info dialog and pauses both the animation and the timer.
        ImageView infoClase69 = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClase69.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity6.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Checks monthly, then biyearly, then yearly; the first flag found true hides the banner,
        // and the ad is requested only when all three are false.
        boolean hasMonthlySub = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (hasMonthlySub) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Configura el banner inferior
            boolean hasBIYEARLYsub = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (hasBIYEARLYsub) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean hasYearsub = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (hasYearsub) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        // Restarts the countdown after a pause: clears both flags, cancels any old timer and
        // starts a new one from timeRemaining.
        ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, if the last active tick saw 12400 ms, the new timer runs 12.4
                // seconds and the label resumes at 12.
                long startTime = timeRemaining; // Comienza desde el tiempo restante
                long interval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the timer built in onCreate, so a resumed countdown updates
                // the views the same way.
                countDownTimer = new CountDownTimer(startTime, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza la vista o realiza las acciones necesarias en cada tick del timer
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides the remaining milliseconds by duration times ten, so with 35
                            // seconds the divisor is 350: 35000 ms gives 100 and 17500 ms gives
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calcula el progreso basado en la duración total
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voz weiter!
                boolean voice = sharedPref.getBoolean("voz", true);
                // When voice is on, the localized resume phrase is passed to ttsManager.initQueue.
                if (voice) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Configura el botón de pausa
        ImageView stopButton = (ImageView) findViewById(R.id.pausa);
        // Pausing sets only isPaused; the timer itself stops at its next tick, and timeRemaining
        // keeps the last active value for the continue button.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Voz pausa!
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Goes back to the preceding rest screen, Pause_6, after marking the timer canceled so
        // that no tick runs on after the switch.
        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String activity = ejercicioName;
                    ttsManager.initQueue(pausa + activity);
                }
                // overridePendingTransition with zeros removes the switch animation, and finish
                // drops this screen from the back stack.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to Pause_7, the same screen the countdown reaches when it ends, announcing
        // the pausa phrase followed by ejercicioNext.
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String activity = ejercicioNext;
                    ttsManager.initQueue(pausa + activity);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the instance is not
                // needed after this call; the timer is paused while it is open.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation(); // Detener la animación cuando se abre el diálogo
                isPaused = true;
            }
        });

        // Sends the fixed plain-text store link through the system share chooser, pausing the
        // timer and animation first.
        ImageView shareButton6 = (ImageView) findViewById(R.id.buttonShare);
        shareButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Detener la animación cuando se abre el diálogo
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Inicializa el ProgressBar y el TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so it empties in
        // the other direction as the progress value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializa el TTSManager para convertir texto en voz
        ttsManager = new TTSManager();
        // Created and initialized before onCreate returns, so every click handler and
        // onCountdownFinish that uses ttsManager finds it set.
        ttsManager.init(this);

        // Inicializa el CountDownTimer
        long startTime = duration * 1000; // Convierte la duración de segundos a milisegundos
        long interval = 100; // Intervalo de tiempo para actualizar el ProgressBar

        // First countdown: 35000 ms, with the interval passed as 100 ms; each tick updates the
        // seconds label, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(startTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualiza la vista o realiza las acciones necesarias en cada tick del timer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The seconds label truncates, so 34999 ms shows 34.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calcula el progreso basado en la duración total
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    // Detiene el temporizador si se ha pausado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Inicia la animación cuando la actividad se muestra
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so nothing happens; after an interrupted run,
        // a simulated click on continue restarts the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resumption; a timer the user already paused stays
        // paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detiene la animación cuando la actividad ya no es visible
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the close dialog instead of leaving, and pauses the timer while it is open.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation(); // Detener la animación cuando se abre el diálogo
        isPaused = true;;
    }

    /**
     * Confirmation dialog for leaving the routine; the Salir button exits to
     * Clase2ActivityNivel_1, while the close icon and Continuar only dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Muestra el cuadro de diálogo de alerta
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it; like the close
            // and continue buttons, this leaves isPaused true, so the timer restarts only through
            // the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cierra el diálogo
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer canceled before this activity finishes and the routine
                    // screen opens.
                    isCanceled = true;
                    Intent pause2Intent = new Intent(getApplicationContext(), Clase2ActivityNivel_1.class);
                    startActivity(pause2Intent);
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cierra el diálogo
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs when a countdown reaches its end while it is still active, because a paused or canceled
     * timer is canceled at a tick before it can finish.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Reproduce el sonido de silbato cuando el progreso llegue a 0%
        boolean whistle = sharedPref.getBoolean("pito", true);
        // The whistle plays only while the pito preference is on; it defaults to true when the key
        // is missing.
        if (whistle) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz ejercicio!
        boolean voice = sharedPref.getBoolean("voz", true);
        // Builds the announcement from the localized pausa string followed by ejercicioNext and
        // passes it to the TTS manager.
        if (voice) {
            String pause = getResources().getString(R.string.pausa);
            String activity = ejercicioNext;
            ttsManager.initQueue(pause + activity);
        }

        // Navega a la siguiente pantalla
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        // Opens Pause_7 with no animation and finishes, so back from the rest screen cannot return
        // to a countdown that has already ended.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * To initialize bottom banner with Test Device and Ad listener
     */
    private void setUpBottomBanner() {
        // Called only from onCreate, when no subscription flag is set; the request is marked with
        // DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Resumes the bottom banner when the activity comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner field is assigned in onCreate from findViewById; the null check skips the
        // call if that lookup found no view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called as part of the activity lifecycle when an activity is going
     * into the background, but has not (yet) been killed
     */
    @Override
    public void onPause() {
        // Pauses the banner while the activity is in the background, the counterpart of the resume
        // call in onResume.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed, including after the finish calls
        // made by navigation and the exit dialog.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
