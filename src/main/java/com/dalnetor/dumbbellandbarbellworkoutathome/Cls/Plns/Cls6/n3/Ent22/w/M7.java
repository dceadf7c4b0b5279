/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise title, an animated
 * GIF read from assets, and a 35-second countdown drawn as seconds text and a rotated progress
 * bar. The buttons and lifecycle callbacks write the shared state isPaused, isCanceled and
 * timeRemaining, and every timer tick reads it, cancelling the timer once either flag is set.
 * Continuing rebuilds the timer from timeRemaining. Finishing or the right arrow moves to P8, the
 * left arrow moves to P7, and each of these closes this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Added to every banner and interstitial ad request as the test device ID.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file that holds the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Exercise data set once in onCreate; the name, description, GIF asset name and video ID are
     * also passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, also used as the base of the progress divisor.
     */
    private int duration;
    private android.content.SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick; once true, the running timer cancels itself, so pausing only needs this
     * flag and no direct cancel.
     */
    private boolean isPaused = false;
    /**
     * Set before leaving the screen, so a timer that is still running stops on its next tick
     * instead of updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String id) {
        // A missing key reads as false, so an unknown id counts as not purchased.
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean isPurchased) {
        // commit writes synchronously, so a read made right after sees the new value.
        getPreferenceEditObject().putBoolean(id, isPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halt the countdown at its next tick; the
                // info dialog does not restart it, so the user resumes with the continue button.
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases6Nivel1Entreno22(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z62);

        ImageView ImageView01 = (ImageView) this.findViewById(R.id.image);
        ImageView01.setImageResource(R.drawable.clases_06);

        TextView TextView01 = (TextView) this.findViewById(R.id.titulo);
        TextView01.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ImageView04 = (ImageView) this.findViewById(R.id.ejer7);
        ImageView04.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Pauses before opening the details; because isPaused is already true, onStop will
                // not mark a resume, so the timer stays paused on return.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent i = new Intent(M7.this, DetailActCls.class);

                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M7.this);

        // 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is set, the banner is hidden and no ad is loaded into it; when it
        // is unset, the banner is loaded whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // already purchased so hide add
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // already purchased so hide add
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // already purchased so hide add
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Restore the remaining time from where the timer was stopped
                long millisInFuture = timeRemaining;
                // The earlier timer is cancelled and a new one is built from the saved remaining
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Ticks arrive every 100 ms; once paused or canceled, the timer cancels
                        // itself and timeRemaining keeps the last value shown.
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34900 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a value from 100 down to 0: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time as the timer counts down
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();

                    }
                };

                countDownTimer.start();

                // "voz" defaults to true, so speech stays on until the setting is saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String SnWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(SnWeiter);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String SnPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(SnPause);
                }

                // The pause prompt is queued before the flag changes; the timer itself stops on
                // its next tick.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick instead of running on after finish().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String actualEjercicio = ejercicioName;
                    // The spoken text is the pausa string followed directly by the current
                    // exercise name, with no separator added here.
                    String Siguiente = next + actualEjercicio;
                    ttsManager.initQueue(Siguiente);
                }

                // Moves back to P7 with no transition animation and closes this screen.
                Intent it = new Intent(M7.this, P7.class);
                startActivity(it);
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
                    String next = getResources().getString(R.string.pausa);
                    // Unlike the left arrow, this announces the next exercise name, the same
                    // prompt and target used when the countdown ends.
                    String actualEjercicio = ejercicioNext;
                    String Siguiente = next + actualEjercicio;
                    ttsManager.initQueue(Siguiente);
                }

                Intent it = new Intent(M7.this, P8.class);
                startActivity(it);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The dialog is shown first, then the GIF and timer are paused; dismissing the
                // dialog does not restart them.
                new DialogCerrarRutina(M7.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                String APP_URL = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                // After pausing, offers the store address as plain text through the system
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, APP_URL);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // The listeners above use ttsManager only when clicked, and it is set here before onCreate
        // returns, so it exists by the first click.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the timer
        long millisInFuture = duration * 1000;
        // First timer, with the same tick logic as the continue button's timer but starting from
        // the full duration.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time as the timer counts down
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // The listener loads a new interstitial each time one is closed, and the
        // requestNewInterstitial call below loads the first one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(
                R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even after a user pause; only the timer keeps the
        // paused state.
        gifImageView.startAnimation();

        // Clicking continue reuses its logic: a new timer built from timeRemaining and the spoken
        // continue prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume, so a user pause or cancel stays in place when
        // the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the close dialog and pauses, the same as the
        // close button.
        new DialogCerrarRutina(M7.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Constructing an instance builds and shows the dialog; the instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen, then shows the interstitial only when the monthly
                    // flag is unset.
                    Intent it3 = new Intent(getApplicationContext(),
                            Clase6Nivel3Entreno22.class);
                    startActivity(it3);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    // This stops the timer of this screen, which is then finished.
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

    /**
     * Called from both timers' onFinish. It zeroes the bar, plays the whistle when "pito" (default
     * true) is set, and announces the next exercise when voice is on. It then opens P8 with no
     * animation and closes this screen.
     */
    private void onCountdownFinish() {
        // Do something when the countdown finishes
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            String actualEjercicio = ejercicioNext;
            String Siguiente = next + actualEjercicio;
            ttsManager.initQueue(Siguiente);
        }

        Intent it =
                new Intent(M7.this,
                        P8.class);
        startActivity(it);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Every banner request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            // Both banner listener callbacks are empty.
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner, so it resumes, pauses and is released
        // along with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a fresh interstitial; called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
