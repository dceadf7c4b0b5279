/*
 * Shows a 90-second rest screen before one exercise in a workout sequence, with the exercise
 * title, a GIF read from assets, a countdown and a progress bar. A timer ticking every 100 ms
 * updates the text and bar; pause, navigation and lifecycle events stop it by setting the shared
 * isPaused and isCanceled flags, which each tick checks. Each running tick saves timeRemaining,
 * and the continue button starts a replacement timer from that value; onStop and onStart use
 * resumeOnStart to stop the timer on leaving and restart it on return. When a timer finishes, or
 * the right arrow is pressed, the screen moves on to MainActivity13; the left arrow goes back to
 * MainActivity12. A bottom ad banner loads unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One screen with its own state; every listener below is an inner class that reads and writes the
 * same fields, so the flags and timeRemaining are shared by all of them.
 */
public class Pause_13 extends AppCompatActivity{

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences used for sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, which counts as not subscribed and lets the
     * banner load.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return (getPreferenceObject().getBoolean(key, false));
    }

    /**
     * commit() writes synchronously; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Label of the exercise this rest period leads into, also spoken when the countdown ends or
     * the right arrow is used.
     */
    String ejercicioName;
    /**
     * Label of the earlier exercise, spoken only when the left arrow returns to MainActivity12.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    /**
     * Length of the rest in seconds; it also scales the progress value in each tick.
     */
    private int duration;
    /**
     * Both flags are read by every timer tick, so setting either one stops the running timer at
     * its next tick rather than at once.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, in milliseconds; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was stopped, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Fixed to portrait before the layout is inflated.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_12);
        ejercicioGif = "barra_m3_12.gif";
        ejercicioVideo = "mIqi3sd2oDY";

        TextView titulo = (TextView)findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array and handed to the view, which then plays
            // it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's pixels with the red color, keeping only its shape.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final copies let the click listener below carry the four values as extras to the detail
        // screen.
        final String titulo_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the countdown; on return it stays paused, since
                // onStop sees isPaused already true and leaves resumeOnStart false, until continue
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_ );
                intent.putExtra("desc", desc_ );
                intent.putExtra("gif", gif_ );
                intent.putExtra("video", video_ );
                startActivity(intent);

            }
        });


        //banner subs
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Subscriptions Items
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Whether an ad is loaded depends only on the monthly flag; when it is true the nested
            // checks set the same GONE state again.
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
        // end banner subs


        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 90 seconds, so totalTimeMillis below is 90 * 1000 = 90000.
        duration = Integer.parseInt("90");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is turned half a turn around its center.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Speech is set up here so the voice prompts in the listeners and in onFinish have a
        // manager to queue text on.
        ttsManager.init(this);
        long totalTimeMillis = duration*1000;


        //**************************************************************************************
        //Info Clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Shows the info dialog and pauses the countdown; it does not resume when the dialog
        // closes.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoWeider(Pause_13.this);

            }
        });

        //**************************************************************************************






        countDownTimer = new CountDownTimer(totalTimeMillis, 100) {

            @Override
            public void onTick(long millisUntilFinish) {

                // Cancelling from inside the tick is how pause and navigation stop this
                // timer.
                if(isPaused || isCanceled){
                    cancel();
                }else {
                    // Integer division floors the seconds, so 89999 ms left shows 89.
                    textView.setText(String.valueOf(millisUntilFinish / 1000));
                    // Progress runs from 100 down to 0: at 90000 ms left, 90000 / (90 * 10) = 100;
                    // at 45000 ms, 45000 / 900 = 50.
                    int progress = (int) (millisUntilFinish / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinish;
                }

            }

            @Override
            public void onFinish() {
                // Both prompts default to on when the user has never set "pito" or "voz".
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);
                Intent intentContinuar = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intentContinuar);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the same task, so the
                // workout continues from MainActivity13 with nothing to go back to.
                finishAffinity();

            }
        }.start();

        //**************************************************************************************

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog also pauses the countdown; dismissing it leaves the timer
                // stopped until continue is pressed.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //**************************************************************************************
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store listing address as plain text through the system chooser,
                // pausing the countdown first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //**************************************************************************************
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The resume prompt is queued before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);;
                    ttsManager.initQueue(toSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared here, or the new timer would cancel itself on its
                // first tick.
                isCanceled = false;

                // A fresh timer is started from the saved time, after the earlier one is
                // cancelled.
                long tiempoRestante = timeRemaining;

                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from updating the same text and
                    // bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full 90-second duration as the scale, so a resumed bar
                            // continues from where it stopped rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);
                        // Same end step as the first timer: sound, voice, then move on to
                        // MainActivity13 and close this task's screens.
                        Intent intentContinuar = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intentContinuar);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        //**************************************************************************************
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself at its next tick, at most 100 ms
                // later, and timeRemaining keeps the last running value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);;
                    ttsManager.initQueue(toSpeak);
                }

            }
        });
        //**************************************************************************************
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting both flags stops the timer before leaving, so its onFinish cannot start
                // MainActivity13 afterwards.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the timer
                // ends.
                finish();

            }
        });

        //**************************************************************************************
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Stops the countdown so that skipping ahead does not also fire the timer's own
                // move to MainActivity13.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intentContinuar = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intentContinuar);
                overridePendingTransition(0, 0);

                finish();
            }
        });
        //**************************************************************************************



    }

    @Override protected void onStart() {
        super.onStart();
        // Runs on first start too, when resumeOnStart is still false and only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so a returning user hears the resume prompt
            // and the timer restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resuming; one the user had
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown while it is
        // shown.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //**************************************************************************************
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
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
                public void onClick(View view) {

                    // Marks the countdown canceled so a timer tick arriving before the screen is
                    // gone does not continue the workout.
                    isCanceled = true;

                    finish();
                    // Leaves the workout for the Clase11ActivityEntreno4 screen.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }

    //**************************************************************************************

    private void setUpBottomBanner() {
        // Builds the request with the test device and starts loading into the banner view found in
        // onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the screen and destroyed with it; the null
            // checks cover a banner view that was not found.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }





}
