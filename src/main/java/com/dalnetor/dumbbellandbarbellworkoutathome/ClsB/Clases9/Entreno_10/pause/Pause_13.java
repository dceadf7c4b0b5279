/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, showing that
 * exercise's title, animated GIF and a reversed progress bar, and opens MainActivity13 when the
 * time runs out. Pausing works through shared flags: any handler that sets isPaused or isCanceled
 * makes the running timer cancel itself on its next tick, while timeRemaining keeps the last
 * ticked value. The continue control then builds a new timer from timeRemaining, and onStop and
 * onStart reuse that same path by pausing and later clicking it in code. Subscription flags in a
 * private preferences file decide whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the progress divisor so the bar runs from 100 down
     * to 0.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Name of the app-private file that holds subscription flags; sound and voice settings are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    /**
     * Title, description, asset file and video id of the exercise that follows this pause, filled
     * in onCreate and reused by the info screen and the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Title of the exercise before this pause, spoken when the user steps back.
     */
    String ejercicio0Name;



    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get data as editable
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String skName) {
        // String Key and Bboolean default value
        return getPreferenceObject().getBoolean(skName, false);
    }

    // SUBSCRIBE SKU
    public void saveSubscribeItemValueToPref(String skName, boolean value) {
        // String Key and Bboolean value
        getPreferenceEditObject().putBoolean(skName, value).commit();
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // resumeOnStart is only set by onStop when it cut off a running countdown; clicking
        // continuar restarts the timer from timeRemaining and also restarts the GIF and speaks the
        // resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted, so returning after a manual pause
        // or an exit does not resume by itself. The timer is cancelled directly here instead of
        // waiting for a tick to see isPaused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Shows the exit confirmation instead of finishing; the countdown stops on its next tick
        // and stays paused even if the dialog is dismissed, until continuar is tapped.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Pause state read by every timer's onTick; isCanceled also marks that the screen is being
     * left, so onStop will not set resumeOnStart.
     */
    private boolean isPaused = false;
    private boolean isCanceled= false;
    /**
     * Milliseconds left as of the last tick that ran, and the length of any timer that continuar
     * builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    // AdMob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // oNCREATE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fixed orientation keeps rotation from recreating the activity, which would run
        // onCreate again and restart the countdown at the full 60 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name =getResources().getString(R.string.barra_m3_15);
        ejercicioName =getResources().getString(R.string.man_m3_4);
        ejercicioDesc =getResources().getString(R.string.Desc_man_m3_4);
        ejercicioGif = "man_m3_4.gif";
        ejercicioVideo ="hsMqF-tBVyM";

        TextView titulo =(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into memory from assets; if it cannot be opened or read, the
        // exception is ignored and the view shows no animation while the countdown still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio =(ImageView)findViewById(R.id.ejer13) ;
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the red colour, marking this step.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image =(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String titulo2 =ejercicioName;
        final String desc2 =ejercicioDesc;
        final String gif2 =ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps the countdown from finishing and
                // jumping to the next exercise while the user reads.
                isPaused = true;

                Intent j = new Intent(Pause_13.this, DetailActCls.class);
                j.putExtra("titulo",titulo2);
                j.putExtra("desc",desc2);
                j.putExtra("gif",gif2);
                j.putExtra("video",video2);
                startActivity(j);
            }
        });

        // AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Subscribers dont see ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Subscribed - Dont show ads
            mBottomBanner.setVisibility(View.GONE);
            // Only the monthly key decides the outcome: if it is false the banner is set up
            // whatever the other two keys hold, and the nested checks only hide a banner that is
            // already hidden.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Not subscribed - Show ads
            // Set up bottom banner ad service
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "60";
        duration = Integer.parseInt(durationStr);



        progressBar =(ProgressBar)findViewById(R.id.progressBar);

        // Rotating by 180 degrees makes the bar drain from the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        // TTS
        ttsManager = new TTSManager();
        // Set up before the timer starts, since onFinish and the click handlers all queue speech
        // through it.
        ttsManager.init(this);

        // 60 × 1000 gives 60000 ms.
        long durationMillis = duration * 1000;

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown while the info dialog is open; it only resumes through
                // continuar.
                new DialogInfoClase9Entreno10(Pause_13.this);

            }

        });


        // Countdown
        countDownTimer = new CountDownTimer(durationMillis, 100) { // 100 milliseconds for smoother updates
            public void onTick(long millisUntilFinished) {

                // Pausing is cooperative: handlers only set a flag, and the timer stops itself
                // here, leaving timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {

                    cancel(); // Cancel the countdown


                } else {
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate the progress factor for smooth progress bar change
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 60 the divisor is 600: 60000 ms gives 100, 30000 ms gives 50
                    // and anything under 600 ms gives 0.
                    progressBar.setProgress(progress);

                    // Store the remaining time for resuming
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both cues default to on when the setting has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text0 = ejercicioName;
                    // Announces the exercise about to start.
                    ttsManager.initQueue(text0);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from the next exercise does not land on this pause or earlier screens.
                finishAffinity();

            }
        }.start();

        // Cerrar ruina
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_13 parent = Pause_13.this;
                new DialogCerrarRutina(parent);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        // SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not finish while the chooser is open.
                isPaused = true;

                Intent intent2 = new Intent(Intent.ACTION_SEND);
                intent2.setType("text/plain");
                intent2.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent2, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // AUDIO
                if (sharedPref.getBoolean("voz", true)) {
                    String ex2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ex2);
                }

                    gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // A new timer replaces the old one, which is cancelled here. isPaused and
                // isCanceled are cleared first so it does not cancel itself on its first tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, but progress still divides by the full duration, so
                // the bar continues from where it stopped: 30000 ms left resumes at 50, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // 100 milliseconds for smoother updates
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                        cancel(); // Cancel the countdown


                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Calculate the progress factor for smooth progress bar change
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Store the remaining time for resuming
                        timeRemaining = millisUntilFinished;
                    }
                }

                    // Same steps as the first timer's finish: cues, then MainActivity13 with the
                    // task cleared.
                    public void onFinish() {

                        // TTS
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text0 = ejercicioName;
                            ttsManager.initQueue(text0);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the GIF and the flag change; timeRemaining is kept for continuar to resume
                // from.
                isPaused = true;

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text0 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text0);
                }

            }

        });

        // Botton IZQUIERDA
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the old timer cancels on its next tick and onStop does not
                // set up an automatic resume.
                isCanceled = true;

                    // TTS
                    if (sharedPref.getBoolean("voz", true)) {
                        String text0 = ejercicio0Name;
                        ttsManager.initQueue(text0);
                    }

                    Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // Goes back to MainActivity12 and speaks its title; finish() is used rather
                    // than finishAffinity, so earlier activities in the task remain.
                    finish();
                }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to MainActivity13, the same
                // screen the countdown ends on.
                isCanceled = true;

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });







    }

    // aDS
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request before it is loaded into the
        // banner; the listener callbacks only call the superclass.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Code to be executed when the user closes the ad.
            }

        });
    }

    /**
     * Assigned in onCreate; stays null until then.
     */
    private TTSManager ttsManager = null;

    // CUADRO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown entirely in the constructor, so callers only write new
         * DialogCerrarRutina(...). The transparent window background lets the custom layout's own
         * shape show.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing only dismisses the dialog; the countdown stays paused until
                    // continuar is tapped.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finishing so onStop does not set resumeOnStart;
                    // Clase9ActivityEntreno10 is then opened in place of this screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno10.class));


                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Continuing also only dismisses; it does not restart the timer or the GIF.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    // AdMob
    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy follow the activity's own lifecycle, so ad
        // loading is halted while the screen is not shown.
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
