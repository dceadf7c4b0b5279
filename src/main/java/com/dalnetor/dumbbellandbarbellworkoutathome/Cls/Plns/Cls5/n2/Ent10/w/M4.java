/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name and an animated
 * GIF from assets, counts down 20 seconds with a progress bar and optional spoken or whistle cues,
 * then opens the next screen. Pause, resume, skip and exit all go through two shared flags,
 * isPaused and isCanceled, which each timer tick checks, cancelling the timer when either is set.
 * timeRemaining keeps the last ticked value, so the resume button can build a fresh timer from
 * that point. onStop and onStart reuse this path through resumeOnStart and a simulated resume
 * click. A banner ad is loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.DialogInfoClases5Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    /**
     * Default app preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches,
     * both treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Set by every control that leaves or interrupts the countdown; the next onTick sees it and
     * cancels the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button starts its new timer
     * from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when the countdown was running, so onStart resumes only a countdown the
     * system interrupted and not one the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it also scales the progress bar value in onTick.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Subscription flags live in this separate named file, not in the default preferences held in
     * sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref (String subsItemSkuId) {
        // A purchase id that was never stored reads as false, which means the banner is shown.
        return getPreferenceObject().getBoolean(subsItemSkuId, false);
    }

    public void saveSubscribeItemValueToPref (String subsItemSkuId, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(subsItemSkuId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //infoClases
        ImageView ButtonInfoClases = findViewById(R.id.buttonInfoClases);
        ButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing makes the running timer cancel on its next tick, so the countdown holds
                // while the info dialog is open.
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno10(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        ejercicioNext = getResources().getString(R.string.z38);

        //ImageView Activity
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //Texto titulo Activity
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //ImageView gif pausa
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the screen works without the animation
        }

        //Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //ImageView ejercicios 4
        ImageView ejercicio4 = findViewById(R.id.ejer4);
        ejercicio4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise title, description, GIF asset name and
                // video id under the extra keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 20 seconds.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested biyearly and yearly checks hide it again; otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } }
        }else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still attached before replacing it, so two timers never tick
                // into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved milliseconds rather than the full duration. If this runs
                // before any unpaused tick has stored a value, timeRemaining is 0 and the new
                // timer has no time left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100: with duration 20 the divisor
                            // is 200, so 20000 ms gives 100 and 10000 ms gives 50.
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
                };
                countDownTimer.start();
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String textRestGuid = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textRestGuid);
                }
                // Pausing only sets the flag; the timer stops itself on its next tick, so
                // timeRemaining keeps the last displayed value for resuming.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and cannot reach
                // onCountdownFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the pause text followed by the current exercise's name.
                    String textRestGuid = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textRestGuid);
                }
                Intent startIntent = new Intent(M4.this, P4.class);
                startActivity(startIntent);
                // Passing 0 and 0 removes the transition animation, so consecutive exercise
                // screens swap without a visible slide.
                overridePendingTransition(0, 0);
                // Finishes this screen so the back stack does not fill with exercise screens.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the next exercise's name, matching the announcement made when the
                    // countdown ends on its own.
                    String textRestGuid = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textRestGuid);
                }
                Intent startIntent = new Intent(M4.this, P5.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Día x Rutina Activity
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the countdown. Closing the dialog does
                // not resume it; the resume button must be pressed.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView shareLink = findViewById(R.id.buttonShare);
        shareLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares the app's store page link as plain text through the system chooser.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it drains in the opposite direction as the progress
        // value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are attached; they use it only when clicked, by which point
        // it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds: 20 becomes 20000, the starting value the progress
        // formula maps to 100.
        int progressBarDuration = duration * 1000;
        countDownTimer = new CountDownTimer(progressBarDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 19950 ms displays as 19.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        };
        // Starts counting as soon as the screen is created; progressBar and textView are assigned
        // above because the first tick writes to them.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs after onCreate, when resumeOnStart is still false, so only the
        // animation restarts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, which rebuilds the timer from timeRemaining and
            // restarts the animation.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets flagged for resuming; an existing pause
        // or cancel is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick runs while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is handled here instead of by super, so pressing it shows the exit confirmation and
        // pauses rather than closing the screen.
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Salir
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back also dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the countdown as cancelled so a pending tick cannot finish and open
                    // the next exercise.
                    isCanceled = true;
                    // Closes every activity in this task, then starts C5N2E10 fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached when a timer completes without being cancelled. It plays the cues and opens P5, the
     * same target the right arrow uses.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0, which the tick formula alone may not reach before the timer
        // completes.
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String textRestGuid = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textRestGuid);
        }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Banner AdMob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner()
    {
        // Builds an ad request that marks DEVICE_ID as a test device, so that device receives test
        // ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // The null checks cover findViewById returning null for the banner. Resume, pause and
        // destroy are forwarded to the AdView to follow the activity lifecycle; the same applies
        // to the two methods below.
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
