/*
 * Runs a 60-second rest countdown that shows an exercise's name, looping GIF and description, then
 * opens MainActivity5 when time runs out. onCreate wires every control: a CountDownTimer ticks
 * every 100 ms, updating the seconds label and a progress bar and saving the remaining
 * milliseconds, while the pause, info, share, close and back controls only set isPaused so that
 * the next tick cancels the timer. The continue control replaces the timer with a new one started
 * from timeRemaining, and onStop and onStart use that same control to suspend and resume.
 * Subscription flags in the "MyPrfDB" store decide whether a banner ad loads, and the default
 * preferences keys "pito" and "voz" turn the whistle and spoken cues on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Default preferences holding the "pito" and "voz" cue switches; assigned in onCreate before
     * the timer or any listener reads it.
     */
    private SharedPreferences sharedPref;

    /**
     * Set once in onCreate; ejercicioName is spoken when the countdown ends or the right arrow is
     * pressed, ejercicio0Name when the left arrow is pressed, and here both come from the same
     * string resource.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;


    // ads
    private com.google.android.gms.ads.AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Store for subscription flags, opened in private mode (0) each time it is needed rather than
     * cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a device with no stored flag is treated as not subscribed
     * and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously; its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Pause length in seconds; it fixes both the timer's start value and the divisor that scales
     * the progress bar.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that should stop the countdown; a running timer checks it on each tick
     * and cancels itself, so the stop takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user left the pause (arrows or exit dialog), so a timer still ticking cancels
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value shown; the continue control restarts the timer from here, so a pause
     * loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m1_14);
        ejercicioName = getResources().getString(R.string.barra_m1_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_14);
        ejercicioGif = "barra_m1_14.gif";
        ejercicioVideo = "GunhvoHyarM";


        TextView textEjercicio = (TextView) findViewById(R.id.titulo);
        textEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The whole GIF asset is read into memory; if opening or reading throws IOException,
            // the view is left without animation and the rest of onCreate still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop sees isPaused already
                // true, so coming back does not auto-resume; the user must press continue.
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }});

        //ADS
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthlyId flag is true, and an ad is requested only
        // when that flag is false, whatever the other two flags hold.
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

        TextView textF2 = (TextView) findViewById(R.id.textPausa);
        textF2.setText(R.string.preparate);


        //Define a new Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Fixed length of the pause in seconds
        String secondsString = "60";
        // "60" parses to 60, so the pause always lasts 60 seconds.
        duration = Integer.parseInt(secondsString);


        //Load the progress bar and the text view which display the timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar so the shrinking progress drains from the opposite
        // side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // init must run before any initQueue call made by the timer or the listeners.
        ttsManager.init(this);

        // 60 s * 1000 = 60000 ms, the starting value of the first timer.
        final long endTime = (duration) * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only the dialog object is constructed here; isPaused stays true afterwards until
                // the continue control restarts the timer.
                gifImageView.stopAnimation();
                isPaused = true;

                //Define the info-dialog
                DialogInfoClase9Entreno1 dialog = new DialogInfoClase9Entreno1(Pause_5.this);

            }
        });


        //Set the initial time (tick also) in a new instance of the CountDownTimer
        countDownTimer = new CountDownTimer(endTime, 100) {

            // Progress is millisUntilFinished / (duration * 10); with duration 60 the divisor is
            // 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    //Show in the text view the seconds remaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Calculate the progress
                    int remaining = (int) (millisUntilFinished / (duration * 10));
                    //Show in the progress bar the remaining time
                    progressBar.setProgress(remaining);
                    //Store the remaining time
                    timeRemaining = millisUntilFinished;

                } else {
                    // Once paused or canceled, the timer stops itself on its next tick and keeps
                    // timeRemaining at the last value shown.
                    cancel();
                }

            }

            // Runs only when the timer counts to zero uninterrupted; each cue fires only if its
            // preference is unset or true.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                //Set the progress bar to 0
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity5 does not return here.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                // Constructing DialogCerrarRutina shows the quit dialog immediately; the countdown
                // is paused while it is open.
                new DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing leaves the screen, so the timer is paused first and onStop will not
                // schedule an automatic resume.
                isPaused = true;

                String compartir = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                myIntent.putExtra(Intent.EXTRA_TEXT, compartir);
                startActivity(Intent.createChooser(myIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Also reached from onStart through performClick, so an automatic resume speaks
                // the same continue cue as a manual tap.
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer's ticks update the views again.
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancelling any existing timer prevents two timers from ticking and writing
                    // timeRemaining at once.
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time; it behaves like the first
                // timer in every other respect, including the progress formula based on the full
                // duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //Show in the text view the seconds remaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Calculate the progress
                            int remaining = (int) (millisUntilFinished / (duration * 10));
                            //Show in the progress bar the remaining time
                            progressBar.setProgress(remaining);
                            //Store the remaining time
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Same completion steps as the first timer: optional cues, empty progress bar,
                    // then MainActivity5 with the task stack cleared.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        //Set the progress bar to 0
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();


            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                // The next tick of the running timer cancels it; timeRemaining keeps the value
                // needed by continue.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }

            }});


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                isPaused = true;
                // Setting both flags ensures any in-flight tick cancels instead of touching views
                // of a finishing activity.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity(), so only this screen leaves the back
                // stack.
                finish();

            }});

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                isPaused = true;
                // Same shutdown as the left arrow, but it moves on to MainActivity5 and announces
                // ejercicioName.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }});



    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even if the countdown stays
        // paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the continue control reuses its timer rebuild instead of
            // duplicating it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is suspended; a countdown the user paused stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never leaves directly; it opens the quit
        // dialog and pauses like the close button.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ads
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener for the AdView
        mBottomBanner.setAdListener(new AdListener() {
            // Both listener callbacks are empty, so ad load and close events change nothing on
            // this screen.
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
        // The banner reference can be null when the lookup found no view, so each lifecycle
        // forward is guarded.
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

    //Dialog asking whether to quit the routine
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor; callers keep no reference to the
         * object.
         */
        private DialogCerrarRutina(Context context) {

            //Define the info-dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, leaving the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Define the elements for the info-dialog
            ImageView cerrarDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Close the info-dialog
            cerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Close the workout
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled makes any still-running timer cancel on its next tick so it
                    // cannot reach onFinish and open MainActivity5 after leaving.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno8.class));

                }
            });

            //Close the info-dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the countdown; isPaused stays true until the
                    // continue control is pressed.
                    dialog.dismiss();
                }
            });

            //Show the info-dialog
            dialog.show();
        }
    }



}
