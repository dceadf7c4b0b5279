/*
 * Runs a 60-second rest countdown before the next exercise, with the exercise's title, animated
 * GIF and an info link shown. One CountDownTimer ticks every 100 ms, updating the seconds label
 * and the progress bar and saving the time left in timeRemaining. The listeners share the isPaused
 * and isCanceled flags: pausing makes the next tick cancel the timer, and continuing builds a new
 * timer from timeRemaining. When the countdown ends, or on next/previous, it moves to another
 * workout screen. Banner and interstitial ads are shown unless the stored monthly subscription
 * flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    //---InterstitialAd---
    private InterstitialAd mInterstitialAd;
    //-------------
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Registered as a test device in both ad requests, in requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It scales both the timer's start value and the progress formula, so
     * changing it keeps the bar consistent.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the countdown. The running timer cancels
     * itself on its next tick while this is true.
     */
    private boolean isPaused =false;
    /**
     * Marks the countdown as abandoned for good. Like isPaused, it stops ticks, and it also keeps
     * onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused. The continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it. A
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Private preferences file holding the subscription flags. It is separate from the default
     * preferences that hold the sound and voice toggles.
     */
    public static final String PREF_FILE="MyPrfDB";

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is MODE_PRIVATE. Every call fetches the file through the application context.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key)
    {
        // A missing key reads as false, so a never-stored subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value)
    {
        // commit() writes to disk before it returns, unlike apply().
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //-----Findviewbyid()-----

        ejercicio0Name = getResources().getString(R.string.man_m9_3);
        ejercicioName = getResources().getString(R.string.man_m9_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        // This asset name is used twice: it is loaded locally below, and it is passed as the "gif"
        // extra to the detail screen.
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";

        final TextView ex = findViewById(R.id.titulo);
        ex.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into memory and handed to the view. If reading fails,
        // the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ext) {
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image_inferior = findViewById(R.id.image);
        image_inferior.setImageResource(R.drawable.clases_b_09);

        // Final copies so that the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout ir_explicacion = findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF name and video id as extras.
        // Because isPaused is set first, onStop will not arm a resume, so the countdown stays
        // paused when the user returns.
        ir_explicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        //---Admob---
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true, the banner is hidden, and
        // the nested checks can only hide it again. Otherwise a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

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

        TextView tv = findViewById(R.id.textPausa);
        tv.setText(R.string.preparate);


        // The "pito" whistle and "voz" voice toggles are read from default preferences. Both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String value = "60";
        duration = Integer.parseInt(value);

        progressBar = findViewById(R.id.progressBar);
        // Rotated by a half-turn, so the bar drains in the mirrored direction as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //----TextToVOice----
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //---Timer---

        long millisInFuture = duration * 1000L;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF, then shows the info dialog. Its constructor is expected to
        // display it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno6(Pause_14.this);

            }
        });
        // Ticks every 100 ms. For example, at 30000 ms left the label shows 30 and the progress is
        // 30000 / (60 * 10) = 50, which is 100 at the full 60 s.
        countDownTimer = new CountDownTimer(millisInFuture, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Setting up Countdown
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); // Updating counter in progressBar
                    // Saved only on ticks that are not paused, so a resume restarts from the last
                    // value shown.
                    timeRemaining = millisUntilFinished; // Saving the time remaining
                }else{
                    // A paused or canceled state ends this timer. A later resume never reuses it
                    // and always builds a new one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the optional whistle and spoken exercise name play
                // before the move to MainActivity14.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true))
                {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so back does not return to the rest screen.
                finishAffinity();

            }

        }.start();


        //---Buttons---
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it. The countdown is paused right after, and
                // dismissing the dialog does not resume it.
                new Pause_14.DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a fixed text link through the system share chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        // Resumes after a pause. It speaks a resume phrase if voice is on, restarts the GIF, and
        // starts a new timer from timeRemaining. onStart also triggers it through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true))
                {
                    String e = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(e);
                }

                gifImageView.startAnimation();

                // When user clicks on continue, start the timer again from where it was
                // stopped

                // Calculate how many milliseconds are left
                long millisInFuture = timeRemaining;
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer so two timers never tick against the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, starting from the remaining
                // milliseconds rather than the full duration.
                countDownTimer = new CountDownTimer(millisInFuture, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Setting up Countdown
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress); // Updating counter in progressBar
                            timeRemaining = millisUntilFinished; // Saving the time remaining
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        // Pauses only the flags and the GIF. The running timer stops itself on its next tick, and
        // timeRemaining keeps the last value shown.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String p = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(p);

                }

            }
        });

        ImageView left = findViewById(R.id.left);
        // Goes back to MainActivity13 and speaks ejercicio0Name. isCanceled keeps the dying timer
        // from firing onFinish navigation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest and goes straight to MainActivity14, the same target as the countdown's
        // natural end, but with finish() instead of finishAffinity().
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        //--InterstitialAd---

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {

            // Once an interstitial is closed, the next one is requested so a later show has one
            // loaded.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Preloads the first interstitial, so it may be ready when the exit dialog's leave button
        // calls show().
        requestNewInterstitial();


    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a resume happens at most once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended here and marked for resume. One
        // already paused by the user stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the confirm-exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new Pause_14.DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirm-exit dialog built and shown by its constructor. Its leave button ends the routine,
     * and its close and continue buttons only dismiss it.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina()
        {
            final Dialog dialog = new Dialog(Pause_14.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also just dismisses it. The
            // countdown stays paused until the continue control is used.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);

            Button salir = dialog.findViewById(R.id.buttonSalir);

            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Starts Clase13ActivityEntreno13, then shows the interstitial only when the monthly
            // flag is false. The nested checks do nothing.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno13.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                             if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Canceled before finishing, so the paused timer cannot navigate later and
                    // onStop will not arm a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request with the test device added and loads it into the shared interstitial.
     * Called once at creation and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();
        mInterstitialAd.loadAd(adRequest);
    }

    //----------------ADMOB---------------------

    private void setUpBottomBanner() {
        // Loads the bottom banner with the same test-device request. It is called only when the
        // monthly flag is false.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener on the AdView to wait for the ad to load.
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
    public void onResume() {
        super.onResume();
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

}
