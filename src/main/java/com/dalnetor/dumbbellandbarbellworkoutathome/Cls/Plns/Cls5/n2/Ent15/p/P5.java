/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds with a text counter and a progress bar,
 * and on completion optionally whistles and speaks the exercise name before opening M5 and
 * finishing the affinity stack. Pause, both info controls, share, close and back all set isPaused,
 * which makes the running CountDownTimer cancel itself on its next tick while timeRemaining keeps
 * the last ticked value; the continue control builds a new timer from that value. onStop and
 * onStart use resumeOnStart to pause and resume across the screen leaving view, left and right
 * jump straight to M4 or M5, and a banner ad is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken only by the left control before opening M4; ejercicioName is both
     * the title and the text spoken on finish or on the right control.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Checked on every tick: once true, the running timer cancels itself, so setting it is how
     * every control stops the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving through left, right or the close dialog's exit, so onStop does not arm
     * an automatic resume for a screen that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a non-cancelling tick; continue restarts from here, so a
     * pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags live in this file, separate from the default preferences that hold the
     * "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";




    /**
     * Mode 0 is the private mode, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here stops the countdown while the info dialog is open; it only restarts
                // when the user presses continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array before the view animates it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it with colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies are captured by the info listener below and sent as the detail screen's
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Because isPaused is already true when onStop runs, coming back from the detail
                // screen does not auto-resume; continue must be pressed.
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //Ads

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                    == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)
                        == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Whistle and voice settings default to true when never stored, so both are on for a new
        // install.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, used both for the total time and to scale the progress
        // value.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink in the opposite direction as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, ticking every 100 ms.
        long endTime = duration * 1000;
        countDownTimer = new CountDownTimer(endTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The non-short-circuit | still gives true if either flag is set; a cancelled tick
                // leaves the text, bar and timeRemaining at their previous values.
                if (isPaused | isCanceled){
                    cancel();
                }
                else {
                    // Integer division truncates, e.g. 39950 ms shows 39 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 = 400 scales the time to 0–100, e.g. 40000 ms gives
                    // 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Runs only when the timer was never cancelled, that is, when the full time ran
                // out without a pause.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and those below it in the task with the
                // same affinity, so back from M5 does not return to earlier screens; left and
                // right use plain finish instead.
                finishAffinity();
            }
        };
        // The timer starts before the control listeners are attached, all within onCreate.
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears first, then the animation and countdown stop; choosing to
                // continue in the dialog only dismisses it, so the timer stays paused.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The chooser lets the user pick any app that accepts plain text; the countdown
                // stays paused on return.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String appURL = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, appURL);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue comes before the restart and whatever the timer's state, so
                // pressing continue while already running also speaks.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled; a timer that was cancelled by a tick
                // left its last value here.
                long millisInFuture = timeRemaining;
                // Cancelling the old timer first keeps two timers from running and updating the
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting down only the
                // remaining milliseconds, e.g. 23400 ms left restarts showing 23 and progress 58.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused | isCanceled){
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, the resumed timer announces the next exercise only
                        // when the "voz" setting is on.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Leaves the bar empty before switching screens, as the first timer does.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer keeps running until its next tick, at most 100 ms later, sees isPaused
                // and cancels.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick still pending cancels without touching the views
                // and onStop does not arm a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining time: the same move to M5 as a finished countdown, but
                // without the whistle and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first after onCreate, even when the
        // countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue control's handler, so an automatic resume also speaks the
            // continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a screen already paused by
        // the user stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, pausing the countdown the same way as the
        // close control.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the request with the test device id, loads it into the banner, then attaches a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();
        // Load Ads into Banner Ads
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover calls made before the banner field is assigned in onCreate.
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
     * Inner class so its buttons can set the activity's isCanceled and call finish and
     * startActivity directly; constructing it shows the dialog at once.
     */
    private class DialogCerrarRutina {
        final Dialog DialogCerrarRutina;

        private DialogCerrarRutina(Context context) {
            DialogCerrarRutina = new Dialog(context);
            DialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside also dismisses it, leaving the countdown
            // paused like the close and continue buttons.
            DialogCerrarRutina.setCancelable(true);
            DialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) DialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) DialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) DialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking it cancelled first makes any pending tick cancel quietly and keeps
                    // onStop from arming a resume before the screen goes to C5N2E15.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing alone does not restart the countdown; the user must still press
                    // continue on the main screen.
                    DialogCerrarRutina.dismiss();
                }
            });
            DialogCerrarRutina.show();
        }
    }
}
