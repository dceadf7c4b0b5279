/*
 * Runs a ten-second get-ready countdown before one exercise of a workout sequence, showing the
 * exercise title and an animated GIF from assets, then announces the exercise and opens
 * MainActivity24. A single CountDownTimer drives the seconds text and the progress bar. Pause
 * actions never stop the timer directly: they set isPaused or isCanceled, and the next tick sees
 * the flag and cancels itself, leaving timeRemaining as the point to resume from. The continue
 * button replaces the timer with a new one built from timeRemaining, and onStop and onStart reuse
 * that path to freeze and resume a running count when the screen is left. Side buttons jump to the
 * neighbouring exercise screens, the close button and Back open an exit dialog, and a banner ad
 * loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Speech helper initialised in onCreate; every announcement goes through initQueue, and only
     * when the default-preferences "voz" flag is true or missing.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it is also the divisor in the progress formula, so the bar
     * stays scaled to the full run even after a resume.
     */
    private int duration;
    /**
     * Default preferences holding the whistle and voice toggles, separate from the PREF_FILE store
     * that holds subscription flags.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set by every pause-like action; the active timer's next tick reads it and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another screen or exiting, so a timer still ticking cancels itself
     * on its next tick instead of running on.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar restarts from this value.
     * It is 0 until the first tick stores one.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the count was running, so onStart resumes it automatically; a count
     * the user paused stays paused on return.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is only announced by the left button; the other four describe this exercise
     * and feed the title, the detail screen and the final announcement.
     */
    String ejercicioName,ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;

    /**
     * Mode 0 is Context.MODE_PRIVATE; reads go to PREF_FILE, not the default preferences used for
     * sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored subscription flag sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name spoken when the left button goes back to MainActivity23.
        ejercicio0Name = getResources().getString(R.string.man_m1_21);

        ejercicioName = getResources().getString(R.string.barra_m1_13);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_13);
        ejercicioGif = "barra_m1_13.gif";
        ejercicioVideo = "MqrHz96JmvU";

        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory; if the asset can't be opened, the
        // exception is swallowed and the view stays without animation while the countdown runs as
        // normal.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView listaEjercicios = findViewById(R.id.ejer24);
        listaEjercicios.setImageResource(R.drawable.ic_ejercicios);
        listaEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView ejercicios = findViewById(R.id.image);
        ejercicios.setImageResource(R.drawable.clases_b_01);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info=findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer stops on its next tick and onStop
        // won't mark it for auto-resume; the user must press continuar on return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent playVideo = new Intent(Pause_24.this, DetailActCls.class);
                playVideo.putExtra("titulo", titulo);
                playVideo.putExtra("desc", desc);
                playVideo.putExtra("gif", gif);
                playVideo.putExtra("video", video);
                startActivity(playVideo);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 10 seconds, so millisInFuture below is 10 * 1000 = 10000.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar draws mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_24.this);

        long millisInFuture = duration * 1000;

        ImageView infoclases=findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is the whole action; because the count is paused here,
                // it waits for continuar once the dialog is closed.
                DialogInfoGiantSet cdd = new DialogInfoGiantSet(Pause_24.this);
            }
        });

        // Ticks every 100 ms. The pause check lives inside onTick, so after any pause the timer
        // runs at most one more tick before cancelling itself, and the displayed values freeze at
        // the last active tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // check if NOT paused and NOT canceled
                    // Integer division truncates: 7500 ms left shows 7, and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 7500 ms left gives 75 and 10000 ms
                    // gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // remaining time as a percentage of the duration
                    progressBar.setProgress(progress);
                    // update time left
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // cancel timer if paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // Both sound toggles default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent pause = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task, so Back
                // from MainActivity24 won't return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView close=findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the count is paused behind it, and
                // neither the close nor the continue button in the dialog restarts it.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare=findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the share chooser means onStop will not auto-resume; continuar
                // must be pressed afterwards.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar=findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // onStart's performClick also goes through this handler, so an automatic resume
                // speaks too when the voice toggle is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                // resume timer
                isPaused = false;
                isCanceled = false;
                // Shadows the outer millisInFuture: the new timer covers only what was left, but
                // progress still divides by the full duration, so the bar continues from where it
                // stopped.
                long millisInFuture = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers don't both drive
                // the views; this also covers pressing continuar while the count is already
                // running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; edits to one must be mirrored in
                // the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // check if NOT paused and NOT canceled
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // remaining time as a percentage of the duration
                            progressBar.setProgress(progress);
                            // update time left
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancel timer if paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent pause = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(pause);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa=findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause takes effect on the timer's next tick, and timeRemaining keeps the
                // value from the tick before.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick instead of later opening MainActivity24 from a finished screen.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent pause = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so activities below this one in the task stay.
                finish();
            }
        });

        ImageView right=findViewById(R.id.right);
        // Skips the rest of the countdown: same destination as onFinish, but without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent pause = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    //Abre la animacion cuando selecciona otro activity y vuelve al mismo
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, restarting the GIF each time the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses continuar's handler, so the voice, the animation and the timer
            // rebuild all follow one path.
            findViewById(R.id.continuar).performClick();
        }
    }
    //Para la animacion cuando se sale del Activity
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is frozen and flagged for resume; one already paused or canceled is
        // left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation: the dialog is built and shown entirely in the constructor, so callers
     * just instantiate it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it and leaves the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer on its next tick and keeps onStop from scheduling
                    // a resume as finish stops this screen.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));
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

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the count.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Requests from the registered test device receive test ads; other devices get normal ads.
        AdRequest bottom_banner_request = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)

                .build();

        mBottomBanner.loadAd(bottom_banner_request);
        // The listener is attached after loadAd and both callbacks are empty, so load results
        // change nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed with the activity even when it is hidden for
        // subscribers, because the view exists in the layout either way.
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
