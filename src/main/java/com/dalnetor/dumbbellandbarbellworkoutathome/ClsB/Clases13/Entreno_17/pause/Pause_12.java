/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name and
 * animated GIF and giving whistle and voice cues according to two default-preference flags. The
 * isPaused and isCanceled flags are shared by the buttons, the timer callbacks and the lifecycle
 * methods: any click that sets them makes the next tick cancel the timer, and Continue builds a
 * new timer from the saved timeRemaining. When the countdown ends or the right arrow is pressed,
 * control moves to MainActivity12, and the left arrow goes to MainActivity11. Ads load unless the
 * monthly subscription flag in a private preference file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Default app preferences holding the "pito" (whistle) and "voz" (voice) switches, both read
     * with true as the default; this store is separate from PREF_FILE, which holds the
     * subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Spoken when leaving through the left arrow; onCreate fills it from the same string resource
     * as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Created and initialized in onCreate; every voice cue in this activity goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set true by pause and by every button that opens another screen or dialog; a tick that sees
     * it cancels the timer, and only Continue sets it back to false.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving through the arrows or the exit dialog, so onStop does not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds recorded by the last unpaused tick; Continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running as the activity left the screen; onStart
     * reads it once and clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; it also sets the scale of the progress value computed in onTick.
     */
    private int duration;
    private GifImageView gifImageView;

    public static final String PREF_FILE="MyPrfDB";
    /**
     * Mode 0 is private mode, so only this app reads the subscription flags.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        // Returns a new editor on each call, so every write has to commit on its own.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     get Subscribed Item value (true/false) from Shared Preferences.
     "purchaseKey" is a key for subscribed item value(true/false).
     @return purchase status(true/false)
     **/

    public boolean getSubscribeItemValueFromPref(String purchaseKey){
        // A missing key reads as false, so a device that never stored a purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(purchaseKey,false);
    }

    /**

     set Subscribe Item value(true/false) to Shared Preferences.
     "purchaseKey" is a key for subscribed item value(true/false).
     "isSubscribe" tells whether the item is subscribed or not;
     @param isSubscribe
     @param  purchaseKey
     **/

    @SuppressLint("ApplySharedPref")
    public void saveSubscribeItemValueToPref(String purchaseKey, boolean isSubscribe){
        // commit writes synchronously and returns only after the write; this is the warning that
        // the annotation above suppresses.
        getPreferenceEditObject().putBoolean(purchaseKey, isSubscribe).commit();
    }

    // Instancia del anuncio intersticial de Admob
    private InterstitialAd mInterstitialAd;

    // Instancia del AdView
    private AdView mBottomBanner;

    /*
     * Id de emulador o dispositivo para que en estos no se muestren anuncios reales.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so the left-arrow cue speaks the same
        // exercise name as the other cues.
        ejercicio0Name = getResources().getString(R.string.barra_m3_15);
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        TextView EjercicioName = findViewById(R.id.titulo);
        EjercicioName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset is missing or unreadable, the exception is swallowed and the GIF view stays
        // empty; the later start and stop calls still run.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView numero = findViewById(R.id.ejer12);
        numero.setImageResource(R.drawable.ic_ejercicios);
        numero.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoEjer = findViewById(R.id.info);
        // Opens the detail screen with the exercise data; the countdown stays paused on return,
        // because onStop finds isPaused already true and sets no resume, so the user must press
        // Continue.
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_12.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo); //Optional parameters
                myIntent.putExtra("desc", desc); //Optional parameters
                myIntent.putExtra("gif", gif); //Optional parameters
                myIntent.putExtra("video", video); //Optional parameters
                startActivity(myIntent);
            }
        });

        // Cargamos el banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides the outcome: when it is true the banner is set GONE (the
        // inner checks set the same value again), and when it is false setUpBottomBanner loads an
        // ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }

            }
        }else{
            setUpBottomBanner();
        }



        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timer = "60";
        // The string "60" parses to 60 seconds.
        duration  = Integer.parseInt(timer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn flipped as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 gives a 60 000 ms window.
        long millisInFuture = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's constructor shows it; this click only pauses the countdown and the
                // GIF.
                new DialogInfoClase9Entreno10(Pause_12.this);
            }
        });

        // Ticks every 100 ms, so pausing takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division by duration*10 (600) maps the window onto 100 down to 0: at
                    // 60 000 ms the value is 100, and at 30 000 ms it is 30 000 / 600 = 50.
                    int progress = (int) ((millisUntilFinished / (duration*10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else{
                    // Cancelling stops further ticks and keeps onFinish from running;
                    // timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues are on unless the user has stored false for them.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so Back from MainActivity12 does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses the countdown; the dialog's continue
                // button does not restart the timer.
                new DialogCerrarRutina(Pause_12.this);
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
                // Plain-text share through the system chooser; the countdown pauses while it is
                // open.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase, then restarts the GIF and clears both flags before
                // building the new timer.
                if(sharedPref.getBoolean("voz", true)) {
                    String textExcercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textExcercise);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the saved time: a pause at 23 400 ms gives a new timer of 23 400
                // ms.
                long millisInFuture = timeRemaining;

                // Cancels the old timer so two timers never tick at the same time and update the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is unchanged, so the scale matches the first timer: 23 400
                            // / 600 = 39.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName ;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses without cancelling at once; the timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textExcercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textExcercise);
                }
            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isCanceled as well keeps onStop from scheduling an automatic resume
                // while this activity is leaving.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name ;
                    ttsManager.initQueue(text);
                }
                Intent myIntent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Unlike onFinish this uses finish(), so only this activity closes.
                finish();
            }
        });

        ImageView buttonRight  = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to the next exercise screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName ;
                    ttsManager.initQueue(text);
                }
                Intent myIntent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        /*
         * Con este Listener se pide un nuevo intersticial cuando el actual se cierra.
         */
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an interstitial can be ready by the time the exit dialog shows it.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, including the first launch, when resumeOnStart is
        // still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a Continue click, which restarts the timer from timeRemaining and speaks
            // the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for an automatic resume; a
        // countdown the user paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * El botón back muestra el diálogo para cerrar la rutina y pausa el ejercicio.
     */
    @Override
    public void onBackPressed() {
        // Back never leaves directly: it shows the exit dialog and pauses, and leaving happens
        // only through the dialog's exit button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Este método permite preparar el request para pedir el intersticial.
     */
    private void requestNewInterstitial() {
        // Cargamos el anuncio intersticial
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener set in onCreate calls this again after each close, so a fresh ad is
        // requested after every display.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Este método permite preparar el request para el banner de la parte inferior.
     */
    private void setUpBottomBanner() {
        // Cargamos el anuncio de banner de la parte inferior
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The load is issued before the listener is attached; both listener callbacks are empty.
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


    /**
     * Comenzamos con el resume de la actividad
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume, pause and destroy are passed on to the banner so it follows this activity's
        // lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Ahora el pause
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Por último destroy, que libera el banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds and shows the exit confirmation from its constructor, so callers write new
     * DialogCerrarRutina(...) and keep no reference.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with Back or an outside tap only closes the dialog, and the countdown
            // stays paused.
            dialog.setCancelable(true);

            // Transparent window background so only the custom layout is visible.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button buttonSalir= dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout screen first; this activity finishes at the end of the
                    // same click.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno17.class));

                    // As with the banner, only the monthly key matters: when it is false the
                    // interstitial is shown, and when it is true nothing is shown.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }

                        }
                    }else{
                        // Mostramos el anuncio intersticial
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so onStop, which runs as the activity
                    // closes, does not schedule a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; the countdown resumes only when the main Continue button
            // is pressed.
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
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
