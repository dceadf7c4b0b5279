/*
 * Runs one timed exercise: it shows the exercise title and an animated GIF read from the app
 * assets, then counts down 35 seconds with a text readout and a rotated progress bar. Pausing
 * works through the shared isPaused and isCanceled flags, which make the running timer cancel
 * itself on its next tick, while timeRemaining keeps the last live value so Continuar can build a
 * fresh timer from it. onStop and onStart reuse that path to suspend and resume. Finishing or
 * pressing right opens Pause_4, left opens Pause_3, and exit goes through a confirmation dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields because the timer callbacks, the button listeners and the
 * lifecycle methods all read and change it.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Loaded in onCreate and reloaded each time an ad is closed, so one can be ready when the exit
     * dialog shows it.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds the subscription flags; the voice and
     * whistle settings are read instead from the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every listener that stops or leaves the exercise; a running timer checks it on each
     * tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit); like isPaused it stops the timer on its
     * next tick, and only Continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continuar restarts from this
     * value, so it is the only record of progress once a timer is cancelled.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that halted a running countdown and the next onStart, which uses
     * it to resume automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Total exercise length in seconds; it is also the base of the progress divisor, so it must
     * stay non-zero.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call opens the same named file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never stored, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit writes synchronously and returns whether it succeeded; that result is discarded here.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }

    // Dispositivo para prueba Admod - Aqui incluir el ID
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fuerza la orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Define los datos del ejercicio
        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
        ejercicioGif = "barra_m3_8.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "s9szaaMkMdY";
        // Name of the following exercise, spoken when moving on through the right button or when
        // the countdown ends.
        ejercicioNext = getResources().getString(R.string.barra_m3_26);

        ImageView imagenFondo = (ImageView) findViewById(R.id.image);
        imagenFondo.setImageResource(R.drawable.clases_b_09);

        // Inicializa los elementos de la vista
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Carga el GIF desde los activos
        InputStream inputStream;
        // Reads the whole GIF into memory before handing it to the view; on IOException the catch
        // ignores it and the screen simply has no animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous info listener capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Carga la imagen específica para la herramienta de este ejercicio
        ImageView imagenHerramienta = (ImageView) findViewById(R.id.ejer3);
        imagenHerramienta.setImageResource(R.drawable.ic_tool_8);

        // Configura el botón de información del ejercicio
        LinearLayout info = findViewById(R.id.info);
        // Stops the GIF and pauses the countdown before opening the detail screen; nothing here
        // resumes it, so the user comes back to a paused timer and must press Continuar.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Configura las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35, so duration is 35 seconds and the first timer runs 35000 ms.
        String selectedSound = "35"; // Número de segundos
        int time_value = Integer.parseInt(selectedSound);
        duration = time_value;

        // Configura el botón de información de clases
        ImageView info_Clases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Same pause pattern as the info button: the dialog opens over a countdown that stays
        // paused until Continuar.
        info_Clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno10(MainActivity3.this);
            }
        });

        // Inicializa el banner de anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden and no ad is
        // requested, otherwise the banner is loaded; the nested checks only set the same GONE
        // state again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Botón para continuar el entrenamiento
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags must be cleared before the new timer starts, because its onTick
                // cancels the timer if either is still set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continuing builds a new timer from the last remaining time saved by a tick,
                // after the old timer is cancelled.
                long millisInFuture = timeRemaining;
                // Cancelling first keeps two timers from ticking at once when Continuar is pressed
                // while a countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division by duration*10 maps the remaining time to a 0 to
                            // 100 scale: with 35 s the divisor is 350, so 35000 gives 100 and
                            // 17500 gives 50.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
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
                // Voice prompts default to on when the "voz" key was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeek = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeek);
                }
            }
        });

        // Botón para pausar el entrenamiento
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer stops itself on its next tick, and
                // timeRemaining then holds the value saved by the tick before it.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeek = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeek);
                }

                isPaused = true;
            }
        });

        // Botón para retroceder al ejercicio anterior
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick; finish below
                // then closes this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeek = getResources().getString(R.string.pausa);
                    String txt = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name, while the
                    // right button speaks the next exercise's name.
                    ttsManager.initQueue(toSpeek+txt);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);

                // Zero animation ids replace the default transition, so the switch to the pause
                // screen is not animated.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón para avanzar al siguiente ejercicio
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeek = getResources().getString(R.string.pausa);
                    String txt = ejercicioNext;
                    ttsManager.initQueue(toSpeek  + txt);
                }

                // Same target as onCountdownFinish, so skipping ahead leads to the same screen as
                // completing the exercise.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Configura el botón de cerrar para mostrar un diálogo de confirmación
        ImageView imageView = (ImageView) findViewById(R.id.buttonClose);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses; closing that dialog without exiting
                // leaves the countdown paused.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Configura el botón de compartir
        ImageView imageView_share = (ImageView) findViewById(R.id.buttonShare);
        imageView_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Crea un intent para compartir el texto
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick which app receives the plain-text store link.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Configura la barra de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it empties from the opposite side as
        // progress falls toward 0.
        progressBar.setRotation(180);

        // Configura el TextView del temporizador
        textView = (TextView) findViewById(R.id.timer);

        // Inicializa el TTSManager
        ttsManager = new TTSManager();
        // Created before the first timer starts; button clicks cannot run until onCreate returns,
        // so every initQueue call finds it set.
        ttsManager.init(MainActivity3.this);

        // Integer product: 35 * 1000 = 35000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A tick arriving while paused or cancelled leaves the UI and timeRemaining
                // untouched, so the value from the last live tick is what Continuar restarts from.
                if (!isPaused && !isCanceled) {
                    // Establece el texto del TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualiza el progreso de la ProgressBar
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Almacena el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancela el CountDownTimer si está en pausa o cancelado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Configura el anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Requesting a new ad on close keeps one loading for the next time the exit dialog calls
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        // Resuming reuses the Continuar listener, which clears both flags, rebuilds the timer from
        // timeRemaining and also plays its voice prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resume; one already paused by the
        // user stays paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is set by the time onStop runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses, as the close button
        // does.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero; it resets the bar, plays the whistle and speaks the
     * next exercise name when those preferences allow (both default to on), then replaces this
     * screen with Pause_4.
     */
    private void onCountdownFinish() {
        // Cuando la cuenta regresiva finaliza, restablece el progreso de la barra de progreso
        progressBar.setProgress(0);

        // Reproduce un sonido de silbato si la preferencia de sonido está activada
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Convierte el texto a voz si la preferencia de voz está activada
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String txt = ejercicioNext;
            ttsManager.initQueue(text + txt);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Configura el banner inferior de AdMob
        AdRequest bottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {// Llamado cuando la actividad se reanuda
        super.onResume();
        // mBottomBanner is assigned in onCreate even for subscribers, whose banner is only hidden,
        // so pause, resume and destroy still reach it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();// Reanuda el banner inferior de AdMob si existe
        }
    }

    @Override
    public void onPause() { // Llamado cuando la actividad se pausa
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();// Pausa el banner inferior de AdMob si existe
        }
    }

    @Override
    public void onDestroy() { // Llamado cuando la actividad se destruye
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();// Destruye el banner inferior de AdMob si existe
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()// Crea una solicitud de anuncio intersticial
                .addTestDevice(DEVICE_ID)// Agrega el dispositivo de prueba
                .build();// Construye la solicitud de anuncio

        mInterstitialAd.loadAd(adRequest);// Carga el anuncio intersticial con la solicitud de anuncio
    }

    /**
     * Builds and shows the exit confirmation as a side effect of construction, so callers create
     * it with new and keep no reference; as an inner class it reaches the activity's flags,
     * preferences and interstitial.
     */
    private class DialogCerrarRutina {
        // Constructor de la clase anidada DialogCerrarRutina
        private DialogCerrarRutina(Context context) {
            // Crear un objeto Dialog
            final Dialog dialog = new Dialog(context);
            // Eliminar el título de la ventana de diálogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Permitir cancelar el diálogo
            dialog.setCancelable(true);
            // Establecer el color de fondo de la ventana de diálogo como transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Establecer el layout del diálogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Configuración de botones
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Botón cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing only closes the dialog; isPaused stays true, so the user must
                    // press Continuar to resume.
                    dialog.dismiss();
                }
            });

            // Botón salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exiting opens the routine screen. The countdown is stopped through
                    // isCanceled, and this activity is then finished.
                    Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno21.class);
                    startActivity(i);
                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown, otherwise nothing further happens here.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops any timer still running before finish closes the
                    // activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Botón continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this leaves the countdown paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
