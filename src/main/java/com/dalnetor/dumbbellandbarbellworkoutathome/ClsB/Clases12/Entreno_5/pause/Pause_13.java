/*
 * A rest screen between two exercises that counts down 60 seconds while showing the next
 * exercise's title and looping GIF. Each 100 ms tick updates a seconds label and a rotated
 * progress bar. When the countdown ends, the screen plays a whistle and speaks the exercise name
 * (controlled by the "pito" and "voz" preferences), then opens the next exercise screen. Pause,
 * info, share and close all set isPaused, which makes the next tick cancel the timer; continue
 * builds a new timer from timeRemaining. onStop and onStart work as a pair, stopping a running
 * countdown while the screen is hidden and replaying the continue button when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in setUpBottomBanner, so a device with this identifier is served
     * test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preferences file that holds the subscription booleans; it is separate from the
     * default preferences that hold the "pito" and "voz" switches.
     */
    public final static String PREF_FILE = "MyPrfDB";
    /**
     * Rest length in seconds. It is also the divisor that maps remaining milliseconds onto the
     * progress bar: ms / (duration * 10) gives 100 at the start and 0 at the end.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * ejercicio0Name is spoken when going back to the previous exercise; ejercicioName is spoken
     * when moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Both flags are read on every tick, and either one set makes the timer cancel itself on its
     * next tick, up to 100 ms after the click. isCanceled marks that the screen is being left, so
     * onStop does not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private AdView mBottomBanner;

    /**
     * Last millisUntilFinished recorded by a running tick, from which continue restarts. It starts
     * at 0, so a continue before any recorded tick builds a timer of length 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String KEY){
        return getPreferenceObject().getBoolean(KEY, false);
    }
    public void saveSubscribeItemValueToPref(String KEY, boolean value){
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        ejercicio0Name = getResources().getString(R.string.barra_m7_22);
        ejercicioName = getResources().getString(R.string.barra_m6_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_1);
        // Asset file name, used both to load the animation below and as the "gif" extra for the
        // detail screen.
        ejercicioGif = "barra_m6_1.gif";
        ejercicioVideo = "sZkBV9rtU_k";


        TextView ejercicioText = findViewById(R.id.titulo);
        ejercicioText.setText( ejercicioName );


        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory for the GIF view. An IOException is swallowed, which
        // leaves the view empty while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejerciciosImg = findViewById(R.id.ejer13);
        ejerciciosImg.setImageResource(R.drawable.ic_ejercicios);
        int color10 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejerciciosImg.setColorFilter(color10, PorterDuff.Mode.SRC_IN);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        // Opens the detail screen and stops the countdown. Because isPaused is already true when
        // onStop runs, resumeOnStart is not set, so the timer stays stopped on return until
        // continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // otherwise an ad is loaded. The biyearly and yearly checks run only after the banner is
        // already hidden, so they change nothing.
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



        TextView pausad = findViewById(R.id.textPausa);
        String pausText = getResources().getString(R.string.preparate);
        pausad.setText(pausText);
        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Flipping the bar 180 degrees makes it drain from the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long durationMs = (duration * 1000L);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Stops the animation and the countdown, then builds the info dialog; no reference to the
        // dialog is kept.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno12 dialog = new DialogInfoClase9Entreno12(Pause_13.this);


            }
        });


        // Ticks every 100 ms over 60,000 ms. For example, at 45,300 ms left the label shows 45 and
        // the progress is 45300 / 600 = 75.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how every pause or exit stops this timer.
                    cancel();
                }
            }
            // Runs only if the timer is never cancelled.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent next13 = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(next13);
                overridePendingTransition(0, 0);

                // Finishes this activity and the activities below it in the task that share its
                // affinity, so the next exercise screen is left on its own.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog shows itself in its constructor; the countdown and animation stop
                // while it is open.
                final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's listing URL as plain text through a system chooser; the
                // countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the "continue" phrase, restarts the animation and clears both flags
                // before the new timer starts.
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling the old timer prevents two timers from running at once, which
                    // would update the bar twice and fire onFinish twice.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time, but progress still divides by the full
                // duration so the bar continues from where it stopped. For example, 30,000 ms left
                // gives 30000 / 600 = 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent next13 = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(next13);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer: a fresh screen for the next exercise, with
                        // the task below cleared.
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing leaves timeRemaining untouched, so continue resumes from the last tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        ImageView backButton = findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself and keeps onStop from
                // arming a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }


                Intent back13 = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(back13);
                overridePendingTransition(0, 0);

                // Only this activity is finished here, unlike the finishAffinity call at the end
                // of the countdown.
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest early: it announces the next exercise and opens its screen.
                // finish keeps the activities below this one in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent next13 = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(next13);
                overridePendingTransition(0, 0);
                finish();



            }
        });



    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, including the first one right after onCreate has
        // already started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, which speaks the continue phrase if voice is on and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled is left alone. A running one is
        // cancelled right away rather than on the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Shows the close confirmation instead of the default back behaviour; super is not called,
        // so the activity stays open.
        final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a borderless, transparent-background confirmation dialog in its
     * constructor. The close and continue buttons only dismiss it, so the countdown stays paused
     * until the screen's own continue button is pressed. The exit button marks the screen as
     * cancelled, finishes it and opens the workout's routine screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means a back press or outside tap also just dismisses the dialog.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno5.class));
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
     * The listener's overrides only call super, so loading or closing an ad triggers nothing extra
     * here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is forwarded lifecycle calls on resume, pause and destroy, even when it was
        // hidden and never loaded.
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
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
