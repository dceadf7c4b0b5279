/*
 * Runs one timed exercise step of a workout, counting down twenty seconds while an animated GIF
 * plays, and then moves on to the P4 screen. A CountDownTimer ticking every 100 ms updates the
 * seconds text and the progress bar. It stops itself once the shared isPaused or isCanceled flags
 * are set, and it saves what is left in timeRemaining so that a new timer can continue from there.
 * The buttons, the exit dialog and the lifecycle callbacks coordinate only through those flags,
 * and voice cues follow the default preferences. Ads are shown unless a subscription flag is
 * stored in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.Clase6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.DialogInfoClases6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Filled once in onCreate; ejercicioNext is the name spoken when moving forward, and the first
     * four are also passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Subscription flags live in the separate MyPrfDB file, while voice and whistle settings are
     * read from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A SKU that was never saved reads as false, so a fresh install counts as not subscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemSKU) {
        return (getPreferenceObject().getBoolean(itemSKU, false));
    }
    /**
     * commit() writes synchronously, so a read made straight after this call sees the new value.
     */
    public  void saveSubscribeItemValueToPref(String itemSKU, boolean value) {
        getPreferenceEditObject().putBoolean(itemSKU, value).commit();
    }

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds; it also scales the progress bar, because each progress
     * unit is duration*10 ms.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, which is the starting point
     * for the continue button and for resuming in onStart.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it automatically after
     * the app returns to the foreground.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // AdMob Interstitial
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info dialog is opened while the countdown is paused, and the countdown stays paused
        // until continue is pressed.
        ImageView i = (ImageView) findViewById(R.id.buttonInfoClases);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno10 dialog = new DialogInfoClases6Nivel2Entreno10(M3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view; if opening fails,
        // the view is left without an animation and the screen works normally.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the anonymous click listener below captures them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This gives a 20-second countdown (20000 ms), set further down.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly key is true, and the inner checks hide it
        // again; when the monthly key is false, an ad is requested.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by building a fresh timer from timeRemaining, because a timer that has cancelled
        // itself is not restarted. onStart also triggers this handler through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timer = timeRemaining;

                // Cancelling first keeps two timers from both writing timeRemaining and both
                // calling onCountdownFinish if continue is pressed while one is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timer, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Pausing is checked on each tick, not at the moment of the click, so a
                        // pause takes effect at the next tick, up to 100 ms later.
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else{
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The voice setting defaults to true, so cues are spoken until the user turns them
                // off.
                if(sharedPref.getBoolean("voz",true)){

                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the flag is set here; the running timer notices it on its next tick and
                // cancels itself, and timeRemaining keeps the last value it showed.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)){

                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags are set so that any tick still queued cancels the timer and cannot
                // reach onCountdownFinish after the screen changes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){

                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Speaks the pause word followed by this exercise's own name, then opens P3
                    // without a transition animation and finishes this screen.
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Works like the left button but goes forward to P4 and announces ejercicioNext,
                // the same as a countdown that finishes normally.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){

                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView f = (ImageView) findViewById(R.id.buttonClose);
        f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself in its constructor, so creating it is enough.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView t = (ImageView) findViewById(R.id.buttonShare);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String cuerpoCorreo = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, cuerpoCorreo);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the value
        // drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS must be set up before the timer starts, because onCountdownFinish and the buttons
        // call ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(M3.this);

        // With duration 20 this gives 20000 ms.
        long timer = (duration) * 1000;

        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled){
                    // Whole seconds rounded down, so 19950 ms shows as 19.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress is the remaining ms divided by duration*10, so 20000/200 = 100 at
                    // the start, 10000/200 = 50 halfway and 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else{
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // ADMOB INTERSTITIAL
        mInterstitialAd = new InterstitialAd(M3.this.getApplicationContext());
        final String INTERSTITIAL = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(INTERSTITIAL);
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is loaded so that one is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        // Auto-resume happens only if onStop interrupted a running timer; a countdown the user
        // paused stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the timer was running, it is paused and cancelled right away instead of waiting for
        // the next tick, so it cannot finish and move to P4 while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never closes the screen directly; it pauses and asks for confirmation through the
        // exit dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * A confirmation dialog that shows itself when constructed. Only the exit button leaves the
     * screen; the close and continue buttons just dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside or pressing back also dismisses it
            // without leaving the screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)
                    dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button)
                    dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button)
                    dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started, and this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class));
                    // The interstitial is shown only when the monthly subscription key is false;
                    // the inner checks have no effect.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting the canceled flag stops any tick still pending, so the countdown
                    // cannot move on to P4 while this screen is being finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Called when a timer finishes without having cancelled itself. It resets the bar, plays the
     * whistle if the pito setting allows it (default true), announces the next exercise, and
     * replaces this screen with P4.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(this.getApplicationContext());

        }

        if(sharedPref.getBoolean("voz",true)){

            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        startActivity(new Intent(this, P4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;

    /**
     * Builds a request that lists DEVICE_ID as a test device and loads it into the banner; the
     * listener callbacks are left empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed together with the activity.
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
     * Loads a new interstitial with the same test-device request as the banner; this is called
     * once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
