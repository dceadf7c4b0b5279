/*
 * Runs a 60-second rest countdown before an exercise. It shows that exercise's title, looping GIF
 * and a progress bar. When the countdown ends it can whistle and speak the exercise name,
 * depending on default preferences, then opens MainActivity19 and closes this task's earlier
 * activities. Pausing works through the shared isPaused and isCanceled flags: the running timer
 * checks them on each tick and cancels itself, leaving the last value in timeRemaining, and the
 * continue button starts a new timer from that value. onStop and onStart use the same path, so a
 * countdown that is running when the screen is hidden resumes on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before any click handler or timer callback queues speech
     * through it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. It is set once in onCreate and sets both the starting milliseconds
     * and the progress divisor, so every timer created here uses the same scale.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by any control that halts or leaves the countdown. The timer does not stop at once: its
     * next onTick sees the flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen. Like isPaused, it stops tick updates, and it keeps
     * onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick handled while running. It is the starting time for the
     * timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart uses it once and clears it.
     */
    private boolean resumeOnStart = false;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, spoken when the back arrow returns to MainActivity18.
     */
    String ejercicio0Name;


    private GifImageView gifImageView;


    /**
     * Preference file that holds the subscription flags. It is separate from the default
     * preferences, which hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a flag that was never saved counts as not subscribed and
     * the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns whether it worked; that result is ignored
        // here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Loaded before the views are wired so the back handler can speak it.
        ejercicio0Name = getResources().getString(R.string.barra_m3_17);

        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF is optional; the view stays empty if it can't be read
        }

        ImageView correrEjercicio = findViewById(R.id.ejer19);
        correrEjercicio.setImageResource(R.drawable.ic_ejercicios);
        correrEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenClase = findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_b_15);


        // Final copies let the anonymous listener below capture these values.
        final String titleText = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
            // Only the flag is set here, so the timer stops on its next tick. Because isPaused is
            // already true when onStop runs, no resume is scheduled, and on return the countdown
            // stays paused until continue is pressed.
            isPaused = true;

                Intent intent = new Intent(Pause_19.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        boolean subcFlag1;
        boolean subcFlag2;
        boolean subcFlag3;


        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Flags are read in the order monthly, biyearly, yearly. The first true one hides the
        // banner and skips the remaining reads; only when all three are false is an ad requested.
        subcFlag1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subcFlag1) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            subcFlag2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subcFlag2) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                subcFlag3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subcFlag3) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        //textoPausa
        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        //temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so millisInFuture below is 60000.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it shrinks toward the opposite end as
        // progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // SET TO GIVE VOICE

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The product is computed in int before widening to long, which fits easily for 60
        // seconds.
        final long millisInFuture = duration * 1000; //60 sec
        final long countDownInterval = 100; //0,1 sec


        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Stops the GIF and sets the pause flag while the class info dialog is open; the
                // countdown then stays paused until continue is pressed.
                DialogInfoClase15 dialogInfoClase15 = new DialogInfoClase15(Pause_19.this);

            }
        });

        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so l = 59950 shows 59.
                    textView.setText("" + l / 1000);
                    // With duration 60 the divisor is 600, so l = 60000 gives 100 and l = 30000
                    // gives 50: the remaining time as a percentage of the full rest.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l; // Update the time remaining
                } else {
                    // Cancelling from inside the tick stops this timer instance, while
                    // timeRemaining keeps the value from the last running tick.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // Both the whistle and voice switches default to true when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task, so
                // leaving the exercise screen does not come back to this pause screen.
                finishAffinity();
            }
        }.start();


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // Constructing the inner class builds and shows the dialog, so the reference is not
            // used afterwards.
            final    Pause_19.DialogCerrarRutina dialog = new Pause_19.DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before restarting the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Resume the count down timer
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too lets a countdown resume after the close dialog's exit
                // button was handled but the activity is still visible.
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never tick together and write
                    // over timeRemaining and the views.
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, and its callbacks repeat the original
                // ones. Progress still divides by the full duration, so the bar resumes at the
                // same point: 42000 ms left gives 70.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + l / 1000);
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l; // Update the time remaining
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause button does not cancel the timer itself; the next onTick does that
                // when it sees the flag.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so ticks stop and onStop does not schedule a resume. Only
                // finish() is called here, unlike onFinish, so earlier activities in the task
                // stay.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the exercise, speaking its
                // name first when voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, so it also speaks the resume phrase
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is interrupted; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than waiting for the next tick to notice
            // the flag.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens the close dialog and pauses the countdown
        // instead of leaving.
        Pause_19.DialogCerrarRutina dialog = new Pause_19.DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the close-routine dialog entirely in its constructor, so creating an
     * instance is all a caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a back press or outside tap dismiss the dialog, like the close
            // and continue buttons, which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any pending tick from updating the views before this
                    // activity closes and the class overview opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), ClaseB_15Activity.class));
                }
            });


            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    //banner
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds the ad request with a registered test device and loads it into the banner; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        // Ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Ad listener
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
        // Forwards the activity's resume, pause and destroy to the banner view in the same way in
        // the three methods below.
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
