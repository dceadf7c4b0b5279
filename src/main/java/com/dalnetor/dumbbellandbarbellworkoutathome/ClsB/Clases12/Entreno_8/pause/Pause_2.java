/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, an
 * animated GIF from assets and playback controls. The timer ticks every 100 ms to update a number
 * and a progress bar; when it finishes, it plays a whistle and/or speaks the exercise name
 * depending on preferences, then opens MainActivity2. Listeners, the timers and the lifecycle
 * methods share the isPaused, isCanceled and timeRemaining fields. Setting a flag makes the
 * running timer cancel itself on its next tick, and continuing starts a new timer from
 * timeRemaining. Banner and interstitial ads run only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /* TTS */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    /**
     * Name, description, asset GIF file and video id of the exercise shown, filled in onCreate and
     * passed to DetailActCls by the info listener.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken by the left arrow before MainActivity1 opens; here it is read from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;


    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress formula, so both stay consistent if
     * it changes.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * When set, the next tick of the current timer calls cancel() instead of updating the UI, so
     * pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit dialog); with isPaused it stops ticks and
     * keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick; the continue handler restarts from this
     * value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Reads the private (mode 0) file holding the subscription flags, separate from the default
     * preferences used for sound and voice.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any flag never saved, so users with no stored subscription see ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously before returning; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean val) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, val);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "barra_m3_27.gif";
        ejercicioVideo = "tNc-twBO45w";

        final TextView titulo =findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory; on IOException the view is left without frames
            // and the rest of onCreate still runs.
            byte[] bytes1 = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes1);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // GIF missing: the screen works without the animation
        }

        final ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_15);

        // Final copies so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing here also makes onStop skip resumeOnStart, so after returning from
                // DetailActCls the user must tap continue.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);

                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);


            }
        });



        /* Admob */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when true the banner is hidden (the inner
        // checks hide it again), otherwise a banner ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else { setUpBottomBanner(); }


        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /* TTS */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "60";

        duration = Integer.parseInt(duracion);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so the shrinking progress value empties it from the
        // other side.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int tiempoPausaActivadaUsuario = 1000;
        // 60 seconds times 1000 gives a 60000 ms countdown.
        int totalTimerPausa = (duration * tiempoPausaActivadaUsuario);

        /* Clase Informacion Ejercicio */
        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the info dialog and leaves the timer paused; nothing here resumes it.
                new DialogInfoClase15(Pause_2.this);
            }
        });

        countDownTimer = new CountDownTimer(totalTimerPausa, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Both flags must be clear for the tick to count; otherwise this timer cancels
                // itself and timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 59999 ms displays 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is 60 × 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and 599
                    // ms gives 0: the value runs from 100 down to 0.
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String droppedText = ejercicioName;
                    ttsManager.initQueue(droppedText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so going back from MainActivity2 does not return here.
                finishAffinity();

            }

        }.start();

        /* Cerrar Ventana */
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses; the dialog's close and continue buttons
                // only dismiss it, so the countdown stays paused until continue is tapped.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* Compartir Ventana */
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers the store link as plain text through a system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "" + "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" + "";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        /* Continuar icon */
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also runs when onStart clicks this view to resume after onStop, so the resume
                // phrase is spoken then as well.
                if(sharedPref.getBoolean("voz", true)) {
                    String droppedText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(droppedText);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it right away.
                isPaused = false;
                isCanceled = false;

                long timerMillis = timeRemaining;

                // A fresh timer is started from the saved remaining time; the earlier one is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but started from timeRemaining,
                // so the progress formula continues where it stopped (e.g. 25000 ms gives 41).
                countDownTimer = new CountDownTimer(timerMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int p = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(p);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String droppedText = ejercicioName;
                            ttsManager.initQueue(droppedText);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }
        });

        /* Pausa on icon */
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops on its next tick and the continue button
                // restarts it from timeRemaining.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String droppedText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(droppedText);
                }
            }
        });


        /* Left icon */
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both flags are set before navigating so the running timer cancels itself on its
                // next tick instead of later finishing and opening MainActivity2.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String droppedText = ejercicio0Name;
                    ttsManager.initQueue(droppedText);
                }


                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() here, unlike the timer's finishAffinity, so activities below
                // remain in the back stack.
                finish();

            }
        });


        /* Right icon */
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Skips the rest of the countdown: stops the timer by flag and opens the same
                // MainActivity2 the timer would open.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String droppedText = ejercicioName;
                    ttsManager.initQueue(droppedText);
                }


                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /* Admob */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of isLoaded() is discarded; loading starts with requestNewInterstitial below.
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){
            /* Si se cierra el Interstisial debe volver a cargar uno Nuevo */
            @Override
            public void onAdClosed() {
                // Loads a new ad after each close so one can be shown again at the next exit.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /* ---------------------------------------------- */
    /* Continuar gif animation (onStart) */
    @Override
    protected  void onStart() {
        super.onStart();

        // Runs on first start too; resumeOnStart is false then, so only the animation restarts.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its handler to restart the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    /* ---------------------------------------------- */
    /* Pausar gif animation (onStop) */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a countdown paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /* ---------------------------------------------- */
    /* Dialog Aviso al Cerrar Ventana */
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the same exit confirmation as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a transparent, untitled dialog as a side effect of construction; the caller
     * keeps no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continue
            // buttons, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Opens Clase12ActivityEntreno8, shows the interstitial only when the monthly
                    // flag is false, and marks the countdown canceled before closing this screen.
                    startActivity(new Intent(Pause_2.this.getApplicationContext(), Clase12ActivityEntreno8.class));


                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        /* Admob Interstisial */
                        mInterstitialAd.show();

                    }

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

    private void requestNewInterstitial(){
        // The request is built with addTestDevice(DEVICE_ID); the banner uses the same builder.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /* Admob */
    private void setUpBottomBanner() {
        // Called only from onCreate when the monthly flag is false; the listener callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // Each lifecycle hook forwards to the banner, guarded against a null view from
        // findViewById.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
