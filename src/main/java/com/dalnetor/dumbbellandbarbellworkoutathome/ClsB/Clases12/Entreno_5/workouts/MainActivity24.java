/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 35 seconds on a text label and a progress bar, and gives whistle or spoken
 * cues according to the "voz" and "pito" preferences. The countdown is a CountDownTimer whose
 * ticks check the shared isPaused and isCanceled flags. Each control that interrupts the exercise
 * sets a flag, so the next tick cancels the timer, and the continue button builds a new timer from
 * the last saved timeRemaining. Leaving goes either to a pause screen or, through a confirmation
 * dialog, back to the workout list, and both routes finish this activity. The banner and
 * interstitial ads appear only when no monthly subscription flag is stored in a private preference
 * file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Added as a test device on each ad request built in requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Name of the private preference file that holds the subscription flags; the voice and whistle
     * options are read from the default shared preferences instead, so the two stores are
     * separate.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in whole seconds; it also sets the divisor in the progress calculation.
     */
    private int duration; // Duración en segundos
    /**
     * Set by each control that interrupts the exercise; the next timer tick sees it and cancels
     * the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused, it makes the next tick cancel the timer, and
     * only the continue button clears both flags.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value. It starts at 0 and only ticks update it.
     */
    private long timeRemaining = 0;
    /**
     * The continue button replaces this; whichever instance is current is cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a user with no stored purchase is treated as a free user.
     */
    public boolean getSubscribeItemValueFromPref(String stringKey) {
        return getPreferenceObject().getBoolean(stringKey, false);
    }

    /**
     * commit writes synchronously, so the value is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String stringKey, boolean value) {
        getPreferenceEditObject().putBoolean(stringKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
        // Asset file name opened below; it is also passed to the detail screen.
        ejercicioGif= "man_m6_8.gif";
        ejercicioVideo="YarHC7Evw_U";
        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the view stays
        // without animation; the rest of onCreate still runs.
        try {
            // Abre el archivo GIF desde la carpeta assets
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Convierte el InputStream a bytes
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Establece los bytes del GIF en el GifImageView
            gifImageView.setBytes(gifBytes);

            // Inicia la animación del GIF
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede leer, la pantalla sigue sin animación
        }

        // The anonymous listener below captures these local copies and sends them as extras.
        String ts = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;


        LinearLayout guia = findViewById(R.id.info);
        guia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // This only sets the flag: the timer is cancelled on its next tick, and coming
                // back from the detail screen does not resume it until the continue button is
                // tapped.
                isPaused = true;


                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", ts);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        ImageView imagenW = (ImageView) findViewById(R.id.ejer24);
        imagenW.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to duration = 35 seconds, so the first timer runs 35000 ms with 100 ms ticks.
        String tempo = "35";
        duration = Integer.parseInt(tempo);

        ImageView infoB = findViewById(R.id.buttonInfoClases);
        // Pauses and creates DialogInfoClase9Entreno12 without keeping the instance; the timer
        // stays paused after the dialog closes.
        infoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Detiene el contador
                isPaused = true;
                // Mostrar un cuadro de diálogo
                new DialogInfoClase9Entreno12(MainActivity24.this);
            }
        });

        // Inicializar ad view.
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the nested
        // biyearly and yearly checks return, and when it is false the banner is loaded.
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

        // Obtiene ImageView B1
        ImageView buttonB1 = findViewById(R.id.continuar);
        // Resumes the exercise by clearing both flags, cancelling any existing timer and building
        // a new one from timeRemaining. ttsManager, textView and progressBar are assigned later in
        // onCreate, which works because a click can only arrive after onCreate has returned.
        buttonB1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inicia la animación del GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanuda desde el tiempo restante
                long remainingTime = timeRemaining;
                // Iniciar un nuevo contador con el tiempo actualizado
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking against the same views and
                    // the same timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer stops itself here rather than being stopped
                        // by the caller, so up to one 100 ms tick interval passes before it ends.
                        if (!isPaused && !isCanceled) {
                            // Actualizar el contador
                            long secondsRemaining = millisUntilFinished / 1000;
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(secondsRemaining));

                            // Actualizar el progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // millisUntilFinished / (duration * 10) maps the remaining time to a
                            // percentage: with duration 35 the divisor is 350, so 35000 ms gives
                            // 100 and 17500 ms gives 50.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Manejar el finalizar del contador
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();
                // "voz" defaults to true, so cues are spoken unless the user has turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String descanseString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descanseString);
                }
            }
        });

        // Obtiene ImageView B2
        ImageView buttonB2 = findViewById(R.id.pausa);
        // Pausing leaves timeRemaining at the last tick's value, so a later continue resumes from
        // there.
        buttonB2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String descanseString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descanseString);
                }
                // Detiene el contador
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Leaves for the pause screen: both flags are set so the timer stops on its next tick, and
        // the spoken cue is the pause string followed directly by the exercise name. The activity
        // then finishes with no transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detiene el contador
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaString = getResources().getString(R.string.pausa);
                    String miEjercicio = ejercicioName;
                    ttsManager.initQueue(pausaString+miEjercicio);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonR = findViewById(R.id.right);
        // The right arrow is hidden, so left is the only arrow that navigates from here.
        buttonR.setVisibility(View.GONE);

        // Obtiene ImageView Salir
        ImageView salirButton = findViewById(R.id.buttonClose);
        // The dialog shows itself from its constructor. The counter is paused while it is open,
        // and the dialog's own continue button does not resume it.
        salirButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();

                // Detiene el contador
                isPaused = true;
            }
        });

        // Obtiene ImageView compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        // Pauses and opens the system chooser with a fixed plain-text share message.
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Detiene el contador
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Obtiene progressBar y el texto del tiempo
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and shrinks from the opposite side as
        // progress falls.
        progressBar.setRotation(180); // Rota la barra de progreso 180 grados
        textView = findViewById(R.id.timer);
        // Created before the first timer starts; each spoken cue goes through initQueue on this
        // instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms; duration is an int, so the product is computed as an int before it
        // is widened to long.
        long timeLeftInMillis = duration * 1000;

        // Uses the same tick and finish logic as the continue button's timer, and is started once
        // when the screen is created.
        countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el contador
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));

                    // Actualizar el progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Manejar el finalizar del contador
                onCountdownFinish();
            }

        };
        countDownTimer.start();

        // Inicializar anuncios intersticiales.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Requesting a new ad after each close keeps an ad loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial so one may be ready when the user exits through the dialog.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        // Paired with onStop so the GIF animates only while the activity is visible; the timer is
        // not touched here.
        super.onStart();
        // Inicia la animación del GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detiene la animación del GIF
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave directly: it pauses and asks for confirmation through the same dialog as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        // Muestra el diálogo de confirmación para cerrar la rutina

        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the close-routine confirmation entirely in its constructor; as an inner
     * class it reaches the activity's fields and methods for the exit path.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Crea una instancia del diálogo
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it and leaves the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); // Establece el layout personalizado

            // Obtiene los elementos del layout personalizado
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Configura los eventos de los botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acción al hacer clic en el botón "Cerrar" (Continuar)
                    dialog.dismiss(); // Cierra el diálogo
                }
            });

            // Exit path: opens the workout list, shows the interstitial only when the monthly flag
            // is false, then marks the timer cancelled and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acción al hacer clic en el botón "Salir"
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno5.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Si es un usuario gratuito, muestra el anuncio intersticial si existe.
                        mInterstitialAd.show();
                    }

                    // This stops the countdown on its next tick; then the dialog is dismissed and
                    // this activity finished.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acción al hacer clic en el botón "Continuar"
                    dialog.dismiss(); // Cierra el diálogo

                }
            });
            dialog.show(); // Muestra el diálogo
        }
    }
    /**
     * Called from either timer's onFinish. It zeroes the bar, shows the end string, stops the GIF,
     * and plays the whistle and spoken cue according to "pito" and "voz", both of which default to
     * true.
     */
    private void onCountdownFinish() {
        // Este método se llama cuando el contador ha finalizado

        progressBar.setProgress(0);
        textView.setText(R.string.end);


        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String descanseString = getResources().getString(R.string.end);
            ttsManager.initQueue(descanseString);
        }
    }
    /**
     * Builds a fresh request each time; it is called once in onCreate and again whenever an
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Configura bottom banner
     **/
    private void setUpBottomBanner() {
        // Called only for users without the monthly flag; both listener callbacks do nothing.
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
        // Forwards the activity's resume to the banner; the matching pause is in onPause.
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
        // Cancels whichever timer is current so that no tick or finish callback reaches the views
        // of a destroyed activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
