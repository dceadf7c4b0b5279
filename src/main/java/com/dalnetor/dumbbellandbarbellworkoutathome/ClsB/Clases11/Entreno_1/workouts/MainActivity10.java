/*
 * Runs one timed exercise screen: it shows the exercise's title, an animated GIF from the assets
 * and a 35-second countdown with a progress bar and seconds label. The isPaused and isCanceled
 * flags are the shared state through which every button, lifecycle callback and timer tick works:
 * setting them makes the running timer cancel itself on its next tick, and the "continuar" button
 * starts a fresh timer from the saved timeRemaining. When the countdown ends, or the user skips
 * forward or back, optional whistle and spoken cues play, and the activity hands over to a pause
 * screen and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {



    /**
     * Name of the private preferences file that holds the subscription flags; the "voz" and "pito"
     * settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Created in onCreate before any button can be pressed, so the click handlers that queue
     * speech can rely on it being set.
     */
    private TTSManager ttsManager = null;

    /**
     * Any handler that sets this flag pauses the countdown, because the running timer checks it on
     * each tick and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private int duration;
    private ProgressBar progressBar;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the "continuar" handler uses it as
     * the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes only a countdown
     * that the system interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    private TextView textView;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when no flag has ever been stored for the id.
     */
    public boolean getSubscribeItemValueFromPref(String subcritionId) {
        return getPreferenceObject().getBoolean(subcritionId, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String subcritionId, boolean value) {
        getPreferenceEditObject().putBoolean(subcritionId, value).commit();
    }


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";
        ejercicioNext = getResources().getString(R.string.barra_m3_9);


        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is ignored and the screen carries on without
        // an animation.
        try {
            byte[] gifArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below capture the current values.
        final String ejer = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen and leaves the countdown paused, so the user has to press
        // "continuar" to resume.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo", ejer);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity10.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(
                MainActivity10.this);



        // The exercise lasts 35 seconds; this value also scales the progress-bar arithmetic in
        // onTick.
        duration = Integer.parseInt("35");



        //consejos
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Shows the tips dialog and pauses the countdown; nothing here resumes it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno3(MainActivity10.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true, and in that case the biyearly
        // and yearly checks just set the same visibility again; in every other case an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // Holds the last value saved from a tick, so the new timer picks up where the
                // paused one stopped rather than starting again from 35 seconds.
                long timeToCountdown = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking at once when
                // "continuar" is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCountdown, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            String time = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(time);
                            // Maps the remaining time onto a 0 to 100 scale: with a duration of
                            // 35, 35000 ms / 350 gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Countdown finished
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Spoken cues are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String entreno = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(entreno);
                }



            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String entreno = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(entreno);
                }


                // Pausing here doesn't cancel the timer at once; its next tick sees the flag and
                // cancels itself, leaving timeRemaining at the last running value.
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both flags are set so that any tick still pending cancels the timer instead of
                // updating views on an activity that is finishing.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String entreno = getResources().getString(R.string.pausa);

                    entreno += ejercicioName;

                    ttsManager.initQueue(entreno);
                }

                // Moves to the previous step's pause screen; passing zero to
                // overridePendingTransition turns off the transition animation, and finish() takes
                // this screen off the back stack.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String entreno = getResources().getString(R.string.pausa);

                    entreno += ejercicioNext;

                    ttsManager.initQueue(entreno);
                }

                // Skipping forward goes to the same pause screen that onCountdownFinish opens when
                // the time runs out.
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog's constructor builds and shows it, so the reference is not used
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, and pauses the
                // countdown while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar mirrored, so it drains in the opposite direction
        // as the progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000L gives 35000 ms, and the timer ticks every 100 ms; the label shows whole
        // seconds truncated, so 34999 ms displays as "34".
        long timeToCountdown = duration * 1000L;

        countDownTimer = new CountDownTimer(timeToCountdown, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The same tick logic as the timer built in the "continuar" handler, so pausing
                // and resuming behave the same for both timers.
                if (!isPaused && !isCanceled) {
                    String time = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(time);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Countdown finished
                onCountdownFinish();
            }
        };
        countDownTimer.start();


    }


    /**
     * onStart also runs on the first launch, when resumeOnStart is still false, so there it only
     * starts the GIF.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the "continuar" click handler, which rebuilds the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one already paused by the user
        // stays paused when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine confirmation instead of leaving the screen, and pauses the
        // countdown while it is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from either timer's onFinish; it resets the bar, plays the optional cues and moves on
     * to the next pause screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String entreno = getResources().getString(R.string.pausa);

            entreno += ejercicioNext;

            ttsManager.initQueue(entreno);
        }



        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }

    private void setUpBottomBanner() {


        // The request is built with a test device id and loaded into the banner; both listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // together with the activity.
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
     * A confirmation dialog built and shown entirely from its constructor; it has to be an inner
     * class because its buttons change the activity's isCanceled flag and call finish().
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Being cancelable, the dialog can also be closed with the back button or by touching
            // outside it, and then, as with the close and continue buttons, the countdown stays
            // paused until "continuar" is pressed.
            dialog.setCancelable(true);
            //Color transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            //botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marking the countdown as canceled makes any tick still pending stop the
                    // timer before the routine screen opens and this activity finishes.
                    isCanceled = true;

                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));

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
}
