/*
 * Runs one timed exercise screen: it shows an exercise name, an animated GIF read from assets and
 * a 50-second countdown with a progress bar, then opens P2 when the time runs out. The pause,
 * continue, skip, close and back controls all steer the countdown through the shared isPaused,
 * isCanceled and timeRemaining fields, and continuing builds a fresh timer from the stored
 * remaining milliseconds. Spoken cues through TTSManager and a whistle depend on the default
 * shared preferences, while a separate preference file holds subscription flags that decide
 * whether banner and interstitial ads appear. onStop and onStart pause and resume a running
 * countdown when the activity leaves and re-enters view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * isPaused halts the countdown without dropping its progress, and isCanceled marks the
     * exercise as left or skipped; either flag makes the next tick cancel the running timer
     * instead of updating the views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the countdown, written on every active tick and read when the continue
     * button builds a replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart restarts it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Subscription flags live in their own file, PREF_FILE, opened with mode 0 (MODE_PRIVATE),
     * apart from the default preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    public boolean getSubscribeItemValueFromPref(String key)
    {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Exercise text, GIF asset name, video id and the name of the following exercise are fixed
        // here; the next name is appended to the spoken cue when this exercise ends or is skipped.
        ejercicioName = getResources().getString(R.string.z76);
        ejercicioDesc = getResources().getString(R.string.Desc_z76);
        ejercicioGif = "z76.gif";
        ejercicioVideo = "5P_54Ds7-D4";
        ejercicioNext = getResources().getString(R.string.z77);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_18);
        TextView textTitle = findViewById(R.id.titulo);
        textTitle.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before playback; if the asset cannot be opened the
        // exception is swallowed and the view stays blank while the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous listener below capture the values it passes to the detail
        // screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imt1 = findViewById(R.id.ejer1);
        imt1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout llInfo = findViewById(R.id.info);
        llInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, returning from the detail
                // screen does not restart the timer; the user has to press continue.
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M1.this);
        // Every timing value below derives from these 50 seconds.
        duration = Integer.parseInt("50");   // Exercise duration in seconds

        ImageView imageInfoj = findViewById(R.id.buttonInfoClases);
        imageInfoj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases18NoEquip dialogInfo = new DialogInfoClases18NoEquip(M1.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the biyearly and yearly
        // flags are read only inside that branch; otherwise the banner is loaded.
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

        ImageView imageViewC1 = findViewById(R.id.continuar);
        imageViewC1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last stored remaining time; the old timer is canceled first so
                // two timers never write to the same views.
                long timeRemaining = M1.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, for example 49999 ms displays
                            // as 49.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 50 the divisor is 500, so 50000 ms gives 100, 25000 ms
                            // gives 50 and the bar falls to 0 as time runs out.
                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            M1.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled flag stops this timer for good; resuming always
                            // creates a new one.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Ansage
                if (sharedPref.getBoolean("voz", true)) {
                    // Voice cues are on by default when "voz" was never set.
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView imageViewP = findViewById(R.id.pausa);
        imageViewP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Ansage
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                // Pause only sets the flag; the running timer notices it on its next tick and
                // cancels itself, leaving timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ImageView imageViewDec = findViewById(R.id.left);
        imageViewDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks whether to leave the routine; unlike close and back, this also sets
                // isCanceled.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView imageViewInc = findViewById(R.id.right);
        imageViewInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the current timer, then P2 opens at once without waiting for the
                // countdown; this activity is not finished here.
                isPaused = true;
                isCanceled = true;
                // Ansage
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String ansage = ejercicioNext;
                    String sprachausgabe = speech + ansage;
                    ttsManager.initQueue(sprachausgabe);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                M1.this.overridePendingTransition(0, 0);
            }
        });

        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close shows the same leave dialog as back, pausing but not canceling the
                // countdown.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageShare = findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown; it stays paused after returning, as with the
                // detail screen.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar empties as progress drops
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts and before onCreate returns, so any tick, finish
        // or click can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start main timer
        long timeRemaining = duration * 1000;

        // First countdown: 50 * 1000 = 50000 ms in 100 ms steps, with the same tick logic as the
        // continue button's timer.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    M1.this.timeRemaining = millisUntilFinished;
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

        // The interstitial is loaded ahead of time here and shown only when leaving through the
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String FULL_PAGE1 = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(FULL_PAGE1);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // After an interstitial is closed a new one is requested, so a later exit has one
                // loading.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including after a pause, even though the timer may stay
        // stopped.
        gifImageView.startAnimation();
        // A simulated continue click rebuilds the timer from timeRemaining, reusing the same
        // resume path as the button.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and remembered for onStart; one already paused or
        // canceled stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks for confirmation through the dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog that builds and shows itself in its constructor, so callers only
     * construct it; the pause set beforehand stays in place whichever button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to Cl18Act; only users without the monthly flag get the
                    // interstitial show call.
                    Intent mostrar1 = new Intent(getApplicationContext(), Cl18Act.class);
                    startActivity(mostrar1);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled makes any tick still pending cancel instead of updating
                    // the finishing screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown stays paused until the
                    // screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    private void onCountdownFinish() {
        // Clears the bar because the last tick may have left it above zero, for example a tick at
        // 600 ms shows 600 / 500 = 1.
        progressBar.setProgress(0);

        // Whistle
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle is on by default when "pito" was never set.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Ansage
        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.pausa);
            String ansage = ejercicioNext;
            // The cue is the pause text followed directly by the next exercise's name, with no
            // separator added here.
            String sprachausgabe = speech + ansage;
            ttsManager.initQueue(sprachausgabe);
        }

        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing after starting P2 keeps back navigation from returning to the completed
        // exercise.
        finish();
    }

    /**
     * Loads the bottom banner; the listener's callbacks are left empty.
     */
    private void setUpBottomBanner()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume, pause and destroy events, each guarded against
        // a missing view.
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
     * Builds a fresh request with the test device and starts loading the interstitial; called once
     * in onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
