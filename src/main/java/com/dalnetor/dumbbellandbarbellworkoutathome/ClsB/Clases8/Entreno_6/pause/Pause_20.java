/*
 * Shows a ten-second "get ready" countdown before the exercise screen MainActivity20, with the
 * exercise's animated GIF, title, sound cues and a bottom ad banner. onCreate builds the screen
 * and starts the countdown; the timer's onTick keeps timeRemaining current, and its onFinish plays
 * the whistle, announces the exercise and jumps to MainActivity20. The isPaused and isCanceled
 * flags are shared by the timer and every button: setting either makes the running timer cancel
 * itself on its next tick. Only the continue button starts a fresh timer from timeRemaining.
 * onStop and onStart use resumeOnStart so that a countdown running when the screen is hidden picks
 * up again when it returns.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen whose countdown state lives in the fields below and is changed from both click
 * listeners and lifecycle callbacks on the main thread.
 */
public class Pause_20 extends AppCompatActivity {
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close actions so the running timer stops itself; cleared
     * only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen (previous, next or exit) so the timer stops and is not
     * resumed.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Opens the PREF_FILE store in private mode (0) each time rather than caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored subscription is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String stringData) {

        return getPreferenceObject().getBoolean(stringData, false);
    }

    /**
     * Uses commit, so the write is done synchronously before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        // ejercicio0Name is the previous exercise, announced by the left button; ejercicioName is
        // the upcoming one, shown as the title and announced when the countdown ends.
        ejercicio0Name = (getResources().getString(R.string.man_m1_16));
        ejercicioName = (getResources().getString(R.string.man_m1_21));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m1_21));
        // Asset file name and video id are also passed to DetailActCls by the info button.
        ejercicioGif = ("man_m1_21.gif");
        ejercicioVideo = ("HOXAjee0ASw");


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory because GifImageView takes a byte array, not a
        // stream.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF is left empty if the asset can't be read
        }

        ImageView ejer20 = (ImageView) findViewById(R.id.ejer20);
        ejer20.setImageResource(R.drawable.ic_ejercicios);
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Opens the detail screen for this exercise; the countdown is paused first and stays
        // paused on return until continue is tapped.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_20.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo2);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_20.this.startActivity(myIntent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // The banner is hidden whenever the monthly key is true, whatever the other two keys hold;
        // the ad is only loaded when the monthly key is false.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the user's sound settings: "pito" for the whistle and "voz"
        // for spoken cues, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, also used below to scale the progress bar.
        duration = Integer.parseInt("10");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite end as the time runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 10 seconds gives 10000 ms.
        final long millisInFuture = duration * 1000;


        // Pauses the countdown and opens the giant-set info dialog; constructing
        // DialogInfoGiantSet is the only call made here.
        ImageView infoGiant = (ImageView) findViewById(R.id.buttonInfoClases);
        infoGiant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet infoGiantbutton = new DialogInfoGiantSet(Pause_20.this);

            }
        });


        // Ticks every 100 ms; this first timer is replaced by a new one each time the continue
        // button is tapped.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing works by this check: the flag is set elsewhere and the timer cancels
                // itself here, so up to one 100 ms tick can pass before it stops.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {

                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 maps the remaining time onto 0 to 100; with 10 s,
                    // 7300 ms left gives 7300/100 = 73, and the text shows 7300/1000 = 7.
                    int pr = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(pr);

                    // Record the remaining time
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                // The whistle is played unless "pito" is stored as false.
                if (sharedPref.getBoolean("pito", true)) { //Checking whether Whistle is enabled or not
                    SoundPool.playWhistle(getApplicationContext()); //If so, play the whistle sound
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);

                }
                // finishAffinity closes this screen and the activities below it with the same
                // affinity, so the next exercise starts without earlier screens left in the back
                // stack.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();


        //cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_20.DialogCerrarRutina cerrarbutton = new Pause_20.DialogCerrarRutina(
                        Pause_20.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown after any pause, including the one onStart triggers by performing
        // this click.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(weiter);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Cancels the old timer before making a new one so two timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved timeRemaining, so with 4300 ms left the text shows 4 and
                // the bar 43; its onFinish does the same work as the first timer's.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int pr = (int) ((millisUntilFinished) / (duration * 10));

                            progressBar.setProgress(pr);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { //Checking whether Whistle is enabled or not
                            SoundPool.playWhistle(getApplicationContext()); //If so, play the whistle sound
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();


            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF; the running timer notices isPaused on its next
        // tick and cancels itself.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String wait = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wait);
                }


            }
        });

        //previous
        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the previous exercise screen; both flags are set so the timer stops and
        // onStop won't mark it for resuming.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer0 = ejercicio0Name;

                    ttsManager.initQueue(ejer0);
                }


                // Uses finish rather than finishAffinity, so only this screen is closed.
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


        //next
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens the exercise screen straight away.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer1 = ejercicioName;

                    ttsManager.initQueue(ejer1);
                }


                // Same target as the countdown's onFinish, but no whistle is played here.
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


    }
    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; if the user had already paused, it
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Exit-workout dialog; constructing an instance builds and shows the dialog at once, and the
     * instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(
                    R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            // Leaves the workout: isCanceled stops the timer, this screen is finished, and the
            // Clase8ActivityEntreno6 screen is opened.
            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Must be set before finish so the running timer cancels itself instead of
                    // reaching onFinish and opening the next exercise.
                    isCanceled = true;
                    finish();



                    startActivity(
                            new Intent(
                                    getApplicationContext(),
                                    Clase8ActivityEntreno6.class));


                }
            });

            // Only closes the dialog; the countdown stays paused until the screen's continue
            // button is tapped.
            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            dialog.show();

        }
    }
    /**
     * Back does not leave the screen: it shows the exit dialog and pauses the countdown instead.
     */
    @Override
    public void onBackPressed(){

        Pause_20.DialogCerrarRutina mButton = new Pause_20.DialogCerrarRutina(
                Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Only called when the monthly subscription key is false, so subscribed users never request an
     * ad.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Register AdListener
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
     * Null check covers the case where onCreate did not get as far as finding the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resume the AdView
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * Pauses the banner's ad work while the screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy the AdView
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


}
