/*
 * Runs one timed exercise screen: it shows the exercise's title, image and animated gif, counts
 * down from 40 seconds with a progress bar and spoken cues, and then moves on to P8. The countdown
 * is driven by shared flags: the pause, skip, info, share and close handlers only set isPaused or
 * isCanceled, and the running timer checks them on each tick and cancels itself. The continue
 * button rebuilds the timer from the last stored remaining time. onStop and onStart use
 * resumeOnStart so that a timer stopped by leaving the screen is restarted on return. Banner and
 * interstitial ads are set up unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each exercise value is fixed in onCreate, and the activity finishes itself whenever it opens P7,
 * P8 or the plan screen.
 */
public class M7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * isPaused and isCanceled are read by every timer tick; setting either one stops the running
     * timer within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled, which is the starting point
     * for the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart resumes only a countdown that the
     * user did not stop.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private int duration;

    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, which are separate
     * from the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Returns false when the key was never stored, so a device with no saved purchase is treated
     * as not subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously; its boolean success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait so rotation does not recreate the activity and restart the countdown
        // from 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonGif = findViewById(R.id.buttonInfoClases);
        // Stops the gif and marks the timer paused before the info dialog opens, so the countdown
        // halts on its next tick and waits for the continue button.
        buttonGif.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno1(M7.this);
            }
        });

        //Entrenamiento
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView textViewCount = findViewById(R.id.titulo);
        textViewCount.setText(ejercicioName);

        // If the asset cannot be opened or read, the exception is swallowed and the rest of
        // onCreate still runs.
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the gif view stays empty if the asset cannot be read
        }

        // Final copies are needed because the anonymous click listener below captures these
        // values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView imageViewEji = (ImageView)findViewById(R.id.ejer7);
        imageViewEji.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfo = (LinearLayout)findViewById(R.id.info);
        // isPaused is set before leaving, so onStop sees a paused timer and does not set
        // resumeOnStart; after returning, the gif restarts but the countdown waits for the
        // continue button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length in seconds, which sets both the timer start (duration × 1000 ms) and
        // the progress divisor below.
        duration = Integer.parseInt("40");

        // Only the monthly flag decides here: if it is true the banner is hidden (GONE), otherwise
        // setUpBottomBanner loads an ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //=========AdMob Ads
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the last remaining time stored by a tick. An earlier timer still
                // running is cancelled first, so resuming never leaves two timers counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the timer built at the end of onCreate, but starting from
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer (timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration × 10 maps the remaining time onto 0–100: with
                            // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues default to on when the "voz" key is absent; ttsManager was created in
                // onCreate before any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // Does not cancel the timer directly; the next onTick sees the flag, cancels, and
                // leaves timeRemaining at the value from the previous tick.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled also stops onStop from setting resumeOnStart while this screen
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa)
                            + ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward opens the same screen that a finished countdown opens, with the
                // same spoken cue.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa)
                            + ejercicioNext;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the dialog class shows the dialog immediately; the timer is paused
                // after that, so closing the dialog without leaving keeps the countdown stopped
                // until continue is pressed.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
        });

        // These views must be assigned before the timer below starts, since every onTick writes to
        // them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it shrinks from the opposite side as
        // progress falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        // With duration 40 this is 40000 ms, ticking every 100 ms.
        long startTime = duration * 1000;

        // The first countdown starts as soon as the screen is created, with no button press
        // needed.
        countDownTimer = new CountDownTimer (startTime,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A timer cannot be paused in place, so a paused or cancelled state ends this
                // timer; the continue button later builds a new one.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Interstitial AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Only the ad unit id is set here; the first load is requested at the end of onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loading a fresh ad after each close keeps one ready for the next show() call.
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
        // The flag is cleared before the click so that a second onStart does not restart the timer
        // again; performClick runs the continue handler, which also cancels any old timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resumption; one already paused or cancelled by
        // a button stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly as well, since onTick may not run again before the activity
            // stops.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * super is not called, so the back key never leaves the screen directly; it opens the same
     * exit dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero; the whistle and voice cues each default to on when
     * their preference is absent.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa)
                    + ejercicioNext;
            ttsManager.initQueue(texto);
        }
        // finish() removes this screen from the back stack, and the empty transition makes the
        // switch to P8 look instant.
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit dialog in its constructor; it uses the enclosing activity's flags,
     * interstitial and preference helpers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or the back key dismisses it, with the same effect as
            // the close icon: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task before
                    // the plan screen is started fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag decides; when it is false, the
                    // interstitial is shown over the newly started plan screen.
                    if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops any timer still ticking and keeps onStop from
                    // scheduling a resume.
                    isCanceled = true;
                }
            });

            // Only dismisses; the user resumes the countdown with the screen's own continue
            // button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * The request carries DEVICE_ID as a test device; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottomBanner);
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
        // The banner is looked up in onCreate even when hidden, so it is forwarded lifecycle calls
        // in both cases.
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
     * Called once from onCreate and again after each interstitial is closed, always with the same
     * test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
