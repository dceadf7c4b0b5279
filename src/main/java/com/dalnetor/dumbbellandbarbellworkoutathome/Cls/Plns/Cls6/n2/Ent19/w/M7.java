/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise GIF and name, counts
 * down 35 seconds in a text and a progress bar, and on finish or the right arrow moves on to P8,
 * while the left arrow goes back to P7. The countdown is a CountDownTimer whose ticks check the
 * shared isPaused and isCanceled flags. Pausing only sets a flag, the next tick cancels the timer,
 * and resuming builds a new timer from the saved timeRemaining. Voice and whistle cues follow the
 * default preferences, while subscription flags in a separate preference file decide whether
 * banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Passed as the test device on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise length in seconds. It is set to 35 in onCreate and used both for the starting time
     * and for scaling the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Preference file holding the subscription flags, separate from the default preferences that
     * hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    // Variables de estado para controlar la pausa y cancelación
    private boolean isPaused = false;
    /**
     * Set when leaving by an arrow or the exit dialog. Like isPaused, it makes the next tick
     * cancel the timer, but continuar clears it again.
     */
    private boolean isCanceled = false;

    // Variable para almacenar el tiempo restante cuando se pausa
    private long timeRemaining = 0;
    /**
     * The current timer. It is replaced each time the countdown resumes, and the old one is
     * cancelled first.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    // Función para obtener las preferencias compartidas
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Función para obtener el editor de las preferencias compartidas
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Función para obtener el estado de suscripción desde las preferencias compartidas
    public boolean getSubscribeItemValueFromPref(String key) {
        // Unset keys read as false, so a user with no saved flag is treated as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Función para guardar el estado de suscripción en las preferencias compartidas
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón para mostrar información sobre las clases
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only marks the pause; the running timer cancels itself at its next tick, at most
                // 100 ms later.
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(M7.this);
            }
        });

        // Configurar datos del ejercicio
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        // Asset file name, read below to fill the GIF view and also passed to the detail screen.
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);
        // Final copies so that the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Configurar imagen de fondo
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Configurar título del ejercicio
        TextView textEjer = (TextView) findViewById(R.id.titulo);
        textEjer.setText(ejercicioName);

        // Configurar GIF del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory because the GIF view takes a byte array. On
            // IOException the view stays empty and the countdown still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Configurar botón de información sobre el ejercicio
        ImageView info = (ImageView) findViewById(R.id.ejer7);
        info.setImageResource(R.drawable.ic_tool_8);
        LinearLayout open_info = (LinearLayout) findViewById(R.id.info);
        open_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means that on return onStart restarts
                // the GIF, but the countdown stays paused until continuar is pressed.
                isPaused = true;
                Intent detail = new Intent(M7.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        // Cargar preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a string literal, giving 35 seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Configurar el banner de publicidad basado en el estado de suscripción
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Configurar botón de continuar
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; // Reanudar el temporizador si estaba pausado
                isCanceled = false; // Reiniciar la variable de cancelación

                // Crear un nuevo temporizador con el tiempo restante
                long timeInMilliseconds = timeRemaining;

                // The previous timer is cancelled so it stops ticking into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) { // Update every 100 milliseconds
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Check if the timer is paused or canceled
                            int seconds = (int) (millisUntilFinished / 1000); // Convert milliseconds to seconds

                            textView.setText(String.valueOf(seconds)); // Update TextView

                            // With duration 35 this divides by 350: 35000 ms gives 100, 17500 ms
                            // gives 50, and values under 350 ms give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate progress percentage
                            progressBar.setProgress(progress); // Update ProgressBar

                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            // This is how a pause takes effect: the flag is checked on each tick,
                            // so the stop lags the button by up to one 100 ms interval.
                            cancel(); // Stop the timer
                        }
                    }

                    public void onFinish() {
                        // Acciones cuando el temporizador finaliza
                        onCountdownFinish();
                    }
                }.start();
                // The voice setting counts as on when it was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Configurar botón de pausa
        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The countdown actually stops at its next tick, when onTick sees this flag.
                isPaused = true; // Pausar el temporizador
            }
        });

        // Configurar botón de navegación izquierda
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; // Pause the timer
                // Makes the current timer's next tick cancel it instead of letting it count on
                // after this screen closes.
                isCanceled = true; // Set the cancellation flag to stop the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    // Speaks the pause word followed by this exercise's name.
                    ttsManager.initQueue(textoPausa + ejercicioName);
                }

                Intent descarmin = new Intent(M7.this, P7.class);
                startActivity(descarmin);
                // Zero animations make the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Configurar botón de navegación derecha
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; // Pause the timer
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    // Announces the next exercise name, the same cue that onCountdownFinish gives.
                    ttsManager.initQueue(textoPausa + ejercicioNext);
                }

                Intent descar = new Intent(M7.this, P8.class);
                startActivity(descar);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Configurar botón de cerrar
        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the instance is not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Configurar botón de compartir
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Configurar ProgressBar y TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar empties toward the opposite end as the value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Created after the click listeners are registered; those listeners use it only when
        // clicked, after onCreate has returned.
        ttsManager.init(this);

        // Configurar y empezar el temporizador
        long timeInMilliseconds = duration * 1000; // Convert seconds to milliseconds

        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) { // Update every 100 milliseconds
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Check if the timer is paused or canceled
                    int seconds = (int) (millisUntilFinished / 1000); // Convert milliseconds to seconds

                    textView.setText(String.valueOf(seconds)); // Update TextView

                    // Same tick logic as the resume timer. The first tick stores close to 35000 in
                    // timeRemaining, which continuar reads later.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate progress percentage
                    progressBar.setProgress(progress); // Update ProgressBar

                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel(); // Stop the timer
                }
            }

            public void onFinish() {
                // Acciones cuando el temporizador finaliza
                onCountdownFinish();
            }
        }.start();

        // Configuración de anuncios intersticiales
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one closes, so one can be ready the next time exit
                // is chosen.
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted. performClick reuses the continue
        // button's code to build a timer from timeRemaining and to speak its cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming, so one the user had already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here rather than at the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It whistles if the "pito" setting is on (default on),
     * announces the next exercise, and then replaces this screen with P8 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoPausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(textoPausa + ejercicioNext);
        }
        Intent descar = new Intent(M7.this, P8.class);
        startActivity(descar);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Built with DEVICE_ID as the test device, and reached only when no subscription flag is
        // set.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both of its callbacks do nothing.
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
        // mBottomBanner is assigned in onCreate even when it is hidden, so these lifecycle calls
        // also reach a hidden banner.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation that is built and shown entirely in its constructor. As an inner class it
     * reads and changes the activity's flags and ads directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also closes it; like the close and continue
            // buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's overview screen, then shows the interstitial to
                    // non-subscribers before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
                    // The empty branches mean that any one subscription skips the ad.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled, so any tick still pending stops the timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the user resumes the countdown with the continue
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
