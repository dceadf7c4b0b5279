/*
 * Runs a rest countdown before the next exercise in a workout. It shows the coming exercise with
 * its animated GIF, then counts down ten seconds with a text and progress bar. When the countdown
 * ends, it plays a whistle and speaks the exercise name if those settings are on, then opens the
 * next workout screen. Pausing works through the shared isPaused and isCanceled flags: each timer
 * tick checks them and cancels its own timer, and resuming builds a new timer from timeRemaining.
 * Ads are requested only when the monthly subscription flag is not stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Bottom ad banner, hidden for monthly subscribers and loaded otherwise.
     */
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private TextView textView;
    /**
     * Rest length in whole seconds; the progress formula divides by duration * 10, so it must not
     * be zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Set by every control that stops the countdown; the running timer's next tick sees it and
     * cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user left the screen on purpose, so onStop does not plan a resume and stray
     * ticks stop.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a live tick, and the start value for the timer that continuar
     * builds; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it after the screen
     * comes back.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;

    /**
     * Opens PREF_FILE in private mode (0); every subscription read and write goes through this
     * store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored, so a user counts as not subscribed by
     * default.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * Uses commit, so the flag is written to disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String value, boolean pref) {
        getPreferenceEditObject().putBoolean(value, pref).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


        // ejercicio0Name is what the left button speaks when it goes back to MainActivity3;
        // ejercicioName is spoken when moving forward to MainActivity4.
        ejercicio0Name = getResources().getString(R.string.barra_m9_1);
        ejercicioName = getResources().getString(R.string.barra_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_6);
        ejercicioGif = "barra_m9_6.gif";
        ejercicioVideo = "r8hVOsK1aas";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset can't be opened, the
        // screen just shows no animation.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        // Stops the GIF and pauses the countdown before opening the detail screen with the
        // exercise's title, description, GIF and video extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent dI = new Intent(Pause_4.this, DetailActCls.class);
                dI.putExtra("titulo", titu);
                dI.putExtra("desc", des);
                dI.putExtra("gif", g);
                dI.putExtra("video", v);
                startActivity(dI);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner stays hidden, and when it
        // is false an ad is loaded.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The whistle ("pito") and voice ("voz") settings come from the default preferences, and
        // each reads as enabled when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String restTime = "10";
        // With restTime "10", duration is 10 and start becomes 10000 ms.
        duration = Integer.parseInt(restTime);

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so its drawn fill runs the other way as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int and then widened to long; with 10 seconds it is 10000.
        final long start = duration * 1000;

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_4.this);
            }
        });

        // Ticks every 100 ms. Each tick shows whole seconds: at 7450 ms, 7450 / 1000 = 7. It sets
        // the bar to a percentage: 7450 / (10 * 10) = 74. Once a flag is set, the tick cancels
        // this timer instead.
        countDownTimer = new CountDownTimer(start, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress in percent of the full rest time
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            // Plays the cues, clears the bar and opens MainActivity4. finishAffinity closes this
            // task's activities below it too, so back does not return to this rest screen.
            public void onFinish() {
                boolean pitor = sharedPref.getBoolean("pito", true);
                if (pitor) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vozr = sharedPref.getBoolean("voz", true);
                if (vozr) {
                    CharSequence text = ejercicioName;
                    ttsManager.initQueue(text.toString());
                }
                progressBar.setProgress(0);
                Intent a = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // Shows the leave-workout dialog and pauses; the countdown resumes only if the user
        // presses continuar.
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the countdown and sends a plain-text share intent through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        final ImageView continuar = findViewById(R.id.continuar);
        // Resumes by cancelling the old timer and starting a new one from timeRemaining, and
        // clears both flags. If it is pressed before any tick, resumeTime is 0. onStart also calls
        // this through performClick, so an automatic resume also speaks the resume phrase.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean vozr = sharedPref.getBoolean("voz", true);
                if (vozr) {
                    CharSequence text2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text2.toString());
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long resumeTime = timeRemaining;

                // Resumes with a fresh timer from the last saved remaining time, after cancelling
                // the first timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A copy of the first timer's tick and finish logic; changes to one should be made
                // to the other as well.
                countDownTimer = new CountDownTimer(resumeTime, 100) {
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
                        boolean pitor = sharedPref.getBoolean("pito", true);
                        if (pitor) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            CharSequence text = ejercicioName;
                            ttsManager.initQueue(text.toString());
                        }
                        progressBar.setProgress(0);
                        Intent a = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(a);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        // Pauses without cancelling directly; the live timer stops itself on its next tick, and
        // timeRemaining keeps the last value for continuar.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean vozr = sharedPref.getBoolean("voz", true);
                if (vozr) {
                    CharSequence text2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2.toString());
                }
            }
        });

        // Sets both flags so the timer stops and onStop plans no resume, speaks the previous
        // exercise's name, then replaces this screen with MainActivity3.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean vozr = sharedPref.getBoolean("voz", true);
                if (vozr) {
                    CharSequence text2 = ejercicio0Name;
                    ttsManager.initQueue(text2.toString());
                }
                Intent a = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and goes to MainActivity4 the same way the timer's
        // finish does. It closes only this activity, not the whole affinity.
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean vozr = sharedPref.getBoolean("voz", true);
                if (vozr) {
                    CharSequence text2 = ejercicioName;
                    ttsManager.initQueue(text2.toString());
                }
                Intent a = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded now so the leave dialog can show it. The listener requests a
        // new ad after each close so one is ready again.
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
        // Restarts the GIF on every start; a countdown paused by onStop is resumed only through
        // resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume. One the user paused or left
        // stays stopped when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave at once; it opens the same confirm dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less confirm dialog when constructed. The close and continue
     * buttons only dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog
                    .findViewById(R.id.buttonCerrar);
            final Button buttonYes = dialog
                    .findViewById(R.id.buttonSalir);
            final Button buttonNo = dialog
                    .findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaving opens the class screen and shows the interstitial only when the monthly flag
            // is false. It sets isCanceled so onStop will not plan a resume, then finishes this
            // screen.
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntentO1 = new Intent(getApplicationContext(), Clase6ActivityNivel_2.class);
                    startActivity(mIntentO1);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Each request is built with DEVICE_ID registered as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequesti = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequesti);
    }

    /**
     * Loads one banner ad; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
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
     * Passes the activity's resume, pause and destroy on to the banner so it follows the screen's
     * lifecycle.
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
}
