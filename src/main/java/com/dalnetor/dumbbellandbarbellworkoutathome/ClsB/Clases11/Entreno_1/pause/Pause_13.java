/*
 * Runs a 60-second rest countdown between two exercises of a workout, showing the upcoming
 * exercise's name and looping GIF while a rotated progress bar and a seconds label drain toward
 * zero. The shared flags isPaused and isCanceled are the only way the timers stop early: each tick
 * checks them and cancels itself once either is set, leaving timeRemaining at the last recorded
 * value. Pressing continue builds a fresh timer from timeRemaining. When a timer finishes, or the
 * right arrow is pressed, the screen opens MainActivity13; the left arrow opens MainActivity12.
 * onStop and onStart pause and later resume a countdown that was still running when the screen
 * left view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Set by every button that leaves or interrupts the countdown; a running timer notices it on
     * its next tick and cancels itself, so the remaining time freezes there.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away for good (arrows or the exit dialog); unlike isPaused,
     * continue clears it along with isPaused.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private int duration;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue restarts from this
     * value, so it must be written on every live tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a live countdown, so onStart knows to resume it; a
     * countdown paused by the user before stopping stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the preference file that holds the subscription flags, separate from the default
     * preferences holding the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Labels and media for the next exercise; ejercicio0Name is only spoken when going back with
     * the left arrow.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag was never stored, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item,false);
    }

    /**
     * commit writes synchronously and blocks until the value is on disk, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String item,boolean value) {
        getPreferenceEditObject().putBoolean(item,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The next exercise's data is fixed here; the GIF comes from the assets folder and the
        // video value is passed on only to the detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m3_9);
        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view; if opening or reading fails,
        // the exception is swallowed and the screen carries on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture the current values.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown cancels on its next tick;
        // since onStop then sees isPaused already set, the user must press continue after
        // returning.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent nextScreen = new Intent(Pause_13.this, DetailActCls.class);
                nextScreen.putExtra("titulo", titulo0);
                nextScreen.putExtra("desc", desc0);
                nextScreen.putExtra("gif",gif0);
                nextScreen.putExtra("video", video0);
                startActivity(nextScreen);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is true the banner is hidden (the
        // nested checks hide it again), and when false an ad is requested.
        boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribe) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribe_1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribe_1) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribe_2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribe_2) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        String segundos0 = "60";
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing "60" gives duration = 60 seconds, which later sets both the start time and the
        // progress scale.
        duration = Integer.parseInt(segundos0);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 60 this gives 60 * 1000 = 60000 ms for the first countdown.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClase9Entreno3(Pause_13.this);
            }
        });

        // First countdown, with 100 as its tick interval; it is started right away in onCreate.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling: once a flag is set, the next tick stops the timer
                // instead of updating the display, so timeRemaining keeps its previous value.
                if (!isPaused && !isCanceled) {
                    long secondsUntilFinished = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsUntilFinished));
                    // Divisor is duration * 10 = 600, so 60000 ms left gives 100 and 30000 ms
                    // gives 50; the seconds label truncates, so 59999 ms shows 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Plays the whistle and speaks the next exercise's name, each only if its setting is
            // on (both default to on), then moves on.
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                progressBar.setProgress(0);
                Intent nextscreen = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(nextscreen);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so back does not return into the rest sequence.
                finishAffinity();
            }
        }.start();


        // Shows the exit dialog and pauses; closing the dialog without exiting leaves the
        // countdown paused until continue is pressed.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown the same way the info button does, so it stays paused on
        // return.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Resumes after any pause: it speaks the continue message if voice is on, clears both
        // flags and replaces the timer with one for the time that was left. onStart also triggers
        // it through performClick.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer is built from the last recorded remaining time, after the previous
                // one is cancelled.
                long millisInFuture = timeRemaining;
                // Cancelling first keeps two timers from ticking at once and both writing
                // timeRemaining and the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; only the start time differs. For
                // example, pausing at 42300 ms left restarts a 42300 ms countdown, and the bar
                // resumes at 42300 / 600 = 70.
                countDownTimer = new CountDownTimer(millisInFuture,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long secondsUntilFinished = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsUntilFinished));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0);
                        Intent nextscreen = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(nextscreen);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pausing only sets the flag and stops the GIF; the timer itself is cancelled on its next
        // tick.
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        // Both flags are set so any tick still due cancels the timer instead of updating a screen
        // that is closing; finish, not finishAffinity, keeps earlier activities in place.
        ImageView valueAntes = findViewById(R.id.left);
        valueAntes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }
                Intent nextScreen = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and goes straight to the next exercise, speaking its
        // name if voice is on.
        ImageView valueDespues = findViewById(R.id.right);
        valueDespues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent nextScreen = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    /**
     * The GIF restarts on every return to view, even when the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is still running is marked for resumption; it is paused and cancelled
     * at once rather than on the next tick.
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
     * Back never leaves directly; it pauses and asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit dialog as a side effect of construction; callers just create an
     * instance and drop the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or back dismiss the dialog, which has the same
            // effect as the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exiting marks the countdown cancelled so a pending tick stops it, then returns to
            // the workout's class screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));
                }
            });

            // Continue here only closes the dialog; isPaused stays set, so the countdown still
            // waits for the screen's own continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The device listed by DEVICE_ID receives test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * The banner's resume, pause and destroy calls follow the activity lifecycle; the null checks
     * cover a layout in which the banner view is not found.
     */
    @Override
    public void onResume() {
        super.onResume();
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
