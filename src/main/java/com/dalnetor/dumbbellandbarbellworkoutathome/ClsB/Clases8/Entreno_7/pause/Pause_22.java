/*
 * Runs a 70-second rest countdown before a giant-set exercise, showing its GIF, title and a
 * circular progress bar, and opens MainActivity22 when the time runs out. A custom CountDownTimer
 * updates the display, while the shared flags isPaused and isCanceled let the buttons, the back
 * key and onStop halt it: once either flag is set, the running timer calls cancel() on its next
 * tick. The Continue button builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause and then resume by themselves when the screen is left while running.
 * Whistle and speech cues follow the default preferences "pito" and "voz", and a banner ad is
 * requested unless the monthly subscription flag in MyPrfDB is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set once in onCreate from string resources and literals; ejercicio0Name is the previous
     * exercise, spoken only by the left button, while ejercicioName is spoken before moving on to
     * MainActivity22.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds; it also scales the progress value, so changing it keeps
     * the bar's 0 to 100 range.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused marks a stop that Continue can undo; isCanceled marks a stop because the screen is
     * being left for good. Either one makes the timer cancel itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, so it stays 0 until the first tick; Continue
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart once it
     * has resumed it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. Subscription flags are kept in this named file, apart from the
        // default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String id) {
        // A missing key reads as false, so a user with no stored flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id,
                                              boolean value) {
        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        // set ejercicios Name
        ejercicio0Name = getResources().getString(R.string.man_m2_8);
        ejercicioName = getResources().getString(R.string.man_m2_6);
        // set ejercicios Desc
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
        // set ejercicios Gif
        ejercicioGif = "man_m2_6.gif";
        // set ejercicios Video
        ejercicioVideo = "OKmjt5j5oH4";

        // set texto titulo
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into a byte array for GifImageView; if the asset
            // cannot be opened, the exception is swallowed and the view is left without frames.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // set progreso
        ImageView ejer22 = findViewById(R.id.ejer22);
        // Tints this exercise's step icon red to mark the current position in the routine.
        ejer22.setImageResource(R.drawable.ic_ejercicios);
        ejer22.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // set imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        // fabinfoclases
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout fabinfoclase = (LinearLayout) findViewById(R.id.info);
        fabinfoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //parar gif
                gifImageView.stopAnimation();
                // Setting isPaused before leaving means onStop finds the countdown already paused
                // and does not set resumeOnStart, so on return the user must press Continue.
                isPaused = true;
                Intent intent = new Intent(Pause_22.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // AdBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome here: when it is true the banner is hidden,
        // otherwise an ad is requested.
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

        // set texto pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //Elegir la configuración de preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duracion cuenta regresiva
        String velocidadDgr = "70";
        // 70 seconds of rest before the exercise starts.
        duration = Integer.parseInt(velocidadDgr);

        // Progreso circular
        progressBar = findViewById(R.id.progressBar);
        // The circular bar is turned 180 degrees so that its fill starts from the opposite side.
        progressBar.setRotation(180);

        // texto de tiempo
        textView = findViewById(R.id.timer);

        // Usamos la clase TTSManager para facilitar el uso de TTS
        ttsManager = new TTSManager();
        //inicializar el texto en voz
        ttsManager.init(this);

        // Establece la cuenta atrás en milisegundos
        long millisInFuture = duration * 1000;
        // Stops the GIF and countdown before the giant-set info dialog appears; closing that
        // dialog does not restart the timer.
        ImageView fabinfo = findViewById(R.id.buttonInfoClases);
        fabinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // parar tiempo
                gifImageView.stopAnimation();
                isPaused = true;
                // Show giant set info dialog
                DialogInfoGiantSet pm = new DialogInfoGiantSet(Pause_22.this);
            }
        });

        // The second argument, 100, is the tick interval in milliseconds, so pausing takes effect
        // within about a tenth of a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer cannot be stopped directly from every path, so each tick checks the
                // flags and cancels itself instead of updating the screen.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 69,950 ms shows as "69".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 70 the divisor is 700: 70,000 ms gives 100, 35,000 ms gives 50
                    // and 699 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every tick so that Continue can resume from the exact point where
                    // the countdown stopped.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both settings default to true, so the whistle and the spoken name play unless
                // the user has turned them off.
                boolean pitoPrefs = sharedPref.getBoolean("pito", true);
                if (pitoPrefs) {
                    //inicializar el pito
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean vozPrefs = sharedPref.getBoolean("voz", true);
                if (vozPrefs) {
                    String vozText = ejercicioName;
                    ttsManager.initQueue(vozText);
                }

                // el tiempo del círculo
                progressBar.setProgress(0);

                // ir a las series y repeticiones
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the same task,
                // so Back from MainActivity22 does not lead back into this pause.
                finishAffinity();
            }
        }.start();

        //fabclose
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // parar tiempo
                DialogCerrarRutina pr = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //fab compartir
        ImageView fabShare = findViewById(R.id.buttonShare);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parar tiempo
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Boton continuar
        ImageView icontinuar = findViewById(R.id.continuar);
        icontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Says the "continue" phrase before restarting; onStart's automatic resume goes
                // through this same handler, so it says the phrase too.
                boolean vozPrefs = sharedPref.getBoolean("voz", true);
                if (vozPrefs) {
                    String vozText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozText);
                }

                // inicia el tiempo
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancels any timer still held in the field so that two timers never update
                    // the same views.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than from the full duration, so a pause at 40 s
                // resumes at 40 s.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        boolean pitoPrefs = sharedPref.getBoolean("pito", true);
                        if (pitoPrefs) {
                            //inicializar el pito
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String vozText = ejercicioName;
                            ttsManager.initQueue(vozText);
                        }

                        // el tiempo del círculo
                        progressBar.setProgress(0);

                        // ir a las series y repeticiones
                        Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Boton descanso
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // parar gif
                gifImageView.stopAnimation();
                // Only pauses; the GIF and countdown stay stopped until the Continue button is
                // pressed.
                isPaused = true;
                boolean vozPrefs = sharedPref.getBoolean("voz", true);
                if (vozPrefs) {
                    String vozText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozText);
                }

            }
        });
        // Boton-izquierdo
        ImageView left = findViewById(R.id.left);
        // It goes back to MainActivity21 and
        // announces ejercicio0Name.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled also keeps onStop from setting resumeOnStart while this screen is
                // closing.
                isCanceled = true; // Cancelar la cuenta atrás

                boolean vozPrefs = sharedPref.getBoolean("voz", true);
                if (vozPrefs) {
                    String vozText = ejercicio0Name;
                    ttsManager.initQueue(vozText);
                }


                // ir a las series y repeticiones
                Intent intent = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton-derecho
        ImageView right = findViewById(R.id.right);
        // It skips the rest of the pause and
        // opens MainActivity22 at once, but uses finish(), so earlier activities stay in the task.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Same as the left button: the countdown ends, and onStop will not schedule a
                // resume.
                isCanceled = true; // Cancelar la cuenta atrás
                boolean vozPrefs = sharedPref.getBoolean("voz", true);
                if (vozPrefs) {
                    String vozText = ejercicioName;
                    ttsManager.initQueue(vozText);
                }


                // ir a las series y repeticiones
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, so the GIF starts each time the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing the Continue handler, which restarts the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit-confirmation dialog and pauses the
        // countdown while the dialog is open.
        DialogCerrarRutina pr = new DialogCerrarRutina(this);
        // parar tiempo
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in the constructor itself, so creating an instance is enough
         * to display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until
                    // Continue is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes onStop skip the auto-resume; finish() only schedules
                    // closing, so the routine screen opened next still starts.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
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

    // AdBanner
    private void setUpBottomBanner() {
        // Show the banner on bottom of screen
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // The banner's resume, pause and destroy follow the activity lifecycle; the null checks
        // cover the case where the view lookup found nothing.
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
