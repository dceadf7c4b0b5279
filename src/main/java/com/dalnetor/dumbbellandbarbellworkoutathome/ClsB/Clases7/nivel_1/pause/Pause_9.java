/*
 * Runs a 90-second rest countdown before the next exercise in a workout sequence, then opens
 * MainActivity9. The screen shows the coming exercise's title, its animated GIF and a draining
 * progress bar. One CountDownTimer ticks every 100 ms and stores the milliseconds left in
 * timeRemaining. Pausing never stops that timer directly: it sets isPaused or isCanceled, and the
 * next tick then cancels the timer. Resuming starts a fresh timer from timeRemaining, and onStop
 * and onStart use resumeOnStart to go through that same continue-button path. Subscription flags
 * in one preference file decide whether an ad banner loads, while the default preferences switch
 * the whistle and the spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches; each
     * counts as on when the key is unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Total countdown length in seconds, fixed at 90 in onCreate, so the first timer runs 90000
     * ms; it also sets the progress scale, so both timers read this field.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;   // Indica si el temporizador está pausado
    private boolean isCanceled = false; // Indica si el temporizador está cancelado
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is spoken when going back, ejercicioName when moving forward or when the rest
     * ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag; a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Builds the screen, starts the countdown at once and wires every button; all handlers share
     * the fields above, so a flag set in one is seen by the timer callbacks on their next tick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // establece orientación portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // desc detail
        ejercicio0Name = getResources().getString(R.string.man_m6_4);
        ejercicioName = getResources().getString(R.string.barra_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_3);
        ejercicioGif = "barra_m6_3.gif";
        ejercicioVideo = "oqsJHWUQLtI";

        // titulo del ejercicio
        TextView nombreTextView = (TextView) findViewById(R.id.titulo);
        nombreTextView.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Cargar el GIF desde la carpeta assets
        try {
            // The whole asset is read into memory because the GIF view takes raw bytes; if the
            // asset cannot be opened, the IOException is swallowed and the view stays empty while
            // the rest of the screen still works.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // si no se puede cargar el GIF se ignora
        }

        // establece el ícono del ejercicio
        ImageView icon = (ImageView) findViewById(R.id.ejer9);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        // establece la imagen del ejercicio
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // info ejercicio - DetailActCls
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and nothing here resumes it. On return,
        // onStart restarts only the GIF, because onStop found isPaused already true and did not
        // set resumeOnStart, so the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausa el GIF
                gifImageView.stopAnimation();
                // Establece el estado de pausa
                isPaused = true;
                // abre la actividad de información
                Intent open_info = new Intent(Pause_9.this, DetailActCls.class);
                // pasamos los parametros necesarios al DetailActCls
                open_info.putExtra("titulo", title); // pasamos el titulo del ejercicio
                open_info.putExtra("desc", desc); // pasamos la descripcion del ejercicio
                open_info.putExtra("gif", gif); // pasamos el gif del ejercicio
                open_info.putExtra("video", video); // pasamos la id del video del ejercicio
                startActivity(open_info);
            }
        });

        // banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored as true the banner is hidden and no ad is requested; in
        // every other case setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // remove ads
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

        // acutaliuza el texto
        TextView nombre = (TextView) findViewById(R.id.textPausa);
        nombre.setText(R.string.preparate);

        // me permite acceder a las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // tiempo total de la cuenta atrás
        duration = Integer.parseInt("90");
        // inicializar ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        // Inicializar TextView
        textView = findViewById(R.id.timer);
        // TTSManager
        ttsManager = new TTSManager();
        // Set up here so that the spoken cues queued later from handlers and timer callbacks have
        // an engine to use.
        ttsManager.init(this);
        // establece el tiempo de duracion de la cuenta atras
        long timerDuration = (duration * 1000); // tiempo de duración (milisegundos)

        // info
        ImageView boton_info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the countdown, then constructs DialogInfoWeider with this activity;
        // the instance is not kept.
        boton_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausa el GIF
                gifImageView.stopAnimation();
                // Establece el estado de pausa
                isPaused = true;
                // init Dialog info
                DialogInfoWeider cdd = new DialogInfoWeider(Pause_9.this);
            }
        });

        // cuenta regresiva en la parte principal
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long miliisUntilFinish) {
                // The pause check runs on every tick: once isPaused or isCanceled is true, the
                // next tick cancels this timer, so onFinish is not reached and timeRemaining keeps
                // the last unpaused value. The text uses integer division, so 89950 ms shows 89.
                if (!isPaused && !isCanceled) {
                    // Actualizar temporizador en progress y textViews
                    textView.setText(String.valueOf(miliisUntilFinish / 1000));
                    // reducir el progreso
                    int i = (int) (miliisUntilFinish / (duration * 10));
                    // The divisor is duration * 10, which is 900 for 90 seconds: 90000 ms gives
                    // 100, 45000 ms gives 50, and anything under 900 ms gives 0, so the bar runs
                    // from 100 down to 0.
                    progressBar.setProgress(i);
                    // Guarda el tiempo restante
                    timeRemaining = miliisUntilFinish;
                } else {
                    cancel(); // Cancela el temporizador si está pausado o cancelado
                }
            }

            // Plays the whistle and speaks the next exercise name when enabled, then opens
            // MainActivity9 with no transition; finishAffinity closes this activity and those
            // below it in the task, while the left and right buttons finish only this one.
            @Override
            public void onFinish() {
                // pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_info = ejercicioName;
                    ttsManager.initQueue(sn_info);
                }

                // acutaliza y deja en cero el progressbar
                progressBar.setProgress(0);

                // acceder a la actividad MainActivity9
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // boton parar temporizador
        ImageView button_close = (ImageView) findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses; the dialog's own continue and close buttons only
        // dismiss it, so the countdown stays paused until the main continue button is pressed.
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // init Dialog cerrar
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_9.this);
                // Pausa el GIF
                gifImageView.stopAnimation();
                // Establece el estado de pausa
                isPaused = true;
            }
        });

        // compartir mensaje
        ImageView share_message = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown before handing a plain-text link to the system chooser.
        share_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausa el GIF
                gifImageView.stopAnimation();
                // Establece el estado de pausa
                isPaused = true;

                Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
                txtIntent.setType("text/plain");
                txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(txtIntent, "Share with"));
            }
        });

        // boton continuar
        ImageView boton_continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from any pause: it clears both flags, cancels any timer still alive and starts a
        // new one for timeRemaining ms. onStart also reaches this through performClick, so the
        // spoken cue plays then too when voice is on.
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_info = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_info);
                }
                // Reanuda el GIF
                gifImageView.startAnimation();
                // Permite que vuelva a correr el temporizador
                isPaused = false;
                isCanceled = false;

                // inicializa el timer
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long miliisUntilFinish) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar temporizador en progress y textViews
                            textView.setText(String.valueOf(miliisUntilFinish / 1000));
                            // reducir el progreso
                            int i = (int) (miliisUntilFinish / (Pause_9.this.duration * 10));
                            progressBar.setProgress(i);
                            // Guarda el tiempo restante
                            timeRemaining = miliisUntilFinish;
                        } else {
                            cancel(); // Cancela el temporizador si está pausado o cancelado
                        }
                    }

                    // The same end-of-rest steps as the first timer's onFinish, so a resumed
                    // countdown ends exactly like an uninterrupted one.
                    @Override
                    public void onFinish() {
                        // voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_info = ejercicioName;
                            ttsManager.initQueue(sn_info);
                        }

                        // acutaliza y deja en cero el progressbar
                        progressBar.setProgress(0);

                        // acceder a la actividad MainActivity9
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // boton pausa
        ImageView boton_pausa = (ImageView) findViewById(R.id.pausa);
        // Only the flag is set here; the running timer cancels itself on its next tick, up to 100
        // ms later, and timeRemaining holds the value from the tick before.
        boton_pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausa el GIF
                gifImageView.stopAnimation();
                // Establece el estado de pausa
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_info = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_info);
                }
            }
        });

        // left
        ImageView button_left = (ImageView) findViewById(R.id.left);
        // Setting isCanceled as well makes the old timer cancel on its next tick instead of
        // reaching onFinish and opening MainActivity9 after this screen has moved on to
        // MainActivity8.
        button_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Establece el estado de pausa
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_info = ejercicio0Name;
                    ttsManager.initQueue(sn_info);
                }

                // acceder a la actividad MainActivity8
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // right
        ImageView button_right = (ImageView) findViewById(R.id.right);
        // Ends the rest early toward the same MainActivity9 that onFinish opens, but finishes only
        // this activity rather than the whole affinity.
        button_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Establece el estado de pausa
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_info = ejercicioName;
                    ttsManager.initQueue(sn_info);
                }

                // acceder a la actividad MainActivity9
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * The GIF restarts on every return to the foreground, but the countdown resumes only if onStop
     * paused a running one; resumeOnStart is cleared before the click so the resume fires once.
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
        // A countdown already paused or canceled by the user stays paused, so returning does not
        // resume it. A running one is paused, flagged for resume and cancelled at once, so it
        // cannot finish and open the next screen while this one is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back shows the close dialog and pauses instead of leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_9.this);
        // Pausa el GIF
        gifImageView.stopAnimation();
        // Establece el estado de pausa
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // banner code
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request carries the test device id, and the listener callbacks are empty, so load
        // and close events do nothing.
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

    // ciclo de vida del banner
    @Override
    public void onResume() {
        super.onResume();

        // The banner is resumed here, paused in onPause and destroyed in onDestroy, so its
        // activity follows the screen's lifecycle.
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

    /**
     * A non-static inner class, so its button handlers can set isCanceled and finish the activity.
     * All of its work happens in the constructor, which builds and shows the dialog, and callers
     * need not keep the instance.
     */
    private class DialogCerrarRutina {
        // dialogo cuadro salir
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); // dialog closed with touch outsides
            // Transparent window background, so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // desc id buttons
            ImageView boton_cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button boton_salir = dialog.findViewById(R.id.buttonSalir);
            Button boton_continuar = dialog.findViewById(R.id.buttonContinuar);

            // botones
            boton_cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Marks the countdown canceled so the leftover timer stops on its next tick instead of
            // opening MainActivity9, then finishes this screen and opens Clase7ActivityNivel_1.
            boton_salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Establece el estado de cancelado
                    isCanceled = true;

                    // cierra el timer y la actividad actual
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_1.class);
                    startActivity(intent);
                }
            });
            boton_continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show(); // init dialog
        }

    }

}
