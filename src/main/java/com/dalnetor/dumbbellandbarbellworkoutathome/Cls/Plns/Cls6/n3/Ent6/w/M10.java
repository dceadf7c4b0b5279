/*
 * Runs one timed exercise step of a workout. It shows the exercise title and looping animation,
 * counts down 45 seconds on a text timer and a progress bar, and then moves to the next step
 * screen. A CountDownTimer ticking every 100 ms drives the display, and the isPaused and
 * isCanceled flags let any button stop it: a running timer sees a set flag on its next tick and
 * cancels itself, leaving timeRemaining for the Continue button to restart from. Voice cues go
 * through TTSManager and a whistle through SoundPool, each gated by settings in the default
 * preferences. Subscription flags kept in a separate preference file decide whether an ad banner
 * is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {
    /**
     * The five ejercicio strings are filled at the start of onCreate; ejercicioNext is the name
     * spoken when leaving for the following step.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Countdown length in seconds, also used to scale the progress value in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * isPaused stops display updates and makes the running timer cancel itself on its next tick;
     * isCanceled does the same but marks the step as left, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as seen by the last tick that ran while not paused; the Continue button
     * builds its new timer from this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart restarts it once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Store for subscription flags, opened in private mode (0); it is separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return (getPreferenceObject().getBoolean(key, false));
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo0 = findViewById(R.id.buttonInfoClases);
        buttonInfo0.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Pausing here only sets the flag; the countdown keeps running until its next tick
                // cancels it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(M10.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif  = "z38.gif";
        ejercicioVideo  = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z22);
        ImageView imageViewEjer = findViewById(R.id.image);
        imageViewEjer.setImageResource(R.drawable.clases_06);
        TextView tituloEjer = findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is ignored, so the animation area stays
            // empty while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }
        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageViewTool = findViewById(R.id.ejer10);
        imageViewTool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearlayoutDetailEjer = findViewById(R.id.info);
        linearlayoutDetailEjer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String segundos = "45";
        // 45 seconds, so the first timer below runs for 45 000 ms.
        duration = Integer.parseInt(segundos);
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set; the biyearly and yearly flags are
        // only read in that case and hide the same banner again. Without the monthly flag, ads are
        // requested.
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
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Each click starts a fresh timer from timeRemaining, and a timer still referenced
                // by countDownTimer is cancelled first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining milliseconds divided by duration*10. With
                            // 45 seconds the divisor is 450, so 45 000 ms gives 100 and 22 500 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the "voz" setting was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String nameWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nameWeiter);
                }
            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String namePause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(namePause);
                }
                // The running timer stops when its next tick sees this flag, and timeRemaining
                // keeps the last running value for Continue.
                isPaused = true;
            }
        });
        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Both flags are set before finishing, so the running timer cancels on its next
                // tick and onStop does not mark it for resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String namePause = getResources().getString(R.string.pausa);
                    String ejercicioCanceled = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise name; the Next
                    // button uses the following exercise name instead.
                    ttsManager.initQueue(namePause+ejercicioCanceled);
                }
                Intent intent = new Intent (M10.this, P10.class);
                startActivity(intent);
                // Zero animations swap the screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String namePause = getResources().getString(R.string.pausa);
                    String ejercicioCanceled = ejercicioNext;
                    ttsManager.initQueue(namePause+ejercicioCanceled);
                }
                Intent intent = new Intent (M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The dialog is shown from its own constructor. After it is dismissed the
                // countdown stays paused until Continue is pressed.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        // These views and the speech manager must be set before the first timer starts, because
        // its onTick and onFinish use them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager= new TTSManager();
        ttsManager.init(this);
        // Runs 45 000 ms and ticks every 100 ms; its display updates and timeRemaining tracking
        // match the Continue button's timer.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart(){
        super.onStart();
        // Runs after onCreate and each time the screen becomes visible again. The resume goes
        // through the Continue button's click, so it also replays that button's spoken cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; a paused
        // or left step stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed(){
        // Back does not leave directly; it pauses the step and asks through the close dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // No field holds this object; the shown Dialog keeps its listeners reachable.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCrlose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCrlose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the step paused.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled=true;
                    // Clears the task's activities first, then opens the workout's main screen as
                    // a fresh start.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: it only dismisses, and the countdown stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Called when either timer reaches zero without being cancelled. It moves on to the next step
     * the same way the Next button does, after the optional whistle ("pito", default on) and the
     * spoken cue.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String namePause = getResources().getString(R.string.pausa);
            String ejercicioCanceled = ejercicioNext;
            ttsManager.initQueue(namePause+ejercicioCanceled);
        }
        Intent intent = new Intent (M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // The ad request registers DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is looked up in onCreate; these null checks only guard a layout without it.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Device id passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}
