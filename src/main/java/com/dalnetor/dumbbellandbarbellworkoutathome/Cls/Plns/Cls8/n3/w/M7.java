/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's looping GIF from
 * assets and counts down fifty seconds on a text label and a progress bar, then moves on to P8;
 * the left and right buttons jump to P7 or P8 at once. The shared flags isPaused and isCanceled
 * are the only way a running CountDownTimer stops: buttons, dialogs and onStop set them, and the
 * timer cancels itself on its next tick. Continuing builds a fresh timer from timeRemaining. Voice
 * and whistle cues follow the "voz" and "pito" default preferences, and ads are skipped when any
 * of three subscription flags is stored in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the exercise; the timer only notices it on its next tick, so
     * the countdown stops within about 100 ms rather than immediately.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, or exit from the dialog); the continue button
     * clears it along with isPaused, and onStop schedules no resume while it is set.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays zero until the first such
     * tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Carries across onStop and onStart the fact that the countdown was running when the activity
     * was hidden, so it is restarted only in that case.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; used both for the first timer's length (duration * 1000 ms) and
     * as the divisor that scales the progress bar.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Filled in onCreate: the first four are passed to the detail screen, and ejercicioNext is
     * spoken when moving on to P8.
     */
    String ejercicioName,ejercicioVideo,ejercicioGif,ejercicioDesc,ejercicioNext;
    private InterstitialAd mInterstitialAd;

    /**
     * Registered as a test device on every ad request built here, both for the banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Private file holding subscription flags keyed by the SubsActivity ids; the voice and whistle
     * settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Mode 0 is the numeric value of MODE_PRIVATE, so both accessors open the same file the same
     * way.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * A key that was never written reads as false, so a device with no stored subscription is
     * treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);

    }
    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }

    /**
     * Default preferences, read for "voz" and "pito"; both default to true when unset.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and pauses the countdown.
        final ImageView btbuttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btbuttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel3(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        // Passed to the detail screen as the "video" extra.
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z93);

        ImageView backgroundImage = findViewById(R.id.image);
        backgroundImage.setImageResource(R.drawable.clases_07);

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed, which leaves the view without an animation
        // while the rest of setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer_1 = findViewById(R.id.ejer7);
        ejer_1.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        // Holds the voice and whistle switches checked before each cue.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("50");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all are false is an
        // ad loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }


        // Continue button: restarts the GIF, clears both flags and starts a new timer for whatever
        // time is left.
        ImageView btstart = (ImageView)findViewById(R.id.continuar);
        btstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining is written only by ticks, so continuing resumes from the last
                // reported value. The old timer is cancelled first.
                long timeLeft = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, rounded down: 12,900 ms left shows "12".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Scales the remaining time by duration: with duration 50 the divisor
                            // is 500, so 50,000 ms gives 100 and 25,000 ms gives 50. The bar is
                            // rotated 180 degrees in onCreate, so it drains from the opposite end.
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


                // Announces the resume only when the voice setting is on; it is on by default.
                if(sharedPref.getBoolean("voz", true)) {
                    String utterance1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utterance1);
                }
            }
        });



        // Pause only sets the flag; the running timer lives until its next tick cancels it, and
        // timeRemaining keeps the value from the tick before that.
        ImageView btpause = (ImageView)findViewById(R.id.pausa);
        btpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String utterance1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utterance1);
                }
                isPaused = true;
            }
        });

        ImageView btleft = (ImageView)findViewById(R.id.left);
        btleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown and keeps onStop from scheduling a resume
                // before P7 opens without a transition and this activity finishes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String utterance1 = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(utterance1 + ejercicioName);
                }

                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        ImageView btright = (ImageView)findViewById(R.id.right);
        btright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as the left button, but it skips ahead to P8 without waiting for
                // the countdown and announces the next exercise.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String utterance1 = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(utterance1 + ejercicioNext);
                }

                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the exercise; the dialog's own buttons decide
                // whether to leave.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers the app's store link as plain text through the system chooser, pausing
                // the exercise first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // These views are looked up before the first timer starts, because its ticks write to
        // them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech manager is ready before any click or timer callback can speak, since those
        // run only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        // 50 seconds gives a 50,000 ms countdown that ticks every 100 ms.
        Integer time = duration * 1000;
        // Same tick and finish logic as the continue button's timer; this one starts as soon as
        // the activity is created.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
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
        }.start();


        //InterstitialAd
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so one is loaded for the
        // next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarting via performClick reuses the continue button's logic, including a fresh timer and
     * the spoken resume cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is paused here; if the user had already paused or left,
     * resumeOnStart stays false and returning does not restart it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the exit dialog and pauses instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish: empties the bar, plays the optional whistle and voice
     * cue, then opens P8 with no transition and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String utterance1 = getResources().getString(R.string.pausa);
            ttsManager.initQueue(utterance1+ejercicioNext);
        }

        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Reached only for unsubscribed users; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Forwards the activity lifecycle to the banner so it pauses while hidden and releases its
     * resources on destroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }


    //InterstitialAd
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }






    /**
     * The constructor builds and shows the exit dialog; callers create an instance and discard it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by back or outside touch only dismisses, so the exercise stays paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both just dismiss, leaving the countdown
            // paused.
            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit closes this activity and those below it in the task, opens C8ActN3, and
                    // shows the interstitial only when no subscription flag is set.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as left so that onStop, which follows, does not schedule
                    // a resume.
                    isCanceled = true;
                }
            });
            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }














}
