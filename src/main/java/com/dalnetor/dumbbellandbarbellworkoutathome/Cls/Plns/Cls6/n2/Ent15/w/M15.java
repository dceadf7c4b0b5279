/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 40-second countdown with a progress bar, and speaks cues through text-to-speech when the
 * "voz" preference is on. Every button handler that interrupts the workout sets isPaused or
 * isCanceled; the running timer checks these flags on its next tick and cancels itself, leaving
 * the last remaining time in timeRemaining so the continue button can start a fresh timer from
 * that point. Subscription flags kept in a private preferences file decide whether the bottom
 * banner loads and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Shows whole seconds left; it and progressBar must be assigned before the first timer starts,
     * because onTick writes to both.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the first timer's length and is the divisor that turns
     * milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick; once true, the current timer cancels itself, so pausing takes effect
     * within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Stops the timer like isPaused but is set only when leaving the screen; continuing clears
     * both flags.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick; the continue handler uses it as the length of
     * the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the private file that holds the subscription flags, apart from the default preferences
     * that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag, treating a missing key as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * Uses commit, so the flag is written before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon halts the GIF and pauses the timer before opening the info dialog.
        ImageView infoImg = findViewById(R.id.buttonInfoClases);
        infoImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno15(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView n = findViewById(R.id.titulo);
        n.setText(ejercicioName);

        ImageView i = findViewById(R.id.image);
        i.setImageResource(R.drawable.clases_06);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory because the view takes raw bytes; if the asset can't be
        // opened the view stays empty and the timer still runs.
        try {
            byte[] barr = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(barr);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the click listener below can capture the current exercise values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout in = findViewById(R.id.info);
        in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opens DetailActCls with the title, description, GIF file name and video id under
                // the keys it reads; the timer stays paused on return until continue is pressed.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView ejer = findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when true the banner is hidden, otherwise it is loaded;
        // the nested checks only hide it again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from the saved time: any old timer is cancelled first so two timers
                // never tick together, then a new one runs for timeRemaining. Example: paused with
                // 23,400 ms left, the new timer starts at 23,400, showing 23 and progress 58.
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
                            // Progress is millisUntilFinished divided by duration times 10, giving
                            // 100 at the start and 0 at the end; with 40 s, 40,000 / 400 = 100 and
                            // 10,000 / 400 = 25.
                            int p = (int)(millisUntilFinished/(duration * 10));
                            progressBar.setProgress(p);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick is how the pause and cancel flags
                            // actually stop the countdown.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the timer object is kept and stops on its next tick,
                // and timeRemaining keeps the value to resume from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops, then P15 replaces this screen
                // with no transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str1 = getResources().getString(R.string.pausa);
                    String str2 = ejercicioName;
                    ttsManager.initQueue(str1 + str2);
                }
                Intent myIntent = new Intent(M15.this, P15.class);
                M15.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // The right arrow is hidden, so this screen offers no forward step.
        right.setVisibility(View.GONE);

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Close and back both open the exit dialog and pause; closing the dialog without
                // exiting leaves the timer paused.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers the store link as plain text through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is made here, after the listeners that use it, which is fine because
        // they only run on later clicks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s times 1000 gives 40,000 ms, ticking every 100 ms; this first timer starts as soon
        // as the screen is created.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100)
        {
            @Override
            public void onFinish() {
                onCountdownFinish();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int p = (int)(millisUntilFinished/(duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so a later exit has an ad ready; the first
        // load is requested right after.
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
        // The GIF restarts whenever the screen becomes visible, but isPaused is not touched, so
        // the timer stays as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the exit dialog; the activity only ends through the dialog's exit
        // button or the arrow.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer completes: empties the bar, shows the end text, stops the GIF, then plays
     * the whistle if "pito" is on and speaks the end text if "voz" is on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.end);
            ttsManager.initQueue(str);
        }
    }

    /**
     * Builds a request with DEVICE_ID registered as a test device and starts loading the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same kind of request; the listener callbacks do nothing.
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
    public void onResume(){
        super.onResume();
        if(mBottomBanner !=null ) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner !=null ) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops ticks and onFinish from updating views or speaking after the
        // screen is gone.
        countDownTimer.cancel();
        if(mBottomBanner !=null ) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers pause the
     * workout before or after creating it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Cancelable, untitled, with a transparent window so only the layout's own shape is
            // drawn.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and continue button only dismiss; the workout stays paused until the
            // screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the workout screen, shows the interstitial only when the monthly
                    // flag is false, sets isCanceled so any timer stops, then finishes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }
}
