/*
 * Runs a 70-second rest countdown between two exercises of a superset routine, showing the
 * upcoming exercise's title and an animated GIF read from the app assets. onCreate wires the views
 * and starts a CountDownTimer whose ticks update a seconds label and a progress bar and record
 * timeRemaining. The pause, info, share and close actions only set isPaused, and the next tick
 * then cancels the timer; the continue action builds a fresh timer from timeRemaining. When a
 * countdown ends it can whistle and speak the exercise name, then opens MainActivity21, while the
 * left and right arrows jump to MainActivity20 or MainActivity21 at once. onStop and onStart
 * together pause and resume a running countdown, and an ad banner appears unless a stored
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Assigned in onCreate and forwarded the activity's resume, pause and destroy events in the
     * lifecycle overrides at the end of the class.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also serves as the divisor that turns remaining milliseconds
     * into a percentage for the progress bar.
     */
    private int duration;
    /**
     * Set by every action that halts the countdown; the running timer checks it on each tick and
     * cancels itself, so a pause takes effect up to 100 ms after the flag is set.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a still-running timer stops at its next tick without opening
     * another activity, and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by an unpaused tick, in milliseconds; the continue action starts
     * its new timer from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart resumes it just once after
     * the screen comes back.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicioName names the upcoming exercise and is spoken when the countdown ends or the right
     * arrow is tapped; ejercicio0Name is spoken when the left arrow returns to MainActivity20.
     */
    String ejercicioName;
    String ejercicio0Name;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Separate preferences file that holds the subscription flags, apart from the default
     * preferences that hold the whistle and voice toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes the flag synchronously and reports success, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String itemName,
                                             boolean productState) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, productState);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m6_10);
        ejercicioName = getResources().getString(R.string.barra_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_5);

        // File name resolved inside the assets folder by the try block below.
        ejercicioGif = "barra_m6_5.gif";
        ejercicioVideo = "m0ehlaZL1TM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view
        // stays empty; the screen and timer still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView ejer21 = findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // Final copies so the anonymous click listener can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen. Because isPaused is already true when
                // onStop runs, resumeOnStart is not armed, and on return the user must tap
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_21.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo1);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        // The banner is looked up unconditionally so the lifecycle overrides can pause, resume and
        // destroy it even when it is hidden.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);

        String preparate = getString(R.string.preparate);
        textPausa.setText(preparate);

        // Default preferences hold the "voz" (speech) and "pito" (whistle) toggles; both read as
        // true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String sDuration = "70";
        duration = Integer.parseInt(sDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 seconds × 1000 gives 70000 ms, ticking every 100 ms.
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_21.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is remaining milliseconds over duration × 10, a 0–100 scale: at
                    // 70000 ms it gives 100, at 35000 ms it gives 50. The label shows whole
                    // seconds, so 69999 ms reads 69.
                    int mProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(mProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel() stops further callbacks, so a paused timer never reaches onFinish;
                    // timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Whistle first, then speech, then navigation; the whistle and speech are started
                // from the application context and the TTS manager.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                // finishAffinity() closes this activity and the ones below it in the task that
                // share its affinity, unlike the arrows, which only call finish().
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own buttons never clear isPaused, so after dismissing it the
                // countdown stays halted until continue is tapped.
                new Pause_21.DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView imageView30 = findViewById(R.id.continuar);
        imageView30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume phrase when voice is enabled; onStart also reaches this
                // through performClick, so an automatic resume speaks it too.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so two timers never update the same views. If
                // continue is tapped while already running, the countdown restarts from the last
                // recorded tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the saved
                // remainder. Progress still divides by the full duration, so the bar resumes where
                // it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int mProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView imageView31 = findViewById(R.id.pausa);
        imageView31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        final ImageView imageView = findViewById(R.id.left);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled stops the old timer at its next tick, so its onFinish cannot open
                // MainActivity21 after this screen has gone back to MainActivity20.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView imageView2 = findViewById(R.id.right);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest and goes straight to the next exercise, cancelling the timer the
                // same way as the left arrow.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF each time the activity becomes visible. If onStop halted a running
     * countdown, resumeOnStart is cleared before the click so the resume happens only once.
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
     * Halts a running countdown when the activity leaves the screen. A countdown the user already
     * paused or cancelled is left alone, so it will not resume on its own.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick, since ticks may not
            // be delivered while stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back shows the exit dialog and pauses the countdown instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        new Pause_21.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor; the close icon and continue
     * button only dismiss it, while exit leaves the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setCancelable(true);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView bt = dialog1.findViewById(R.id.buttonCerrar);
            final Button bt_salir = dialog1.findViewById(R.id.buttonSalir);
            final Button bt_continuar = dialog1.findViewById(R.id.buttonContinuar);

            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            bt_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled ensures a timer that is still ticking cannot reach onFinish and
                    // open the next exercise after leaving for Clase10ActivityEntreno18.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));
                }
            });

            bt_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            dialog1.show();
        }
    }

    /**
     * Loads a banner request tagged with DEVICE_ID; the listener callbacks are empty, so load and
     * close events have no effect.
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
        super.onResume();
        // The null checks guard the banner calls in these lifecycle methods; onCreate assigns the
        // field from the layout.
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
