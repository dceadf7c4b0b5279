/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, showing the
 * upcoming exercise's name and GIF, then opening the next exercise screen when time runs out.
 * onCreate wires every button and starts a CountDownTimer whose ticks update a seconds counter and
 * a reversed progress bar while the shared isPaused and isCanceled flags are both false. Any
 * button that sets one of those flags makes the running timer cancel itself on its next tick. The
 * continue button rebuilds the timer from timeRemaining, and onStop and onStart reuse that button
 * to suspend and resume the countdown when the screen is hidden. A bottom ad banner is loaded only
 * when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    /**
     * Name of the preferences file holding subscription flags, separate from the default
     * preferences read into sharedPref for the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every button that interrupts the countdown; onTick reads it and cancels the timer, so
     * for most buttons the flag, not a direct cancel, is what stops the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for another exercise or closed; together with isPaused it also
     * keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value,
     * so a pause loses at most one 100 ms step.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it to restart the
     * timer once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Opens the file with mode 0 (private) on every call rather than caching the object.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a user with no stored flag counts as unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // Aqui comienza el Desarrollo de INICIO al Funcionamiento Principal ACTIVIDAD
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // NOMBRES
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // Both names come from the same string resource here; ejercicio0Name is what the left
        // button announces.
        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        // Passed unchanged to the detail screen as the video extra.
        ejercicioVideo = "pepNEunDZx4";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // GIFS
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it cannot be opened or read, the
            // IOException is swallowed and the view stays without animation while the countdown
            // still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // MINI IMAGEN PROGRESO CLASE
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red colour.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // IMAGEN CLASE
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Copied into final locals so the anonymous listeners and timer callbacks can capture
        // them.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop will not schedule a resume, so after
                // returning from the detail screen the countdown stays stopped until continue is
                // pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });

        // BANNER INFERIOR
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is shown only when the monthly flag is false; the nested checks only set GONE
        // again, so the biyearly and yearly flags never change the outcome.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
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

        // TEXTO BOTON LEFT / RIGH / "CONTINUAR"
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default preferences hold the "pito" switch that gates the whistle and the "voz" switch
        // that gates every spoken cue; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // TIEMPO PAUSA
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created once here and reused for every spoken cue on this screen.
        ttsManager.init(this);

        long totalTime = duration * 1000;

        // DATOS CLASES (REPETICIONES, DESCANSO) VIA POPUP DialogClase
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stays paused after this popup closes, until continue is pressed.
                isPaused = true;

                DialogInfoClase9Entreno5 dialogClase;
                dialogClase = new DialogInfoClase9Entreno5(Pause_15.this);
            }
        });

        // TIMER SONIDO INICIAL
        countDownTimer = new CountDownTimer(totalTime, 100) {
            // Runs in 100 ms steps. The text shows whole seconds by integer division, e.g. 59999
            // ms shows 59. Progress divides by duration*10 = 600, so 60000 ms gives 100, 30000 ms
            // gives 50, falling toward 0.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // ACTUALIZA CUENTA ATRAS DE PAUSA
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // PROGRESSBAR / BARRA DE TIEMPO
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // The first tick after a pause or cancel stops this timer, so its onFinish
                    // never runs and the screen does not advance.
                    cancel();
                }
            }

            // ACCION CUANDO TERMINA TIMER = CLASE SIGUIENTE INICIO
            public void onFinish() {
                // Whistle and voice are checked independently, so both, either or neither may play
                // before the switch.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String t = finalEjercicioName;
                    ttsManager.initQueue(t);
                }

                // PROGRESSBAR / BARRA DE TIEMPO
                progressBar.setProgress(0);

                // IR ACTIVIDAD SIGUIENTE INICIO
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task sharing its
                // affinity, so the next exercise starts without earlier screens behind it.
                finishAffinity();
            }
        }.start();

        // SALIR DE LA ACTIVIDAD
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_15.DialogCerrarRutina cerrarRutina;
                // Pausing only sets the flag; closing the dialog with its close or continue
                // buttons leaves the countdown paused until the continue button is pressed.
                cerrarRutina = new Pause_15.DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR APP
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing also pauses, so the countdown cannot finish and switch screens while the
                // chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // CONTINUAR ACTIVIDAD
        final String finalEjercicioNameContinuar = ejercicioName;
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume cue is spoken here, so it also plays when onStart triggers this
                // button after the screen comes back.
                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(t);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the stored remainder; before any unpaused tick has run it is still
                // 0.
                long totalTime = timeRemaining;

                // TIMER BUCLE PAUSA
                if (countDownTimer != null) {
                    // Cancelled directly because, while unpaused, the old timer would keep ticking
                    // beside the new one and both would reach onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // ACTUALIZA CUENTA ATRAS DE PAUSA
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // PROGRESSBAR / BARRA DE TIEMPO
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // ACCION CUANDO TERMINA TIMER = CLASE SIGUIENTE INICIO
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String t = finalEjercicioNameContinuar;
                            ttsManager.initQueue(t);
                        }

                        // PROGRESSBAR / BARRA DE TIEMPO
                        progressBar.setProgress(0);

                        // IR ACTIVIDAD SIGUIENTE INICIO
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same end-of-rest steps as the first timer, closing the earlier screens
                        // as well.
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA ACTIVIDAD
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike continue, pause does not cancel the timer itself; its next tick does.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(t);
                }
            }
        });

        // SKIP A ACTIVIDAD ANTERIOR
        final String finalEjercicio0NameLeft = ejercicio0Name;
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and onStop
                // leaves resumeOnStart false.
                isCanceled = true;

                // VOZ CLASE ANTERIOR INICIO
                if (sharedPref.getBoolean("voz", true)) {
                    String t = finalEjercicio0NameLeft;
                    ttsManager.initQueue(t);
                }

                // IR ACTIVIDAD ANTERIOR
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the timer's finishAffinity, so only this screen is
                // closed.
                finish();
            }
        });

        // SKIP A ACTIVIDAD SIGUIENTE
        final String finalEjercicioNameRight = ejercicioName;
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // VOZ CLASE SIGUIENTE INICIO
                if (sharedPref.getBoolean("voz", true)) {
                    String t = finalEjercicioNameRight;
                    ttsManager.initQueue(t);
                }

                // IR ACTIVIDAD SIGUIENTE INICIO
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                // Skipping forward opens the same screen the finished timer would, but without the
                // whistle.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here. A countdown paused by onStop resumes; one the user paused
        // stays paused after returning.
        gifImageView.startAnimation();
        // Clicking continue reuses its restart logic, including its spoken cue and the rebuild
        // from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for resume; one already paused or cancelled by
        // the user is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // POPUP DIALOGO ENCERRAR RUTINA
    @Override
    public void onBackPressed() {
        Pause_15.DialogCerrarRutina cerrarRutina;
        // Back does not leave immediately; it pauses the countdown and asks through the dialog.
        cerrarRutina = new Pause_15.DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // SETEAR ADSMOB BOTTOM ANUNCIO
    private void setUpBottomBanner() {
        // TEST DEVICE
        AdRequest DEVICE_ID_EMULATOR = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request carries the test-device id above; the listener's callbacks are empty, so
        // load results do not change the screen.
        mBottomBanner.loadAd(DEVICE_ID_EMULATOR);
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
        // These three overrides forward the activity lifecycle to the ad view so it pauses,
        // resumes and is released along with the screen.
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

    // POPUP DIALOGO ENCERRAR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or a tap outside dismiss it, which, like the close and continue
            // buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // COMPONENTES
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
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
                    // Setting isCanceled before finishing keeps onStop from scheduling a resume
                    // and makes any pending tick cancel the timer.
                    isCanceled = true;

                    finish();
                    // Clase10ActivityEntreno9 is opened in place of this screen, which is already
                    // finishing.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno9.class));
                }
            });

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
