/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and gif, counts down 35
 * seconds on a text view and progress bar, and when time runs out plays a whistle, speaks the next
 * exercise and moves on to P10. The isPaused and isCanceled flags are shared by all click
 * handlers, lifecycle callbacks and the timer's onTick, which cancels itself once either is set.
 * timeRemaining keeps the last tick's value so continue can build a new timer from it. Ads show
 * unless the SubsActivity.monthlyId flag in MyPrfDB is true, and speech and whistle follow the voz
 * and pito preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    /**
     * Name of the private preference store that holds the subscription flags; it is separate from
     * the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    //variables for countdownTimer
    private int duration;
    /**
     * Controls that interrupt the countdown only set this flag; the running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Also set when the screen is left through left, right or exit, so a pending tick cancels
     * instead of updating the views of a finishing activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; continue restarts from this value. It stays 0 until
     * the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the timer was running, so onStart resumes only countdowns the
     * user had not paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Filled in onCreate; ejercicioName and ejercicioNext are also passed to ttsManager by the
     * navigation handlers and onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and both helpers open the store through the application
     * context, so reads and writes reach the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses both gif and countdown, and nothing here resumes them, so the
        // user restarts with the continue button.
        ImageView buttonInfo = this.findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(M9.this);
            }
        });
        // Strings for this exercise and the one after it; the gif name is an asset path, read
        // below and also sent to DetailActCls.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z38);
        ImageView imageView_01 = (ImageView) this.findViewById(R.id.image);
        imageView_01.setImageResource(R.drawable.clases_06);
        TextView title = (TextView) this.findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes a byte array, so the whole asset is read into memory before the
        // animation starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // These final copies fix the values that the info listener sends to DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linfo = (LinearLayout) findViewById(R.id.info);
        // Pauses, then opens DetailActCls with the title, description, gif asset name and video id
        // as extras keyed titulo, desc, gif and video.
        linfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The default preferences hold the voz and pito settings, which gate the ttsManager calls
        // and the whistle; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M9.this);

        // Exercise length in seconds. It sets both the first timer's length (35000 ms) and the
        // progress divisor in onTick.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here: when it is true the banner is hidden, otherwise
        // setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        // Continue resumes by replacing the timer with a new one that starts from timeRemaining
        // and uses the same tick logic as the first timer in onCreate.
        final ImageView buttonContinue = this.findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long i = timeRemaining;
                // The old timer is cancelled first, so two timers never tick together and both
                // reach onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(i, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int millisUnitFinishedToSeconds = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(millisUnitFinishedToSeconds);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate, but this listener runs only on a click,
                // after onCreate has finished.
                if (sharedPref.getBoolean("voz",true)){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });
        // Pause stops the gif and raises isPaused; the timer cancels on its next tick, and
        // timeRemaining keeps the value from the tick before.
        final ImageView buttonPause = this.findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });
        // Left and right both flag the timer as canceled and pass pausa plus an exercise name to
        // ttsManager (the current one on left, the next one on right). They then replace this
        // activity with P9 or P10 with no transition animation.
        final ImageView buttonLeft = this.findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String proximo = ejercicioName;
                    ttsManager.initQueue(pausa+proximo);
                }
                Intent intentLeft = new Intent(M9.this, P9.class);
                startActivity(intentLeft);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView buttonRight = this.findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String proximo = ejercicioNext;
                    ttsManager.initQueue(pausa+proximo);
                }
                Intent intentRight = new Intent(M9.this, P10.class);
                startActivity(intentRight);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Close and back both pause and open the confirmation dialog; the countdown restarts only
        // when continue is pressed afterwards.
        final ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cCerrarRutina = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Sharing pauses the workout and opens a chooser for a plain-text share of the app's store
        // page.
        final ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Rotating the bar 180 degrees mirrors it, so it drains toward the opposite side as
        // progress falls.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // ttsManager must exist before any handler or onCountdownFinish uses it; init receives
        // this activity as its context.
        ttsManager = new TTSManager();
        ttsManager.init(M9.this);

        // First run: 35 seconds becomes 35000 ms with a 100 ms tick interval. This timer ends in
        // onCountdownFinish unless a flag cancels it first.
        long i = duration * 1000;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(i, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 35 the divisor is 350, so 35000 ms left gives 100 and 17500 ms
                    // gives 50, counting down toward 0. The text shows whole seconds by integer
                    // division: 34999 ms shows 34.
                    int millisUnitFinishedToSeconds = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(millisUnitFinishedToSeconds);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is created and loaded up front so the exit button can show it; the
        // listener loads a new one after each close.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Set the AdListener.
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
     * The gif restarts on every start. When onStop paused a running timer, a simulated continue
     * click resumes it from timeRemaining, spoken cue included.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a countdown the user paused or canceled
        // stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave the screen; it pauses and opens DialogCerrarRutina instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //inform user and redirect to next activity
    private void onCountdownFinish() {
        // Runs when the timer reaches zero. It clears the bar, plays the whistle if pito is on,
        // passes pausa plus the next exercise name to ttsManager if voz is on, then moves to P10
        // the same way the right button does.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            String pausa = getResources().getString(R.string.pausa);
            String proximo = ejercicioNext;
            ttsManager.initQueue(pausa+proximo);
        }
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the dialog, so callers only create an instance. The close
     * and continue buttons just dismiss it and leave the workout paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button exitButton = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continueButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the workout screen and finishes this activity at the end. isCanceled
                    // stops the timer.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
                    // The interstitial shows only when the monthlyId flag is false, the same rule
                    // that decides the banner in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish, so any pending tick cancels instead of
                    // advancing the workout.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Show dialog
            dialog.show();
        }
    }


    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner.
     */
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
     * These lifecycle methods pass resume, pause and destroy on to the banner, so its ad follows
     * the activity's foreground state.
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
     * Loads a fresh interstitial using the same test-device request as the banner; it runs once in
     * onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

    /**
     * Test-device identifier passed to both ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}
