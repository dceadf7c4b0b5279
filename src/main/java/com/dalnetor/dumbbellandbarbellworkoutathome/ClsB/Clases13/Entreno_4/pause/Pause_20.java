/*
 * Runs a ten-second countdown before one exercise of a workout sequence, showing the exercise's
 * animated GIF, title and a progress bar, then opens MainActivity20 when the count ends. onCreate
 * wires every control. Pause and continue share the isPaused/isCanceled flags, which each timer
 * tick reads to stop itself, and continue rebuilds the timer from the last saved timeRemaining.
 * Left and right buttons jump to MainActivity19 or MainActivity20, and a close dialog leads back
 * to Clase13ActivityEntreno4. Whistle and spoken cues follow the "pito" and "voz" default
 * preferences, and a banner ad loads only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, set to 10 in onCreate; it scales both the timer length and the
     * progress maths in every tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Set by the pause, info, share and close buttons and by back; the next tick of a running
     * timer sees it and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen (left, right, or the exit button of the close dialog), so a
     * tick that still arrives stops its timer; only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continue uses it as the length of the new
     * timer it builds.
     */
    private long timeRemaining = 0; // Guarda el tiempo restante
    /**
     * Current timer; continue cancels it and replaces it, and onStop cancels it directly when it
     * was still running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a live countdown had to be halted, so that onStart restarts it
     * through the continue button.
     */
    private boolean resumeOnStart = false;

    //stringvariables
    String ejercicio0Name;
    /**
     * Current exercise name: shown as the title, spoken when the countdown ends or right is
     * pressed, and passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Passed along unchanged to DetailActCls under the "video" extra.
     */
    String ejercicioVideo;

    //shared preferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Reads the private preference file that holds subscription flags, kept apart from the default
     * preferences that hold the sound toggles.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call opens the same file and returns a new editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit writes synchronously; its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    // device ID used for testing banner ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds the whole screen in one pass: loads the exercise strings and GIF, decides on the
     * banner, starts the first timer and attaches every button handler, all of which share the
     * fields above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // establecer la orientación de la pantalla en modo portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.man_m7_16);

        //Ejercicio actual
        ejercicioName = getResources().getString(R.string.man_m7_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_21);
        // Asset file name, opened from the app's assets folder just below.
        ejercicioGif = "man_m7_21.gif";
        ejercicioVideo = "M5423gYBkpU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //abrir gif asset
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; on IOException the
        // view gets no image and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //color icono
        ImageView ejer20 = findViewById(R.id.ejer20);
        ejer20.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with red.
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        //formCls
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        //activity del ejercicio actual
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because onStop then finds isPaused
        // already true, it does not set resumeOnStart, so the count stays stopped on return until
        // continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);

            }
        });

        // Get the adView.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Add AdMob banner only where no subscription exists.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
        ) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Any one of the three subscription flags hides the banner; setUpBottomBanner runs
            // only when all three are false.
            setUpBottomBanner();
        }

        //textoinstruccion
        TextView textoInstruccion = findViewById(R.id.textPausa);
        textoInstruccion.setText(R.string.preparate);

        // Obtén la instancia de SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración fija del descanso en segundos
        String bandleTime = "10";
        // Parsed from a fixed string, so duration is always 10 here and counter below becomes 10 *
        // 1000 = 10000 ms.
        duration = Integer.parseInt(bandleTime);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's fill is drawn from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //inicializar TTSManager
        ttsManager = new TTSManager();
        // Initialised before any timer callback or button can call initQueue on it.
        ttsManager.init(this);

        // Duración del temporizador en milisegundos
        long counter = duration * 1000;

        //info ejercicio
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown the same way as the detail link, then constructs DialogInfoGiantSet
        // with this activity; the reference is not kept.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_20.this);
            }
        });

        // Counts 10000 ms with a 100 ms tick. Each tick shows whole seconds by integer division,
        // so 9950 ms shows 9. Progress is millisUntilFinished / (duration * 10), so 10000 ms gives
        // 100 and 5000 ms gives 50, the percentage of time left.
        countDownTimer = new CountDownTimer(counter, 100) {

            public void onTick(long millisUntilFinished) {
                // Verificar si el temporizador está en pausa o cancelado
                if (!isPaused && !isCanceled) {
                    // Calcula el tiempo restante en segundos y actualiza el texto
                    textView.setText(String.valueOf((millisUntilFinished)/1000));

                    // Calcula el progreso y actualiza la ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Porcentaje de tiempo restante
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    // Pausing works through this self-cancel: the flag is set elsewhere and the
                    // timer stops on its next tick, leaving timeRemaining at the last value seen
                    // while running.
                    cancel(); // Detener el temporizador si está en pausa o cancelado
                }
            }

            // Whistle and voice both default to on when their keys were never saved.
            public void onFinish() {
                // Reproduce el sonido de pito si es verdadero en las preferencias del usuario
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Anuncia el ejercicio actual
                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = ejercicioName;
                    ttsManager.initQueue(instruccion);
                }

                progressBar.setProgress(0);

                // Navega a MainActivity20 y cierra las actividades de la pila
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, unlike the
                // finish used by the left and right buttons.
                finishAffinity();
            }

        }.start();

        //cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Pauses the countdown behind the dialog; dismissing the dialog leaves it paused until
        // continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //abrir cuadro de dialogo
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_20.this);
                //pausar gif y todo
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Share pauses too, since the chooser covers the screen; the shared text is the app's
        // store page address.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausar gif y todo
                gifImageView.stopAnimation();
                isPaused = true;
                //share
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Botón para continuar con el Playlist
        ImageView continuar = findViewById(R.id.continuar);
        // Restarts from the saved timeRemaining, not from the full duration. The old timer is
        // cancelled and a new one with the same tick logic is built, so a pause at 6400 ms resumes
        // a 6400 ms timer whose progress starts at 64. onStart also clicks this button to resume
        // after a stop.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anuncia por voz la reanudación si está activado en las preferencias del usuario
                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(instruccion);
                }
                // Reanuda el temporizador si está en pausa o cancelado
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;

                // Tomamos el tiempo desde donde se detuvo el temporizador
                long counter2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(counter2, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Verificar si el temporizador está en pausa o cancelado
                        if (!isPaused && !isCanceled) {
                            // Calcula el tiempo restante en segundos y actualiza el texto
                            textView.setText(String.valueOf((millisUntilFinished)/1000));

                            // Calcula el progreso y actualiza la ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Porcentaje de tiempo restante
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel(); // Detener el temporizador si está en pausa o cancelado
                        }
                    }

                    // Same finish path as the first timer: optional whistle and spoken exercise
                    // name, then MainActivity20 with finishAffinity.
                    public void onFinish() {
                        // Anuncia el ejercicio actual
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String instruccion = ejercicioName;
                            ttsManager.initQueue(instruccion);
                        }

                        progressBar.setProgress(0);

                        // Navega a MainActivity20 y cierra las actividades de la pila
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botón para pausar el temporizador
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag and speaks the pause cue; the running timer stops itself on its next
        // tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausa el temporizador
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(instruccion);
                }

            }
        });

        //ir al ejercicio anterior
        ImageView left = findViewById(R.id.left);
        // Setting both flags makes any tick that still arrives cancel the timer. The voice
        // announces the previous exercise, held in ejercicio0Name.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pausa el temporizador
                isCanceled = true; // Detener el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = ejercicio0Name;
                    ttsManager.initQueue(instruccion);
                }
                // Navega a MainActivity19 y cierra la actividad actual
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ir al ejercicio siguiente
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity20, announcing the
        // current exercise just as onFinish does, but only this activity is finished.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pausa el temporizador
                isCanceled = true; // Detener el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = ejercicioName;
                    ttsManager.initQueue(instruccion);
                }
                // Navega a MainActivity20 y cierra la actividad actual
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    /**
     * Also runs on first launch, when resumeOnStart is still false, so only the GIF starts. After
     * onStop halted a live countdown, the continue button is clicked in code, which also speaks
     * the resume cue when voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click so each stop leads to at most one resume.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user had
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back only opens the close dialog and pauses the countdown instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_20.this);

        //pausar gif y todo
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows its dialog from the constructor, so callers only use new. As a non-static
     * inner class it sets the activity's isCanceled and calls its finish and startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside taps also dismiss it, with the same result as the close and
            // continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Marks the countdown cancelled so a late tick stops it, then finishes this
                    // activity and opens Clase13ActivityEntreno4.
                    isCanceled = true;
                    finish();
                    //saliendo a la activity Clase13ActivityEntreno4
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));

                }
            });

            // Like the close icon, it only dismisses; resuming still needs the continue button on
            // the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Builds one ad request with the test device registered and loads it into the bottom banner;
     * the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Register the test device.
        adRequestBuilder.addTestDevice(DEVICE_ID);

        AdRequest adRequest = adRequestBuilder.build();

        // Start loading the ad.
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

    /**
     * Banner lifecycle calls run whether or not an ad was loaded, because mBottomBanner is found
     * in onCreate even for subscribers whose banner is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resume the banner's operations.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Pause the banner's operations.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }


    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the ad.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
