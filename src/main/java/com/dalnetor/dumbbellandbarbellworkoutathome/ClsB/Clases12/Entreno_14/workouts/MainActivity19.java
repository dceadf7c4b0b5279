/*
 * Runs one timed exercise step of a guided workout: a 35-second countdown with a looping GIF, a
 * ring-style progress bar, optional voice cues and a whistle, then a jump to the following pause
 * screen. Every button handler and lifecycle callback shares the isPaused and isCanceled flags and
 * the timeRemaining value, and the running timer reads these flags. Pausing only sets a flag.
 * Resuming builds a fresh timer from the last remaining time. Leaving the step (arrows, finish,
 * exit dialog) sets isCanceled and finishes the activity, so the stale timer stops itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen whose timer, GIF and navigation are driven entirely from onCreate listeners and
 * the lifecycle callbacks below.
 */
public class MainActivity19 extends AppCompatActivity {

    /**
     * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches; both
     * count as on when the key is absent.
     */
    private SharedPreferences sharedPref;

    /**
     * Step length in seconds; it sets the first timer's length and the divisor that maps
     * milliseconds to progress.
     */
    private int duration;

    private ProgressBar progressBar;

    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Checked by the timer on every tick: once either flag is true, the timer cancels itself.
     * isCanceled marks the step as abandoned, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart restarts it just once.
     */
    private boolean resumeOnStart = false;

    // default device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private com.google.android.gms.ads.AdView mBottomBanner;

    // file in which SharedPreferences are stored
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is a private preferences file; subscription flags live here, apart from the default
     * preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the item key was never saved, so a missing entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Exercise texts, asset names and the video id are fixed for this step; they are passed to
        // the detail screen and the voice cues.
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";

        ejercicioNext = getResources().getString(R.string.barra_m9_1);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. If the asset can't be
        // read, the view has nothing to animate, but the screen still opens.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener captures the values set above.
        final String finalejercicioName = ejercicioName;
        final String finalejercicioDesc = ejercicioDesc;
        final String finalejercicioGif = ejercicioGif;
        final String finalejercicioVideo = ejercicioVideo;

        // Ejercicios
        final ImageView ejercicios19 = (ImageView) findViewById(R.id.ejer19);
        ejercicios19.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout linearEjercicios = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen stops the GIF and sets isPaused, so the countdown halts at its
        // next tick while the user reads.
        linearEjercicios.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo", finalejercicioName);
                intent.putExtra("desc", finalejercicioDesc);
                intent.putExtra("gif", finalejercicioGif);
                intent.putExtra("video", finalejercicioVideo);
                startActivity(intent);
            }
        });
        // Sounds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length: 35 seconds, giving a 35000 ms first timer.
        this.duration = Integer.parseInt("35");

        // Info
        final ImageView imageInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog also pauses the countdown; it resumes only through the continue button.
        imageInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(MainActivity19.this);
            }
        });

        // BANNER: hidden for any active subscription
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription flags is true; otherwise an ad
        // is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // continue button
        final ImageView boton_continuar = (ImageView) findViewById(R.id.continuar);
        // Resume: clears both flags and restarts the GIF, then replaces any existing timer with a
        // new one that starts from timeRemaining.
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Create a new CountDownTimer with the correct timeInMilliseconds and interval
                long timeInMilliseconds = timeRemaining;
                // Cancels the previous timer first, so that two timers never update the same views
                // and timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause button works only through these flags: a running timer calls
                        // cancel() on itself at its next tick once either flag is set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds, e.g. 12900 ms left displays
                            // "12".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps time left to a 0..100 scale: duration*10 is 350 for 35 s, so
                            // 35000/350 = 100 at the start and 17500/350 = 50 at the midpoint.
                            // Resumed timers use the same scale, so the bar continues from where
                            // it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // The spoken cue is queued only when "voz" is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // pause button
        final ImageView button_pausa = (ImageView) findViewById(R.id.pausa);
        // Pause stops the GIF and speaks a cue, but the timer itself stops only when its next tick
        // sees isPaused, within one 100 ms interval.
        button_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // button left
        final ImageView button_left = (ImageView) findViewById(R.id.left);
        // Setting both flags ends this step's timer for good and keeps onStop from scheduling a
        // resume. finish() removes this screen from the back stack after it opens the previous
        // pause screen.
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Go to previous pause
                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // button right
        final ImageView button_right = (ImageView) findViewById(R.id.right);
        // Skips ahead to the same pause screen that a finished countdown leads to, and announces
        // the next exercise.
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speak "pausa" and the next exercise
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                // Go to next activity
                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // button back
        final ImageView button_back = (ImageView) findViewById(R.id.buttonClose);
        // Closing shows the exit confirmation and pauses the countdown; the timer stays paused
        // even if the dialog is dismissed.
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        final ImageView button_compartir = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and opens the system chooser with a plain-text app link.
        button_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Views are looked up after the listeners are set; this works because the listeners and
        // timer callbacks read these fields only when they later run.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Asegurarse de que el ProgressBar gire en la dirección correcta iniciando en 180 grados
        progressBar.setRotation(180f);

        // TextView del temporizador
        textView = findViewById(R.id.timer);
        // Language voice
        ttsManager = new TTSManager();
        // TTS is set up before any handler can queue speech.
        ttsManager.init(this);

        // Crear un nuevo temporizador
        long timeInMilliseconds = duration * 1000;
        // First countdown: 35000 ms, ticking every 100 ms, with the same flag check and progress
        // formula as the resumed timer.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reaching zero hands control to onCountdownFinish, which moves to the next screen.
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Iniciar el temporizador
        countDownTimer.start();
    }

    /**
     * Runs after onCreate too, when resumeOnStart is still false. After the app returns from the
     * background, it replays the continue button so the timer restarts from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running timer (neither flag set) is paused here and marked for resume. A timer the
     * user paused stays paused on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen directly; it asks for confirmation and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the exit dialog at once; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also closes the dialog, and the countdown stays paused in
            // that case too.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the paused timer from resuming, and keeps onStop from
                    // scheduling a resume, while this screen finishes.
                    isCanceled = true;
                    // Go back to the workout overview
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno14.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * End of the countdown: clears the bar, plays the optional whistle and voice cue, then opens
     * the next pause screen and finishes this one.
     */
    private void onCountdownFinish() {
        // Reset to 0 because the last tick may have left the bar a little above empty.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Play the whistle sound
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Speak "pausa" and the next exercise
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }
        // Go to next activity
        Intent intent = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // BANNER FUNCTIONS
    private void setUpBottomBanner() {
        // create a request to load the add
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load the ad
        mBottomBanner.loadAd(adRequestBottom);
        // The listener's callbacks are empty, so loading or closing an ad triggers no further
        // action here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    // On Resume
    @Override
    public void onResume() {
        // The banner is forwarded the activity's resume so that it restarts its ad activity.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // On PAUSE
    @Override
    public void onPause() {
        // The banner is paused along with the activity; the workout timer is handled in onStop,
        // not here.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // DESTROY
    @Override
    public void onDestroy() {
        // Releases the banner's resources once the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
