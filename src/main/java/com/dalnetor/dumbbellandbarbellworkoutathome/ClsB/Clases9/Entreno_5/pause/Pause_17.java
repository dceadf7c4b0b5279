/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title, looping GIF
 * and a draining progress bar, then opens MainActivity17 when time runs out. onCreate builds the
 * views, starts the first timer and wires the buttons that pause, resume, step back to
 * MainActivity16, skip ahead to MainActivity17, share, show details or open an exit dialog. The
 * handlers share isPaused, isCanceled and timeRemaining: a running timer checks the flags on every
 * 100 ms tick and cancels itself, and resuming builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to pause while hidden and resume on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * Rest length in seconds, set to 60 in onCreate; the tick handlers divide by it to scale the
     * progress bar.
     */
    private int duration;

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (spoken cue) switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * When true, the next tick of the running timer cancels it, so a pause takes effect within one
     * 100 ms interval rather than instantly.
     */
    private boolean isPaused = false;
    /**
     * Set by the skip buttons and the exit dialog; it stops ticks the same way isPaused does, and
     * onStop checks it so a finished rest is not resumed on return.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
     * from this value. It starts at 0 and only ticks update it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running timer, so onStart knows to resume it once.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the named preference file in mode 0 (private); subscription flags are stored here,
     * apart from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a user with no stored purchase counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the layout is never rebuilt by rotation while the timer
        // runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name spoken by the back (left) button; here it comes from the same string resource
        // as the current exercise name.
        ejercicio0Name = getResources().getString(R.string.man_m8_14);
        ejercicioName = getResources().getString(R.string.man_m8_14);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_14);
        ejercicioGif = "man_m8_14.gif";
        ejercicioVideo = "srnTNb93xU4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // The GIF is read whole from the assets folder into a byte array for the view; if the
            // asset cannot be opened or read, the exception is swallowed and the view stays empty.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicios = findViewById(R.id.ejer17);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels red while keeping its shape.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below read these values.
        final String titul = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout exercise = findViewById(R.id.info);
        exercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses both the animation and the countdown; only the
                // continue button restarts the timer.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", (titul));
                intent.putExtra("desc", (desc));
                intent.putExtra("gif", (gif));
                intent.putExtra("video", (video));
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the ad loads; when it is set the banner is hidden,
        // and the nested biyearly and yearly checks just hide it again.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String publishedName = "60";
        // Parses the fixed string "60", so duration is 60 seconds.
        duration = Integer.parseInt(publishedName);
        // Getting ProgressBar id which is used below for the calculation
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        // Getting TextView id
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Speech is set up before the timer starts, so the name announcement in onFinish has an
        // initialised manager.
        ttsManager.init(this);

        // Calculating the total duration in milliseconds
        int totalDuration = (duration * 1000);

        ImageView infoImage = findViewById(R.id.buttonInfoClases);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog also leaves the timer paused until the continue button is
                // pressed.
                new DialogInfoClase9Entreno5(Pause_17.this);
            }
        });

        // Assigning new CountDownTimer with totalDuration and a 100 ms interval
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            // this method called on every tick
            public void onTick(long millisUntilFinished) {
                // Check if the timer is paused or canceled
                if (!isPaused && !isCanceled) {
                    // Setting text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculating progression
                    int progression = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progression);

                    // Update time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // If paused, cancel the countdown
                    cancel();
                }
            }

            // When the time finished this method called.
            public void onFinish() {
                // Both cues go off as the rest ends: the whistle if "pito" is on, then the
                // exercise name spoken if "voz" is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); // called once
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String start = ejercicioName;
                    ttsManager.initQueue(start);
                }
                progressBar.setProgress(0); // Set Progress to 0

                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities under it in the task,
                // leaving MainActivity17 in their place.
                finishAffinity();
            }
        }.start();  // Starting the CountDown Timer

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so nothing more needs to be
                // done with the object.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                // The timer stays paused even if the dialog is dismissed; resuming needs the
                // continue button.
                isPaused = true; // Pause the timer
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume cue is spoken on every press, including the automatic press that
                // onStart makes.
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(start);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart the timer
                long timeRemaining = Pause_17.this.timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first stops two timers from running at once when continue is
                    // pressed while the countdown is still going.
                    countDownTimer.cancel();
                }
                // The new timer covers only the time left, but its progress math still divides by
                // duration × 10, so the bar keeps the same scale: 30000 ms left still shows 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if the timer is paused or canceled
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progression = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progression);

                            // Update time remaining
                            Pause_17.this.timeRemaining = millisUntilFinished;
                        } else {
                            // If paused, cancel the countdown
                            cancel();
                        }
                    }

                    // Same end-of-rest steps as the first timer's onFinish: cues, empty bar, then
                    // open MainActivity17 and close the task's stack.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); // called once
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String start = ejercicioName;
                            ttsManager.initQueue(start);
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

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(start);
                }
            }
        });


        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so any tick that fires before this screen closes cancels the
                // timer and cannot reach onFinish.
                isPaused = true; // Pause the timer
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String start = ejercicio0Name;
                    ttsManager.initQueue(start);
                }

                Intent intent = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), which closes only this screen.
                finish();
            }
        });

        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead stops the countdown the same way as going back, then opens the
                // exercise that onFinish would open.
                isPaused = true; // Pause the timer
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String start = ejercicioName;
                    ttsManager.initQueue(start);
                }

                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Builds and shows the exit-confirmation dialog from its constructor; it reads and writes the
     * enclosing activity's isCanceled and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continue
            // buttons, leaving the countdown paused.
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
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any stray tick and keeps onStop from scheduling a resume
                    // while the activity closes.
                    isCanceled = true;
                    finish();
                    // The workout screen for this routine is opened after finish() is requested,
                    // so the user returns there instead of going back through the stack.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno5.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to view, since onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking the continue button in code, which also plays the spoken resume
            // cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and flagged for resume; one paused by the user stays
        // paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than waiting for a tick, because no ticks
            // should run while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown like the close
        // button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pause the timer
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests from the listed device as test requests in the Mobile Ads
        // SDK.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so load and close events have no effect here.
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
        // The banner is forwarded the activity's lifecycle; the null check guards calls that could
        // come before the view is found.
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
            // Destroying the banner releases its resources when the activity is torn down.
            mBottomBanner.destroy();
        }
    }
}
