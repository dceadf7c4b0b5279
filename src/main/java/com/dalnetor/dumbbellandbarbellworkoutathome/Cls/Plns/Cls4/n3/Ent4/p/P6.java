/*
 * Runs one timed step of a workout routine. It shows a 10-second countdown as a number and a
 * progress bar next to the exercise's looping GIF, then opens the M6 screen. Pausing works through
 * flags: isPaused and isCanceled are read on every 100 ms tick and make the running timer cancel
 * itself, while timeRemaining keeps the last ticked value so the continue button can start a fresh
 * timer from it. onStop and onStart reuse that path, pausing a running count and replaying a
 * continue click when the screen returns. The default preferences "pito" and "voz" gate the
 * whistle and spoken cues, and subscription flags in a private preferences file decide whether ads
 * load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.C4N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.DialogInfoClases4Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so changing it
     * rescales the bar as well as the timer.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every control that interrupts the count. Either this or isCanceled makes the next
     * tick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick and the starting length of the timer built by
     * continue. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when the count was still running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Spoken when the left button leads back to M5.
     */
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 keeps the file private to the app. It is the same file the save method writes to.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored subscription is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean agree) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, agree).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the timer on its next tick. The
                // count stays halted after the dialog closes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno4(P6.this);
            }
        });

        /*Nombre Ejercicio donde regresa sino lo completas*/
        ejercicio0Name = getResources().getString(R.string.z43);

        /*Nombre del Ejercicio*/
        ejercicioName = getResources().getString(R.string.z49);
        /*Descripción del Ejercicio*/
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        /*Gif del Ejercicio*/
        ejercicioGif = "z49.gif";
        /*Video del Ejercicio*/
        ejercicioVideo = "P7nsub4t6AE";

        final TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory because the GIF view takes raw bytes. If reading
            // throws, the catch leaves the view without animation and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        /*Imagen Ejercicios Ícono*/
        ImageView ejercicios = findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        /*Imagen Nivel*/
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        /*Para guardar la variable*/
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        /*Toque en Abrir Descripcion*/
        LinearLayout descripcion = findViewById(R.id.info);
        descripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent descripcion = new Intent(P6.this, DetailActCls.class);
                descripcion.putExtra("titulo", finalEjercicioName);
                descripcion.putExtra("desc", finalEjercicioDesc);
                descripcion.putExtra("gif", finalEjercicioGif);
                descripcion.putExtra("video", finalEjercicioVideo);
                startActivity(descripcion);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is stored true; the inner biyearly and
        // yearly checks only set the same GONE state. In every other case the banner loads.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
            setUpBottomBanner();

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed "10", giving a 10-second count.
        duration = Integer.parseInt("10");

        // Referencia al ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);
        // Referencia al TextView donde mostraremos el progreso
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts so onFinish and the buttons can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Definimos un CountDownTimer con el tiempo y el intervalo deseado
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Este callback nos devuelve en milis el tiempo restante, con lo que lo podemos usar como progreso y mostrarlo en el TextView
            public void onTick(long millisUntilFinished) {
                // Pausing relies on this check. Up to 100 ms can pass before the cancel, and
                // timeRemaining keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9,950 ms shows 9 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Pasamos el progreso al progressBar
                    int prog = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(prog);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            // Este callback se lanza cuando el Timer alcanza la cuenta final especificada
            public void onFinish() {
                // Comprobar si está activo el pitido
                if (sharedPref.getBoolean("pito", true)) {
                    // Reproducir el pitido
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Comprobar si está activo el texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    // Reproducir el texto a voz
                    ttsManager.initQueue(textToSpeak);
                }

                // Reiniciar el progreso
                progressBar.setProgress(0);

                // Va al Ejercicio siguiente
                Intent pausa = new Intent(P6.this, M6.class);
                P6.this.startActivity(pausa);
                P6.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only opens here. Because the count is paused, dismissing the dialog
                // with close or continue leaves it stopped until the continue button is pressed.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                P6.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        /*Toque en Continuar*/
        ImageView continuar = findViewById(R.id.continuar);
        // Continue speaks a cue if enabled, clears both flags, cancels any running timer and
        // starts a new one from timeRemaining. Pressing it while the count is running therefore
        // restarts from the last tick instead of running two timers at once.
        continuar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // Comprobar si está activo el texto a voz
            if (sharedPref.getBoolean("voz", true)) {
                String textToSpeak = getResources().getString(R.string.sn_weiter);
                // Reproducir el texto a voz
                ttsManager.initQueue(textToSpeak);
            }

            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // Reiniciar el contador con el tiempo restante
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Uses the same tick and finish logic as the first timer. Its length is timeRemaining,
            // but progress still divides by duration * 10, so the bar keeps its scale after a
            // resume.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                // Este callback nos devuelve en milis el tiempo restante, con lo que lo podemos usar como progreso y mostrarlo en el TextView
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Pasar el progreso al progressBar
                        int prog = (int) ((millisUntilFinished) / (duration * 10));
                        progressBar.setProgress(prog);
                        // Guardar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }
                }

                // Este callback se lanza cuando el Timer alcanza la cuenta final especificada
                public void onFinish() {
                    String textToSpeak = ejercicioName;
                    // Reproducir el texto a voz
                    if (sharedPref.getBoolean("pito", true)) {
                        // Reproducir el pitido
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        ttsManager.initQueue(textToSpeak);
                    }

                    // Reiniciar el progreso
                    progressBar.setProgress(0);

                    // Va al Ejercicio siguiente
                    Intent pausa4 = new Intent(P6.this, M6.class);
                    P6.this.startActivity(pausa4);
                    P6.this.overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        }});

        /*Toque en Pausa*/
        ImageView pause = findViewById(R.id.pausa);
        // Only sets the flag and speaks; the timer cancels itself on its next tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        /*Toque en ir a clase anterior*/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick instead of
                // later reaching onFinish and opening M6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                // Vuelve al ejercicio anterior
                final Intent ir2 = new Intent(P6.this, M5.class);
                P6.this.startActivity(ir2);
                P6.this.overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the count
                // completes.
                finish();
            }
        });

        /*Toque en ir a clase siguiente*/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                // Va al ejercicio siguiente
                final Intent ir3 = new Intent(P6.this, M6.class);
                P6.this.startActivity(ir3);
                P6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // The listener reloads the ad after each close so one is ready for the next exit. The call
        // to requestNewInterstitial below starts the first load.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Exit confirmation. Callers pause the count before it opens, and only the exit button ends
     * the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button conti = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this screen and its task, then opens C4N3E4. The interstitial is
                    // shown only when the monthly flag is false, and isCanceled keeps the timer
                    // from resuming.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N3E4.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            conti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Also runs on first launch, when resumeOnStart is false. On return from the background,
     * clicking continue restarts the count from timeRemaining with the usual spoken cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resumption, so a count the user paused stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog and pauses instead of leaving directly.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the request with the test-device id DEVICE_ID. It is called at start and after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the screen's lifecycle to the banner so it resumes, pauses and is destroyed along
     * with the screen.
     */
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
}
