/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, a GIF loaded from
 * assets, a countdown number and a progress bar, and it moves to a pause screen when time runs out
 * or the user skips. One CountDownTimer at a time drives the views. Pausing only sets the shared
 * flags isPaused or isCanceled, and the running timer cancels itself on its next tick.
 * timeRemaining keeps the last ticked value, so the play button can start a fresh timer from
 * there, and onStop and onStart use resumeOnStart to pause and resume a running countdown. Voice
 * cues go through TTSManager when enabled, and ads are shown or hidden based on subscription flags
 * kept in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Name of the preference file that holds the subscription flags. It is separate from the
     * default preferences in sharedPref, which hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Passed to every ad request in this class, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Set by every control that stops the countdown, and read by the timer's onTick, which then
     * cancels itself. Only the play button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen. Like isPaused, it makes onTick cancel, and it also
     * keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that updated the views, and zero until the first tick.
     * The play button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown that onStop interrupted is waiting to be resumed by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds. It is used both to build the first timer and to scale the
     * progress bar.
     */
    private int duration;

    /**
     * Mode 0 is private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A key that was never written reads as false, which means not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {

        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_4);
        ejercicioGif = "barra_m3_4.gif";
        // Only passed on to the detail screen as the "video" extra.
        ejercicioVideo = "QTMg2_gVyXU";

        ejercicioNext = getResources().getString(R.string.barra_m3_4);

        ImageView muscle = (ImageView) findViewById(R.id.image);
        muscle.setImageResource(R.drawable.clases_b_09);

        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into memory because the view takes bytes. If the asset cannot
            // be read, the exception is swallowed and the screen runs without animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView tools = (ImageView) findViewById(R.id.ejer11);
        tools.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ll = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. onStop then finds isPaused already set
        // and does not arm resumeOnStart, so on return the user must press play.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences: "voz" gates the spoken cues and "pito" gates the whistle. Both read
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(
                this);

        // 35 seconds, which the first timer turns into 35000 ms counted down in 100 ms ticks.
        String time = "35";

        duration = Integer.parseInt(time);

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog pauses the countdown the same way; it does not resume it.
                new DialogInfoClase9Entreno7(MainActivity11.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. If it is true, the banner is hidden; otherwise an ad
        // is loaded into it.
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

        final ImageView btn1 = (ImageView) findViewById(R.id.continuar);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears both flags before building the new timer, otherwise its first tick would
                // cancel it at once.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A new timer is built from the saved remainder. The one that was running is
                // cancelled first.
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same 100 ms interval as the first timer, so the progress arithmetic is
                // identical.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        // The pause button only sets a flag. Each timer checks the flags
                        // on its next tick and cancels itself, so up to one 100 ms tick can pass
                        // after a pause.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates the seconds, so 34950 ms shows 34.
                            textView.setText("" + millisUntilFinished / 1000);
                            int totalDuration = duration * 10;
                            // With duration 35, totalDuration is 350. 35000 ms left gives 100,
                            // 17500 gives 50 and anything under 350 gives 0, so the bar runs from
                            // 100 down to 0.
                            int currentDuration = (int) (millisUntilFinished / totalDuration);
                            progressBar.setProgress(currentDuration);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume phrase is spoken only when the voice switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String languageToLoad = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(languageToLoad);
                }
            }
        });
        // Stopping only sets isPaused. The timer stops on its next tick, and timeRemaining keeps
        // the value it held then.
        final ImageView btn2 = (ImageView) findViewById(R.id.pausa);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String languageToLoad = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(languageToLoad);
                }
                isPaused = true;
            }
        });
        // Skip back. Both flags stop the countdown and keep onStop from scheduling a resume. The
        // screen then hands over to Pause_11 with no transition and finishes, so it leaves the
        // back stack.
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String languageToLoad = getResources().getString(R.string.pausa);
                    String nectIspNext = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's name.
                    ttsManager.initQueue(languageToLoad + nectIspNext);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skip forward. It works like the left button but goes to Pause_12 and announces
        // ejercicioNext, exactly as onCountdownFinish does.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String languageToLoad = getResources().getString(R.string.pausa);
                    String nectIspNext = ejercicioNext;
                    ttsManager.initQueue(languageToLoad + nectIspNext);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button behaves like back: it opens the exit dialog and pauses.
                new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        final ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Sharing pauses the countdown; the user resumes it with play afterwards.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn, so as progress drops from 100 to 0 the filled part shrinks toward
        // the opposite end from an unrotated bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before onCreate returns, so it exists before any click listener can call
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        int seconds = duration;
        long millisInFuture = seconds * 1000;

        // The first countdown starts as soon as the screen is created; every later one is built by
        // the play button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // progress as percentage of the total time still remaining
                    int totalDuration = duration * 10;
                    int currentDuration = (int) (millisUntilFinished / totalDuration);
                    progressBar.setProgress(currentDuration);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Closing an interstitial loads the next one, so one can be ready for the next exit.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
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

        // Runs on every start, so the GIF animates again even if the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's listener to build a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is remembered for resuming. One the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than left to the next tick, since ticks may not arrive
            // while stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses instead.
        new DialogCerrarRutina(MainActivity11.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    private void onCountdownFinish() {
        // Reached from either timer's onFinish. It clears the bar, plays the whistle and voice cue
        // if enabled, then moves to Pause_12 the same way as the right button.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String languageToLoad = getResources().getString(R.string.pausa);
            String nectIspNext = ejercicioNext;
            ttsManager.initQueue(languageToLoad + nectIspNext);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called only when the monthly flag is false, so subscribers never request a banner ad.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // AdView needs the activity's resume, pause and destroy forwarded to it. The null checks
        // guard the case where onCreate did not reach the lookup.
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
     * Loads the next interstitial. It runs once at creation and again each time one is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers only create an instance.
     * Being an inner class lets its listeners reach the activity's preferences, ad and flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it like the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog. The countdown stays paused, because
            // every caller set isPaused, until play is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout's activity, then finishes this one below.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno15.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the running countdown on its next tick; then the dialog is dismissed
                    // and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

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
