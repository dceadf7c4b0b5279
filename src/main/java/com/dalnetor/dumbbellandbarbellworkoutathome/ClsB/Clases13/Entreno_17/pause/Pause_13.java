/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name, its
 * animated GIF, a progress bar and, for users without the monthly subscription flag, a bottom
 * banner ad. A timer ticking every 100 ms updates the seconds text, the progress bar and
 * timeRemaining; when it ends it may play a whistle and speak the exercise name, then opens
 * MainActivity13 and closes the whole task. The handlers share the isPaused and isCanceled flags:
 * setting either makes the running timer cancel itself, and the play button builds a fresh timer
 * from timeRemaining. onStop and onStart use resumeOnStart to pause the countdown while the screen
 * is hidden and resume it on return. The left and right arrows stop the countdown and jump to the
 * previous or next exercise screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that should halt the countdown; the running timer checks it on each
     * tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good (arrows or the exit dialog), so the timer stops and
     * onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick, in milliseconds; the play button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a timer that was running, so that onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    // Get Preference Object
    private SharedPreferences getPreferenceObject() {
        // Subscription flags are kept in this private file, separate from the default preferences
        // that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get Editor Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get Shared Preference Value of item Subscribe/unsubscribe
    public boolean getSubscribeItemValueFromPref(String PREF_KEY) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return pref.getBoolean(PREF_KEY, false);
    }

    // Save Shared Preference Value of item Subscribe/unsubscribe
    public void saveSubscribeItemValueToPref(String PREF_KEY, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(PREF_KEY, flag);
        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.commit();
    }

    // Declaro el ads
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Seteo los nombre del ejercicio antes de la pausa
        ejercicio0Name = getResources().getString(R.string.barra_m3_15);

        // Seteo los nombre del ejercicio
        ejercicioName = getResources().getString(R.string.man_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_4);
        ejercicioGif = "man_m3_4.gif";
        ejercicioVideo = "hsMqF-tBVyM";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Cargo el gif al layout
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Any IOException while opening or reading the asset is swallowed, so the screen still
            // opens with no animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Cargo imagenes a los layout
        ImageView trainings = (ImageView) findViewById(R.id.ejer13);
        trainings.setImageResource(R.drawable.ic_ejercicios);
        trainings.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Detecto el click y lanzo la actividad DetailActCls enviándole los valores del ejercicio a visualizar
        final String titulos = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown so it does not run out while the detail screen is shown; it
                // resumes only through the play button.
                isPaused = true;

                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulos);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Declaro las variables necesarias
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // check here if user already has the monthly subscription then remove ad view else load it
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

        // Holds the "pito" (whistle) and "voz" (voice) switches read below, both on by default
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String getTime= "60";

        // The rest length in seconds; the progress math below divides by duration * 10, so it must
        // not be zero.
        duration = Integer.parseInt(getTime);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Computed in int before widening; 60 * 1000 = 60000 ms fits easily.
        long millisInFuture = duration * 1000; // Convert duration from seconds to milliseconds

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built only for its side effect; its reference is not kept.
                DialogInfoClase9Entreno10 aji = new DialogInfoClase9Entreno10(Pause_13.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Other handlers stop the timer by setting isPaused or isCanceled. It then cancels
                // itself on its next tick, within 100 ms, and onFinish never runs.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows as 59 and the last second
                    // shows as 0.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Gives the percentage of the full rest left: with duration 60 the divisor is
                    // 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both switches are read when the timer finishes, so a setting changed during the
                // rest takes effect.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //The process of converting text to speech.call method in TTSManager
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //Reseting the progress bar
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others under it in the task, so
                // going back from the next exercise does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Muestro el dialogo
                DialogCerrarRutina aji =new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a store listing link built from this fixed package id, and pauses the
                // countdown while the chooser is open.
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //The process of converting text to speech.call method in TTSManager
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;

                // Resumes from the last tick seen before the pause. Like the first one, the timer
                // built here plays the whistle when it finishes only if "pito" is on.
                long millisInFuture = timeRemaining; // Get the remaining time from the timeRemaining variable
                long countDownInterval = 100;

                if (countDownTimer != null) {
                    // Cancels any previous timer, so no second countdown runs alongside the new
                    // one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // Divides by the full duration, not by the resumed length, so the bar
                            // continues from where it stopped rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //The process of converting text to speech.call method in TTSManager
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        //Reseting the progress bar
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same ending as the first timer: go to MainActivity13 and close the task.
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Also triggered indirectly by onStop; this handler is the one way to pause
                // without leaving the screen.
                isPaused = true;

                //The process of converting text to speech.call method in TTSManager
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled marks the countdown as ended so onStop, run as this activity goes
                // away, does not arrange a resume.
                isCanceled = true;

                //The process of converting text to speech.call method in TTSManager
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, since the left arrow returns to
                    // MainActivity12.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the timer's finishAffinity, so the activities under
                // this one in the task stay in place.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //The process of converting text to speech.call method in TTSManager
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the upcoming exercise, the same as when the countdown runs out.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start and on every return, restarting the GIF that onStop halted.
        Pause_13.this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play button's handler, which rebuilds the timer from
            // timeRemaining and also speaks its resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still live is halted and flagged for resume; one the user
        // already paused or ended is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled right away instead of waiting for the next tick, so the timer cannot
            // finish and launch the next screen while hidden.
            countDownTimer.cancel();
        }
        Pause_13.this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Muestro el dialogo
        DialogCerrarRutina aji =new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; the caller only needs to create
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Crear la vista usando el layout personalizado
            dialog.setCancelable(true);
            // A transparent window background, so only the custom layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Declarar los elementos de la vista creada
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Establecer los listener de cada elemento
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until play is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as ended before finishing, so onStop does not set
                    // resumeOnStart.
                    isCanceled =true;

                    // Cerrar la actividad
                    finish();

                    // Abrir otra actividad
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno17.class);
                    // Started from the application context after finish() was called, opening the
                    // workout's main screen.
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Finalmente mostrar el cuadro de dialogo
            dialog.show();
        }
    }

    // Load Ads
    private void setUpBottomBanner() {
        // Built with the DEVICE_ID constant registered as a test device, then loaded into the
        // banner.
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
        // The banner is null-checked in these lifecycle methods and only loaded when the monthly
        // subscription flag is off.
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
            // Destroys the banner when the activity is destroyed, whichever path closed the
            // screen.
            mBottomBanner.destroy();
        }
    }
}
