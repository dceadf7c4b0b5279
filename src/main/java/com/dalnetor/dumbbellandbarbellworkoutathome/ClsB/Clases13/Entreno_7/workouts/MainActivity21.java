/*
 * Runs one timed exercise of a giant-set workout. It shows the exercise's animated GIF from the
 * assets and counts down 35 seconds, updating a text timer and a reversed progress bar every 100
 * ms. When the countdown ends, or the right arrow is pressed, it goes to the Pause_22 screen; the
 * left arrow goes to Pause_21. The flags isPaused and isCanceled, together with timeRemaining, let
 * the pause, start, info, share and close controls and the onStop/onStart lifecycle stop a running
 * countdown and later rebuild it from the last tick. A bottom ad banner is loaded unless the
 * stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity21 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. A running timer sees it at its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so a pending tick cancels the timer instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the timer was active. The start button
     * rebuilds the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to restart it
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds. It is both the timer's start value (times 1000) and the divisor
     * for the progress percentage (times 10).
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device in every banner ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Subscription flags are stored in this named file, not in
        // the default preferences used for the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false when the key has never been stored, so a device with no saved subscription
        // shows ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // Uses commit, which writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    ///// ADS
    private AdView mBottomBanner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so no rotation can recreate the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_5);
        ejercicioGif  = "man_m6_5.gif";
        ejercicioVideo = "oDUJ_NeYJXw";

        ejercicioNext = getResources().getString(R.string.man_m6_6);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory before handing it to the view. If the asset
            // cannot be read, the exception is ignored and no animation plays.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // The listener below receives these copies of the exercise's title, description, GIF and
        // video values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ic = (ImageView) findViewById(R.id.ejer21);
        ic.setImageResource(R.drawable.ic_tool_8);





        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isPaused makes the timer cancel itself at its next tick. When the user
                // returns, onStop has already seen isPaused true and left resumeOnStart false, so
                // the countdown stays paused until the start button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity21.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "35";
        // 35 seconds gives a start time of 35000 ms and a progress divisor of 350.
        duration = Integer.parseInt(time);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog shows it. The timer stays paused until the user presses
                // start.
                DialogInfoGiantSet cdd = new DialogInfoGiantSet(MainActivity21.this);
            }
        });

        //////// ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden;
        // otherwise an ad is requested. The nested checks only apply the same hiding again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        //Start button method to start countdown timer
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick instead of restarting the full duration.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any previous timer so two timers never tick at once and overwrite
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            //progress bar change progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String startActivity = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any click can be
                    // handled, so it is not null here.
                    ttsManager.initQueue(startActivity);
                }
            }
        });


        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String description = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(description);
                }
                // Pausing takes effect at the next 100 ms tick, which cancels the timer and keeps
                // the last timeRemaining.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //end time
                isPaused = true;
                // Both flags are set, so the timer cancels itself at its next tick rather than
                // firing onFinish after this screen has moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pause prompt followed by the current exercise's name before going
                    // back to the earlier pause screen.
                    String pause = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(pause);
                }

                Intent intent = new Intent(MainActivity21.this, Pause_21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //end time
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the next exercise, matching what happens when the countdown
                    // completes normally.
                    String pause = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(pause);
                }


                Intent intent = new Intent(MainActivity21.this, Pause_22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Dialogo cerrar programa
        ImageView close = (ImageView) findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it. Closing or continuing only dismisses it, so
                // the countdown stays paused until start is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        // ShareContent
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the timer the same way the info button does, so the countdown does not
                // run while the share chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;


                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //progress bar 180 degree
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The initial timer runs as soon as the activity is created, without waiting for the start
        // button.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    //progress bar change progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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

    /**
     * The GIF restarts whenever the screen becomes visible again. A countdown the user paused stays
     * paused until the start button is pressed; one that onStop paused resumes.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Starts the GIF even when the countdown remains paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the start button's handler, which clears the flags and rebuilds the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for automatic resume. One the user
        // already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately instead of waiting for the next tick, so no tick updates
            // timeRemaining while the activity is stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour with the close-routine confirmation, pausing the
     * countdown while it is shown.
     */
    public void onBackPressed() {

        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity21.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Builds and shows a borderless confirmation dialog as soon as it is constructed; it has no
     * other members.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close icon, leaving
            // the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Realizar tareas para el botón Salir
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
                    dialog.dismiss();
                    finish();
                    }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Realizar tareas para el botón Continuar
                    dialog.dismiss();

                    }
            });


            dialog.show();
        }
    }

    /**
     * This method is called when countdown is finished
     */
    private void onCountdownFinish() {
        // Empties the bar, because the last tick before finishing can leave it slightly above
        // zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // The spoken prompt is the pause text followed by the next exercise's name.
            String pause = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(pause);
        }

        Intent intent = new Intent(MainActivity21.this, Pause_22.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen from the back stack. The zero-length transition makes the
        // switch to the pause screen instant.
        finish();
    }


    private void setUpBottomBanner() {

        // addTestDevice marks requests from the DEVICE_ID device as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing here.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy events. The null checks
        // cover the time before onCreate assigns it.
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
