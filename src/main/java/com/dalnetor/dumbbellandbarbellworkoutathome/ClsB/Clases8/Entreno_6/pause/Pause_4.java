/*
 * A rest screen shown before the next exercise of a giant set: it shows that exercise's name and
 * looping GIF, counts down 70 seconds on a timer text and a progress bar, and when time runs out
 * it whistles, speaks the exercise name, opens MainActivity4 and calls finishAffinity. The flags
 * isPaused and isCanceled are shared by every click handler, the lifecycle callbacks and the
 * timer's onTick; setting either does not stop the timer at once, it cancels itself on its next
 * tick. timeRemaining keeps the last unpaused tick so the continue button can build a fresh timer
 * from there, and onStop/onStart use the same path to pause and resume. Users whose monthly
 * subscription flag is false get a bottom banner and an interstitial on the way out.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Filled once in onCreate from string resources; ejercicioName is shown, spoken at the end of
     * the rest and passed to the detail screen, while ejercicio0Name is spoken only when the left
     * arrow goes back to MainActivity3.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /* Sonido Continuar */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, close, back and share; the running timer reads it on each tick and
     * cancels itself, so the countdown stops within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen; besides stopping the timer it keeps onStop from arranging
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Rest length in seconds; it sets the total milliseconds and scales the progress value in
     * onTick.
     */
    private int duration = 70;
    private ProgressBar mProgressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Subscription booleans live in this private file, apart from the default preferences that
     * hold the "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user counts as unsubscribed and sees ads
     * until the flag is written.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    // Test device for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so turning the device does not rotate this layout.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name =   getResources().getString(R.string.man_m1_22);
        ejercicioName =   getResources().getString(R.string.man_m1_1);
        ejercicioDesc =   getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        TextView titulo    =   findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from the assets folder into a byte array; if the asset cannot be
        // opened the IOException is swallowed and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}
        final ImageView imageView = findViewById(R.id.ejer4);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);
        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_01);
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details sets isPaused before this activity stops, so onStop does not set
        // resumeOnStart and the countdown stays paused until the user presses continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                startActivity(intent);

            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is false the banner is loaded, whatever the other
        // two flags hold; when true the banner is hidden.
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
        duration = Integer.parseInt("70");
        mProgressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value drains the bar from the opposite end.
        mProgressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 70 * 1000 = 70000 ms for the whole rest.
        final long millisForTwoSeconds = (duration * 1000);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(Pause_4.this);

            }
        });
        // Ticks every 100 ms. At 65400 ms left the text shows 65 and the progress is 65400 / 700 =
        // 93, so the bar runs from 100 at the start down to 0.
        countDownTimer = new CountDownTimer(millisForTwoSeconds, 100) { // adjust the milli seconds here
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int cutDuration = (int) (millisUntilFinished / (duration * 10));
                    mProgressBar.setProgress(cutDuration);
                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if paused or canceled
                    cancel();
                }
            }

            // Whistle and voice each default to on when the preference was never set;
            // overridePendingTransition(0, 0) removes the switch animation, and finishAffinity
            // also closes earlier screens of the workout.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ms = ejercicioName;
                    ttsManager.initQueue(ms);
                }
                mProgressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so no reference is kept;
                // the countdown stays paused whatever the user picks there.
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store link as plain text through the system chooser; the
                // countdown is paused first and is not resumed automatically afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+ "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });
        // Resumes after any pause: speaks the continue phrase, restarts the GIF, clears both flags
        // and replaces the timer with one of timeRemaining ms, e.g. a pause at 42300 ms restarts
        // showing 42. onStart also triggers this through performClick.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)){
                    String ms = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ms);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;



                // Resume the countdown from the remaining time
                final long millisForTwoSeconds = timeRemaining;
                // Without this cancel, pressing continue while the countdown is still running
                // would leave two live timers, and each would open MainActivity4 when it finished.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one belongs in
                // both.
                countDownTimer = new CountDownTimer(millisForTwoSeconds, 100) { // adjust the milli seconds here
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int cutDuration = (int) (millisUntilFinished / (duration * 10));
                            mProgressBar.setProgress(cutDuration);
                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if paused or canceled
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String ms = ejercicioName;
                            ttsManager.initQueue(ms);
                        }

                        mProgressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        // Pausing only sets the flag; timeRemaining keeps the value of the last tick before the
        // pause.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ms = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ms);
                }
            }
        });
        // Both flags are set so the timer stops and onStop does not plan a resume; unlike the end
        // of the countdown, only this activity is finished when moving back to MainActivity3.
        ImageView rutina_ = findViewById(R.id.left);
        rutina_.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ms = ejercicio0Name;
                    ttsManager.initQueue(ms);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // Skips the rest of the pause and opens the next exercise at once, speaking its name as
        // the countdown end would.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ms = ejercicioName;
                    ttsManager.initQueue(ms);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // The listener loads a fresh ad after each close, so a later show has one ready; the first
        // load is requested below.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }


    /**
     * Exit confirmation with three buttons: the X and the continue button only dismiss it, leaving
     * the countdown paused, while the exit button leaves the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

           final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way as the X.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button confirmar = dialog.findViewById(R.id.buttonSalir);
            final Button mclose = dialog.findViewById(R.id.buttonContinuar);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Opens the routine screen, shows the interstitial only when the monthly flag is
            // false, then finishes this activity.
            confirmar.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens the routine screen and finishes this one. isCanceled below stops
                    // the countdown on its next tick.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Also keeps the onStop that follows finish from setting resumeOnStart.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            }));
            mclose.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            }));

            dialog.show();
        }

    }

    /**
     * The GIF is restarted every time the screen becomes visible; the countdown resumes only when
     * onStop interrupted it, by clicking continue, which also speaks the continue phrase.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Acts only on a running countdown; it cancels the timer right away instead of waiting for the
     * next tick, and records that onStart should resume it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never leaves directly; it always goes through the exit dialog
     * and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina alert = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Each request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only when the monthly flag is false; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
     * The banner is told to resume and pause along with the activity, and is destroyed with it.
     */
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
