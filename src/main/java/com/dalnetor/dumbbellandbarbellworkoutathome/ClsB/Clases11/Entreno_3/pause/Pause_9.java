/*
 * Shows a 60-second rest screen before the next exercise, with the exercise title, a looping GIF
 * loaded from assets and buttons for info, share, pause, resume, previous, skip and close. A
 * CountDownTimer ticks every 100 ms to update the seconds text and progress bar. When it finishes,
 * it plays a whistle and speaks the exercise name if the "pito" and "voz" settings allow, then
 * opens MainActivity9. Pausing is cooperative: handlers set the shared isPaused or isCanceled
 * flags, and the running timer cancels itself on its next tick. Resuming builds a new timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to pause and resume around
 * backgrounding.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate before any timer callback or button can queue speech
     * through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds, fixed at 60; the progress formula divides by duration * 10, so it
     * must never be zero.
     */
    private int duration;
    /**
     * Set by every handler that should halt the countdown; a running timer checks it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Marks the screen as being left for good, so onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it is 0 until the first tick records a
     * value, and it seeds the resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop halts a running countdown, so onStart resumes it just for that case and
     * not after a manual pause.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; subscription flags live in this file, separate from the default
        // preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Returns false for any id never saved, so a user with no stored purchase sees ads.
     */
    public boolean getSubscribeItemValueFromPref (String subscribeId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeId, false);
    }

    public void saveSubscribeItemValueToPref (String subscribeId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeId, value);
        // commit writes synchronously and returns only after the flag is on disk.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous-exercise name and the current name come from the same string resource, so
        // both navigation buttons announce the same text.
        ejercicio0Name = getResources().getString(R.string.man_m1_5);
        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the exception
            // is swallowed and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView img = (ImageView) findViewById(R.id.ejer9);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClase = (ImageView) findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture the values for the detail
        // screen's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Halts the countdown while the detail screen is open; because the flag is already
                // set when onStop runs, the timer stays paused on return until continuar is
                // pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and when it is
        // false the ad loads whatever the biyearly and yearly flags hold.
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

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String contador = "60";
        duration = Integer.parseInt(contador);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

// 1. Initialize tts manager
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through this manager.
        ttsManager.init(this);

// 2. Set a countdown timer to 60 seconds
        long durationInMilli = duration * 1000; // value in milliseconds

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog object shows it; the countdown stays paused after it closes
                // until continuar is pressed.
                DialogInfoClase9Entreno1 alert = new DialogInfoClase9Entreno1(Pause_9.this);
            }
        });

        // Ticks every 100 ms over 60000 ms, so the seconds text and bar refresh ten times per
        // second.
        countDownTimer = new CountDownTimer(durationInMilli, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Stops the timer from inside its own callback, so pausing takes effect within
                    // one 100 ms tick and leaves timeRemaining at the last recorded value.
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows "59" and the last second shows
                    // "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    //To Make the Progress Count Down do this:
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both sound settings default to true when the keys were never stored.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vozeitor = sharedPref.getBoolean("voz", true);
                if (vozeitor) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task, so Back from the next exercise cannot return to this rest.
                finishAffinity();
            }
        }.start();

        //COMPARTIR BOTOMES
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog appears first and the flags are set afterwards; both run on the UI
                // thread, so no tick can slip between them.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way, and it stays paused after returning
                // from the chooser.
                isPaused = true;
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BOTON CONTINUAR POR SI QUEREMOS SKIPEAR EL PAUSA//
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean vozeitor = sharedPref.getBoolean("voz", true);
                if(vozeitor) {
                    String speechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechText);
                }

                // Start the gif again when the action next
                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks run; they must be cleared before
                // start, or the first tick would cancel it again.
                isPaused = false;
                isCanceled = false;
                // If no tick has recorded a value yet, this is 0 and the new timer starts with
                // nothing left to count.
                long remainingTime = timeRemaining; // value in milliseconds

                if (countDownTimer != null) {
                    // Cancels the old timer first, so two timers never update the same views or
                    // both open the next exercise.
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but the total is only what
                // remained, so the bar resumes from its last level.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            //To Make the Progress Count Down do this:
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speechText = ejercicioName;
                            ttsManager.initQueue(speechText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //BOTON PAUSE POR SI QUEREMOS PARAR EL ENTRENO NUESTRO POR ALGUN MOTIVO//
        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag stops the timer; timeRemaining keeps the value from the last tick,
                // and continuar picks it up.
                isPaused = true;
                boolean vozeitor = sharedPref.getBoolean("voz", true);
                if (vozeitor) {
                    String speechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }
            }
        });

        //BOTON LEFT PARA VOLVER EL EJERCICIO ANTERIOR//
        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled stops the timer and also keeps onStop from scheduling a
                // resume while this screen closes.
                isCanceled = true;
                boolean vozeitor = sharedPref.getBoolean("voz", true);
                if(vozeitor) {
                    String speechText = ejercicio0Name;
                    ttsManager.initQueue(speechText);
                }
                // Goes back to the previous exercise's screen; plain finish removes only this
                // activity, unlike the timer's finishAffinity.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON RIGHT PARA SKIPEAR EL EJERCICIO ACTUAL//
        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean vozeitor = sharedPref.getBoolean("voz", true);
                if(vozeitor) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }
                // Skips the rest and opens the same exercise the finished countdown would open.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start the gif again when the activity is in front
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses the resume logic, so the "continue" phrase is spoken as
            // well if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown is actually running, so a manual pause stays a manual pause
        // after the user leaves and returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the timer now instead of waiting for its next tick while
            // the activity is hidden.
            countDownTimer.cancel();
        }
        // Stop the gif if the activity is on the background or destroyed
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the close dialog instead of leaving, and pauses the
        // countdown meanwhile.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        AdRequest adRequestBanner =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mBottomBanner.loadAd(adRequestBanner);

        // The listener is attached after the load request and its callbacks do nothing.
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
            // Resumes the AdView with the activity; the null check covers a layout without the
            // banner view.
            mBottomBanner.resume();
        }
    }

    /** Called when the activity is paused. */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view alongside the activity so it does no refreshing while hidden.
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as a side effect of construction; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            //Creamos el Objeto Dialog
            final Dialog dialog = new Dialog(context);

            //Ocultamos la barra del titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //Hacemos el fondo transparente
            dialog.setCancelable(true);
            // getWindow is called after requestWindowFeature, which must run before the content
            // view is set.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Le indicamos que layout usar
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from arranging an automatic resume as the activity
                    // finishes and the list screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno3.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
