/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF
 * loaded from assets, counts down 20 seconds with a text readout and a progress bar, and then
 * moves on to the next screen. The countdown state lives in shared fields (isPaused, isCanceled,
 * timeRemaining, countDownTimer) that every button handler and the lifecycle methods read or
 * write. Pausing only sets a flag, and the running timer cancels itself on its next tick. The
 * continue button builds a fresh timer from timeRemaining, and onStart uses the same path to
 * resume after onStop, while voice cues, the whistle and a bottom ad banner are each gated by
 * stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.C5N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.DialogInfoClases5Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription flags; it is separate from the
     * default preferences in sharedPref, which hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner requests an ad.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set to 20 in onCreate; the first timer's length (duration * 1000 ms) and the progress
     * divisor (duration * 10) both come from it.
     */
    private int duration; // tiempo que se usará la actividad en segundos
    private SharedPreferences sharedPref;
    /**
     * Set by every handler that interrupts the countdown; a running timer checks it on each tick
     * and cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused, it makes onTick cancel the timer, and only the
     * continue handler clears both flags.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue handler restarts from this
     * value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it by clicking
     * the continue button.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    private GifImageView gifImageView;

    //estado de las suscripciones guardado en preferencias
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so an unknown item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //pantalla vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //button info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops the animation and sets the pause flag before the info dialog
                        // opens; nothing here restarts the countdown, so the user resumes with the
                        // continue button.
                        gifImageView.stopAnimation();
                        //pausar la cuenta regresiva
                        isPaused = true;
                        new DialogInfoClases5Nivel3Entreno3(M4.this);
                    }
                });

        //datos del ejercicio
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name opened through getAssets below and also passed to the detail screen.
        ejercicioGif = "z01.gif";
        // Sent as the "video" extra to the detail screen.
        ejercicioVideo = "qcRAk5ydfu0";
        //para next
        ejercicioNext = getResources().getString(R.string.z38);

        //Obtenemos una referencia al ImageView
        ImageView img = (ImageView) findViewById(R.id.image);
        //Le asignamos una imagen
        img.setImageResource(R.drawable.clases_05);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //que cargue el gif y que inicie
        try {
            // The whole GIF is read into a byte array because GifImageView takes its data through
            // setBytes; if the asset can't be opened or read, the IOException is caught and
            // onCreate carries on without GIF data.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        //info
        ImageView imgInfo = (ImageView) findViewById(R.id.ejer4);
        imgInfo.setImageResource(R.drawable.ic_tool_8);

        //escuchar el touch para ir al detalle del ejercicio
        LinearLayout layoutActividad1 = findViewById(R.id.info);
        layoutActividad1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown the same way the pause button
                // does, and the user resumes it with continue.
                gifImageView.stopAnimation();
                //pausar la cuenta regresiva
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant 20, so every countdown on this screen starts from 20 seconds.
        int valor2 = Integer.parseInt("20");
        duration = valor2;

        //Banner de Adds
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //suscribir
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden once the monthly flag is stored, and the nested checks set the
            // same visibility again. When the monthly flag is absent, the ad is requested whatever
            // the other two flags hold.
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

        //boton continuar
        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //boton de continuar
                        gifImageView.startAnimation();

                        // Both flags are cleared before the timer starts, so the new timer's first
                        // tick isn't cancelled straight away.
                        isPaused = false;
                        isCanceled = false;

                        //tomar elt tiempo
                        long tiempoRestante = timeRemaining;
                        //iniciar y terminar
                        if (countDownTimer != null) {
                            // The old timer is cancelled so that two timers never tick at once and
                            // race on timeRemaining and the progress bar.
                            countDownTimer.cancel();
                        }
                        // Restarts from the last recorded remaining time with the same 100 ms
                        // tick; paused at 12300 ms, the new timer runs 12300 ms and the readout
                        // continues at 12.
                        countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    // Update the TextView with the remaining time
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                                    // Update the progress bar
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    // progress is millisUntilFinished / (duration * 10), the
                                    // remaining share in hundredths: with duration 20, 15000 ms
                                    // left gives 15000 / 200 = 75. The bar was rotated 180 degrees
                                    // in onCreate.
                                    progressBar.setProgress(progress);

                                    // Recorded only on unpaused ticks, so after a pause it still
                                    // holds the value to resume from.
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    // Detener el temporizador si se ha presionado el botón de pausa o cancelado
                                    cancel();
                                }
                            }

                            public void onFinish() {
                                onCountdownFinish();


                            }
                        };
                        countDownTimer.start();


                        //audio
                        if (sharedPref.getBoolean("voz", true)) {
                            // Spoken only when the "voz" preference is on, which defaults to true
                            // when the key is absent.
                            String utterance0 = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(utterance0);

                        }

                    }
                });
        //boton pausa
        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        //audio
                        if (sharedPref.getBoolean("voz", true)) {
                            String utterance0 = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(utterance0);

                        }
                        // Only sets the flag; the timer cancels itself on its next tick, and
                        // timeRemaining keeps the value that continue restarts from.
                        isPaused = true;

                    }
                });

        //boton left regresar
        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        // Both flags stop the current timer before this screen is left.
                        isCanceled = true;

                        //audio
                        if (sharedPref.getBoolean("voz", true)) {
                            String utterance1 = M4.this.getResources().getString(R.string.pausa);
                            String utterance2 = M4.this.ejercicioName;
                            // The spoken text is the pause string followed directly by this
                            // exercise's name.
                            ttsManager.initQueue(utterance1 + utterance2);
                        }

                        // Starts P4 without a transition animation and finishes this activity, so
                        // going back does not return here.
                        Intent intent = new Intent(M4.this, P4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Disable animations for the transition
                        finish(); // Finish the current activity if needed

                    }
                });

        //boton right next
        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;

                        //audio
                        if (sharedPref.getBoolean("voz", true)) {
                            String utterance1 = M4.this.getResources().getString(R.string.pausa);
                            String utterance2 = M4.this.ejercicioNext;
                            // Here the pause string is followed by the next exercise's name, the
                            // same text onCountdownFinish speaks.
                            ttsManager.initQueue(utterance1 + utterance2);
                        }

                        // Same exit as the end of the countdown: P5 opens without animation and
                        // this activity finishes.
                        Intent intent = new Intent(M4.this, P5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Disable animations for the transition
                        finish(); // Finish the current activity if needed
                    }
                });

        //SALIR BOTON DE CERRAR
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown and the countdown paused; dismissing it leaves the pause in
                // place.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                //pausar la cuenta regresiva
                isPaused = true;
            }
        });

        //para compartir app
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //pausar la cuenta regresiva
                isPaused = true;
                // Shares a plain-text store page link through the system chooser, after pausing
                // the countdown like the other interruptions.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // inicializar ProgressBar y TextView
        progressBar = findViewById(R.id.progressBar);
        //para que gire 180 grados
        progressBar.setRotation(180);
        // These views are looked up before the first timer is created, because its onTick writes
        // to both.
        textView = findViewById(R.id.timer);
        // inicializar el administrador de texto a voz
        ttsManager = new TTSManager();
        // Created and initialised before any timer starts; the speaking handlers rely on it being
        // set, which holds because they run only after onCreate returns.
        ttsManager.init(this);
        // cuenta regresiva
        long millisInFuture = duration * 1000;
        // First countdown of duration * 1000 = 20000 ms, ticking every 100 ms; its tick logic
        // matches the timer built by the continue handler.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener el temporizador si se ha presionado el botón de pausa o cancelado
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    //iniciar el gif
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which restarts the timer from timeRemaining
            // and, with voice on, speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    //detener el gif
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; a countdown the user had paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, so no tick updates the views
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //SALIR
    public void onBackPressed() {
        // Back is replaced by the close dialog; the activity is not finished here.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog Cerrar
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog in the constructor, so creating an instance is all a
         * caller does.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            // Exiting sets isCanceled, finishes every activity in this task's affinity and then
            // opens C5N3E3 as a fresh start point.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                   
                    //cancelar la cuenta regresiva
                    isCanceled = true;
                    // Cerrar todas las actividades anteriores
                    finishAffinity();
                    //para ir a la anterior 5/n3/E3 con intent
                    startActivity(new Intent(getApplicationContext(), C5N3E3.class));
                }
            });
            // Like the close icon, this only dismisses; the countdown resumes only through the
            // screen's continue button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs when a timer reaches zero: it empties the bar, plays the whistle and speaks the next
     * exercise when their switches are on, then hands over to P5 and finishes.
     */
    private void onCountdownFinish() {        progressBar.setProgress(0);
        // reproducir sonido de pito
        if (sharedPref.getBoolean("pito", true)) {
            // Controlled by the "pito" preference, which defaults to true when the key is absent.
            SoundPool.playWhistle(getApplicationContext());
        }
        //audio
        if (sharedPref.getBoolean("voz", true)) {
            String utterance1 = M4.this.getResources().getString(R.string.pausa);
            String utterance2 = M4.this.ejercicioNext;
            ttsManager.initQueue(utterance1 + utterance2);
        }
                       //para abrir el sig ejer
                        Intent intent = new Intent(M4.this, P5.class);
                        // The same exit as the right button, so a finished countdown and a manual
                        // skip lead to the same screen.
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Disable animations for the transition
                        finish(); // Finish the current activity if needed
    }

    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is absent; the request carries the test
        // device id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        if (mBottomBanner != null) {
            // Forwards resume to the banner so it follows the activity lifecycle; onPause and
            // onDestroy forward pause and destroy the same way.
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
