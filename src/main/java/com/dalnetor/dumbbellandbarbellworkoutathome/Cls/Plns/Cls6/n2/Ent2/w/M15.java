/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF loaded from
 * assets, and counts down 40 seconds as a number and a rotated progress bar. The pause, info,
 * share and close actions set isPaused. The running timer sees this flag at its next tick and
 * cancels itself, while timeRemaining keeps the last value it stored, and the continue button
 * builds a new timer from that value. When a timer ends, onCountdownFinish resets the display and
 * may whistle and speak, depending on default preferences. Subscription flags in a separate
 * preference file decide whether the bottom banner loads and whether an interstitial shows when
 * the routine is closed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.DialogInfoClases6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Exercise length in whole seconds, and the base of the progress formula: millis / (duration *
     * 10) turns the milliseconds left into a 0 to 100 value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Assigned near the end of onCreate, before any click or timer callback can use it.
     */
    private TTSManager ttsManager = null;
    /**
     * Both timers check this on each tick and cancel themselves when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the left arrow or the exit dialog, and cleared only by the continue
     * button.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds still left, written by each tick that runs while the screen is not paused; the
     * continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is a private store holding the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }
    /**
     * commit writes synchronously, so the flag is stored when this returns.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }
    private AdView mBottomBanner;

    /**
     * Builds the whole screen: the exercise data, the control listeners, the first countdown and
     * the interstitial ad.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog stops the animation and pauses the timer; nothing here resumes
                // it, so the user must tap continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(M15.this);
            }
        });
        // The exercise data is fixed for this screen and is passed unchanged to the detail screen.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif  = "z64.gif";
        ejercicioVideo  = "kJTcAzsC1Go";

        TextView mTitle =  findViewById(R.id.titulo);
        mTitle.setText(ejercicioName);
        ImageView mImage =  findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_06);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes.
        try {final InputStream is = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();}
        catch (final IOException e){}

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout mInfo = (LinearLayout) findViewById(R.id.info);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent i = new Intent(M15.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });
        ImageView ejer10 =  findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so the first timer starts at 40 * 1000 = 40000 ms, where progress
        // is 40000 / (40 * 10) = 100.
        String appDuration = "40";
        duration = (Integer.parseInt(appDuration));
        ImageView ejer11 =  findViewById(R.id.ejer11);
        // Only ejer10 keeps an image; ejer11 to ejer15 are hidden.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14= findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise it
        // is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags, then cancels any old timer so that two timers never
                // update the display at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTimeInMilliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer starts from the saved remainder. For example, if the
                // screen was paused with 23456 ms left, the text shows 23 and the progress is
                // 23456 / 400 = 58.
                countDownTimer = new CountDownTimer(startTimeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause takes effect at the next tick, which cancels the timer instead
                        // of updating the screen.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Cập nhật thời gian còn lại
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
                // Voice prompts default to on when the preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String restTime = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(restTime);
                }
            }
        });
        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String session = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(session);
                }
                isPaused = true;
            }
        });
        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops at its next tick.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pause + ejercicio );
                }
                // Opens P15 with no transition animation and removes this screen from the back
                // stack.
                Intent i = new Intent(M15.this, P15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right =  findViewById(R.id.right);
        // This screen has no next-step arrow.
        right.setVisibility(View.GONE);
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close opens the exit dialog and pauses; staying on the screen requires the
                // continue button to restart the timer.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // The bar is rotated 180 degrees, so it drains in the opposite direction as progress falls
        // from 100 to 0.
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds becomes 40000 ms. With duration * 10 = 400, each progress point is 400 ms,
        // and the text shows whole seconds rounded down, so 39999 ms shows 39.
        long startTimeInMilliseconds = duration * 1000;
        // Uses the same tick logic as the timer the continue button builds.
        countDownTimer = new CountDownTimer(startTimeInMilliseconds, 100) {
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
        };
        countDownTimer.start();
        // The interstitial is shown only from the exit dialog; reloading in onAdClosed requests a
        // fresh ad after each display.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // The GIF animation follows the activity's visibility.
        gifImageView.startAnimation();

    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }
    /**
     * Back does not leave the screen directly; it opens the exit dialog and pauses, as the close
     * button does.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when either timer reaches its end: progress goes to 0 and the text shows the end
     * string. The whistle and the voice each default to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String session = getResources().getString(R.string.end);
            ttsManager.initQueue(session);
        }
    }
    /**
     * The banner request registers DEVICE_ID as a test device, and its listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner, which is assigned in onCreate.
        if (mBottomBanner != null) mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, since the continue button replaces countDownTimer.
        countDownTimer.cancel();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Called once at startup and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * The constructor builds and shows the dialog, so creating an instance is enough and no
     * reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // The dialog has no title, can be cancelled, and uses a transparent window so only the
            // layout's own shape shows.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog; they leave isPaused set, so the timer
            // stays stopped until the screen's continue button is tapped.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities and opens Clase6Nivel2Entreno2, then shows the
                    // interstitial unless the monthly flag is set; isCanceled keeps the timer from
                    // ticking on.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno2.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            { }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }}
}
