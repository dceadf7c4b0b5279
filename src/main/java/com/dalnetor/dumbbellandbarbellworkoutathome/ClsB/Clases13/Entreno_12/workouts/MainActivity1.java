/*
 * Runs one timed exercise screen: the exercise title, an animated GIF and a 35-second countdown
 * with a progress bar, after which it hands off to the rest screen Pause_2. The pause, info,
 * share, back and close actions stop the animation and raise the isPaused or isCanceled flags, and
 * the running CountDownTimer reads those flags on its next tick and cancels itself. Continuing
 * builds a fresh timer from the last remaining time. The default preferences "voz" and "pito"
 * switch the spoken cues and the whistle. Subscription flags kept under SKU keys in the "MyPrfDB"
 * file decide whether the banner loads and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Length of the exercise in seconds. The timer runs for duration * 1000 ms, and the progress
     * divisor duration * 10 is derived from it.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Pause flag read by each timer tick. Setting it does not stop the timer at once; the timer
     * cancels itself on its next tick, at most about 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned, because the user moved to the rest screen or left through
     * the exit dialog. Like isPaused it makes the next tick cancel the timer, and it also stops
     * onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds, written only by ticks that were not cancelled. The
     * continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it.
     * User-initiated pauses never set it, so they stay paused until continue is pressed.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    // Change this device ID with your device ID
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Created and initialised near the end of onCreate. Every initQueue call happens inside a
     * listener or timer callback that runs after that point.
     */
    private TTSManager ttsManager = null;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so these subscription flags are readable only by this app.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any SKU that was never saved, so a user with no stored flags is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sku){
        boolean value = getPreferenceObject().getBoolean(sku, false);
        return value;
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value){
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";

        // Text appended to the spoken "pausa" cue when moving to the rest screen. It holds the
        // same string resource as the title.
        ejercicioNext = getResources().getString(R.string.barra_m1_4);

        final ImageView ImagenChekc = findViewById(R.id.image);
        ImagenChekc.setImageResource(R.drawable.clases_b_09);

        final TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        // Load the exercise GIF from assets; a missing asset is ignored
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed so the anonymous click listener below can capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView Equipamiento = findViewById(R.id.ejer1);

        Equipamiento.setImageResource(R.drawable.ic_tool_8);

        LinearLayout wrapper = findViewById(R.id.info);
        wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen lets the next tick cancel the timer.
                // resumeOnStart stays false, so the countdown does not restart when the user comes
                // back.
                isPaused = true;
                Intent i;
                i = new Intent(MainActivity1.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);

                startActivity(i);



            }
        });
        // Retrieve preferences:
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With duration 35 the first timer runs 35000 ms and the progress divisor is 350.
        duration = Integer.parseInt("35");

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown; the user must press continue to resume it.
                new DialogInfoClase9Entreno5(MainActivity1.this);
            }
        });

        final ImageView imageViewContinuar = findViewById(R.id.continuar);
        final ImageView imageViewPausa = findViewById(R.id.pausa);
        final ImageView imageViewLeft = findViewById(R.id.left);
        final ImageView imageViewRight = findViewById(R.id.right);
        final ImageView imageClose = findViewById(R.id.buttonClose);

        // Find ad View
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Config ad View for subscribe user
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides whether the banner is shown. The nested biyearly and
            // yearly checks set the same GONE visibility.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Config Ad View here if not subscribe user.
            setUpBottomBanner();
        }


        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes after any pause. The old timer is cancelled first so that two timers
                // never tick into the same views and fields.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer spans only timeRemaining, not the full duration, so the progress
                // bar continues from where it stopped. For example, pausing with 17500 ms left
                // restarts at 17500 ms, which gives progress 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override

                    public void onTick(long millisUntilFinished) {

                        // Cancelling from inside onTick is how every pause takes effect. Skipping
                        // the update also leaves timeRemaining at its last good value for the next
                        // resume.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining milliseconds to 0..100 of the full length: 35000
                            // / 350 = 100 and 3500 / 350 = 10. The bar is rotated 180 degrees, so
                            // it drains in the other direction.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues are on by default. The "voz" preference is read at each use, so
                // toggling it takes effect immediately.
                if (sharedPref.getBoolean("voz", true)) {
                     String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
            }
        });

        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                // Only the flag is set here; the timer stops itself on its next tick and keeps
                // timeRemaining for continue.
                isPaused = true;

            }
        });

        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog is shown while the countdown is paused and cancelled. Choosing
                // continue in the dialog only dismisses it, so the timer stays stopped until the
                // continue button is pressed.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;

            }
        });

        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips to the rest screen without waiting for the countdown. Unlike
                // onCountdownFinish this path does not call finish(), so this activity stays on
                // the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity1.this.ejercicioNext;
                    ttsManager.initQueue(ttsText + ejercicioNext);
                }
                // Passing zero animations to overridePendingTransition makes the switch to the
                // rest screen instant.
                Intent i = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit dialog as the left arrow, but isCanceled stays false, so a later
                // onStop can still arrange an automatic resume if the countdown was running.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the workout and offers the app's store page as plain text through the
                // system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must be initialised before the first timer callback or click can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override

            public void onTick(long millisUntilFinished) {

                // Same pause check as the resumed timer: a pause or cancel stops this first timer
                // on its next tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34999 ms shows as 34.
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
        };
        // The countdown starts right away as the screen is created, with no explicit start action.
        countDownTimer.start();

        // Prepare an interstitial ad;
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The close listener requests a new ad each time one is dismissed, so an ad is loading
        // again for the next exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial now so one can be ready when the exit dialog calls
        // show().
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted. performClick runs the continue
        // listener, so the restart path, old-timer cancellation and voice cue are all shared.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled by the user is left alone, so returning to the
        // screen does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the voice cue are independent; each defaults to on when its preference
        // is unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String ttsText = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity1.this.ejercicioNext;
            ttsManager.initQueue(ttsText + ejercicioNext);
        }
        Intent i = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // finish() removes this exercise from the back stack, so Back on the rest screen does not
        // return to a finished countdown.
        finish();
    }

    /**
     * Loads the bottom banner for users without the monthly subscription flag. It is called only
     * from onCreate.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest =
                new AdRequest.Builder().
                        addTestDevice(DEVICE_ID).
                        build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so banner load and close events have no effect on the
        // workout.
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
        // The banner view is forwarded through the activity's resume, pause and destroy steps
        // whether or not it was hidden for subscribers.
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

    /**
     * Each call builds a new request with the test-device setting and replaces the interstitial's
     * pending load.
     */
    private void requestNewInterstitial() {
        // Create an ad request.
        AdRequest adRequest =
                new AdRequest.Builder().
                        addTestDevice(DEVICE_ID).
                        build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog. The constructor builds, wires and shows the dialog, so creating an
     * instance is all a caller needs to do.
     */
    private class DialogCerrarRutina {

            private DialogCerrarRutina(Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A cancelable dialog can be dismissed with Back or an outside tap. That leaves
                // the countdown stopped, the same as the close and continue buttons.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                final ImageView imagebuttonCerrar = dialog.findViewById(R.id.buttonCerrar);
                final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
                final Button buttonCancel = dialog.findViewById(R.id.buttonContinuar);


                imagebuttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


                buttonSalir.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Opens the workout list, then dismisses the dialog and finishes this
                        // activity.
                        Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno12.class);
                        startActivity(i);

                        // Only the monthly flag suppresses the interstitial. The nested biyearly
                        // and yearly reads do not change the outcome.
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                            // Do nothing for this subscribe.
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        } else {
                            // Show the ads for this subscribe.
                            mInterstitialAd.show();
                        }

                        // isCanceled is set before finish() so that onStop, which runs as the
                        // activity finishes, sees the cancel and does not schedule an automatic
                        // resume.
                        isCanceled = true;
                        dialog.dismiss();
                        finish();
                    }
                });

                // This button only dismisses the dialog; the workout stays paused until continue
                // is pressed.
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        }
}
