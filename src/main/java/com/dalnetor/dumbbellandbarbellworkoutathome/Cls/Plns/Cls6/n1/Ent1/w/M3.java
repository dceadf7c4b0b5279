/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, and starts a 35-second countdown that drives a text label and a
 * progress bar. Play, pause and skip buttons work through the shared isPaused, isCanceled and
 * timeRemaining fields: pausing only sets a flag, and the running timer cancels itself on its next
 * tick. When the countdown ends or the user skips, the screen optionally speaks a cue, opens the
 * neighbouring exercise and finishes itself. Banner and interstitial ads load unless a stored
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise; P3 is the step before it and P4 the step after it, both reached
 * without a transition animation.
 */
public class M3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; also the divisor base for the progress value in onTick.
     */
    private int duration;
    /**
     * Set by every control that halts the workout; a running CountDownTimer checks it on each tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (skip or exit), so no tick writes to views after
     * navigation starts.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the play button restarts a new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it; a workout the user had
     * paused stays paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default shared preferences holding the "voz" (spoken cues) and "pito" (whistle) settings,
     * both read with a default of true.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken before P4 opens.
     */
    String ejercicioNext;

    /**
     * Subscription flags live in the separate PREF_FILE store, not in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId){
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }

    /**
     * commit writes synchronously; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value){
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    // ADS
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView get_help = findViewById(R.id.buttonInfoClases);
        // Freezes the animation and flags a pause before opening the info dialog; the timer stops
        // on its next tick.
        get_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno1(M3.this);
            }
        });

        // Exercise content is fixed here; the same four values are forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        ejercicioNext = getResources().getString(R.string.z01);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView  = (GifImageView)findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; if opening fails, the exception is ignored and
        // the view stays without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String get_title_intent = ejercicioName;
        final String get_desc_intent = ejercicioDesc;
        final String get_gif_intent = ejercicioGif;
        final String get_video_intent = ejercicioVideo;

        ImageView imagen = (ImageView)findViewById(R.id.ejer3);
        imagen.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detail_ejer = (LinearLayout) findViewById(R.id.info);
        // Pauses the workout and opens the detail screen with the extras "titulo", "desc", "gif"
        // and "video"; returning does not restart the timer.
        detail_ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail_intent = new Intent(M3.this, DetailActCls.class);
                detail_intent.putExtra("titulo", get_title_intent);
                detail_intent.putExtra("desc", get_desc_intent);
                detail_intent.putExtra("gif", get_gif_intent);
                detail_intent.putExtra("video", get_video_intent);
                startActivity(detail_intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 35, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        // ADS

        mBottomBanner  = (AdView) findViewById(R.id.av_bottom_banner);

        // Ads load only when the stored monthly flag is false; when it is true the banner is
        // hidden.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
        mBottomBanner.setVisibility(View.GONE);


        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

            }
        }

        }else{
            // when subscribeItem data not found in PRefernces, then show ads
            setUpBottomBanner();
        }

        ImageView play = (ImageView) findViewById(R.id.continuar);
        // Resumes the workout: clears both flags so the new timer's ticks are not ignored, then
        // restarts the GIF and the countdown.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the old timer is cancelled, so the new timer continues where the
                // last tick left off.
                long remaining = M3.this.timeRemaining;

                // Cancels any earlier timer so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 0 to 100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (M3.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues are on unless "voz" is stored as false.
                if(sharedPref.getBoolean("voz", true)) {

                    String part1 = getResources().getString(R.string.sn_weiter);
                    String cmd = part1;
                    ttsManager.initQueue(cmd);
                }
            }
        });

        ImageView stop = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the countdown stops within one 100 ms tick, and
        // timeRemaining keeps the last ticked value for play.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {

                    String part1 = getResources().getString(R.string.sn_pause);
                    String cmd = part1;
                    ttsManager.initQueue(cmd);
                    }

                isPaused = true;
            }
        });

        ImageView swipel = (ImageView) findViewById(R.id.left);
        // Moves back to P3; both flags are set first so the old timer stops instead of firing
        // onCountdownFinish.
        swipel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                String part1 = getResources().getString(R.string.pausa);
                String part2 = ejercicioName;
                String cmd = part1 + part2;
                ttsManager.initQueue(cmd);
                }

                // finish removes this screen so the back stack does not collect exercise screens.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView swiper = (ImageView) findViewById(R.id.right);
        // Skips ahead to P4, announcing the next exercise like the natural end of the countdown.
        swiper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String part1 = getResources().getString(R.string.pausa);
                    String part2 = ejercicioNext;
                    String cmd = part1 + part2;
                    ttsManager.initQueue(cmd);}

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses; choosing continue there only dismisses it, so
        // the user must press play again.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        // Pauses and offers a plain-text share of the app's store link through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be bound before the first timer starts below, since its onTick writes
        // to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // START VOZ
        ttsManager = new TTSManager();
        // Created before any listener can fire, since the play, pause and skip handlers call
        // initQueue on it.
        ttsManager.init(M3.this);
        // END

        long durationInMillis = 1000L * duration;

        // First countdown, ticking every 100 ms; it uses the same tick logic as the play button's
        // timer.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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


        // ADS

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Loaded here but shown only when the user leaves the routine through the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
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
        gifImageView.startAnimation();
        // Resumes by clicking play, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels directly instead of waiting for a tick, since the screen is no longer visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        {
            // Back shows the exit confirmation and pauses instead of leaving immediately.
            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    }

    /**
     * Shared end of the countdown: resets the bar, optionally whistles and speaks the next
     * exercise, then replaces this screen with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Whistle is on unless "pito" is stored as false.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String part1 = getResources().getString(R.string.pausa);
            String part2 = ejercicioNext;

            String cmd = part1 + part2;
            ttsManager.initQueue(cmd);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // ADS

    private void setUpBottomBanner() {
        // Builds the banner request with the registered test device and starts loading it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded(){

            }
            public void onAdClosed(){

            }
        });
    }

    @Override
    public void onResume() {
        // The lifecycle overrides forward resume, pause and destroy to the banner view.
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // After the Interstitial Ad is closed request new Ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Mostrar diálogo Cerrar Rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the routine: closes this task's activities, opens the routine overview, and
            // shows the interstitial when the monthly flag is false.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Set after navigation starts so a still-running timer cancels on its next
                    // tick instead of advancing to P4.
                    isCanceled = true;
                }
            });

            // Continue and the close icon only dismiss; the workout stays paused.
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
