/*
 * Runs the rest countdown that comes before an exercise in a workout sequence. It shows the
 * upcoming exercise's name and looping GIF and counts down 60 seconds on a text label and a
 * progress bar. When the count ends it can play a whistle and speak the exercise name, then opens
 * MainActivity16. The info, close, back, share, pause, continue and arrow controls all work
 * through two shared flags, isPaused and isCanceled: the running timer checks them on every tick
 * and cancels itself when either is set, leaving the last remaining time in timeRemaining so that
 * continue can build a fresh timer from that point. onStop and onStart use resumeOnStart to
 * suspend a running countdown while the screen is hidden and restart it through the continue
 * button on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Name of the app-private preferences file that holds the subscription flags as booleans.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    /**
     * Texts and asset names for the exercise shown here; ejercicio0Name is spoken instead when the
     * user goes back to the previous exercise.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; while it is true, the next timer tick
     * cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen so that no pending tick can keep the countdown alive.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; continue restarts from this value. It starts at
     * 0 and is written only by ticks.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running, so onStart resumes
     * exactly that case.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // Returns false for a key that was never saved, which this screen treats as not
        // subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean flag) {
        // commit writes synchronously and returns whether the write succeeded; that result is
        // ignored here.
        getPreferenceEditObject().putBoolean(item, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m9_6);

        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";

        TextView tittle = (TextView) findViewById(R.id.titulo);
        tittle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read from assets into memory before being handed to the view; if the
        // asset can't be read, the exception is swallowed and the view simply shows no animation.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer16 = (ImageView) findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgCategory = (ImageView) findViewById(R.id.image);
        imgCategory.setImageResource(R.drawable.clases_b_09);

        //INFORMATION
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        // The final copies above are captured by the click listener, which passes them as extras
        // to DetailActCls.
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here makes the timer cancel itself on its next tick; the countdown
                // restarts only through the continue button.
                isPaused = true;

                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Subscribe Monthly
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden whenever the monthly flag is true; the nested biyearly and
            // yearly checks run only in that case and hide it again.
            mBottomBanner.setVisibility(View.GONE);

            //Subscribe Biyearly
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                //Subscribe Yearly
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Every other case, including a biyearly or yearly flag set without the monthly one,
            // requests an ad.
            setUpBottomBanner();
        }

        //Pause
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text "60", so every countdown here starts at 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar's fill is drawn mirrored.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Started here so the speech engine has time to be ready before the first spoken cue in
        // onFinish or a button handler.
        ttsManager.init(Pause_16.this);

        //Time
        long TIME_IN_MILLISECONDS = duration * 1000;

        //INFORMATION
        ImageView imageInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno11(Pause_16.this);
            }
        });

        //Time
        countDownTimer = new CountDownTimer(TIME_IN_MILLISECONDS, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks come every 100 ms. Worked example with duration 60: 45,950 ms left shows
                // "45" because of integer division, and the progress is 45,950 / 600 = 76; the
                // progress runs from 100 at the start down to 0.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int milliseconds = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(milliseconds);

                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // A cancelled timer does not come back, so resuming always means building a
                    // new one from timeRemaining.
                    this.cancel(); // Cancel the timer when paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // The "pito" and "voz" settings live in the default preferences, not in PREF_FILE,
                // and count as enabled when never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = null;

                    text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Buttons
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the countdown, and dismissing the dialog does not
                // restart it; only continue does.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageShare = (ImageView) findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sends the app's store page as plain text through the system chooser; the
                // countdown stays paused afterwards.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView imageContinuar = (ImageView) findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken "continue" cue plays before the new timer starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = null;

                    text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //RESUME
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once and
                    // from both reaching onFinish.
                    countDownTimer.cancel();
                }
                // The new timer starts at the saved remaining time but keeps using duration for
                // the progress scale. Example: resuming at 20,000 ms gives progress 20,000 / 600 =
                // 33, continuing the same bar.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int milliseconds = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(milliseconds);

                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel(); // Cancel the timer when paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer: whistle, spoken name, then the next
                        // exercise with the activity stack cleared.
                        String text = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView imagePausa = (ImageView) findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag and the animation change here; the timer notices the flag on its
                // next tick and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = null;

                    text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }
            }
        });

        //GO TO PREVIOUS EXERCISE
        ImageView imageLeft = (ImageView) findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before navigating, so any tick still queued cancels the timer
                // and cannot reach onFinish and open MainActivity16 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = null;

                    text = ejercicio0Name;

                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike onFinish, closes only this screen and leaves the rest of
                // the stack in place.
                finish();
            }
        });

        //GO TO EXERCISE NEXT
        ImageView imageRight = (ImageView) findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = null;

                    text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to view, and also right after onCreate has already started the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue handler, so the spoken "continue" cue plays too and the
            // timer restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user paused stays paused after returning; only one that was running
        // gets resumeOnStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly is needed here, because a timer that kept running while the
            // screen is hidden would go on toward onFinish.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * A confirmation dialog that is built and shown inside its constructor; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key or a touch outside close the dialog, with the
            // same effect as the close icon: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the countdown canceled before finishing keeps a queued tick from
                    // restarting work on a closing screen.
                    isCanceled = true;

                    finish();
                    // Leaves the rest screen for Clase9ActivityEntreno11.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno11.class));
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
    public void onBackPressed() {
        // The back key never leaves directly; it pauses and asks for confirmation through the
        // dialog.
        new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //-------------------------Ads------------------------------
    private void setUpBottomBanner() {
        // addTestDevice makes requests from the listed device get test ads instead of live ones.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so load and close events have no effect on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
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
        // The banner's lifecycle follows the activity so that its ad processing pauses, resumes
        // and is released together with the screen; the null checks cover the time before onCreate
        // has run.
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
