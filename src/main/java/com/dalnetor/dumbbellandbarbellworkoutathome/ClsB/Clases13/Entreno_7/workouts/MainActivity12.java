/*
 * Runs one timed step of a giant-set workout: it loops an exercise GIF read from assets, counts
 * down 35 seconds on a seconds label and a progress bar, and speaks cues by text-to-speech when
 * the "voz" preference allows. The countdown timer, the isPaused and isCanceled flags and
 * timeRemaining are shared by the tick callbacks, the buttons and the lifecycle methods. Pausing
 * only raises a flag, and continuing replaces the timer with a new one built from timeRemaining.
 * The screen is left by the left or right arrow, by the countdown ending (both go to a pause
 * screen), or by the close dialog, which returns to the workout list.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before the first timer starts, so every click handler
     * and timer callback that queues speech finds it set.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Name of the preference file holding the subscription flags, kept apart from the default
     * preferences that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds; it sets the first timer's length and the divisor that maps
     * milliseconds to progress.
     */
    private int duration;//seconds
    private SharedPreferences sharedPref;
    /**
     * Checked by every tick: once true, the running timer cancels itself on its next tick instead
     * of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so that a tick still pending stops the timer instead of
     * writing to views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item that was never stored reads as false, so a user with no saved subscription data sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }


    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, so a read straight after this call sees the new value.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

            // The exercise content is fixed for this screen; ejercicioNext names the exercise that
            // the right arrow and the finished countdown lead to, and it is spoken in their cues.
            ejercicioName = getResources().getString(R.string.barra_m6_4);
            ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_4);
            ejercicioGif = "barra_m6_4.gif";
            ejercicioVideo = "gOW7JYrP3xw";
            ejercicioNext =getResources().getString(R.string.barra_m6_8);
            ImageView imageHeader = findViewById(R.id.image);
            imageHeader.setImageResource(R.drawable.clases_b_07);
            String titu = ejercicioName;
            TextView textHeader = findViewById(R.id.titulo);
            textHeader.setText(titu);



        gifImageView = findViewById(R.id.gifImageView);
            byte[] bytes = null;
            // The whole GIF is read into memory and handed to the view as bytes; if the asset
            // cannot be opened, the IOException is caught and the rest of setup runs.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
            }


            // Exercise details passed on to the detail screen
             String titulo = ejercicioName;
             String desc = ejercicioDesc;
             String gif = ejercicioGif;
             String video = ejercicioVideo;


        ImageView img = findViewById(R.id.ejer12);
        img.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen stops the animation and raises isPaused, so the countdown
        // stops on its next tick; it only restarts when the continue button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);


            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the first timer therefore runs 35000 ms.
        duration = Integer.parseInt("35");

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity12.this);
            }
        });

        //ANUNCIOS----------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        // -----------------------------------------------------------------------------------------



        ImageView continuar = findViewById(R.id.continuar);

        // Restarts both the animation and the countdown, clearing both flags first so the new
        // timer's ticks are live.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled  = false;
                long tiempo = timeRemaining;
                // Resuming starts a fresh timer from the last recorded timeRemaining, after
                // cancelling the old one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled ) {
                            // Progress is milliseconds divided by ten times the duration, e.g.
                            // with 35 s, 17500 ms / 350 = 50, so the bar falls from 100 to 0 over
                            // the countdown.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int donetime= 10*duration;
                            int progressCount = (int) (millisUntilFinished / donetime);
                            progressBar.setProgress(progressCount);
                            timeRemaining= millisUntilFinished;

                        } else{this.cancel(); }
                        }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();
                //initQueue
                if (sharedPref.getBoolean("voz", true)) {
                    String ready= (MainActivity12.this).getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);
                }
            }
        });


        ImageView pause = findViewById(R.id.pausa);
        // Unlike the continue button, this does not cancel the timer itself; the raised flag makes
        // the timer cancel on its next tick, leaving timeRemaining at the last value shown.
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //initQueue
                if (sharedPref.getBoolean("voz", true)) {
                    String ready= (MainActivity12.this).getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ready);
                }
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        // Both flags are raised so that any pending tick stops the timer before the activity
        // finishes and goes to the previous pause screen without a transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str= (MainActivity12.this).getResources().getString(R.string.pausa);
                    String str2 = ejercicioName;
                    ttsManager.initQueue(str+ str2);
                }

                Intent left = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(left);
                overridePendingTransition(0,0);
                MainActivity12.this.finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        // Skips ahead to the same pause screen the finished countdown opens, after announcing the
        // next exercise.
        right.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String str= (MainActivity12.this).getResources().getString(R.string.pausa);
                String str2 = ejercicioNext;
                ttsManager.initQueue(str+ str2);
            }

            Intent right = new Intent(MainActivity12.this, Pause_13.class);
            startActivity(right);
            overridePendingTransition(0,0);
            MainActivity12.this.finish();
        }
    });


        // <<<<<<<<<<<<<[CLOSE]  DIALOG[YES]  [NO]>>>>>>>>>>>>>>>>>
        ImageView cerrar = findViewById(R.id.buttonClose);
        // The dialog only stops the animation and pauses; staying in the dialog's cancel or
        // continue path leaves the countdown paused until the continue button is used.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity12 mainActivity=  MainActivity12.this;
                new DialogCerrarRutina(mainActivity);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // <<<<<<<<<<<<<[SHARE]              >>>>>>>>>>>>>>>>>
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // <<<<<<<<<<<<<[PROGRESS BAR]       >>>>>>>>>>>>>>>>>

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the decreasing progress shrink from the opposite
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Must come before any timer or click can call initQueue, since the field starts null.
        ttsManager  = new TTSManager();
        ttsManager.init(this);



        // Starts counting as soon as the screen is created; the 100 ms interval sets how often the
        // label, bar and timeRemaining update.
        countDownTimer = new CountDownTimer((duration*1000), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer cancels itself on its next tick. timeRemaining only
                // advances on live ticks, so it holds the last value shown, to within 100 ms.
                if (!isPaused && !isCanceled ) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int timeAudio= 10*duration;
                    // With duration 35 the divisor is 350, e.g. 35000 ms gives 100 and 7000 ms
                    // gives 20.
                    int progressCount = (int) (millisUntilFinished / timeAudio);

                    progressBar.setProgress( progressCount);

                    timeRemaining = millisUntilFinished;

                } else {this.cancel(); }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility. A running countdown is paused in onStop and resumed here;
        // otherwise it depends only on isPaused and isCanceled.
        gifImageView.startAnimation();
        // Resumes by clicking the continue button in code, which restarts from timeRemaining and
        // speaks the resume cue if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for resuming; one the user paused stays paused when the
        // screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed()
    {
        MainActivity12 mainActivity=  MainActivity12.this;
        new DialogCerrarRutina(mainActivity);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            //<<<<<<<<<<<<<<<<<  DIALOG  >>>>>>>>>>>>>>>>>>>>
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Without Title
            // Touching outside or pressing back dismisses it, which, like the close and continue
            // buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonConti = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before returning to the workout list so any
                    // pending tick stops it.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
                    dialog.dismiss();
                    finish();
                }
            });

            buttonConti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
            // <<<<<<<<<<<<<<<<<  DIALOG  >>>>>>>>>>>>>>>>>>>>
        }

    }


        /**
         * Runs when the countdown reaches zero: the bar is cleared, the whistle plays when "pito"
         * is on, and the next exercise is announced before moving to the next pause screen without
         * animation.
         */
        private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String str= (MainActivity12.this).getResources().getString(R.string.pausa);
            String str2 = ejercicioNext;
            ttsManager.initQueue(str+ str2);
        }

        startActivity(new Intent(MainActivity12.this, Pause_13.class));
        overridePendingTransition(0,0);
        MainActivity12.this.finish();
    }


    private void setUpBottomBanner() {
        // The request is built with the test device id, then the listener is attached after
        // loading starts; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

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

        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy, each only when the field is set.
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
