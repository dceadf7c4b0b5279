/*
 * Runs a 60-second rest screen before the next workout exercise. It shows the coming exercise's
 * title and an animated GIF from assets, counts down on a text view and a progress bar, and then
 * opens MainActivity7. Pausing works through the isPaused and isCanceled flags: every tick checks
 * them, and when either is set the running timer cancels itself. Resuming builds a new timer from
 * timeRemaining, the last value a tick stored, and onStop and onStart use resumeOnStart to pause
 * and resume when the screen leaves view. Buttons move to the previous or next exercise, show
 * details, share, or open a dialog to quit the routine, and a bottom ad banner is loaded unless a
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds one countdown at a time in countDownTimer; handlers mostly change only the shared flags
 * and let the next tick stop the timer.
 */
public class Pause_7 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * isPaused stops the countdown at its next tick; isCanceled does the same and also marks that
     * the screen is being left, so onStop will not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until the first such
     * tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and cleared by onStart when it
     * resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // ejercicio0Name and ejercicioName read the same string resource here, so the left and
        // right buttons speak the same title.
        ejercicio0Name = getResources().getString(R.string.man_m8_9);
        ejercicioName = getResources().getString(R.string.man_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_9);
        ejercicioGif = "man_m8_9.gif";
        ejercicioVideo = "UdscXvRghac";

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView; if the asset can't be opened,
            // the IOException is caught and the screen carries on without animation.
            byte[] gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer7Image = findViewById(R.id.ejer7);
        ejer7Image.setImageResource(R.drawable.ic_ejercicios);
        ejer7Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        LinearLayout buttonVerEjercicio = findViewById(R.id.info);
        // Copied into final locals so the anonymous click listener can capture them.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

        buttonVerEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The flag is already set when onStop runs for the detail screen, so returning
                // from it does not resume the countdown by itself.
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        }else
            setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds; 60 gives the first timer 60000 ms and gives the progress formula
        // a divisor of 600.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is set up before any timer or button can call initQueue on it.
        ttsManager.init(this);

        long timeInMilliSeconds = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_7.this);
            }
        });

        // First countdown of 60000 ms with a 100 ms interval argument; the continue button
        // replaces it rather than restarting it.
        countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {
            public void onTick(long timeRemainings) {
                // Once a flag is set, the timer cancels itself here, so timeRemaining keeps the
                // value from the tick before the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeRemainings / 1000));
                    // Maps the time left to a percentage of the full duration: with duration 60
                    // the divisor is 600, so 30000 ms left gives 50 and 60000 ms gives 100.
                    final int progress = (int) (timeRemainings / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeRemainings;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and the spoken name of the next exercise are both on when the "pito"
                // and "voz" keys are missing from the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so Back from MainActivity7 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView butClose = findViewById(R.id.buttonClose);
        butClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog's constructor shows it. Its close icon and continue button only
                // dismiss it, so the countdown stays paused until the screen's own continue button
                // is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers the plain-text link through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView butContinue = findViewById(R.id.continuar);
        butContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume cue before restarting; this also happens when onStart resumes
                // through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    final String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, because otherwise its first
                // tick would cancel it again.
                isCanceled = false;

                // Snapshot of the last stored tick: a pause at 42300 ms left restarts a 42300 ms
                // timer, which shows 42 seconds.
                final long remainingTime = timeRemaining;

                // This is a fresh timer started from the last recorded tick, which is how resuming
                // works. Each press cancels the old one and starts another.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long timeRemainings) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeRemainings / 1000));
                            // Same formula as the first timer, based on the full duration, so the
                            // bar continues from where it stopped instead of refilling.
                            final int progress = (int) (timeRemainings / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeRemainings;
                        } else {
                            cancel();
                        }
                    }

                    // The whistle and the "voz" check are applied here, like in the first timer's
                    // finish.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView butPause = findViewById(R.id.pausa);
        butPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops itself on its next tick,
                // about one 100 ms interval later.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView butLeft = findViewById(R.id.left);
        butLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop, which runs as this screen is left, from
                // setting resumeOnStart.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses plain finish, unlike the finishAffinity used when the countdown ends, so
                // the activities below this one stay in the task.
                finish();
            }
        });

        ImageView butRight = findViewById(R.id.right);
        butRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Skips the rest of the pause and opens the same next screen the countdown would,
                // without the whistle.
                finish();
            }
        });
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        // A missing key reads as false, so a device with no stored purchase is treated as
        // unsubscribed and gets the banner.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF and resumes a countdown that onStop paused. A countdown the
        // user paused stays paused after returning.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the whole continue handler, so resuming here also speaks the
            // resume cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked; one the user paused, or
        // a screen being left, is not marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Quit-routine confirmation dialog, built and shown entirely in its constructor, so creating
     * an instance is enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it just like the close icon does, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops the countdown at its next tick so it cannot reach onFinish and open
                    // MainActivity7 after the user has chosen to leave.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));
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

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly, because super is not called: it pauses the
        // countdown and asks through the quit dialog.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(Pause_7.DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the AdView even when the banner is hidden; the null check
        // covers a layout without the banner view.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
