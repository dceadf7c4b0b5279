/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's title,
 * animated GIF, a progress bar and the seconds left, and opens the next workout screen when time
 * runs out. Pausing sets a shared flag that makes the running timer cancel itself on its next
 * tick. Resuming builds a fresh timer from the last remaining time stored by onTick. The info,
 * share, close, back and arrow actions set the same flags, and onStop and onStart use them to
 * suspend and later resume the countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance handles one rest period; the left and right arrows jump to MainActivity14 or
 * MainActivity15 without waiting for the timer.
 */
public class Pause_15 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set once in onCreate; it is also the base of the divisor that
     * turns remaining milliseconds into progress.
     */
    private int duration;
    private android.widget.ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private boolean isPaused = false; // flag to track pause state
    private boolean isCanceled = false; // flag to track cancel state
    /**
     * Written only by onTick while running, so after a pause it holds the value from the last tick
     * before the pause, which the resume handler starts from.
     */
    private long timeRemaining = 0; // variable to store remaining time
    /**
     * Replaced by a new instance on each resume; onStop cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it once after
     * the screen comes back.
     */
    private boolean resumeOnStart = false;


    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in this named file opened with mode 0 (private), separate from the
     * default preferences that hold the pito and voz toggles.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so no saved purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Details of the exercise that follows this pause, passed to the detail screen and spoken when
     * the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Holds the same string as ejercicioName; the left arrow speaks it before going to
        // MainActivity14.
        ejercicio0Name = getResources().getString(R.string.man_m6_3);

        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Cargar el GIF desde assets
        try {
            // Reads the whole asset into memory for the GIF view; if it cannot be opened or read,
            // the exception is swallowed and the screen carries on without it.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //Image
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenEjercicio = (ImageView) findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous click listener below can capture them.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout linlalyout = (LinearLayout) findViewById(R.id.info);
        linlalyout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the running timer cancel itself on its next tick. Because
                // the flag is already true, onStop does not schedule an automatic resume, so after
                // returning the countdown stays paused until the resume button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });


        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE state again. When it is false the ad is
        // requested whatever the other two flags hold.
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


        // The pito and voz toggles are read from default preferences with true as the default, so
        // both are on until stored otherwise.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);

        // Parses a fixed literal, so duration is always 60 here.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotation flips the bar, so its filled part shrinks from the opposite end as progress
        // falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);

        // 60 seconds becomes 60000 ms; the long literal keeps the product in long arithmetic.
        long durationInMillis = duration * 1000L;

        //InfoClasesEntrenamiento

        ImageView infoClases4 = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown like the detail link; the dialog is only constructed here,
                // and nothing in this handler resumes the timer.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno4 cdd = new DialogInfoClase9Entreno4(Pause_15.this);


            }
        });

        //Countdown

        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // Updates the display only while neither flag is set. The first tick after either flag
            // is set cancels this timer instead, so timeRemaining keeps the value from the tick
            // before.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // check if the timer is not paused and not canceled
                    // Integer division shows whole seconds; for example, 45900 ms displays 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10, which is 600 for 60 s, maps remaining
                    // milliseconds to 0–100: 60000 gives 100, 30000 gives 50, and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // store the remaining time
                } else {
                    cancel(); // stop the timer
                }
            }

            // Optionally plays the whistle and speaks the exercise name, then opens the next
            // workout screen. finishAffinity closes this activity together with those below it in
            // the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String dispois = ejercicioName;
                    ttsManager.initQueue(dispois);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the next screen immediate.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // Action Close
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's continue button only dismisses it, so the timer stays paused until
                // the resume button is used.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Action Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown, then offers the app's store link as plain text through the
                // system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Action continuar
        ImageView continuarReanudar = (ImageView) findViewById(R.id.continuar);
        continuarReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When voz is on, speaks the resume phrase first. Both flags are cleared before
                // the new timer is built, so its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false; // set flag to false to resume the timer
                isCanceled = false; // reset cancel flag


                // If no tick has stored a value yet, timeRemaining is still 0 and the new timer is
                // built with zero length.
                long timeToResume = timeRemaining; // use the variable to store remaining time
                if (countDownTimer != null) {
                    // Cancelling the old instance first keeps two timers from updating the same
                    // views.
                    countDownTimer.cancel();
                }
                // Repeats the tick and finish logic of the timer built in onCreate, so a change to
                // one must be copied to the other.
                countDownTimer = new CountDownTimer(timeToResume, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // check if the timer is not paused and not canceled
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // store the remaining time
                        } else {
                            cancel(); // stop the timer
                        }
                    }


                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String dispois = ejercicioName;
                            ttsManager.initQueue(dispois);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Action Pause
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Only the flag is set; the running timer stops itself on its next tick.
                isPaused = true; // set flag to true to pause the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });



        // Izquierda

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags stop the timer on its next tick and keep onStop from scheduling a
                // resume while this screen closes.
                isPaused = true; // set flag to true to pause the timer
                isCanceled = true; // set flag to true to cancel the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity15, stopping the
                // timer the same way as the left arrow.
                isPaused = true; // set flag to true to pause the timer
                isCanceled = true; // set flag to true to cancel the timer
                if (sharedPref.getBoolean("voz", true)) {
                    String dispois = ejercicioName;
                    ttsManager.initQueue(dispois);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate. resumeOnStart is cleared before
        // the click so the resume happens once, and the click also speaks the resume phrase when
        // voz is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here, and it is cancelled at once rather than on
        // the next tick. One already paused by a button stays paused after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Metodo cameback
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving. super.onBackPressed is not
        // called, so back alone never closes this screen.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_15.this);

        gifImageView.stopAnimation();
        isPaused = true; // set flag to true to pause the timer
    }

    /**
     * Sets up the bottom banner.
     */
    private void setUpBottomBanner() {


        // The request names one test device ID; both listener callbacks are empty and do not
        // change the banner.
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

    //Metodos de los banner.

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the ad view so the banner pauses, resumes and is
        // released with the screen.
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

    // Metodo para cerrar rutina

    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the exit dialog. It is cancelable, so tapping outside
         * it or pressing back dismisses it without resuming the timer.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled, finishes this screen and opens
                    // Clase10ActivityEntreno8; the dialog is not dismissed explicitly first.
                    isCanceled = true; // set flag to true to cancel the timer
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno8.class));

                }
            });
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
