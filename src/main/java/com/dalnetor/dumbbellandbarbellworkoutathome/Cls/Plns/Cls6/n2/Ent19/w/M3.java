/*
 * Runs one timed exercise screen. It shows the exercise name and its looping GIF from assets, then
 * counts down 35 seconds in 100 ms ticks, updating a seconds label and a rotated progress bar.
 * When the countdown ends it whistles, announces the next exercise by text-to-speech and opens P4;
 * the arrow buttons jump to P3 or P4 instead. The shared flags isPaused and isCanceled stop the
 * current timer on its next tick, timeRemaining lets the Continue button restart from where it
 * stopped, and onStop/onStart use resumeOnStart to do the same across visibility changes. Banner
 * and interstitial ads are loaded only while no monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    //-----Reference Gif Image View-----//
    private GifImageView gifImageView;

    //-----Reference Progress Bar-----//
    private ProgressBar progressBar;

    //-----Reference TextView-----//
    private TextView textView;

    //-----Reference SharedPreferences-----//
    private SharedPreferences sharedPref;

    //-----Reference Duration-----//
    private int duration;

    //-----Reference TTS Manager-----//
    private TTSManager ttsManager = null;

    //-----Reference Boolean isPaused-----//
    private boolean isPaused = false;

    //-----Reference Boolean isCanceled-----//
    private boolean isCanceled = false;

    //-----Reference Variable Time Remaining-----//
    private long timeRemaining = 0;
    /**
     * Only one timer is meant to run at a time; Continue cancels and replaces it, and onStop
     * cancels it, so a stale timer cannot reach onFinish and open the next screen twice.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was actually running, so onStart restarts just a
     * countdown that leaving the screen interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;

    //-----Reference variables Actividad-----//
    String ejercicioName;
    /**
     * Description, asset file name, video id and next exercise name are filled in onCreate and
     * later passed to the detail screen or spoken aloud.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //-----Preferencias de suscripción-----//
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is a private file, kept apart from the default preferences that hold the "voz" and
     * "pito" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit(); }
    /**
     * An item that was never saved reads as false, so a missing record counts as not subscribed
     * and ads stay on.
     */
    public boolean getSubscribeItemValueFromPref(String item) { return getPreferenceObject().getBoolean(item, false); }
    /**
     * commit() writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) { getPreferenceEditObject().putBoolean(item, value).commit(); }

    //-----Parametros Anuncios-----//
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Reloaded after each close through its listener, so a fresh ad is ready for the next Salir
     * press in the close dialog.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked before the layout is set, so the screen is not recreated by
        // rotation, which would restart the countdown from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //---Dialog información Clases---//
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stopping the GIF and setting isPaused makes the next timer tick cancel
                        // itself, so the countdown holds while the info dialog is open.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases6Nivel2Entreno19(M3.this);
                    }
                });

        //-----Referencia variables Ejercicio-----//
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Read as an asset by name below, so it must match a file in the assets folder.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        //-----Reference Image View-----//
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //-----Referencia titulo-----//
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //-----Reference Gif Image View-----//
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array for the view; if the asset cannot be opened, the
        // exception is swallowed and the countdown still runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //-----Botón información-----
        String title = ejercicioName;
        // Copied into locals so the click listener below can capture them.
        String description = ejercicioDesc;
        String gif = ejercicioGif;
        String link = ejercicioVideo;
        //-----Info Ejercicio-----
        ImageView ejercicio3 = findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before leaving means onStop finds isPaused already set and does not
                // schedule a resume, so on return the countdown waits for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", link);
                startActivity(intent);
            }
        });

        //-----Shared Preference-----//
        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);

        //-----Animación Progress Bar-----//
        duration = Integer.parseInt("35");

        //-----Anuncio Inferior-----//
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // A stored monthly flag hides the banner; the inner yearly checks only repeat the same
        // hiding, and setUpBottomBanner runs only when the monthly flag is absent.
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ){
            mBottomBanner.setVisibility(View.GONE);
            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ){
                mBottomBanner.setVisibility(View.GONE);
                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //-----Empezar Timer-----//
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both flags lets ticks of the new timer update the UI again; they also
                // undo a cancel set by any earlier handler.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling first keeps the previous timer from ticking alongside the new one and
                // finishing twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, the value saved by the last tick that
                // ran while not paused, so the label and bar pick up where they stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            //-----Set Text TextView-----//
                            textView.setText("" + millisUntilFinished / 1000);
                            //-----Ban-----//
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0; the label shows whole seconds, for
                            // example 34999 ms shows 34.
                            progressBar.setProgress(progress);
                            // Saved before the next tick, which may cancel the timer, so a later
                            // Continue has a position to resume from.
                            timeRemaining = millisUntilFinished;

                        } else
                            cancel();
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }


                }.start();

                //-----TTS Manager-----//
                if (sharedPref.getBoolean("voz", true)) {
                    // The "voz" setting defaults to true, so the cue is spoken unless the user
                    // turned voice off.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //-----Pausar Timer-----//
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses; the running timer notices isPaused on its next tick, within about
                // 100 ms, and cancels itself.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        //-----Volver atras-----//
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled before leaving makes any tick still queued cancel the timer
                // instead of touching the views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguienteEjercicio = ejercicioName;
                    ttsManager.initQueue(pausa + siguienteEjercicio);
                }
                // Goes to P3 with no transition animation and finishes this screen, so back
                // navigation does not return here.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //-----Siguiente Repetición-----//
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the previous button, but the next exercise name is spoken and P4 is
                // opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguienteEjercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + siguienteEjercicio);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //-----Dialog Cerrar-----//
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and the close button both lead here: the dialog is shown and the countdown
                // held until the user picks an option.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //-----Compartir-----//
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text store page address through the system chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //-----Reference ProgressBar I-----//
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as the
        // progress value falls toward 0.
        progressBar.setRotation(180);

        //-----Reference TextView-----//
        textView = findViewById(R.id.timer);

        //-----TTS Manager-----//
        ttsManager = new TTSManager();
        // Created before any click can run, since the Continue, Pause and arrow handlers all call
        // initQueue on it.
        ttsManager.init(M3.this);

        //-----Contador Segundos-----//
        long timerFinish = duration * 1000;
        // The views and ttsManager used in onTick are assigned above, before this start(); 35 ×
        // 1000 gives a 35000 ms countdown that begins as soon as the activity is created.
        countDownTimer = new CountDownTimer(timerFinish, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    //-----Set Text TextView-----//
                    textView.setText("" + millisUntilFinished / 1000);
                    //-----Ban-----//
                    int progress = (int)((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else
                    cancel();

            }

            public void onFinish() {
                onCountdownFinish();

            }
        }.start();

        //-----Initialize Interstitial Ad-----//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads an ad each time one is closed, and the request below preloads the
        // first one.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts when the screen becomes visible again. A countdown paused by
        // onStop resumes; one the user paused stays paused until Continue is pressed.
        gifImageView.startAnimation();
        // performClick runs the Continue handler, which rebuilds the timer from timeRemaining and
        // speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or canceled is left alone, so returning does not undo a user
        // pause or a navigation.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces default back navigation with the close dialog, so back never leaves without the
        // user confirming.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //-----Acciones Finalización-----//
    private void onCountdownFinish() {
        // Runs from onFinish of whichever timer reaches zero; the whistle follows the "pito"
        // setting, which defaults to true.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String siguienteEjercicio = ejercicioNext;
            ttsManager.initQueue(text + siguienteEjercicio);
        }
        // Finishing advances to P4 the same way the next arrow does.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    //-----Set up Anuncio Inferior-----//
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading into the banner found in
        // onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    //-----Acciones para ciclo de vida de la actividad-----//
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when hidden, so these calls reach the ad view
        // on every lifecycle pass.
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

    //-----Request Interstitial-----//
    private void requestNewInterstitial() {
        // Called at the end of onCreate and again from onAdClosed, so a new ad is requested after
        // each one is shown.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //-----Dialog Cerrar Rutina-----//
    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless dialog with a transparent background; it uses the outer
         * activity's fields, so it exists only inside this screen.
         */
        private DialogCerrarRutina(Context context) {
            //-----Reference Dialog-----//
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also closes the dialog, leaving the countdown paused just as
            // the close and continue buttons do.
            dialog.setCancelable(true);

            //-----Transparent background-----//
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //-----Layout dialog-----//
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //-----Initialize Widget-----//
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //-----Event Button-----//
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //-----Event Button-----//
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the workout's class screen, shows the interstitial only when no
                    // monthly flag is stored, then marks the countdown canceled and finishes this
                    // activity.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class);
                    startActivity(intent);
                    if( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ){
                        if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marked canceled before finish so a tick still queued cancels the timer
                    // instead of reaching onFinish and opening P4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //-----Event Button-----//
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the Continue button
                    // on the main screen is pressed.
                    dialog.dismiss();
                }
            });

            //-----Dialog-----//
            dialog.show();
        }
    }
}
