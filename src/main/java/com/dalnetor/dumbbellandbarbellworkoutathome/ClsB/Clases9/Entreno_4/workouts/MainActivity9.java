/*
 * Runs one timed exercise screen of a workout: it shows the exercise GIF from assets, counts down
 * 35 seconds on a progress bar and a text, and then moves to the Pause_10 screen. The isPaused and
 * isCanceled flags are shared by the button handlers, the lifecycle callbacks and the
 * CountDownTimer ticks. Handlers only set the flags, and a running timer cancels itself on its
 * next tick when either flag is set. Resuming starts a fresh timer from timeRemaining, the last
 * ticked value. Spoken cues, a whistle and ads depend on stored settings and subscription flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Named preference file holding the subscription flags; it is separate from the default
     * preferences, read through sharedPref, that hold the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Passed through addTestDevice on both ad requests built here, for the banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name announced after the pause prefix when leaving forward, by the right button or when the
     * countdown ends.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that should stop the countdown; the timer reads it only at a tick, so it
     * stops within 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, so no later tick runs and the timer never reaches
     * onCountdownFinish after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last unpaused tick; the play button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it; a pause the user chose
     * stays paused on return.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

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
     * An absent key reads as false, so a flag never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItemName, false);
    }


    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean ret) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously and returns only after the value is stored.
        editor.putBoolean(subscribeItemName, ret).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
        ejercicioGif = "barra_m7_7.gif";
        ejercicioVideo = "0PuG0p5MXMs";

        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands the bytes to the view; on IOException the
        // view shows no animation and the rest of the screen still works.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Copied into final locals so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout tool = (LinearLayout) findViewById(R.id.info);
        tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps the countdown from running out
                // while the user reads it.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35-second work period, parsed into duration below.
        String segundos = "35";

        duration = Integer.parseInt(segundos);

        ImageView buttonInfo = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself in its constructor, so the reference is not kept.
                DialogInfoClase9Entreno4 dialogInfo = new DialogInfoClase9Entreno4(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Banner visibility depends on the monthlyId flag alone: when it is true the banner is
        // hidden, and the inner checks only hide it again; when it is false the banner is loaded,
        // whatever the other two flags hold.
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


        ImageView buttonPlay = (ImageView) this.findViewById(R.id.continuar);
        // Resumes from the last ticked value by starting a new timer; the old one is cancelled
        // first. Up to one 100 ms tick can be lost per pause.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                // Cancels any timer still alive, for example one paused less than a tick ago, so
                // two timers do not tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Same tick body as the first timer in onCreate; a pause set after this
                        // start makes the new timer cancel itself at its next tick.
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows 34.
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // "voz" defaults to true, so spoken cues play until the setting is turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String rep_clases_02 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(rep_clases_02);
                }
            }
        });

        ImageView pausa = (ImageView) this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String rep_clases_01 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(rep_clases_01);
                }
                // The timer is not cancelled here; it cancels itself at its next tick, and
                // timeRemaining keeps the last value.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the old timer before it can reach onFinish and open Pause_10
                // after this screen has moved on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String rep_clases_01 = getResources().getString(R.string.pausa);
                    String speak = ejercicioName;
                    ttsManager.initQueue(rep_clases_01 + speak);
                }
                // Going back leads to Pause_9; going forward, by the right button or at the
                // countdown end, leads to Pause_10.
                Intent next = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(next);
                // Zero animations make the switch between exercise and pause screens instant.
                MainActivity9.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView) this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String rep_clases_01 = getResources().getString(R.string.pausa);
                    String speak = ejercicioNext;
                    ttsManager.initQueue(rep_clases_01 + speak);
                }
                Intent next = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(next);
                MainActivity9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) this.findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pause is set after the dialog is shown; showing does not block, so the pause
                // still takes effect at the next tick.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) this.findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sends a plain-text store link through the system chooser; the timer is paused
                // first so it does not run out while sharing.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) this.findViewById(R.id.timer);
        // The speech manager must be set up before any click handler can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Created only after progressBar and textView are assigned, because the first tick writes
        // to both.
        long time = duration * 1000;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isAvailable = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a new ad after each close keeps one ready for the next exit.
                requestNewInterstitial();
            }
        });
        // First load; show is called only later, from the exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play button's handler, so the voice cue and the new timer start
            // exactly as on a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a countdown that is actually running is marked for auto-resume; a user pause or a
        // cancel stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here rather than waiting for the next tick.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; the confirmation dialog decides.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave a small nonzero value.
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays until the setting is turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String rep_clases_01 = getResources().getString(R.string.pausa);
            String speak = ejercicioNext;
            ttsManager.initQueue(rep_clases_01 + speak);
        }

        // Same target as the right button.
        Intent next = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(next);
        this.overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID through addTestDevice.
        final com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing change nothing on screen.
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
        // Forwards the activity lifecycle to the banner so it halts refreshing while the activity
        // is not in the foreground and frees it on destroy.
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
     * Each call starts a new load on the same interstitial, tagged with DEVICE_ID.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }


    /**
     * Builds and shows the exit confirmation in its constructor; the caller has already paused the
     * countdown, so closing or continuing leaves it paused until play is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or Back dismisses it just like Continue, leaving the
            // timer paused.
            dialog1.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog1.findViewById(R.id.buttonCerrar);
            Button rutinaSalir = (Button) dialog1.findViewById(R.id.buttonSalir);
            Button rutinaContinuar = (Button) dialog1.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            rutinaSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started before the ad is shown and before this screen
                    // finishes.
                    Intent next = new Intent(getApplicationContext(), Clase9ActivityEntreno4.class);
                    startActivity(next);

                    // As with the banner, only monthlyId matters here: false shows the
                    // interstitial, true shows nothing, since the inner checks have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Cancels the already paused timer for good so it cannot fire
                    // onCountdownFinish later.
                    isCanceled = true;
                    dialog1.dismiss();
                    finish();
                }
            });

            rutinaContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            // Shown last, after every listener is attached.
            dialog1.show();
        }
    }


}
