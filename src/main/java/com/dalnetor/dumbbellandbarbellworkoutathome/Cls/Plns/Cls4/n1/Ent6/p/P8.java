/*
 * Runs one timed exercise step of a workout sequence: it shows an exercise title and an animated
 * GIF read from assets, counts down 40 seconds with a number and a reversed progress bar, then
 * optionally whistles and speaks, and jumps to the next step M8. The pause, continue, back (M7)
 * and forward (M8) buttons share the isPaused and isCanceled flags and timeRemaining. A running
 * CountDownTimer cancels itself on its next tick once either flag is set, and continue builds a
 * new timer from timeRemaining. onStop pauses a running countdown and flags it so onStart resumes
 * it. Subscription flags in a private preference file decide whether the bottom banner loads and
 * whether leaving the routine shows an interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription booleans, read through
     * getPreferenceObject; the "pito" and "voz" switches live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * of which count as on when absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress value, so changing it keeps the bar
     * running from 100 down to 0.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving via back or forward, or by the exit dialog, so onStop does not
     * schedule a resume for a step that is being left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and simulates a continue click.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is private mode, so only this app reads the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //To get the stored subscription flag
    public boolean getSubscribeItemValueFromPref(String subscriptionInd) {
        return getPreferenceObject().getBoolean(subscriptionInd, false);
    }

    /**
     * commit() writes synchronously and returns before any later read of the same key in this
     * class.
     */
    public void saveSubscribeItemValueToPref(String subscriptionId, boolean value) {
        getPreferenceEditObject().putBoolean(subscriptionId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // 40-second countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Información
        ImageView buttonAyuda = (ImageView) findViewById(R.id.buttonInfoClases);
        // Help icon: freezes the GIF and raises isPaused, so the countdown stops within one 100 ms
        // tick while the info dialog is shown.
        buttonAyuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno6(P8.this);
            }
        });

        // ejercicio0Name is spoken when moving back to M7, and ejercicioName when moving on to M8
        // or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed: the GIF view stays empty and
        // the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Info ejercicio
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Tapping the info row pauses the countdown and opens the detail screen with title,
        // description, GIF file name and video id; the countdown resumes only through continue or
        // onStart.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ejercicioInfo = new Intent(P8.this, DetailActCls.class);
                ejercicioInfo.putExtra("titulo",titu);
                ejercicioInfo.putExtra("desc", des);
                ejercicioInfo.putExtra("gif", g);
                ejercicioInfo.putExtra("video", v);
                startActivity(ejercicioInfo);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds; multiplied by 1000 below to give the 40000 ms passed to the timer.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar appear to drain from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

            long milis = 1000;
            milis *= duration;

            // Ticks every 100 ms; onTick receives the milliseconds still left.
            countDownTimer = new CountDownTimer(milis, 100) {
                @Override
                public void onTick(long l) {
                    // Pausing does not stop the timer directly: the flag is only checked here, so
                    // the timer ends at most one tick after the flag is set.
                    if (isPaused || isCanceled) {
                        //If the user request to cancel or paused the
                        //CountDownTimer we will cancel the current instance
                        cancel();
                    }
                    else {
                        // Integer division truncates, so 39950 ms displays 39.
                        textView.setText(String.valueOf(l / 1000));
                        // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives
                        // 50, and under 400 ms gives 0.
                        int progress = (int) (l / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = l;
                    }
                }

                @Override
                public void onFinish() {
                    // Runs only when the full time elapses without a pause; the whistle and the
                    // spoken name each depend on their own preference switch.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String msg = ejercicioName;
                        ttsManager.initQueue(msg);
                    }
                    progressBar.setProgress(0);
                    // Moving to the next step clears the whole task, so back navigation cannot
                    // return to this finished step.
                    Intent M8 = new Intent(P8.this, M8.class);
                    startActivity(M8);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();

        // ---------- Botones Footer ----------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit-confirmation dialog and pauses; dismissing the dialog does not resume,
        // and the user must press continue.
        buttonClose.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                P8.DialogCerrarRutina dialogCerrarRutina = new P8.DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the exercise, then offers the store link as plain text through the system share
        // chooser.
        buttonShare.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                String msg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by replacing the timer instead of restarting the old one, and also clears
        // isCanceled so the new timer's ticks are not cancelled at once.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg); }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //Create a new instance and start from where it stopped.
                if (countDownTimer != null) {
                    // Cancels any previous instance so that two timers never update the same views
                    // and timeRemaining together.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // timeRemaining, so resuming at 12345 ms shows 12 and sets progress 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long l) {
                        if (isPaused || isCanceled)
                            cancel();
                        else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }
                        progressBar.setProgress(0);
                        Intent M8 = new Intent(P8.this, M8.class);
                        startActivity(M8);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag and announces it; the timer stops itself on its next tick,
        // keeping timeRemaining for continue.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Back to the previous step M7: both flags are set so the old timer stops and onStop does
        // not schedule a resume; finish() closes only this activity.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                Intent Paso7 = new Intent(P8.this, M7.class);
                startActivity(Paso7);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skip forward to M8 without waiting for the countdown; unlike onFinish, it plays no
        // whistle and closes only this activity.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg); }
                Intent Paso9 = new Intent(P8.this, M8.class);
                startActivity(Paso9);
                overridePendingTransition(0,0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a fresh interstitial each time one is closed, so a later show() has a newly
        // loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }
    /**
     * Restarts the GIF and, if onStop interrupted a running countdown, resumes it by running the
     * continue button's click logic, voice announcement included.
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
        // Acts only when the countdown was running; a user pause or cancel is left as is, so
        // returning to the app does not override it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once, not on the next tick, so the countdown cannot finish and navigate
            // while the activity is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the same exit dialog as the close button instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        P8.DialogCerrarRutina dialogCerrarRutina = new P8.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds one request with the test device registered and loads it into the banner; the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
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
        // The null check covers the banner lookup in onCreate returning nothing; subscribers still
        // get these calls because their banner is only hidden.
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
     * Shared by onCreate and the close callback to load the next interstitial with the same
     * test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Its constructor builds and shows the dialog right away, and callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //assign dialog views
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //listening for clicks
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving the routine closes every activity in this task and opens the C4N1E6 screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E6.class));
                    // Empty branches mean subscribers skip the ad; only when none of the three
                    // flags is set is the interstitial shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step cancelled so onStop, which follows as the activity closes,
                    // does not schedule a resume.
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the continue button is
            // pressed.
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
