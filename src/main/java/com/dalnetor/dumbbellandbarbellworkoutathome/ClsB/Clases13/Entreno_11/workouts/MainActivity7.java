/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and an animated
 * GIF read from assets, counts down 35 seconds with a text readout and a progress bar, and then
 * opens the rest screen Pause_8. Two flags, isPaused and isCanceled, are shared by the buttons,
 * lifecycle callbacks and timer; buttons only set the flags and the running timer cancels itself
 * on its next tick. Resuming builds a new timer from timeRemaining. Spoken cues, a whistle, a
 * banner ad and an interstitial ad depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Created near the end of onCreate; button handlers that speak rely on it being set by the
     * time they run.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every button that stops the exercise; the timer reads it on each tick and cancels
     * itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks the exercise as left for good (skip, go back or exit); onStop does not arrange a later
     * resume when this is set.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches, both
     * defaulting to true.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; the timer uses it times 1000 as milliseconds, and the progress
     * math uses it times 10.
     */
    private int duration;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Separate preference file holding subscription flags, apart from the default preferences used
     * for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private com.google.android.gms.ads.AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    public MainActivity7() {
    }

    /**
     * Opens PREF_FILE in mode 0 (private) on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor; callers must commit it or nothing is written.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user is treated as not subscribed until a flag is saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Builds the screen, wires every button, then starts the first countdown and loads the
     * interstitial. The timer is started only after progressBar and textView are found, because
     * onTick writes to both.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name, description, asset file and video id are passed to the detail screen when the info
        // area is tapped.
        ejercicioName = getResources().getString(R.string.barra_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
        ejercicioGif = "barra_m7_7.gif";
        ejercicioVideo = "0PuG0p5MXMs";
        ejercicioNext = getResources().getString(R.string.barra_m7_7);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView Ejercicio = (TextView) findViewById(R.id.titulo);
        Ejercicio.setText(
                ejercicioName
        );

        // The GIF is read fully into memory and handed to the view as bytes; if the asset cannot
        // be opened the view simply stays without an animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Pausing before opening the detail screen means onStop will not schedule an automatic
        // resume, so the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String valor = "35";
        // Fixed at 35 seconds; the derived values below assume duration is not zero, since the
        // progress math divides by it.
        duration = Integer.parseInt(valor);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(MainActivity7.this);
            }
        });


        // The banner loads unless the monthly subscription flag is set; every other branch hides
        // it.
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                        mBottomBanner.setVisibility(View.GONE);
            }
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        // Resumes after any pause, and is also triggered from onStart through performClick after
        // the activity was stopped mid-countdown.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Shadows the field duration on purpose; this local is the remaining milliseconds,
                // not the full length.
                long duration = timeRemaining;

                // Each resume cancels the old timer and builds a fresh one from the last saved
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long millisUntilFinished) {

                        // The pause and exit buttons do not stop the timer directly; it calls
                        // cancel() on its next tick, within about 100 ms.
                        if (!isPaused && !isCanceled) {
                            String count = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(count);
                            // Progress counts from 100 down to 0: with 35 seconds, 35000 / (35 *
                            // 10) = 100 at the start and 17500 / 350 = 50 halfway.
                            int nextSecond = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));

                            progressBar.setProgress(nextSecond);
                            // Saved only while running, so after a pause it holds the value from
                            // the last unpaused tick.
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {//fin de cuenta atras

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken "continue" cue is queued after the timer starts, and only when the
                // voice preference is on.
                if (sharedPref.getBoolean("voz", true)) {

                    String word = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(word);
                }
            }
        });//Fin de boton continuar

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the countdown stops itself on its next tick, and timeRemaining keeps
        // the value to resume from.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String word = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(word);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes to Pause_7 and closes this screen; setting isCanceled first makes the running timer
        // cancel itself and stops onStop from scheduling a resume.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String word = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Speaks the pause word followed by this exercise's name.
                    ttsManager.initQueue(word + ejercicio);
                }

                // A zero transition makes the switch between exercise and rest screens appear
                // instant.
                Intent actividad7 = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(actividad7);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView adelanto = (ImageView) findViewById(R.id.right);
        // Skips ahead to Pause_8, the same screen reached when the countdown ends, announcing
        // ejercicioNext.
        adelanto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String word = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(word + ejercicio);
                }

                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses; closing the dialog without leaving keeps the
        // exercise paused until continue is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sends the store link as plain text through the system chooser, pausing first so the
        // countdown does not run while the user is away.
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the falling progress value visually drain in the opposite
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialized before the first timer starts, so spoken cues from onCountdownFinish have a
        // manager to use.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Full length in milliseconds: 35 * 1000 = 35000; the text shows millisUntilFinished /
        // 1000, so for example 34999 displays as 34.
        long duration = this.duration * 1000;//cuenta atras

        // First countdown, with the same tick logic as the one built in continuar; a change to one
        // usually needs the same change in the other.
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    String count = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(count);
                    int nextSecond = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));

                    progressBar.setProgress(nextSecond);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed a new one is requested, so a later exit can show an
        // ad again.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();
    }

    /**
     * Also runs right after onCreate, but resumeOnStart is false then, so only a stop that
     * interrupted a running countdown leads to an automatic resume.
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
     * Cancels the timer directly rather than waiting for a tick, and records that it must resume;
     * if the user had already paused, nothing is scheduled.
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
     * Does not call the superclass, so Back never closes the screen directly; it asks for
     * confirmation and pauses instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; creating an instance is all that
     * callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Both the close icon and the continue button only dismiss the dialog, leaving
            // isPaused true.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });
            // Leaves the workout for the Clase13ActivityEntreno11 screen; isCanceled is set before
            // finish() so a pending tick cancels the timer and onStop does not schedule a resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));
                    // Only the monthly flag is checked here, so holders of other subscription
                    // flags still reach show().
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                        mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Called from either timer's onFinish; it resets the bar, plays the sound cues allowed by the
     * preferences, then moves on to the rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // play the whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(MainActivity7.this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String word = getResources().getString(R.string.pausa);
            String ejercicioNext1 = ejercicioNext.toString();
            // Announces the pause word followed by the next exercise's name.
            ttsManager.initQueue(word + ejercicioNext1);
        }

        // Finishing here removes this exercise from the back stack, so Back on the rest screen
        // does not return to it.
        startActivity(new Intent(this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner tagged with DEVICE_ID as a test device; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
            AdRequest bottomRequest =
                    new AdRequest.Builder()
                            .addTestDevice(DEVICE_ID)
                            .build();

            mBottomBanner.loadAd(bottomRequest);
            mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        }

    /**
     * Banner pause, resume and destroy follow the activity lifecycle; the null checks cover calls
     * made before the banner view is found.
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

    /**
     * Each call builds a new request; it runs at startup and again whenever an interstitial is
     * closed.
     */
    private void requestNewInterstitial() {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mInterstitialAd.loadAd(adRequest);
    }
}
