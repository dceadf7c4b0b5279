/*
 * A portrait rest screen counts down 60 seconds before the next exercise, showing that exercise's
 * title, its animated GIF from assets and a timer with a progress bar. A CountDownTimer subclass
 * updates the text and bar on each tick and stores the milliseconds left in timeRemaining. Every
 * pause path only sets isPaused or isCanceled, which makes the next tick cancel the timer; the
 * continue button then builds a fresh timer from timeRemaining. When a timer finishes it can
 * whistle and speak the exercise name, then opens MainActivity20 and calls finishAffinity().
 * onStop and onStart pause and resume the timer through resumeOnStart, and a banner ad loads
 * unless a monthly subscription flag is saved.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) flags; each flag counts
     * as true when it was never saved.
     */
    private SharedPreferences sharedPref;

    /**
     * Name of the separate preferences file that holds the subscription booleans, kept apart from
     * the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Title of the upcoming exercise: shown as the heading, passed to the detail screen, and
     * spoken when a timer finishes or the right arrow is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken by the left arrow before it opens MainActivity19; it is loaded from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;

    private ProgressBar progressBar;

    /**
     * Rest length in seconds; it also scales the progress value in onTick.
     */
    private int duration;

    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Polled by every onTick: while either flag is true, the next tick cancels its timer instead
     * of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it paused a running timer, so that onStart can resume it; a pause
     * the user chose is not undone.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /*---------------Algoritmo de publicidad--------------*/
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for a key that was never saved, so the ad branch in onCreate runs unless a
        // flag was stored as true.
        return getPreferenceObject().getBoolean(key, false);}

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m8_5);
        ejercicioName = getResources().getString(R.string.barra_m8_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_5);
        ejercicioGif = "barra_m8_5.gif";
        ejercicioVideo = "1mcKbZd7SlA";

        TextView titulo = (TextView) findViewById(R.id.titulo) ;
        titulo.setText(ejercicioName);
        gifImageView =  (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory for GifImageView; if the asset cannot be read, the
        // view stays without animation and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView info = (ImageView) findViewById(R.id.ejer20);
        info.setImageResource(R.drawable.ic_ejercicios);
        info.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView img2 = (ImageView) findViewById(R.id.image);
        img2.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture these values.
        final String descripcion = ejercicioDesc;
        final String titulo1 = ejercicioName;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout b = (LinearLayout) findViewById(R.id.info);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing before the detail screen opens means onStop sees isPaused already true
                // and does not set resumeOnStart, so the timer stays paused after returning until
                // continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause.Pause_20.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", descripcion);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between the two branches: when it is true the banner is
        // hidden and no ad is requested, otherwise setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{setUpBottomBanner();}



        TextView textPausa = (TextView) findViewById(R.id.textPausa) ;
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dration = ("60");
        // The fixed "60" parses to 60 seconds, so millisInFuture below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt(dration);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn from the opposite end to its default direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // The TTS manager is set up here, before any listener or timer callback queues speech.
        ttsManager.init(this);
        final long millisInFuture = duration * 1000;


        ImageView b1 = (ImageView) findViewById(R.id.buttonInfoClases);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the timer and GIF, then constructs the info dialog with this activity as
                // its context.
                isPaused = true;
                DialogInfoClase9Entreno5 cdd = new DialogInfoClase9Entreno5(Pause_20.this);
            }
        });

        // Initial timer covering the full rest, with 100 as the tick interval argument.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // A pause takes effect only on the next tick, so the display can lag the button
                // press by up to one tick interval.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 60 the divisor is 600, so 60000 ms left gives 100 and 45000 ms
                    // gives 75.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The finish sequence plays the whistle and speaks the exercise name, each
                // according to its own preference, empties the bar, then moves to the workout
                // screen.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                final String words = ejercicioName;
                ttsManager.initQueue(words);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity() also closes the activities below this one that share its task
                // affinity, unlike the arrow buttons, which call finish() only.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView b2 = (ImageView) findViewById(R.id.buttonClose);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit dialog and pauses; dismissing that dialog does not resume the
                // timer.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView b3 = (ImageView) findViewById(R.id.buttonShare);
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses as well, so the countdown waits while the chooser is open and
                // after it returns.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView button = (ImageView) findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes the countdown: it speaks the resume cue, restarts the GIF, clears both
                // flags and starts a new timer from the saved remaining time, for example 37400 ms
                // shows 37 and a progress of 62.
                if (sharedPref.getBoolean("voz", true)) {
                    final String words = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(words);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled, so the new timer starts from the
                // last value an unpaused tick saved.
                long curTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    // Needed when continuar is tapped while a timer is still running: with both
                    // flags now false, the old timer would otherwise keep ticking alongside the
                    // new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(curTimeRemaining, 100) {
                    @Override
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
                    @Override
                    public void onFinish() {
                        // Same finish sequence as the first timer, so a resumed countdown ends the
                        // same way as an uninterrupted one.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String words = ejercicioName;
                            ttsManager.initQueue(words);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick and
                // timeRemaining keeps the point to resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                final String words = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(words);
                }
            }
        });

        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and onStop will not
                // arrange a resume before this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String words = ejercicio0Name;
                    ttsManager.initQueue(words);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to the next exercise screen
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String words = ejercicioName;
                    ttsManager.initQueue(words);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so an automatic resume also speaks the resume cue when
            // voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; if the user had already paused or cancelled, nothing
        // is marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation and pauses the countdown instead of leaving the
        // screen.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit confirmation in its constructor; its buttons either just dismiss
     * it or leave the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown only restarts through
                    // continuar.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finish() so that onStop does not set resumeOnStart,
                    // and no timer restarts while the screen is closing.
                    isCanceled = true;
                    finish();
                    // Opens Clase13ActivityEntreno12 in place of this rest screen.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno12.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with that ID as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // The AdView is given the activity's resume, pause and destroy events; the null check
        // covers a banner that was never found in the layout.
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
