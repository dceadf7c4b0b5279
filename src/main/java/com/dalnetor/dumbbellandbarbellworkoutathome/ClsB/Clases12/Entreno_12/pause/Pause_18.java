/*
 * Shows a one-minute countdown before an exercise, with its looping GIF, title and description
 * links, and hands control to MainActivity18 when the countdown ends. onCreate wires every button
 * and starts a CountDownTimer whose ticks update a text counter and a progress bar. All controls
 * share the isPaused, isCanceled and timeRemaining fields: pausing only sets a flag, and the
 * running timer cancels itself on its next tick. Resuming, from the continue button or from
 * onStart after the screen was hidden, builds a fresh timer from the saved remaining milliseconds.
 * A banner ad is loaded only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, share and close actions; a running timer checks it on each tick and
     * cancels itself, so the countdown stops within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen, so that a pending tick cancels the timer
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running, so onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Pause length in seconds; it scales both the timer length and the progress arithmetic in
     * onTick.
     */
    private int duration;


    String ejercicio0Name, ejercicioName;
    String ejercicioGif, ejercicioDesc, ejercicioVideo;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    /**
     * Subscription flags are read from this private preferences file, not from the default
     * preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved subscription sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so rotation never recreates the activity and resets
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m6_7);
        ejercicioName = getResources().getString(R.string.man_m6_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);
        ejercicioGif = "man_m6_7.gif";
        ejercicioVideo = "AETP48Un85M";

        TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);


        // Obtén el GifImageView desde tu diseño
        gifImageView = findViewById(R.id.gifImageView);

        // Obtén la referencia al gif desde la carpeta "assets"
        try {
            // If the asset is missing, the IOException is swallowed and the view stays empty;
            // later startAnimation calls in onStart still run on it.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            // Establece el gif en el GifImageView
            gifImageView.setBytes(gifBytes);

            // Inicia la animación del gif
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Manejo de la excepción si no se encuentra el archivo
        }

        ImageView s0 = (ImageView) findViewById(R.id.ejer18);
        s0.setImageResource(R.drawable.ic_ejercicios);
        // The exercise icon is tinted red with SRC_IN, which keeps the icon's shape and replaces
        // its colours.
        s0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo9 = ejercicioName;
        final String desc9 = ejercicioDesc;
        final String gif9 = ejercicioGif;
        final String video9 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening details pauses the countdown, and because isPaused is already true when
                // onStop runs, the timer is not resumed automatically on return; the user must
                // press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                //Declaramos un flujo de datos
                Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                intent.putExtra("titulo", titulo9);
                intent.putExtra("desc", desc9);
                intent.putExtra("gif", gif9);
                intent.putExtra("video", video9);
                startActivity(intent);
            }
        });

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads: the biyearly and yearly checks
        // are reached only when monthly is already true and just hide the banner again.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración de la pausa en segundos
        String tiempo_total = "60";
        // "60" parses to 60 seconds, which gives a timer of 60 000 ms.
        duration = Integer.parseInt(tiempo_total);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS is initialised here, before the timer starts, because the finish and navigation
        // handlers queue utterances through this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Establece la duración actual del temporizador en milisegundos
        long timerDuration = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                // Like the info link, the help dialog only flags a pause, so the countdown stays
                // stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                //Abrir cuadro de diálogo
                new DialogInfoClase9Entreno4(Pause_18.this);

            }
        });

        // Ticks every 100 ms; each live tick records timeRemaining so that a later resume restarts
        // from the right point.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly; the first tick after the flag is set
                // cancels this instance instead.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60 000 ms gives 100 and 30 000 ms
                    // gives 50: progress runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // After cancel no further ticks or onFinish arrive, so a paused countdown
                    // never opens the next exercise.
                    cancel();
                }
            }

            public void onFinish() {
                // Reproduce un sonido al finalizar el temporizador

                if (sharedPref.getBoolean("pito", true)) {
                    // Both the whistle and the voice default to on when the settings keys are
                    // absent.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = ejercicioName;
                    ttsManager.initQueue(utterance);
                }

                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity18 does not return to this pause.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                //Cerrar cuadro de diálogo
                new DialogCerrarRutina(Pause_18.this);

                // The close dialog is shown first and the countdown is then flagged as paused;
                // dismissing the dialog leaves it paused.
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing also pauses without auto-resume, since onStop will see isPaused already
                // set.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String body = url;
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The "continue" phrase is spoken whenever voice is on, including when onStart
                // resumes by simulating this click.
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utterance);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanuda el temporizador con el tiempo restante
                long timerDuration = timeRemaining;
                // The old timer is cancelled before a new one is made, so two timers never tick
                // against the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer's tick and finish logic matches the first timer's, but it runs only
                // for the milliseconds saved in timeRemaining.
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, a resumed pause follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String utterance = ejercicioName;
                            ttsManager.initQueue(utterance);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause stops the GIF and sets the flag; the timer itself is cancelled on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utterance);
                }

            }
        });
        //left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the pending tick cancels the timer and onStop does
                // not mark it for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = ejercicio0Name;
                    ttsManager.initQueue(utterance);
                }

                // Left goes back to MainActivity17 and right goes forward to MainActivity18; both
                // use finish, so only this activity closes.
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = ejercicioName;
                    ttsManager.initQueue(utterance);
                }

                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }



    @Override
    protected void onStart() {
        super.onStart();

        // The GIF is restarted on every start because onStop always stops it.
        gifImageView.startAnimation();
        // Resuming goes through the continue button's handler, so it uses the same timer rebuild
        // and voice cue as a manual resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still live is marked for resuming; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops the timer at once instead of waiting for the next tick, so
            // onFinish cannot open the next screen while this one is hidden.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    // Método para detener la animación del gif cuando se presiona el botón de retroceso
    @Override
    public void onBackPressed() {
        //Cerrar cuadro de diálogo
        new DialogCerrarRutina(Pause_18.this);

        // Back never leaves directly: it opens the close dialog and pauses the countdown.
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Crear la clase
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown from the constructor, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {

            //crear el cuadro de diálogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed by back or an outside tap, which, like the
            // close button, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);//vincular el layout

            //llamar componentes del cuadro de diálogo
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //llamada al evento cerrar del cuadro de diálogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // isCanceled makes any tick still pending cancel the timer before the activity
                    // goes away.
                    isCanceled = true;

                    // finish is called before startActivity, and the activity that was just
                    // launched still opens normally.
                    finish(); // Cerrar la actividad actual
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class)); // Cargar la actividad Clase12ActivityEntreno12

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Continue only dismisses the dialog; the countdown resumes only when the
                    // screen's continue button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();//mostrar cuadro de diálogo
        }
    }

    private void setUpBottomBanner() {
        // The request adds DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null check covers a layout without the banner view; when it exists, the ad view
        // follows the activity's resume, pause and destroy.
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
