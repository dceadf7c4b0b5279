/*
 * Runs one timed exercise screen in a workout sequence. onCreate shows the exercise title and an
 * asset GIF, then starts a 40-second countdown whose ticks update a seconds label and a progress
 * bar and store the remaining milliseconds in timeRemaining. Pausing works through the isPaused
 * and isCanceled flags: the running timer checks them on its next tick and cancels itself, and the
 * continue button later builds a new timer from timeRemaining. When the countdown ends, or an
 * arrow is tapped, the screen opens the neighbouring P13 or P14 screen and finishes. Flags in the
 * subscription preference file decide whether the banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set once in onCreate; ejercicioName is spoken when going back to P13, and ejercicioNext when
     * moving on to P14.
     */
    String ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the progress calculation also divides by it, so the bar starts
     * at 100.
     */
    private int duration;

    /**
     * Set by every button that leaves or interrupts the exercise; the timer stops at its next
     * tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrows and the exit dialog. Like isPaused, it stops the timer at its next tick,
     * and continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a tick; continue restarts from it, so a resume can repeat up
     * to 100 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop, not the user, stopped a running countdown, so onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    // adMob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    // subscribe
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is a private file holding the subscription flags, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref) {
        return getPreferenceObject()
                .getBoolean(pref, false);
    }
    public void saveSubscribeItemValueToPref(String pref, boolean value) {
        // commit writes synchronously, so the flag is stored before the method returns.
        getPreferenceEditObject().putBoolean(pref, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);////quita orientacion horizontal

        setContentView(R.layout.activity_clase_ejercicio);

        // #################################
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the GIF and the countdown; only the continue
                // button restarts the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(M13.this);
            }
        });

        // #################################
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";
        ejercicioNext = getResources().getString(R.string.z32);

        //  Image Principal
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //  Titulo Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF - load gif file
        gifImageView = findViewById(R.id.gifImageView);
        // load gif file from /assets folder
        try {
            // The GIF is read whole from assets; on IOException the view stays empty and the
            // screen works without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));////name
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        // buttonInfo
        final String titleText = ejercicioName;/////name
        final String description = ejercicioDesc;////desc
        final String gifName = ejercicioGif;/////gif
        final String videoId = ejercicioVideo;//////video

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // While the detail screen is open, onStop finds isPaused already true, so
                // resumeOnStart stays false and the countdown remains paused on return.
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //*********************
        // tts and whistle
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M13.this);

        //timer
        duration = Integer.parseInt("40");

        // *************************************************
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded; the nested checks just hide
        // it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // *************************************************
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Captured before the old timer is cancelled so the new timer starts from the last
                // tick's value.
                final long checkpoint = timeRemaining;

                // Without this cancel, two timers could both tick and both write timeRemaining and
                // the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(checkpoint, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor turns milliseconds into a 0 to 100 scale: with duration
                            // 40 it is 400, so 40000 ms gives 100 and 20000 ms gives 50.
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

                // The spoken cue is queued after the timer starts, so speech does not delay the
                // countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });

        // *************************************************
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
                // Setting the flag is enough to pause; the timer cancels itself on its next tick
                // and timeRemaining keeps the last value.
                isPaused = true;
            }
        });

        // *************************************************
        ImageView izqui = findViewById(R.id.left);
        izqui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the running timer so it cannot reach onFinish and open P14 after
                // this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(ejercicio+next);
                }

                // P13 opens with no transition animation, and finish removes this screen from the
                // back stack.
                Intent i = new Intent(M13.this, P13.class);////aqui entra la P,
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // *************************************************
        ImageView dere = findViewById(R.id.right);
        dere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(ejercicio+next);
                }

                // Does the same as the end of the countdown, minus the whistle.
                Intent i = new Intent(M13.this, P14.class);////aqui entra la P,
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // *************************************************
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows from its constructor; the caller keeps no reference to it.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // *************************************************
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // create intent for sharing
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));//Share with
            }
        });

        //*********************
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before onCreate returns, so every click handler that queues speech finds it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds to milliseconds: 40 becomes 40000, ticking every 100 ms.
        long value = (duration*1000);
        countDownTimer = new CountDownTimer(value, 100) {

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
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // *************************************************
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, another one is requested so it is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    // *************************************************
    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the screen restarts the GIF and resumes a countdown paused by onStop; one
        // the user paused stays paused.
        gifImageView.startAnimation();//del gif
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped here and marked for resuming; one the
        // user paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();//del gif
    }

    @Override
    public void onBackPressed(){
        // Back does not leave the screen; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // *************************************************
    private void onCountdownFinish() {
        // The bar is zeroed because the last tick can arrive before zero, for example at 50 ms,
        // which leaves it at 0.125, truncated to 0, or higher.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());////pito// soundpool
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ejercicio = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(ejercicio+next);
        }

        // The end of the countdown always moves forward to P14.
        Intent i = new Intent(M13.this, P14.class);////aqui entra la P,
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    // ************************************************* Bottom
    private void setUpBottomBanner(){
        // Ad requests include the DEVICE_ID test device, for both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {// Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed(){// Code to be executed when the banner ad is closed.
            }
        });
    }

    // resume the bottom banner ad.
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null){
            mBottomBanner.resume();//both
        }
    }

    // pause the bottom banner ad.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();///both
        }
    }

    // destroy the bottom banner ad.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();//both
        }
    }

    // *************************************************
    // Initiate a request to load an ad.
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // *************************************************
    private class DialogCerrarRutina {

        /**
         * Builds a title-less dialog on a transparent background; the close and continue buttons
         * only dismiss it, leaving the countdown paused until the continue button on the screen is
         * tapped.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to the routine screen and then shows the interstitial unless
                    // the monthly flag is set.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class);
                    startActivity(intent);

                    // subscribers see no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the exercise as cancelled before finish, so a timer that is still
                    // ticking stops instead of opening P14.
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
}
