/*
 * Runs a fixed rest countdown between two exercises of a workout sequence, then opens the next
 * exercise screen. onCreate fills the screen for the upcoming exercise and starts a 60-second
 * timer whose ticks update the digits, the progress bar and the shared timeRemaining field. It
 * also wires buttons that pause, resume, jump back or forward, share or exit. Pausing only sets
 * isPaused; the running timer cancels itself on its next tick, and resuming builds a new timer
 * from timeRemaining. onStop and onStart pass resumeOnStart between them so that a countdown which
 * was running when the screen was hidden restarts when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Spoken when the left button goes to MainActivity9.
     */
    String ejercicio0Name;
    /**
     * The upcoming exercise: its name titles the screen and is spoken on finish or on a right
     * jump, while the description, gif and video are handed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;


    private AdView mBottomBanner;
    /**
     * Added as a test device on every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;


    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Rest length in whole seconds; it is also the base of the progress divisor.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by every control that stops or covers the countdown, and the tick callback
     * cancels the timer while it is true. isCanceled additionally marks that the screen is being
     * left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished a tick saw, and the starting point for continuar. It stays 0
     * until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running; onStart consumes it once.
     */
    private boolean resumeOnStart = false;


    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Both helpers open the same MyPrfDB file through the
     * application context, which is separate from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a subscription flag that was never saved counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }
    /**
     * commit writes synchronously on the calling thread, and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and start a fresh 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is what gets announced when going left; every other field here describes
        // barra_m2_17, and the gif value must name an existing asset.
        ejercicio0Name = getResources().getString(R.string.man_m2_5);
        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";


        TextView ejerc = findViewById(R.id.titulo);
        ejerc.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        };

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ImgList = findViewById(R.id.image);
        ImgList.setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // This only flags the pause; the timer stops on its next tick. Because isPaused is
                // already true when onStop runs, onStart will not resume, so the countdown stays
                // stopped after returning from the detail screen until continuar is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome here: true hides the banner (the biyearly
        // and yearly checks inside only hide it again), and false loads a banner ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView descanso = findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);


        // The default preferences hold the "pito" and "voz" switches, and both read as true when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length is fixed here, so duration becomes 60 seconds.
        String secs = "60";

        duration = Integer.parseInt(secs);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS helper is initialised once with this activity; every later initQueue call reuses
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        // 60 * 1000 = 60000 ms, computed as an int and then widened to long.
        final long millisInfuture = duration * 1000;

        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the info dialog shows it immediately; the countdown stays paused
                // after the dialog closes, until continuar is pressed.
                DialogInfoClase9Entreno2 dialogoinfo = new DialogInfoClase9Entreno2(Pause_10.this);
            }
        });

        //START TIMER DEFAULT
        countDownTimer = new CountDownTimer(millisInfuture, 100) {
            // With the 100 ms interval, the digits show whole seconds by integer division (59999
            // ms gives 59). Progress is millis / (duration * 10); for 60 s that gives 60000 / 600
            // = 100 at the start and 30000 / 600 = 50 halfway, so the bar runs from 100 down to 0.
            // When either flag is set the tick cancels the timer instead, which is how every pause
            // takes effect.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));//dividing by 1000 milliseconds to get seconds

                    int progress = (int) (millisUntilFinished / (duration * 10));//to get the percentage,dividing by 10*duration
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; //actualizar el tiempo restante
                } else {
                    cancel();//cancel timer
                }
            }

            // On a natural end it plays the optional whistle ("pito"), optionally speaks the
            // upcoming exercise name ("voz"), resets the bar, and opens MainActivity10 with no
            // transition animation. finishAffinity then closes this activity and the activities
            // below it in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                //new activity
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                //cerrar esta activity
                finishAffinity();
            }
        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the close dialog shows it. If its continue button is chosen, the
                // countdown stays paused until continuar is pressed.
                DialogCerrarRutina dialogocerrarrutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });













        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text share through the system chooser; the countdown is paused and does
                // not resume on its own afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });









        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Announces the resume through TTS when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //RESUME
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // Restarts from the last ticked value, so up to one 100 ms tick that was already
                // counted before the pause is given back.
                final long millisInfuture = timeRemaining; //continuar desde donde te quedaste

                // Cancelling the previous timer keeps two timers from writing to the views and
                // from both running onFinish, for example when continuar is tapped twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInfuture, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress still divides by the full duration, so resuming at 30000 ms
                            // shows 50 rather than 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; //seguir actualizando el tiempo
                        } else {
                            cancel();
                        }
                    }

                    // Same end sequence as the first timer; any change to one onFinish has to be
                    // made in the other as well.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        //nueva activity
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        //cerrar esta activity
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses and, when "voz" is on, announces the pause.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well stops the timer on its next tick and keeps onStop
                // from arming a resume while the next screen opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                //new activity
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this finishes only this activity, so the activities below it
                // stay in the stack.
                finish();
            }
        });




        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity10, announcing the
                // upcoming exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //new activity
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });












        // The interstitial is created and loaded whatever the subscription flags are; only the
        // close dialog checks the flag before showing it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A fresh ad is requested after each close, so a later show has one to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //cuando cierres el anuncio
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume runs only once. performClick goes
        // through the same listener as a user tap, including the spoken resume message.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; one the user already paused or
        // cancelled stays that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key opens the close dialog instead of leaving the screen, and the countdown is
        // paused whichever button is chosen there.
        DialogCerrarRutina dialogocerrarrutina = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * An inner class, so its listeners can reach the activity's flags, preferences and
     * interstitial; constructing it builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Goes to Clase10ActivityEntreno6, and shows the interstitial only when the
                    // monthlyId flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno6.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {

                        mInterstitialAd.show();

                    }

                    // Marks the rest as abandoned before the dialog closes and the activity
                    // finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only closes the dialog; the countdown stays paused until continuar is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Each request carries DEVICE_ID as a test device; it is called once from onCreate and again
     * after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, and the listener is attached only after loadAd has been
        // called.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * The banner follows the activity lifecycle: it is resumed, paused and destroyed together with
     * the activity.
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
}
