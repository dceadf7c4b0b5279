/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a GIF loaded from
 * assets, counts down 35 seconds with a number and a progress bar, and then opens the Pause_2
 * screen. Pausing works through the shared isPaused and isCanceled flags: every running
 * CountDownTimer checks them on each 100 ms tick and cancels itself once either is set.
 * timeRemaining keeps the last ticked value so the continue button can build a new timer from it.
 * Voice cues, the whistle and the ads each depend on stored preference flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Its animation is stopped whenever the countdown is paused or a dialog or other screen covers
     * it, and started again on continue or onStart.
     */
    private GifImageView gifImageView;

    private TextView textView;
    /**
     * Length of the countdown in seconds; it also scales the progress value in both onTick
     * callbacks.
     */
    private int duration;
    private android.widget.ProgressBar progressBar;
    /**
     * Default preferences of the app, read for the "voz" (voice) and "pito" (whistle) switches,
     * both on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Set by every button that interrupts the exercise; a running timer sees it on its next tick
     * and cancels itself, so the display can lag by up to 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set by leaving actions; unlike isPaused, only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick, the starting length for the timer built by the
     * continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes only what the
     * screen itself paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Preference file holding the subscription flags, separate from the default preferences used
     * for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();

    }

    /**
     * Returns false for any item never saved, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {

        return getPreferenceObject().getBoolean(itemName, false);

    }

    public void saveSubscribeItemValueToPref(String itemName, boolean isSubscribed) {

        // commit writes synchronously, so the flag is on storage before this method returns.
        getPreferenceEditObject().putBoolean(itemName, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // The exercise data below feeds the title, the GIF view, the detail screen extras and the
        // spoken cue.
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = getResources().getString(R.string.man_m3_1);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing the bytes to the view; on
            // IOException the view stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageViewEjer1 = (ImageView) findViewById(R.id.ejer1);
        imageViewEjer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown; it stays paused until the
                // continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, which makes the first timer 35000 ms long.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoWeider(MainActivity1.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is hidden or loaded; the nested checks
        // set GONE again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the countdown from timeRemaining with a fresh timer, after cancelling
                // any earlier one so two timers never update the views at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps the remaining time to a 0 to 100 value: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int intProgress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(intProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // play the tts
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any click can reach
                    // this line.
                    ttsManager.initQueue(str);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Timer
                gifImageView.stopAnimation(); // gif

                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                // The timer is not cancelled here; it cancels itself on its next tick once it sees
                // this flag.
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The constructor builds and shows the dialog, so no reference to it is kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Both flags are set so the timer stops even if the dialog is closed with its
                // continue button; only the continue button on the screen restarts it.
                isCanceled = true;

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Stops the current timer; the next screen is opened without finish, so this
                // activity stays in the back stack.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;

                    ttsManager.initQueue(str + next);

                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Zero animations make the switch to the rest screen immediate.
                overridePendingTransition( 0, 0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                // Wraps the plain text intent in a chooser so the user picks the app that receives
                // it.
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties toward the other side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the first click can need it; the click handlers call initQueue on this
        // instance.
        ttsManager.init(this);

        // Start the timer
        long millisInFuture = duration * 1000;
        // First run of the countdown; its ticks and finish match the timer built by the continue
        // button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int intProgress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(intProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare the interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the adUnitId
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //iniciarlo o reanudarlo
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so resuming after onStop follows the same path
            // as a manual continue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running; one paused by the user stays paused
        // after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //para o liberar recursos no necesarios
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back is replaced by the close dialog; the activity is finished only by that dialog's
        // exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called by either timer's onFinish; it clears the bar, plays the enabled cues, opens the rest
     * screen and finishes this one.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // play the whistle
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        // play the tts
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            String next = ejercicioNext;

            ttsManager.initQueue(str + next);
        }


        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        // Unlike the skip button, the finished exercise removes itself from the back stack.
        finish();

    }

    //****Dialog Box****//
    private class DialogCerrarRutina {

        /**
         * Dismissing the dialog by its close or continue buttons or by cancelling leaves the flags
         * set by the caller, so the countdown stays paused.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Returns to the workout list before finishing this screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno4.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                            // Shown only when the monthly flag is false, matching the rule that
                            // hides the banner.
                            mInterstitialAd.show();
                    }

                    // Stops any timer still running before the activity finishes.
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

    private void setUpBottomBanner() {
        // Test mode
        AdRequest adRequest=new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
     * Loads an ad into the interstitial, called once from onCreate and again after each close, so
     * a show in the exit dialog uses the latest loaded ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
