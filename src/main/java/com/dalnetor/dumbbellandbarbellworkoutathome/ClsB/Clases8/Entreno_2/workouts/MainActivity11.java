/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF, a
 * countdown and a progress bar, and hands off to pause screens. A countdown started in onCreate
 * ticks every 100 ms, and every button controls it only through the shared isPaused and isCanceled
 * flags, which each tick checks before cancelling itself. timeRemaining keeps the last value seen
 * while running, so the continue button and a return from the background can rebuild a timer from
 * it. When time runs out, or the user skips left or right, the screen may whistle or speak, opens
 * a pause activity and finishes itself. Subscription flags in a private preference file decide
 * whether ads load, while the voice and whistle toggles come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Created near the end of onCreate; the listeners that speak use it only after onCreate has
     * returned.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back; cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog, so onStop does not arm a resume for
     * a screen that is closing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; it stops changing once a tick sees a flag and
     * cancels.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the timer and the progress maths both derive from it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private InterstitialAd mInterstitialAd;


    private AdView mBottomBanner;

    /**
     * Holds only subscription flags keyed by product id, separate from the default preferences
     * used for voice and whistle.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    //Shared Preferences Implementation
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file belongs to this app only.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never saved reads as false, which the ad checks treat as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_id) {
        boolean result = getPreferenceObject().getBoolean(item_id, false);
        return result;
    }

    public void saveSubscribeItemValueToPref(String item_id, boolean value) {
        // commit writes to disk synchronously before returning the result.
        getPreferenceEditObject().putBoolean(item_id, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        //Variables Adicionales
        ejercicioName =  getResources().getString(R.string.barra_m2_10);
        ejercicioDesc =  getResources().getString(R.string.Desc_barra_m2_10);
        // Asset name loaded into the GIF view below and also passed to the detail screen.
        ejercicioGif =   "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";
        ejercicioNext =  getResources().getString(R.string.barra_m2_10);

        ImageView clase =  findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_08);

        //Titulo ejercicio
        TextView titulo = this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; on IOException the GIF view stays empty and the
            // rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){

        }

        //Variables intent
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //Icono ejercicio
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        //Info boton
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen only pauses through the flag; nothing restarts the timer on
        // return, so the user must tap continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Detener gif
                gifImageView.stopAnimation();
                //Pausar
                isPaused = true;
                //Preparamos la nueva actividad
                Intent activityInfo = new Intent(MainActivity11.this, DetailActCls.class);
                activityInfo.putExtra("titulo", title);
                activityInfo.putExtra("desc", description);
                activityInfo.putExtra("gif", gif);
                activityInfo.putExtra("video", video);
                startActivity(activityInfo);
            }
        });

        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity11.this);
        // 35 seconds, so the first timer runs 35 * 1000 = 35000 ms and progress divides by 35 * 10
        // = 350.
        duration = Integer.parseInt("35");

        //Boton para información
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Detener gif
                gifImageView.stopAnimation();
                //Pausar
                isPaused = true;
                // Pauses the countdown before showing the info dialog; it stays paused until
                // continue is tapped.
                new DialogInfoWeider(MainActivity11.this);
            }
        });


        this.mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden (the nested checks only
        // hide it again), when false an ad loads, even if the biyearly or yearly flag is set.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else{
            setUpBottomBanner();
        }
        //Botón continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Resumes from timeRemaining, e.g. paused at 20400 ms gives a new 20400 ms timer
            // showing 20 and progress 58; onStart also triggers this handler through performClick.
            public void onClick(View v) {
                //Mover el gif
                gifImageView.startAnimation();
                //Continuar
                isPaused = false;
                isCanceled = false;
                // Start a new countdown timer with the remaining time
                long millisInFuture = timeRemaining;
                // The previous timer is cancelled first so two timers never tick or finish
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pause, skip and exit stop it through these flags, read on each 100 ms
                        // tick.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0..100: 35000 / 350 = 100 at the start,
                            // 17500 / 350 = 50 half way.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Updated only on running ticks, so the value freezes at the moment of
                            // pause.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Reached only if no tick saw a flag first, since a cancelled timer does
                        // not finish.
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // Voice cues are on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(p);
                }
            }
        });

        //Botón Pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Does not cancel the timer directly; the next tick, within 100 ms, sees isPaused and
        // cancels, leaving timeRemaining at its last value.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Detener el gif
                gifImageView.stopAnimation();
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(p);
                }
                //Pausar
                isPaused = true;

            }
        });

        //left
        ImageView left = findViewById(R.id.left);
        // Skips to Pause_11 and announces the current exercise name after the pause text.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Pausar
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String exercise = ejercicioName;
                    ttsManager.initQueue(next + exercise);
                }
                //Abrimos la actividad de pausa
                Intent i = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                // Cierra esta actividad.
                finish();
            }
        });


        //right
        ImageView right = findViewById(R.id.right);
        // Skips to Pause_12, the same screen the natural finish opens, announcing ejercicioNext.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Pausar
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String exercise = ejercicioNext;
                    ttsManager.initQueue(next + exercise);
                }
                //Abrimos la actividad de pausa
                Intent i = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                // Cierra esta actividad.



                finish();
            }
        });

        //Boton para cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and freezes the countdown while it is open.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Detener gif
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                //Pausar
                isPaused = true;

            }
        });

        //Boton para compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Detener gif
                gifImageView.stopAnimation();
                //Pausar
                isPaused = true;

                // Sends a plain-text store link through the system chooser; the timer stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Half-turn rotation draws the bar from the opposite side, so it visibly drains as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Must run before any listener speaks; init receives this activity as its context.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // int product widened to long: 35 * 1000 = 35000 ms.
        long millisInFuture = duration * 1000;

        // Same tick logic as the continue handler, started at the full duration.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // Closing an interstitial triggers a new load, so another ad is requested for the next
        // exit.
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the timer is still paused after the detail
        // screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Re-runs the continue handler to rebuild the timer from timeRemaining, which also
            // plays the resume voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is frozen and marked to resume; a timer the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //Aparecer cuadro de dialogo para cerrar el ejercicio
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            // The dialog is built and shown entirely in the constructor; callers keep no reference
            // to it.
            final Dialog dialog = new Dialog(context);
            //Quitar el título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it like the close icon, leaving the exercise
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Botón para cerrar el cuadro de diálogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Botón para salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen, shows the interstitial only when the monthly flag
                    // is false, then closes this exercise.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno2.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){

                            }
                        }

                    }else {
                        mInterstitialAd.show();

                    }
                    // Marks the screen as canceled before finish so onStop does not arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Botón para continuar el programa
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue icon is
                    // tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit dialog and pauses instead of closing.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        //Pausar
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Cleared explicitly because the last tick before finishing can leave a small nonzero
        // value.
        progressBar.setProgress(0);

        // Whistle plays unless the "pito" preference has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());       //Sonido
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            String exercise = ejercicioNext;
            ttsManager.initQueue(next + exercise);
        } //Siguiente

        // Moves to the Pause_12 screen without a transition animation, then finishes so back does
        // not return here.
        Intent i = new Intent(this, Pause_12.class);
        startActivity(i);
        overridePendingTransition(0, 0); //0 for no animation

        // Cierra esta actividad.
        finish();

    }

    /**
     * Called only when the monthly subscription flag is false; the request is built with the
     * DEVICE_ID test device.
     */
    private void setUpBottomBanner() {

        //set up bottom banner ad unit
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);


        this.mBottomBanner.setAdListener(new AdListener() {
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
        // Forwards the activity's pause, resume and destroy events to the banner; the null checks
        // cover a view that was never found.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes, so each show has a fresh
     * load behind it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
