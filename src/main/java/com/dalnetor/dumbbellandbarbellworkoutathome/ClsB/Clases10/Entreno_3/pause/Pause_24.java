/*
 * Runs a 60-second countdown screen with an exercise animation, spoken cues and a bottom ad
 * banner. Every button and lifecycle callback shares the isPaused and isCanceled flags, which the
 * timer reads on each tick, and timeRemaining, which lets the continue button rebuild the timer
 * where it stopped. When the countdown ends, or the right arrow is pressed, the screen moves to
 * MainActivity24; the left arrow moves to MainActivity23. Closing or pressing back opens a
 * confirmation dialog whose exit button leaves for Clase10ActivityEntreno3. Leaving the screen
 * while the timer runs makes onStop remember to resume, and onStart then replays the continue
 * button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Set by every pause path; the running timer checks it on its next tick and cancels itself, so
     * setting it stops the countdown within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set only by the arrow buttons and the dialog's exit button, when the screen is being left;
     * it also stops onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from each tick that runs unpaused; the continue button builds its
     * new timer from this value, so it keeps the last tick seen before a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a running timer; onStart clears it and presses continue once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, used both for the start time and as the divisor for the
     * progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Spoken when the left arrow is pressed, while ejercicioName is spoken when moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Opens PREF_FILE in mode 0, the private mode, which is where the subscription flags are read
     * and written.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Yields false for a product id never saved, so the banner shows by default.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes the value synchronously before returning.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";


        TextView tv1 = findViewById(R.id.titulo);
        tv1.setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // Loads the whole asset into memory for the GIF view; an IOException is swallowed, so a
        // missing file leaves the view blank while the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView rutinas = findViewById(R.id.ejer24);
        rutinas.setImageResource(R.drawable.ic_ejercicios);
        rutinas.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        // Final copies so the anonymous click listener can capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the timer through the flag; it resumes only
                // through the continue button or the onStop/onStart pair.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription keys is true; an ad is
        // requested only when all three are false.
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

        TextView saltar = findViewById(R.id.textPausa);
        saltar.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed string parsed to 60, so the countdown always lasts 60 seconds.
        String durationString = "60";
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        this.ttsManager.init(Pause_24.this);

        // int multiplication, 60 * 1000 = 60000, widened to long afterwards.
        long time = duration * 1000;
        // Set onClick listener for the "Info de clases" button
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_24.this);
            }
        });

        // Ticks every 100 ms, so a pause flag takes effect within one interval.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause paths only set flags, and the timer is stopped here; the else branch
                // neither updates the text nor saves the time.
                if (!isPaused && !isCanceled) { // only update timer if not paused
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600, so 60000 ms gives 100, 30000 gives 50, and anything
                    // under 600 ms gives 0.
                    int currentProgress = (int) (millisUntilFinished / (duration * 10)); // calculate progress percentage
                    progressBar.setProgress(currentProgress);
                    timeRemaining = millisUntilFinished; // save time remaining for resuming
                } else {
                    cancel(); // cancel the timer when paused or canceled
                }
            }

            public void onFinish() {
                // Both the whistle and the voice default to on when the keys are absent.
                boolean pip = sharedPref.getBoolean("pito", true);
                if(pip==true)SoundPool.playWhistle(getApplicationContext());
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz==true) {
                    String ejerciciom = ejercicioName;
                    ttsManager.initQueue(ejerciciom);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity together with the ones below it in the task
                // that share its affinity, so back from MainActivity24 does not return here.
                finishAffinity();
            }
        }.start();

        // Get reference to the "Close" button
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Set click listener for the "Close" button
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the flag is set, but the timer still stops on its
                // next tick while the dialog is open.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Get reference to the "Share" button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Set click listener for the "Share" button
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the timer as well, so the countdown does not run out while the
                // chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String validTitle = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, validTitle);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Announces the resume before the timer restarts, when voice is enabled.
            boolean voz = sharedPref.getBoolean("voz", true);
            if(voz==true) {
                String mas = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(mas);
            }

            gifImageView.startAnimation();
            // Both flags must be cleared, or the new timer would cancel itself on its first tick.
            isPaused = false; // set paused to false, so the timer can resume
            isCanceled = false; // set isCanceled to false, so the timer can resume

            // Resume the timer from the time remaining
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Same tick and finish logic as the first timer, but it starts from the saved
            // remaining time rather than the full 60 seconds.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) { // only update timer if not paused
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10)); // calculate progress percentage
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished; // save time remaining for resuming
                    } else {
                        cancel(); // cancel the timer when paused or canceled
                    }
                }

                public void onFinish() {
                    boolean pip = sharedPref.getBoolean("pito", true);
                    if(pip==true)SoundPool.playWhistle(getApplicationContext());
                    boolean voz = sharedPref.getBoolean("voz", true);
                    if(voz==true) {
                        String ejerciciom = ejercicioName;
                        ttsManager.initQueue(ejerciciom);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finishAffinity();
                }
            };

            // The new timer is started here, after the anonymous instance has been assigned to the
            // field.
            countDownTimer.start();
            }
        });

        ImageView buttonpause = findViewById(R.id.pausa);
        buttonpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The timer is not cancelled here; the flag makes its next tick cancel it, leaving
                // timeRemaining for continue.
                isPaused= true; // set paused to true, so the timer can be paused

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz==true) {
                    String saltar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(saltar);
                }

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled too means onStop will not schedule a resume for this
                // activity, which is finishing.
                isPaused = true; // set paused to true, so the timer can be paused
                isCanceled = true;

                boolean voz0 = sharedPref.getBoolean("voz", true);
                if(voz0==true) {
                    String ejercicioe = ejercicio0Name;
                    // Announces ejercicio0Name, the name tied to the left arrow's destination.
                    ttsManager.initQueue(ejercicioe);
                }

                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Plain finish, unlike the countdown's finishAffinity, so the earlier activities
                // stay in the stack.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused= true; // set paused to true, so the timer can be paused
                // Same flag handling as the left arrow, so the timer stops and onStop does not
                // schedule a resume.
                isCanceled = true;


                boolean voz1 = sharedPref.getBoolean("voz", true);
                if(voz1==true) {
                    String ejerciciom = ejercicioName;
                    ttsManager.initQueue(ejerciciom);
                }

                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Moves to the same screen the countdown would reach, but with finish instead of
                // finishAffinity.
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first start as well; resumeOnStart is false then, so only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, so the timer rebuilds from timeRemaining with the same
            // voice cue and flag resets.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is stopped and marked for resume; a user pause
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since no tick should run while
            // the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it opens the confirmation dialog and pauses like the
        // close button.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // Built only when no subscription flag is set; the listener callbacks are empty and do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is found in onCreate, so it is set before these lifecycle calls run.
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
        // Destroys the banner when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Custom dialog class for "Cerrar rutina" confirmation
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog at construction, so callers only need new; it is cancelable,
         * and the timer stays paused when it is dismissed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside closes only the dialog; the flags stay set, so the user must
            // press continue to resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Set click listener for the "Cerrar" button
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog and leaves the timer paused.
                    dialog.dismiss();
                }
            });

            // Set click listener for the "Salir" button
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Marks the screen as canceled so onStop does not schedule a resume, then finishes
                // and opens Clase10ActivityEntreno3.
                @Override
                public void onClick(View v) {
                    // Set isCanceled to true to cancel the timer
                    isCanceled = true;
                    // Finish the current activity
                    finish();
                    // Start the new Clase10ActivityEntreno3 activity
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));
                }
            });

            // Set click listener for the "Continuar" button
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the timer; the continue button on the screen does
                    // that.
                    dialog.dismiss();
                }
            });

            // Display the dialog
            dialog.show();
        }
    }
}
