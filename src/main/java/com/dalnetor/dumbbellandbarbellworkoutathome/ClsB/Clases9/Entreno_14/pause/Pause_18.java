/*
 * Runs a 60-second rest countdown before the next exercise, showing a looping exercise GIF, a
 * flipped progress bar and the seconds left. onCreate wires every view and starts the first timer.
 * Pause, info, share, close and back all stop the GIF and set isPaused, and the running timer then
 * cancels itself on its next tick. The resume button replaces that timer with a new one started
 * from timeRemaining, the value saved on the last unpaused tick. When a timer finishes, or a skip
 * button is pressed, the screen can whistle and speak an exercise name, then opens MainActivity18
 * or MainActivity17; onStop and onStart pause and auto-resume a countdown that was running when
 * the screen left view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then used to speak the exercise names and the pause and
     * resume cues whenever the "voz" preference is on.
     */
    private TTSManager ttsManager = null;

    /**
     * Default shared preferences, separate from the PREF_FILE store; read for the "pito" and "voz"
     * flags, both treated as true when they were never saved.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value in every tick, including
     * ticks of timers restarted from a remainder.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Checked on each tick; once true, the timer cancels itself on its next tick rather than at
     * the moment of the click.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen (skip buttons, exit in the close dialog); like isPaused it
     * stops the timer, and onStop checks it so no auto-resume is scheduled.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; resume starts its new timer from this value,
     * and it stays 0 until the first such tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so this store belongs to the app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }
    /**
     * Returns false for any item that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is what the left button announces; ejercicioName is announced by the
        // right button and when a countdown finishes.
        ejercicio0Name = getResources().getString(R.string.man_m1_7);

        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        // Asset file name, loaded into the GIF view below and also passed to the detail screen.
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes a byte array, so the whole asset is read into memory; if opening or
        // reading fails, the exception is dropped and the view is left without an image.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView buttonEjercicio = findViewById(R.id.ejer18);
        buttonEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels with R.color.colorRojo, keeping its shape.
        buttonEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        LinearLayout info = findViewById(R.id.info);

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; because isPaused is already true
                // when onStop runs, no auto-resume is set, and the timer stays stopped on return
                // until resume is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });





        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags in PREF_FILE hides the banner; an ad is
        // requested only when none of them is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        /* Get Sharedpref */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Get Duration of Timer */
        String dur = "60";
        // With duration 60, duracion below is 60 * 1000L = 60000 ms; the long literal keeps the
        // product in long arithmetic.
        duration = Integer.parseInt(dur);

        /* Get ProgressBar on Layout */
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as its progress falls.
        progressBar.setRotation(180f);

        /* Get TextView on Layout */
        textView = findViewById(R.id.timer);

        /* init TTS */
        ttsManager = new TTSManager();
        ttsManager.init(this);


        /* Duration multiplied by 1000L to millisecond converted */
        long duracion = (duration * 1000L);



        /* Alert Dialog Info */
        ImageView imageViewInfoClases = findViewById(R.id.buttonInfoClases);
        imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Showing the class info pauses the countdown the same way as the pause button.
                isPaused = true;
                DialogInfoClase9Entreno14 dialogInfoClase9entreno14 = new DialogInfoClase9Entreno14(Pause_18.this);
            }
        });





        /* Note -> countdownInterval: Countdown interval but in milliseconds, not seconds, because the counter is milliseconds */
        /* Starting Countdown Timer */

        countDownTimer = new CountDownTimer(duracion, 100) {
            /* Note -> millisUntilFinished: Time remaining in millisecods */
            /* Display the remaining time */
            @Override
            public void onTick(long millisUntilFinished) {
                // Counts down in steps of 100 ms, so both the text and the bar update about ten
                // times a second while running.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59900 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));

                /* Update ProgressBar */
                    int i = (int) (millisUntilFinished / (duration * 10L));
                    // Dividing by duration * 10 maps the remaining time onto 100 down to 0 for any
                    // duration: with 60 s the divisor is 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50.
                    progressBar.setProgress(i);

                     /* To store remaining time if user presses PAUSE */
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling stops this timer object for good; only the resume button creates
                    // a new one.
                    cancel(); // Cancel countdown if paused or canceled
                }
            }

            /* Note -> Setup of countdown timer finished */
            @Override
            public void onFinish() {
                // Both sounds are on unless the user turned the flags off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                /* Reset the progress on progressBar */
                progressBar.setProgress(0);
                /* Open the next exercise */
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity18 does not return to the earlier
                // workout screens.
                finishAffinity();
            }
        }.start();

        /* Button Close Workout */
        ImageView imageViewCerrar = findViewById(R.id.buttonClose);
            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the exit dialog and pauses; dismissing the dialog leaves the countdown
                    // paused until resume is pressed.
                    new DialogCerrarRutina(Pause_18.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });
        

        /* Button Share Workout */
        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser while the countdown stays paused.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });




        final ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue comes before the restart, and it also plays when onStart
                // auto-resumes through this handler.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                /* Note -> Resume timer with remaining time */
                if (countDownTimer != null) {
                    // The old timer is cancelled first, so two timers never both tick and
                    // overwrite timeRemaining.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remainder, while progress still divides by the
                // full duration, so the bar continues from where it stopped: resuming at 30000 ms
                // shows 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    /* Note -> Setup of countdown tick */
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            /* Display the remaining time */
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            /* Update ProgressBar */
                            int i = (int) (millisUntilFinished / (duration * 10L));
                            progressBar.setProgress(i);

                            /* To store remaining time if user presses PAUSE */
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel countdown if paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish steps as the first timer: optional whistle and spoken name,
                        // progress reset, then MainActivity18 with the task's affinity cleared.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        /* Reset the progress on progressBar */
                        progressBar.setProgress(0);
                            /* Open the next exercise */
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops at its next tick, and timeRemaining
                // keeps that tick's value for resume.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels itself and onStop does not mark a resume
                // while this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                /* Open Activity */
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished, so earlier screens in the task
                // stay.
                finish();
            }
        });

        ImageView rightt = findViewById(R.id.right);
        rightt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and goes straight to MainActivity18, announcing the same name
                // that onFinish would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                /* Open Activity  */
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler so that auto-resume follows the same path,
            // creating a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; one the user paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it asks through the exit dialog and pauses
        // meanwhile.
        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner () {
        // Called only when no subscription flag is set; the request registers DEVICE_ID as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Test Devices
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // The banner follows the activity lifecycle: paused in onPause, resumed here and destroyed
        // in onDestroy.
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

    /**
     * Builds and shows the exit confirmation in its constructor, and callers keep no reference.
     * The close icon and the continue button only dismiss it, leaving the countdown paused; the
     * exit button cancels it and goes back to Clase9ActivityEntreno14.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses the dialog, with the same paused result
            // as the continue button.
            d.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = d.findViewById(R.id.buttonCerrar);

            Button botonSalir = d.findViewById(R.id.buttonSalir);
            Button botonContinuar = d.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer and keeps onStop from scheduling a resume while
                    // this activity finishes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno14.class));
                }
            });

            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            d.show();
        }
    }



}
