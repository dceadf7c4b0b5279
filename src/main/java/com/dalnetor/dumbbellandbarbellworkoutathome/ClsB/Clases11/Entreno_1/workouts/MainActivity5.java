/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and a looping GIF read
 * from assets, then counts down 35 seconds in 100 ms ticks, updating a seconds label and a
 * progress bar. Every control pauses by setting the shared isPaused/isCanceled flags, which the
 * running timer reads on each tick before cancelling itself. The resume button builds a fresh
 * timer from the last saved timeRemaining. Leaving by the side arrows, by the end of the countdown
 * or by the exit dialog starts another activity and finishes this one. Spoken cues and a whistle
 * depend on default-preference flags, and ads show unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause path and checked by the timer on each tick and by onStop; only the resume
     * button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by the arrows or the exit dialog, so a timer still ticking stops
     * on its next tick; cleared by resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick while running. Resume restarts from this value, so
     * time after the last tick, up to one 100 ms interval, is counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart can restart it by
     * simulating a resume click.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Preference store for subscription flags, kept apart from the default preferences that hold
     * the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioNext is the text spoken when moving forward, both from the right arrow and from
        // onCountdownFinish.
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";
        ejercicioNext = getResources().getString(R.string.barra_m3_15);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is caught and the view is left without an
        // animation.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Variable para pasarla por "detailactivity";
        final String titu = ejercicioName;
        // Final copies so the info click listener can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        //Mostramos las herramientas necesarias para hacer el ejercicio
        ((ImageView)findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);

        //Information
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only flags the timer. Because isPaused is already true when this activity stops,
                // onStop does not set resumeOnStart, so the user must tap resume after returning.
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds, used by the first timer's length and by every tick's
        // progress calculation.
        duration = Integer.parseInt("35");

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno3(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is false the banner loads, and when
        // it is true the banner is hidden whatever the inner checks return.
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

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume from the remaining time
                long remainingTime = timeRemaining;

                // Cancelling the old timer keeps two timers from ticking at once, since a timer
                // otherwise stops only after it sees a flag.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer stops itself on the first tick after a flag is set, so pausing
                        // takes effect within 100 ms. A timer whose flags are both clear keeps
                        // running.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to 0–100: with duration 35, 35000 / 350 = 100
                            // and 17500 / 350 = 50.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice cue defaults to on when the "voz" key has never been written.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio_info = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio_info);
                }
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio_info = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio_info);
                }

                // The GIF stops at once, while the countdown stops on the running timer's next
                // tick.
                isPaused = true; // Set the boolean flag to true to pause the timer
            }
        });


        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// Pause the countdown timer
                isPaused = true;
                // Setting isCanceled as well makes the old timer cancel on its next tick while
                // this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio_info = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ejercicio_info + ejercicioName);
                }

                // The left arrow goes to Pause_5 and the right arrow to Pause_6, both with no
                // transition animation.
                Intent a = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// Pause the countdown timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio_info = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ejercicio_info + ejercicioNext);
                }

                Intent a = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the reference is not used
                // afterwards.
                DialogCerrarRutina dial = new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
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

        // These views must be assigned before the timer below starts, because each tick writes to
        // them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // reverse the fill direction
        textView = findViewById(R.id.timer);

        // Set up the TextToSpeech engine
        ttsManager = new TTSManager();
        // Created after the click listeners are attached, which is enough because those listeners
        // use it only when tapped, after onCreate returns.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed as an int and then widened to long.
        long durationMs = duration * 1000; // convert duration to milliseconds
        // Same tick logic as the resume button's timer. It starts immediately, so the countdown
        // begins without any user action and the bar drains from 100 toward 0 on the rotated view.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(
                getResources().getString(R.string.interstitial_ad_unit_id)
        );
        mInterstitialAd.isLoaded();
        // Loads the next interstitial each time one is dismissed, so the exit dialog can have one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready before the exit button is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including the first start after
        // onCreate, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, which builds a new timer from timeRemaining and
            // speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted; if the user had already paused, resumeOnStart
        // stays false and the countdown stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than on the next tick, since the timer's flags alone would
            // leave it pending until then.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: nothing finishes here, the countdown is flagged to
        // pause, and the dialog decides what happens next.
        DialogCerrarRutina dial = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Set the progress to 0 to indicate that the countdown finished
        progressBar.setProgress(0);

        // The whistle defaults to on when "pito" has never been written.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ejercicio_info = getResources().getString(R.string.pausa);
            ttsManager.initQueue(ejercicio_info + ejercicioNext);
        }

        // Ends on the same screen the right arrow leads to.
        Intent a = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(a);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Crear un AdRequest y cargar el anuncio
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loaded only for users without the monthly flag, as decided in onCreate.
        mBottomBanner.loadAd(adRequest);

        // Asignar ad listener a la vista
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
        // Forwards lifecycle events to the banner so it pauses, resumes and is released with the
        // activity.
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
     * Confirmation dialog built and shown entirely in its constructor; as an inner class it uses
     * the activity's preferences, interstitial and flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (final Context context) {

            final Dialog menu = new Dialog(context);
            menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it with no other effect. Like the close and
            // continue buttons, dismissing does not resume the countdown.
            menu.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
            menu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            menu.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = menu.findViewById(R.id.buttonCerrar);
            Button buttonExit = menu.findViewById(R.id.buttonSalir);
            Button buttonContinuar = menu.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next screen is started before the interstitial is shown and before this
                    // activity finishes.
                    Intent a = new Intent(getApplicationContext(), Clase11ActivityEntreno1.class);
                    startActivity(a);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Mostrar InterstitialAd
                        mInterstitialAd.show();
                    }
                    // Set a boolean flag to canceled the countdown timer
                    isCanceled = true;
                    menu.dismiss();
                    // Ends the workout screen; isCanceled makes any still-live timer cancel on its
                    // next tick.
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses, so the user still has to tap resume to restart the timer.
                    menu.dismiss();
                }
            });
            menu.show();

        }}

    private void requestNewInterstitial() {
        // Built with DEVICE_ID registered as a test device, the same as the banner request.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
