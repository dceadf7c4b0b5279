/*
 * Runs one timed exercise screen of a workout sequence: onCreate loads the exercise texts and
 * looping GIF, shows or hides an ad banner from a stored subscription flag, and starts a 45-second
 * countdown that drives a text label and a progress bar. The flags isPaused and isCanceled are
 * shared by every click handler, the lifecycle callbacks and the timer; a tick that sees either
 * flag cancels its own timer, leaving timeRemaining at the last running value. The continue button
 * rebuilds the timer from timeRemaining, and onStop/onStart use that path to suspend and resume
 * while the activity is hidden. When time runs out, or the right arrow is pressed, it speaks the
 * exercise name if voice is enabled and starts M3; the left arrow starts M2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that halts the countdown; the running timer checks it on each tick and
     * cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through an arrow or the exit dialog; unlike isPaused alone, it
     * keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continuing builds a fresh
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can restart it once the activity is
     * visible again.
     */
    private boolean resumeOnStart = false;
    /**
     * Passed to the ad request builder to mark that device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the preferences file holding the subscription flags; the whistle and voice switches
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; going through the application context gives the same file
     * whichever activity reads it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never saved, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key,  boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Texts for this exercise and for the one before it (ejercicio0Name, spoken when going back);
     * all are filled once in onCreate.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait fixed, turning the device does not recreate the activity, which would
        // rerun onCreate and start a new full countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Like the other overlay and navigation handlers, this stops the GIF and sets
                // isPaused, so the countdown halts at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read the exception is swallowed and the view is left without an
        // animation; the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException error) {
        }

        ImageView iconEjercicios = findViewById(R.id.ejer3);
        iconEjercicios.setImageResource(R.drawable.ic_ejercicios);
        iconEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies are captured by the anonymous listener below and become the extras handed
        // to the detail screen.
        final  String titulo1 = ejercicioName;
        final  String desc1 = ejercicioDesc;
        final  String gif1 = ejercicioGif;
        final  String video1 = ejercicioVideo;

        LinearLayout lLayoutInfo = findViewById(R.id.info);
        lLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc1);
                intent.putExtra("gif",gif1);
                intent.putExtra("video",video1);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when true the banner is hidden whatever the other two
        // flags hold, and when false the ad is requested regardless of them.
        boolean monthlySubscribeFromPref = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlySubscribeFromPref) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlySubscribeFromPref = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlySubscribeFromPref) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlySubscribeFromPref = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlySubscribeFromPref) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the switches read later: "pito" gates the whistle and "voz" the
        // spoken texts, both read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; the progress maths divides by duration * 10, so it must
        // stay above zero.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int and then widened: 45 gives 45000 ms.
        final long totalMillis = duration * 1000;
        
        // Ticks every 100 ms; it is kept in countDownTimer so onStop and the continue button can
        // cancel it.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44999 ms left shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 45 the divisor is 450: 45000 ms left gives 100, 22500 gives
                    // 50.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled screen stops its timer here rather than at the click,
                    // so timeRemaining keeps the value from the last running tick.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                boolean playSound = sharedPref.getBoolean("pito", true);
                if (playSound) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String copyText = ejercicioName;
                    ttsManager.initQueue(copyText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task sharing its
                // affinity, so back does not return into the finished sequence.
                finishAffinity();
            }
        }.start();

        ImageView cerrarTrainingPlan = findViewById(R.id.buttonClose);
        cerrarTrainingPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareApp = findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuarTimer = findViewById(R.id.continuar);
        continuarTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String copyText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(copyText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starting from timeRemaining instead of the full duration is what makes continue
                // a resume rather than a restart.
                final long totalMillis = timeRemaining;
                
                // The old timer is cancelled first so two timers cannot tick at once if continue
                // is pressed while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer built in onCreate; a change to one has
                // to be copied to the other.
                countDownTimer = new CountDownTimer(totalMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still the full 45 s, so progress remains a share of the
                            // whole exercise, not of the resumed span: 9000 ms left gives 20.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        boolean playSound = sharedPref.getBoolean("pito", true);
                        if (playSound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String copyText = ejercicioName;
                            ttsManager.initQueue(copyText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausarTimer = findViewById(R.id.pausa);
        pausarTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels itself at its next tick.
                isPaused = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String copyText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(copyText);
                }
            }
        });

        ImageView botonIzquierda = findViewById(R.id.left);
        botonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from setting resumeOnStart for a screen
                // that is being left.
                isCanceled = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String copyText = ejercicio0Name;
                    ttsManager.initQueue(copyText);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish, unlike the finishAffinity used when time runs out, so earlier
                // activities in the task stay open.
                finish();
            }
        });

        ImageView botonDerecha = findViewById(R.id.right);
        botonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String copyText = ejercicioName;
                    ttsManager.initQueue(copyText);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click reuses its logic: it speaks the resume text if voice
            // is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; if the user had already paused, resumeOnStart
        // stays false and the screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the exit dialog and pauses, the same as the close
        // button.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog itself; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog; isPaused stays true, so the
                    // countdown stays stopped until the continue control is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so onStop, which runs as the activity goes
                    // away, does not schedule a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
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

    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing the ad changes nothing on this screen.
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
        // Forwards the activity lifecycle to the AdView, as onPause and onDestroy do below; these
        // calls reach it even when the banner is hidden.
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
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }
}
