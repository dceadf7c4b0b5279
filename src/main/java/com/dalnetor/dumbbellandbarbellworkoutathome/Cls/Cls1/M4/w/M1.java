/*
 * Runs one timed exercise screen. It shows the exercise's animated GIF from assets and counts down
 * 40 seconds with a text readout and a progress bar. When the countdown ends, or the skip button
 * is pressed, it speaks a pause cue with the next exercise's name and opens P2. The isPaused and
 * isCanceled flags are shared by every button, the lifecycle callbacks and the timer's onTick,
 * which cancels itself once either flag is set; resuming builds a new timer from the saved
 * timeRemaining. Ads appear unless a subscription flag is stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity{
    /**
     * Created and initialised near the end of onCreate; it is used only from clicks and timer
     * callbacks, which come after that.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts or leaves the exercise; onTick cancels the running timer
     * when it is true, and onStop reads it to tell a user pause from a running countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when the exercise is left by skip or exit; only the continue button clears it again.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Default preferences holding the voice ("voz") and whistle ("pito") toggles, each read with a
     * default of true; this is a different store from PREF_FILE.
     */
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds, fixed at 40 in onCreate; both the timer length (duration
     * * 1000 ms) and the progress divisor derive from it.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Milliseconds left as of the last unpaused tick, used as the length of the timer the continue
     * button builds; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart resumes automatically
     * only in that case and not after a user pause.
     */
    private boolean stoppedWhileRunning = false;

    /**
     * The named store PREF_FILE in private mode (0) holds the purchase flags keyed by SKU.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Returns false for any SKU that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_sku) {
        return getPreferenceObject().getBoolean(item_sku, false);
    }

    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item_sku, boolean value) {
        getPreferenceEditObject().putBoolean(item_sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The next exercise's name is kept for the spoken cue given when this exercise is left.
        ejercicioName = getResources().getString(R.string.z20);
        ejercicioDesc = getResources().getString(R.string.Desc_z20);
        ejercicioGif = "z20.gif";
        ejercicioVideo = "cGd6TOb4q1I";
        ejercicioNext = getResources().getString(R.string.z24);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
        // be opened the view stays empty and the screen carries on.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies let the anonymous listener below capture the values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer1);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen; because isPaused is already true, onStop does
        // not set stoppedWhileRunning, so the timer stays paused on return until continue is
        // pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent( M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant text "40", giving a 40-second exercise.
        duration=Integer.parseInt("40");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM4(M1.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true; only
        // otherwise is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        // A timer that has cancelled itself is not restarted; a new one is built from
        // timeRemaining instead. For example, paused at 23400 ms, the new timer runs 23400 ms and
        // the progress resumes at 23400 / 400 = 58.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local copy shadows the field; onTick updates the field through M1.this.
                long timeRemaining = M1.this.timeRemaining;
                // Cancelling first prevents two timers from ticking at once when continue is
                // pressed while a countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 maps the full length to 100: 40000 / 400 =
                            // 100, 20000 / 400 = 50, and integer division rounds down.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M1.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel takes effect at the next tick, within about 100
                            // ms; timeRemaining keeps the last value from a running tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken cue is given only when "voz" is on, which it is by default.
                if(sharedPref.getBoolean("voz",true)){
                    String ejercicioInfo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioInfo);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pressing pause only sets the flag; the running timer cancels itself on its next tick.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioInfo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioInfo);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // The left arrow behaves like back and close: it opens the exit-confirmation dialog and
        // pauses the countdown.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonRigth = (ImageView) findViewById(R.id.right);
        // Setting both flags stops the current timer. The button then speaks the pause cue with
        // the next exercise and opens P2 like onCountdownFinish, but without the whistle and
        // without finishing this activity.
        buttonRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioInfo = getResources().getString(R.string.pausa);
                    String nextEjercicio = ejercicioNext;
                    ttsManager.initQueue(ejercicioInfo+nextEjercicio);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                M1.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar mirrored as it drains from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms with 100 ms ticks; the tick body matches the timer built by the
        // continue button.
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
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

        // The interstitial is loaded here so the exit dialog can show it; onAdClosed requests a
        // fresh one after each showing.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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
        gifImageView.startAnimation();
        // Replays a continue click to rebuild the timer from timeRemaining, only when onStop
        // interrupted a running countdown.
        if (stoppedWhileRunning) {
            stoppedWhileRunning = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Pauses here only if the countdown was running, so a pause the user made stays manual
        // after returning.
        if (!isPaused && !isCanceled) {
            isPaused = true;
            stoppedWhileRunning = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; the exit dialog decides whether to leave or stay.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer. It resets the progress, plays the optional whistle
     * ("pito") and voice cue, then opens P2 without a transition and finishes this activity,
     * taking it off the back stack.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)){

            String ejercicioInfo = getResources().getString(R.string.pausa);
            String nextEjercicio = ejercicioNext;
            ttsManager.initQueue(ejercicioInfo+nextEjercicio);
        }

        Intent intent = new Intent( M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Banner
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void setUpBottomBanner() {
        // The same test-device registration is added to the interstitial requests below.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * The banner is paused and resumed together with the activity and destroyed with it; when a
     * subscription hides the banner it still exists, so these calls run either way.
     */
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

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Interstitial
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void requestNewInterstitial() {
        // Called once at startup and again each time an interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows its dialog inside the constructor, so callers create it with new only for
     * that effect and keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerra = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button1 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both only dismiss; the countdown stays
            // paused, because the caller set isPaused, until the continue control on the screen is
            // pressed.
            buttonCerra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit path: opens C1ActM4, shows the interstitial unless a subscription flag
                    // is set, and marks the exercise cancelled before finishing this activity.
                    startActivity(new Intent(getApplicationContext(), C1ActM4.class));
                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
