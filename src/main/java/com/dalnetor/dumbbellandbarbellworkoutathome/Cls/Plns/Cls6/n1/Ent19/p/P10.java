/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and its looping
 * GIF, counts down with a seconds label and a progress bar, then moves on to M10 when time runs
 * out. Pausing is cooperative: click handlers, dialogs and lifecycle callbacks set isPaused or
 * isCanceled, and the running timer cancels itself on its next tick, keeping the last remaining
 * time in timeRemaining. Only the continue handler restarts counting, by building a fresh timer
 * from timeRemaining; onStart reuses that handler when onStop interrupted a running timer. The
 * banner ad loads only when the monthly subscription flag in the private preferences file is
 * false, while whistle and speech cues follow flags in the default shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10  extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * ejercicioName is the exercise shown and spoken by this screen; ejercicio0Name is the name
     * spoken when stepping back to M9.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, fixed at 40 in onCreate; the progress formula divides by
     * duration * 10, so it has to be non-zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read by the timer on every 100 ms tick; setting either one makes the running
     * timer cancel itself on that tick rather than being stopped directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue handler starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a timer that was actually running, so a pause chosen
     * by the user survives a stop and start without resuming.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice on every ad request this class builds, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file that holds the subscription flags; it is separate from the default
     * shared preferences read into sharedPref for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so such a user is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously and blocks the calling thread until the file is saved.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait avoids the activity being recreated on rotation, which would run
        // onCreate again and start a new full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor; the timer stops at its next tick
                // because isPaused is set, and only the continue button restarts it.
                new DialogInfoClases6Nivel1Entreno19(P10.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "BCW8kgr8D9c";

        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        //get gif image view widget
        gifImageView = findViewById(R.id.gifImageView);

        //set gif by byte array
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour, highlighting the ejer10
        // indicator.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // The anonymous listener below can capture only final or effectively final locals, so the
        // fields are copied into final locals first.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detail = findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // create the Intent to launch the detail activity
                Intent myIntent = new Intent(P10.this,
                        DetailActCls.class);

                // put the information for the transfer, which can be accessed in the detail activity
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                // start the activity
                startActivity(myIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden; otherwise setUpBottomBanner loads
        // it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //monthly user loggedIn code
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //biyearly user loggedIn code
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //yearly user loggedIn code
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { //initialize the Google Mobile Ads SDK
            setUpBottomBanner();
        }
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Get the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is always 40 on this screen.
        String dur = "40";
        // Fixed duration of this exercise in seconds
        duration = Integer.parseInt(dur);

        // Get the progress bar widget
        progressBar = findViewById(R.id.progressBar);

        // Rotating the bar 180 degrees flips its drawing, so it shrinks from the opposite end as
        // progress falls toward 0.
        progressBar.setRotation(180);

        // Get the text view widget
        textView = findViewById(R.id.timer);

        //init a tts manager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Computed in int and then widened to long: 40 * 1000 gives 40000 ms.
        long resume = duration * 1000;
        // Ticks every 100 ms. The continue handler repeats the same tick and finish logic in its
        // own timer, so a change here has to be made in both places.
        countDownTimer = new CountDownTimer(resume, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto a 0–100 scale: with duration 40 the divisor is
                    // 400, so 40000 ms gives 100 and 20000 ms gives 50. The seconds label floors
                    // the value, so 39999 ms shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how a pause or cancel takes effect; setting
                    // the flags alone does not stop the timer.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                //Play the notification sound when the timer ends
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    //play start workout message
                    ttsManager.initQueue(ejer);
                }
                // Reset the progress bar and move on to the next screen
                progressBar.setProgress(0);
                // finishAffinity after starting M10 finishes this activity and the ones below it
                // with the same affinity in the task, so back from M10 does not return here;
                // overridePendingTransition(0, 0) drops the switch animation.
                Intent myIntent = new Intent(P10.this, M10.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the info dialog, DialogCerrarRutina shows itself on construction; setting
                // isPaused afterwards still works because the timer only checks it on its next
                // tick.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first because the chooser and the target app cover this screen;
                // since isPaused is already set, onStop does not schedule a resume, and the timer
                // stays paused on return until continue is pressed.
                gifImageView.stopAnimation();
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
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
                // Resume the timer and progress bar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any old timer is cancelled before the new one is built from timeRemaining, so
                // two timers never drive the same views. For example, pausing with 25300 ms left
                // resumes with a 25300 ms timer, and the bar keeps its 0–100 scale because
                // duration is unchanged.
                long milliToFinish = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate.
                countDownTimer = new CountDownTimer(milliToFinish, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(P10.this, M10.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Set the click listener for the pause button
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the timer and progress bar
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick and
                // keeps onStop from scheduling a resume. Unlike onFinish, this uses finish(), so
                // only this activity closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name0 = ejercicio0Name;
                    ttsManager.initQueue(name0);
                }
                Intent myIntent = new Intent(P10.this, M9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left button, but it speaks the current name and opens M10.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent myIntent = new Intent(P10.this, M10.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The interstitial is created and loaded for every user but shown only from the exit
        // dialog; its close listener requests a new ad so one is loading for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Code to be executed when the interstitial ad is closed.  load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every return because onStop stopped it; the timer restarts only
        // when resumeOnStart was set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler to rebuild the timer from timeRemaining,
            // including its spoken cue when speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is cancelled here and flagged for resume; one the
        // user paused or cancelled is left alone, so it stays paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //release gif animation memory
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing, and pauses the workout while the dialog
        // is up.
        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each call builds a new request and starts a new load into the same InterstitialAd object.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // start loading ads here...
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
     * An inner, non-static class, so its handlers can call the activity's finishAffinity,
     * startActivity and preference helpers directly; everything happens in its constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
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
                    // Closes this activity and the ones below it, then starts
                    // Clase6Nivel1Entreno19 fresh; the interstitial is shown only when the monthly
                    // flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // IF item returns true
                        //monthly user logged in code
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //biyearly user loggedIn code
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //yearly user loggedIn code
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled makes the still-running timer cancel itself on its next
                    // tick, so it does not reach onFinish and open M10 after the exit.
                    isCanceled=true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the workout paused; the screen's continue button is still
                    // needed to restart the timer.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            // The banner follows the activity's lifecycle: it resumes here, pauses in onPause and
            // is destroyed in onDestroy.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
