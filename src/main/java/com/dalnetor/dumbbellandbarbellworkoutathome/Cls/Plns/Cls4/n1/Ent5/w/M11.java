/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from assets,
 * and a 40-second countdown that drives a progress bar and a seconds label. The two countdown
 * timers and all the buttons share the isPaused, isCanceled and timeRemaining fields. A tick that
 * sees either flag set cancels its own timer, and the continue button builds a fresh timer from
 * the last recorded remaining time. When the countdown ends, or the right arrow is tapped, the
 * screen can whistle and speak, then replaces itself with P12; the left arrow replaces it with
 * P11. Ads load only while the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.C4N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.DialogInfoClases4Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Created near the end of onCreate. The listeners use it only when tapped, which happens after
     * onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate; it sizes the first timer and scales the
     * progress math.
     */
    private int duration;
    /**
     * When true, the next tick of whichever timer is running cancels that timer, so this flag is
     * how pausing actually stops the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a tick arriving afterwards cancels the timer instead
     * of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; it starts at 0 and is the length of the timer
     * that the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (voice) and "pito" (whistle) toggles, both read with a
     * default of true.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Private preferences file (mode 0) holding the subscription booleans read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as the test device to every banner and interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A key that was never written reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With portrait locked, rotating the device does not recreate the activity, so onCreate
        // does not rerun and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Stopping the GIF and setting isPaused lets the next tick cancel the timer; the
                // user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(M11.this);
            }

        });

        // The next exercise's name is spoken before moving on to P12, both from the right arrow
        // and from onCountdownFinish.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView imageClases = (ImageView)findViewById(R.id.image);
        int drawableId = R.drawable.clases_04;
        imageClases.setImageResource(drawableId);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into a byte array, because the view is given the raw bytes
            // rather than a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

       // Final copies so the anonymous click listener below can capture the current values.
       final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejercicioImage1 = (ImageView)findViewById(R.id.ejer11);
        int drawableId1 = R.drawable.ic_tool_8;
        ejercicioImage1.setImageResource(drawableId1);

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen under the extra keys "titulo", "desc", "gif" and
                // "video"; isPaused keeps the countdown stopped while it is open.
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // get shared preferences to get saved value
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; the first timer runs for 40 * 1000 = 40000 ms.
        int valor = Integer.parseInt("40");
        duration = valor;

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly key is true; only when it is false is an ad
        // requested.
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

        ImageView buttonStart = (ImageView)findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from ticking and writing
                // timeRemaining at once.
                long timeToContinue = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so the label and bar update ten times a second while
                // running.
                countDownTimer = new CountDownTimer(timeToContinue, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 0..100. With duration 40 the divisor is
                            // 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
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
                // The spoken cue is queued after the timer has started, so speech does not delay
                // the countdown.
                boolean allowVoice =  sharedPref.getBoolean("voz", true);
                if(allowVoice) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        // Pausing does not cancel the timer here; the next tick sees isPaused and cancels it,
        // leaving timeRemaining at its last running value.
        buttonPause.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                boolean allowVoice = sharedPref.getBoolean("voz", true);
                if(allowVoice) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Both flags are set before leaving, so a tick arriving afterwards cancels the
                // timer rather than reaching onCountdownFinish and starting P12 as well.
                isPaused = true;
                isCanceled = true;
                // get shared preferences to check if voice is allowed
                boolean allowVoice =  sharedPref.getBoolean("voz", true);
                if(allowVoice) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String toSpeakName = ejercicioName;
                    ttsManager.initQueue(toSpeak + toSpeakName);
                }
                // A zero transition shows no animation, and finish removes this screen so Back
                // does not return to it.
                Intent intentInicio = new Intent(M11.this, P11.class);
                startActivity(intentInicio);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonSiguiente = (ImageView)findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Same exit pattern as the left arrow, but it announces and opens the next
                // exercise, P12.
                isPaused = true;
                isCanceled = true;
                boolean allowVoice = sharedPref.getBoolean("voz", true);
                if(allowVoice) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String toSpeakName = ejercicioNext;
                    ttsManager.initQueue(toSpeak + toSpeakName);
                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonclose = (ImageView)findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Shows the exit confirmation; the countdown stays paused until the user taps
                // continue.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser and pauses the
                // countdown first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn mirrored, so it empties toward the opposite end
        // from an unrotated bar as progress falls from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // initialize text-to-speech
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, so any speech queued later has a manager to
        // use.
        ttsManager.init(this);

        // The initial run uses the full duration in milliseconds; later runs from the continue
        // button use timeRemaining instead.
        int time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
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
                // Runs only if no tick has cancelled this timer first.
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, another is requested so one can be ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }});
        // The first interstitial is requested up front, so one may be loaded by the time the user
        // exits.
        requestNewInterstitial();
    }
    // when screen start, start gif
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resuming goes through the continue button's own listener, so it rebuilds the timer from
        // timeRemaining and plays the same voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    // when screen is not active - stop gif
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted; if the user had paused, resumeOnStart stays
        // false and the screen returns still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    // when back button is pressed
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it asks for confirmation through the same
        // dialog as the close button and pauses the countdown.
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left it above 0.
        progressBar.setProgress(0);

        // The whistle plays only when the "pito" preference is on, which is the default.
        boolean allow_whistle =  sharedPref.getBoolean("pito", true);
        if(allow_whistle) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean allowVoice =  sharedPref.getBoolean("voz", true);
        if(allowVoice) {
            String toSpeak = getResources().getString(R.string.pausa);
            String toSpeakName = ejercicioNext;
            ttsManager.initQueue(toSpeak + toSpeakName);
        }
        // After finishing, the flow always continues to P12 and removes this screen.
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {

        String TEST_DEVICE_ID = DEVICE_ID;
        // The request builder registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // work on ad callback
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

        String TEST_DEVICE_ID = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance shows the dialog immediately; the object keeps no state of its own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina( Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawn shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // finishAffinity closes this activity and those below it in the same task
                    // before C4N1E5 is started.
                    M11.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E5.class));

                    // The interstitial is shown only when the monthly key is false, matching the
                    // banner rule in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as canceled so any late tick stops the timer instead of
                    // advancing to P12.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set, so the countdown resumes only when the user
                    // taps the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
