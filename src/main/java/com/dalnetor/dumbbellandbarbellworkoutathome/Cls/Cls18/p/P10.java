/*
 * Runs one timed exercise step. It shows the exercise title and GIF, counts forty seconds down in
 * 100 ms ticks into a progress bar and a seconds label, and when time runs out plays a whistle,
 * speaks the exercise name and opens M10. Pause, continue, info, share, close and the arrow
 * buttons coordinate through the shared flags isPaused and isCanceled, which a running timer
 * checks on each tick before cancelling itself. timeRemaining keeps the last ticked value so
 * continue can start a new timer from it. onStop and onStart use resumeOnStart to carry a running
 * countdown across leaving the screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity{

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step length in seconds. It is also the base of the progress divisor (duration * 10), which
     * scales the bar from 100 down to 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown. A running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrow buttons and by the exit dialog's leave button, and cleared only by
     * continue. While it is set, onStop does not mark the step for resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;
    /**
     * Default shared preferences, read for the "pito" and "voz" sound switches. This is a separate
     * store from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a subscription that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe_pref) {
        return getPreferenceObject().getBoolean(subscribe_pref, false);
    }
    public void saveSubscribeItemValueToPref(String subscribe_pref, boolean is_subscribed) {
        // commit() writes synchronously and returns only after the write has finished.
        getPreferenceEditObject().putBoolean(subscribe_pref, is_subscribed).commit();
    }

    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the previous exercise, spoken when the left arrow leads back to M9.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z87);
        ejercicioName = getResources().getString(R.string.z90);
        ejercicioDesc = getResources().getString(R.string.Desc_z90);
        ejercicioGif = "z90.gif";
        ejercicioVideo = "1N6IO0p89mQ";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the GIF asset fails to load, the exception is ignored and the screen runs without
            // an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tinting colours only the icon's drawn pixels, leaving its transparent areas
        // untouched.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_18);

        // Final local copies that the anonymous info listener captures and puts into the intent
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown but does not resume it on return.
                // isPaused stays true, so onStop records nothing to resume and the user has to tap
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden and the
        // nested checks just set the same GONE again; when it is false a banner ad is requested.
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

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P10.this);
        duration=Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, which flips the side from which the filled part of the bar is
        // drawn.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before any timer can finish, since onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);

        // 40 * 1000 is computed as an int and widened to 40000 ms for the first timer.
        final long i = duration * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown stops on its next tick while the info dialog is
                // open. Closing that dialog does not resume it.
                new DialogInfoClases18NoEquip(P10.this);

            }
        });

        // Ticks every 100 ms. For example, at 25600 ms left the label shows 25600 / 1000 = 25 and
        // progress is 25600 / 400 = 64.
        countDownTimer = new CountDownTimer(i, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // When either flag is set the timer cancels itself instead of updating, so
                // timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both sound switches default to true when they were never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String siguienteRound = ejercicioName;
                    ttsManager.initQueue(siguienteRound);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                P10.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity along with the activities below it in the
                // task that share its affinity. Together with the zero transition above, M10 takes
                // over at once.
                P10.this.finishAffinity();

            }
        };
        // The countdown starts in onCreate. onStart restarts it only when resumeOnStart has been
        // set.
        countDownTimer.start();

        ((ImageView) P10.this.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor, and the countdown is
                // paused underneath it.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) P10.this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses before handing off to the share chooser, which covers this screen.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView) P10.this.findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);

                }

                // Both flags are cleared before the new timer exists, so its ticks are not
                // cancelled straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long i = timeRemaining ;

                // The old timer is cancelled first so it cannot also keep running and reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the original tick and finish logic. Progress stays scaled by the full
                // duration, so resuming with 20000 ms left shows 20000 / 400 = 50, not 100.
                countDownTimer = new CountDownTimer(i, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String siguienteRound = ejercicioName;
                            ttsManager.initQueue(siguienteRound);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        P10.this.overridePendingTransition(0, 0);
                        P10.this.finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) P10.this.findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sets isPaused so the running timer cancels on its next tick, leaving
                // timeRemaining at the last shown value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);

                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so a running timer cancels on its next tick, and the onStop
                // that follows records nothing to resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio0NameLeft = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0NameLeft);
                }

                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                P10.this.overridePendingTransition(0, 0);
                // Unlike finishAffinity on timeout, finish() leaves the earlier activities of the
                // task in place.
                P10.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioNameRight = ejercicioName;
                    ttsManager.initQueue(ejercicioNameRight);
                }

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                P10.this.overridePendingTransition(0, 0);
                P10.this.finish();
            }
        });

        // The interstitial is requested up front so it may already be loaded when the user leaves
        // through the exit dialog. onAdClosed requests the next one.
        mInterstitialAd   = new InterstitialAd(getApplicationContext());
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
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, while resumeOnStart is still false, so the
        // freshly started timer is left alone.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates the continue button, which restarts the countdown from timeRemaining and
            // speaks its voice cue if enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume. A paused or
        // cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the same exit dialog as the close icon and pauses
        // the countdown.
        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Each call builds a new request with the test device registered and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An inner class, so its listeners can reach the activity's flags, preference helpers and
     * interstitial. The constructor only builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens Cl18Act and shows the interstitial only when the monthly flag is
                    // false, since the nested reads change nothing. It then marks the step
                    // cancelled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Cl18Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue in the dialog only dismisses it. The countdown stays paused until the
            // screen's own continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    /**
     * Loads a banner request with the test device registered. Both listener callbacks are left
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBanner);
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
        // The banner's lifecycle follows the activity's: it resumes here, pauses in onPause and is
        // destroyed in onDestroy. A hidden banner still receives these calls.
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
}
