/*
 * Runs a 60-second rest screen between two exercises. It shows the upcoming exercise's name and
 * looping GIF and counts down on a rotated progress bar. At zero it whistles and/or speaks the
 * exercise name, opens MainActivity10 and finishes this activity along with those below it that
 * share its affinity. The shared flags isPaused and isCanceled drive the countdown: any tick that
 * sees either flag set cancels its own timer, and timeRemaining keeps the last ticked value so the
 * continue button can start a fresh timer from there. onStop and onStart reuse that path to
 * suspend and resume the countdown across backgrounding. Ads load only when no subscription flag
 * is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;

    /**
     * The GIF is stopped by every interrupting action and restarted by onStart and by the continue
     * button.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    // Test device registered for ad requests.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set by pause, info, close, share and back. The next onTick then cancels the running timer,
     * and only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another screen. It stops ticks like isPaused does, and it also keeps
     * onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Rest length in seconds. It also scales the progress calculation, so changing it keeps the
     * bar on a 0–100 range.
     */
    private int duration;
    /**
     * Last milliseconds-left value seen by a live tick, and the start value for the timer created
     * by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;


    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;


    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * "pito" and "voz" sound settings.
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
     * A key that was never stored reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit() writes synchronously, so the flag is on disk before this call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is the previous exercise and is spoken when the left arrow returns to
        // MainActivity9. ejercicioName is the upcoming one and is used for the title, the GIF and
        // the spoken cue at the end of the countdown.
        ejercicio0Name = getResources().getString(R.string.barra_m8_9);
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";


        final TextView tittle = findViewById(R.id.titulo);
        tittle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        final ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // These are final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opening the details sets isPaused, so the countdown stops at its next tick. Because the
        // flag is already set, onStop will not arrange a resume, and the user must tap continue
        // afterwards.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The user counts as premium if any one of the three subscription keys is stored as true.
        // Premium users get the banner removed instead of loaded.
        boolean isPremiumUser = getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (isPremiumUser) {
            // hide ads
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // show ads
            setUpBottomBanner();
        }


        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, so millisInFuture below is 60 × 1000 = 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored as it drains from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        long millisInFuture = duration * 1000;


        ImageView infoTraining = (ImageView) findViewById(R.id.buttonInfoClases);

        infoTraining.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_10.this);
            }

        });


        // Ticks every 100 ms, so the display updates smoothly. The flag check inside each tick is
        // the only way pausing takes effect.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division gives whole seconds, for example 45999 ms shows "45".
                    textView.setText((millisUntilFinished / 1000) + "");

                    // Dividing by duration × 10 (600) maps milliseconds to 0–100: 60000 / 600 =
                    // 100, and 30000 / 600 = 50.
                    long progress = (millisUntilFinished / (duration * 10));
                    progressBar.setProgress((int) progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick stops further ticks. timeRemaining keeps the
                    // last value from a running tick.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Both cues default to on when the setting has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);

                startActivity(intent);

                overridePendingTransition(0, 0);

                // finishAffinity also closes the activities below this one that share its
                // affinity, so back from MainActivity10 does not return to this rest screen.
                finishAffinity();

            }

        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // Opens the exit confirmation and pauses. The countdown stays stopped until continue is
        // tapped, even if the dialog is dismissed.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        // Sharing pauses first, so the countdown does not run out while the chooser is open.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });




        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The "continue" cue is spoken only when voice is enabled. The resume below
                // happens either way.
                if (sharedPref.getBoolean("voz", true)) {

                    final String continueText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continueText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // resume the countdown from where it was paused
                long millisInFuture = timeRemaining;

                // The previous timer is cancelled first so that two timers never update the same
                // views. A paused timer may still be waiting for its next tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body is the same as the first timer's. Progress still divides by the full
                // duration, so the bar continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText((millisUntilFinished / 1000) + "");

                            long progress = (millisUntilFinished / (duration * 10));
                            progressBar.setProgress((int) progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();


            }

        });


        // Pausing only sets the flag. The running timer notices it within about 100 ms and cancels
        // itself, leaving timeRemaining as the resume point.
        ImageView pause = (ImageView) findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });


        // Both flags are set before leaving, so any tick still queued cancels the timer instead of
        // updating views. Only finish() is used here, so the screens below stay in the task.
        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


        // Skips the rest and goes straight to MainActivity10, speaking the upcoming exercise's
        // name as the countdown's end would.
        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Each time the interstitial is closed, onAdClosed loads a fresh one, so a later show()
        // has an ad to display.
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
     * onStart also runs on first launch, but resumeOnStart is false then, so only the GIF starts.
     * After backgrounding, performClick reruns the continue path and restarts from timeRemaining.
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
     * The countdown is suspended only if it was actually running. A user pause or a cancel is left
     * alone, so returning does not restart it.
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
     * Back does not leave directly. It asks for confirmation and pauses the countdown meanwhile.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is an inner class, so it can set isCanceled, call finish() and show the interstitial of
     * the enclosing activity.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts the class screen and finishes this activity below. isCanceled then
                    // stops the countdown on its next tick.
                    final Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno22.class);
                    startActivity(intent);

                    boolean isPremiumUser = getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    if (!isPremiumUser) {
                        // show ads
                        mInterstitialAd.show();
                    }

                    // The flag is set before finish(), so no tick that fires during teardown
                    // updates the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            // Dismissing here leaves isPaused true, so the countdown stays stopped until the
            // screen's continue button is tapped.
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
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The banner's pause, resume and destroy follow the activity lifecycle. The null checks guard
     * against these callbacks running before the banner field is set.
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
