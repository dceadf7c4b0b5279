/*
 * Runs one timed step of a fixed exercise routine: it shows the exercise title and an animated
 * asset image, counts down 35 seconds on a text label and a progress bar, and then opens the next
 * pause screen. The pause, continue, back, next, close and info controls all steer one shared
 * countdown through the isPaused, isCanceled and timeRemaining fields. A paused countdown cannot
 * be restarted; continuing builds a new timer from the saved remaining time. Subscription flags in
 * a private preference file decide whether banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Created near the end of onCreate; every click handler that speaks uses it, and those can
     * only run after onCreate has returned.
     */
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken after the "pausa" string when moving forward, from the right arrow or when the
     * countdown ends.
     */
    String ejercicioNext;

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; the progress and millisecond math in both timers depends on it.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Added as a test device to both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    /**
     * Checked on each timer tick; setting it makes the running timer cancel itself on its next
     * tick rather than right away.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so ticks stop and onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a live tick, in milliseconds; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just what was
     * interrupted and not a countdown the user had paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Holds the subscription flags, separate from the default preferences that hold the voice and
     * whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Reports false for any key that has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        return getPreferenceObject().getBoolean(KEY, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        ejercicioNext = getResources().getString(R.string.man_m6_3);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // If the asset cannot be opened, the IOException is swallowed; the image stays blank and
        // setup goes on.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(MainActivity13.this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageView0= (ImageView) findViewById(R.id.ejer13);
        imageView0.setImageResource(R.drawable.ic_tool_8);

        LinearLayout InfoClic = (LinearLayout) findViewById(R.id.info);

        // Opening details pauses the countdown, and the timer cancels on its next tick; the user
        // has to press continue on return.
        InfoClic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches, both
        // treated as on when unset.
        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog object shows it; no reference is kept.
                DialogInfoClase9Entreno4 dialog = new DialogInfoClase9Entreno4(MainActivity13.this); }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The outcome depends only on the monthly flag: when it is true the banner is hidden,
        // whatever the nested checks find, and when it is false an ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        }

        else {

            setUpBottomBanner();

        }


        // Resumes by building a fresh timer, because the paused one has already cancelled itself.
        ImageView Continuar= (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Stops any timer still running so two timers never tick against the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if((isPaused == false) && (isCanceled == false)){

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same math as the first timer: with duration 35, 17,500 ms left gives
                            // 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }

                        else{
                            // A tick after pause or cancel stops this timer and leaves
                            // timeRemaining at the last live value.
                            cancel();
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();

                    }

                }.start();

                if(sharedPref.getBoolean("voz", true)) {
                    final String something = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(something);
                }
            }
        });

        ImageView Pause= (ImageView) findViewById(R.id.pausa);
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    final String something = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(something);
                }
                // The countdown stops on the next tick, within about 100 ms.
                isPaused = true;
            }
        });

        // Left arrow goes back to the earlier pause screen; both flags are set so no late tick or
        // onStop resume acts on this finishing activity.
        ImageView Anterior= (ImageView) findViewById(R.id.left);
        Anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    final String something = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(something + ejercicioName);
                }

                Intent localIntent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(localIntent);
                // Zero animations, so the switch to the pause screen happens without a transition.
                overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack, so back from the next screen
                // does not return here.
                finish();

            }
        });

        // Right arrow skips forward to the same screen the countdown opens when it ends.
        ImageView Siguiente= (ImageView) findViewById(R.id.right);
        Siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    final String something = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(something + ejercicioNext);
                }

                Intent localIntent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(localIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Closing pauses first, so the countdown stays stopped while the confirmation dialog is
        // open.
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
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

        // Bound after the timer handlers are set up; none of them can tick before onCreate
        // returns.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, the bar drains from the other end as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize text to speech engine
        ttsManager = new TTSManager(); // Instantiate ttsManager
        ttsManager.init(MainActivity13.this);

        // Convert duration to millisecond
        long durationInMIlliSecond = duration * 1000;
        // First run of the countdown, with 100 ms ticks. Text shows whole seconds by integer
        // division (12,900 ms shows "12"), and progress runs from 100 at 35,000 ms down toward 0.
        countDownTimer = new CountDownTimer(durationInMIlliSecond, 100) {

            public void onTick(long millisUntilFinished) {

                if((isPaused == false) && (isCanceled == false)){

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }

                else{
                    cancel();
                }
            }

            public void onFinish() {

                onCountdownFinish();

            }

        }.start();

        // Initialize a new interstitial ad object
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // When an interstitial is closed another one is requested, so one is loading for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load a new ad.
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial now so it may be ready by the time the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        // Simulates the continue button, which restarts the timer from timeRemaining and speaks
        // its cue if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user paused or left keeps its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // stop animation when leaving the app
    }

    /**
     * Back does not leave at once; it opens the same exit confirmation as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from the timer's onFinish; it sets the bar to 0, plays the optional whistle and spoken
     * cue, then replaces this screen with the next pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {

            final String something = getResources().getString(R.string.pausa);
            ttsManager.initQueue(something + ejercicioNext);

        }

        startActivity(new Intent(MainActivity13.this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The test-device entry is the only option set on the request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

        // The null check covers a lifecycle call that arrives before onCreate has bound the
        // banner.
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
     * Showing is the constructor's only effect, so callers just write new DialogCerrarRutina(...)
     * and drop the result.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so outside taps or back dismiss it; like the dismiss buttons, this
            // leaves the countdown paused until the user presses continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit opens the routine screen and ends this step.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno4.class));

                    // Only the monthly flag decides: when it is false the interstitial is shown,
                    // and when it is true nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Cancelled before finishing, so a late tick cannot run onCountdownFinish and
                    // open the pause screen.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the continue button is
            // pressed.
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
     * Called at startup and after each interstitial closes.
     */
    private void requestNewInterstitial() {
        // Construct a request for an interstitial ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // start loading the ad
        mInterstitialAd.loadAd(adRequest);
    }
}
