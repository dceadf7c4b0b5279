/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * description and looping GIF, then moves to the exercise screen when time runs out. A
 * CountDownTimer ticks every 100 ms and updates the seconds label, the progress bar and
 * timeRemaining. The pause, info, share, close and back actions set isPaused, and the next tick
 * sees the flag and cancels the timer. "Continue" starts a new timer from timeRemaining. onStop
 * and onStart use resumeOnStart to halt a running countdown while the screen is hidden and resume
 * it on return, and the arrows set isCanceled before moving to the previous or next exercise
 * screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding the subscription flags. It is separate from the
     * default preferences that hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every banner AdRequest built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo describe the exercise that
     * follows this rest. ejercicio0Name is announced only when the left arrow goes back to the
     * previous exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. It is also the divisor base that turns remaining milliseconds into a
     * 0–100 progress value.
     */
    private int duration;
    /**
     * Set by every action that should halt the countdown. The timer is never stopped directly by
     * those actions; its next onTick sees the flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Like isPaused, but set only when leaving the screen (arrows, exit dialog), so onStop will
     * not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds that a tick recorded while running. "Continue" restarts
     * from it, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown. onStart then consumes it to restart
     * the timer.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Locking to portrait keeps rotation from recreating the activity and starting a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_17);

        ejercicioName = getResources().getString(R.string.man_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_11);
        ejercicioGif = "man_m3_11.gif";
        ejercicioVideo = "HzSHOATeY6s";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array and handed to the GIF view. If it cannot be
        // opened, the screen continues without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicioDrawable = (ImageView) findViewById(R.id.ejer19);

        ejercicioDrawable.setImageResource(R.drawable.ic_ejercicios);
        ejercicioDrawable.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies are captured by the info listener below and passed as extras to the detail
        // screen.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /** Gif Stop*/
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. Because isPaused is now true,
                // onStop will not set resumeOnStart, so the user must press "continue" on return.
                isPaused = true;
                Intent intent = new Intent(Pause_19.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /**
         * Buscamos el id del bottonBanner y lo añadimos
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides. When it is true the banner is hidden whatever the nested
        // checks find; when it is false an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read the preference stored value
        // PreferenceManager is a class which handles operations related
        // preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        String pauseDurationFromPreferences = "60";

        // The duration comes from this fixed string, so it is always 60 seconds.
        duration = Integer
                .parseInt(pauseDurationFromPreferences);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains in the opposite direction as the
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // 60 × 1000 = 60000 ms of rest.
        long time = duration * 1000;

        /** Asistente de Voz */
        ttsManager = new TTSManager();
        // The speech engine is initialised once here and reused for every announcement on this
        // screen.
        ttsManager.init(this);

        ImageView infoDialog = (ImageView) findViewById(R.id.buttonInfoClases);
        infoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno3(Pause_19.this);
            }
        });

        // The 100 ms interval keeps the bar smooth, while the label changes only once per second.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long untilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(untilFinished / 1000));
                    // The result is the percent of time left. At 60000 ms, 60000 / 600 = 100; at
                    // 30000 ms it is 50; near the end it is 0.
                    int progress = (int) (untilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = untilFinished;
                } else {
                    // Pausing works by letting the timer cancel itself on the first tick after a
                    // flag is set.
                    this.cancel();

                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name of the next exercise each play only if their
                // switch is on.
                if (sharedPref
                        .getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_19.this.getApplicationContext());
                }
                if (sharedPref
                        .getBoolean("voz", true)) {
                    String especialidades = ejercicioName;
                    ttsManager.initQueue(especialidades);
                }
                // Set the Progress Bar to 0
                progressBar.setProgress(0);

                Intent e = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(e);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and those below it in the task that share
                // its affinity, so back from the exercise screen does not return to this rest.
                finishAffinity();

            }
        }.start();


        /** cerrar Rutina*/
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses the countdown. Its close and continue buttons dismiss it
                // without restarting the timer, so the user resumes with the continue button.
                new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /** Enviar aplicacion a otros usuarios, share application*/
        ImageView sendApp = (ImageView) findViewById(R.id.buttonShare);
        sendApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text share chooser with the app's store page; the countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        /** Boton continuar*/

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            /** Asistente de voz */

                if (sharedPref
                        .getBoolean("voz", true)) {

                    String especialidades = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(especialidades);
                }
                // Resuming clears both flags before the new timer is built, so its first tick does
                // not cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long time = timeRemaining;

                // Cancelling any existing timer keeps two timers from ticking at once when
                // "continue" is pressed while the countdown is running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from timeRemaining.
                // The progress divisor still uses the full duration, so the bar resumes at the
                // right level, for example 30000 / 600 = 50.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long untilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(untilFinished / 1000));
                            int progress = (int) (untilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = untilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                    /** Asistente de voz */
                        if (sharedPref
                                .getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_19.this.getApplicationContext());
                        }
                        if (sharedPref
                                .getBoolean("voz", true)) {

                            String especialidades = ejercicioName;

                            ttsManager.initQueue(especialidades);
                        }
                        // Set the Progress Bar to 0
                        progressBar.setProgress(0);

                        Intent e = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(e);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        /** Boton pausa*/

        ImageView detenerButton = (ImageView) findViewById(R.id.pausa);
        detenerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Detener Gif*/
                gifImageView.stopAnimation();
                // The running timer cancels on its next tick. timeRemaining keeps the value that
                // "continue" will resume from.
                isPaused = true;

                if (sharedPref
                        .getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        /**
         * Flecha izquierda
         */


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the timer on its next tick and tells onStop not to schedule a
                // resume, because this activity is finishing.
                isCanceled = true;
                if (sharedPref
                        .getBoolean("voz", true)) {
                    String especialidades = ejercicio0Name;
                    ttsManager.initQueue(especialidades);
                }
                Intent e = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(e);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish path, only this activity is closed.
                finish();
            }
        });

        /**
         * Flecha derecha
         */


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref
                        .getBoolean("voz", true)) {
                    String especialidades = ejercicioName;
                    ttsManager.initQueue(especialidades);
                }
                Intent e = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(e);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is started on every start, including the first, while the countdown is handled
        // separately below.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue button restarts the timer from timeRemaining and, if voice
            // is on, speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here. If it was already paused by the user, it
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        /** Gif Stop*/
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back is not passed to super, so it never closes the screen directly. It pauses and
        // offers the exit dialog instead.
        new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor. No reference is kept, and the dialog
     * works on the outer activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it like the close button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finish() keeps onStop from scheduling a resume for
                    // an activity that is closing.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();


        }


    }

    private void setUpBottomBanner() {
        // This method will load up the ad inside
        // the "av_bottom_banner" view.

        // The test device will load up test ads instead of real ads.

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Loads an ad only when the monthly flag is false. The request built above includes the
        // test device registration.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner's visibility does not depend on load or close
        // events.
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
        // mBottomBanner is null-checked here, as in onPause and onDestroy, before the banner is
        // forwarded the same lifecycle event.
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
