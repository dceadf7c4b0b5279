/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF loaded
 * from assets, and a countdown with a progress bar, then moves to a pause screen when time runs
 * out or the user skips. Pausing does not stop the CountDownTimer directly: isPaused or isCanceled
 * is set, and the next tick sees the flag and cancels the timer. timeRemaining keeps the last
 * ticked value, so the continue button, or onStart after a stop during a running count, can start
 * a fresh timer from it. Voice cues and the whistle depend on the "voz" and "pito" preferences,
 * and ads appear only when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Length of the exercise in whole seconds; it sets the first timer's length and the divisor of
     * the progress formula.
     */
    private int duration;
    /**
     * Set by every control that halts the count; onTick checks it and cancels its own timer, so
     * the count stops at the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good; unlike isPaused it also keeps onStop from
     * arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running count, and cleared by onStart when it resumes
     * that count.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(final String key) {
        // A key that was never saved reads as false, so it counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(final String key, final boolean isSubscribed) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // ejercicioNext comes from the same resource as the name, so the "next" announcements
        // speak this exercise's own name.
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = getResources().getString(R.string.man_m3_1);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The GIF is read whole from assets into bytes; if the asset can't be opened, the view
            // gets no image and setup carries on.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Local final copies of the exercise fields, which the info listener puts into the detail
        // screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen stops the count at its next tick;
                // onStop then finds it paused and sets no resume, so the user presses continue on
                // return.
                isPaused = true;
                Intent detailsActivity = new Intent(MainActivity3.this, DetailActCls.class);
                detailsActivity.putExtra("titulo", titu);
                detailsActivity.putExtra("desc",des);
                detailsActivity.putExtra("gif", g);
                detailsActivity.putExtra("video", v);

                startActivity(detailsActivity);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationParam = "35";

        // Parses the fixed "35", giving a 35-second exercise.
        duration = Integer.parseInt(durationParam);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity3.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // *** Check if Subscription activate
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels any old timer so two can't tick at once, then starts a new one
                // from timeRemaining with the same tick logic as the first timer.
                long millisUntilFinished = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;}else{
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String saluda = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(saluda);
                }
        }
        });

    ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            //voz
            if (sharedPref.getBoolean("voz", true)) {
                String saluda = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(saluda);
            }
            // Only the flag is set; the timer cancels itself on its next tick, and timeRemaining
            // keeps the value that continue will resume from.
            isPaused = true;
        }
    });

    ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Both flags stop the timer at its next tick and keep onStop from arranging a resume,
        // since finish follows.
        isPaused = true;
        isCanceled = true;
        //voz
        if (sharedPref.getBoolean("voz", true)) {
            String saluda = getResources().getString(R.string.pausa);
            String saluda1 = ejercicioName;
            ttsManager.initQueue(saluda + saluda1);
        }
        // Skipping left leads to Pause_3, while skipping right or a finished count leads to
        // Pause_4.
        Intent intent = new Intent(MainActivity3.this, Pause_3.class);
        startActivity(intent);
        // A transition of 0, 0 swaps screens without animation.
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
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String saluda = getResources().getString(R.string.pausa);
                    String saluda4 = ejercicioNext;
                    ttsManager.initQueue(saluda + saluda4);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The dialog shows itself from its constructor; the pause set here lasts even if
                // the user dismisses the dialog, until the continue button is pressed.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's fill is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Created before the first timer starts, so every listener and the finish handler can use
        // it.
        ttsManager.init(this);


        // Counts down duration * 1000 ms, 35000 ms here, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time of a full count to 0 to 100. With duration 35 the
                    // divisor is 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives 0. The
                    // text shows whole seconds rounded down, so 34999 ms reads 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // When paused or canceled, the tick cancels its own timer and leaves
                    // timeRemaining at the previous tick's value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // The interstitial is loaded during setup, so it may be ready by the time the user leaves
        // through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed ad triggers a request for the next one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();
    }


    /**
     * Builds and shows the leave-workout confirmation from its constructor; callers keep no
     * reference to the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            {
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
                ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing or continuing only dismisses the dialog; the count stays paused
                        // until the activity's continue button.
                        dialog.dismiss();
                    }
                });

                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving opens the workout activity, shows the interstitial only when no
                        // subscription flag is set, then finishes this screen.
                        startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno3.class));
                        // If Subscription active, Hide Interstitial Ads.
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            //*** Don't show Interstitial ad.
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                //*** Don't show Interstitial ad.
                            } else {
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                    //*** Don't show Interstitial ad.
                                } else {
                                    mInterstitialAd.show();
                                }
                            }
                        }

                        // isCanceled makes onStop skip its resume bookkeeping as this activity
                        // ends.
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // resumeOnStart is true only after onStop halted a running count. Clicking continue
        // restarts the count from timeRemaining, resumes the GIF and replays the continue voice
        // cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resume; a count the user had paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once here rather than left to its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog instead of leaving directly, and pauses the count
        // while it is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when either timer reaches zero. It clears the bar, plays the whistle and speaks the
     * next exercise if enabled, then opens Pause_4 without animation and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //voz
        if (sharedPref.getBoolean("voz", true)) {
            String saluda = getResources().getString(R.string.pausa);
            String saluda1 = ejercicioNext;
            ttsManager.initQueue(saluda + saluda1);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // ***************
    // ******* Banner AD
    // ***************
    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with DEVICE_ID as test requests; the
        // interstitial request does the same.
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

        // Banner lifecycle calls follow the activity's, so the ad pauses, resumes and is freed
        // along with the screen.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called once at the end of onCreate and again after each closed interstitial.
        mInterstitialAd.loadAd(adRequest);
    }
}
