/*
 * Runs a 70-second rest countdown before the next exercise of a giant-set workout, showing that
 * exercise's GIF, title and a link to its details. One pair of flags, isPaused and isCanceled, is
 * shared by the buttons, the lifecycle callbacks and each timer's tick handler. The controls pause
 * by setting a flag, the running timer cancels itself on its next tick, and timeRemaining keeps
 * the last time it saw. Resuming always builds a fresh timer from timeRemaining. When a timer
 * finishes or the right arrow is tapped, the app moves on to MainActivity16, and the left arrow
 * goes back to MainActivity15, while subscription flags in a private preference file decide
 * whether an ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /*Preferencia para guardar el boolean de las compras */
    public static final String PREF_FILE = "MyPrfDB";

    /*Banner*/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Bottom ad view: hidden for monthly subscribers, otherwise loaded by setUpBottomBanner and
     * kept in step with the lifecycle callbacks at the end of the class.
     */
    private AdView mBottomBanner;

    /*Imagen GIF Ejercicios*/
    private GifImageView gifImageView;

    /*TextToSpeech*/
    private TTSManager ttsManager = null;

    /*Countdown*/
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, also used as the divisor base for the progress value, so it must
     * stay non-zero.
     */
    private int duration;
    /**
     * Set by any control that should halt the countdown; the running timer checks it on each tick
     * and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog; onStop checks it together with
     * isPaused to decide whether to auto-resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, which seeds the resumed timer; it
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;


    /* Metodo es necesario para guardar en preferencia las compra */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens a file private to this app; the file name must match the one used wherever
        // the subscription flags are written.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /*Metodo es necesario para guardar en preferencia las compra */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*Metodo es necesario para guardar en preferencia las compra */
    public boolean getSubscribeItemValueFromPref(String SUBSCRIBE_ITEM) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so a user with no stored purchase counts as
        // not subscribed.
        return pref.getBoolean(SUBSCRIBE_ITEM, false);
    }

    /*Metodo es necesario para guardar en preferencia las compra */
    public void saveSubscribeItemValueToPref(String SUBSCRIBE_ITEM, boolean val) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(SUBSCRIBE_ITEM, val);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*Orientacion*/
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        /*Nombres*/
        ejercicio0Name = getResources().getString(R.string.barra_m6_4);
        ejercicioName = getResources().getString(R.string.barra_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_8);
        // Read from the app's assets folder below, not from resources.
        ejercicioGif = "barra_m6_8.gif";
        ejercicioVideo = "w8tq3-9aLWc";

        /*TituloRutina*/
        TextView tituloRutina = (TextView) findViewById(R.id.titulo);
        tituloRutina.setText(ejercicioName);


        /*Referencia para Poner Gif Image en el Ejercicio*/
        gifImageView = findViewById(R.id.gifImageView);
        /*Poner Gif de cada Ejercicio*/
        try {
            // The whole GIF is loaded into memory before it is handed to the view; if the asset
            // can't be opened or read, the catch leaves the view without an image and the screen
            // still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // There was an error reading the GIF
        }

        /*Accesorios*/
        ImageView ejer16 = findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints every opaque pixel in the red colour.
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        /*Poner Imagen para cada Rutina */
        ImageView fondoEjercicios = findViewById(R.id.image);
        fondoEjercicios.setImageResource(R.drawable.clases_b_07);

        /*Detalle del ejercicio Seleccionado*/
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout detallesEjercicio = (LinearLayout) findViewById(R.id.info);
        detallesEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // isPaused is already true when onStop runs for the detail screen, so no
                // auto-resume is scheduled and the countdown stays paused on return until continue
                // is tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /*Codigo Publicidad*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden, and the inner
        // checks hide it again. When it is false the banner loads whatever the biyearly and yearly
        // flags hold.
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

        /*Nombre de Ejercicio*/
        TextView ejercicios = (TextView) findViewById(R.id.textPausa);
        ejercicios.setText(R.string.preparate);

        /*Sharedpreferences*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 70-second rest: multiplied by 1000 below it gives 70000 ms, counted in 100 ms
        // ticks.
        duration = Integer.parseInt("70");

        /*Referencia ProgressBar*/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the opposite visual direction.
        progressBar.setRotation(180);

        /*Referencia TextView*/
        textView = (TextView) findViewById(R.id.timer);

        /*Iniciar TextToSpeech*/
        ttsManager = new TTSManager();
        // Speech is set up here, before any timer callback or button can queue text through
        // initQueue.
        ttsManager.init(this);

        /*Duracion Pause*/
        final long mDuration = duration * 1000;


        /*Llamado a la clase Dialog Info Section Ejercicio*/
        ImageView infoClasesB = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClasesB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; the countdown stays paused after the dialog
                // closes until continue is tapped.
                new DialogInfoGiantSet(Pause_16.this);
            }

        });

        /*Iniciar Countdown*/
        countDownTimer = new CountDownTimer(mDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused) {
                    if (!isCanceled) {
                        // Shows whole seconds, rounded down: 6950 ms shows 6.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps remaining time onto 0 to 100: duration*10 is 700, so 70000 ms gives
                        // 100, 35000 ms gives 50, and anything under 700 ms gives 0.
                        final int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        //Guardo el valor en milisegundos de la duracion del Pause
                        timeRemaining = millisUntilFinished;
                    } else {
                        // Timer is canceled
                        cancel();
                    }
                } else {
                    // Timer is paused, cancel the timer and wait for resume
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken next-exercise name both default to on when the
                // settings keys "pito" and "voz" have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent mIntent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(mIntent);
                // Passing 0 for both animations makes the switch to the next screen instant.
                Pause_16.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so the next exercise opens without the earlier screens behind it.
                finishAffinity();
            }
        }.start();

        /*Boton Cerrar*/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it, so the reference isn't used afterwards.
                DialogCerrarRutina pause = new Pause_16.DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        /*Boton Compartir*/
        ImageView compartirB = (ImageView) findViewById(R.id.buttonShare);
        compartirB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the share chooser opens means the countdown is still stopped when
                // the user comes back.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*Boton Continuar*/
        ImageView continuarB = (ImageView) findViewById(R.id.continuar);
        continuarB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This prompt also plays when onStart resumes automatically, because that path
                // clicks this button.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isCanceled = false;

                /*Reanuda el Countdown*/
                // Restore the timer with the remaining time duration
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so two timers don't both
                    // drive the shared views and fields.
                    countDownTimer.cancel();
                }
                // The new timer covers only the time left, but progress keeps the full-duration
                // scale: resuming at 41200 ms shows 41 and a progress of 58 (41200 / 700).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused) {
                            if (!isCanceled) {
                                // Continue the countdown using the remaining time
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Update the progress bar
                                final int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                // Update the remaining time duration
                                timeRemaining = millisUntilFinished;
                            } else {
                                // Timer is canceled
                                cancel();
                            }
                        } else {
                            // Timer is paused, cancel the timer and wait for resume
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish steps as the first timer: optional whistle and spoken name,
                        // empty bar, then the next exercise with the back stack cleared.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        /*Pasar a la siguiente clase */
                        Intent iSiguiente = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(iSiguiente);
                        Pause_16.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*Boton Pausa*/
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the last unpaused tick.
                isPaused = true;

                // The spoken pause prompt depends on the same "voz" setting as the other
                // announcements.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that onStop, which runs after this screen is left, does
                // not schedule an auto-resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, matching the activity opened below.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                /*Pasar a la clase anterior */
                Intent mIntent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(mIntent);
                Pause_16.this.overridePendingTransition(0, 0);
                // finish closes only this activity, unlike finishAffinity in the timers, so the
                // rest of the stack is kept.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that MainActivity16 shows, the same text the timers
                    // speak when they finish.
                    ttsManager.initQueue(text);
                }

                /*Pasar a la siguiente clase */
                Intent mIntent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(mIntent);
                Pause_16.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {

        super.onStart();

        /*Para que salga la imagen del GIF*/
        gifImageView.startAnimation();
        // The flag is reset before the click, so a later onStart doesn't resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing the continue button's handler, which rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for auto-resume; one the user paused
        // or left stays as it was when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for a tick, so the timer stops while the screen
            // is hidden.
            countDownTimer.cancel();
        }

        /*Para que la imagen gif del ejercicio se pare*/
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never closes the screen directly; it opens the close
     * dialog and pauses, like the close button.
     */
    public void onBackPressed() {
        /*Para que salga el DialogCerrarRutina cuando se de a la tecla de retroceso del dispositivo*/
        DialogCerrarRutina pause = new Pause_16.DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*Clase Dialog cerrar Rutina*/
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog, with the same
            // effect as its close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only hides the dialog; the countdown resumes only through the
                    // activity's continue button.
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps onStop from scheduling an auto-resume before the
                    // workout's main screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /*Codigo y configuracion de anuncios*/
    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with DEVICE_ID as test requests.
        AdRequest adRequest = new AdRequest.Builder()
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
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
        super.onResume();

        // Guards against the banner lookup in onCreate having returned null.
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
