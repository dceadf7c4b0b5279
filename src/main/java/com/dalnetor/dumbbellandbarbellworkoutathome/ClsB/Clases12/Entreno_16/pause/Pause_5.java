/*
 * Shows one exercise's animated gif and title during a 60-second rest countdown, then moves on to
 * the next workout screen. onCreate sets up the whole screen. It loads the gif from assets and
 * either hides the bottom banner or requests an ad, depending on a subscription flag. It starts a
 * timer that ticks every 100 ms and attaches buttons that pause, resume, share, open details or
 * jump to a neighbouring screen. The buttons and the timer share the isPaused and isCanceled flags
 * and timeRemaining. onStop and onStart use resumeOnStart to pause the countdown while the screen
 * is hidden and restart it afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Exercise texts and asset names, all filled in onCreate; ejercicioName is also spoken aloud
     * when the rest ends or the user skips forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private preferences file that holds the subscription flags, kept apart from the default
     * preferences that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView  textView;
    /**
     * Rest length in seconds; it sets both the starting milliseconds and the divisor that scales
     * ticks to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Setting either flag does not stop a timer directly; the next tick sees the flag and cancels
     * itself, so the countdown halts within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a running tick; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a user with no saved subscription sees the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        return getPreferenceObject().getBoolean(pref_key, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored on disk.
     */
    public void saveSubscribeItemValueToPref(String pref_key, boolean value) {
        getPreferenceEditObject().putBoolean(pref_key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_34);
        ejercicioName = getResources().getString(R.string.man_m7_34);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_34);
        ejercicioGif = "man_m7_34.gif";
        ejercicioVideo = "LyRT_si_a7k";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;

        // The whole gif is read into memory before display; if the asset cannot be read, the
        // exception is swallowed and the screen simply shows no animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Tints the exercise icon red through SRC_IN, which keeps the icon's shape and replaces
        // its colours.
        final ImageView imageVi6 = findViewById(R.id.ejer5);
        imageVi6.setImageResource(R.drawable.ic_ejercicios);
        imageVi6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViB = findViewById(R.id.image);
        imageViB.setImageResource(R.drawable.clases_b_09);


        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Stops the gif and pauses the countdown before opening the detail screen; the timer stays
        // paused until the continue button is pressed.
        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent resultLauncher = new Intent(Pause_5.this, DetailActCls.class);
                resultLauncher.putExtra("titulo",titleText);
                resultLauncher.putExtra("desc",descText);
                resultLauncher.putExtra("gif",gifName);
                resultLauncher.putExtra("video",videoId);
                startActivity(resultLauncher);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true; whenever it is false an ad is
        // requested, whatever the other two flags hold.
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


        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches; both
        // default to on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_5.this);

        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as progress falls
        // toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        final long millisleft;
        // TTS is set up before the timer starts, so the speech manager exists by the time onFinish
        // or a button calls initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);

         // With duration 60 this gives 60000 ms; the int product is widened to long only on
         // assignment.
         millisleft = duration * 1000;


        ImageView info = findViewById(R.id.buttonInfoClases);

        // Opens the info dialog and pauses the countdown; constructing DialogInfoClase9Entreno8 is
        // all this handler does with it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno8 dialogInfo = new DialogInfoClase9Entreno8(Pause_5.this);

            }
        });


        countDownTimer = new CountDownTimer(millisleft, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                        // Integer division floors the seconds, so 59950 ms left shows 59.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Dividing by duration*10 maps the remaining time onto 0 to 100: for
                        // example 30000 / (60*10) = 50, and the full 60000 gives 100.
                        int actualProgress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(actualProgress);

                        // Updated only while running, so a later resume starts from the last value
                        // shown rather than from a cancelled tick.
                        timeRemaining = millisUntilFinished;
                } else {
                    cancel();

                }
            }

            // Plays the whistle and speaks the exercise name if enabled. It then opens the next
            // workout screen without animation and uses finishAffinity to close this activity and
            // those beneath it in the task.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {


                    String spokenText = ejercicioName;
                    ttsManager.initQueue(spokenText);
                }

                progressBar.setProgress(0);

                Intent resultLauncher = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(resultLauncher);
                overridePendingTransition(0, 0);
                finishAffinity();



            }
        }.start();

        // Shows the exit dialog and pauses; the countdown stays paused even if the dialog is
        // closed without choosing exit.
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton =  findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store link as plain text through the system chooser, with the
                // countdown paused meanwhile.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuarButton =  findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume prompt first, then clears both flags so the new timer's ticks
                // are not cancelled at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(spokenText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisleft = timeRemaining;

                // Cancelling the old timer before replacing it stops two timers from updating the
                // text and progress bar together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts down from
                // timeRemaining, so progress resumes at the same percentage.
                countDownTimer = new CountDownTimer(millisleft, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int actualProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(actualProgress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();

                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String spokenText = ejercicioName;
                            ttsManager.initQueue(spokenText);
                        }
                        progressBar.setProgress(0);

                        Intent resultLauncher = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(resultLauncher);
                        overridePendingTransition(0, 0);
                        finishAffinity();



                    }
                }.start();
            }
        });

        ImageView pausaButton =  findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops itself on its next tick, and
                // timeRemaining keeps the value from the last active tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spokenText);
                }
            }
        });

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes any tick still pending cancel the timer before this
                // screen is replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = ejercicio0Name;
                    ttsManager.initQueue(spokenText);
                }

                // Goes back to the previous workout screen; plain finish() closes only this
                // activity, unlike the forward paths that use finishAffinity.
                Intent resultLauncher3 = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(resultLauncher3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the countdown and goes straight to the next workout screen, as
                // onFinish would, but without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = ejercicioName;
                    ttsManager.initQueue(spokenText);
                }

                Intent resultLauncher3 = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(resultLauncher3);
                overridePendingTransition(0, 0);
                finish();
            }
        });



    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif when the screen becomes visible again; a countdown paused by onStop
        // resumes, one the user paused stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming after the screen returns also speaks the
            // resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is flagged for resume; one already paused by the user
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {

        // super is not called, so the back key never leaves directly; it shows the exit dialog and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_5.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance is enough to show the dialog, because the constructor creates, wires
     * and shows it; callers keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            final Button buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){

                    // Dismissing here, or by tapping outside since the dialog is cancelable,
                    // leaves the countdown paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){


                    // Marks the countdown cancelled so a pending tick stops it, then closes this
                    // screen and opens the routine's main screen.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){

                    // Only dismisses the dialog; the countdown resumes only through the screen's
                    // continue button.
                    dialog.dismiss();

                }
            });
            dialog.show();

        }


    }


    /**
     * Called from onCreate only when the monthly flag is false. Both listener callbacks are empty,
     * so loading or closing an ad changes nothing on this screen.
     */
    private void setUpBottomBanner() {
        //Create ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Resume ads
        if (mBottomBanner != null) mBottomBanner.resume();

    }


    @Override
    public void onPause() {
        // Forwards the activity pause to the banner so the ad is not kept active while the screen
        // is in the background; the countdown itself is handled separately in onStop.
        super.onPause();

        // Pause ads
        if (mBottomBanner != null) mBottomBanner.pause();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy ads
        if (mBottomBanner != null) mBottomBanner.destroy();

    }


}
