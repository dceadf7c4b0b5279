/*
 * Runs a ten-second rest countdown before an exercise screen. It shows the upcoming exercise's
 * title and animated GIF, and when the time runs out it plays a whistle and/or speaks the exercise
 * name, then opens MainActivity20 and finishes the task's activities. Pause, info, share, close
 * and back all set isPaused, and the running timer then cancels itself on its next tick. The
 * continuar button builds a fresh timer from timeRemaining. onStop and onStart hand a running
 * countdown across through resumeOnStart, while left and right jump straight to MainActivity19 or
 * MainActivity20. Subscription flags stored in "MyPrfDB" decide whether the bottom banner is
 * hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Everything is set up in onCreate; the remaining methods only pause, resume or tear down what it
 * started.
 */
public class Pause_20 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;


    /**
     * ejercicioName feeds the title, the spoken cue and the detail screen; ejercicio0Name is
     * spoken only when the left button goes back to the previous exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Length in seconds, used both to build the first timer and as the scale for every progress
     * value, including timers rebuilt with less time left.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * isPaused and isCanceled are read on every tick; either one being true makes the timer cancel
     * itself instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last remaining time written by a running tick; continuar restarts from this value,
     * so it freezes at the moment of pausing.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this file, while the sound and voice switches ("pito", "voz") are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {//retrieve subscription info from preference
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {//save subscription info to preference
        // commit() writes synchronously and returns once the value is stored.
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }


    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public final static String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so a rotation never recreates the activity and starts a second
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


        ejercicio0Name= getResources().getString(R.string.barra_m6_5);
        ejercicioName= getResources().getString(R.string.barra_m6_10);
        ejercicioDesc= getResources().getString(R.string.Desc_barra_m6_10);
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the GIF view simply stays empty; the countdown does not
        // depend on it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer20 = (ImageView) findViewById(R.id.ejer20);
        ejer20.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, so only its shape keeps the red color.
        ejer20.setColorFilter(ContextCompat.getColor(
                getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView= (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);

        // Final copies that the click listener below sends as extras to DetailActCls.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here leaves the countdown stopped after returning from the detail
                // screen; because isPaused is already true, onStop won't mark it for auto-resume,
                // so the user has to press continuar.
                isPaused=true;
                Intent actividad = new Intent(Pause_20.this, DetailActCls.class);
                actividad.putExtra("titulo", finalTitulo);
                actividad.putExtra("desc", finalDesc);
                actividad.putExtra("gif", finalGif);
                actividad.putExtra("video", finalVideo);
                startActivity(actividad);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscriptions hides the banner; an ad is requested only when none
        // is stored as true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {//ads removed
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {//ads removed
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {//ads removed
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 10 seconds, so durationMillis below is 10000.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000;


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoSuperSet(Pause_20.this);
            }
        });


        // Ticks every 100 ms. Example at 7300 ms left: the text shows 7300/1000 = 7 and the
        // progress is 7300/(10*10) = 73, so the value falls from 100 toward 0.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so the last partial second shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled timer stops here and leaves timeRemaining at its last
                    // running value.
                    cancel();
                }
            }

            public void onFinish() {
                // Both "pito" and "voz" default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_20.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from MainActivity20 doesn't land on this pause screen.
                finishAffinity();
            }

        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only opens the dialog and pauses; choosing continue in it just dismisses it, and
                // the countdown stays stopped.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses before opening the chooser, so the rest time isn't used up while sharing.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag para indicar que la cuenta atrás ya no está pausada
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when voice is enabled, before the new timer starts.
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                // Clearing both flags first lets the new timer's ticks run instead of cancelling
                // at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el contador con el tiempo restante
                long durationMillis = timeRemaining;
                // A fresh timer is built once the paused one is cancelled; it runs only
                // for the time left, while progress still uses the full duration as its scale.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 6400 ms, so the new timer runs 6400 ms, first shows 6 and
                // sets progress 64, because progress still divides by duration*10.
                countDownTimer = new CountDownTimer(durationMillis, 100) {

                    // Same tick logic as the first timer; a change to either copy has to be made
                    // in both.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish steps as the first timer, ending in MainActivity20 with
                    // finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_20.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown at its next tick and announces the pause if voice is on;
                // resuming is left to continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });



        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled keeps a pending tick from running and stops onStop from scheduling an
                // auto-resume before the activity goes away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's own finish, this uses finish(), so activities below this one
                // stay in the task.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the exercise that onFinish
                // would have opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start after onCreate as well as on every later return to the
        // foreground.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so an auto-resume rebuilds the timer from
            // timeRemaining and also speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume; one paused by the user
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Building an instance shows the dialog straight away; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // The title feature has to be requested before setContentView, or the dialog throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //before
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);//your custom view.

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps the onStop that follows from marking the countdown
                    // for resume.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });

            // Only dismisses; the countdown stays paused until continuar on the main screen is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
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
        // Replaces the default back action with the close dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }



    /**
     * Called only when no subscription flag is set; the listener is attached after loadAd and its
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Optionally populate the ad request builder.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBuilder.build());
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
        // Banner lifecycle calls go through even when the banner is hidden and no ad was
        // requested.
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

    /**
     * Only the banner is released here; the TTSManager and any stopped timer are not touched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
