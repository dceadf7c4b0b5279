/*
 * Runs a 60-second rest countdown before the next exercise in a fixed routine. It shows that
 * exercise's title, looping animation and description link, then moves on to MainActivity8 when
 * the timer ends. The timer's callbacks and the button listeners share the flags isPaused and
 * isCanceled and the value timeRemaining. Pausing works by setting a flag, so the running timer
 * stops updating on its next tick. Resuming builds a fresh timer from the last remembered
 * remaining time. Subscription flags read from a private preference file decide whether banner and
 * interstitial ads are requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The screen that shows the rest countdown. The onStop/onStart pair hands a running countdown over
 * to a fresh timer when the screen is hidden and shown again.
 */
public class Pause_8 extends AppCompatActivity {

    /**
     * Shared Preference
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags, which is a separate
     * store from the default preferences that hold the "pito" and "voz" switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never saved reads as false, so a user with no stored purchase is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSubscribeId){
        return getPreferenceObject().getBoolean(itemSubscribeId, false);
    }

    public void saveSubscribeItemValueToPref(String itemSubscribeId, boolean isSubscribed){
        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(itemSubscribeId, isSubscribed).commit();
    }
    /**
     * End Shared Preference
     */
    // SharedPreferences
    private SharedPreferences sharedPref;
    // Tts engine.
    private TTSManager ttsManager = null;
    // Variables
    private GifImageView gifImageView;
    /**
     * Either flag being true makes every tick of the current timer leave the screen untouched and
     * call cancel(). isCanceled is set only when the screen is being left.
     */
    private boolean isPaused = false; // Variables pausar
    private boolean isCanceled = false;
    /**
     * The total rest time in seconds. It is also the divisor base that turns remaining
     * milliseconds into a 0–100 progress value.
     */
    private int duration; // Variables countDownTimer
    /**
     * Set on each live tick. "Continue" reads it to start a new timer from where the old one
     * stopped.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it without undoing a
     * pause the user chose.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    // Variables Banner
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // Test device ID

    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked to portrait, so rotation does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // ejercicio0Name is spoken when stepping back to MainActivity7, and ejercicioName when
        // moving forward. Both read the same string here.
        ejercicio0Name = getResources().getString(R.string.man_m1_4);
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";

        TextView titulo=(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = ((GifImageView) findViewById(R.id.gifImageView));
        try {
            // The animation is read whole from the app's assets. On an IOException the view is
            // simply left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_01);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String image = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearInfo = (LinearLayout)findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the details screen opens means onStop will not set resumeOnStart,
                // so the user must press continue on return.
                isPaused=true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", image);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        // BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is stored as true, the banner is hidden and
        // no ad is requested; otherwise setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();

        }

        // PAUSA
        TextView Pausa=(TextView)findViewById(R.id.textPausa);
        Pausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Valor de variables para countDownTimer
        duration = Integer.parseInt("60");

        // Reference the progress bar of main layout
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn turned by 180 degrees, so it shrinks from the opposite side as progress
        // falls.
        progressBar.setRotation(180);

        // Display the number of seconds in the text view
        textView= (TextView) findViewById(R.id.timer);

        // Inicio TextToSpeech
        ttsManager = new TTSManager();
        // The speech engine is started before the timer is created, because onFinish and the
        // buttons queue speech through it.
        ttsManager.init(this);

        // Create an object for subclass of CountDownTimer
        // This sub class can override the adjacent methods to perform desired tasks
        long millisInFuture = duration * 1000; // Total time for count down timer
        // With duration 60, millisInFuture is 60000 ms and ticks arrive about every 100 ms.
        long countDownInterval = 100; // Timer interval

        // Variables para Dialog-info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop gif
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider cdd = new DialogInfoWeider(Pause_8.this);
            }
        });


        // A first timer is created and started immediately. The continue button replaces it later,
        // so countDownTimer always refers to the newest one.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Verifica se está pausado
                if (!isPaused && !isCanceled){
                    // Change the tem to number of second remaining
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Calculate the progress
                    int progress = (int) (millisUntilFinished/(duration*10));
                    // Example: at 30000 ms left, 30000/(60*10) = 50, and 59999 ms shows "59"
                    // seconds, because integer division truncates.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // The last timeRemaining is kept as it was, so a resume continues from the
                    // last shown value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true, so the whistle and the voice play unless they
                // have been turned off.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Finish
                progressBar.setProgress(0);
                // Next Ejercicio
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from MainActivity8 does not return to this pause screen.
                finishAffinity();
            }
        }.start();


        // Variables para dialogo-cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown is paused at the
                // same time, and a plain dismiss leaves it paused.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_8.this);
                // Stop gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Variables para compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop gif
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                String shareBody= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The link is sent as plain text through the system chooser; the countdown stays
                // paused afterwards.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Variables para continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Start gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has run yet, this is still 0L and the new timer starts with no time
                // left.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first, so two timers never update the same views
                    // at once.
                    countDownTimer.cancel();
                }
                // The new timer repeats the first one's tick and finish logic. It is built from
                // the shared fields, so pausing and cancelling work on it the same way.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Verifica se está pausado
                        if (!isPaused && !isCanceled){
                            // Change the tem to number of second remaining
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Calculate the progress
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        // Next Ejercicio
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // As in the first timer, leaving through finishAffinity keeps this screen
                        // off the back stack.
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Variables para pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop gif
                gifImageView.stopAnimation();
                // Only the flag is set; the timer notices it on its next tick within about 100 ms.
                isPaused = true; // Pause
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps a later onStop from scheduling a resume for a screen that is
                // closing.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, only this activity is finished, so the activities
                // beneath it stay.
                finish();
            }
        });

        ImageView imageRight = findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping forward stops this countdown the same way as stepping back.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. The listener loads a new ad each time one is
        // closed, so a later show() has one ready.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested as soon as the screen opens, so it can load while
        // the countdown runs.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs even while isPaused is true, so the gif moves again after returning from another
        // screen; a countdown paused by onStop resumes, one the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before clicking, so a repeated onStart cannot resume twice. The
        // click also speaks the resume phrase and restarts the animation.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is paused here. timeRemaining already holds its position from the
        // last tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device with the ad library.
        AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInter);
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses the countdown and
        // animation.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // Banner Bottom
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The empty listener callbacks do nothing; only the request itself affects the banner.
        mBottomBanner.loadAd(request);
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
    public void onResume(){
        super.onResume();
        // The banner is assigned in onCreate, so the check matters only if the layout has no view
        // with that id. resume, pause and destroy follow the activity's own lifecycle.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Dialogos modales
     */
    // Cerrar rutina
    private class DialogCerrarRutina {

        /**
         * A plain helper with no state of its own: the constructor builds, wires and shows the
         * dialog in one step.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes the dialog like the close
            // icon does, leaving the countdown paused.
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own shapes show around
            // the dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView ButtonCerrar= (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing keeps isPaused true; the user resumes with the continue button on
                    // the main screen.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));

                    // As with the banner, only the monthly flag matters: a non-subscriber is shown
                    // the interstitial, and a subscriber gets nothing extra.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Está comprado

                            }
                        }
                    }else {
                        // InterstitialAd
                        mInterstitialAd.show();
                    }
                    // Stops the running timer on its next tick; this screen is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    // The class list is started before this screen finishes, so it ends up on top
                    // of the task.
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: the dialog disappears and the countdown stays
                    // paused.
                    dialog.dismiss();
                }
            });

            // The dialog is shown as soon as it is constructed; callers keep no reference to it.
            dialog.show();


        }
    }
}
