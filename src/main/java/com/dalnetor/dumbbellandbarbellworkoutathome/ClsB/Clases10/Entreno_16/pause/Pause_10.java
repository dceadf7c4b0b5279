/*
 * Runs a 60-second rest countdown between two exercises of a workout, showing the next exercise's
 * title, GIF and description, and opening that exercise's screen when time runs out. A
 * CountDownTimer ticks every 100 ms, updates the number and progress bar, and stores the remaining
 * time; the info, share, close, back, pause, left and right controls stop it by setting isPaused
 * or isCanceled, which the next tick checks before cancelling itself. Continue, and onStart after
 * an interrupted onStop, replace the timer with a new one started from the stored remaining time.
 * Subscription flags in a private preferences file decide whether the banner loads and whether the
 * exit dialog shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Added as a test device to every AdRequest this class builds, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Each control that halts or leaves the countdown sets this; the running timer reads it on its
     * next tick and cancels itself, so it is also the pause mechanism.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away for good; onStop checks it with isPaused so that a screen
     * being left is not queued to resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick; Continue builds its replacement timer from this,
     * so it stops changing while paused.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is Context.MODE_PRIVATE; the same file backs both the read and write helpers below.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id never stored, so a missing subscription record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribId) {
        return getPreferenceObject().getBoolean(subscribId, false);
    }
    /**
     * commit() writes synchronously, so a read right after this sees the new value.
     */
    public void saveSubscribeItemValueToPref(String subscribItemId, boolean isSubscribe) {
        getPreferenceEditObject().putBoolean(subscribItemId, isSubscribe).commit();
    }


    /**
     * Texts for the exercise that follows this pause; ejercicio0Name is what the left button
     * announces and ejercicioName what the timer's end and the right button announce.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        ejercicio0Name = getResources().getString(R.string.barra_m8_1);

        ejercicioName = getResources().getString(R.string.barra_m8_1);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1);

        ejercicioGif = "barra_m8_1.gif";

        ejercicioVideo = "EM6dZSEsgFk";




        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory; on IOException the view is simply left
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases10 = findViewById(R.id.image);
        clases10.setImageResource(R.drawable.clases_b_05);


        // Effectively final local copies so the anonymous click listener below can capture them.
        String titulo;
        String desc;
        String gif;
        String video;
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout detailInfo = findViewById(R.id.info);
        // Opening the details stops the GIF and pauses the countdown; it resumes only through
        // Continue or the onStop/onStart path.
        detailInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                Pause_10.this.startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the result: if it is set the banner is hidden and the
        // inner checks set the same visibility again, otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(LinearLayout.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(LinearLayout.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(LinearLayout.GONE);
                }
            }
        }else {
            // Mostrar banner//
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; both the millisecond total and the progress divisor derive from it.
        duration = Integer.parseInt("60");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the shrinking progress value drains from
        // the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this); // Inicia TTS Manager

        // Computed in int arithmetic before widening: 60 * 1000 = 60000 ms.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown the same way as the pause button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dlgWeiderIno = new DialogInfoWeider(Pause_10.this);
            }
        });

        // Ticks every 100 ms so a pause flag takes effect quickly and the progress bar moves
        // smoothly.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long remainingTime) {
                // Pausing and cancelling work through these flags: the timer stops itself on its
                // next tick, within 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(remainingTime / 1000));

                    // Dividing by duration * 10 turns milliseconds into a percentage of the full
                    // time: with 60 s the divisor is 600, so 30000 ms left gives 50 and 60000 ms
                    // gives 100.
                    int progress_prcnt = (int) (remainingTime / (duration * 10));
                    progressBar.setProgress(progress_prcnt);

                    // Guarda el tiempo restante
                    timeRemaining = remainingTime;
                }
            }

            // Runs only if no tick saw a pause flag; it whistles and speaks the next exercise name
            // according to the "pito" and "voz" settings, both on by default.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // the exercise screen does not return here.
                finishAffinity();


            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it; the countdown is paused while it is open and
                // stays paused if it is dismissed.
                DialogCerrarRutina alertRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first, since the chooser sends this activity to the
                // background.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        // Resumes the countdown: voice cue, restart the GIF, clear both flags, then replace the
        // timer.
        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Crea un nuevo temporizador con el tiempo restante

                long newMillisInFuture = timeRemaining;
                // A fresh timer starts from the last stored remaining time, after the earlier
                // one is cancelled. If no tick has run yet, timeRemaining is still 0.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behavior as the first timer, but counting from the stored
                // remaining time; progress still divides by the full duration, so 20000 ms left
                // shows 33.
                countDownTimer = new CountDownTimer(newMillisInFuture, 100) {
                    @Override
                    public void onTick(long remainingTime) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(remainingTime / 1000));

                            int progress_prcnt = (int) (remainingTime / (duration * 10));
                            progressBar.setProgress(progress_prcnt);

                            // Guarda el tiempo restante
                            timeRemaining = remainingTime;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        // Pausing only sets the flag and stops the GIF; the timer cancels itself on its next tick
        // and timeRemaining keeps its last value for Continue.
        ImageView btnPausar = findViewById(R.id.pausa);
        btnPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }


            }
        });

        // Goes back to the previous exercise's screen; isCanceled keeps onStop from queueing a
        // resume, and finish() closes only this activity.
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and opens the next exercise right away, with the same
        // announcement as the timer's end.
        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Intersitial
        // Prepara AdMob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial unit id comes from string resources; the ad is loaded now so it can be
        // shown from the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Anuncio intersiciales
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }

    /**
     * Restarts the GIF each time the screen becomes visible, and replays a countdown that onStop
     * interrupted.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the whole Continue handler, including its voice cue, so the resumed timer
            // starts from the stored remaining time.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running is stopped and marked for resume; one already
     * paused by the user stays paused after returning.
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
     * Back does not leave directly; it pauses the countdown and asks for confirmation through the
     * exit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina alertRutina = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    // Prepara los anuncios tipo Intersiciales
    private void requestNewInterstitial() {
        // Builds a new request each time, since the listener above calls this again after every
        // close.
        final AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        this.mInterstitialAd.loadAd(adRequestInter);

    }

    /**
     * Loads the bottom banner; called only when the monthly subscription flag is not set.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestInter);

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
        // Forwards the activity lifecycle to the banner; the null check covers any call before
        // onCreate assigned it.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner activity while this screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }

    // Cuando el usuario cierre la actividad saldra un cuadro de dialogo
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown in the constructor, so creating an instance is all callers
         * do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or Back dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background so only the custom layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close only dismisses; the user resumes the countdown with the main Continue button.
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Exit returns to the workout's class screen and ends this pause screen.
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Started before the interstitial is shown so the ad appears over the class
                    // screen.
                    startActivity(new Intent(getApplicationContext(),Clase10ActivityEntreno16.class));

                    // As with the banner, only the monthly flag decides: when it is set nothing is
                    // shown, otherwise the interstitial is.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Marks the pause as left for good so onStop does not queue a resume while the
                    // activity finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });


            // Keeps the routine open but leaves the countdown paused until Continue is tapped.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
}
