/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise animation, counts
 * down 35 seconds with a progress bar and a seconds label, and then moves on to the next rest
 * screen. The countdown is driven by two flags, isPaused and isCanceled, which every control sets.
 * A running timer notices these flags on its next tick and cancels itself. Continue starts a fresh
 * timer from timeRemaining, the last value a live tick saved. Spoken cues and a whistle depend on
 * the default preferences "voz" and "pito", and a saved subscription flag decides whether the
 * bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

//super set

public class MainActivity19 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds. It sets the initial timer length and is also the divisor
     * in the progress calculation.
     */
    private int duration ;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by any control that halts the countdown. A running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (skip, back to rest, exit). It also keeps onStop from arming an
     * automatic resume.
     */
    private boolean isCanceled = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Milliseconds left as of the last live tick. Continue restarts from this value, so a pause
     * loses at most one 100 ms step.
     */
    private long timeRemaining = 0;
    /**
     * The only timer a later continue press cancels, so it must always point at the newest
     * instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, so that onStart can resume it without a
     * tap.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise data handed to the detail screen and used in spoken announcements.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Separate from the default preferences read later for sound settings. Subscription flags live
     * only in this file.
     */
    public final static String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //acceder a las suscripciones
    public boolean getSubscribeItemValueFromPref(String KeyName)
    {
        // A plan that was never saved reads as false, which means "not subscribed".
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(KeyName, false);
    }

    public void saveSubscribeItemValueToPref(String KeyName, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(KeyName, value);
        // commit writes synchronously on the calling thread. Its success result is ignored.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout is built for portrait only.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //Info ejercicio
        ejercicioName = this.getResources().getString(R.string.barra_m1_11);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m1_11);
        ejercicioGif = "barra_m1_11.gif";
        ejercicioVideo = "QUvr8_RHHno";
        // Name of the following exercise. Skipping forward and the natural end of the countdown
        // both announce it.
        ejercicioNext = this.getResources().getString(R.string.man_m1_20);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        //Toolbar center ejercicio name
        final TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //enlazar con el layout gif
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read fully into memory from assets. On an IOException the view gets no
            // frames and the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }
        // Final copies let the click listener below pass the same values to the detail screen.
        final String name = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Imagen de herramienta
        final ImageView ejer19 = findViewById(R.id.ejer19);
        ejer19.setImageResource(R.drawable.ic_tool_8);

        //Ver información ejercicio
        LinearLayout vinculo = findViewById(R.id.info);
        vinculo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Marks the countdown paused before leaving. Because isPaused is already set,
                // onStop arms no resume, so the user has to press continue on return.
                isPaused = true;

                Intent i = new Intent(MainActivity19.this, DetailActCls.class);
                i.putExtra("titulo",name);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        //configuración datos de las preferencias de sonido y pito
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duración del ejercicio en segundos
        duration = Integer.parseInt("35");

        //Informacion de la clase
        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog opens with the countdown halted, and nothing restarts it except
                // continue.
                new DialogInfoSuperSet(MainActivity19.this);
            }
        });

        //Configuración anuncios
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        String yearlyPlan = SubsActivity.yearlyId;
        String monthlyPlan = SubsActivity.monthlyId;
        String biyearlyPlan = SubsActivity.biyearlyId;

        // Only the monthly flag decides between hiding the banner and loading an ad. The nested
        // checks set the same GONE state again.
        if(getSubscribeItemValueFromPref(monthlyPlan))
        {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(biyearlyPlan))
            {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(yearlyPlan))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner(); //google Ads
        }

        //Continuar
        ImageView fab = findViewById(R.id.continuar);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clears both flags first so the new timer's ticks are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Inicio del conteo
                long duration = timeRemaining;
                // Each press of continue starts a new timer from the last remaining time. The old
                // one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. Each live tick updates the label and the bar, and records
                // timeRemaining.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Actualizar la duración con el valor actual

                        if (isPaused || isCanceled) {
                            // A timer paused or canceled through a flag stops when its next tick
                            // arrives, up to 100 ms later. timeRemaining keeps the value from the
                            // last live tick so continue can resume from it.
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales milliseconds left to a value of 100 at the start. For
                            // example, 17,500 / (35 × 10) = 50 halfway through.
                            int progress = (int) (millisUntilFinished / (MainActivity19.this.duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante antes de continuar
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Tiempo completado, ejecute su tarea aquí
                        onCountdownFinish();
                    }
                }.start();



                //Sonido cuando la clase este en continuar
                boolean status = sharedPref.getBoolean("voz", true);
                if (status) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }
            }
        });

        //Pausar
        ImageView myFab = findViewById(R.id.pausa);
        myFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The animation stops at once, but the timer halts only on its next tick, once
                // isPaused is read.
                gifImageView.stopAnimation();

                //Sonido cuando la clase este pausada
                boolean status = sharedPref.getBoolean("voz", true);
                if (status) {
                    String text2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2);
                }

                // Set after the announcement is queued. Nothing else here is cancelled directly;
                // the tick handler does that.
                isPaused = true;

            }
        });

        // Retroceder
        ImageView leftt = findViewById(R.id.left);
        leftt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Se detiene si ya empezó
                isPaused = true;
                // Both flags are set before finish, so a live timer cancels on its next tick and
                // onStop does not arm a resume.
                isCanceled = true;

                //Cuando le de retroceder saltar a descanso
                boolean status = sharedPref.getBoolean("voz", true);
                if (status) {
                    String text = getResources().getString(R.string.pausa);
                    String next =ejercicioName ;
                    // The announcement joins the rest text with this exercise's own name, because
                    // going back returns to the rest before it.
                    ttsManager.initQueue(text + next);
                }
                // Regresar al descanso anterior.
                Intent i = new Intent(MainActivity19.this,Pause_19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Avanzar
        ImageView rigth = findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Se detiene si ya empezó
                isPaused = true;
                // Same shutdown as going back: the timer stops on its next tick and no resume is
                // armed.
                isCanceled = true;

                //Cuando le de avanzar saltar a descanso
                boolean status = sharedPref.getBoolean("voz", true);
                if (status) {
                    String text = getResources().getString(R.string.pausa);
                    String next =ejercicioNext ;
                    ttsManager.initQueue(text + next);
                }

                // Saltar al siguiente descanso.
                Intent i = new Intent(MainActivity19.this,Pause_20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón cerrar rutina
        final ImageView buttn_close = findViewById(R.id.buttonClose);
        buttn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog is created before the pause flag is set, and both happen in the same
                // click, so no tick falls between them.
                new MainActivity19.DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Botón compartir aplicación
        final ImageView shareBtn = findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first means that after the chooser returns, onStop has not armed a
                // resume and the user presses continue.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        //Barra de progreso y temporizador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains in the opposite direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //inicializar el audio TTS
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity19.this);

        //Inicio del conteo
        long duration = this.duration * 1000; // Duración inicial en milisegundos
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Actualizar la duración con el valor actual

                if (isPaused || isCanceled) {
                    // Same flag check as the continue timer. A timer started here is stopped the
                    // same way.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity19.this.duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante antes de continuar
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Tiempo completado, ejecute su tarea aquí
                onCountdownFinish();
            }
        }.start();
    }


    //Reanudar y detener la animación del gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue listener so the restart uses the same path as a user
            // tap: clear the flags, cancel the old timer, speak the cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resume. A countdown the user paused
        // stays paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back does not close the screen; the dialog's buttons decide.
        new MainActivity19.DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;

    }

    //Cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Shows the exit dialog right away from the constructor. The caller keeps no reference to
         * it.
         */
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back only dismisses the dialog, just like its close
            // icon.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = dialog.findViewById(R.id.buttonCerrar);
            Button salirInicio = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar el dialogo
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Regresar a la activity principal
            salirInicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before finishing so that onStop, which runs after finish, does not mark
                    // a resume.
                    isCanceled = true;

                    // Returns to the class overview screen and closes this exercise.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                    dialog.dismiss();
                    finish();
                }
            });

            //Continuar con la rutina
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until continue is
                    // pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onFinish of whichever timer is live. It resets the bar, plays the optional
     * whistle and voice cue, then hands off to the next rest screen.
     */
    private void onCountdownFinish() {

        // Tiempo completado, ejecute su tarea aquí
        progressBar.setProgress(0);

        //Configure el pito para que suene cada que se termine la cuenta regresiva
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle defaults to on when the setting has never been saved.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Sonido cuando se finalice el ejercicio y pase a descanso
        boolean status = sharedPref.getBoolean("voz", true);
        if (status) {
            String text = this.getResources().getString(R.string.pausa);
            String next =ejercicioNext ;
            ttsManager.initQueue(text + next);
        }
        // Saltar a descanso
        Intent i = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();


    }

    //Anuncios google Ads
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, so that device receives test ads.
        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(request);
        // Both callbacks are empty. The listener has no effect on the screen.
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
        // Guarded against a null view. The banner view is only looked up in onCreate.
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
