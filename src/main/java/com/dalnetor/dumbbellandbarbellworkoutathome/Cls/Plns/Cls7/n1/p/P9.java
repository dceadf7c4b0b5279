/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF read from assets and a 65-second countdown with a progress bar. When the countdown ends it
 * may whistle and speak the exercise name, then moves on to the M9 screen. The countdown's tick
 * handler checks the shared isPaused and isCanceled flags. Any control that sets either flag makes
 * the running timer cancel itself on its next tick. The play button resumes by building a fresh
 * timer from timeRemaining, and onStop and onStart use resumeOnStart to carry a running countdown
 * across the screen leaving view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps all timer state in fields so that every click handler, both timer instances and the
 * lifecycle methods read and write the same pause, cancel and remaining-time values.
 */
public class P9 extends AppCompatActivity {

    //Preference Keys
    public static final String PREF_FILE = "MyPrfDB";

    //Pro Version - No Advertisement
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a registered test device when the banner is loaded.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to the app; the subscription helpers
     * below read and write this file, not the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a new editor, so a value written through it is not seen by readers until
     * that editor is committed.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reports a subscription as absent (false) when its key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String PREF_NAME){
        return getPreferenceObject().getBoolean(PREF_NAME, false);
    }
    /**
     * commit() writes synchronously on the calling thread; its success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String PREF_NAME, boolean value){
        getPreferenceEditObject().putBoolean(PREF_NAME, value).commit();
    }

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts the exercise; a timer that sees it on a tick cancels
     * itself instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving to another screen; like isPaused it stops the timer on its next tick, and
     * it also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left at the last tick that updated the display; the play button starts
     * its replacement timer from this value, so the countdown resumes where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and consumed once by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown while the countdown is paused; it stays paused after the
                // dialog closes until play is pressed.
                new DialogInfoClases7Nivel1(P9.this);
            }
        });

        // ejercicio0Name is spoken when going back to M8, while ejercicioName is the title shown
        // here and is spoken when moving forward to M9.
        ejercicio0Name = getResources().getString(R.string.z93);
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loading Animated GIF from assets
        byte[] bytes = null;
        try {
            // If the asset cannot be opened or read, the IOException is swallowed, the GIF view
            // stays empty and the rest of setup still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicios_count = findViewById(R.id.ejer9);
        ejercicios_count.setImageResource(R.drawable.ic_ejercicios);
        ejercicios_count.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView pic = findViewById(R.id.image);
        pic.setImageResource(R.drawable.clases_07);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Pro Version - Advertisement
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested biyearly and yearly checks only hide it again; when it is false the ad is loaded
        // whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Preload exercise
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings "pito" (whistle) and "voz" (voice) are read from the default preferences,
        // both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // parameters needed for timer : duration and interval
        duration = Integer.parseInt("65");
        //set up progress and arc start point
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes the remaining-time fill start from the opposite
        // side.
        progressBar.setRotation(180);
        // set up textview for timer
        textView = findViewById(R.id.timer);
        //Initialize text to speech engine
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Built from the 65-second duration in milliseconds (65000) with a 100 ms interval, and
        // started right away, so the countdown runs as soon as the screen is created.
        countDownTimer = new CountDownTimer(duration * 1000 , 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds, e.g. 64950 ms left displays 64.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate progress percentage
                    long temp = (millisUntilFinished / (duration * 10));
                    // Dividing by duration*10 (650) turns milliseconds into a percentage of the
                    // full time: 65000 gives 100, 32500 gives 50 and 649 gives 0.
                    int progress = (int) temp;
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here, instead of in the pause or cancel handlers, means a paused
                    // timer stops within one 100 ms tick and leaves timeRemaining at its last
                    // displayed value.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                // Cleared because the last tick can leave a small nonzero value before the end is
                // reached.
                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this screen along with the activities below it in the
                // task, so M9 is left as the only screen of this task; going back from M9 does not
                // return here.
                finishAffinity();
            }
        }.start();

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button and the back key open the same dialog and pause both the
                // animation and the countdown.
                new DialogCerrarRutina(P9.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume by voice, then restarts animation and clears both flags
                // before the new timer starts, since its first tick checks them.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts a fresh timer for the remaining time rather than restarting the old one,
                // which is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its tick and finish logic repeat the first timer, including the percentage
                // computed against the full 65-second duration, so the bar continues from the same
                // point instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calculate progress percentage
                            long temp = (millisUntilFinished / (duration * 10));
                            // Same conversion as the first timer, e.g. 13000 ms left gives
                            // 13000/650 = 20.
                            int progress = (int) temp;
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    } //Finish
                }.start();

            }
        }); // Continuar

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it and cancels itself on its next
                // tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoPause);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the running timer and keeps onStop from arranging a
                // resume. finish() closes only this screen, unlike the finishAffinity() used on
                // normal completion.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skips ahead to M9 with the same announcement that normal completion makes, but
                // without the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The GIF is restarted on every start. The countdown only resumes when onStop found it
        // running; pressing play programmatically reuses its resume path, voice cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had paused or that was left through navigation is not resumed
        // later. Only one that was still running gets paused, cancelled at once and flagged for
        // onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the screen stays open and the dialog decides
        // whether to leave.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    private void setUpBottomBanner() {
        // Both listener callbacks are empty, so loading or closing an ad has no effect on the
        // exercise.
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
        // Forwards lifecycle events to the banner; the null checks guard the case where the view
        // is absent from the layout.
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
     * Builds and shows the dialog from its constructor, so creating an instance is all that
     * callers do. Because it is an inner class, its buttons change P9's flags and finish P9
     * directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps the paused timer from resuming through onStop and
                    // onStart. The routine screen is started after finish(), which is fine because
                    // finish() only marks this activity to close.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), C7ActN1.class);
                    startActivity(i);
                }
            });

            // Both continue and the close icon only dismiss the dialog; the countdown stays paused
            // until play is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
