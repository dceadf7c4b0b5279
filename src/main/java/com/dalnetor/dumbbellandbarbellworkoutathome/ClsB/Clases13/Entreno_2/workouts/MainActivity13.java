/*
 * Runs one timed exercise of a workout. It shows the exercise name and an animated GIF from
 * assets, then counts down 35 seconds on a text view and a reversed progress bar. When the time
 * runs out or the forward arrow is pressed it moves to Pause_14, and the back arrow moves to
 * Pause_13. The isPaused and isCanceled flags are shared by the button handlers, both countdown
 * timers and the lifecycle methods; a timer does not stop until its next tick reads one of those
 * flags, and timeRemaining records where to restart. Spoken cues and a whistle depend on the "voz"
 * and "pito" settings in default preferences, while subscription flags in a separate preference
 * file decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds and also the base of the progress divisor, so changing it
     * rescales the bar together with the timer.
     */
    private int duration;
    /**
     * Set by every control that should halt the countdown; a running timer only checks it on its
     * next tick, up to 100 ms later, and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for a pause screen or exiting; like isPaused it makes a running timer
     * cancel itself, and the continue handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue handler, also reached
     * from onStart, builds a fresh timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop, not the user, stopped a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Preference file holding the subscription flags, separate from the default preferences that
     * hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return  pref.edit();
    }
    /**
     * A key never saved reads as false, so a device with no stored purchase is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_4);
        // Asset file name read below for the animation and also passed on to the detail screen.
        ejercicioGif = "man_m2_4.gif";
        ejercicioVideo = "7dN7GGlBHP4";
        // Spoken after the pause cue when moving forward to Pause_14.
        ejercicioNext = getResources().getString(R.string.man_m2_4);

        ImageView ejercicioimg = findViewById(R.id.image);
        ejercicioimg.setImageResource(R.drawable.clases_b_02);

        TextView ejerciciotxt = findViewById(R.id.titulo);
        ejerciciotxt.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array; if the asset
        // cannot be read the exception is dropped and the view stays blank while the timer still
        // runs.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = null;
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Local copies captured by the info listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejerinfoimg = findViewById(R.id.ejer13);
        ejerinfoimg.setImageResource(R.drawable.ic_tool_8);

        LinearLayout LinearLayoutInfos = (LinearLayout) findViewById(R.id.info);
        LinearLayoutInfos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Setting isPaused before leaving makes onStop skip its auto-resume, so after
                // returning from the detail screen the countdown waits for the continue button.
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a literal, so the exercise lasts 35 seconds, 35000 ms.
        String durationString = "35";
        duration = Integer.parseInt(durationString);

        ImageView ButtonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        ButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object shows itself on construction; nothing else is done with it
                // here.
                DialogInfoGiantSet cdd=new DialogInfoGiantSet(MainActivity13.this);
            }
        });

        //ADS
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else{
            setUpBottomBanner();

        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the old timer is cancelled so the new one starts from the last
                // recorded remaining time.
                long remaining = timeRemaining;

                // Cancelling first keeps two timers from ticking at once if continue is pressed
                // while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created near the end of onCreate, and clicks cannot arrive before
                // onCreate returns, so it is set by the time this runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakOut2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakOut2);
                }
            }
        });

        ImageView ButtonPause = (ImageView) findViewById(R.id.pausa);
        ButtonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speakOut2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakOut2);
                }
                // Only the flag is set; the timer stops on its next tick, leaving timeRemaining at
                // the last value shown.
                isPaused = true;
            }
        });

        ImageView ButtonLeft = (ImageView) findViewById(R.id.left);
        ButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the running timer cancels itself on its next tick instead
                // of continuing while this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakOut2 = getResources().getString(R.string.pausa);
                    String speakOut1 = ejercicioName;
                    // The pause cue and the exercise name are joined without a separator into one
                    // utterance.
                    ttsManager.initQueue(speakOut2 + speakOut1);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so back from the pause
                // screen does not return here.
                finish();
            }
        });

        ImageView ButtonRight = (ImageView) findViewById(R.id.right);
        ButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakOut2 = getResources().getString(R.string.pausa);
                    // Same announcement as onCountdownFinish, since both routes lead to Pause_14.
                    String speakOut1 = ejercicioNext;
                    ttsManager.initQueue(speakOut2 + speakOut1);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ButtonClose = (ImageView) findViewById(R.id.buttonClose);
        ButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself on construction; isPaused stays true if it is dismissed,
                // so the countdown resumes only through the continue icon.
                DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ButtonShare = (ImageView) findViewById(R.id.buttonShare);
        ButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is remaining ms divided by duration * 10, here 350: 35000 ms gives
                    // 100, 17500 ms gives 50, and anything under 350 ms gives 0, so the bar runs
                    // on a 0 to 100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd=new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a new ad after each close keeps one ready for the next exit.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows the visibility lifecycle. A countdown paused by onStop
        // resumes here; one the user paused waits for continue.
        gifImageView.startAnimation();
        // False on the first start after onCreate, because onCreate already started the timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which restarts the timer from timeRemaining and, with
            // voice on, also speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for auto-resume; one paused by the user or
        // cancelled stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to read isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing, and the countdown stays paused unless
        // the user leaves or presses continue.
        DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish; the bar is set to 0 because the last tick may have
     * left a small nonzero value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle and the spoken cue are each on unless turned off in settings, since both
        // reads default to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String speakOut2 = getResources().getString(R.string.pausa);
            String speakOut1 = ejercicioNext;
            ttsManager.initQueue(speakOut2 + speakOut1);
        }

        // A natural end of the exercise leads to the same screen as the forward arrow.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The test device id marks requests made from that one device as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The banner receives the activity's resume, pause and destroy calls so its work follows the
     * screen's lifecycle.
     */
    @Override
    public void onResume() {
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
     * Wraps a dialog that is built and shown entirely in the constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The workout screen is started before this one finishes, and the interstitial
                    // is shown unless the monthly flag is set.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno2.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled so any live timer stops itself on its next
                    // tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Each call builds a fresh request; it runs once from onCreate and again after every
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


}
