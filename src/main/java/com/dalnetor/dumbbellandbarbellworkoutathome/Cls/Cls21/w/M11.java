/*
 * Runs one timed exercise screen: it shows a looping animation read from assets, counts 50 seconds
 * down with a progress bar and a seconds label, and on finish opens P12. Pause, continue and
 * navigation share isPaused, isCanceled and timeRemaining. While either flag is set, the next tick
 * cancels the timer, and continue builds a new timer from timeRemaining. onStop sets resumeOnStart
 * so that onStart restarts a timer that was running. Voice prompts and a whistle depend on the
 * "voz" and "pito" default preferences, and banner and interstitial ads load only when the monthly
 * flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
    /**
     * Private preferences file that holds subscription flags keyed by SubsActivity ids; it is
     * separate from the default preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every banner and interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close and back; while true, the next tick of either timer
     * cancels it.
     */
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit paths; like isPaused, it makes a tick cancel the timer, and
     * onStop then leaves resumeOnStart false.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Last millisUntilFinished written by a tick that was allowed to run; continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it stopped a running timer, and read and cleared in onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the write.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicioNext is spoken when moving on to P12, both by the right button and by
        // onCountdownFinish.
        this.ejercicioName = getResources().getString(R.string.z26);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z26);
        this.ejercicioGif = "z26.gif";
        this.ejercicioVideo = "G0eYxz1su6s";
        this.ejercicioNext = getResources().getString(R.string.z27);

        ImageView tipoEntr = findViewById(R.id.image);
        tipoEntr.setImageResource(R.drawable.clases_21);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; on IOException the catch does nothing, so the
            // timer runs without animation.
            byte[] awnser = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(awnser);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        {
            // Final local copies that the click listener below captures.
            final String title = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            ImageView ejer = findViewById(R.id.ejer11);
            ejer.setImageResource(R.drawable.ic_tool_8);
            final LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Leaving with isPaused set means onStop skips resumeOnStart, so on return the
                    // timer stays stopped until continue is pressed.
                    isPaused = true;
                    Intent intent = new Intent(M11.this, DetailActCls.class);
                    intent.putExtra("titulo", title).putExtra("desc", desc).putExtra("gif", gif).putExtra("video", video);
                    startActivity(intent);
                }
            });
        }

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is in seconds; 50 gives 50000 ms for the first timer and a progress divisor of
        // 500.
        duration = Integer.parseInt("50");

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases21NoEquip(M11.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is GONE whatever
        // the biyearly and yearly checks return, and when it is false the banner loads.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before building the new timer, or its first tick would cancel
                // it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume the countdown from where it was paused
                long durationInMillis = timeRemaining;
                // Cancels any old timer so that two timers never both update the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 49900 ms shows "49".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percent of the full duration still left: with 50 s the
                            // divisor is 500, so 50000 ms gives 100, 25000 gives 50 and 499 gives
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself here; only a new CountDownTimer built by
                            // continue starts counting again.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so the prompt plays unless the preference was saved as
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is set later in onCreate, but before any click can be handled.
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The running timer cancels on its next tick, within 100 ms, and timeRemaining
                // keeps the value from the last tick that ran.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from arming resumeOnStart while this
                // screen closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(weiter + ejercicioName);
                }
                // Goes back to P11 with no transition animation, and finish removes this screen
                // from the back stack.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(weiter + ejercicioNext);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog; the local is not used after that.
                DialogCerrarRutina dialog = new M11.DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonshare = findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the store link for this app's package.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts and before any listener can
        // run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50000 ms.
        long durationInMillis = duration * 1000;
        // Uses the same tick logic as the timer in continue, so pausing and resuming behave the
        // same for both.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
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
        }.start();

        // Built on the application context; the isLoaded result below is not used.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so another ad can load for the next exit.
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
        // Restarts the animation on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        // True only when onStop stopped a running timer; a user pause stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which also plays the resume voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is running is stopped and marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Stops the timer now rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of closing the screen; the timer stops on its
        // next tick.
        DialogCerrarRutina dialog = new M11.DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The constructor builds, wires and shows the exit confirmation dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside tap changes nothing, so isPaused stays true and the
            // timer waits for continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonclose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttoncontinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens Cl21Act and then closes this screen.
                    Intent intent = new Intent(getApplicationContext(), Cl21Act.class);
                    startActivity(intent);
                    // interstitial only for users without a monthly subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so that a tick still pending cancels the timer instead of
                    // updating views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


    /**
     * Called by onFinish of whichever timer reaches zero: it clears the bar, optionally whistles
     * and speaks the next exercise, then opens P12 and closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" defaults to true, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String weiter = getResources().getString(R.string.pausa);
            ttsManager.initQueue(weiter + ejercicioNext);
        }
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Runs only when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).build();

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
        // The null check covers a banner view that was never found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner activity while the screen is not in the foreground.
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
     * Builds a fresh request on each call; it is called from onCreate and after each interstitial
     * closes.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
