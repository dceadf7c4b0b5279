/*
 * Runs a 60-second countdown before one exercise, shows that exercise's animated GIF and title,
 * and opens the next exercise screen when time runs out. A CountDownTimer updates the timer text
 * and progress bar every 100 ms and saves the time left in timeRemaining. The pause, info, detail,
 * share and close actions only set isPaused, and the timer cancels itself on its next tick. The
 * continue arrow builds a new timer from timeRemaining. onStop and onStart use the same flags to
 * suspend and resume the countdown, and subscription flags in a private preferences file decide
 * whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    /**
     * Loaded in onCreate and reloaded after each close; shown only when the user leaves through
     * the exit dialog and the monthly flag is false.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preferences file holding subscription booleans keyed by product id; sound settings
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every action that interrupts the countdown and checked on each tick; only the
     * continue arrow clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for good, so the ticking timer stops and onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Length of the countdown in seconds; also the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    /**
     * Last millisUntilFinished seen by a running tick; the continue arrow restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes what the system
     * interrupted but not a user's pause.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String product){
        return getPreferenceObject().getBoolean(product, false);
    }

    public void saveSubscribeItemValueToPref(String product, boolean value){
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(product, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m8_7);
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        // Asset path inside the app's assets folder, read below and also passed to the detail
        // screen.
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory; if the asset cannot be opened the IOException is
            // swallowed and the view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored){}

        ImageView ejercicios_clases = findViewById(R.id.ejer12);
        ejercicios_clases.setImageResource(R.drawable.ic_ejercicios);
        ejercicios_clases.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Tapping the info area opens the exercise detail screen
        final String titu = ejercicioName;
        // Final copies so the anonymous listener can capture the current values.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; the user resumes it with
                // the continue arrow.
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: the nested biyearly and yearly checks just repeat
        // GONE, so a user with only one of those flags set still gets the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {//Monthly subscription
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {//Yearly subscription
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {//No subscription
            setUpBottomBanner();
        }

        TextView tituloPausa = findViewById(R.id.textPausa);
        tituloPausa.setText(R.string.preparate);

        sharedPref  = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, giving 60000 ms below.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar fills and drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long milliseconds = (duration * 1000);



       ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_12.this);
            }
        });

        //Create a new object extending CountDownTimer class with desired parameters
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            // Ticks every 100 ms; while running it refreshes the display and records the remaining
            // time, otherwise it stops the timer.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divisor is duration*10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // the bar falls to 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Pausing never cancels the timer directly; the first tick after isPaused or
                    // isCanceled is set does it, leaving the last running values on screen.
                    cancel();
                }
            }

            // "pito" and "voz" default to true when unset, so the whistle and the spoken exercise
            // name play unless turned off.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity also finishes the activities below this one in the task, so Back
                // from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        //IMAGEN CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown; dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //IMAGEN COMPARTIR
        ImageView shareImageView = findViewById(R.id.buttonShare);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // IMAGEN FLECHA
        ImageView arrow = findViewById(R.id.continuar);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume before the timer restarts when voice prompts are enabled.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long milliseconds = 0;

                // The new timer starts from the saved remainder while progress still divides by
                // the full duration, so the bar continues from where it stopped, e.g. 24000 ms
                // left gives 40.
                milliseconds = timeRemaining;

                // Cancels the previous timer so two timers never tick at once, even if the old one
                // has already stopped itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, restarted with the remaining
                // time.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        // IMAGEN PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running timer cancels itself on its next tick; the voice prompt confirms the
                // pause.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //IMAGEN LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops on its next tick and onStop does not
                // schedule a resume; this path uses finish, not finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        //IMAGEN RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the next exercise, speaking
                // its name first.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                finish();


            }
        });

        // Interstitial ad on "Close workout" (exit exercise)
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        //Check if interstitial is loaded.
        mInterstitialAd.isLoaded();

        // Requests a fresh ad after each close so another one is ready next time.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown is still paused by the user.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue arrow's handler, so the resume also speaks the resume prompt
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; a countdown already paused or left stays as it
        // is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, since the screen is leaving the
            // foreground.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the exit dialog instead of leaving, and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //INTERSTITIAL AD
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //BOTTOM BANNER ADS
    private void setUpBottomBanner() {
        // Called only when the monthly flag is false; the listener callbacks are empty.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // mBottomBanner is always found in onCreate, even when hidden for subscribers, so the
        // banner still gets these lifecycle calls.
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

    //EXIT WORKOUT DIALOG
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog, so callers only construct it and keep no
         * reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);//create a dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by Back or an outside tap closes only the dialog; the countdown stays
            // paused until the arrow is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPositive = dialog.findViewById(R.id.buttonSalir);
            Button buttonNegative = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonPositive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts Clase13ActivityEntreno18 first; the interstitial, when shown, appears
                    // over it, and the nested subscription checks do nothing.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno18.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {  //Monthly subscription

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {//Yearly subscription

                            }
                        }
                    } else {//No subscription
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left so the timer stops and onStop does not schedule a
                    // resume while finish runs.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Keeps the user on this screen with the countdown still paused.
            buttonNegative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
