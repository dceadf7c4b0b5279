/*
 * Runs a rest countdown between two workout screens and shows the next exercise's title, its
 * looping animated image and a link to its details. A 60-second countdown updates a label and a
 * progress bar. When it ends, it can play a whistle and speak the exercise name, then opens
 * MainActivity8 and closes the task's activities. The pause, continue, left, right, close and back
 * controls share two flags, isPaused and isCanceled, which every timer tick checks. A tick that
 * finds either flag set cancels its own timer, and continue builds a new timer from the saved
 * timeRemaining. onStop and onStart use resumeOnStart to freeze a running countdown while the
 * screen is hidden and restart it on return. The bottom banner loads, and the interstitial shows
 * on exit, only when the monthly subscription flag in the "MyPrfDB" preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, set once in onCreate. Both timers divide by it to scale the progress
     * bar.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set by every control that stops the countdown. A tick that sees it set cancels the timer,
     * and only the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another activity. Like isPaused, it makes the next
     * tick cancel the timer, and it also stops onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue restarts the countdown
     * from this value, so it lags the real time by at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop froze a countdown that was running. onStart then resumes it once and
     * clears the flag.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed as a test device to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is private mode. This file holds the subscription flags and is separate from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a device with no stored purchase is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource here, so the left button speaks the same title as
        // the right button and the finish callback.
        ejercicio0Name = getResources().getString(R.string.barra_m8_9);
        ejercicioName = getResources().getString(R.string.barra_m8_9);
        ejercicioDesc =  getResources().getString(R.string.Desc_barra_m8_9);
        ejercicioGif =  "barra_m8_9.gif";
        ejercicioVideo =  "psuFzZ1UwhE";
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //anadir titulo de ejercicio
        TextView titulo= findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);


        //gif
        try {
            // The asset is read fully into memory before the view gets the bytes. If it cannot be
            // opened, the title and timer still work, just without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

//cambiar color a imagen
        ImageView image = findViewById(R.id.ejer8);
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image1 = findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_b_09);

        LinearLayout infoEntreno = findViewById(R.id.info);
        // Stopping the animation and setting isPaused means the next tick cancels the countdown.
        // The countdown stays stopped after returning from the detail screen until continue is
        // pressed, because onStop does not arm resumeOnStart when isPaused is already set.
        infoEntreno.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false. The nested biyearly and yearly
        // checks set GONE again and change nothing else.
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

        TextView textviewPausa = findViewById(R.id.textPausa);
        textviewPausa.setText(R.string.preparate);
        // The default preferences are a separate store from PREF_FILE. They hold "pito" (whistle)
        // and "voz" (voice), and both count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //se anade duracion de la pausa
        String pauseTime = "60";
        duration = Integer.parseInt(pauseTime);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it visually empty toward the opposite side from
        // its default direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds × 1000 gives 60000 ms for the first timer.
        long mili = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it. The paused flag stops the timer on its next
                // tick, so it stays stopped until continue is pressed.
                new DialogInfoClase9Entreno11(Pause_8.this);


            }
        });
//se anade duracion
        countDownTimer = new CountDownTimer(mili, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The remaining time is scaled to a 0–100 value of the full rest. For example,
                    // 60000 / (60 × 10) = 100 at the start and 30000 / 600 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside a tick means onFinish never runs for this timer, and
                    // timeRemaining keeps the last value that was shown.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    // Announces the exercise that MainActivity8 is about to show.
                    ttsManager.initQueue(ejercicio);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the same task, so
                // back from the next exercise does not return to the rest screen.
                finishAffinity();


            }
        }.start();

        // se anade boton salida en pausa
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the dialog shows it. Closing it with X or continue leaves the
                // countdown paused until the continue button is used.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // se anade boton compartir


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and sends a fixed plain-text message through the system
                // share chooser.
                Intent mIntent = new Intent(Intent.ACTION_SEND);
                mIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                mIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(mIntent, "Share with"));


            }
        });


// se anade boton continuar
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume phrase first. This also happens when onStart resumes
                // automatically, because that path reuses this handler through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String sWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Pressing continue while already running also goes through here: the running
                // timer is cancelled and a new one starts from the last recorded remaining time,
                // so there are never two live timers.
                long remainingTime = timeRemaining;
                // Resuming cancels the previous timer and starts a fresh one from the saved
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor stays based on the full duration, not the shorter
                            // remaining time. This keeps the bar's fraction continuous across a
                            // pause.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            //cancels if paused or canceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Pause button
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer stops itself on its next tick, at
                // most 100 ms later.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sPause);
                }
            }
        });
        //left button
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer, and it also keeps onStop from arming
                // resumeOnStart while the next activity is opening.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String izq = ejercicio0Name;
                    ttsManager.initQueue(izq);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished. Activities below it in the task
                // remain.
                finish();
            }
        });

        // right button
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and opens the next exercise immediately, without
                // whistle or progress reset.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // ads

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();
    }


    // se mueve el gif asta final de pausa
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation; a countdown paused by onStop resumes, one the user paused stays
        // paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume a second
        // time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is frozen and marked for resume. A countdown
        // the user had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the countdown and asks through the exit dialog
        // instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //boton salida en pausa


    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog with a transparent window background and shows it at the end
         * of the constructor. X and continue only dismiss it, and exit ends the routine.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //La X al lado del título
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the routine overview and shows the interstitial only when the
                    // monthly flag is false. isCanceled stops the timer before this activity
                    // finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno18.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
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


    //Carga un nuevo anuncio intersticial
    private void requestNewInterstitial() {
        // Requests a new interstitial ad. This runs once at creation and again after each ad is
        // closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only for users without the monthly flag. The listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

        // Forwards the activity's lifecycle to the banner so that it resumes work when the screen
        // is visible.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }

    }

}
