/*
 * Runs one timed exercise screen in a workout sequence. onCreate fills in the title, GIF and info
 * screen for a single exercise, then starts a 50-second countdown whose ticks update a seconds
 * label and a progress bar. Pausing works through the shared isPaused and isCanceled flags: every
 * timer checks them on each tick and cancels itself when either is set. Resuming builds a fresh
 * timer from the last saved timeRemaining. When time runs out, or an arrow is pressed, the screen
 * may speak an announcement, starts P4 or P3 and finishes, while subscription flags decide whether
 * ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Names the preference file that holds the subscription flags. It is separate from the default
     * preferences read into sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so a user with no stored purchase is treated
     * as a free user.
     */
    public boolean getSubscribeItemValueFromPref(String productKey) {
        return getPreferenceObject().getBoolean(productKey, false);
    }

    /**
     * commit writes synchronously and blocks until the preference file is saved.
     */
    public void saveSubscribeItemValueToPref(String productKey, boolean value) {
        getPreferenceEditObject().putBoolean(productKey, value).commit();
    }

    /**
     * Passed to every AdRequest built in this class through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;



    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It is set to 50 in onCreate and also scales the progress
     * bar value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // The GIF is read from the app's assets by this file name, and the same name is passed on
        // to the detail screen.
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z50);

        ImageView backgroundImageView = (ImageView) findViewById(R.id.image);
        backgroundImageView.setImageResource(R.drawable.clases_24);

        TextView titleTextView = (TextView) findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream;
        // The whole asset is loaded into memory as bytes, which GifImageView then decodes and
        // animates.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the GIF stays empty if the asset can't be read
        }

        // Final local copies, so the anonymous click listener below can capture them.
        final String titu  = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        ImageView img = (ImageView) findViewById(R.id.ejer3);

        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen stops the GIF and sets isPaused, so the running timer cancels
        // itself on its next tick. onStop then sees the paused state and leaves resumeOnStart
        // false, so the user resumes with the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 50 seconds, so the first timer below runs for 50000 ms.
        duration = Integer.parseInt("50");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object shows itself from its constructor, so no reference to it is
                // kept.
                new DialogInfoClases24NoEquip(M3.this);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Load the Subscribe Item Purchase details in boolean from preference
        boolean restoreMonthlyProduct = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides here. When it is true the banner is hidden; when it is
        // false the banner ad is requested.
        if (restoreMonthlyProduct) {
            // Remove Ads Parts
            mBottomBanner.setVisibility(View.GONE);
            boolean restoreBiyearlyProduct = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (restoreBiyearlyProduct) {
                mBottomBanner.setVisibility(View.GONE);
                boolean restoreYearlyProduct = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (restoreYearlyProduct) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Show banner ad for free user
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resuming clears both flags before the new timer starts. Leaving either one set
                // would make the first tick cancel the timer again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled so that only one timer updates the label and the
                // progress bar at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the time saved by the last unpaused tick, not from the full
                // duration. A pause at 23400 ms therefore resumes at 23400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds: 23400 ms displays as 23.
                            textView.setText("" + timeRemaining / 1000);
                            // Dividing by duration * 10 turns milliseconds into a share of the
                            // full length. With duration 50 the divisor is 500, so 25000 ms left
                            // gives 50 and 50000 ms gives 100.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            // The tick parameter shadows the field, so the qualified name is
                            // needed to store it.
                            M3.this.timeRemaining = timeRemaining;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice setting defaults to on when the user has never changed it.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                // The timer is not cancelled directly. Its next tick sees isPaused and cancels
                // itself, leaving timeRemaining at the last value it stored.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nexto = getResources().getString(R.string.pausa);
                    String weiter = ejercicioName;
                    // Speaks the pausa text followed by the current exercise's name.
                    ttsManager.initQueue(nexto + weiter);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Zero animations make the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nexto = getResources().getString(R.string.pausa);
                    String weiter = ejercicioNext;
                    // Speaks the pausa text followed by the next exercise's name, the same as when
                    // the countdown finishes.
                    ttsManager.initQueue(nexto + weiter);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself on construction. The timer is paused here and stays
                // paused if the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set. That order works because the listeners only run on
        // clicks, after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // milliseconds
        countDownTimer = new CountDownTimer(1000 * duration, 100) {
            @Override
            public void onTick(long timeRemaining) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + timeRemaining / 1000);
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    M3.this.timeRemaining = timeRemaining;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Started only after progressBar and textView are looked up, since every tick writes to
        // both. It ticks every 100 ms for 50000 ms.
        countDownTimer.start();

        // The interstitial is loaded once here and reloaded each time one is closed, so one can be
        // ready when the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor; the object holds nothing
     * after that.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets the back key dismiss the dialog, like the close and continue
            // buttons. All of these leave the timer paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View View) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Cl24Act before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Cl24Act.class));

                    // Load the Subscribe Item Purchase details in boolean from preference
                    boolean restoreMonthlyProduct = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // As with the banner, only the monthly flag decides here: a user without it is
                    // shown the interstitial.
                    if (restoreMonthlyProduct) {
                        boolean restoreBiyearlyProduct = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (restoreBiyearlyProduct) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops any running timer on its next tick and keeps onStop from scheduling a
                    // resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Only onStop sets this flag. On the first start after onCreate it is false, so the timer
        // created in onCreate simply keeps running.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, which rebuilds the timer from timeRemaining
            // and clears the pause flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here; one already paused by a button stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The GIF stops here; a running countdown was paused above, so it does not keep running
        // while the activity is in the background.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it opens the exit dialog and pauses the timer.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is running. It clears the bar, plays optional cues,
     * then moves on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle setting, like the voice setting, defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String nexto = getResources().getString(R.string.pausa);
            String weiter = ejercicioNext;
            ttsManager.initQueue(nexto + weiter);
        }

        // The end of the countdown advances to the same screen as the right arrow.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Only called for users without the monthly flag.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)  // test device
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both of its callbacks do nothing.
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
        // The banner view is looked up in onCreate, so this check only matters if the layout lacks
        // it.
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
     * Each call issues a fresh request; the ad listener calls it again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
