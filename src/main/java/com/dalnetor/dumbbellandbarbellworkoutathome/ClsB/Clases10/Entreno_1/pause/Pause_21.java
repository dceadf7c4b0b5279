/*
 * Runs a 60-second rest countdown before exercise 21, showing the exercise's title and looping
 * animation, then opening the exercise screen when time runs out. A CountDownTimer ticks every 100
 * ms, updating a seconds label and a progress bar, and saves what is left in timeRemaining. The
 * pause, info, share and close handlers, the back key and onStop only set isPaused (the left and
 * right arrows and the exit button also set isCanceled). The running timer sees those flags on its
 * next tick and cancels itself. The continue button, called by hand or by onStart after a stop,
 * builds a fresh timer from timeRemaining. The whistle and spoken cues are switched by the "pito"
 * and "voz" flags in the default preferences, and subscription flags in a separate preference file
 * decide whether the bottom banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One rest screen in a sequence: the left arrow leads to MainActivity20 and the right arrow or the
 * end of the countdown leads to MainActivity21.
 */
public class Pause_21 extends AppCompatActivity {

    // Create file name for shared preference
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // below is the private AdView.
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is what the left arrow speaks; onCreate loads it from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Started in onStart and by the continue button, and stopped by every handler that pauses the
     * countdown.
     */
    private GifImageView gifImageView;

    /**
     * Default app preferences hold the "pito" and "voz" sound switches; subscription flags live in
     * PREF_FILE instead.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * isPaused and isCanceled are read by the timer on each tick; either one being true makes the
     * timer cancel itself.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    // Creating shared preference method
    private SharedPreferences getPreferenceObject() {
        // Reads the subscription flags from the named file, not from the default preferences used
        // for the sound switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    // Creating shared preference editor method
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    // Get value for subscribe item
    public boolean getSubscribeItemValueFromPref(String referenceVal) {
        SharedPreferences pref = getPreferenceObject();
        // A flag that was never saved reads as false, so the user counts as not subscribed.
        return pref.getBoolean(referenceVal, false);
    }

    // Save value for subscribe item
    public void saveSubscribeItemValueToPref(String referenceVal, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously before returning; its success result is ignored.
        editor.putBoolean(referenceVal, value).commit(); // Storing boolean - true/false
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait for this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array and handed to the view; if the asset
            // cannot be opened, the view is left with no image.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView num = findViewById(R.id.ejer21);
        num.setImageResource(R.drawable.ic_ejercicios);
        num.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        // The anonymous info listener uses these final copies of the fields as they stand when
        // onCreate runs.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; the timer stops on its next tick
                // and waits for the continue button.
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // Check for subscribe items
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and loading an ad; the biyearly
        // and yearly checks run only when monthly is already true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it draw from the opposite side as the progress value
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 60 * 1000 gives 60000 ms.
        long millisInFuture = duration * 1000;

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown pauses while the class info dialog is open.
                isPaused = true;
                final DialogInfoClase15 imageDialog = new DialogInfoClase15(Pause_21.this);
            }
        });

        // Ticks every 100 ms, so a pause request takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The tick is the only place that stops the timer on pause: it cancels instead of
                // updating, so timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (600) maps the time left to a 0–100 scale: 60000 ms
                    // gives 100, 30000 ms gives 50, and 599 ms gives 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name both default to on when the user has
                // never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String Name = ejercicioName;
                    ttsManager.initQueue(Name);
                }

                // When the task is over, open the exercise activity
                progressBar.setProgress(0);
                // When the countdown ends, the exercise screen opens with no transition animation.
                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back from the exercise does not return to this rest
                // screen.
                finishAffinity();

            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the exit dialog also pauses the countdown; dismissing the dialog does
                // not resume it, so the user must press continue.
                new DialogCerrarRutina(Pause_21.this);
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
                // Share the app's Play Store link
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sending the share intent through a chooser lets the user pick the target app
                // each time.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resumes the countdown; onStart also calls this by performClick, so the spoken
                // resume cue plays there too.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs only for the time left, but progress is still divided by the
                // full duration, so the bar carries on from where it stopped.
                long millisInFuture = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; it replaces countDownTimer, so
                // onStop cancels this one.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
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
                            final String Name = ejercicioName;
                            ttsManager.initQueue(Name);
                        }

                        // When the task is over, open the exercise activity
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa2 = findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        
        ImageView iv3 = findViewById(R.id.left);
        iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // scheduling a resume while this screen closes.
                isPaused = true;
                isCanceled = true;
                final String Name = ejercicio0Name;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(Name);
                }
                Intent i = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the end of the countdown, leaves earlier activities in the
                // back stack.
                finish();
            }
        });

        ImageView iv4 = findViewById(R.id.right);
        iv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and opens the exercise screen at once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String Name = ejercicioName;
                    ttsManager.initQueue(Name);
                }
                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one, when resumeOnStart is still false and the
        // timer is already running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clearing the flag first means the resume happens once per stop.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen left view gets paused here and marked
        // for resuming; a countdown the user had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Builds and shows the exit confirmation dialog from its constructor; callers only need to
     * create the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back closes the dialog like the close icon does, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes any leftover tick cancel the timer and keeps onStop from
                    // marking a resume.
                    isCanceled = true;
                    // Close current activity first
                    finish();
                    // go back to the routine's class screen
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //for continue, just dismiss dialog, so user can continue work
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it opens the exit confirmation and pauses the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the banner only for users without the monthly subscription flag; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // generate add
        AdRequest bottomAdRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // load bottom banner
        mBottomBanner.loadAd(bottomAdRequest);
        // Listen to Add events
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
        // The banner is forwarded the activity's resume, pause and destroy events so it follows
        // the screen's lifecycle.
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
