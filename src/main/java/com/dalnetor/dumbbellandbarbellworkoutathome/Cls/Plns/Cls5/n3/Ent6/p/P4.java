/*
 * Runs one timed exercise step: it shows the exercise title and its animated GIF from assets,
 * counts down 35 seconds on a text label and a progress bar, then whistles, speaks the title and
 * moves to the M4 screen. The flags isPaused and isCanceled are shared by every button and both
 * timer instances. Buttons stop the countdown only by setting a flag; the running timer cancels
 * itself on its next tick, and the continue button starts a fresh timer from the last saved
 * timeRemaining. onStop and onStart use resumeOnStart to pause and resume automatically. A bottom
 * banner and an interstitial ad are loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One countdown step of the routine; the left and right arrows lead to the M3 and M4 screens.
 */
public class P4 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves the countdown screen or hides it; each timer tick checks it
     * and cancels the timer once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this step (left, right, exit); it also stops onStop from arming
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0; // Tiempo restante en milisegundos
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it; a
     * countdown the user paused by hand stays paused.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it also scales the progress calculation in onTick.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Passed to every AdRequest built here as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences read for "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    // function to return shared preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // function to return shared preference editor object
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Subscribe items check methods
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so with no stored flag the ads are shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only sets the pause flag; the timer stops itself on its
                // next tick, and the user must press continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno6(P4.this);
            }
        });

        // This is the name spoken when the left arrow is pressed; ejercicioName is the title shown
        // here, and it is also spoken on finish and on the right arrow.
        ejercicio0Name = this.getResources().getString(R.string.z63);
        ejercicioName = this.getResources().getString(R.string.z07);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z07);
        // Asset file name, read below and also passed to DetailActCls; the value on the next line
        // is passed only as the "video" extra.
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        // Obtener referencia al GifImageView en el layout
        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory for GifImageView.setBytes; if the file is missing,
        // the IOException is swallowed and the view stays empty while the countdown still runs.
        try {
            // Nombre del archivo GIF en la carpeta assets
            String gifPath = ejercicioGif; // Nombre del archivo GIF en la carpeta assets

            // Abrir el archivo GIF desde la carpeta assets
            InputStream inputStream = getAssets().open(gifPath);

            // Leer los bytes del archivo GIF
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(inputStream);

            // Configurar los bytes del GIF en el GifImageView
            gifImageView.setBytes(gifBytes);

            // Iniciar la animación del GIF
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Se ignora cualquier error al cargar el GIF
        }

        ImageView ejercicioImage = findViewById(R.id.ejer4);

        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red color.
        ejercicioImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView claseImage = findViewById(R.id.image);

        claseImage.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonInfoContainer = findViewById(R.id.info);
        buttonInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise data to the detail screen; the countdown here stays paused
                // until continue is pressed.
                Intent detailact = new Intent(P4.this, DetailActCls.class);
                detailact.putExtra("titulo", titulo);
                detailact.putExtra("desc", desc);
                detailact.putExtra("gif", gif);
                detailact.putExtra("video", video);
                startActivity(detailact); //inicio la actividad
            }

        });

        //****AdMob****
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //****Start auto load banners****
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The monthly flag alone decides: when it is true the banner ends up GONE whatever the
            // biyearly and yearly flags hold, and no banner ad is requested; when it is false,
            // setUpBottomBanner loads one.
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

        TextView textPausa = findViewById(R.id.textPausa);

        textPausa.setText(R.string.preparate);

        // The default preferences hold the sound options "pito" and "voz", both read with a
        // default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration = 35, so the timer below runs for 35000 ms.
        duration = Integer.parseInt("35");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The same TTS instance is used for every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timerDuration = duration * 1000; // Duración del temporizador en milisegundos

        // Crear un CountDownTimer que cuenta hacia abajo
        countDownTimer = new CountDownTimer(timerDuration, 100) { // Añadimos un intervalo de 100ms para ajustes rápidos
            // Ticks come every 100 ms. The label shows whole seconds (12345 ms shows 12), and
            // progress is millis / (duration*10), which is 35000/350 = 100 at the start and
            // 17500/350 = 50 halfway. On a paused tick nothing is saved, so timeRemaining keeps
            // the value from the last running tick.
            @Override
            public void onTick(long millisUntilFinished) {
                // Actualizar el TextView y la ProgressBar solo si no está en pausa o cancelado
                if (!isPaused && !isCanceled) {
                    // Convertir millisUntilFinished a segundos para mostrarlo
                    int secondsRemaining = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(secondsRemaining)); // Actualiza el TextView cada segundo

                    // Actualizar la ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Para que la barra disminuya con precisión de 100ms
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si la actividad está en pausa o cancelada, detenemos el temporizador
                    cancel();
                }
            }

            // Reached when the countdown runs out uninterrupted: optional whistle, optional spoken
            // title, then the M4 screen.
            @Override
            public void onFinish() {
                // Sonido de pitido
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                // Ir a la siguiente actividad
                Intent detailact = new Intent(P4.this, M4.class);
                startActivity(detailact);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, unlike
                // the arrows, which call finish() only.
                finishAffinity();
            }
        }.start();


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not stop the timer itself; setting isPaused makes the timer
                // cancel at its next tick.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser; the countdown
                // stays paused afterward.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Also triggered by onStart through performClick, so an automatic resume speaks
                // the continue cue too.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the old timer and starts a new one from the saved remainder.
                long timerDuration = timeRemaining; // Duración del temporizador en milisegundos

                // Crear un CountDownTimer que cuenta hacia abajo
                if (countDownTimer != null) {
                    // Cancel first so only one timer drives the label, the bar and onFinish.
                    countDownTimer.cancel();
                }
                // Starts a new timer from the saved remainder, e.g. a pause at 12345 ms left
                // resumes at 12345 ms. Pressing continue while the countdown is already running
                // restarts it from the last stored tick.
                countDownTimer = new CountDownTimer(timerDuration, 100) { // Añadimos un intervalo de 100ms para ajustes rápidos
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Actualizar el TextView y la ProgressBar solo si no está en pausa o cancelado
                        if (!isPaused && !isCanceled) {
                            // Convertir millisUntilFinished a segundos para mostrarlo
                            int secondsRemaining = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(secondsRemaining)); // Actualiza el TextView cada segundo

                            // Actualizar la ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Para que la barra disminuya con precisión de 100ms
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si la actividad está en pausa o cancelada, detenemos el temporizador
                            cancel();
                        }
                    }

                    // Same ending as the first timer: a whistle and the spoken title if enabled,
                    // then the M4 screen, clearing the task.
                    @Override
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        progressBar.setProgress(0);
                        // Ir a la siguiente actividad
                        Intent detailact = new Intent(P4.this, M4.class);
                        startActivity(detailact);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer's next tick sees it and cancels, keeping
                // timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and a later
                // onStop does not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                // M3 is opened without finishAffinity, so activities below this one stay in the
                // back stack.
                Intent detailact = new Intent(P4.this, M3.class);
                startActivity(detailact);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips straight to M4, the same target as onFinish, without waiting for the
                // countdown.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent detailact = new Intent(P4.this, M4.class);
                startActivity(detailact);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // One interstitial instance serves the whole activity; the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Let the interstitialAd handle the callbacks.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requesting again once an ad is closed gives the next show() a freshly loaded ad.
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts when the screen is created, ahead of any exit.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Iniciar la animación del GIF cuando la actividad se inicie
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked to resume; a countdown already paused
        // or canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // Detener la animación del GIF cuando la actividad se detenga
        gifImageView.stopAnimation();
    }


    /**
     * Confirmation shown by the close button and by the back key; by the time it appears, the
     * countdown is already paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            // No title and a transparent window background, so only the custom layout shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside tap, like the close and continue buttons, leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears this task and then opens C5N3E6.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E6.class);
                    startActivity(intent);
                    // As with the banner, the interstitial is shown only when the monthly flag is
                    // false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Keeps onStop from setting resumeOnStart while the activity is being closed.
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog; the countdown resumes only through the continue button on
            // the screen.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it pauses the countdown and asks through the exit
        // dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // The request marks DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd; both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // code to execute when the banner ad is loaded
            }

            @Override
            public void onAdClosed() {
                // code to execute when the banner ad is closed
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // This pauses only the banner; the countdown is handled in onStop.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity ends.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
