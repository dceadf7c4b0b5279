/*
 * Runs one timed exercise screen: it shows the exercise title and looping animation, counts down
 * 35 seconds with a progress bar and spoken cues, and then opens the next pause screen. Pausing
 * and resuming share the isPaused, isCanceled and timeRemaining fields. Each timer checks the two
 * flags on every tick and cancels itself once either is set. Resuming always builds a new timer
 * from the stored remaining time. Subscription flags in a private preference file decide whether
 * the banner and the exit interstitial ad are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The screen keeps one live CountDownTimer at a time. Every control that leaves or interrupts the
 * exercise sets isPaused, and those that leave also set isCanceled, before doing anything else.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the click listeners are attached. That is safe
     * because the listeners only run after onCreate returns.
     */
    private TTSManager ttsManager = null;

    //initializing the progressbar and textview which will show the timer
    private ProgressBar progressBar;
    private TextView textView;

    //current state of the app
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; continuar restarts from
     * this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it by simulating a tap
     * on continuar. A countdown the user paused by hand stays paused after the app returns to the
     * foreground.
     */
    private boolean resumeOnStart = false;

    /**
     * Length of the exercise in whole seconds. The tick math also uses it to scale milliseconds to
     * a 0–100 progress value.
     */
    private int duration;

    // Create the InterstitialAd and set it up
    private InterstitialAd mInterstitialAd;

    // Initialize a banner ad to be displayed on the bottom of the screen
    private AdView mBottomBanner;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //Reference to the currently displayed GifImageView
    private GifImageView gifImageView;

    /**
     * Default preferences, separate from PREF_FILE. They hold the "voz" (spoken cues) and "pito"
     * (whistle) switches, and both switches count as on when missing.
     */
    private SharedPreferences sharedPref;

    /**
     * Opened with mode 0, which is Context.MODE_PRIVATE. It stores one boolean per subscription
     * item ID.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an item never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemID, false);
    }

    /**
     * commit() writes synchronously on the calling thread, so the value is on disk before this
     * method returns.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean isSubscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemID, isSubscribed).commit();
    }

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

        ImageView image =

                findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        TextView titulo = (TextView)  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The animation is read in full from the app's assets as a byte array. If the asset cannot
        // be opened, the exception is swallowed and the view stays without animation while the
        // rest of the screen works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Final copies, so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView herramienta = (ImageView) findViewById(R.id.ejer3);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, resumeOnStart is not set, and the user must tap continuar after returning.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 35 seconds, which gives a timer of 35 × 1000 = 35000 ms.
        String tiempoTraining = "35";
        duration = Integer.parseInt(tiempoTraining);

        ImageView infoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity3.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner: when it is true the banner is hidden whatever
        // the nested checks return, and when it is false the banner is loaded.
        boolean test = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (test){
            mBottomBanner.setVisibility(View.GONE);
            boolean test1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (test1){
                mBottomBanner.setVisibility(View.GONE);
                boolean test2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (test2){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisuntil = timeRemaining;
                // A fresh timer is built on each resume, after the old one is cancelled. It
                // counts down from whatever the last running tick stored.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. The body matches the initial timer in onCreate, so any
                // change to the tick logic has to be made in both places.
                countDownTimer = new CountDownTimer(millisuntil, 100) {
                    @Override
                    public void onTick(long millisuntaillFinished) {

                        // Progress is the remaining ms divided by duration × 10. With duration 35
                        // that is 35000 / 350 = 100 at the start and 17500 / 350 = 50 halfway. A
                        // paused or cancelled timer cancels itself on its next tick, within about
                        // 100 ms.
                        if (!isPaused && !isCanceled) {

                            //showing the remaining seconds
                            textView.setText(String.valueOf(millisuntaillFinished / 1000));

                            //calculating the current progress
                            int per = (int) (millisuntaillFinished / (duration * 10));

                            //updating the progress bar
                            progressBar.setProgress(per);

                            timeRemaining = millisuntaillFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speaks a resume cue only when the "voz" setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title);
                }
            }
        });


        //initializing pausa button
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag. The running timer notices it on its next tick and cancels
        // itself, leaving timeRemaining at the last value shown.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title);
                }
                isPaused = true;
            }
        });

        //initializing left button
        ImageView left = findViewById(R.id.left);
        // Goes back to the Pause_3 screen. Both flags are set first so the old timer cannot fire
        // onCountdownFinish after the jump. finish() removes this screen from the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getString(R.string.pausa);
                    String title = pause + ejercicioName;
                    ttsManager.initQueue(title);
                }
                final Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //initializing right button
        ImageView right = findViewById(R.id.right);
        // Skips ahead to Pause_4, the same screen that the normal end of the countdown opens.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause1 = getString(R.string.pausa);
                    String title = pause1 + ejercicioNext;
                    ttsManager.initQueue(title);
                }
                final Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //initializing close button
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is shown by its constructor. Closing it without choosing to exit leaves
        // isPaused true, so the countdown stays stopped until continuar is tapped.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // displays a custom dialog with two options
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //initializing share button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the exercise and offers the store listing as plain text through the system
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //connecting progressbar and textview
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar half a turn, so it fills from the opposite end as the remaining time
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeInMillis = duration * 1000;

        // The first timer, started as soon as the screen is created. It runs from the full 35000
        // ms, while later timers run from timeRemaining.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisuntaillFinished) {

                if(!isPaused && !isCanceled) {

                    //showing the remaining seconds
                    textView.setText(String.valueOf(millisuntaillFinished / 1000));

                    //calculating the current progress
                    int per = (int)(millisuntaillFinished / (duration * 10));

                    //updating the progress bar
                    progressBar.setProgress(per);

                    timeRemaining = millisuntaillFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        //Start the countdown!
        countDownTimer.start();



        // Built with the application context. The interstitial is shown only from the exit dialog,
        // and only for users without the monthly subscription flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After an ad is closed, another one is requested so a loaded ad is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }

    /**
     * Runs after onCreate as well. On that first call resumeOnStart is still false, so only the
     * animation starts.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the simulated tap, so the resume runs once per return to the
        // foreground.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Cancels only a running countdown. The timer is cancelled here directly instead of waiting
     * for a tick, because ticks may not arrive while the screen is stopped.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave right away. It opens the same exit dialog as the close button and pauses
     * the exercise.
     */
    @Override
    public void onBackPressed() {
        // displays a custom dialog with two options
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from whichever timer reaches zero. It resets the bar, plays the whistle and the
     * spoken cue if their settings allow, then opens Pause_4 with no transition animation and
     * closes this screen.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            final String pause2 = getString(R.string.pausa);
            String title = pause2 + ejercicioNext;
            ttsManager.initQueue(title);
        }
        final Intent i = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Only called when the monthly subscription flag is false. Requests are built with the
     * DEVICE_ID test-device registration.
     */
    private void setUpBottomBanner() {
        // Look for your test device ID from the logcat output
        // and register it as a test device
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Optional Listen for any events on the bottom banner
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed
            }
        });
    }

    /**
     * Banner lifecycle calls follow the activity lifecycle. The null checks cover the case where
     * the view was never found.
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
     * Loads a fresh interstitial into the single mInterstitialAd instance. Called once from
     * onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Inner class, so its listeners can reach the activity's fields, preferences and finish().
     */
    private class DialogCerrarRutina {

        /**
         * Builds a title-less dialog with a transparent window background and shows it. Tapping
         * outside or pressing back dismisses it like the close and continue buttons do.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //if decline button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Close dialog
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the level screen; the dialog is dismissed and this activity
                    // finished below. Setting isCanceled stops the countdown so onCountdownFinish
                    // cannot start Pause_4 on top.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));
                    // With the monthly flag true no interstitial is shown, whatever the nested
                    // checks return. With it false, the ad is shown over the level screen that was
                    // just started.
                    boolean test = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (test){
                        boolean test1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (test1){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismisses the dialog without restarting the timer or the animation, which stay
            // stopped until continuar is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Close dialog
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
