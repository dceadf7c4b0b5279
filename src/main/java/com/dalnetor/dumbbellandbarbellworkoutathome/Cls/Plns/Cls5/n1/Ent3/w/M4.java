/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF read
 * from assets and a 20-second countdown with a text and a progress bar, then opens P5 when the
 * countdown ends. The fields isPaused and isCanceled are shared by every button handler and by
 * both timer callbacks: setting either one makes the next onTick cancel the timer, and the
 * continuar button builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to
 * stop and restart a running countdown when the screen is hidden and shown again. Voice prompts
 * and a whistle depend on the "voz" and "pito" default preferences, and the bottom banner ad loads
 * only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.C5N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.DialogInfoClases5Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class M4 extends AppCompatActivity {
    /**
     * Created and initialised near the end of onCreate, and every voice prompt is queued through
     * it; handlers can rely on it because clicks cannot arrive while onCreate is still running.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences holding the settings flags voz and pito; these are separate from the
     * PREF_FILE store that holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Stopped whenever the countdown is paused or the screen leaves view, and restarted by
     * continuar and by onStart.
     */
    private GifImageView gifImageView;

    /**
     * The constructor builds and shows the exit confirmation dialog, so callers only create an
     * instance. Closing or continuing just dismisses it, and the countdown the caller paused stays
     * paused until the on-screen continuar button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); // Indicar si se cierra al presionar back. True se cierra
            // A transparent window background lets the layout's own shape show in place of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrarDialogCerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialogCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With isCanceled set, the next onTick cancels the timer instead of updating
                    // the views after the user leaves.
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the task, and
                    // C5N1E3 is then started as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E3.class));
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

    /**
     * Mode 0 is private mode; the PREF_FILE store holds the subscription flags that onCreate
     * reads.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored subscription is treated as not
     * subscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the write has finished.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Exercise length in seconds, set to 20 in onCreate. It sets the first timer's length and also
     * scales the progress as millis / (duration * 10).
     */
    private int duration;
    /**
     * Texts for this exercise, filled in onCreate; ejercicioNext is the name announced before P5
     * opens.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because portrait is locked, rotating the device does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown through isPaused, and it resumes
                // only through continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno3(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // An asset file name, opened below with getAssets().
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        // Titulo del ejercicio
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes a byte array. If
            // opening fails, the view stays empty while the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Intent Detalle
        final String t = ejercicioName;
        // These final locals, together with t above, are what the info click listener captures for
        // the DetailActCls extras.
        final String d = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is already true when onStop runs for this covering screen, so
                // resumeOnStart is not set and the countdown stays paused after the user returns.
                Intent i = new Intent(M4.this, DetailActCls.class);
                i.putExtra("titulo", t);
                i.putExtra("desc", d);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Obtener información de settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtener la duración del ejercicio
        String durationString = "20";
        // Parsed from a fixed string, so duration becomes 20 and the first timer runs 20 × 1000 =
        // 20000 ms.
        int time = Integer.parseInt(durationString);
        duration = time;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Obtener información de suscripcion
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

        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Iniciar la animación de la imagen gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Iniciar el temporizador en el tiempo que quedó
                long startTime = timeRemaining;
                // Any earlier timer is cancelled first so that it does not keep ticking on the
                // same views alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A set paused or cancelled flag makes the timer stop itself here.
                        // timeRemaining then keeps the value of the last unpaused tick, which is
                        // where continuar restarts.
                        if (!isPaused && !isCanceled) {
                            // Actualizar el tiempo que se muestra en el TextView
                            long secondsUntilFinished = millisUntilFinished / 1000;
                            // Seconds are floored by integer division, so 12340 ms shows 12.
                            textView.setText(String.valueOf(secondsUntilFinished));

                            // Actualizar el progreso en la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Anuncio con voz
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = M4.this.getResources().getString(R.string.sn_weiter);
                    // The resume prompt is spoken only when the voz preference is on, and an unset
                    // preference counts as on.
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Pausar la animación al presionar el botón de pausa
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets isPaused. The running timer sees the flag at its next 100 ms
                // tick and cancels itself, keeping timeRemaining for continuar.
                gifImageView.stopAnimation();

                // Anuncio con voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = M4.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        // Ir al ejercicio anterior
        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelar el temporizador del ejercicio
                isPaused = true;
                // With both flags set, the old timer cancels itself at its next tick instead of
                // updating views after this screen is left.
                isCanceled = true;

                // Anuncio con voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = M4.this.getResources().getString(R.string.pausa);
                    // This announcement names the current screen's own exercise, not the next one.
                    String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(pause + ejercicioSiguiente);
                }

                // Ir a la pausa anterior
                Intent nextExerciseIntent = new Intent(M4.this, P4.class);
                // P4 is started before finish, so this screen is replaced rather than left
                // underneath it.
                startActivity(nextExerciseIntent);

                // Sin animación de transición entre actividades
                overridePendingTransition(0, 0);

                // Finalizar la actividad actual
                finish();
            }
        });

        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelar el temporizador del ejercicio
                isPaused = true;
                isCanceled = true;

                // Anuncio con voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = M4.this.getResources().getString(R.string.pausa);
                    String ejercicioSiguiente = ejercicioNext;
                    // The same prompt as onCountdownFinish, so skipping forward is announced like
                    // a finished countdown but without the whistle.
                    ttsManager.initQueue(pause + ejercicioSiguiente);
                }

                // Ir al siguiente ejercicio
                Intent nextExerciseIntent = new Intent(M4.this, P5.class);
                startActivity(nextExerciseIntent);

                // Sin animación de transición entre actividades
                overridePendingTransition(0, 0);

                // Finalizar la actividad actual
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the GIF and countdown are then paused. Salir
                // cancels the countdown, while the other buttons leave the pause in place.
                new M4.DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Para compartir la aplicacion
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing opens a chooser over this screen, so the countdown is paused here just
                // as it is for the other overlays.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Inicializar la barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, which flips the side its fill is anchored to.
        progressBar.setRotation(180);

        // Inicializar el TextView para mostrar el contador
        textView = findViewById(R.id.timer);

        // Inicializar el TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el temporizador
        long millisInFuture = duration * 1000;
        // A 100 ms interval lets a pause flag stop the timer within one tick.
        long countDownInterval = 100;
        // This first timer runs the full 20000 ms. Its onTick and onFinish match the ones
        // continuar builds, which differ only in their start time.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el tiempo que se muestra en el TextView
                    long secondsUntilFinished = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsUntilFinished));

                    // Actualizar el progreso en la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // The countdown starts as soon as the screen is created, before onStart. The first onStart
        // finds resumeOnStart false and only starts the GIF.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows the visibility lifecycle; a countdown paused by onStop resumes here, one
        // the user paused stays paused.
        gifImageView.startAnimation();
        // performClick reuses the continuar handler, so resuming also starts the GIF and speaks
        // the resume prompt when voz is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. One that is already paused or
        // cancelled is left alone, so onStart will not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly because its own flag check would run only at the
            // next tick, which could come while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Mostrar el diálogo para cerrar la rutina en lugar de volver atrás

        new M4.DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String PREF_FILE = "MyPrfDB";

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Called from either timer's onFinish. It resets the bar, plays the whistle if pito is on and
     * announces the next exercise if voz is on, then replaces this screen with P5 without a
     * transition.
     */
    private void onCountdownFinish() {
        // Reiniciar la barra de progreso
        progressBar.setProgress(0);

        //Pitido al finalizar el contador
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Anuncio con voz
        if (sharedPref.getBoolean("voz", true)) {
            String pause = M4.this.getResources().getString(R.string.pausa);
            String ejercicioSiguiente = ejercicioNext;
            ttsManager.initQueue(pause + ejercicioSiguiente);
        }

        // Ir al siguiente ejercicio
        Intent nextExerciseIntent = new Intent(M4.this, P5.class);
        startActivity(nextExerciseIntent);

        // Sin animación de transición entre actividades
        overridePendingTransition(0, 0);

        // Finalizar la actividad actual
        finish();
    }

    /**
     * isPaused is cleared only by continuar. isCanceled is set when the user leaves through Salir,
     * left or right, and is also cleared by continuar.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only while the countdown is running, then consumed and cleared by onStart.
     */
    private boolean resumeOnStart = false;

    // Banner de anuncios
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds a request that names DEVICE_ID as a test device, loads it into the banner, then
     * attaches an AdListener.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Set the AdListener.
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
        // The activity's resume, pause and destroy are forwarded to the banner, and the null check
        // covers a layout where the view was not found.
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
