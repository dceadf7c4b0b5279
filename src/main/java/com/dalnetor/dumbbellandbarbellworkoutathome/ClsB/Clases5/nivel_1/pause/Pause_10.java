/*
 * Shows a 60-second rest screen before the next exercise in a workout sequence, with the upcoming
 * exercise's title, animated GIF and a countdown on a text view and progress bar. A CountDownTimer
 * ticking every 100 ms updates the display and records timeRemaining. The shared isPaused and
 * isCanceled flags make a running timer cancel itself on its next tick, and the Continue button
 * builds a new timer from timeRemaining. When the countdown ends, or the right arrow is tapped,
 * the app moves on to MainActivity10; the left arrow goes back to MainActivity9. onStop halts a
 * running countdown and onStart resumes it by clicking Continue, while ads are loaded or shown
 * only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file holding the subscription flags, read and written through
     * the two helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Set by every button that leaves or interrupts the countdown; onTick checks it and cancels
     * the timer, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows, exit dialog); together with isPaused it also
     * keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;

    //TIMER
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just those timers and
     * leaves a user pause in place.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Missing keys read as false, so a subscription counts as active only after it has been saved
     * as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);


        // Both names come from the same string resource; ejercicio0Name is what the left arrow
        // speaks.
        ejercicio0Name = getResources().getString(R.string.barra_m8_1);
        ejercicioName = getResources().getString(R.string.barra_m8_1);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1);
        ejercicioGif = "barra_m8_1.gif";
        ejercicioVideo = "EM6dZSEsgFk";

        //TITULO
        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it cannot be opened the view stays empty
            // and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){
            //not fatal
        }

        ImageView clase_ejercicio_weideri = findViewById(R.id.ejer10);
        clase_ejercicio_weideri.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with the color resource.
        clase_ejercicio_weideri.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView clase_ejercicio_weidern = findViewById(R.id.image);
        clase_ejercicio_weidern.setImageResource(R.drawable.clases_b_05);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout botonInfo = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen with the exercise's title, description,
        // GIF asset name and video id as extras; the countdown stays paused until Continue is
        // pressed.
        botonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_10.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //BOTTOM_BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides the outcome: when it is true the banner is hidden whatever
        // the other two keys hold, otherwise a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length in seconds; 60 gives a 60000 ms timer below.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, which mirrors the direction in which the bar fills and drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //TIMER
        long millisInFuture = duration * 1000;
        long countDownInterval = 100; //0.1 sec

        //INFO WEIDER
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // Pausing here stops the countdown while the info dialog is open; nothing in this listener
        // resumes it.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider cdd= new DialogInfoWeider(Pause_10.this);
            }
        });

        //TIMER
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0 to 100: with duration
                    // 60, 60000 ms gives 100, 30000 ms gives 50, and 59999 ms gives 99 through
                    // integer division.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Stops this timer for good; a later Continue starts a fresh one from
                    // timeRemaining instead of restarting this instance.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle and voice preferences both default to on when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String Speek = ejercicioName;
                    ttsManager.initQueue(Speek);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        //CERRAR
        ImageView botonCerrar = findViewById(R.id.buttonClose);
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the exit dialog itself; closing or dismissing
                // it does not restart the timer, so the user must press Continue.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView botonCompartir = findViewById(R.id.buttonShare);
        botonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown and offers the app's store page as plain text through the
                // system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView botonContinuar = findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //VOZ
                if(sharedPref.getBoolean("voz", true)){
                    Resources res = getResources();
                    String Speek = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(Speek);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //TIMER
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; //0.1 sec

                //TIMER
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same mapping as the first timer; duration is unchanged, so the bar
                            // keeps its 0 to 100 scale rather than rescaling to the shorter time.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        //VOZ
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String Speek = ejercicioName;
                            ttsManager.initQueue(Speek);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView botonPausa = findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer sees it on its next tick and cancels
                // itself, keeping timeRemaining for Continue.
                isPaused = true;

                //VOZ
                if(sharedPref.getBoolean("voz", true)){
                    Resources res = getResources();
                    String Speek = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(Speek);
                }
            }
        });

        //LEFT == BACK
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // marking the countdown for resume.
                isCanceled = true;

                //VOZ
                if(sharedPref.getBoolean("voz", true)){
                    String Speek = ejercicio0Name;
                    ttsManager.initQueue(Speek);
                }

                // Plain finish rather than finishAffinity, so only this screen is removed when
                // going back to the previous exercise.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //RIGHT == NEXT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining pause and jumps straight to the next exercise, the same
                // destination as a finished countdown.
                isPaused = true;
                isCanceled = true;

                //VOZ
                if(sharedPref.getBoolean("voz", true)){
                    String Speek = ejercicioName;
                    ttsManager.initQueue(Speek);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //INTERSTITIAL_AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource, and the ad is loaded now so it can be shown
        // when the routine is exited.
        mInterstitialAd.setAdUnitId(getResources().getString
                (R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad after each one closes, since a shown interstitial cannot be
                // shown again.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF, which onStop always stops.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the Continue button reuses its timer rebuild from timeRemaining; it
            // also speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; one already paused or canceled keeps its
        // state and is not auto-resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit confirmation instead of leaving, and pauses the countdown while it
        // is open.
        final DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog from its constructor; callers keep no use for the
     * instance beyond creating it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or Back dismisses it, with the same effect as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            botonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaving the routine returns to the level's class list; the interstitial is
                    // shown only when the monthly key is false, and the other two keys change
                    // nothing.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown canceled before finishing so onStop does not arrange a
                    // resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {

        // Shared by the first load and every reload after an ad closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //SetUp Bottom Ad Banner
    private void setUpBottomBanner() {

        // Called only from onCreate when the monthly subscription flag is false.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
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
        // The banner view is forwarded each lifecycle call; it exists even when hidden, so a
        // hidden banner is paused and resumed too.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases the banner's resources when the activity goes away.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
