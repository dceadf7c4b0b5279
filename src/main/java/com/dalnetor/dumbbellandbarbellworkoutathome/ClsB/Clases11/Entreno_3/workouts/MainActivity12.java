/*
 * Runs one timed exercise screen: it shows the exercise's name, animated GIF and equipment image,
 * then counts down 35 seconds with a progress bar and timer text. The countdown is driven by a
 * CountDownTimer whose ticks first check the shared flags isPaused and isCanceled, cancel
 * themselves when either is set, and store the remaining milliseconds so the continue button can
 * build a fresh timer from that point. Finishing the countdown, or pressing the right arrow, goes
 * to Pause_13; the left arrow goes to Pause_12; the close dialog goes back to
 * Clase11ActivityEntreno3. Spoken cues and the whistle depend on the "voz" and "pito" default
 * preferences, and the bottom ad banner depends on a stored subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each button that stops the exercise only sets flags and stops the GIF; the timer itself is
 * cancelled on its next tick or in onStop, and only the continue icon restarts it.
 */
public class MainActivity12 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set in onCreate; it also scales the progress value in both
     * onTick bodies.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, close, back and share; checked by every tick, so the running timer
     * cancels itself within one tick after it turns true.
     */
    private boolean isPaused = false;
    /**
     * Set before leaving this screen, so a timer tick that arrives after navigation cancels
     * instead of touching the views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick; the continue icon builds its new timer from
     * this value, so a resume restarts from at most one tick interval before the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart then clears it and resumes by
     * clicking the continue icon.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Default preferences holding the "voz" and "pito" switches, a different store from the
     * subscription file below.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Name of the private preferences file used only for subscription flags, kept apart from the
     * default preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a product ID that was never saved, so an unknown subscription counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productID) {

        return getPreferenceObject().getBoolean(productID, false);

    }

    /**
     * Uses commit, so the flag is written synchronously before the method returns.
     */
    public void saveSubscribeItemValueToPref(String productID, boolean value) {

        getPreferenceEditObject().putBoolean(productID, value).commit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

            // The name is shown as the title and spoken when the left arrow is pressed;
            // ejercicioNext is spoken when moving forward.
            ejercicioName = getResources().getString(R.string.man_m1_8);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m1_8);
            ejercicioGif = "man_m1_8.gif";
            ejercicioVideo = "92NOG_GGx1Y";
            ejercicioNext = getResources().getString(R.string.barra_m8_7);

            ImageView img = findViewById(R.id.image);
            img.setImageResource(R.drawable.clases_b_09);

            TextView ejercicioNameTextView = findViewById(R.id.titulo);
            ejercicioNameTextView.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
            // The GIF is read whole from assets into a byte array; if the asset cannot be opened
            // the exception is dropped, the view stays empty and the countdown still runs.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ignored) {
            }

            ImageView imgEquip = findViewById(R.id.ejer12);
            imgEquip.setImageResource(R.drawable.ic_tool_8);

            // Final copies so the info listener can pass them to the detail screen as extras.
            final String title = ejercicioName;
            final String description = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            LinearLayout info = findViewById(R.id.info);
            // Stops the animation and pauses before opening details; because isPaused is already
            // true when onStop runs, the timer is not resumed automatically on return.
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                    intent.putExtra("titulo", title);
                    intent.putExtra("desc", description);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Example: "35" gives duration 35, so the first timer runs 35000 ms.
        String palabra = "35";
            duration = Integer.parseInt(palabra);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno1(MainActivity12.this);
            }
        });

            mBottomBanner = findViewById(R.id.av_bottom_banner);

            // Only the monthly flag decides here: when it is true the banner is hidden, otherwise
            // the banner is loaded whatever the biyearly and yearly flags hold.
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


            // Resumes by discarding any existing timer and starting a new one from timeRemaining,
            // after clearing both flags so its ticks are not cancelled at once.
            ImageView continuar = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    long timeRemaining1 = timeRemaining;

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Divides by duration times 10 to give a value from 0 to 100: with
                                // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                                // ms gives 50.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            onCountdownFinish();
                        }
                    };

                    countDownTimer.start();

                    // The "voz" switch defaults to true, so speech plays until the user turns it
                    // off.
                    if (sharedPref.getBoolean("voz", true)) {

                        String textToSpeak = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(textToSpeak);

                    }
                }
            });


            // Pausing only sets the flag; the timer cancels itself on its next tick, and that tick
            // leaves timeRemaining unchanged for the continue icon.
            ImageView pausa = findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();

                    if (sharedPref.getBoolean("voz", true)) {

                        String textToSpeak = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(textToSpeak);

                    }

                    isPaused = true;
                }
            });

            // Both flags are set before finishing, so any tick still arriving cancels the timer
            // rather than updating views; the zero transition replaces the animation when going to
            // Pause_12.
            ImageView left = findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {

                        String textToSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                        ttsManager.initQueue(textToSpeak);

                    }

                    Intent mainIntent = new Intent(MainActivity12.this, Pause_12.class);
                    MainActivity12.this.startActivity(mainIntent);
                    overridePendingTransition(0, 0);
                    finish();

                }
            });

            // Same path as the countdown finishing, to Pause_13, but without the whistle and
            // without clearing the progress bar.
            ImageView right = findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {

                        String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                        ttsManager.initQueue(textToSpeak);

                    }

                    Intent mainIntent = new Intent(MainActivity12.this, Pause_13.class);
                    MainActivity12.this.startActivity(mainIntent);
                    overridePendingTransition(0, 0);
                    finish();

                }
            });

            // Showing the dialog and pausing happen together; staying on the screen leaves the
            // timer stopped until the continue icon is pressed.
            ImageView buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new DialogCerrarRutina(MainActivity12.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });


            // Pauses the countdown before opening the system share chooser with a plain-text link.
            ImageView buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    MainActivity12.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));

                }
            });


            progressBar = findViewById(R.id.progressBar);
            // Rotating by 180 degrees draws the progress bar flipped as it shrinks from 100 toward
            // 0.
            progressBar.setRotation(180);
            textView = findViewById(R.id.timer);
            // Created inside onCreate before any click or tick can run, so the listeners above
            // always find a non-null ttsManager.
            ttsManager = new TTSManager();
            ttsManager.init(this);
            long durationMillis = duration * 1000L;

            // The first timer starts as soon as the screen is created, with a 100 ms interval
            // argument matching the resumed timers.
            countDownTimer = new CountDownTimer(durationMillis, 100) {
                @Override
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

                @Override
                public void onFinish() {
                    onCountdownFinish();
                }
            };

            countDownTimer.start();

    }

    /**
     * The GIF is restarted on every start; the countdown is restarted only if onStop interrupted
     * it, by reusing the continue icon's click logic.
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
     * A running countdown is cancelled directly instead of waiting for a tick, and resumeOnStart
     * records that it should continue when the screen returns; an already paused countdown stays
     * paused.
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
     * Building an instance creates and shows the close dialog at once; the instance itself holds
     * nothing and callers drop it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // isCanceled is set before navigating so late ticks cancel instead of updating views,
            // then the dialog is dismissed before finish.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    Intent mainIntent = new Intent(getApplicationContext(), Clase11ActivityEntreno3.class);
                    startActivity(mainIntent);
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses: isPaused remains true, so the countdown stays stopped until the
            // continue icon is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Back shows the close dialog and pauses, so leaving the exercise always goes through that
     * dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
        // Here we don't call super.onBackPressed()
    }


    /**
     * Called from onFinish of whichever timer is running; it clears the progress bar, plays the
     * whistle if "pito" is on (default true), announces the next exercise if "voz" is on, then
     * goes to Pause_13 without a transition and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            // Obtén el nombre del siguiente ejercicio
            String nextExerciseName = ejercicioNext;

            // Crea el mensaje para que TTS lo diga
            String textToSpeak = getResources().getString(R.string.pausa) + nextExerciseName;


            // Utiliza tu método TTS para reproducir el mensaje
            ttsManager.initQueue(textToSpeak);
        }


        Intent mainIntent = new Intent(MainActivity12.this, Pause_13.class);
        MainActivity12.this.startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only for non-subscribed users; it builds a request that registers DEVICE_ID as a test
     * device and loads the banner, and the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = (new AdRequest.Builder()).addTestDevice(DEVICE_ID).build();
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
     * The banner is forwarded through resume, pause and destroy; the null checks guard the case
     * where onCreate has not assigned it.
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

        // Destroying the banner releases its ad resources when this screen ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
