/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 40 seconds with a progress bar and a seconds label, then opens the next
 * screen. The countdown state (isPaused, isCanceled, timeRemaining and the current timer) is
 * shared by timer ticks, buttons and lifecycle callbacks. A tick that sees either flag set cancels
 * its own timer, so pausing takes effect on the next tick. The continue button rebuilds the timer
 * from timeRemaining, and onStop/onStart reuse that path to pause and resume when the screen goes
 * to the background.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Name of the private preference file holding per-product subscription booleans; it is
     * separate from the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Identifier also passed literally to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the timers multiply it by 1000 for milliseconds and by 10 for
     * the progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts or leaves the exercise; running timers check it on each
     * tick and cancel themselves.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (previous, next, exit); together with isPaused it keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran with neither flag set; the continue button
     * restarts from this value, and it stays 0 until such a tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE, so the file belongs to this app only.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product key never written, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, blocking until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait orientation, so rotating the device does not recreate the activity
        // mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView information = findViewById(R.id.buttonInfoClases);
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer notices it on its next tick,
                // within about 100 ms, and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno12(M11.this);
            }
        });

        // Exercise data for this screen; the name and the next exercise name are also spoken by
        // the voice prompts.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        /** Load the class image and the exercise title */
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        byte[] bytes = new byte[0];

        // The whole GIF is read into memory and handed to the view; if the asset cannot be opened
        // the exception is swallowed and the screen runs without animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copied into final locals so the anonymous info listener can capture them.
        final String titulo11 = ejercicioName;
        final String desc11 = ejercicioDesc;
        final String gif11 = ejercicioGif;
        final String video11 = ejercicioVideo;

        imageView = findViewById(R.id.ejer11);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Passes title, description, GIF name and video id as extras; the countdown stays
                // paused until the user taps continue.
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo11);
                intent.putExtra("desc", desc11);
                intent.putExtra("gif", gif11);
                intent.putExtra("video", video11);
                startActivity(intent);

            }
        });

        // Default preferences hold the settings read later: "voz" for voice prompts and "pito" for
        // the whistle, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds; the progress divisor is then 400, so 40000 ms left gives 100 and
        // 20000 ms gives 50.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; only when it is false is the banner loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        ImageView buttonweiter = findViewById(R.id.continuar);

        buttonweiter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long countdownTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates: 39999 ms shows 39, and the label reads 0
                            // during the last second.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate, which works because this only runs on a
                // click after onCreate has returned.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsGreeting = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsGreeting);
                }
            }
        });

        ImageView buttonpausa =  findViewById(R.id.pausa);

        buttonpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Unlike continue, this does not cancel the timer directly; the next tick sees
                // isPaused and cancels it, leaving timeRemaining at the last running value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsGreeting = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsGreeting);
                }
                isPaused = true;
            }
        });

        ImageView buttonUnterbrechen = findViewById(R.id.left);

        buttonUnterbrechen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer stops on its next tick and onStop does
                // not schedule a resume for this finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsvoz = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(ttsvoz);
                }
                // Opens P11 with no transition animation and finishes this screen so it leaves the
                // back stack.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext =  findViewById(R.id.right);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the same next-exercise prompt that onCountdownFinish uses, before
                    // jumping to P12.
                    String ttsvoz = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(ttsvoz);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button and the back key both open the exit dialog and pause;
                // dismissing the dialog does not restart the countdown.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser, with the countdown
                // paused while it is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?" +
                "id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // These views are assigned here, before the first timer starts; every tick and the
        // continue handler read them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the filled part is drawn from the opposite end as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(M11.this);

        // Ticks every 100 ms; a pause or cancel stops this timer on its next tick
        long countdownTimes = duration * 1000;
        // The first run covers the whole duration, 40 × 1000 = 40000 ms, with the same tick logic
        // as the continue handler's timer.
        countDownTimer = new CountDownTimer(countdownTimes, 100) {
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
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded up front and reloaded each time it is closed, so an ad can be
        // ready when the exit dialog's exit button shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        AdListener adListener = new AdListener() {public void onAdClosed() {requestNewInterstitial();}};
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate as well; the GIF restarts on every return to the foreground even if
        // the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own handler so the timer is rebuilt from
            // timeRemaining and the resume prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume; one the user
        // had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of finishing, the activity opens the exit
        // dialog.
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a titleless dialog in its constructor; callers create it with new and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears this task's activities, then opens the workout overview screen; when
                    // the monthly flag is false the interstitial is shown as well.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno12.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so onStop does not schedule a resume while
                    // the activity is going away.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called by whichever timer reaches zero; it plays the whistle and the next-exercise prompt
     * according to the settings, then replaces this screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ttsvoz = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(ttsvoz);
        }
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests from the registered test device receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the banner trigger nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's lifecycle: resumed, paused and destroyed alongside it.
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
     * Each call starts a new load; it runs once from onCreate and again from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Declared at the end but assigned in onCreate before any use.
     */
    private InterstitialAd mInterstitialAd;

}
