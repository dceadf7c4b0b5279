/*
 * Runs one timed exercise screen of a workout routine. It shows an animated GIF loaded from
 * assets, counts down 40 seconds with a number and a progress bar, then plays a whistle and a
 * spoken cue and moves on to P4. The pause, continue, previous (P3), next (P4), info, detail,
 * share and close controls all share the isPaused, isCanceled and timeRemaining fields. The timer
 * callbacks read those fields on every tick to decide whether to keep counting, and a stop pauses
 * the countdown so the following start can resume it. Subscription flags kept in a separate
 * preferences file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.C4N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.DialogInfoClases4Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Bottom banner ad: hidden when the monthly subscription flag is set, otherwise loaded in
     * setUpBottomBanner and kept in step with the lifecycle methods below.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Interstitial shown when the user leaves the routine from the exit dialog; a new one is
     * loaded after each close so one is ready for the next exit.
     */
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    String ejercicioName,ejercicioDesc,ejercicioVideo,ejercicioGif,ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. The timers multiply it by 1000 to get milliseconds, and use it
     * times 10 as the divisor that turns remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every control that interrupts the workout. The next onTick of a running timer sees it
     * and cancels that timer, leaving timeRemaining at the last value shown.
     */
    private boolean isPaused = false;
    /**
     * Set when navigating to another exercise or leaving the routine, so a timer still running
     * stops on its next tick instead of finishing and launching P4.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Holds the subscription flags, apart from the default preferences that hold the voice and
     * whistle settings.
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
     * Returns false for any key that has never been stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is already stored when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno2(M3.this);
            }
        });

        //Info Ejercicio
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_04);

        TextView txt = (TextView) findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        final String gifName = ejercicioGif;
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String videoId = ejercicioVideo;

        // Reads the whole asset into memory for the GIF view. If the file cannot be opened the
        // exception is swallowed, the view stays empty and the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(gifName));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info area pauses the workout and opens DetailActCls with the title,
        // description, GIF asset name and video id as extras.
        LinearLayout txt1 = (LinearLayout) findViewById(R.id.info);
        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // This exercise shows only the first icons; the extra icon slots are hidden.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M3.this);
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is set the banner is hidden whatever
        // the other flags hold, and when it is clear the banner is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        ImageView start = (ImageView) findViewById(R.id.continuar);
        // Continue button: restarts the GIF and resumes the countdown from timeRemaining with a
        // fresh timer.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Create a new countdown timer with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 0–100. With duration 40 the divisor is 400,
                            // so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // cancel the timer if paused or canceled
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Start the new countdown timer
                countDownTimer.start();

                // Speaks the resume cue only when the voice setting is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String out = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(out);
                }
            }
        });

        // Pause only raises the flag. The running timer cancels itself on its next tick, so up to
        // one 100 ms interval can pass before it stops.
        ImageView stop = (ImageView) findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pause the timer
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String out = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(out);
                }

                isPaused = true;
            }
        });

        // Previous: cancels the countdown and announces the pause text followed by this exercise's
        // name. It then replaces this screen with P3 without a transition animation.
        ImageView ico_l = (ImageView) findViewById(R.id.left);
        ico_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String oldWorkOutName = getResources().getString(R.string.pausa);
                    String nextWorkOutName = ejercicioName;
                    String out = oldWorkOutName + nextWorkOutName;
                    ttsManager.initQueue(out);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next: works like previous, but announces the next exercise and opens P4, the same screen
        // a finished countdown leads to.
        ImageView ico_r = (ImageView) findViewById(R.id.right);
        ico_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String oldWorkOutName = getResources().getString(R.string.pausa);
                    String nextWorkOutName = ejercicioNext;
                    String out = oldWorkOutName + nextWorkOutName;
                    ttsManager.initQueue(out);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Opens the exit dialog and pauses. Choosing to continue in the dialog only dismisses it,
        // so the user resumes with the continue button.
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ButtonShare = (ImageView) findViewById(R.id.buttonShare);
        ButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                M3.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Rotated half a turn, which mirrors the direction in which the bar fills.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners above were registered; they use it only when clicked, and
        // clicks are handled after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convert the duration to milliseconds and start the timer
        long durationMillis = duration * 1000;
        // Initial timer, started as soon as the screen opens. Its callbacks follow the same rules
        // as the timer built by the continue button.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel the timer if paused or canceled
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Start the countdown timer
        countDownTimer.start();

        // Interstitial shown when leaving the routine
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers loading of the next one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF. If onStop interrupted a running countdown, it resumes it by simulating a
     * tap on the continue button, clearing the flag first so this happens once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume, so one the user had
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the same exit dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish when the countdown reaches zero. It empties the bar,
     * plays the whistle and speaks the next exercise when those settings allow, then replaces this
     * screen with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Play the whistle sound when the progress is zero
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String oldWorkOutName = getResources().getString(R.string.pausa);
            String nextWorkOutName = ejercicioNext;
            String out = oldWorkOutName + nextWorkOutName;
            ttsManager.initQueue(out);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a banner request that registers DEVICE_ID as a test device and loads it; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Loads the interstitial with the same test-device request; called once from onCreate and
     * again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Resume
    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the banner; the null check skips this when no banner
        // view was found.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog as a side effect of construction, so callers only need to
     * create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this activity together with the routine screens
                    // beneath it in the task, and the routine's C4N2E2 screen is started in their
                    // place.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N2E2.class);
                    M3.this.startActivity(intent);

                    // Follows the banner rule: the interstitial is shown only when the monthly
                    // flag is clear.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // show interstitial ad
                        mInterstitialAd.show();
                    }

                    // stop the running timer
                    isCanceled = true;
                }
            });

            // Continue only closes the dialog; the countdown stays paused because the caller
            // already set isPaused.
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
