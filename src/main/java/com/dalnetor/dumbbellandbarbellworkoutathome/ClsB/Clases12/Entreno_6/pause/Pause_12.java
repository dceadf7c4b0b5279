/*
 * Shows a 60-second rest screen before the next exercise of a workout, with a looping exercise
 * GIF, a countdown with a progress bar, whistle and voice cues, and banner and interstitial ads
 * unless the monthly subscription flag is stored. onCreate wires everything and starts a
 * CountDownTimer whose ticks update the timer text, the progress bar and timeRemaining, and whose
 * finish opens MainActivity12. Every control that halts the countdown only sets isPaused or
 * isCanceled; the running timer sees the flag on its next tick and cancels itself. The continue
 * button then builds a fresh timer from timeRemaining, and onStop and onStart use resumeOnStart to
 * pause and resume the countdown automatically when the screen is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    /**
     * Title shown and spoken for this rest; ejercicio0Name is what the back arrow speaks, and here
     * both come from the same string resource.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Registered as a test device on every ad request built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Queues the spoken cues; created and initialised in onCreate before any listener can use it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by skip, back arrow or the exit dialog, so the timer ticks of
     * this activity stop updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from every running tick; the continue button restarts the
     * countdown from this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; also the divisor in the progress formula, so changing it keeps the
     * bar at 100 at the start.
     */
    private int duration;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app reads the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //------------------------------------ Get Saved Subscription Data From SharedPreferences ---------------------------------------------//
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a user with no stored purchase is treated
        // as unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_8);
        ejercicioName = getResources().getString(R.string.man_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_8);
        ejercicioGif = "man_m3_8.gif";
        ejercicioVideo = "P3wb6cCzHBI";

        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);

        //todo--------------------gif------------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the whole GIF asset into memory and starts it; if the asset cannot be opened the
        // exception is swallowed and the screen simply shows no animation.
        try {
            InputStream inputStream;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //todo--------------------gif------------------------------
        ImageView img0 = (ImageView) findViewById(R.id.ejer12);
        img0.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red resource colour.
        img0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img01 = (ImageView) findViewById(R.id.image);
        img01.setImageResource(R.drawable.clases_b_09);

        //todo---------abrimos detalles del ejercicio----------------
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout12 = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen. isPaused is set before it covers this one, so onStop
        // sees a paused countdown and does not arrange an automatic resume; on return the
        // countdown waits for the continue button.
        layout12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_12.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //------------------------------------Bottom Banner--------------------------------------------//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides: when it reads true the banner is hidden and the inner
        // checks hide it again, and when it reads false the banner is loaded whatever the other
        // two keys hold.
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

        //todo---------pausa----------------
        TextView titulo12 = (TextView) findViewById(R.id.textPausa);
        titulo12.setText(R.string.preparate);

        //-------------------------------------Timer------------------------------------------------------//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, which becomes 60000 ms below.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn flipped.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timeCountInMilliSeconds = duration * 1000;

        //todo---------desc clases----------------
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Shows the class information dialog and pauses the countdown; like the other pausing
        // controls it leaves resuming to the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno13(Pause_12.this);
            }
        });

            //todo------------------------CUENTA REGRESIVA------------------------
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing is cooperative: once a flag is set, this tick leaves the display and
                // timeRemaining as they are and cancels the timer, so timeRemaining holds the last
                // value shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / duration / 10, which maps the countdown to 100 down to
                    // 0; at 60000 ms it is 60000 / 60 / 10 = 100, and at 30000 ms it is 500 / 10 =
                    // 50.
                    long given = millisUntilFinished / duration;
                    int progress = (int) (given / 10);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both sound settings default to true, so the whistle and the spoken exercise name
                // play unless the user turned them off in the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }
                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_12.this, MainActivity12.class);
                Pause_12.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from the next exercise does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        //todo---------click en cerrar----------------
        ImageView bcerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; dismissing the dialog does not resume the countdown.
        bcerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //todo---------click en compartir----------------
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers the app's store link as plain text through the system share chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //todo---------click en continuar----------------
        ImageView bcontinuar = (ImageView) findViewById(R.id.continuar);
        // Restarts the countdown from timeRemaining; onStart also triggers this button through
        // performClick to resume after the screen was hidden.
        bcontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String frase1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase1);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                //todo------------------------CUENTA REGRESIVA continuar------------------------
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down only what was left, for example 42300 ms after a pause at that
                // point, so the whole rest still lasts 60 seconds of running time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer; the cast applies to
                            // millisUntilFinished before the division, which gives the same
                            // results for values up to 60000.
                            int given = (int) millisUntilFinished / duration;
                            int progress = given / 10;
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: cues, an empty bar, then the next exercise
                    // with this task's earlier screens closed.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String frase = ejercicioName;
                            ttsManager.initQueue(frase);
                        }
                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(Pause_12.this, MainActivity12.class);
                        Pause_12.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //todo---------click en pausa----------------
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only stops the GIF, sets the flag and speaks the pause cue; the running timer cancels
        // itself on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
            }
        });

        //todo---------click en anterior----------------
        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are set so the running timer stops updating the views, then MainActivity11
        // opens; finish() closes only this activity, unlike the countdown's finishAffinity().
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicio0Name;
                    ttsManager.initQueue(frase);
                }

                Intent myIntent = new Intent(Pause_12.this, MainActivity11.class);
                Pause_12.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //todo---------click en skip----------------
        ImageView skip2 = (ImageView) findViewById(R.id.right);
        // Skips the rest and opens MainActivity12 at once, speaking the same name the countdown's
        // finish would speak.
        skip2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }
                Intent myIntent = new Intent(Pause_12.this, MainActivity12.class);
                Pause_12.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //---------------------------------Interstitial Ad------------------------------------------------//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, made early so an ad can be ready by the time the exit dialog shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the screen, but the countdown resumes only if onStop
        // paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user already paused or left
        // stays that way after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown meanwhile.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        // Loaded only from onCreate when the monthly flag is false; the listener callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner may be hidden but is never null after onCreate; these checks forward the
        // lifecycle to the ad view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    /**
     * Exit confirmation shown by the close button and by back; it is built and shown when
     * constructed, and only the exit button ends the rest screen.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it like the X button, leaving the countdown paused.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Returns to the workout screen, shows the interstitial only when the monthly
                    // flag is false, then marks this screen cancelled and closes it.
                    Intent myIntent = new Intent(getApplicationContext(), Clase12ActivityEntreno6.class);
                    startActivity(myIntent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the countdown for good, so a timer tick still pending before finish()
                    // neither updates the views nor opens the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the continue button on the
            // screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
