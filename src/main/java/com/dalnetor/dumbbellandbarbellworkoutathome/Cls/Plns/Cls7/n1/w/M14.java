/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, counts down 35 seconds with a progress bar and seconds text, and moves on to P15 when it
 * reaches zero. The pause, continue, info, share and close actions all share the isPaused and
 * isCanceled flags, which the timer checks on each tick to cancel itself. timeRemaining records
 * the last tick, so continue can start a fresh timer from there. The left and right buttons jump
 * to P14 or P15, and an ad banner is shown unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M14 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise data set once in onCreate; ejercicioNext is the name spoken when moving forward to
     * P15.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, parsed from tempo; the tick handlers divide by duration * 10 so
     * the progress value runs from 100 at the start down to 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Checked on every timer tick: once true, the next tick cancels the running timer, so pausing
     * takes effect within about one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen or confirming exit; like isPaused it stops the timer on its next
     * tick, and onStop then skips marking a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; continue builds a new timer from this value
     * rather than from duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can resume it by clicking
     * continue.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Default preferences: the "voz" key gates spoken cues and "pito" gates the whistle, each read
     * with default true.
     */
    private SharedPreferences sharedPref;

    /**
     * Separate from sharedPref: this store holds the subscription booleans read and written below.
     */
    public static final String PREF_FILE = "MyPrfDB"; //MyPrfDB is our preference DB name

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An unknown productId reads as false, which leads onCreate to load the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously, so the value is stored before this returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and start a new
        // full-length timer.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Opening the info dialog stops the GIF and pauses the timer; nothing here resumes
                // it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(M14.this);

            }
        });

            // Values for this step: title, description, asset GIF file name and a video id that is
            // passed on to DetailActCls.
            ejercicioName = getResources().getString(R.string.z75);
            ejercicioDesc = getResources().getString(R.string.Desc_z75);
            ejercicioGif = "z75.gif";
            ejercicioVideo = "sFNgGBd9M7w";
            ejercicioNext = getResources().getString(R.string.z75);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] imgBytes = null;
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened the empty catch
            // swallows the error and the view gets no image or animation.
            imgBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imgBytes);
            gifImageView.startAnimation();


        } catch (IOException e) {
        }

        // Final local copies snapshot these values for the info click listener to pass as Intent
        // extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the four extras keyed "titulo", "desc", "gif" and
                // "video"; this activity stays underneath, paused.
                Intent i = new Intent(M14.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get tempo


        final String tempo = "35";
        // 35 seconds, so the first timer below runs for 35000 ms.
        duration = Integer.parseInt(tempo); // Convert tempo to integer;




        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is set the banner is hidden, and the nested
        // biyearly and yearly checks repeat the same setting; otherwise an ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else
        {
            setUpBottomBanner();
        }

        // Continuar button
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; // Reanudar el temporizador
                isCanceled = false; // Reanudar el contador regresivo
                // Cancels any earlier timer so that two timers never tick at once after repeated
                // presses.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with 100 ms ticks; e.g. paused at 12345
                // ms, the new timer shows 12 and progress 35 (12345 / 350).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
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
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)){

                    final String tts = getResources().getString(R.string.sn_weiter);

                    // ttsManager is created later in onCreate, but clicks can only arrive after
                    // onCreate has returned.
                    ttsManager.initQueue(tts);
                }

            }
        });

        // Pausa button
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Only raises the flag; the timer cancels itself on its next tick, and the last
                // saved timeRemaining becomes the resume point.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){

                    final String tts = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(tts);
                }
                isPaused = true; // Pausar el temporizador
            }
        });

        // Left button
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer before leaving; the spoken cue names the current
                // exercise while navigating back to P14.
                isPaused = true; // Pausar el temporizador
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){

                    final String tts = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioName;


                    ttsManager.initQueue(tts + ejercicio);
                }
                // No transition animation between steps, and finishing this screen keeps the back
                // stack from growing with each step.
                Intent intent = new Intent(M14.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Right button
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Same as the left button but toward P15, speaking ejercicioNext.
                isPaused = true; // Pausar el temporizador
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){

                    final String tts = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioNext;


                    ttsManager.initQueue(tts + ejercicio);
                }
                Intent intent = new Intent(M14.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });



        // Xbutton
        ImageView bCerrarRutina = findViewById(R.id.buttonClose);
        bCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses; dismissing the dialog leaves the timer
                // paused.
                new DialogCerrarRutina(M14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Share button
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store-page text through the system chooser after pausing.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }


        });



        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, flipping the direction in which the falling progress value empties
        // the bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //text to speech

        ttsManager = new TTSManager();
        // Initialised before the first timer starts; onCountdownFinish and the button handlers
        // speak through it.
        ttsManager.init(this);


        // The first run covers the full duration; its tick and finish handlers match those built
        // by the continue button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For duration 35, duration * 10 is 350, so 35000 ms gives 100 and 0 ms gives
                    // 0.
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



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate; resumeOnStart is false then, so only the GIF restarts.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, which builds a new timer from
            // timeRemaining and speaks its cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; a timer the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back shows the same exit dialog as the close button instead of leaving the screen.
        new DialogCerrarRutina(M14.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached when the countdown ends: clears the bar, plays the whistle if "pito" is on, speaks
     * the next exercise if "voz" is on, then opens P15 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){

            final String tts = getResources().getString(R.string.pausa);

            final String ejercicio = ejercicioNext;


            ttsManager.initQueue(tts + ejercicio);
        }
        startActivity(new Intent(this, P15.class));
        overridePendingTransition(0,0);
        finish();
    }


    /**
     * Builds and shows the dialog from its constructor, so callers only create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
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
                    // Exit path: flags the timer to stop, clears this task's activities with
                    // finishAffinity, then opens C7ActN1.
                    isCanceled = true; // Cancelar el contador regresivo

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN1.class));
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner so that ad refresh pauses and resumes with the
        // screen.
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

    private void setUpBottomBanner() {
         // Registers DEVICE_ID as a test device on the request before loading.
         AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading and closing an ad trigger nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }
}
