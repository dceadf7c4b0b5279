/*
 * Runs one timed exercise of a workout. It shows the exercise title and its animated GIF, counts
 * down a fixed 35 seconds on a text label and a progress bar, and speaks cues by text-to-speech
 * when the "voz" preference allows. Any pause only sets isPaused; the running timer's next tick
 * sees the flag and cancels itself, leaving the last reported time in timeRemaining, and the
 * continue button starts a fresh timer from that value. When the countdown ends, or the user taps
 * previous or next, the activity opens a pause screen and finishes itself. A bottom banner ad
 * appears unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    /**
     * Default preferences that hold the "voz" (speech) and "pito" (whistle) toggles, kept apart
     * from the PREF_FILE preferences that hold subscription flags.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    private TextView textView;
    /**
     * Exercise length in seconds; it sets the first timer's millisecond total and also divides the
     * remaining time into a progress value.
     */
    private int duration;
    /**
     * Read by every timer tick; either flag being true makes the next tick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was actually running, so onStart resumes a countdown the
     * system interrupted but not one the user paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A key that was never stored reads as false, so no stored value counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean val) {

        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(itemId, val).commit();
    }

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";

        ejercicioNext = getResources().getString(R.string.man_m1_21);


        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view as bytes; on an
        // IOException the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title =  ejercicioName;
        final String desc= ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video = ejercicioVideo;


        ImageView e19 = (ImageView)findViewById(R.id.ejer19);

        e19.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Stops the countdown at its next tick; the user has to press continue to restart
                // it after returning from the detail screen.
                isPaused = true;

                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        // Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Duración fija del ejercicio en segundos
        String value = "35";
        // Parses the fixed "35", so duration is 35 seconds.
        duration = Integer.parseInt(value);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet dialog = new DialogInfoGiantSet(MainActivity19.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags being true hides the banner; only when all are
        // false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so that two timers never tick at once and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the remaining milliseconds with a 100 ms tick interval; the speech
                // cue below is queued regardless of how much time is left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Remaining ms divided by duration*10 gives the percentage of time
                            // left: with 35 s the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
                            int progerssValue = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progerssValue);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Once a pause or cancel flag is seen, the timer stops itself here,
                            // and timeRemaining keeps the last value written before the pause.
                            cancel();
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                // Speech defaults to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.sn_weiter);
                    String text = pausa;
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Unlike previous/next, pausing leaves isCanceled false, so continue or the
                // onStart path can resume the same countdown.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){

                    String pausa = getResources().getString(R.string.sn_pause);
                    String text = pausa;
                    ttsManager.initQueue(text);
                }

                isPaused = true;

            }
        });

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so that any tick still pending cancels the timer instead of
                // updating views of a finishing activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Previous announces this exercise's name, while next and the countdown end
                    // announce the following exercise.
                    String text = pausa + ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String text = pausa + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // Same target as onCountdownFinish, so skipping ahead and letting time run out
                // lead to the same pause screen.
                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView buttonCloseD19 = (ImageView) findViewById(R.id.buttonClose);
        buttonCloseD19.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The close button and the back key both open the exit dialog and pause;
                // dismissing that dialog leaves the countdown paused until continue is pressed.
                new DialogCerrarRutina(MainActivity19.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        // get the reference of ProgressBar and TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is flipped 180 degrees, so it drains from the opposite side as the progress
        // value falls from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Texto a Voz de Exercise Name
        ttsManager = new TTSManager();
        // Created after the click listeners are set, but before onCreate returns, so it exists by
        // the time any of them can run.
        ttsManager.init(this);


        // Inicia el reloj
        final long timerDuration = duration * 1000; // convert seconds to milliseconds
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progerssValue = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progerssValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the GIF restarts even while the countdown stays paused by the
        // user.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic: the resume cue is spoken and a new timer starts
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is running is interrupted and marked for resumption; one already
        // paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // CierreRutinaD
    private class DialogCerrarRutina {
        /**
         * Building an instance shows the dialog at once; no reference is kept, and its buttons act
         * on the enclosing activity's flags.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A back press or a touch outside dismisses the dialog like the close and continue
            // buttons do, leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                public void onClick(View view) {
                    // Marks the workout cancelled so onStop does not arm resumeOnStart while the
                    // activity finishes.
                    isCanceled = true;

                    // Returns to the workout list activity, then closes the dialog and this
                    // exercise.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    @Override
    public void onBackPressed()
    {
        // super is not called, so the back key never closes the activity directly; leaving goes
        // through the dialog's exit button.
        new DialogCerrarRutina(MainActivity19.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish: it clears the bar, optionally whistles ("pito",
     * default on), announces the next exercise and moves to its pause screen.
     */
    private void onCountdownFinish() {

        // Sets the bar to zero explicitly, since the last tick can leave it above zero.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String text = pausa + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner(){

        // The builder registers DEVICE_ID as a test device in the ad request.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad load and close events do not change this screen.
        mBottomBanner.setAdListener( new AdListener() {
            public void onAdLoaded(){
            }

            public void onAdClosed(){
            }

        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // The banner view is forwarded the activity lifecycle so the ad pauses, resumes and is
        // released along with the screen.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        if(mBottomBanner != null) {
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
