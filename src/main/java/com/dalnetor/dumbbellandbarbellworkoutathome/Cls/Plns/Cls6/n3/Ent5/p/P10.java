/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and GIF, counts
 * down 55 seconds on a text label and a progress bar, and at zero plays a whistle, speaks the
 * exercise name and moves on to M10. Pause, info, detail, share, close and back all set isPaused,
 * which makes the next timer tick cancel the countdown while timeRemaining keeps the last value;
 * the continue button then builds a fresh timer from that value. onStop and onStart reuse the same
 * path to suspend and resume a running countdown. The banner loads only when the monthly
 * subscription flag is false, and the interstitial, requested up front, is shown on exit only
 * under that same condition.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose timer, pause and navigation state live in the fields below and are shared by both
 * timer instances, the click handlers and the lifecycle callbacks.
 */
public class P10 extends AppCompatActivity {

    /**
     * Spoken when stepping back with the left arrow, while ejercicioName is spoken on finish and
     * on the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Full countdown length in seconds; it is also the base of the progress divisor, both in the
     * first timer and after any resume.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Checked on every tick: if either flag is true, the running timer cancels itself. Continue
     * clears both flags. isCanceled is set when leaving through the arrows or the exit button.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; continue restarts from here, and the value
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it suspends a running countdown, so that onStart knows to resume it
     * exactly once.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is the private mode. This named file holds the subscription flags, separate from the
     * default preferences that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item id never saved reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    private InterstitialAd mInterstitialAd;

    /**
     * commit() writes synchronously and returns only after the write completes.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed, rotating the device does not trigger the activity recreation
        // that would build a new timer in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and flags a pause; the next tick cancels the timer, and only
                // continue resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno5 infoClases6Nivel3Entreno5 = new DialogInfoClases6Nivel3Entreno5(P10.this);
            }
        });

        // These five values describe this step. The GIF name must match a file in assets, and the
        // video id is passed through unchanged to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Kept in a field because the pause, resume and lifecycle handlers start and stop it; a
        // failed read leaves the view without frames.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte byteArray[]=IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Tints the ejer10 marker with SRC_IN, which keeps the icon's shape and replaces its
        // colours with the red resource.
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener pass them as the titulo, desc, gif and video
        // extras read by DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this,DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the inner checks return, and when it is false a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Bottom Banner AD
            setUpBottomBanner();
        }
        TextView TextPause = findViewById(R.id.textPausa);
        TextPause.setText(R.string.preparate);

        // Default preferences hold the pito switch that gates the whistle and the voz switch that
        // gates speech; both read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 55 seconds, parsed from a string literal into duration.
        String secs = "55";
        duration = Integer.parseInt(secs);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's fill is drawn from the opposite side.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Initialised here, before any handler or timer callback can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts 55000 ms with a tick every 100 ms, and starts immediately, so the countdown
        // begins as soon as the screen is created.
        countDownTimer = new CountDownTimer(duration * 1000, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds left, truncated: 54999 ms shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is ms / 550 here, so 55000 ms gives 100, 27500 gives 50, and the
                    // value falls toward 0 on the last ticks.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on accepted ticks, so after a pause it holds the value that
                    // was on screen when the pause took effect.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled flag makes this timer cancel itself on its next tick.
                    cancel();
                }
            }

            public void onFinish()
            {
                // Both cues default to on when the setting was never saved.
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Moves forward to M10, and finishAffinity also finishes the activities beneath
                // this one in the task, so back cannot return here.
                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Resumes from timeRemaining with a new timer, since the old one was cancelled. onStart
        // also triggers this handler through performClick.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any previous instance so that two timers never write to the same views
                // and fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress still divides by the
                // full duration, so resuming at 20000 ms shows 36 (20000 / 550, truncated).
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {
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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P10.this, M10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and speaks; the timer stops on its own next tick and keeps
        // timeRemaining for continue.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any later tick cancels the timer instead of finishing
                // into M10.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Uses finish() rather than finishAffinity, so activities below this one stay on
                // the stack.
                Intent i = new Intent(P10.this, M9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips straight to M10, the same target the timer's finish uses, after speaking
                // the same name.
                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //AdMobAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial closes, a new one is requested, so one is normally loaded for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }});
        // The first load starts here, before the exit dialog can ask to show the ad.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before performClick so that the resume runs only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume also plays the voice cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; one the user had already paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown; dismissing the
        // dialog keeps it paused until continue is tapped.
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

        private AdView mBottomBanner;

        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        /**
         * Name of the private file holding the subscription flags, shared by the getter and the
         * saver above.
         */
        public static final String PREF_FILE = "MyPrfDB";

        /**
         * Registering the test device id on the request makes that device receive test ads.
         */
        private void setUpBottomBanner() {
            AdRequest adBanner = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
            mBottomBanner.loadAd(adBanner);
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
        // The banner is resumed, paused and destroyed alongside the activity's own lifecycle.
        super.onResume();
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
         * Each call builds a new request that includes the test device and loads it into the same
         * interstitial object.
         */
        private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Modal exit confirmation; as an inner class it reads and writes the activity's fields and
     * methods directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit closes this task's activities, opens Clase6Nivel3Entreno5, shows the
            // interstitial unless the monthly flag is set, and marks the countdown as canceled.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                    // As with the banner, only the monthly flag affects whether the ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Ensures that any tick still delivered cancels the timer instead of counting
                    // on to M10.
                    isCanceled = true;
                }
            });

            // Continue in this dialog only dismisses it; the countdown stays paused until the
            // screen's own continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
