/*
 * Runs a 60-second rest screen before one exercise. It shows the exercise title and an animated
 * GIF read from assets, then counts down with a text readout and a progress bar. When the count
 * reaches zero it may play a whistle and speak the exercise name, depending on settings, then
 * opens MainActivity21 and closes the task's earlier screens. The shared flags isPaused and
 * isCanceled are the only way to stop the countdown: buttons set them, and each tick cancels the
 * timer when either is set. Resuming builds a new timer from timeRemaining, and onStop and onStart
 * reuse that path to pause and resume across backgrounding.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Name of the mode-0 (private) preference file that holds the subscription flags, which are
     * read at start to decide whether ads show.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Title, description, asset file name and video id of the exercise; they are passed to the
     * detail screen, and the title is spoken when the countdown ends.
     */
    String ejercicioName;
    /**
     * Spoken when the user steps back to the previous exercise; it is read from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Default preferences, separate from PREF_FILE, holding the "pito" whistle and "voz" voice
     * settings, both treated as true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;

    /**
     * Checked by every tick: when true, the running timer cancels itself on its next tick, at most
     * 100 ms later, and timeRemaining keeps its last value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or exiting; together with isPaused it also stops onStop
     * from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to go, saved by each tick; continuar restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a countdown the
     * activity paused itself, not one the user paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m6_10);

        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is swallowed and setup goes on without
        // the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ex) { }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer21);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and paints it entirely in the red color.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listener below can capture them.
        final String imageClose = ejercicioName;
        final String imageDesc = ejercicioDesc;
        final String imageGif = ejercicioGif;
        final String imageVideo = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        // Opening the details pauses the countdown and GIF. Because isPaused stays set, onStop
        // treats it as a user pause, and the count resumes only when continuar is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", imageClose);
                intent.putExtra("desc", imageDesc);
                intent.putExtra("gif", imageGif);
                intent.putExtra("video", imageVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; otherwise an ad is loaded,
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so duration is 60 and the first timer runs 60,000 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds to milliseconds: 60 * 1000 = 60,000; the int product is widened to long.
        long makeTimerDuration = duration *1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF before creating DialogInfoClase9Entreno4 for this activity;
        // resuming needs continuar.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno4 cdd = new DialogInfoClase9Entreno4(Pause_21.this);
            }
        });

        // Ticks every 100 ms. continuar replaces this field with a new timer, so the field always
        // refers to the latest one.
        countDownTimer = new CountDownTimer(makeTimerDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // The timer cannot be suspended, only cancelled; the remaining time stays in
                    // timeRemaining for a new timer to use.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining milliseconds to 0–100: duration * 10 = 600, so 60,000 ms
                    // gives 100, 30,000 gives 50 and 599 gives 0.
                    int i2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i2);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                boolean playSoundPref = sharedPref.getBoolean("pito", true);
                if (playSoundPref) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean playVozPref = sharedPref.getBoolean("voz", true);
                if (playVozPref) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and the activities beneath it in the task
                // that share its affinity, so the next exercise starts without earlier screens
                // behind it.
                Intent timerActivity = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(timerActivity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog pauses the countdown. Salir leaves, while the other two buttons
                // only dismiss and leave the timer paused until continuar.
                Pause_21.DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_21.this);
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
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks a resume cue before restarting, when voice is on.
                boolean playVozPref = sharedPref.getBoolean("voz", true);
                if (playVozPref) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long makeTimerDuration = timeRemaining;

                // With both flags now cleared, an old timer would keep ticking too, so it is
                // cancelled first to leave a single timer writing the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(makeTimerDuration, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i2);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean playSoundPref = sharedPref.getBoolean("pito", true);
                        if (playSoundPref) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent timerActivity = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(timerActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only raises the flag; the running timer stops itself on its next tick.
                isPaused = true;
                boolean playVozPref = sharedPref.getBoolean("voz", true);
                if (playVozPref) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well keeps onStop from marking this countdown for resume
                // while the previous exercise's screen opens; only this activity is finished.
                isPaused = true;
                isCanceled = true;
                boolean playVozPref = sharedPref.getBoolean("voz", true);
                if (playVozPref) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent timerActivity = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(timerActivity);
                overridePendingTransition(0,0);
                Pause_21.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown: same destination as when the countdown ends,
                // but only this activity is finished rather than the task.
                isPaused = true;
                isCanceled = true;
                boolean playVozPref = sharedPref.getBoolean("voz", true);
                if (playVozPref) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent timerActivity = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(timerActivity);
                overridePendingTransition(0,0);
                Pause_21.this.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses continuar's resume path, including its spoken cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; cancelling directly stops it at once instead of
        // waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the confirm-exit dialog in its constructor; the object holds no state of
     * its own beyond what its listeners capture.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background and no title let the layout's own shape form the
            // whole dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any live timer at its next tick and keeps onStop from
                    // scheduling a resume while the activity finishes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));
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
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads a banner ad with the given device registered as a test device; both listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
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
        // Forwards resume to the banner so ad activity follows the activity's visibility.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        // Pauses the banner while the activity is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        // Destroys the banner along with the activity to release its resources.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
