/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF, and runs a 35 second countdown that drives a text timer and a rotated progress
 * bar. When the countdown ends or the next button is pressed, it opens P8; the back button opens
 * P7. Every timer tick reads the shared flags isPaused and isCanceled, so any button or lifecycle
 * callback can stop the timer by setting one of them. The continue button and onStart restart the
 * timer from timeRemaining. Voice and whistle cues depend on the default preferences "voz" and
 * "pito", and ads depend on subscription flags kept in "MyPrfDB".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.DialogInfoClases5Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by every control that halts the exercise. The next tick that sees it set cancels the
     * timer, so a pause takes effect within one 100 ms tick, not at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving, whether by back, next or exit. Unlike a pause, the continue
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time reported by a tick, in milliseconds. The continue button starts a new
     * timer from this value, so a resumed exercise keeps counting down instead of starting over.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running timer. onStart uses it to resume automatically,
     * while a timer the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /* ad network*/
    private com.google.android.gms.ads.AdView mBottomBanner;
    // Interstitial Ad
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Subscribe
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a user with no stored subscription is treated
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref( String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref( String key, boolean value) {
        // Uses commit, which writes synchronously, so a read that follows sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer state lives only in fields and is not saved in the Bundle, so keeping a fixed
        // orientation avoids a rotation recreating the activity and restarting the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(v -> {
            // Opening the info dialog halts the GIF and the timer, but resuming is left to the
            // continue button.
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases5Nivel1Entreno14(M7.this);
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView headerImage = findViewById(R.id.image);
        headerImage.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened, the exception is ignored and the view simply shows nothing.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // The field values are copied into locals for the lambda to capture. Because v is taken by
        // the video id, the click parameter is named v1.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
        ImageView tool = findViewById(R.id.ejer7);
        tool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(v1 -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(M7.this, DetailActCls.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", g);
            intent.putExtra("video", v);
            startActivity(intent);
        });

        // Sound and Voice.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration secs
        String time = "35";
        duration = Integer.parseInt(time);

        // bottom banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is set, and set up only when that flag is
        // false. The nested checks only hide it again.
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


        // Continue Button
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(view -> {

            // Clears both flags before building the new timer; otherwise its first tick would see
            // a stale flag and cancel itself.
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            long millis = timeRemaining;
            // Cancels any earlier timer so that two timers never update the same views at once.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(millis, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                        // gives 50, and values near zero give 0. The bar drains as time runs out.
                        int progress = (int) (millisUntilFinished / (duration*10)) ;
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

            // Voice
            if (sharedPref.getBoolean("voz", true)) {
                String speech = getResources().getString(R.string.sn_weiter);
                // ttsManager is assigned later in onCreate, but this lambda reads the field only
                // when clicked, after onCreate has finished.
                ttsManager.initQueue(speech);
            }

        });

        // Pause Button
        continuar = findViewById(R.id.pausa);
        continuar.setOnClickListener(view -> {

            gifImageView.stopAnimation();

            // Voice
            if (sharedPref.getBoolean("voz", true)) {
                String speech = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(speech);
            }
            // Only sets the flag; the running timer cancels itself on its next tick, and
            // timeRemaining keeps the last ticked value for the continue button.
            isPaused = true;


        });

        // Back Button
        ImageView backButton = findViewById(R.id.left);
        backButton.setOnClickListener(view -> {
            isPaused = true;
            // Both flags are set before navigating, so any tick still delivered cancels the timer
            // and does not touch the views.
            isCanceled = true;
            // Voice
            if (sharedPref.getBoolean("voz", true)) {
                String speech = getResources().getString(R.string.pausa);
                String nameEjer = ejercicioName;
                // The exercise name is appended directly to the spoken prefix with no separator.
                ttsManager.initQueue(speech+nameEjer);
            }
            Intent intent = new Intent(M7.this, P7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Finishes this screen so it does not stay on the back stack under P7; the zero
            // transition makes the switch instant.
            finish();


        });

        // Next Button
        ImageView forwardButton = findViewById(R.id.right);
        forwardButton.setOnClickListener(view -> {
            isPaused = true;
            isCanceled = true;
            // Voice
            if (sharedPref.getBoolean("voz", true)) {
                String speech = getResources().getString(R.string.pausa);
                String nameEjerNext = ejercicioNext;
                // Announces the name of the upcoming exercise, not the current one, just as the
                // countdown end does.
                ttsManager.initQueue(speech+nameEjerNext);
            }
            Intent intent = new Intent(M7.this, P8.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();


        });

        // buttonClose
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(view -> {
            // Halts the GIF and the timer behind the dialog. Dismissing the dialog does not
            // resume; the user must press continue.
            new DialogCerrarRutina(M7.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        // Share Button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(view -> {

            gifImageView.stopAnimation();
            isPaused = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sendIntent, "Share with"));

        });


        // progressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 seconds times 1000 gives 35000 ms. The tick interval of 100 ms matches the timer
        // built by the continue button.
        long millis = duration * 1000;

        // Started only after progressBar and textView are assigned, because the ticks write to
        // both.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10)) ;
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


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial each time one is closed, so one is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Runs after the listener is attached, so the first load and later reloads use the same
        // configured ad object.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, because onStop always stops the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which clears the flags and restarts the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a timer that is actually running; a timer that was paused or canceled is
        // left alone, so it is not resumed later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, because ticks may not arrive while
            // the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of leaving, and halts the exercise while the
        // dialog is open.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a cancelable confirmation dialog with no title and a transparent window.
     * Constructing it is all that callers need to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The exercise stays
            // paused because the caller already set isPaused.
            buttonCerrar.setOnClickListener(v -> dialog.dismiss());
            buttonSalir.setOnClickListener(v -> {
                // Opens C5N1E14 before this screen finishes, and shows the interstitial only when
                // the monthly flag is false.
                startActivity(new Intent(getApplicationContext(), C5N1E14.class));


                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                } else {
                    mInterstitialAd.show();
                }

                // Marks the screen canceled so that a tick arriving before finish takes effect
                // cancels the timer.
                isCanceled = true;
                dialog.dismiss();
                finish();
            });
            buttonContinuar.setOnClickListener(v -> {
                dialog.dismiss();
            });

            dialog.show();

        }
    }


    private void onCountdownFinish() {
        // Sets the bar to zero, since the last tick may have left it at a small positive value.
        progressBar.setProgress(0);

        // Sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voice
        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.pausa);
            String nameEjer = ejercicioNext;
            // Announces the next exercise by appending its name to the pause phrase, then moves on
            // to P8.
            ttsManager.initQueue(speech+nameEjer);
        }

        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        // Finishes this screen so that P8 replaces it and back does not return to a finished
        // countdown.
        finish();

    }


    private void setUpBottomBanner() {
        AdRequest adRequest;
        // Adds DEVICE_ID as a test device on every request; the same builder is used for the
        // interstitial.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // mBottomBanner is always looked up in onCreate, even when it is hidden, so these
        // lifecycle calls are forwarded to it either way; the null check guards only calls made
        // before that lookup.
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
            // Releases the banner's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
