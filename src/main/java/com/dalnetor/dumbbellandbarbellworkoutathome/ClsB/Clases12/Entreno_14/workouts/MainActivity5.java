/*
 * Runs one timed exercise screen of a workout. onCreate fills in the title, animated GIF and
 * equipment icon, wires up the buttons, and starts a 35-second countdown that updates a number and
 * a progress bar every 100 ms. Pausing works through the shared isPaused and isCanceled flags: the
 * next tick sees a flag and cancels the timer, while timeRemaining keeps the last ticked value so
 * the continue button can build a new timer from it. When the count ends, or on skip forward or
 * back, the screen speaks the next step if voice is on, opens a pause activity and finishes. Ads
 * appear only when the monthly subscription flag in preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Animation is stopped by every button that interrupts the exercise and restarted by continue
     * and in onStart.
     */
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set in onCreate and also the base of the progress-bar
     * percentage.
     */
    private int duration;
    /**
     * Default preferences holding the "voz" voice and "pito" whistle toggles, both read as on when
     * never saved.
     */
    private SharedPreferences sharedPref;
    /**
     * Test device id added to every ad request built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    /**
     * Read by every tick; when true the running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; like isPaused it stops ticks, and only the continue
     * button clears it.
     */
    private boolean isCanceled = false; // Variable de estado para la cancelación

    /**
     * Last millisUntilFinished seen by a running tick and the starting length of the timer that
     * continue builds; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes only a count
     * interrupted by leaving the screen.
     */
    private boolean resumeOnStart = false;

    /**
     * The exercise strings are set once in onCreate and read later by the listeners and
     * onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Subscription flags live in this file, separate from the default preferences that hold the
     * sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 opens the file private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so no record counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Aquí va el ejercicio
        ejercicioName = getResources().getString(R.string.barra_m2_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_12);
        // Asset file name, opened from assets below and passed on to the detail screen.
        ejercicioGif = "barra_m2_12.gif";
        ejercicioVideo = "o9Fhu6_0WL0";
        ejercicioNext = getResources().getString(R.string.barra_m2_12);

        ImageView imagen_button = (ImageView) findViewById(R.id.image);
        imagen_button.setImageResource(R.drawable.clases_b_09);

        TextView titulo_ejercicio = (TextView) findViewById(R.id.titulo);
        titulo_ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream gif_ejercicio = null;
        // The whole asset is read into a byte array for the GIF view; on IOException the view
        // stays empty and the screen carries on.
        try {
            gif_ejercicio = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gif_ejercicio);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        //Aquí va el material necesario
        ImageView material1 = (ImageView) findViewById(R.id.ejer5);
        material1.setImageResource(R.drawable.ic_tool_8);

        //Aquí va el boton abrir cuadro de texto
        LinearLayout cuadroTexto = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen sets isPaused, so the countdown stops on its next tick;
        // because onStop then sees isPaused already true, it does not set resumeOnStart, and the
        // count stays stopped until continue is pressed.
        cuadroTexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Iniciar la segunda actividad
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);

                // Pasar datos a la segunda actividad
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is kept as the string "35" and parsed, so duration becomes 35 seconds.
        final String timer = "35";
        duration = Integer.parseInt(timer);

        //Aquí se abre un dialog con consejos
        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Pauses the exercise, then builds the tips dialog with this activity as its context.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno6 infoClases = new DialogInfoClase9Entreno6 (MainActivity5.this);
            }
        });

        // Carga del banner de anuncios en la parte inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; only with it false is the banner loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // Si está suscrito a la suscripción mensual
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // Si está suscrito a la suscripción cada seis meses
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { // Si está suscrito a la suscripción anual
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { // Sin suscripción
            setUpBottomBanner(); // Carga el banner normalmente
        }

        //Acción del botón Continuar
        ImageView continuar_bot = (ImageView) findViewById(R.id.continuar);
        continuar_bot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears both flags before building the new timer, since a tick that sees either
                // flag cancels itself.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Builds a fresh timer from the saved remaining time, e.g. paused with 20000 ms
                // left, it runs another 20 s from the same bar position.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full length: the divisor is 35 * 10
                            // = 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            // Pause works by stopping here rather than by cancelling from the
                            // button, so the last timeRemaining is the value from the tick before
                            // the flag was seen.
                            cancel(); // Cancel the timer if the workout is paused or exited
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice defaults to on when the preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //Botón pausa
        ImageView pausa_bot = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag and speaks; the timer stops itself on its next tick.
        pausa_bot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausiert =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausiert);
                }
                isPaused = true;// Pasa a pausa
            }
        });

        //Retroceder
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the current timer stops on its next tick, even though the
                // activity is finishing.
                isPaused = true;// Detiene el temporizador
                isCanceled = true; // Marcar como cancelado

                if (sharedPref.getBoolean("voz", true)) {
                    String laufen =  getResources().getString(R.string.pausa);
                    String eName = ejercicioName;
                    ttsManager.initQueue(laufen + eName);
                }

                // Going back opens Pause_5 with no transition animation, and finish removes this
                // screen from the stack.
                startActivity(new Intent(MainActivity5.this, Pause_5.class));
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Adelantar
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skipping forward takes the same path as the end of the countdown, Pause_6, but without
        // the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;// Detiene el temporizador
                isCanceled = true; // Marcar como cancelado

                if (sharedPref.getBoolean("voz", true)) {
                    String laufen =  getResources().getString(R.string.pausa);
                    String eNext = ejercicioNext;
                    ttsManager.initQueue(laufen + eNext);
                }

                startActivity(new Intent(MainActivity5.this, Pause_6.class));
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Botón cerrar de la rutina
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog shows itself when constructed; the countdown is paused behind it.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show cuadro de diálogo
                DialogCerrarRutina reporte_mostrar = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;// Detiene el temporizador
            }
        });

        //Botón de compartir
        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        // Pauses the exercise and opens a chooser to share a plain-text store link for the app.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the shrinking progress drains from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // The TTS manager is ready before the timer starts, and the listeners that speak only run
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Iniciar el temporizador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Cancel the timer if the workout is paused or exited
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();

            }
        };
        countDownTimer.start();

        // Anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //ID de anuncio
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //Carga un nuevo anuncio cada vez que se cierre el anterior
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() { requestNewInterstitial(); }
        });

        //Carga nuevo anuncio
        requestNewInterstitial();

    }

    @Override
    protected void onStart(){
        super.onStart();
        // A true resumeOnStart means onStop interrupted a running count, so a simulated click on
        // continue reuses its rebuild logic with the saved timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is cancelled and marked for resume; one already paused by a
        // button stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Pantalla de pausa con el botón atrás del celular
    @Override
    public void onBackPressed() {
        // The back key opens the close dialog instead of leaving directly, pausing the exercise
        // behind it.
        DialogCerrarRutina reporte_mostrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;// Detiene el temporizador
    }

    //Acción al terminar Countdown
    private void onCountdownFinish() {
        // Clears the bar because the final tick can leave a small non-zero value.
        progressBar.setProgress(0);

        // The whistle defaults to on when the preference was never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String laufen =  getResources().getString(R.string.pausa);
            String eNext = ejercicioNext;
            ttsManager.initQueue(laufen + eNext);
        }

        // The countdown ending leads to the same Pause_6 screen as skipping forward.
        startActivity(new Intent(MainActivity5.this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner using the test device id; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // along with the screen.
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

    //Método para crear nuevos anuncios
    private void requestNewInterstitial() {
        // Loads the interstitial that the exit dialog shows for unsubscribed users.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

    /**
     * Constructing this class builds and shows the exit dialog, so callers need not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog closes on back or an outside tap, leaving the countdown
            // paused until continue is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon only dismisses; the exercise stays paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens the routine screen, shows the interstitial only when the monthly flag is
            // false, marks the count cancelled, and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //aquí se agrega la acción al botón
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno14.class));

                    // Para mostrar un anuncio intersticial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // Si está suscrito a la suscripción mensual

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // Si está suscrito a la suscripción cada seis meses
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { // Si está suscrito a la suscripción anual
                            }
                        }
                    } else { // Sin suscripción
                        mInterstitialAd.show(); // Muestra el anuncio intersticial
                    }
                    isCanceled = true; // Marcar como cancelado
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue here only dismisses the dialog; the countdown resumes only through the main
            // continue button.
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
