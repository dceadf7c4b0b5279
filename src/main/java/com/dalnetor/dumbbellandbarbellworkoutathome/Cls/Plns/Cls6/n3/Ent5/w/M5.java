/*
 * Runs one timed exercise screen: it shows a looping GIF read from assets, counts 45 seconds down
 * on a text label and a progress bar, and then moves on to P6 with an optional whistle and spoken
 * cue. The countDownTimer field holds the running countdown, which shares the isPaused, isCanceled
 * and timeRemaining fields with the button handlers and lifecycle callbacks. Pausing, navigating
 * or closing only set flags, and the live timer cancels itself on its next tick. The continue
 * button replaces the timer with a new one that starts from timeRemaining, and onStop and onStart
 * use that path to pause and resume across visibility changes. Stored subscription flags decide
 * whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate and read later by the click handlers, the speech cues and
     * onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioNext;

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing subscription flag counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes the flag synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds, used both for the first timer's length and as the divisor
     * for the progress value.
     */
    private int duration;
    private TextView textView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it once and
     * then clear the flag.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the animation and sets the pause flag; the running timer cancels
                // itself on its next tick.
                gifImageView.stopAnimation(); isPaused = true;
                final DialogInfoClases6Nivel3Entreno5 cdd = new DialogInfoClases6Nivel3Entreno5(M5.this);
            }
        });

        ejercicioName=getResources().getString(R.string.z38);
        ejercicioDesc=getResources().getString(R.string.Desc_z38);
        ejercicioGif="z38.gif";
        ejercicioVideo="8XToAM3I8YE";
        ejercicioNext=getResources().getString(R.string.z73);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            InputStream inputStreamGIF = getAssets().open(ejercicioGif);
            byte[] bytesGIF = IOUtils.toByteArray(inputStreamGIF);
            gifImageView.setBytes(bytesGIF);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Local copies that the info click handler below captures.
        String Name=ejercicioName;
        String Desc=ejercicioDesc;
        String gif=ejercicioGif;
        String video=ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); isPaused = true;
                Intent v5 = new Intent(M5.this, DetailActCls.class);

                v5.putExtra("titulo",Name);
                v5.putExtra("desc",Desc);
                v5.putExtra("gif",gif);
                v5.putExtra("video",video);

                startActivity(v5);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is stored as true the banner is hidden; any other case loads it
        // through setUpBottomBanner.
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

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags is required before the new timer starts, because its onTick
                // cancels the timer while either flag is set.
                gifImageView.startAnimation(); isPaused = false; isCanceled = false;

                // The previous timer is cancelled first so that two timers never write
                // timeRemaining and the progress bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded tick rather than from the full duration; if no
                // tick has been recorded yet, timeRemaining is still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // For example, with duration 45 and 22500 ms left, 22500 / 450 gives
                            // 50, half of the full value of 100 that 45000 ms gives.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice preference is read from the default preferences and counts as on when
                // it has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                // Sets only the flag, so the timer keeps going until its next tick sees the flag
                // and cancels itself; timeRemaining then keeps the value from the last tick before
                // the pause.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop does not
                // arrange a resume for this finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken cue names the current exercise, while the right button and
                    // onCountdownFinish name the next one.
                    String speech = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent z = new Intent(M5.this, P5.class);
                startActivity(z);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(speech);
                }
                Intent z = new Intent(M5.this, P6.class);
                startActivity(z);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once; the countdown stays paused until the
                // continue button is pressed, even if the dialog is dismissed.
                final DialogCerrarRutina cdd = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation(); isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent,"Share with"));
            }
        });
    
        // Found after the timers' handlers are set up but before the first timer starts, since
        // onTick writes to it.
        progressBar = findViewById(R.id.progressBar);
        // The rotation makes the bar shrink from the opposite end as the remaining time falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before any handler can be clicked, since the continue, pause, left and right
        // handlers and onCountdownFinish all call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds becomes 45000 ms, the length of the first countdown.
        long durationMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long l) {
                // Paused or cancelled timers end themselves here, so the flag handlers never need
                // a reference to the timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // remaining time as a percentage of the exercise duration
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is shown only from the close dialog's exit button; it is loaded here
        // and loaded again after each close so an ad can be ready the next time.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, whether or not the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears the flags, restarts the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one already paused or
        // cancelled stays as it is after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Shows the close dialog instead of leaving, and pauses the countdown.
        final DialogCerrarRutina cdd = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation(); isPaused = true;
    }

    /**
     * Confirmation dialog that the constructor builds and shows; both the close icon and the
     * continue button only dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes this activity and the ones below it in the task before opening
                    // Clase6Nivel3Entreno5.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        // Shown only when the monthly subscription flag is false.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so any tick that still arrives stops the
                    // timer.
                    isCanceled = true;
            }});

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
     * Called when the countdown reaches its end: resets the bar, plays the whistle and speaks the
     * next exercise name when those preferences are on (both default to on), then opens P6 and
     * finishes this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(speech);
        }

        startActivity(new Intent(M5.this, P6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; called
     * only when the monthly flag is not set.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner is assigned in onCreate before the activity resumes, and the null checks here
        // and below only guard that field.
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
     * Requests a new interstitial with the same test device setting; called once from onCreate and
     * again each time an ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
