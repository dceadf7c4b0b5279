/*
 * Runs one timed exercise screen: it plays an exercise GIF from the assets, counts down 35 seconds
 * with a timer label and progress bar, then opens a pause screen when time runs out or the user
 * skips. Click handlers, lifecycle methods and the CountDownTimer share the isPaused and
 * isCanceled flags. Any handler that sets one makes the running timer cancel itself on its next
 * tick, and the play button builds a new timer from timeRemaining. Subscription booleans in a
 * named preference file decide whether ads show, while the default preferences hold the "voz" and
 * "pito" switches for speech and whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags are read from a file private to
     * the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key yields false, so a device with no saved purchase is treated as not subscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemValue) {
        return getPreferenceObject().getBoolean(itemValue, false);
    }

    /**
     * commit() writes synchronously, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean isPurchased) {
        getPreferenceEditObject().putBoolean(itemKey, isPurchased).commit();
    }

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran while neither flag was set; the play
     * button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can restart it once.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = getResources().getString(R.string.man_m3_1);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        byte[] bytes;
        // If the GIF asset cannot be opened or read, the exception is ignored and the screen runs
        // without animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            // Set the GIF data into gifImageView
            gifImageView.setBytes(bytes);
            // Start the animation
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the detail listener below capture the exercise data for the intent
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView equipment = (ImageView) findViewById(R.id.ejer3);
        equipment.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //stop gif when detail opens
                gifImageView.stopAnimation();
                // The countdown cancels itself on its next tick. On return, onStop has already
                // seen isPaused set, so resumeOnStart stays false and only the GIF restarts; the
                // timer waits for the play button.
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Length of the exercise in seconds; it sets the first timer's length and the divisor for
        // the progress value.
        duration = Integer.parseInt("35");

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //stop gif when detail opens
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoWeider(MainActivity3.this);

            }
        });

        // Bottom Banner initialize and set ad load Requests
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result: when it is true, the nested checks just set
        // the same GONE state again, and when it is false, the banner loads.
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

        //play gif and resume the countdown
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming from the last recorded tick keeps the countdown where the pause left
                // it, to within the 100 ms tick interval.
                long i = timeRemaining ;

                // restart the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once and
                    // both calling onCountdownFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(i, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){

                            textView.setText("" + ((millisUntilFinished) / 1000));

                            // Same scale as the first timer: at 17500 ms left, 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                // Speech defaults to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String ContinueText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ContinueText);
                }

            }
        });

        //stop gif when pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String PauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(PauseText);
                }

                isPaused = true;
            }
        });

        ImageView dialogBTNLeft = (ImageView) findViewById(R.id.left);
        dialogBTNLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the countdown before finish(), so it cannot reach
                // onFinish and open a second pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaTTS = getResources().getString(R.string.pausa);
                    String ejercicioNaMe = ejercicioName;
                    // The spoken cue uses the current exercise name, while the right button and a
                    // natural finish use ejercicioNext.
                    ttsManager.initQueue(pausaTTS + ejercicioNaMe);
                }

                // The left button leads to Pause_3, while the right button and the end of the
                // countdown both lead to Pause_4.
                Intent samsungPago = new Intent(MainActivity3.this, Pause_3.class);
                MainActivity3.this.startActivity(samsungPago);
                // Passing 0, 0 turns off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView dialogBTNRight = (ImageView) findViewById(R.id.right);
        dialogBTNRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaTTS = getResources().getString(R.string.pausa);
                    String ejercicioNaMe = ejercicioNext;
                    ttsManager.initQueue(pausaTTS + ejercicioNaMe);
                }

                Intent samsungPago = new Intent(MainActivity3.this, Pause_4.class);
                MainActivity3.this.startActivity(samsungPago);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView dialogBTNClose = (ImageView) findViewById(R.id.buttonClose);
        dialogBTNClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor, so nothing needs to be
                // kept.
                new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String PLAY_URL = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, PLAY_URL);
                MainActivity3.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it fills from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The listeners above only fire after onCreate returns, so ttsManager is set by the time
        // any of them uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, ticking every 100 ms.
        final long i = duration * 1000 ;

        //start the exercise countdown
        countDownTimer = new CountDownTimer(i,100) {

            public void onTick(long millisUntilFinished) {

                // Every pause, dialog or exit sets one of these flags, and this timer cancels
                // itself on the next tick.
                if( !isPaused && !isCanceled ){

                    // Integer division truncates, so 34999 ms left displays as 34.
                    textView.setText("" + ((millisUntilFinished) / 1000));

                    // With duration 35 the divisor is 350, so the progress value runs from 35000 /
                    // 350 = 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {

                onCountdownFinish();

            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so a loaded ad is usually ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial once this one is closed
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate, which has already started the GIF, and again each
        // time the screen returns to the foreground.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a play click reuses its logic: it clears both flags and builds a timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was really running is marked for resumption. A user pause or
        // cancel stays in effect after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops ticks while the screen is hidden; timeRemaining keeps the
            // value from the last tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // Back does not leave directly. It opens the confirmation dialog and pauses. Choosing
        // continue only closes the dialog, so the countdown stays stopped until play is pressed.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or an outside touch, with the same
            // effect as the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The application context starts the routine list screen; this activity then
                    // finishes itself below.
                    Intent y = new Intent(getApplicationContext(), Clase11ActivityEntreno4.class);
                    startActivity(y);

                    // Show the interstitial to non-subscribers
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {


                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {


                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps the paused timer stopped while the activity finishes, and
                    // stops onStop from scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * Called from either timer's onFinish. It zeroes the bar, plays the whistle and speaks the cue
     * when enabled, then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {



        progressBar.setProgress(0);

        // The whistle defaults to on when the "pito" preference has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausaTTS = getResources().getString(R.string.pausa);
            String ejercicioNaMe = ejercicioNext;
            ttsManager.initQueue(pausaTTS + ejercicioNaMe);
        }

        Intent samsungPago = new Intent(MainActivity3.this, Pause_4.class);
        MainActivity3.this.startActivity(samsungPago);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads the bottom banner for non-subscribers only. The request registers DEVICE_ID as a test
     * device, and the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest;

        adRequest = new AdRequest.Builder()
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

        //  Get Banner view and resume
        if (mBottomBanner != null) {
            // Banner ads are paused, resumed and destroyed along with the activity. The null
            // checks guard against a layout without the banner view.
            mBottomBanner.resume();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }

    // Request interstitial
    private void requestNewInterstitial() {

        // Uses the same test-device request as the banner. It runs once from onCreate and again
        // after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
}
