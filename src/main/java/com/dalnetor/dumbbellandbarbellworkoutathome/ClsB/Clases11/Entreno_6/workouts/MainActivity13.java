/*
 * Runs one timed exercise step of a workout. It shows an animated exercise image, counts down 35
 * seconds on a progress bar and a label, and then moves on to the Pause_14 screen. Pausing works
 * through the shared isPaused and isCanceled flags: buttons and lifecycle callbacks set them, and
 * the running CountDownTimer cancels itself on its next tick. timeRemaining keeps the last
 * reported time so the continue button can restart from it. onStop and onStart use resumeOnStart
 * to pause and resume across backgrounding, while stored preference flags drive the spoken cues,
 * the whistle, the bottom banner and an interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All wiring happens in onCreate, and the first countdown starts there right away without waiting
 * for the continue button.
 */
public class MainActivity13 extends AppCompatActivity {

    /**
     * Set once in onCreate. Name, description, gif and video are passed to the detail screen, and
     * ejercicioNext is what the voice announces before the following pause screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress value: dividing the remaining
     * milliseconds by duration*10 gives 100 at full time and falls to 0 at the end.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. It is only read in onTick, so setting it
     * stops the timer on the next tick, within about 100 ms, rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left. The continue button clears it again, and onStop arms
     * auto-resume only when this flag and isPaused are both false.
     */
    private boolean isCanceled = false;

    /**
     * Holds the last millisUntilFinished a tick reported. The continue button builds a new timer
     * from this value, so a pause loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;

    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored subscription is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1);
        ejercicioGif = "barra_m8_1.gif";
        ejercicioVideo = "EM6dZSEsgFk";
        ejercicioNext = getResources().getString(R.string.barra_m8_1);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_14);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // initialize gif image view
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole gif asset is read into memory and handed to GifImageView as a byte array
        // before the animation starts.
        try {
            InputStream gifinputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifinputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioException) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView im = ((ImageView) findViewById(R.id.ejer13));
        im.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = ((LinearLayout) findViewById(R.id.info));
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Stops the gif and pauses the timer before opening the detail screen. Because
                // isPaused is already true when onStop runs, resumeOnStart stays false, and on
                // return the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent moreInfo = new Intent(MainActivity13.this, DetailActCls.class);
                moreInfo.putExtra("titulo", titulo);
                moreInfo.putExtra("desc", desc);
                moreInfo.putExtra("gif", gif);
                moreInfo.putExtra("video", video);
                startActivity(moreInfo);

            }});

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog builds and shows it; the reference is not used
                // afterwards.
                DialogInfoClase14 infoClases = new DialogInfoClase14(MainActivity13.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE); // comprobamos si está subscrito o no
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE); // comprobamos si está subscrito o no
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        final ImageView start = ((ImageView) findViewById(R.id.continuar));
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes by clearing both flags and replacing any old timer with one that starts
                // from timeRemaining. Cancelling the previous timer first keeps two timers from
                // ticking and both calling onCountdownFinish.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long durationMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // With duration 35 and 17500 ms left, the label shows 17 and the
                            // progress is 17500 / 350 = 50.
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so voice cues play unless the setting has been stored as
                // false.
                if(sharedPref.getBoolean("voz", true)){
                    String start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(start);
                }

            }
        });

        ImageView pause = ((ImageView) findViewById(R.id.pausa));
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The timer is not cancelled here; it cancels itself on its next tick and keeps
                // timeRemaining for continue.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes a running timer cancel on its next tick. It also keeps
                // onStop from arming auto-resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa + next);
                }
                // Left goes back to Pause_13, while right goes forward to Pause_14, the same
                // screen reached when the countdown ends. Passing zero to
                // overridePendingTransition makes the switch happen without animation.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    // The announcement is the pausa string directly followed by ejercicioNext.
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView close = ((ImageView) findViewById(R.id.buttonClose));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same exit confirmation as the back key; the gif and the timer pause while it is
                // open.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareMessage = (ImageView) findViewById(R.id.buttonShare);
        shareMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite direction as the progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Assigned before onCreate returns, so the listeners above, which only run later on a
        // click, find a non-null manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000;
        // The first countdown ticks every 100 ms. Its onTick and onFinish match the timer that the
        // continue button creates.
        countDownTimer = new CountDownTimer(durationMillis, 100){
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Loaded during onCreate so an ad can be ready when the user exits through the dialog.
        // onAdClosed requests a new one after each showing.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        AdListener adListener = new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // start gif animation
        gifImageView.startAnimation();
        // Replays the continue click so resuming follows the same path: the timer is rebuilt from
        // timeRemaining and the resume cue is spoken.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here. It is cancelled directly instead of waiting for a
        // tick to see the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // stop gif animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of leaving the screen.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor. The close and continue
     * buttons only dismiss the dialog, so the timer stays paused until the screen's continue
     * button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Exiting opens the workout overview and shows the interstitial unless the
                    // monthly flag is set. It then marks the screen canceled and finishes. The
                    // nested biyearly and yearly checks only read values.
                    Intent detailIntent = new Intent(getApplicationContext(), Clase11ActivityEntreno6.class);
                    startActivity(detailIntent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // comprobamos si está subscrito o no
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                // comprobamos si está subscrito o no
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Set before finishing so a timer that is still scheduled cancels itself
                    // instead of reaching onCountdownFinish.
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
     * Shared end step for every timer. It empties the bar, plays the whistle when "pito" allows it
     * (default true), announces the next exercise, then opens Pause_14 without animation and
     * finishes this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }

        Intent intent = new Intent(this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();

    }
    private void setUpBottomBanner() {

        // Each banner request names DEVICE_ID as a test device.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // together with the screen. The null check covers a layout where the view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request on each call; it is called once from onCreate and again after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest1);
    }

}
