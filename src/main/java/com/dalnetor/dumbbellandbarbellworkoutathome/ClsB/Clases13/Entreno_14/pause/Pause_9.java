/*
 * Shows a 60-second rest countdown before an exercise, with a looping GIF of that exercise loaded
 * from assets, and either hides the bottom ad banner for subscribers or loads it. The isPaused and
 * isCanceled flags gate every countdown: a tick that sees either flag set cancels its own timer,
 * while timeRemaining keeps the last value shown so the continue button can start a new timer from
 * there. When a timer finishes, an optional whistle and spoken exercise name follow the "pito" and
 * "voz" default preferences, then MainActivity9 opens and finishAffinity closes the task's
 * activities. onStop and onStart pause a running countdown and later resume it by clicking the
 * continue button from code, while the left and right arrows jump straight to MainActivity8 or
 * MainActivity9.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then used by the timers and buttons to queue spoken
     * text.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it sets the first timer's length and also scales the progress bar
     * for every timer.
     */
    private  int duration;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Set by the info, share, pause and close buttons, by back and by onStop; only the continue
     * button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the exit dialog and both arrows so that a timer still ticking after navigation
     * cancels itself; only the continue button clears it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first such tick
     * writes it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when a countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * The constructor builds and shows the dialog at once, so creating an instance is enough;
     * callers never use the reference. Dismissing it leaves isPaused set, so the countdown stays
     * stopped until the screen's own continue button runs.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar la actividad actual
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno14.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lógica a ejecutar al presionar el botón "Continuar"
                    dialog.dismiss();

                }
            });

            // Mostrar el diálogo
            dialog.show();
        }
    }

    //Obtiene la preferencia actual del cliente en función de si ha pagado una suscripción
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the same named file is read here and written through the
        // editor below.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call returns a fresh editor, so a value is only stored if the caller commits it.
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Obtiene el valor de la suscripción
    public boolean getSubscribeItemValueFromPref(String key) {
        // Defaults to false, so a key that was never stored counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    //Almacena según si el cliente ha pagado la suscripción
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // ejercicio0Name is the name the left arrow speaks; here it is read from the same string
        // resource as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);

        // The asset file name is built from the same key text as the string resources above.
        ejercicioGif = "man_m3_5" + ".gif";
        ejercicioVideo = "i4hJLPsjNgU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory because GifImageView takes a byte array rather
            // than a stream.
            InputStream inputStream = this.getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede cargar, la pantalla sigue sin animación
        }
        ImageView iconEjer9 = findViewById(R.id.ejer9);
        iconEjer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in the red colour resource.
        iconEjer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView iconImage = findViewById(R.id.image);

        iconImage.setImageResource(R.drawable.clases_b_09);

        // These copies are captured by the info listener below and passed on as extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with title, description, GIF file name and video id
                // under the keys it reads.
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }

        });

        //=====SUBSCRIPTION===========//
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner; only when all three
        // are false does an ad load.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            //Muestra la publicidad
            setUpBottomBanner();
        }
        //=====SUBSCRIPTION===========//

        //pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Both the first timer and the progress scaling depend on this value of 60.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so its fill reads the opposite way as time runs down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Computed in int and then widened to long: 60 * 1000 gives 60000 ms.
        long durationInMillis = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // Mostrar la ventana emergente
                DialogInfoClase9Entreno7 dialogInfoClase9Entreno7 = new DialogInfoClase9Entreno7(Pause_9.this);
            }
        });

        // Ticks every 100 ms; the anonymous subclass overrides both callbacks and start() launches
        // it immediately.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long l) {
                // Pausing works by cancelling, not by suspending: the first tick after a flag is
                // set stops this timer, and timeRemaining keeps the value from the tick before.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));// EN SEGUNDOS
                    // Progress is the remaining time over duration * 10, which gives a 0 to 100
                    // range for 60 seconds; for example 45000 ms gives 45000 / 600 = 75, with 45
                    // shown as text.
                    progressBar.setProgress((int) (l / (duration * 10)));
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true when the preference has never been written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());// PITIDO FINAL
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String voice_giroc =  ejercicioName;// CADA EJERCICIO
                    ttsManager.initQueue(voice_giroc);// VOZ
                }
                progressBar.setProgress(0);// PROGRESS 0

                // The rest ends by opening the exercise screen with no animation, and
                // finishAffinity removes this activity and those below it in the task.
                Intent i = new Intent(Pause_9.this, MainActivity9.class);// EJERCICIO
                startActivity(i);
                overridePendingTransition(0,0);//SIN TRANSICION
                finishAffinity();//SALIR CONTINUAR ENTRENANDO
            }

        }.start();




        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and sets isPaused so the current timer cancels itself on its next
        // tick.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mostrar el diálogo de confirmación
                DialogCerrarRutina confirmationDialog = new DialogCerrarRutina(Pause_9.this);
                // Pausar la animación del GIF y el CountDownTimer
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through a system chooser; the timer pauses first because the
                // chooser covers the screen.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resuming starts a new timer from timeRemaining instead of restarting the old one, and it
        // is also what onStart triggers after the screen comes back.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Anunciar la reanudación por voz si está activada
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume phrase is spoken before the flags are cleared and the new timer
                    // starts.
                    String voice_next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voice_next);
                }



                // Reanudar la animación del GIF
                gifImageView.startAnimation();
                // Both flags must be cleared before start(), otherwise the new timer's first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;
                // Iniciar el nuevo CountDownTimer
                long remainingTime = timeRemaining; // Valor del último tiempo restante guardado
                if (countDownTimer != null) {
                    // Cancels whichever timer is still stored in case it is still running; the
                    // field is then replaced.
                    countDownTimer.cancel();
                }
                // Progress is still scaled by the full duration, so resuming at 30000 ms shows 50
                // rather than a full bar.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }else {
                            // Detener el contador si está pausado o cancelado
                            cancel();
                        }
                    }

                        @Override
                        public void onFinish() {
                            // Like the first timer, this finish path follows the "pito" and
                            // "voz" settings.
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());// PITIDO FINAL
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String voice_giro = ejercicioName;
                                ttsManager.initQueue(voice_giro);
                            }
                            progressBar.setProgress(0);

                            Intent i = new Intent(Pause_9.this, MainActivity9.class);// EJERCICIO
                            startActivity(i);
                            overridePendingTransition(0, 0);//SIN TRANSICION
                            finishAffinity();//SALIR CONTINUAR ENTRENANDO
                        }

                }.start();


            }
        });

        ImageView buttonPausar = findViewById(R.id.pausa);
        // Only the flag is set here; the running timer notices it within about 100 ms and cancels
        // itself, keeping timeRemaining.
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;


                // Anunciar la pausa por voz si está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String voice_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice_pause);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels on its next tick and onStop does
                // not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;
                // Anunciar el ejercicio anterior por voz si está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String voice_welcome = ejercicio0Name;
                    ttsManager.initQueue(voice_welcome);
                }

                // Goes back to MainActivity8 and closes only this activity with finish, not the
                // whole task.
                Intent i = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0,0);//SIN TRANSICION
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity9 directly, with no whistle,
        // closing only this activity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Anunciar el siguiente ejercicio por voz si está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String voice_welcome = ejercicioName;
                    ttsManager.initQueue(voice_welcome);
                }

                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0,0);//SIN TRANSICION

                finish();
            }
        });

    }

    /**
     * Every start restarts the GIF, even if a button had stopped it before the screen was left.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Iniciar la animación del GIF cuando la actividad se inicia
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener synchronously, so the remaining time resumes
            // and the resume phrase is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was running is marked for resuming; a screen already paused or
     * cancelled stays that way after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detener la animación del GIF cuando la actividad se detiene
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; it shows the exit dialog and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        // Mostrar el diálogo de confirmación
        DialogCerrarRutina confirmationDialog = new DialogCerrarRutina(Pause_9.this);
        // Pausar la animación del GIF
        gifImageView.stopAnimation();
        isPaused = true;


    }

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Called only for non-subscribers; DEVICE_ID is registered as a test device on the request,
     * and both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adTopBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adTopBanner);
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
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
