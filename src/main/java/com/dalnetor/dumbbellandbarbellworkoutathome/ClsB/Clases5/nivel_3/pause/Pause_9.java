/*
 * Runs a ten-second get-ready countdown before the next exercise of a routine, shows that
 * exercise's name and looping GIF, and then opens the next workout screen. A single CountDownTimer
 * drives the digits and the progress bar. Every tick reads the shared flags isPaused and
 * isCanceled, so any handler that sets either flag makes the running timer cancel itself on its
 * next tick, while timeRemaining keeps the last live value. The continuar button builds a fresh
 * timer from that remainder, and onStop and onStart use resumeOnStart to route automatic pausing
 * and resuming through that same button. Subscription flags in a private preferences file decide
 * whether the banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Set once in onCreate. ejercicio0Name is spoken when going back to the previous screen, and
     * ejercicioName is spoken on finishing or going forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Set by every handler that halts or leaves the countdown. It is cleared only by the continuar
     * handler, so a paused countdown never restarts on its own except through onStart's simulated
     * click.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen (back, forward, exit dialog) and cleared by continuar.
     * While it is set, the tick callbacks cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last live tick and is the start value for the next
     * resumed timer. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was live, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Separate from the default shared preferences used for the sound settings. It holds the
     * subscription flags read below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * Returns false when the key has never been stored, so an unset subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m8_7);
        ejercicioName = getResources().getString(R.string.man_m8_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_13);
        ejercicioGif = "man_m8_13.gif";
        ejercicioVideo = "PvTe4FS6EcA";

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole GIF asset into memory before handing the bytes to the view.
            byte[] data = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(data);
            gifImageView.startAnimation();
        }
        catch (IOException ioException) { }

        ImageView iconoEjercicio = findViewById(R.id.ejer9);
        iconoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        int color = (ContextCompat.getColor(getApplicationContext(), R.color.colorRojo));
        iconoEjercicio.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Copied into locals that the anonymous click listener below captures.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the countdown cancel on its next
                // tick. Because isPaused is already true when onStop runs, resumeOnStart stays
                // false, and the user must press continuar after returning from the detail screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //AD MOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //check preference
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            // Reached only when none of the three subscription keys is true, so ads load only for
            // non-subscribers.
            setUpBottomBanner();
        }

        TextView prep = findViewById(R.id.textPausa);
        prep.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, and both
        // are read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds. It is used both for the timer length and as the
        // progress divisor (duration * 10 = 100).
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Creamos instancia
        ttsManager = new TTSManager();
        // Initialised before the timer starts and before any handler can queue speech.
        ttsManager.init(this);

        // Setteamos duracion en milisegundos
        final long millisInFuture = duration * 1000;

        //Boton info Rutina
        ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Like the other info button, this pauses the countdown through isPaused. Closing
                // the dialog does not resume it.
                new DialogInfoGiantSet(Pause_9.this);
            }
        });

        // Creamos el CountDownTimer, el cual contara 10 segundos
        // con intervalos de 100 Milisegundos
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: at 7350 ms left, the text shows 7350/1000 = 7 and the progress is
                // 7350/(10*10) = 73, so the bar value equals the percent of the ten seconds left.
                if (!isPaused && !isCanceled) {
                    // Mostramos la informacion en pantalla
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // En el caso de la barra de progreso, dividimos el tiempo restante entre duration * 10
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Y se lo aplicamos
                    progressBar.setProgress(progress);
                    // Only live ticks update the remainder, so a resume starts from the last value
                    // shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works this way: the timer cancels itself from inside its own tick
                    // once a flag is set.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                //Playing sound when the countdown ends
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle and the spoken exercise name both happen as the countdown ends,
                    // just before the next screen opens.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                //Empty progress bar
                progressBar.setProgress(0);

                startActivity(new Intent(Pause_9.this, MainActivity9.class));
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so back from the workout screen does not return here. The back and
                // forward buttons use plain finish() instead.
                finishAffinity();

            }
            // Iniciamos el contador
        }.start();

        // BOTON CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the countdown is then paused. Its Continuar and
                // close buttons only dismiss it, so the countdown stays paused until continuar is
                // pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON COMPARTIR
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other buttons, and coming back does not
                // resume it.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // This view with id continuar resumes and
        // the one below with id pausa pauses.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase when voice is on, then restarts the GIF and clears both
                // flags before the new timer is built.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: if the last live tick was at 6400 ms, the new timer runs 6400 ms and
                // its first ticks show 6 and progress 64.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer must be cancelled explicitly: the flags were just cleared, so
                    // a still-running old timer would no longer cancel itself and two timers would
                    // drive the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            // Mostramos la informacion en pantalla
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // En el caso de la barra de progreso, dividimos el tiempo restante entre duration * 10

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Y se lo aplicamos
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's onFinish, this one plays the whistle and speaks
                        // the name as "pito" and "voz" say.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        //Empty progress bar
                        progressBar.setProgress(0);

                        startActivity(new Intent(Pause_9.this, MainActivity9.class));
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                    // Iniciamos el contador
                }.start();
            }
        });

        //BOTON PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // within about 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //BOTON IR ATRAS
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the countdown so its onFinish does not also open the
                // next screen after this navigation.
                isCanceled = true;
                //Mensaje hablado
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // Goes back to the previous exercise's screen and speaks that exercise's name,
                // ejercicio0Name.
                startActivity(new Intent(Pause_9.this, MainActivity8.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BOTON IR ADELANTE
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Mensaje hablado
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // Opens the same screen the countdown would open on finishing, skipping the rest
                // of the wait.
                startActivity(new Intent(Pause_9.this, MainActivity9.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click so later starts do not resume twice. The
        // click also speaks the resume phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for resuming. If the user had already paused it, it
        // stays paused after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit-confirmation dialog in its constructor. Callers create it and drop
     * the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses the dialog and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the paused timer from running again before this activity
                    // finishes and the routine's class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {dialog.dismiss();
                }

            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the exit dialog is shown and the countdown is
        // paused instead of leaving directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //AD MOB
    private AdView mBottomBanner;

    //DEVICE ID for test devices
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called only for non-subscribers. The request registers DEVICE_ID as a test device, and the
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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
        // The banner is forwarded resume, pause and destroy even when hidden for subscribers. The
        // null check covers calls before onCreate has assigned it.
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
