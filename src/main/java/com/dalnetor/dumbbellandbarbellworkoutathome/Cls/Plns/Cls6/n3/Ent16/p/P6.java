/*
 * Runs one timed step of a workout sequence. It shows an animated GIF from assets and counts down
 * 40 seconds on a text view and a rotated progress bar, and when the count ends it opens the next
 * step's activity. Play, pause, previous, next, close and back all work through two shared flags,
 * isPaused and isCanceled, which the running timer checks on each tick to cancel itself.
 * timeRemaining keeps the last ticked value, so play can start a fresh timer from that point.
 * onStop pauses a running countdown and sets resumeOnStart, which onStart turns into a simulated
 * play click. The banner and interstitial ads are used only when the stored monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file (mode 0) that holds the subscription booleans read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicio0Name is spoken when going back, and ejercicioName is the title that is spoken on
     * finish or next; the last four values are also forwarded to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the timer cancels itself on its next tick
     * while this is true.
     */
    private boolean isPaused = false;
    /**
     * Set only by prev, next and exit. Like isPaused, it stops the timer and keeps onStop from
     * arming resumeOnStart.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick. It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart when it
     * resumes.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    /**
     * Length of the step in seconds. It sets the first timer's length and is the divisor in the
     * progress formula of both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a user with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes the value synchronously before returning.
        editor.putBoolean(key, value).commit();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never recreates the activity or the running
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        final ImageView subsinfo = (ImageView) findViewById(R.id.buttonInfoClases);
        subsinfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno16 infoClases = new DialogInfoClases6Nivel3Entreno16(P6.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. On an IOException the
        // view stays empty and setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejertotal = (ImageView) findViewById(R.id.ejer6);
        ejertotal.setImageResource(R.drawable.ic_ejercicios);
        ejertotal.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageClases = (ImageView) findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_06);
        // Final copies so the click listener below can capture them.
        final String titulo=ejercicioName, desc=ejercicioDesc, gif=ejercicioGif, video=ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. An ad is requested only when the monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        } else
            setUpBottomBanner();
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String timer = "40";
        // 40 seconds, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(timer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long milliSecInFuture = duration*1000;
        // Ticks every 100 ms, which sets how fast a flag change takes effect.
        countDownTimer = new CountDownTimer(milliSecInFuture,100) {

            @Override
            public void onTick(long l) {
                // Pause, prev, next and the exit dialog set these flags, and the timer cancels
                // itself on its next tick, within about 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds, truncated: 39950 ms shows "39".
                    String time = String.valueOf(l / 1000);
                    textView.setText(time);
                    // Maps the remaining time onto 0..100 by dividing by duration * 10 = 400:
                    // 40000 ms gives 100, and 20000 ms gives 50.
                    int progress = (int) (l / (duration*10));
                    progressBar.setProgress(progress);
                    // Saved so play can restart from the exact point where the timer stopped.
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the voice are both on by default when their preference keys were
                // never set.
                if(sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz",true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Opens the next step with no transition animation. finishAffinity closes this
                // activity and the ones below it in the task, so back cannot return to a finished
                // step.
                finishAffinity();
            }
        }.start();
        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog also pauses, so the countdown stops while the user
                // decides.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before leaving for the share chooser, so the countdown does not run in
                // the background.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play resumes after any pause. It clears both flags before the new timer starts,
                // so that timer's first tick does not cancel it.
                if(sharedPref.getBoolean("voz",true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long milliSecInFuture = timeRemaining;
                // The old timer is cancelled explicitly because, with the flags now cleared, it
                // would otherwise keep ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining.
                // Progress is still measured against the full duration, so the bar picks up where
                // it stopped: 20000 ms left gives 50.
                countDownTimer = new CountDownTimer(milliSecInFuture,100) {

                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String time = String.valueOf(l / 1000);
                            textView.setText(time);
                            int progress = (int) (l / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag. timeRemaining keeps the last tick, so a later play
                // resumes from there.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });
        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer within a tick and keep onStop from arming
                // resumeOnStart as the activity leaves.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String prev = ejercicio0Name;
                    ttsManager.initQueue(prev);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the timer
                // ends.
                finish();
            }
        });
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to the same next step the timer would open, without waiting for the
                // count to end.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String nn = ejercicioName;
                    ttsManager.initQueue(nn);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The interstitial is shown only from the exit dialog. After each close, the listener
        // loads a new ad so one is ready for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded(); //to know whether Interstitial loaded or not

        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }
    /**
     * Restarts the GIF on every start, including the first one after onCreate. If onStop
     * interrupted a running countdown, it resumes through the play button's own handler, which
     * also speaks the resume message.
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
     * Only a timer that was actually running is stopped and marked for resume. A countdown the
     * user had paused stays paused when the activity comes back.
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
     * Builds and shows the exit dialog in its constructor. Close and continue only dismiss it,
     * leaving isPaused set, so the user must press play to go on.
     */
    private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);
        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears this task, then opens the training screen for this plan.
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));
                // A user whose monthly flag is true skips the ad, and the inner branches do
                // nothing. Only users without the monthly flag get the interstitial.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        } else {
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                // Marks the step as cancelled, so onStop does not arm a resume while the activity
                // closes.
                isCanceled = true;
            }
        });

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
    /**
     * Loads the banner through a request marked with DEVICE_ID. Its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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
     * super is not called, so back never leaves at once. It routes through the same exit dialog
     * and pause as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner in step with the activity's lifecycle; the null check guards the case
        // where the view was not found.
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
     * Called once from onCreate and again after each interstitial closes. It always builds a new
     * request with DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() //a new InterstitialAd
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
