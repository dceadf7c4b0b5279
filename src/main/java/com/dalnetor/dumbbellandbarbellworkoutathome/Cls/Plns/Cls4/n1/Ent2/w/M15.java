/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, an animated GIF read
 * from assets and a 35-second countdown with a seconds label and a progress bar, and it gives
 * spoken and whistle cues controlled by default preferences. The countdown is a CountDownTimer
 * whose ticks store timeRemaining. The info, pause, share, close and back actions only raise
 * isPaused or isCanceled, and the running timer cancels itself on its next tick. The resume button
 * builds a fresh timer from timeRemaining. Subscription flags kept in a private preferences file
 * decide whether the bottom banner loads and whether an interstitial is shown on leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.C4N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.DialogInfoClases4Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15  extends AppCompatActivity {
    /**
     * Exercise data set once in onCreate; the same four values are passed as extras to
     * DetailActCls.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Builds a new editor on every call; mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }
    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref;
    }
    /**
     * Returns false when the key was never saved, so a user with no stored purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, and its boolean success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    private TextView textView;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Length of the exercise in seconds; it sets the start time (duration * 1000 ms) and the
     * divisor used for the progress value.
     */
    private int duration;

    /**
     * Shared between every timer instance and the click handlers: true stops the running timer on
     * its next tick, and only the resume button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Raised when leaving the screen, so a timer still ticking cancels itself instead of updating
     * views.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private InterstitialAd mInterstitialAd;

    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is requested.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfoclases = findViewById(R.id.buttonInfoClases);
        // Pauses the animation and timer before showing the class info dialog, which is created
        // and shown by its constructor.
        buttoninfoclases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno2(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imageView  = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        gifImageView  = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array. If the asset cannot be opened or read, the
        // IOException is swallowed, no bytes are set and no animation starts.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException ignored) {}
        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent  intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }});

        ImageView imagen10 = findViewById(R.id.ejer10);
        imagen10.setImageResource(R.drawable.ic_tool_8);

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches read by the
        // handlers and onCountdownFinish.
        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Fixed at 35 seconds, which makes the first timer run for 35000 ms.
        duration =Integer.parseInt("35");

        // Slots ejer11 to ejer15 are hidden, and only ejer10 gets an icon.
        ImageView imagen11 = findViewById(R.id.ejer11);
        imagen11.setVisibility(View.GONE);

        ImageView imagen12 = findViewById(R.id.ejer12);
        imagen12.setVisibility(View.GONE);

        ImageView imagen13 = findViewById(R.id.ejer13);
        imagen13.setVisibility(View.GONE);

        ImageView imagen14 = findViewById(R.id.ejer14);
        imagen14.setVisibility(View.GONE);

        ImageView imagen15 = findViewById(R.id.ejer15);
        imagen15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true, the banner is hidden whatever the
        // other two flags hold. When it is false, the banner is loaded.
        boolean happyUser = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (happyUser) {
            mBottomBanner.setVisibility(View.GONE);

            boolean happyUsers = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (happyUsers) {
                mBottomBanner.setVisibility(View.GONE);
                boolean happyUserss = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (happyUserss) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each press starts a new timer for the saved remaining time; the previous timer
                // is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for whatever timeRemaining holds. If resume is pressed before
                // the first timer ever ticked, that is 0 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        // Pause and close never stop a timer directly; it checks these flags on
                        // each tick and cancels itself, so a pause takes effect within one 100 ms
                        // tick.
                        if (isPaused||isCanceled){
                            cancel();
                        }
                        else {
                            // Whole seconds, truncated: 34999 ms shows "34".
                            textView.setText("" + millisUntilFinished / 1000);

                            // With duration 35, the divisor is 350, so 35000 ms gives 100, 17500
                            // ms gives 50 and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues are on when the "voz" key was never saved. ttsManager is assigned
                // later in onCreate, before any click can reach this line.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }});

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                // Pause does not cancel the timer itself; the raised flag makes the running timer
                // cancel on its next tick, and timeRemaining keeps the value from the last tick
                // for resume.
                isPaused = true;
            }});

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both flags are raised so the running timer stops itself before this activity
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prev = getResources().getString(R.string.pausa);
                    String previo = ejercicioName;
                    // The spoken text is the prompt string directly followed by the exercise name,
                    // with no separator added.
                    ttsManager.initQueue(prev+previo);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing 0, 0 switches off the transition animation between the two exercise
                // screens.
                overridePendingTransition(0, 0);
                finish();
                }});

        ImageView next = findViewById(R.id.right);
        // This screen hides the forward arrow, so the only way out is back to P15 or through the
        // close dialog.
        next.setVisibility(View.GONE);

        ImageView buttonclose= findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; the reference is not used again.
                DialogCerrarRutina d = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise first, then sends a plain-text link through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
                }});


        // progressBar and textView must be assigned before the first timer starts below, because
        // every tick writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties from the opposite side as
        // the value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The TTS engine is created here, after the listeners above but before any of them can
        // fire.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms for the first run.
        long time = duration * 1000;

        // Same tick logic as the resume timer: it checks the flags, updates the label and bar, and
        // stores timeRemaining.
        countDownTimer = new CountDownTimer(time, 100) {
            @SuppressLint("SetTextI18n")

            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled){
                    cancel();
                }
                else {
                    textView.setText("" + millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Each time the interstitial is closed, the listener requests a new one so a later show
        // has a fresh ad request.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, made at screen start so an ad can be ready by the time the user leaves
        // through the close dialog.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows the activity's visibility; the countdown is not touched by
        // these two callbacks.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks for confirmation through the close
        // dialog.
        DialogCerrarRutina d = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * All work happens in the constructor: creating an instance builds, wires and shows the dialog
     * at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by a touch outside leaves isPaused true, so the exercise stays
            // paused until resume is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttoncerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttoncont = dialog.findViewById(R.id.buttonContinuar);
            buttoncerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; the exercise is resumed
                    // only with the resume button.
                    dialog.dismiss();
                }
            });
            buttonsalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this task's activities, then the routine screen C4N1E2
                    // is started. An interstitial is shown only when the monthly flag is false,
                    // and isCanceled stops any timer still ticking.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N1E2.class);
                    startActivity(intent);
                    boolean happyUser = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (happyUser) {

                        boolean happyUsers = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (happyUsers) {
                            boolean happyUserss = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (happyUserss) {

                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                }
            });
            buttoncont.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    }
            });
            dialog.show();
        }
    }
    /**
     * Runs when a timer completes: it zeroes the bar, shows the end text and stops the GIF, then
     * plays the whistle and speaks the end text when the "pito" and "voz" switches are on, both
     * defaulting to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ende = getResources().getString(R.string.end);
            ttsManager.initQueue(ende);
        }

    }
    /**
     * Loads the banner with the test device registered; the listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {


            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check covers the case where the banner field was never assigned.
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
        // Cancelling here stops ticks from writing to the views of a destroyed activity. Only the
        // timer currently held in the field is cancelled.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a new request with the same test device as the banner and loads it into the single
     * interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
