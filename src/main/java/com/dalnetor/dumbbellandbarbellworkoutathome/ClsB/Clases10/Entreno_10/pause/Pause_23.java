/*
 * Counts down a 60-second break before an exercise, showing that exercise's title, description
 * text and an animated GIF read from assets, then opens the next screen when time runs out. A
 * custom CountDownTimer ticks every 100 ms, updating a text countdown and a progress bar, while
 * the isPaused and isCanceled fields let every button and lifecycle callback stop it. Each tick
 * cancels the timer once either flag is set. Resuming always replaces the timer with a new one
 * started from the last remaining time. Whistle and spoken cues depend on default preferences, and
 * the bottom ad depends on a stored subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences used for sound and voice options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Shared by both timer instances and all click handlers; a tick that sees it set cancels the
     * running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through previous, next or exit, so any pending tick cancels the
     * timer instead of updating views.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    /**
     * Last remaining time seen by a running tick, in milliseconds; it is the starting value for
     * the timer built on resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart can restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is only spoken by the previous button; here it is loaded from the same string
     * as ejercicioName.
     */
    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Mode 0 is Context.MODE_PRIVATE.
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
     * commit writes synchronously and returns only after the write finishes.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // informacion de los ejercicios

        ejercicio0Name = getResources().getString(R.string.barra_m9_5);
        // The same name feeds the title, the detail screen and the spoken cue at the end of the
        // countdown.
        ejercicioName = getResources().getString(R.string.barra_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_5);
        ejercicioGif = "barra_m9_5.gif";
        ejercicioVideo = "pSS4m5o-L2o";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            AssetManager assetManager = getAssets();
            inputStream = assetManager.open(ejercicioGif);
            // The whole GIF is read into memory; if the asset cannot be opened or read, the empty
            // catch leaves the view without an animation and setup continues.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) { }

        ImageView sets = (ImageView) findViewById(R.id.ejer23);
        sets.setImageResource(R.drawable.ic_ejercicios);
        sets.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        LinearLayout layout = findViewById(R.id.info);
        // Copied into final locals so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        // Opening the detail screen sets isPaused, so the next tick cancels the countdown until
        // the resume button is pressed.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_23.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is hidden; the nested checks set the
        // same GONE visibility, and every other case loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();// define bottom banner
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) options; both are
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60 seconds; duration also scales the progress value in every tick.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it visibly drains in the opposite direction as
        // the time falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms for the first timer.
        final long millisInFuture = duration * 1000;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(Pause_23.this);
            }
        });

        // With a 100 ms interval the text updates about ten times a second; the shown seconds
        // truncate, so 59950 ms displays as 59.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    //countdown & progress in synch
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // duration * 10 is 600, so the value runs from 100 at 60000 ms down to 0; for
                    // example 30000 / 600 = 50.
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo del temporizador cada vez que tiene un tic.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here leaves timeRemaining at the last running tick, which the
                    // resume button restarts from.
                    cancel(); // Detiene el temporizador si se cancela el temporizador.
                }
            }

            @Override
            public void onFinish() {
                // Finishing plays the whistle and speaks the exercise name before moving on, each
                // only when its preference is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName; // Utilizar el nombre del ejercicio directamente
                    ttsManager.initQueue(ejercicio);}
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the same
                // task that share its affinity, so back navigation does not return to this break.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself in its constructor; the countdown stays paused even if
                // the dialog is dismissed.
                DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The shared text is a plain-text store page prefix followed by the app's package
                // name.
                String sAux = "https://play.google.com/store/apps/details?id=";
                sAux = sAux + "com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer from the last saved remaining time, after the
                // earlier one is cancelled.
                long savedTimeRemaining = timeRemaining;

                // The old timer is cancelled first so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time, not from duration, so a break paused at
                // 25000 ms resumes at 25000 ms while the progress still divides by 600.
                countDownTimer = new CountDownTimer(savedTimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //countdown and progress in sync
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Same scaling as the first timer, so the bar continues from where it
                            // stopped.
                            progressBar.setProgress(progress);

                            // Actualiza el tiempo del temporizador cada vez que tiene un tic.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Detiene el temporizador si se cancela el temporizador.
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same finishing sequence as the first timer: optional whistle and voice,
                        // progress reset, next screen, then the task's stack is closed.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the flag and animation change here; the running timer is cancelled on its
                // next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the timer cancels itself on its next tick after this
                // activity is gone.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown by going straight to the screen that onFinish
                // would open.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // performClick runs the resume handler, which restarts the timer from timeRemaining and,
        // with voice on, speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for restart; a countdown the user already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the exit
        // dialog.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog from its constructor; the instance itself is not kept
     * by callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // removing the default title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            // Setting the view of the dialog to our custom layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the break stays paused until the resume
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops any pending tick before the workout overview activity
                    // opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            Clase10ActivityEntreno10.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // banner for bottom
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        // The request is built with a registered test device identifier.
        mBottomBanner.loadAd(adRequest1);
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
        // Forwards the activity's lifecycle to the banner so it can pause, resume and release its
        // resources along with the screen.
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
