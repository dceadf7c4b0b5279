/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from the
 * app's assets, counts down 40 seconds on a timer text and progress bar, then opens M15 and closes
 * this task's earlier activities. The isPaused and isCanceled flags are shared by every button,
 * lifecycle callback and timer: setting either one makes the running timer cancel itself at its
 * next tick. timeRemaining, written on each tick, is what the continue view restarts from. onStop
 * pauses a running timer and onStart resumes it by clicking that view, while the arrows and the
 * close dialog leave the screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken when the left arrow moves back to M14, and ejercicioName is spoken
     * on finishing or moving forward; the other three are passed to DetailActCls by the info
     * button.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * onStart also runs on first launch, when resumeOnStart is still false, so only a restart
     * after onStop resumes. performClick reuses the continue handler, so the resumed timer is
     * built exactly as a manual resume builds it.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a running timer is stopped here, so a timer the user had paused stays paused on return.
     * The timer is cancelled directly so it stops at once rather than at its next tick.
     */
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * super is not called, so back never closes the screen directly; it pauses the workout and
     * opens the close dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Builds and shows the dialog entirely inside its constructor, so callers just create an
     * instance and drop it. The close icon and the continue button only dismiss it; neither
     * restarts the timer, so the user must press the continue view to resume.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final android.app.Dialog dialog = new android.app.Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any remaining timer at its next tick and keeps onStop from
                    // scheduling a resume while this activity finishes.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));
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
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE. This file is separate from the default preferences read into
     * sharedPref for the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() {SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit(); }
    /**
     * A missing key reads as false, so a subscription counts only once it has been stored as true;
     * the save method uses commit, which writes synchronously.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {return getPreferenceObject().getBoolean(itemName, false); }
    public void saveSubscribeItemValueToPref(String itemName, boolean flag) {getPreferenceEditObject().putBoolean(itemName, flag).commit(); }
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by pause, info, share, close, back and onStop; isCanceled marks leaving the
     * screen.
     */
    private boolean isPaused = false, isCanceled = false;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left at the last processed tick; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, and consumed by onStart.
     */
    private boolean resumeOnStart = false;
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
                isPaused=true;
                DialogInfoClases5Nivel2Entreno11 dialog = new DialogInfoClases5Nivel2Entreno11(P15.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        final TextView titulo = (TextView)findViewById(R.id.titulo); titulo.setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The GIF is read fully into memory. If the asset cannot be opened the IOException is
            // ignored, and the view stays empty while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}
        ImageView ejer = findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView zclase = (ImageView)findViewById(R.id.image);
        zclase.setImageResource(R.drawable.clases_05);
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout button0 = (LinearLayout) findViewById(R.id.info); button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", title); intent.putExtra("desc", desc); intent.putExtra("gif", gif); intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; setUpBottomBanner runs only
        // when none is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { mBottomBanner.setVisibility(View.GONE); }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { mBottomBanner.setVisibility(View.GONE); }
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { mBottomBanner.setVisibility(View.GONE); }
        else { // Banner code placed here
            setUpBottomBanner();
        }
        final TextView textPausa = (TextView)findViewById(R.id.textPausa); textPausa.setText(R.string.preparate); //countdowntimerstart
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds. onTick also uses it to scale the progress.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation mirrors the bar, so it drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long durationInMillis = duration * 1000L;
        // Ticks every 100 ms. Progress is millisUntilFinished / (duration * 10): with 40 s, 40000
        // / 400 gives 100 at the start and 20000 / 400 gives 50 halfway, so the bar runs from 100
        // to 0 whatever the duration.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { textView.setText(String.valueOf(millisUntilFinished / 1000L)); progressBar.setProgress((int) (millisUntilFinished / (duration * 10))); timeRemaining = millisUntilFinished;
                } else {
                    // A pause does not stop the timer by itself. The first tick after either flag
                    // is set cancels it, leaving timeRemaining at the last value shown.
                    cancel();}
            }
            // Whistle and spoken name follow the "pito" and "voz" settings, both on when unset.
            // finishAffinity closes this activity and the ones below it with the same affinity, so
            // back from M15 does not return into this workout.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) { String text = ejercicioName; ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start(); //countdowntimerend
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as back: the workout pauses and stays paused after the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first also means onStop sees isPaused already set and arranges no
                // resume, so after the chooser returns the timer stays stopped until continue is
                // pressed; the info button behaves the same way.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer starts, because a set flag would
                // make its first tick cancel it.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The earlier timer is cancelled, and a new one is started for whatever time was
                // left at the last tick.
                long durationInMillis = timeRemaining;
                // Cancelling first keeps two timers from running at once and both reaching
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so a resume at 20000 ms starts the
                // bar at 50, not 100.
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled)
                        { textView.setText(String.valueOf(millisUntilFinished / 1000L)); progressBar.setProgress((int) (millisUntilFinished / (duration * 10))); timeRemaining = millisUntilFinished;
                        } else {
                            cancel();}
                    }
                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, within
                // about 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }}});
        ImageView left = findViewById(R.id.left);
        // Both flags are set so the running timer stops at its next tick and onStop arranges no
        // resume. finish, unlike finishAffinity in onFinish, leaves earlier activities in the
        // stack.
        left.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {isPaused = true;isCanceled = true;if (sharedPref.getBoolean("voz", true)) { String text = ejercicio0Name;
            ttsManager.initQueue(text);}
            Intent intent = new Intent(P15.this, M14.class); startActivity(intent); overridePendingTransition(0, 0); finish();}});
        ImageView right = findViewById(R.id.right);
        // Skips ahead to M15 without waiting for the countdown, speaking the current exercise name
        // as onFinish does, but with no whistle.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }); }
    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device. The listener's callbacks are
        // empty, so load and close events change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest); mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdClosed() {}
            @Override public void onAdLoaded() {}});
    }
    @Override
    public void onResume() { super.onResume(); if (mBottomBanner != null) {mBottomBanner.resume();}}
    @Override
    public void onPause() { super.onPause(); if (mBottomBanner != null) {mBottomBanner.pause();}}
    @Override
    public void onDestroy() { super.onDestroy(); if (mBottomBanner != null) {mBottomBanner.destroy(); }}
}
