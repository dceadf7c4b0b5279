/*
 * Shows a 60-second rest countdown before the next exercise, with the exercise title, its GIF from
 * assets, a seconds counter and a progress bar, plus buttons for info, pause, continue, skip,
 * share and close. When the countdown ends it optionally plays a whistle and speaks the exercise
 * name, then opens MainActivity12 and clears the task. The timers and every button share isPaused,
 * isCanceled and timeRemaining: any handler that sets a flag makes the running timer cancel itself
 * on its next tick, and Continue builds a new timer from the last saved remaining time. onStop
 * pauses a running countdown and onStart resumes it, and ads load only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class  Pause_12 extends AppCompatActivity {
    /**
     * Private preferences file that holds the subscription flags; both helper methods below open
     * the same file with mode 0.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Returns a fresh editor each call, so every save commits on its own.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Gives false for any subscription id that has never been saved, so a user counts as
     * unsubscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        return getPreferenceObject().getBoolean(subscriptionId, false);
    }

    /**
     * commit writes synchronously and blocks the calling thread until the flag is stored.
     */
    public void saveSubscribeItemValueToPref(String subscriptionId, boolean status) {
        getPreferenceEditObject().putBoolean(subscriptionId, status).commit();
    }

    /**
     * Exercise data is set once in onCreate; the info button passes it to the detail screen, and
     * both onFinish handlers speak ejercicioName.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken by the left button before it moves to MainActivity11.
     */
    String ejercicio0Name;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the progress divisor duration*10, so the bar spans
     * 0 to 100.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by any handler that halts the countdown; the running timer checks it on every tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned (skip left or right, or leaving through the close dialog),
     * so onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a running tick, which Continue uses as the length of its
     * new timer; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and read and cleared by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Pantalla vertical >>>
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m7_22);

        ejercicioName = getResources().getString(R.string.barra_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_22);
        // Asset file name that is loaded below and also passed to the detail screen.
        ejercicioGif = "barra_m7_22.gif";
        ejercicioVideo = "G82bd1oOk1E";

        //Título
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //ImageView > GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before it is handed to the view; an IOException is
            // swallowed, so a missing asset only leaves the view without an animation.
            InputStream inputStream =  getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //Imagen_12
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setImageResource(R.drawable.ic_ejercicios);
        //Color Filter
        ejercicio12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen_1
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        //Button Info
        final  String title = ejercicioName;
        final  String desc = ejercicioDesc;
        final  String gif = ejercicioGif;
        final  String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick, and coming back from the detail screen
                // does not restart it, because onStop sees isPaused already true and sets no
                // resume, so the user has to press Continue.
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag changes the result: when it is true the banner is hidden, and the
        // nested biyearly and yearly checks only set GONE again; when it is false a banner ad is
        // requested.
        boolean ismonthlysub = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(ismonthlysub){
            mBottomBanner.setVisibility(View.GONE);
            //............................................
            boolean isbiyearlysub = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isbiyearlysub){
                mBottomBanner.setVisibility(View.GONE);
                //............................................
                boolean isyearlysub = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isyearlysub){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //Pause
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // textView is the TextView view that should display it
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // For example, "60" gives duration 60 and a first timer of 60 * 1000 = 60000 ms.
        String numDuration = "60";
        duration = Integer.parseInt(numDuration);
        long total_duration = duration * 1000;

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so its fill runs the other way from the layout
        // default.
        progressBar.setRotation(180);


        //Info > Cuadro Diálogo //////////////////////////////////////////////////////////////
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Same pause-only behaviour as the info button: the dialog does not clear
                // isPaused, so Continue must be pressed afterwards.
                isPaused = true;

                //Info > Cuadro Diálogo //////////////////////////////////////////////////////////////
                new DialogInfoClase9Entreno12(Pause_12.this);
            }
        });

        // A tick every 100 ms keeps the seconds text and the bar smooth, and it is also how
        // quickly a pause flag is noticed.
        countDownTimer = new CountDownTimer(total_duration, 100){
            @Override
            public void onTick(long millisUntilFinished) {

                // The flags are checked before the display changes, so a paused timer leaves the
                // last shown value and timeRemaining untouched.
                if (!isPaused && !isCanceled) {
                    //Timer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Progress
                    int progr = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progr);

                    // Saving the remaining time here is what lets Continue resume from the same
                    // point.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself instead of being cancelled by the pause handlers;
                    // Continue later replaces it with a new one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                //Pruebas para audio y voz
                boolean isWhistleEnabled = sharedPref.getBoolean("pito", true);
                if (isWhistleEnabled) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean isVoiceEnabled = sharedPref.getBoolean("voz", true);
                if (isVoiceEnabled) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // The bar is reset explicitly because the last tick can leave a small non-zero
                // value.
                progressBar.setProgress(0);

                //Intent>>>>
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from the next exercise does not return here.
                finishAffinity();
            }
        }.start();


        //Button Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        //Set action on buttonClose
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DialogCerrarRutina///////////////////////////////////////////////////////////////
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                // The dialog opens before the countdown is flagged as paused; choosing Continue in
                // it only dismisses the dialog and does not restart the timer.
                isPaused = true;
            }
        });

        //Button Share
        ImageView buttonshare = findViewById(R.id.buttonShare);
        //Set action on buttonShare
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Compartir en redes sociales.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Plain-text send intent through the system chooser; the countdown is paused first
                // because another app comes to the front.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //Button Continuar
        ImageView buttonContinuar = findViewById((R.id.continuar));
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When voice is enabled, a spoken prompt is queued on every resume, including the
                // automatic one from onStart.
                boolean isVoiceEnabled = sharedPref.getBoolean("voz", true);
                if (isVoiceEnabled) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //Ejercicio GIF
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it at once.
                isPaused = false;
                isCanceled = false;

                //Datos text
                long total_duration = timeRemaining;

                // Cancelling the old timer first keeps two timers from updating the same views and
                // each firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(total_duration, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // The same self-cancel rule as the first timer, with the flag test
                        // reversed.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Timer
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            //Progres Bar
                            int progr = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progr);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {

                        //Pruebas para audio y voz
                        //Usaremos solo audio de instrucción
                        boolean isWhistleEnabled = sharedPref.getBoolean("pito", true);
                        if (isWhistleEnabled) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        //Progres Bar
                        progressBar.setProgress(0);

                        // Same exit as the first timer's onFinish: open the exercise screen and
                        // clear the task.
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        //Button Pausa
        ImageView buttonPausa = findViewById((R.id.pausa));
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Ejercicio GIF
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops on its next tick, within about 100
                // ms.
                isPaused = true;

                boolean isVoiceEnabled = sharedPref.getBoolean("voz", true);
                if (isVoiceEnabled) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        /** BOTONES DE CAMBIO /////////////////////////////////////////////////////////////////////*/
        //Button Left
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not schedule a resume
                // while this activity is finishing.
                isPaused = true;
                isCanceled = true;

                //Button Speaker
                boolean isVoiceEnabled = sharedPref.getBoolean("voz", true);
                if (isVoiceEnabled) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                //Intent>>>>
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish is used here rather than finishAffinity, so activities below this one in
                // the task are kept.
                finish();
            }
        });

        //Button Right
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping forward cancels the countdown and goes to the same screen that onFinish
                // opens, but without the whistle and without clearing the task.
                isCanceled = true;

                //Button Speaker
                boolean isVoiceEnabled = sharedPref.getBoolean("voz", true);
                if (isVoiceEnabled) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //Intent>>>>
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        /** ANUNCIO FULL SCREEN ////////////////////////////////////////////////////////////////////*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        //Prepare an InterstitialAd
        mInterstitialAd.isLoaded();
        // A new ad is requested each time one is closed, so a later exit has one ready.
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        //Ejercicio GIF
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continue handler, so a new timer is built from
            // timeRemaining and the spoken prompt plays too.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is still running is marked for resume; one the user paused stays
        // paused after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here so it does not keep firing while the activity
            // is stopped.
            countDownTimer.cancel();
        }
        //Ejercicio GIF
        gifImageView.stopAnimation();
    }

    /** ONBACKPRESSED > Cuadro diálogo ////////////////////////////////////////////////////////// */
    @Override
    public void onBackPressed() {
        //DialogCerrarRutina///////////////////////////////////////////////////////////////
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        // Back opens the close dialog instead of leaving, and the countdown stays paused until
        // Continue is pressed.
        isPaused = true;
    }


    /** DIALOG CLOSE WORKOUT ///////////////////////////////////////////////////////////////////// */
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog; callers create an instance only for that
         * side effect.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing Back closes the dialog as the close icon does, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Button Cerrar
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            //Button Salir
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            //Button Continuar
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //Set action on button close
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Set action on button salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the workout screen, may show the interstitial, marks the
                    // countdown as cancelled, then finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno5.class);
                    startActivity(intent);
                    //Activar Ad
                    boolean ismonthlysub = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // As with the banner, only the monthly flag decides: when it is true no ad is
                    // shown, because the nested checks do nothing.
                    if(ismonthlysub){
                        boolean isbiyearlysub = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isbiyearlysub){
                            boolean isyearlysub = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(isyearlysub){
                            }
                        }
                    }else{
                        // Shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled before finish keeps onStop from arranging a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Set action on button continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    //Request New Interstitial Ad method
    private void requestNewInterstitial() {
        //Intersitial AD
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called from onCreate and after each close, so an ad can be loaded before the exit button
        // is pressed.
        mInterstitialAd.loadAd(adRequest);
    }

    //Request bottom banner
    private void setUpBottomBanner() {
         //////////////////////////////////////////////////////////////////////////////////////////
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only from onCreate when the monthly flag is false; the listener callbacks below
        // do nothing.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                //Called when an ad is loaded.
            }

            @Override
            public void onAdClosed() {
                //Called when the user is about to return to the application after
                // clicking on an ad.
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that could come before the banner is assigned in
        // onCreate.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause(){
        super.onPause();
        // The banner is paused together with the activity and resumed in onResume.
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }

    }

    //Called before the activity is destroyed
    @Override
    public void onDestroy() {
        //For the bottomBanner
        super.onDestroy();
        // The banner is released when the activity is destroyed.
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }

    }

}
