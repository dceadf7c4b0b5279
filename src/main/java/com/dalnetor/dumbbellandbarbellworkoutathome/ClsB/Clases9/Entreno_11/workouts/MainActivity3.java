/*
 * Runs one timed exercise of a workout: it shows the exercise title and an animated GIF, then
 * counts down 35 seconds on a text label and a progress bar. The `isPaused` and `isCanceled` flags
 * are shared by the countdown timers and every button handler. A running timer checks them on each
 * tick and cancels itself, and Continue starts a new timer from `timeRemaining`. When the
 * countdown ends, or the arrow buttons are pressed, the activity optionally speaks a cue, opens a
 * pause screen and finishes itself. Banner and interstitial ads are shown only when none of the
 * three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts;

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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * When either flag is set, the running timer cancels itself on its next tick, so a pause takes
     * effect within about 100 ms. `isCanceled` also marks the exercise as left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, updated on every tick of a running timer; Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes automatically; a
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Added as a test device to every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //region MANAGE SUBSCRIBE VALUE

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user without a saved subscription is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsItem){
        return getPreferenceObject().getBoolean(subsItem,false);
    }
    public void saveSubscribeItemValueToPref(String subsItem, boolean value){
        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(subsItem,value).commit();
    }

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //Seteo pantalla para que sea solo Puerta

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //Titulo

        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";
        // Name of the exercise that comes after this one, spoken when moving forward to Pause_4.
        ejercicioNext = getResources().getString(R.string.man_m8_15);


        final ImageView imagen1 = findViewById(R.id.image);
        imagen1.setImageResource(R.drawable.clases_b_09);

        TextView text_titulo = findViewById(R.id.titulo);


        // Asignamos el ejercicio
        text_titulo.setText(ejercicioName);

        //Seteamos el gif
        //El G es mayuscula
        gifImageView =  findViewById(R.id.gifImageView);
        InputStream inputStream = null;


        try {

            // The whole GIF asset is read into memory and handed to the view; on IOException the
            // view is left without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }



        //Iconos

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        final ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);



        // Opens the detail screen with the title, description, GIF asset and video id as extras,
        // and pauses the countdown first.
        final LinearLayout i_ = findViewById(R.id.info);
        i_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; the timers, the seconds label and the progress formula all
        // derive from it.
        duration = Integer.parseInt("35");


        //Botón de informacion

        final ImageView info= findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself from its constructor, so the reference is not needed
                // afterwards; the countdown stays paused until Continue is pressed.
                DialogInfoClase9Entreno11 dialog = new DialogInfoClase9Entreno11(MainActivity3.this);


            }
        });

        // ADMOB

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Controlamos si el usuario está suscripto para que no le muestre el anuncio

        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Any one of the three subscription keys being true hides the banner; an ad is
            // requested only when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            // MOSTRAR PUBLICIDAD

            setUpBottomBanner();
        }

        //CONTINUAR CONTADOR

        final ImageView go = findViewById(R.id.continuar);
        // Continue restarts the countdown from `timeRemaining`. The old timer is cancelled first
        // so two timers never tick at once.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(isPaused||isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer: millis / (35 * 10). For example,
                            // 35000 ms gives 100 and 17500 ms gives 50, so the bar shrinks toward
                            // 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();


                //SONIDO

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }

            }

        });


        //Botón de PAUSA

        final ImageView stop = findViewById(R.id.pausa);
        // Only raises the flag; the running timer notices it on its next tick and cancels, leaving
        // `timeRemaining` at its last value.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }

                isPaused = true;

            }
        });


        //Botones de ejercicio anterior y sig

        final ImageView left = findViewById(R.id.left);

        // Going back sets both flags so the timer stops, then replaces this screen with Pause_3.
        // finish() removes it from the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String pausa = getResources().getString(R.string.pausa);

                    // The spoken cue is the localized pause phrase followed directly by the
                    // current exercise name.
                    String next = pausa + ejercicioName;
                    ttsManager.initQueue(next);
                }
                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        final ImageView right = findViewById(R.id.right);


        // Going forward does the same as the countdown ending, without the whistle: it announces
        // the next exercise and opens Pause_4.
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String pausa = getResources().getString(R.string.pausa);

                    String next = pausa + ejercicioNext;
                    ttsManager.initQueue(next);

                }



                    Intent i = new Intent(MainActivity3.this, Pause_4.class);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();

            }
        });


        //Botón de CERRAR

        final ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the countdown while the close dialog is open; dismissing the dialog does
                // not resume it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        final ImageView c = findViewById(R.id.buttonShare);

        // Pauses the workout and offers a plain-text app link through the system chooser.
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        }) ;



        progressBar =  findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar's drawing direction, so it empties from the opposite
        // side.
        progressBar.setRotation(180.0f);

        textView = findViewById(R.id.timer);

        // Get an instance of the TextToSpeech service
        ttsManager = new TTSManager();
        // The TTS manager is created here before the first timer starts; the button handlers use
        // it only when clicked, after onCreate has finished.
        ttsManager.init(MainActivity3.this);

        // Initial countdown of 35 * 1000 = 35000 ms with a 100 ms tick. The label shows whole
        // seconds, so 12345 ms displays "12".
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Cancelling here, instead of in the pause handlers, lets every handler stop the
                // timer just by setting a flag.
                if(isPaused||isCanceled){
                    cancel();
                }else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }


            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //Intersticial de go back


        mInterstitialAd = new InterstitialAd(getApplicationContext());


        // The interstitial is shown only from the close dialog's exit button, for users without a
        // subscription.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each interstitial is closed, another is requested so an ad is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }

        });

        // The first interstitial is loaded now so it can be ready before the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // Resuming works by clicking Continue in code, which rebuilds the timer from
        // `timeRemaining`.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The timer is stopped only if it was actually running, and only then is auto-resume
        // remembered.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses and asks for confirmation through the close
        // dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Called by whichever timer reaches zero. It clears the bar, plays the whistle if the "pito"
     * setting (default true) allows, announces the next exercise, and moves to Pause_4.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){

            String pausa = getResources().getString(R.string.pausa);

            String next = pausa + ejercicioNext;
            ttsManager.initQueue(next);
        }

            //Paso a la siguiente actividad
            Intent i = new Intent(MainActivity3.this, Pause_4.class);
            // The transition animation is disabled and this activity finishes, so it is not on the
            // back stack behind the pause screen.
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();

    }



    /**
     * Loads the bottom banner; this is called only for users with no stored subscription.
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Carga el Anuncio
        mBottomBanner.loadAd(adRequest);
        //Listener de Anuncio
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner is told about each activity lifecycle change so it can pause, resume and release
     * itself along with the screen.
     */
    @Override
    public void onResume (){
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    };

    @Override
    public void onPause (){
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    };

    @Override
    public void onDestroy (){
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    };


    /**
     * Builds a fresh request each time because the interstitial is reloaded after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Builds and shows the exit confirmation dialog from its constructor. Its close and continue
     * buttons only dismiss it, and its exit button ends the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by back or an outside tap, which leaves the workout
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose  = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCloseWorkout = dialog.findViewById(R.id.buttonSalir);
            Button buttonCloseContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });
            buttonCloseWorkout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Exiting opens the workout's overview screen, shows an interstitial to
                    // non-subscribers, then cancels the countdown and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno11.class));

                    // Usuario suscripto: no se muestra el anuncio
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    }else {
                        // MOSTRAR PUBLICIDAD

                        mInterstitialAd.show();
                    }

                    // `isCanceled` is set so a timer that is still alive cancels itself instead of
                    // reaching onCountdownFinish and opening Pause_4 after exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            buttonCloseContinue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }

}
