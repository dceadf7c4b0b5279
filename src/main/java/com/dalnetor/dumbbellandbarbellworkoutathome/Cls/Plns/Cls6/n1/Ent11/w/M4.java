/*
 * Runs one timed exercise screen in a workout sequence, showing the exercise title, an animated
 * GIF read from assets and a 35-second countdown with a progress bar and a seconds label. A
 * CountDownTimer drives the countdown, and each tick checks the shared isPaused and isCanceled
 * flags. The pause, info, share and close actions set isPaused, and the continue button rebuilds
 * the timer from timeRemaining. When time runs out or the right arrow is tapped the screen opens
 * P5, the left arrow opens P4, and each of these finishes this activity. Spoken cues and a whistle
 * follow the default preferences, while subscription flags in a private preference file decide
 * whether the bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set to 35 in onCreate; the tick math divides by duration * 10,
     * so it must not be zero while a timer runs.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Exercise data filled in onCreate; ejercicioNext is the name of the following exercise,
     * spoken before moving on to P5.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Test device id added to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Preferences holding the subscription state
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Get Preference Data
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        // A key that was never saved reads as false, so it counts as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Timer state shared by every listener and lifecycle method: isPaused holds ticking until
     * continue, isCanceled marks that the screen is leaving, timeRemaining keeps the last
     * remaining milliseconds seen by a live tick, and resumeOnStart records that onStop
     * interrupted a running countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // at most 100 ms later, and timeRemaining keeps the last recorded value.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno11 dialogInfoClases6Nivel1Entreno11 = new DialogInfoClases6Nivel1Entreno11(M4.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z39);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = this.getResources().getString(R.string.z43);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF bytes come from the assets folder; if the file can't be opened the
            // IOException is caught and ignored, and the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray((this.getAssets().open(ejercicioGif)));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so that the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen and passes the title, description, GIF asset name and
                // video id as string extras.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first countdown starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Check Subscription Status
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }
        else
        {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the animation and clears both flags before the new timer is built,
                // because a tick that sees either flag set cancels its timer.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick; for example, pausing at 20400 ms starts a
                // new 20400 ms countdown instead of 35000.
                long startTime = timeRemaining;

                // The earlier timer is cancelled first so that it does not keep ticking onto the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // The seconds shown are truncated, so 34999 ms displays as 34.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is the remaining share in percent: 35000 / 350 = 100 at the
                            // start, 17500 / 350 = 50 halfway and 0 at the end.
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
                }.start();

                // The "voz" setting defaults to true, so cues are spoken unless the setting was
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = M4.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = M4.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled before leaving makes the next tick cancel the timer instead
                // of updating the views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = M4.this.getResources().getString(R.string.pausa);
                    // The spoken cue is the pausa string followed by this exercise's name, and the
                    // left arrow then goes back to P4.
                    texto += ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(M4.this,
                        P4.class);
                startActivity(intent);
                // Zero transition animations make the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                M4.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = M4.this.getResources().getString(R.string.pausa);
                    // The right arrow speaks the next exercise's name and jumps ahead to P5
                    // without waiting for the countdown.
                    texto += ejercicioNext;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(M4.this,
                        P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                M4.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog object shows itself from its constructor, and the reference is not
                // kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a plain-text store link through the system chooser.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the other side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners that use it, which is fine because
        // they only run on later clicks.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long startTime = duration * 1000;
        // First countdown over the full duration with 100 ms ticks; its tick body matches the one
        // in the continue listener, and both write timeRemaining.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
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
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, when resumeOnStart is false, so only a countdown
        // interrupted by onStop is resumed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue from code reuses its logic: it restarts the animation, clears the
            // flags, builds a new timer from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here, and it is cancelled directly instead of
        // waiting for a tick. A countdown the user had paused stays paused after returning,
        // because resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and shows the close dialog, and leaving
        // happens through that dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of the countdown: it resets the bar, plays the whistle if "pito" is on (default
     * true), speaks the next exercise's name and then opens P5 as the right arrow does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = M4.this.getResources().getString(R.string.pausa);
            texto += ejercicioNext;
            ttsManager.initQueue(texto);
        }
        Intent intent = new Intent(M4.this,
                P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        M4.this.finish();
    }

    /**
     * Builds and shows the close-workout dialog inside its constructor; the instance holds no
     * state of its own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, and the countdown
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit marks the countdown as canceled, finishes every activity in this task
                    // with finishAffinity and then opens Clase6Nivel1Entreno11.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both close and continue only dismiss the dialog; neither restarts the timer,
                    // so the user resumes with the continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds a banner request with the test device id and loads it into the bottom view; the
        // listener callbacks do nothing.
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy, each only when the view was found.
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
