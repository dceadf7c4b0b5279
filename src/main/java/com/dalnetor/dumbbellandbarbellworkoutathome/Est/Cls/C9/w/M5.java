/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title and looping
 * GIF, counts down 25 seconds with a progress bar and spoken cues, then moves on to P6; the arrow
 * buttons jump to P5 or P6 early. All timer callbacks and buttons share the isPaused, isCanceled
 * and timeRemaining fields: pausing only sets a flag, and the running timer stops itself on its
 * next tick. Continuing builds a fresh timer from the last saved remaining time. Subscription
 * flags stored in MyPrfDB decide whether the banner loads and whether an interstitial shows on
 * exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.C9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Single-exercise countdown activity; onCreate must finish wiring views and the TTS manager before
 * the first timer starts, because every tick and button handler uses them.
 */
public class M5 extends AppCompatActivity {
    // Subscription preferences
    public final static String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    // AdMob bottom banner and interstitial for non-subscribers
    private AdView mBottomBanner;
    /**
     * Built in onCreate and reloaded after each close, so a loaded ad is usually ready when the
     * exit dialog shows it.
     */
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that should freeze the countdown; the running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so any timer still running stops at its next
     * tick instead of navigating.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time, in milliseconds, seen by an unpaused tick; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Default app preferences, separate from MyPrfDB; they hold the "voz" (spoken cues) and "pito"
     * (whistle) switches, both read with a default of true.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets both the starting timer length and the scale of the
     * progress value.
     */
    private int duration;
    /**
     * Opens the MyPrfDB file that holds the subscription flags, in private mode (0).
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A flag that was never written reads as false, so a user with no stored purchase counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }


    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Texts for this exercise; ejercicioNext is only spoken aloud, while the screen opened next is
     * fixed as P6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo,ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);




        // Exercise data for this screen: its name and description resources, the GIF asset file
        // name, the video identifier handed to the detail screen, and the name of the next
        // exercise.
        ejercicioName = getResources().getString(R.string.est_61);
        ejercicioDesc = getResources().getString(R.string.Desc_est_61);
        ejercicioGif = "est_61.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.est_59);

        // The eight slots ejer8 to ejer15 from the shared layout are hidden on this screen.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


                ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF comes from the app's assets as raw bytes. If opening or reading it throws
        // IOException, the exception is swallowed, the view shows nothing and the rest of the
        // screen still works.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imagen5 = findViewById(R.id.ejer5);
        imagen5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops at its next tick.
        // Because it is already paused when onStop runs, it stays paused on return until the user
        // presses continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 25 seconds, so the first timer runs for 25 * 1000 = 25000 ms.
        duration = Integer.parseInt("25");



        // Hide AdMob banner for subscribers
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner stays hidden if any one of the monthly, six-monthly or yearly flags is true;
        // it is loaded only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // if monthly item is already purchased
            mBottomBanner.setVisibility(View.GONE);
        } else { // monthly item is not purchased yet

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // if 6Monthly item is already purchased
                mBottomBanner.setVisibility(View.GONE);
            } else {

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { // if yearly item is already purchased
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }

            }
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue: clears both flags, cancels any old timer so two never tick at once,
                // then counts down from timeRemaining in 100 ms ticks. Example: pausing at 13400
                // ms gives a new 13400 ms timer, showing 13 and progress 53.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that finds the screen paused or canceled stops this timer,
                            // and timeRemaining keeps the value from the last unpaused tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String cuntinue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cuntinue );
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF, speaks the cue and sets the flag; the timer itself
                // ends on its next tick, at most about 100 ms later.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back arrow: both flags stop the timer, the pausa text plus this exercise's name
                // is spoken, and P5 replaces this screen with no transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa)+ ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forward arrow: same steps as the back arrow, but it speaks the next exercise's
                // name and opens P6, which is also where the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa)+ ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close asks for confirmation in DialogCerrarRutina and pauses the countdown; if
                // the dialog is dismissed, the countdown stays paused until continue is pressed.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing also pauses the countdown, because the chooser takes the user away from
                // the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be assigned before the first timer starts below, because onTick writes
        // to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set but still inside onCreate, so it exists before any
        // click or timer callback can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The shown number is whole seconds left, and progress is millis / (duration * 10) =
        // millis / 250. Example: 25000 ms gives 100, 12500 ms gives 50, and the text at 24900 ms
        // reads 24.
        long totalTime = duration * 1000;
        // First countdown, started automatically when the screen is created; its tick logic
        // matches the one the continue button builds.
        countDownTimer = new CountDownTimer(totalTime, 100) {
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
        // Admob interstitial for non-subscribers
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial; each later load comes from onAdClosed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resuming by clicking continue reuses its whole path: a fresh timer from timeRemaining,
        // the GIF restarted and the spoken continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume, then stopped here right
        // away rather than at the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back press shows the same close dialog as the close button instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero: it sets the bar to 0, optionally whistles and speaks the
     * next exercise's name, then replaces this screen with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa)+ ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /* HTTP calls : load and show banner  ------------------------------*/

    private void setUpBottomBanner() {
        // Builds a banner request that includes the device ID as a test device; the listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /* App lifecycle methods ------------------------------*/
    @Override
    public void onResume() {
        // The banner is paused, resumed and destroyed together with the activity; the null checks
        // keep these calls from failing if the banner was never found.
        super.onResume();
        // Resume AdMob bottom banner
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause AdMob bottom banner
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy AdMob bottom banner
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    /* Display Interstitial ----------------------------------------*/
    private void requestNewInterstitial() {
        // Same request setup as the banner, used for the first load and after each closed
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers create it only
     * for that side effect and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back cancels it, which, like the close icon
            // and continue button, only dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit opens C9Act first, then shows the interstitial only when all three
                    // subscription flags are false.
                    startActivity(new Intent(getApplicationContext(), C9Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // monthly item is already purchased
                    } else { // monthly item is not purchased yet

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // if 6Monthly item is already purchased

                        } else {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { // if yearly item is already purchased
                            } else {
                                // show() is called whether or not an ad has finished loading.
                                mInterstitialAd.show();
                            }

                        }
                    }
                    // The flag stops this activity's countdown at the next tick instead of letting
                    // it run on and move to P6 behind C9Act.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this screen after the dialog so that C9Act stays on top.
                    finish();
                }});
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});

            dialog.show();
        }
    }
}
