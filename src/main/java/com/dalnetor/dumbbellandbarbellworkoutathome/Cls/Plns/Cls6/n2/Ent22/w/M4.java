/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name, an animated
 * GIF read from assets, and a 35-second countdown with a progress bar and a seconds readout. The
 * countdown is controlled through flags. Pause, info, share and close set isPaused, while back and
 * next also set isCanceled. Each timer tick cancels its own timer when either flag is set and
 * leaves timeRemaining for the play button to restart from. When the count ends or the user skips,
 * a whistle and spoken cues follow the saved preferences, and the screen hands over to P5 (P4 for
 * back) and finishes. A bottom ad banner loads unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    private TTSManager ttsManager = null;


    private SharedPreferences sharedPref;



    /**
     * Subscription flags live in the private PREF_FILE store, which is separate from the default
     * preferences that hold the voice and whistle settings.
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
     * Returns false for any key never saved, so a new install is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    String ejercicioVideo,ejercicioName,ejercicioNext,ejercicioDesc,ejercicioGif;
    private GifImageView gifImageView;


    /**
     * isPaused stops the countdown but allows a resume. isCanceled marks the exercise as
     * abandoned. Both are read on every timer tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, in milliseconds. The play button restarts from
     * this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;


    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is enough to show it. The timer stops on its next tick
                // because isPaused is set.
                new DialogInfoClases6Nivel2Entreno22(M4.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo ="GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);
        ImageView mimage = findViewById(R.id.image);
        mimage.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // For GifImageView, using the library com.felipecsl.gifimageview.library:gifimageview
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies taken here are the values the info listener sends to DetailActCls.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "35";
        // Duration in seconds. The timers multiply it by 1000 for milliseconds and by 10 as the
        // progress divisor.
        duration = Integer.parseInt(durationString);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. Otherwise an ad is loaded,
        // whatever the biyearly and yearly flags hold.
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

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milliGo = timeRemaining;
            // Any earlier timer is cancelled first, so two timers never tick on the same views at
            // once.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Restarts from the saved remaining time, not from the full duration, so a pause
            // carries over. Ticks are requested every 100 ms.
            countDownTimer = new CountDownTimer(milliGo, 100) {
                public void onTick(long millisUntilFinished) {
                    // Cancelling from inside the tick is how pause and cancel take effect.
                    // timeRemaining keeps the value from the previous tick.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText("" + millisUntilFinished / 1000);
                        // Maps the remaining time onto a 0–100 scale. With duration 35 the divisor
                        // is 350, so 17500 ms gives 50 and 35000 ms gives 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }

                public void onFinish() {
                   onCountdownFinish();
                }
            }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_start);
                }

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only isPaused is set here. The running timer stops on its next tick and
                // timeRemaining holds where it stopped.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;


            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the live timer cancel itself instead of finishing and
                // calling onCountdownFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_start = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sn_start + ejercicioName);

                }


                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // A zero transition makes the switch to the previous exercise screen look instant.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Same shutdown as the back button, but the spoken cue names the next exercise and
                // P5 is opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_nextexerciseis = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sn_nextexerciseis + ejercicioNext);

                }


                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog decides between leaving the routine and staying. Either way the count
                // remains paused until play is pressed.
                new DialogCerrarRutina(M4.this);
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
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Shares a fixed text link through the system chooser. The count is paused while
                // the share sheet is open.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // The progress bar and text view must be assigned before the first timer below starts,
        // because its ticks write to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize TTS Manager

        ttsManager = new TTSManager();
        // The TTS manager is created before the first timer starts, since onFinish may queue
        // speech through it.
        ttsManager.init(M4.this);



        // Starts the first countdown straight away from the full 35 seconds (35000 ms). Later runs
        // are created by the play button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
            onCountdownFinish();
            }
        }.start();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, when resumeOnStart is still false, so the GIF simply
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click, so the resume happens once per stop.
            resumeOnStart = false;
            // Resumes through the play button's listener, which rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running gets marked for resume. A count the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It opens the confirm dialog and pauses the count.
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached only when a timer runs to zero without being paused or cancelled. It clears the bar,
     * plays the cues, then moves on to P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle and voice cues each default to on when their preference was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_nextexerciseis = getResources().getString(R.string.pausa);
            ttsManager.initQueue(sn_nextexerciseis + ejercicioNext);

        }

        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * The request registers DEVICE_ID as a test device. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID)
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
        // The null checks guard the banner calls in case onCreate did not assign the view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * Creating an instance builds and shows the exit confirmation dialog. No reference to it is
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or an outside tap dismisses the dialog without ending
            // the routine.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set first so that any timer still alive cancels itself on its
                    // next tick.
                    isCanceled = true;
                    // finishAffinity closes this task's activity stack before the routine's
                    // overview screen is started fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog. isPaused stays true, so the user must
                    // press play to resume.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

}
