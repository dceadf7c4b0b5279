/*
 * Runs a ten-second "get ready" countdown before the next exercise of a workout sequence, showing
 * that exercise's title and asset GIF and, for users without the monthly subscription flag, a
 * bottom ad banner. One custom CountDownTimer at a time updates the seconds text and progress bar.
 * On finish it plays a whistle and/or speaks the exercise name, then opens MainActivity3. Pause,
 * info, share, close and back only set isPaused, so the running timer cancels itself on its next
 * tick. The continue button builds a new timer from the saved timeRemaining, and onStop/onStart
 * use the same flag-and-continue path to suspend and resume.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Read by every onTick; setting it does not stop the timer at once, the next tick sees it and
     * calls cancel() without updating the display or timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (skip left/right or the exit dialog) so a timer that is still
     * ticking cancels itself; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count a live tick reported; continue restarts from here, so a pause at
     * 6,400 ms resumes with a 6,400 ms timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private int duration;

    String ejercicioName, ejercicioGif, ejercicioDesc,ejercicio0Name,ejercicioVideo;

    /**
     * Subscription flags live in the private (mode 0) file PREF_FILE, separate from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously; its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks this screen to portrait.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(orientation);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is spoken when skipping back; ejercicioName is the upcoming exercise,
        // spoken on finish or skip forward.
        ejercicio0Name=getResources().getString(R.string.man_m3_7);
        ejercicioName=getResources().getString(R.string.man_m3_22);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m3_22);
        ejercicioGif="man_m3_22.gif";
        ejercicioVideo="N2RsY3175lM";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before being handed to the view; an IOException is
        // swallowed, leaving the view without an animation while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final copies captured by the info listener, holding the values as they are at this
        // point.
        final String title1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1=ejercicioGif;
        final String video1=ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first; because isPaused is already true,
        // onStop will not mark it for auto-resume, so the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // pausar el gif
            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(Pause_3.this, DetailActCls.class);
            intent.putExtra("titulo", title1);
            intent.putExtra("desc", desc1);
            intent.putExtra("gif", gif1);
            intent.putExtra("video", video1);
            startActivity(intent);
        }});

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides: when true the banner is hidden (the nested checks set the
        // same GONE state), otherwise an ad is requested.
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

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // cargar las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; every progress calculation below divides by duration * 10,
        // so it must stay non-zero.
        duration = Integer.parseInt("10");

        // vista Progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Girar el progreso
        progressBar.setRotation(180f);

        // ver el texto
        textView = (TextView) findViewById(R.id.timer);

        // Must be initialised before any initQueue call in the listeners or timer callbacks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 s becomes 10,000 ms.
        long timeToRun = duration * 1000; // Convert to milliseconds

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // pausar el gif
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(Pause_3.this);
            }
        });

        // The same callback logic is repeated in the timer that continue creates; changes to one
        // belong in both.
        countDownTimer = new CountDownTimer(timeToRun, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds: 7,300 ms left displays "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Construir el progreso global
                    int value = (int) (millisUntilFinished / (duration * 10));
                    // Actualizar el progreso
                    progressBar.setProgress(value);
                    // # Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only if the timer ran out without being cancelled by a flag.
            public void onFinish() {
                // reproducir sonido pitido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // llamar al evento de idioma TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }

                // reiniciar el progreso
                progressBar.setProgress(0);

                // Cambiando de actividad
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, unlike the
                // skip buttons, which only call finish().
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mostrar el cuadro de dialogo Cerrar rutina
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);

                // pausar gifImageView
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // pausar gifImageView
                gifImageView.stopAnimation();
                // As with the info screen, the flag set here means returning from the share
                // chooser leaves the countdown paused.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar=(ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // llamar al evento TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken as a cue that the countdown is resuming; it also plays when onStart
                    // triggers this listener.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Recupera el tiempo guardado para reiniciar el timer
                long startTime = timeRemaining;

                // Reinicia el timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder but still scales progress against the full
                // duration, so resuming at 6,400 ms puts the bar back at 64.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Salir del timer si isPaused o isCanceled es verdadero
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int) (millisUntilFinished / (duration * 10)); // Construir el progreso global
                            progressBar.setProgress(value); // Actualizar el progreso
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        }
                    }
                    public void onFinish() { // Próximo ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa=(ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // pausar el gif
                gifImageView.stopAnimation();
                // The timer stops on its next tick; timeRemaining keeps the last value seen for
                // continue.
                isPaused = true;

                // llamar al evento TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left=(ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the timer, which may still deliver a tick after finish(),
                // cancels itself instead of calling onFinish.
                isPaused = true;
                isCanceled = true;

                // llamar al evento TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise before returning to MainActivity2.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right=(ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skipping forward goes to the same MainActivity3 as a natural finish, but without
                // the whistle.
                isPaused = true;
                isCanceled = true;

                // llamar al evento TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Exit confirmation; close and continue only dismiss it and leave isPaused set, so the
     * countdown stays stopped until the continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialoglogin = new Dialog(context);
            dialoglogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a tap outside also dismisses it, with the same paused
            // result.
            dialoglogin.setCancelable(true);
            dialoglogin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialoglogin.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialoglogin.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialoglogin.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialoglogin.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialoglogin.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Lets a timer that is still live cancel itself after the activity finishes.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialoglogin.dismiss();
                }
            });
            dialoglogin.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every start even if the countdown is paused; a countdown
        // that onStop paused is resumed here through continue.
        gifImageView.startAnimation();
        // False on the first start, so the initial countdown is not restarted; later it replays
        // the continue listener, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended and marked for resume; one the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Mostrar el cuadro de dialogo Cerrar rutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
        // pausar gifImageView
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner's pause, resume and destroy follow the activity lifecycle; the null check covers
     * a layout without the banner view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
