/*
 * Shows a fixed ten-second rest screen between the exercise screens MainActivity22 and
 * MainActivity23 of a workout level. The screen shows the next exercise's name and gif, and a
 * CountDownTimer updates a text view and progress bar every 100 ms. When the timer ends it
 * whistles, speaks the exercise name, opens MainActivity23 and closes the task. Every interrupting
 * control (pause, info, share, close, back) only sets isPaused, which makes the timer cancel
 * itself on its next tick. The continue button, also triggered from onStart after onStop, replaces
 * the timer with a new one started from timeRemaining. A banner ad is loaded unless a stored
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    /**
     * The five strings are set in onCreate from resources and literals. ejercicioName is both the
     * title and the text spoken when the rest ends or is skipped. ejercicio0Name is spoken only
     * when going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * isPaused makes the running timer cancel itself on its next tick. isCanceled marks that the
     * screen is being left, so onStop does not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran. It stays 0 until the first tick and is the
     * starting length of the timer the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so that onStart can restart it from
     * timeRemaining.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags are read from this private file, kept apart from the default preferences
     * that hold the whistle and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name = getResources().getString(R.string.man_m1_16);
        ejercicioName = getResources().getString(R.string.man_m1_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_21);
        ejercicioGif = "man_m1_21.gif";
        ejercicioVideo = "HOXAjee0ASw";
        // These final copies let the anonymous click listener below capture the exercise details.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        // Inicia la animacion de los gif
        gifImageView = findViewById(R.id.gifImageView);

        // The gif asset is read whole into memory before animating. On an IOException the view
        // gets no bytes and the screen carries on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer23 = findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        LinearLayout inforect = findViewById(R.id.info);
        inforect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details screen only pauses the countdown. It resumes only through
                // the continue button or the onStart path.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Hide the banner for any active subscription
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // all three are false or unset.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Gets the shared preference object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed rest time in seconds
        String timerVal = "10";
        // duration is in seconds. It sets the timer length and also the divisor of the progress
        // formula.
        duration = Integer.parseInt(timerVal);

        progressBar = findViewById(R.id.progressBar);
        // Rotate the progress bar
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicia el texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this gives 10,000 ms. The product is computed in int and then widened
        // to long.
        long durationMillis = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown and nothing here resumes it; continue must
                // be pressed.
                new DialogInfoGiantSet(Pause_23.this);
            }
        });

        // Ticks every 100 ms. A pause is noticed on the next tick, which cancels this timer for
        // good; only a new timer from the continue button can go on.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the timer text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on ticks that were not cancelled, so after a pause it holds the
                    // value from the tick before the pause.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name each play only when their switch is on, before
                // the next exercise opens.
                if (sharedPref.getBoolean("pito", true)) {
                    // Pitidito
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Leer nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String leer = ejercicioName;
                    ttsManager.initQueue(leer);
                }
                // When the timer is finished, reset the progress bar
                progressBar.setProgress(0);
                // Start our new activity
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so backing
                // out of MainActivity23 does not land on this rest screen.
                finishAffinity();
            }
        };
        // Start the timer
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog pauses the countdown. Dismissing it leaves the countdown paused
                // until continue is pressed.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the rest so it does not run out while the chooser is open.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leer Continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String leer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(leer);
                }
                // Both flags are cleared before the new timer exists. Otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Crea otro countDownTime con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps a single timer driving the views and calling
                    // onFinish.
                    countDownTimer.cancel();
                }
                // Starts from the remembered time, for example 6,300 ms. Since progress still
                // divides by the full duration, the bar continues from 63 instead of refilling.
                // Pressing continue while the countdown is running also restarts it from the last
                // tick's value.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualiza el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualiza el progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end-of-rest steps as the first timer: optional whistle and voice, reset
                    // bar, open MainActivity23, close the task.
                    @Override
                    public void onFinish() {
                        // Leer nombre del ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            // Pitidito
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String leer = ejercicioName;
                            ttsManager.initQueue(leer);
                        }
                        // When the timer is finished, reset the progress bar
                        progressBar.setProgress(0);
                        // Start our new activity
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                // Inicia el nuevo CountDownTimer
                countDownTimer.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag. The timer stops on its next tick, so up to 100 ms may
                // pass before it does.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String leer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(leer);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop, which runs as this screen
                // leaves, does not arrange a resume.
                isPaused = true;
                isCanceled = true;
                // Leer nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String leer = ejercicio0Name;
                    ttsManager.initQueue(leer);
                }
                // Start our new activity
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the rest
                // runs out.
                finish();
            }
        });

        ImageView saltar = findViewById(R.id.right);
        saltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping sets the same flags as going back, so the countdown stops and onStop
                // sets no resume before MainActivity23 opens.
                isPaused = true;
                isCanceled = true;
                // Leer nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String leer = ejercicioName;
                    ttsManager.initQueue(leer);
                }
                // Start our new activity
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    // Inicia la animacion
    @Override
    protected void onStart() {
        super.onStart();
        // The first onStart after onCreate only restarts the animation because resumeOnStart is
        // false. Later ones resume an interrupted countdown through the continue listener, which
        // also speaks the continue text when voice is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    // Pausa la animacion
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. A countdown the user
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // Cuadro de dialogo para cerrar rutina
    private class DialogCerrarRutina {
        /**
         * The constructor both builds and shows the dialog. Callers keep no reference to the
         * object.
         */
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it or pressing back dismisses it like the close and
            // continue buttons. All of these leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set so the coming onStop sets no resume. Then this screen
                    // closes and the level's class list opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. Both listener callbacks are empty, so
        // loading and closing the ad change nothing here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner is resumed, paused and destroyed along with the activity. The null checks
        // cover a layout whose lookup found no banner view.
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
