/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title, looping GIF
 * and a 35-second countdown with a progress bar and seconds text, plus a bottom banner ad unless a
 * monthly subscription flag is stored. Two CountDownTimer instances share isPaused, isCanceled and
 * timeRemaining. Pausing sets a flag that makes the running timer cancel itself on its next tick,
 * and continuing builds a fresh timer from the last saved remaining time. When the countdown ends,
 * or the right arrow is tapped, the screen opens Pause_13; the left arrow opens Pause_12, and the
 * close dialog returns to Clase13ActivityEntreno22. Spoken cues go through TTSManager and depend
 * on the "voz" preference.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts;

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
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; ejercicioName and ejercicioNext are also appended to
     * spoken messages when leaving the screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * isPaused stops the countdown at its next tick without leaving the screen; isCanceled is also
     * set when the screen is being left, so no timer keeps updating views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button uses it as
     * the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can tell a countdown stopped
     * by the system from one the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this private file (mode 0), separate from the default preferences
     * that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB"; // Preference file name
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Check if user/admin had subscribed
    public boolean getSubscribeItemValueFromPref(String KEY) {
        // A key that has never been saved reads as false, so such a user is treated as not
        // subscribed and sees ads.
        return getPreferenceObject().getBoolean(KEY, false);
    }
    // Store whether the given subscription item is active
    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }
    //Banner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen in portrait regardless of how the device is held.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        this.ejercicioName = getResources().getString(R.string.man_m1_20);
        this.ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        this.ejercicioGif = "man_m1_20.gif";
        this.ejercicioVideo = "P_jkzJaUPWI";
        this.ejercicioNext = getResources().getString(R.string.man_m8_1);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView)findViewById(R.id.titulo)).setText(this.ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset can't be
            // opened, the exception is swallowed and the view stays empty while the countdown
            // still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies that the info click listener captures and passes as extras.
        final String titu = this.ejercicioName;
        final String des = this.ejercicioDesc;
        final String g = this.ejercicioGif;
        final String v = this.ejercicioVideo;

        // Aqui pon la imagen que acompaña a cada ejercicio
        ((ImageView)findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(
                new View.OnClickListener() {
            // Pauses the countdown before opening the detail screen; it stays paused on return
            // until the user taps continue.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity12.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Default shared preferences; "voz" enables spoken cues and "pito" enables the whistle,
        // and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, kept as text and parsed, so duration becomes 35 and the
        // first timer runs 35000 ms.
        String timerPref = "35";
        duration = Integer.parseInt(timerPref);

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Opening the info dialog pauses the countdown; it resumes only through
                        // the continue button.
                        new DialogInfoClase9Entreno5(MainActivity12.this);
                    }
                });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Compruebe si el usuario / administrador tenía suscripción mensual
        // Si es así, desactive la función de mostrar publicidad intertitial / pancarta
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Here is some functionality if have already subscribed monthly
            mBottomBanner.setVisibility(View.GONE);

            // Si además tenía una suscripción bienal
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Here is some functionality if have already subscribed biyearly
                mBottomBanner.setVisibility(View.GONE);

                // Si además tenía una suscripción anual
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Here is some functionality if have already subscribed yearly
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else { // si el usuario / administrador NO SE SUSCRIBIÓ ... SE VISUALIZARÁN ADS
            setUpBottomBanner();
        }

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes by replacing the timer rather than restarting the old one, whose ticks
                // stopped once it cancelled itself.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                long millisInFuture = timeRemaining;

                // Cancels any earlier timer first, so two timers never tick and write
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the progress bar and remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining milliseconds to a 0–100 scale: dividing by
                            // duration*10 (350) turns 35000 ms into 100 and 17500 ms into 50,
                            // while the text shows 17500/1000 = 17 seconds.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update the timeRemaining field to the current value of millisUntilFinished
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if the paused field is set to true or the canceled field is set to true
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Start the timer
                countDownTimer.start();

                // Speak the resume message
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, which runs before any click
                    // can reach this listener.
                    ttsManager.initQueue(spokenText);
                }
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spokenText);
                }
                // The flag is read by the running timer, which cancels at its next tick (at most
                // about 100 ms later) and leaves timeRemaining for the continue button.
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PRIMERO coloque las variables para detener los temporizadores
                isPaused = true;
                // Both flags are set before navigating, so a tick that arrives before finish()
                // completes cancels the timer instead of updating views.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise shown on this screen, so going back names this
                    // exercise rather than the next one.
                    String spokenText = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(spokenText);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, and finish() removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PRIMERO coloque las variables para detener los temporizadores
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Uses the same next-exercise text and Pause_13 target as onCountdownFinish,
                    // so skipping ahead behaves like finishing the countdown.
                    String spokenText = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(spokenText);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open.
                new MainActivity12.DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // A plain-text ACTION_SEND through a chooser lets the user pick the
                        // sharing app; the countdown is paused first.
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");

                        // Add data to the intent, the receiving app will decide
                        // what to do with it.
                        share.putExtra(Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(share, "Share with"));
                    }
                });

        // Inicializar la barra de progreso y el campo de texto
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        // Both views must be assigned before the timer below starts, because its ticks write to
        // them.
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicializar el temporizador
        long millisInFuture = duration * 1000;
        // The first timer runs the full duration; its tick and finish handlers work the same way
        // as the one the continue button builds.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the progress bar and remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si el campo paused está configurado en true o el campo cancela en true
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Iniciar el trabajo
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation. A countdown paused by onStop resumes; one the user
        // paused stays paused.
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only the GIF starts; after a system stop,
        // a programmatic click resumes the countdown from timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for automatic resume; one already
        // paused by the user stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving, and pauses the countdown
        // meanwhile.
        new MainActivity12.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is all a caller
     * does; the object itself keeps nothing.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by tapping outside or pressing back, which
            // leaves the countdown paused like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imgbtnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imgbtnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the countdown cancelled so it does not run onCountdownFinish and open
                    // a pause screen after the routine screen is shown.
                    isCanceled = true;
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno22.class);
                    startActivity(i);

                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the continue button
                    // on the screen is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared end of both timers: it zeroes the bar, optionally whistles and announces the next
     * exercise, then replaces this screen with Pause_13.
     */
    private void onCountdownFinish() {
        // update the UI to show that the exercise is completed
        progressBar.setProgress(0);
        // play a sound to indicate that the exercise is completed
        if(sharedPref.getBoolean("pito", true)) {
            // Controlled by the "pito" preference, which is on unless set to false.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Speak the pause message
        if(sharedPref.getBoolean("voz", true)) {
            String spokenText = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(spokenText);
        }
        // Go to the next pause screen
        Intent intent = new Intent(this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Runs only for users without the monthly flag; the request is built with DEVICE_ID registered
     * as a test device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd and its callbacks do nothing, so loading has no effect
        // on the rest of the screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    // Resume and run advertising
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a call that comes before onCreate has found the banner view; for
        // subscribers the view exists but only hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause to prevent wasting unnecessary resources
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the AdView while the screen is not in front stops its ad work until
            // onResume.
            mBottomBanner.pause();
        }
    }

    // Destroy banner if exists
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the AdView when the activity is destroyed, including after every finish()
            // call above.
            mBottomBanner.destroy();
        }
    }

}
