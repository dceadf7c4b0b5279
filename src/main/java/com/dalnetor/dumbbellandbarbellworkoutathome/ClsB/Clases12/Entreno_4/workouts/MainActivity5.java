/*
 * Runs one timed exercise screen. It loads the exercise GIF from assets, counts down 35 seconds in
 * 100 ms ticks, shows the whole seconds left in a text view and the share of time left in a
 * progress bar, and on finishing plays a whistle, speaks the next exercise and opens Pause_6.
 * Pause, arrow, close, share and info controls do not stop the timer themselves; they set isPaused
 * or isCanceled, and the running timer cancels itself on its next tick. Each tick stores
 * timeRemaining, which the resume button uses to start a fresh timer. onStop and onStart use
 * resumeOnStart to restart only a timer that was running when the screen was hidden. Ads load only
 * while the monthly subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Holds only the subscription flags, kept apart from the default preferences in sharedPref
     * that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every banner and interstitial request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved purchase is treated
     * as not subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item_name) {
        return getPreferenceObject().getBoolean(item_name, false);
    }

    public void saveSubscribeItemValueToPref(String item_name, boolean value) {
        // commit writes synchronously and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(item_name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configurar la orientación de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Fixed data for this screen: the name, description, GIF and video id go to the detail
        // screen, the name is spoken by the left arrow, and ejercicioNext is spoken on the way to
        // Pause_6.
        ejercicioName = getResources().getString(R.string.man_m8_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_15);
        ejercicioGif = "man_m8_15.gif";
        ejercicioVideo = "ClC3hbqmor0";
        ejercicioNext = getResources().getString(R.string.man_m8_15);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because GifImageView takes raw bytes; without the
        // catch, a missing asset would end onCreate before the timer and listeners are set up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Sin GIF si el recurso no se puede leer
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imgFirma = findViewById(R.id.ejer5);
        imgFirma.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout cardView = findViewById(R.id.info);

        cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Makes the countdown cancel itself on its next tick. Because isPaused is already
                // true when onStop runs, resumeOnStart stays false, so after the detail screen
                // closes the GIF restarts but the timer waits for the resume button.
                isPaused = true;

                Intent i = new Intent(MainActivity5.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del ejercicio en segundos
        duration = Integer.parseInt("35");

        ImageView imgShowInfov1 = findViewById(R.id.buttonInfoClases);
        imgShowInfov1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; the timer stays paused until resume is pressed.
                new DialogInfoClase9Entreno11(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false. When it is true the banner is
        // hidden, and the nested biyearly and yearly checks only hide it again, so they change
        // nothing.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ImageView imgReanudar = findViewById(R.id.continuar);
        imgReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new timer from the time stored by the last tick before pausing. The
                // previous timer is cancelled first.
                gifImageView.startAnimation();
                isPaused = false; // Asegurarse de que isPaused sea false antes de iniciar el countdown
                isCanceled = false; // Inicializar isCanceled en false

                // Tiempo restante guardado al pausar
                long timeRemaining = MainActivity5.this.timeRemaining;

                // Reiniciar el contador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el contador si se ha pausado o cancelado
                            return;
                        }

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10)); // Calcular el progreso
                        progressBar.setProgress(progress);
                        // Writes through MainActivity5.this because the local timeRemaining above
                        // shadows the field; this keeps the next pause, resume or onStop working
                        // from the latest tick.
                        MainActivity5.this.timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // Cuando el contador termine, llamar a onCountdownFinish
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" switch defaults to true, so speech is on until the user turns it off.
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView imgPausar = findViewById(R.id.pausa);
        imgPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. Up to 100 ms later the timer's next tick cancels it,
                // leaving timeRemaining at the last tick's value for a later resume.
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView imgIzquierda = findViewById(R.id.left);
        imgIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el contador y a cancelar la actividad actual
                isPaused = true;
                // Setting both flags stops the timer on its next tick and keeps onStop from arming
                // an automatic resume, so no countdown survives the switch to Pause_5.
                isCanceled = true;

                // Iniciar la nueva actividad
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.pausa);
                    final String texto1 = ejercicioName;
                    ttsManager.initQueue(texto + texto1);
                }
                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0); // Desactivar la transición entre actividades
                finish(); // Cerrar la actividad actual
            }
        });

        ImageView imgDerecha = findViewById(R.id.right);
        imgDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el contador y a cancelar la actividad actual
                isPaused = true;
                // Same shutdown as the left arrow, but it speaks ejercicioNext and opens Pause_6,
                // the same screen the countdown reaches when it finishes.
                isCanceled = true;

                // Iniciar la nueva actividad
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.pausa);
                    final String texto1 = ejercicioNext;
                    ttsManager.initQueue(texto + texto1);
                }
                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0); // Desactivar la transición entre actividades
                finish(); // Cerrar la actividad actual
            }
        });

        ImageView imgCerrar = findViewById(R.id.buttonClose);
        imgCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the object shows the dialog. isPaused stops the timer whichever button
                // the user then picks.
                DialogCerrarRutina dialogCerrarRutina = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imgShare = findViewById(R.id.buttonShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Plain text shared through the system chooser; the timer stays paused when the
                // user comes back.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls toward 0.
        progressBar.setRotation(180f);

        // Configurar el contador y la barra de progreso
        textView = findViewById(R.id.timer);

        // Inicializar TextToSpeech
        ttsManager = new TTSManager();
        // ttsManager is assigned after the listeners that use it, but this is safe in order
        // because no click can arrive before onCreate returns.
        ttsManager.init(this);

        // Calcular la duración del progreso
        long totalMillis = duration * 1000;

        // Iniciar el contador
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar el contador si se ha pausado o cancelado
                    return;
                }

                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Maps the time left to a 0-100 value: with duration 35 the divisor is 350, so
                // 35000 ms gives 100, 17500 gives 50 and 349 gives 0. The text above truncates, so
                // 34999 ms shows 34.
                int progress = (int) (millisUntilFinished / (duration * 10)); // Calcular el progreso
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // Cuando el contador termine, llamar a onCountdownFinish
                onCountdownFinish();
            }
        }.start();


        // Cargando IntersticialAd******************************
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads a new ad after each close, so a later exit from another run of this screen has one
        // ready to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        // First load, started here so an ad can be ready by the time the user leaves through the
        // close dialog.
        requestNewInterstitial();
    }

    // Diálogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog in the constructor; the object is not kept. The close
         * icon and the continue button only dismiss it and leave the timer paused, so resuming
         * still needs the resume button.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog the same way as continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog
                    .findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog
                    .findViewById(R.id.buttonSalir);
            Button buttonContButton = dialog
                    .findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the routine list and finishes this activity. isCanceled keeps the
                    // timer from going on to Pause_6.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                    // When the monthly flag is true the nested reads have no effect and no ad is
                    // shown; only a false flag reaches show(), which is called whether or not the
                    // ad has finished loading.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen. A countdown paused by onStop resumes; one the user paused stays
        // stopped until resume is pressed.
        gifImageView.startAnimation();
        // resumeOnStart is set only by onStop when the timer was running, so a countdown the user
        // paused is not restarted here.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the resume button's listener, which starts a new timer from timeRemaining and
            // speaks the resume phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop(); // Call super method
        // Only a running countdown is stopped here. isPaused keeps any tick that is already queued
        // from updating the views, and the direct cancel stops the timer while the screen is
        // hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: the activity ends only through the dialog's exit
        // button, and the countdown is paused meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer. Each sound depends on its own switch, "pito" for the
     * whistle and "voz" for speech, both defaulting to true, and then the activity moves to
     * Pause_6.
     */
    private void onCountdownFinish() {
        // Resetear el progreso
        progressBar.setProgress(0);

        // Reproducir un sonido y notificar al usuario
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String texto = getResources().getString(R.string.pausa);
            final String texto1 = ejercicioNext;
            ttsManager.initQueue(texto + texto1);
        }

        // Iniciar la siguiente actividad y cerrar la actividad actual
        startActivity(new Intent(this, Pause_6.class));
        overridePendingTransition(0, 0); // Desactivar la transición entre actividades
        finish(); // Cerrar la actividad actual
    }

    // BANNER FUNCTION
    private void setUpBottomBanner() {
        // Marks the given device as a test device so it gets test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
    public void onResume() {
        super.onResume();

        // The banner follows the activity's lifecycle. The null check covers a layout without
        // av_bottom_banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the resume call above.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the banner even when subscribed and hidden, because findViewById still returned
        // it.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a new request. It runs once from onCreate and again after every
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
}
