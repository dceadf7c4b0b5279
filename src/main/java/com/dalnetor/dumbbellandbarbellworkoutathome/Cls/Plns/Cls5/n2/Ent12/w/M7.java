/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and an animated
 * GIF read from assets, counts down 40 seconds on a text label and a progress bar, then moves on
 * to P8, or to P7 or P8 when the user asks. Pausing only sets flags: the running timer cancels
 * itself on its next tick, and resuming builds a fresh timer from the last remaining time it
 * recorded. onStop and onStart use the same flags to halt and restart a running countdown when the
 * screen is hidden and shown again. Spoken cues and a whistle follow the default preferences "voz"
 * and "pito", while subscription flags in a separate preference file decide whether banner and
 * interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Every timer tick reads both flags. isPaused halts the count but keeps the screen, and
     * isCanceled marks that the screen is being left. Either one makes the next tick cancel the
     * timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;

    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button starts its new
     * timer from this value, so it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the countdown was running, so onStart restarts it once and leaves
     * a user's pause alone.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Exercise length in seconds. The tick handlers divide by duration * 10, so it must not be 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;

    /**
     * Holds the subscription flags, kept apart from the default preferences that hold the sound
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {

        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before it returns, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases =findViewById(R.id.buttonInfoClases);
        buttonInfoClases .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opening the info dialog pauses the countdown through the flag alone. Nothing
                // here resumes it, so the user has to press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(M7.this);
            }
        });

        // The exercise shown, its GIF asset, its video id and the name of the next exercise are
        // fixed for this screen.
        ejercicioName= getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif ="z102.gif";
        ejercicioVideo ="qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo2 = findViewById(R.id.titulo);
        titulo2.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream gifInputStream = null;
        // The whole GIF asset is read into memory because the view takes bytes. If the asset
        // cannot be read, the exception is swallowed and the view stays blank while the timer
        // still runs.
        try {
            gifInputStream = getAssets().open(ejercicioGif);

            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // These final copies let the click listener below capture the values as they are now.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ImagenInfo7 = findViewById(R.id.ejer7);
        ImagenInfo7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ir = findViewById(R.id.info);
        ir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(M7.this, DetailActCls.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, which gives 40 seconds, so timeInMilliseconds below is
        // 40000.
        String durationStr = "40";
        duration = Integer.parseInt(durationStr);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true, the banner is hidden and no ad request is made. The inner
        // biyearly and yearly checks only hide it again. When the monthly flag is false, the
        // banner is loaded whatever the other two flags hold.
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

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume works by building a new timer from timeRemaining. An old timer still
                // running is cancelled first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts from timeRemaining with the same 100 ms tick interval, and
                // its callbacks match the first timer's, so a resumed countdown ends in
                // onCountdownFinish as well.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                // The resume cue is spoken only when "voz" is true, and a missing key counts as
                // true.
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String wieter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wieter);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick still delivered cancels instead
                // of updating the views of a finishing activity.
                isPaused = true;
                isCanceled = true;

                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String tt2 = ejercicioName;
                    // The spoken text is the pausa string followed directly by the current
                    // exercise name, with no separator added.
                    ttsManager.initQueue(siguiente+tt2);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so consecutive exercise screens
                // swap in place.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String tt2 = ejercicioNext;
                    ttsManager.initQueue(siguiente+tt2);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog decides whether the workout is left. Meanwhile the countdown is
                // paused and is not resumed when the dialog closes.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareApp = findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The shared text is a store link built from the package name, offered through the
                // system chooser.
                String appPackage = "com.dalnetor.dumbbellandbarbellworkoutathome";
                String url = "https://play.google.com/store/apps/details?id=" + appPackage;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end, so it drains that way
        // as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The text-to-speech helper, the label and the progress bar are all set up before the
        // first timer starts, because onTick and onCountdownFinish use them.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed as an int and then widened to long. At 40 this gives 40000.
        final long timeInMilliseconds = duration * 1000;

        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example with duration 40: 20000 ms left gives 20000 / 400 = 50, half of the
                    // starting 100, and the label shows 20000 / 1000 = 20.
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

        // The listener requests a new ad after each close so one can be ready for the next show.
        // requestNewInterstitial below loads the first one.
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
        // The animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which cancels any old timer and starts a
            // new one from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for restart. A countdown the user paused, or a screen
        // being left, stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the leave-workout dialog when constructed. The object itself is not kept,
     * and the listeners hold the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salirRutina = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            salirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it in the task before
                    // C5N2E12 is started, so going back from there does not return into the
                    // sequence.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E12.class));
                    // The interstitial is shown only when the monthly flag is false. The nested
                    // biyearly and yearly checks lead to no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the screen as canceled makes any tick still delivered cancel the
                    // timer, so onCountdownFinish does not run after leaving.
                    isCanceled=true;
                }
            });

            // Continue only dismisses the dialog. The countdown stays paused until the screen's
            // continue button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    /**
     * Called from onFinish of whichever timer is active. It clears the bar, plays the enabled
     * cues, then replaces this screen with P8.
     */
    private void onCountdownFinish() {

        // Ticks are the only other place the bar is updated, so it is set to 0 here when time runs
        // out.
        progressBar.setProgress(0);

        // The whistle and the voice cue are checked separately, and each defaults to on when its
        // key is missing.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        boolean voice = sharedPref.getBoolean("voz", true);
        if (voice) {
            String siguiente = getResources().getString(R.string.pausa);
            String tt2 = ejercicioNext;
            ttsManager.initQueue(siguiente+tt2);
        }

        startActivity(new Intent(this, P8.class));
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. The same builder is used for the
        // interstitial below.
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
    public void onResume() {
        super.onResume();
        // Lifecycle events are forwarded to the banner so it pauses and resumes with the activity
        // and is destroyed with it.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a fresh interstitial. It is called once from onCreate and again after each close, so
     * each show() uses the last ad loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
