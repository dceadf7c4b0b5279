/*
 * Runs a 60-second rest screen between two workout steps. It shows the upcoming exercise's title
 * and animated GIF and counts down with a progress bar. When time runs out it can whistle and
 * speak the exercise name, then opens MainActivity16 and finishes the task's activities. Every
 * pause, info, share, close and navigation handler sets the shared flags isPaused and isCanceled,
 * and each timer's onTick checks them and cancels itself. Resuming builds a fresh timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to restart a countdown that was running
 * when the screen was hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    /**
     * ejercicio0Name is the previous step's name and is spoken only by the left button; the other
     * four fields describe the upcoming exercise and are sent to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //  CARGAR PREFERENCIAS SUBSCRIPCION
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the private (mode 0) preferences file that holds the subscription flags; it is looked
     * up again on every call rather than cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved flag is treated as
     * unsubscribed and gets the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        return getPreferenceObject().getBoolean(KEY, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored by the time this method returns.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(keyFlag, value).commit();
    }

    private GifImageView gifImageView;

    //TTSManager
    private TTSManager ttsManager = null;

    //voz-pitido
    private SharedPreferences sharedPref;

    //Reloj cuenta regresiva
    private boolean isPaused = false;
    /**
     * The buttons that pause or leave set isPaused or isCanceled, and the next onTick (at most 100
     * ms later) cancels the running timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set, so it keeps the
     * value at the moment of pausing; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and read and cleared once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; also the base of the progress scaling in onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    //Publicidad
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Para fijar el modo vertical
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name of the previous exercise, used only as the spoken cue when going back.
        ejercicio0Name = getResources().getString(R.string.man_m2_3);

        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";

        //ACTIVIDAD DETALLE
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and given to the view as bytes; if opening or
        // reading fails the exception is swallowed and the screen runs with no animation.
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer16 = findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        //ACTIVIDAD DETALLE variables
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalgif = ejercicioGif;
        final String finalvideo = ejercicioVideo;

        //open details activity
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //gif
                gifImageView.stopAnimation();
                //reloj
                isPaused = true;

                // The handler pauses before opening the detail screen, and onStop then leaves
                // resumeOnStart false because isPaused is already true, so on return the countdown
                // stays stopped until continuar is tapped.
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalgif);
                intent.putExtra("video", finalvideo);
                startActivity(intent);
            }
        });

        //Publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner hides whenever the stored monthlyId flag is true, and the nested checks only
        // set the same visibility again; when that flag is false, an ad request is loaded instead.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //voz-pitido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Relog cuenta regresiva
        duration = Integer.parseInt("60");
        // The rotation flips the bar so it drains from the opposite end as progress falls toward
        // 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager must be initialised here, before any timer callback or button handler
        // queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60,000 ms, computed in int and then widened to long.
        long millisInFuture = duration * 1000;

        //OPEN DIALOG INFO
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //gif
                gifImageView.stopAnimation();
                //reloj
                isPaused = true;

                new DialogInfoClase9Entreno9(Pause_16.this);
            }
        });

        //RELOJ
        countDownTimer = new CountDownTimer(millisInFuture, 100) {  // adjust the milli seconds here
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks arrive every 100 ms; once either flag is set, the tick cancels the timer
                // and leaves timeRemaining and the display at their last running values.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, so 59,950 ms left displays as 59.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Scales the remaining time to 0–100 of the full rest: with 45,000 ms left,
                    // 45000 / (60 * 10) = 75, and integer division truncates any remainder.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the settings were never saved; a whistle and the
                // upcoming exercise's name mark the end of the rest.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);

                //go to next workout
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, unlike
                // the skip button's finish(), so back from MainActivity16 does not lead here.
                finishAffinity();
            }
        }.start();

        //CERRAR RUTINA
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides whether to leave; meanwhile the GIF and countdown are
                // stopped, and dismissing it leaves them stopped.
                new Pause_16.DialogCerrarRutina(Pause_16.this);

                //gif
                gifImageView.stopAnimation();
                //reloj
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //gif
                gifImageView.stopAnimation();
                //reloj
                isPaused = true;

                // The share chooser covers the screen, so the rest is paused first and stays
                // paused after the chooser closes.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //OR Reloj-continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume cue is spoken whenever voice is on, even if the countdown was already
                // running when tapped.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                //continuar gif
                gifImageView.startAnimation();

                //reloj
                isPaused = false;
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them set and cancel it at once.
                isCanceled = false;

                // Restarts from the last recorded time, so a rest paused with 32,400 ms left gets
                // a new 32,400 ms timer; the old timer is cancelled first so only the new one
                // updates the display.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {  // adjust the milli seconds here
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);

                        //go to next workout
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //OR Reloj-play y pause
        ImageView playPause = findViewById(R.id.pausa);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //gif
                gifImageView.stopAnimation();
                //reloj
                isPaused = true;
                // Only pauses and announces it; restarting always goes through the continuar
                // handler.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        //OR Reloj-izquierda
        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick, so its onFinish
                // does not open MainActivity16 after this screen has gone back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                // Returns to the previous exercise screen; finish() removes only this activity.
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //OR Reloj-derecha
        ImageView skip = findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping also stops the timer first, then jumps straight to the next exercise
                // with the same voice cue the timer's finish would give.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including after onStop stopped
        // it.
        gifImageView.startAnimation();
        // Replays the continuar handler, so a countdown interrupted by onStop restarts from
        // timeRemaining with the same voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is remembered; one the user already paused
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave directly; it opens the close dialog and pauses, the same as the close
     * button.
     */
    @Override
    public void onBackPressed() {
        //CERRAR RUTINA
        new DialogCerrarRutina(this);

        //gif
        gifImageView.stopAnimation();
        //reloj
        isPaused = true;
    }
    //DIALOGBOX PARA CERRAR EL ENTRENAMIENTO
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown right away from the constructor, and callers do not keep
         * the instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it; like the X and continuar
            // buttons, that leaves the countdown paused until continuar on the main screen is
            // tapped.
            dialog2.setCancelable(true);
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog2.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog2.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog2.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any still-pending timer tick from carrying on, and the
                    // routine overview screen is opened in place of this one.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno16.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

    //Publicidad
    private void setUpBottomBanner() {
        // The request registers the test device id, and the listener's callbacks do nothing, so
        // loading results have no effect on this screen.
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
        super.onResume();
        // Banner lifecycle calls are forwarded so the ad pauses and resumes with the screen and is
        // released when it is destroyed.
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
