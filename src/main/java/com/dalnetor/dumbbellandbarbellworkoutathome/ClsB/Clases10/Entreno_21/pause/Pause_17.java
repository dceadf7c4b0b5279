/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's name, its looping
 * GIF and a progress bar, then optionally whistles, speaks the name and opens MainActivity17. Two
 * shared flags, isPaused and isCanceled, control the timer: buttons that interrupt or leave the
 * rest set them, and the running timer cancels itself on its next tick when either is set.
 * Resuming builds a fresh timer from timeRemaining, the last value a running tick recorded, and
 * onStop/onStart reuse that resume path through a simulated click. Subscription flags in a private
 * preferences file decide whether a bottom banner ad loads, while the whistle and voice settings
 * come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and both arrows; only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through an arrow or the exit dialog; blocks ticks exactly like isPaused,
     * and the continue button also clears it.
     */
    private boolean isCanceled = false;
    /**
     * Written only by a running tick, so it holds the remaining time as of the last tick before a
     * pause; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // get sharedPreferences object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private access; this file holds subscription flags and is separate from the
        // default preferences read for "pito" and "voz".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // editor for shared prefernces
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // read from sharedPref if user is subscribed
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    // save in sharedPref if
    // user subscribe/unsubscribe
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //    test devices for ADMOB
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same resource, so the left arrow and the finish announcement speak
        // the same text.
        ejercicio0Name = getResources().getString(R.string.man_m3_7);
        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";

        // set texto siguiente ejercicio
        TextView ejercicioSiguiente = findViewById(R.id.titulo);
        ejercicioSiguiente.setText(ejercicioName);

        gifImageView =findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because the GIF view takes a byte array, not a
            // stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icon = findViewById(R.id.ejer17);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoDialog = findViewById(R.id.info);
        // Pauses before opening the detail screen with the four values; since isPaused is already
        // true when onStop runs, the countdown stays paused on return until continue is tapped.
        infoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

// ocultar anuncios si está suscrito
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView mTextViewPausa_SiguienteEjer = findViewById(R.id.textPausa);
        mTextViewPausa_SiguienteEjer.setText(R.string.preparate);

        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // 60 seconds, so millisInFuture below is 60 000.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its fill runs from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int milliseconds, then widened to long.
        long millisInFuture = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then constructs the info dialog with this activity as its context.
                DialogInfoClase9Entreno10 x = new DialogInfoClase9Entreno10(Pause_17.this);

            }
        });

        // Contador
        countDownTimer = new CountDownTimer(millisInFuture, 100) { //100 milisegundos para una carga de barra suave

            @Override
            public void onTick(long millisUntilFinished) {
                // comprobar si temporizador esta en pausa o cancel boolean
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 60 000 / 100 = 600 ms per percent: 59 900 ms left gives 99,
                    // 30 000 gives 50, anything under 600 gives 0.
                    int progress = (int) (millisUntilFinished / ((duration * 1000) / 100)); // entre 1% y 100%
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // save  time for resume
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true when never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); // silbato
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text); //nombre ejercicio
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, whereas the
                // arrows only call finish.
                finishAffinity();
            }
        }.start();
        
        ImageView mCerrarEntreno = findViewById(R.id.buttonClose);
        mCerrarEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing happens alongside the dialog; dismissing it does not restart the timer.
                DialogCerrarRutina x = new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView mCompartir = findViewById(R.id.buttonShare);
        mCompartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and offers a plain-text store page link through the system chooser.
                Intent Intent = new Intent(android.content.Intent.ACTION_SEND);
                Intent.setType("text/plain");
                final String Cuerpo = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent.putExtra(android.content.Intent.EXTRA_TEXT, Cuerpo);
                startActivity(Intent.createChooser(Intent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);// iniciar nuevamente el contador si se reanudo.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Announces the resume phrase, restarts the GIF and clears both flags before
                // building the new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String  text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resuming starts a new timer from the saved timeRemaining. The old one is
                // cancelled first, and flags set before the first tick reach this timer too.
                if (countDownTimer != null) {
                    // Cancelling the old timer first means only the new one can tick or reach
                    // onFinish.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, but progress still divides by the full duration's 600
                // ms step, so the bar continues from where it stopped: 30 000 ms left still shows
                // 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // comprobar si temporizador esta en pausa o cancel boolean
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((duration * 1000) / 100)); // entre 1% y 100%
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // save  time for resume
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); // silbato
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text); //nombre tejercicio
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        // Only sets the flag and voices the pause phrase; the timer actually stops itself on its
        // next tick.
        ImageView buttonPausa = findViewById(R.id.pausa);// PAUSA
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String cancel = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cancel);
                }
            }
        });




        ImageView leftarrow = findViewById(R.id.left);
        leftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel at its next tick, so its
                // onFinish cannot open another screen after this one has finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text); //nombre del ejercicio
                }

                // Goes to MainActivity16 with no transition animation and finishes only this
                // activity.
                Intent flechaIzquierda = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(flechaIzquierda);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        final ImageView rightarrow = findViewById(R.id.right);
        rightarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same stop sequence as the left arrow, but it moves to MainActivity17, the same
                // screen the countdown's end opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text); //nombre ejercicio
                }

                Intent flechaDerecha = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(flechaDerecha);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted each time the activity becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click so a later onStart does not resume twice; the click runs
            // the full continue handler, including its voice cue.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for auto-resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because, once stopped, no tick would run to cancel it via the
            // flags.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the exit dialog and pauses, like the close
        // button.
        DialogCerrarRutina x = new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device before loading it.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // on Banner Ad Closed
            }
            @Override
            public void onAdLoaded() {
                // on Banner  AdLoaded
            }
        });
    }

    /**
     * Builds and shows a title-less, transparent-background dialog inside its constructor. The
     * close icon and the continue button only dismiss it, leaving the countdown paused until the
     * screen's continue button is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buton = dialog.findViewById(R.id.buttonSalir);
            Button buton2 = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();// cerrar dialogo
                }
            });

            buton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so a still-running timer cancels at its
                    // next tick instead of navigating onward.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno21.class));
                }
            });

            buton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();// cerrar dialogo
                }
            });

            dialog.show(); // mostrar dialogo

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard covers the banner view lookup having returned nothing; the banner's pause,
        // resume and destroy follow the activity's own lifecycle.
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
