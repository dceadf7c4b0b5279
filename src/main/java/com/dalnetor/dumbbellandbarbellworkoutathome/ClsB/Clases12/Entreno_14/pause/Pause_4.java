/*
 * Runs a one-minute countdown screen that shows an exercise's title, looping GIF and an info link,
 * then opens MainActivity4 when time runs out. A helper CountDownTimer updates the seconds text
 * and progress bar; on finish it plays a whistle and speaks the exercise name, depending on the
 * "pito" and "voz" preferences. The pause, continue, back, forward, info, share and close controls
 * affect the timer only through the shared isPaused, isCanceled and timeRemaining fields: a tick
 * that finds either flag set cancels its own timer, and continuing starts a fresh timer from
 * timeRemaining. onStop and onStart pause a running countdown and resume it automatically. The
 * banner and the exit interstitial are shown only when the monthly subscription flag is unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Store for the subscription flags, keyed by the SubsActivity ids. It is separate from the
     * default preferences read into sharedPref, which hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //AdMob
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Each call looks the store up again rather than caching
        // it.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // Get Editor Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Get the value of the item from shared preference
    public boolean getSubscribeItemValueFromPref(String itemId){
        // A missing key reads as false, so ads stay enabled until a flag has been saved as true.
        return  getPreferenceObject().getBoolean(itemId,false);
    }
    // Save the value of the item to shared preference
    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        // commit() writes synchronously, and its success result is discarded.
        getPreferenceEditObject().putBoolean(itemId,value).commit();
    }

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress value computed on every tick.
     */
    private int duration;
    /**
     * isPaused and isCanceled are read by every tick. Most handlers set them instead of cancelling
     * the timer, and the next tick then cancels it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the countdown was active. The continue
     * handler restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes it
     * exactly once.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Spoken when the user steps back to the previous screen.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.barra_m2_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_12);
        ejercicioGif = "barra_m2_12.gif";
        ejercicioVideo ="o9Fhu6_0WL0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // An IOException is swallowed, leaving the GIF view without frames while the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //imagen 4
        ImageView ejer4= findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //image
        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous click listener below can capture them.
        final String name = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //info ejercicio
        LinearLayout infoEjercicio =  findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused before leaving makes onStop skip the auto-resume, so after
                // returning the countdown stays paused until continue is pressed.
                isPaused = true;
                Intent actividad = new Intent(Pause_4.this, DetailActCls.class);
                actividad.putExtra("titulo", name);
                actividad.putExtra("desc", desc);
                actividad.putExtra("gif", gif);
                actividad.putExtra("video", video);
                startActivity(actividad);

            }
        });


        // Admob BottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden and
        // never loaded, whatever the nested checks read; otherwise the banner is loaded.
        boolean monthlyFlag =       getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlyFlag) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlyFlag =       getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlyFlag) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyFlag =          getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlyFlag) {
                    mBottomBanner.setVisibility(View.GONE); }
            }
        }
        else {
            setUpBottomBanner();
        }
        //cierre admob


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 60, giving a 60-second countdown.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it shrinks from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product is widened to long, so 60 becomes 60000 ms.
        long playTime = duration * 1000;


        //para info
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(Pause_4.this);
            }
        });


        // Ticks every 100 ms. Every tick checks the flags before touching the UI.
        countDownTimer = new CountDownTimer(playTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    // Integer division truncates, so 59950 ms remaining displays as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 600, so 60000 ms gives 100 and 30000 ms gives
                    // 50. This is the percentage of the full duration that remains.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else cancel();
            }

            public void onFinish() {
                // Both preferences default to true when they have never been set.
                if (sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent actividad = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(actividad);
                overridePendingTransition(0, 0);
                // finishAffinity() also finishes the activities below this one that share its
                // affinity, so back navigation from the next screen does not return here.
                finishAffinity();
            }
        }.start();


        ImageView close= findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown is paused while it
                // is open and stays paused if the dialog is dismissed without exiting.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /////////////////////Para Compartir

        ImageView mShare = (ImageView) findViewById(R.id.buttonShare);

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown without arming the auto-resume, because onStop sees
                // isPaused already set.
                isPaused = true;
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
                // The voice cue is queued first, then the animation restarts and both flags are
                // cleared so the new timer's ticks are allowed to update the UI.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling the old instance stops two timers from driving the same views,
                    // for example when continue is pressed twice.
                    countDownTimer.cancel();
                }
                // The new timer's total is timeRemaining, but progress is still divided by the
                // full duration. Resuming with 30000 ms left therefore continues from 50 rather
                // than restarting at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else cancel();
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent actividad = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(actividad);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here. Its next tick sees isPaused and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }


            }
        });



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the running timer at its next tick, so it cannot reach onFinish
                // and open MainActivity4 after this screen has moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);}
                Intent actividad = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(actividad);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);}
                Intent actividad = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(actividad);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // AdMob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an interstitial ready for the next exit through the
        // close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load is started here, so an ad can be ready by the time the user exits.
        requestNewInterstitial();
        //Fin AdMob

    }



    //gif
    @Override
    protected void onStart() {
        super.onStart();
        //gif
        gifImageView.startAnimation();
        // onStart also runs right after onCreate. At that point the flag is still false, so the
        // first timer is not restarted.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue handler, so it also plays the spoken resume cue and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    //gif
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is flagged for auto-resume. A countdown the
        // user had already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // This cancels directly, because no further tick can be relied on to cancel it while
            // the activity is stopped.
            countDownTimer.cancel();
        }
        //gif
        gifImageView.stopAnimation();
    }


    /**
     * dialog detener ejercicio
     */

    //pregunta si quieres detener la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a confirmation dialog with three buttons. No reference to the instance
         * is kept.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back closes only the dialog, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens Clase12ActivityEntreno14, shows the interstitial for users
                    // without the monthly flag, marks the countdown canceled and finishes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno14.class));
                    //AdMob
                    boolean monthlyFlag = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown. The inner reads do not change the result.
                    if (monthlyFlag) {
                        boolean biyearlyFlag = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearlyFlag) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    //cierre admob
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

    /**
     * cerrar actividad y volver a principal
     */
    @Override
    public void onBackPressed() {
        // Back is intercepted so that it asks for confirmation and pauses the countdown instead of
        // leaving at once.
        new DialogCerrarRutina(Pause_4.this);
        //gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Request a new fullscreen Ad
    private void requestNewInterstitial(){
        // Specify the TestDevice
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Used both for the first load and for the reload after each close.
        mInterstitialAd.loadAd(adRequest);
    }
    // Admob configuration for BottomBanner of this activity
    private void setUpBottomBanner(){

        // Specify the TestDevice
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the Ad from AdRequest
        mBottomBanner.loadAd(adRequest);

        // Add Listener to check the banner status
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {

            }
            @Override
            public void onAdLoaded(){
            }
        });
    }

    // Cycle for Admob
    @Override
    public void onResume(){
        // Forwards the activity's resume to the banner.
        super.onResume();
        // Check for BottomBanner
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        // Forwards the activity's pause to the banner.
        super.onPause();
        // Check for BottomBanner
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        // Releases the banner together with the activity.
        super.onDestroy();
        // Check for BottomBanner
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }
}
