/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, a GIF read
 * from assets and a 35-second countdown with a progress bar, then opens P8 when time runs out. The
 * countdowns, the pause and continue buttons, the lifecycle callbacks and the dialogs share the
 * isPaused, isCanceled and timeRemaining fields: a running timer cancels itself on its next tick
 * once either flag is set, and the continue button starts a new timer from timeRemaining. Spoken
 * cues play when the "voz" preference is on. Banner and interstitial ads depend on the stored
 * monthly subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.C5N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.DialogInfoClases5Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Passed as the test device to both ad requests built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set once in onCreate; both timers also use it as the divisor
     * when turning milliseconds into progress.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Timers read this only inside onTick, so setting it stops a running countdown at its next
     * tick, up to 100 ms later, not at once.
     */
    private boolean isPaused = false; // Flag for pause state
    private boolean isCanceled = false; // Flag for cancel state
    /**
     * Holds the last millisecond value a tick saw while running, so continue restarts from there;
     * it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0; // Time left when the timer was paused
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart when it resumes
     * the timer.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE; these subscription flags live in PREF_FILE, apart from the
     * default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and the timer; nothing here resumes
                // them, so the user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true; // Set pause state to true
                new DialogInfoClases5Nivel1Entreno2(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name that the GIF bytes are read from below, and that is passed on to the
        // detail screen.
        ejercicioGif = "z102" + ".gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView img = findViewById(R.id.image);

        img.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous listener below can capture the values set just
        // above.
        final String title7 = ejercicioName;
        final String desc7 = ejercicioDesc;
        final String gif7 = ejercicioGif;
        final String video7 = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
            ejer7.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout l7 = (LinearLayout) findViewById(R.id.info);
        l7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the countdown before opening DetailActCls, which receives title,
                // description, GIF name and video id as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title7);
                intent.putExtra("desc", desc7);
                intent.putExtra("gif", gif7);
                intent.putExtra("video", video7);
                startActivity(intent);
            }
        });

        // These exercise icons are hidden on this screen, leaving only ejer7 visible.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        // Default preferences hold the "voz" and "pito" switches, both read with true as the
        // default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M7.this);

        final String durationString = "35";
        // 35 seconds becomes 35000 ms for the first timer below.
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when true the banner is hidden, and the nested
        // checks just hide it again; when false the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } // end yearly
            } // end biyearly
        } //end monthly
        else {

            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from a pause by clearing both flags and building a new timer, because a
                // paused timer has already cancelled itself.
                gifImageView.startAnimation();
                isPaused = false; // Set pause state to false
                isCanceled = false; // Set cancel state to false

                // Start the countdown timer
                long duration = timeRemaining;
                // Cancels any earlier timer first so only one timer updates the shared fields and
                // triggers onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is milliseconds divided by duration*10, so with 35 s:
                            // 35000/350 = 100 at the start, 17500/350 = 50 halfway, 0 at the end.
                            int progress = (int) (millisUntilFinished / (M7.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the time remaining
                        } else {
                            // A paused or cancelled timer stops itself here; timeRemaining keeps
                            // the value from the last running tick.
                            cancel(); // Cancel the timer if paused or canceled
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume through TTS only when the voice preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = M7.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself there.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = M7.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true; // Set pause state to true
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer and stops onStop from arming
                // resumeOnStart, so nothing restarts as this screen closes.
                isPaused = true; // Set pause state to true
                isCanceled = true; // Set cancel state to true
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = M7.this.getResources().getString(R.string.pausa);
                    String ejercicioName = M7.this.ejercicioName;
                    ttsManager.initQueue(pause+ ejercicioName); // Speak the text
                }
                // Goes back to P7 with no transition animation, and finishes this screen so it
                // does not stay on the back stack.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward ends like a finished countdown, opening P8, but without the
                // whistle.
                isPaused = true; // Set pause state to true
                isCanceled = true; // Set cancel state to true
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = M7.this.getResources().getString(R.string.pausa);
                    String ejercicioNext = M7.this.ejercicioNext;
                    ttsManager.initQueue(pause+ ejercicioNext); // Speak the text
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
                // Shows the exit confirmation and pauses; choosing continue in that dialog only
                // dismisses it, so the timer stays paused.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true; // Set pause state to true
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Set pause state to true
                // Shares a plain-text store link built from this package name through the system
                // chooser, after pausing the exercise.
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped, so it empties from the other side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are wired; the listeners use it only when tapped, which
        // happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, ticking every 100 ms.
        long duration = M7.this.duration * 1000; // Duration in milliseconds

        // Start the countdown timer
        countDownTimer = new CountDownTimer(duration, 100) {
            // Same tick logic as the continue button's timer, so pausing behaves alike for both
            // timers.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (M7.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the time remaining
                } else {
                    cancel(); // Cancel the timer if paused or canceled
                }
            }

            // Reached only if no pause or cancel flag stopped the timer first.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        //interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener asks for a new ad after each close, so a loaded ad is ready the next time
        // the exit dialog shows one.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();//request new interstitial when current is close
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start; when onStop interrupted a running countdown, clicking
        // continue reuses its restart logic from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is remembered for resume; one already paused
        // by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true; // Set pause state to true
    }

    /**
     * Shared end step: resets the bar, plays the whistle if "pito" is on, announces the next
     * exercise if "voz" is on, then replaces this screen with P8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = M7.this.getResources().getString(R.string.pausa);
            String ejercicioNext = M7.this.ejercicioNext;
            ttsManager.initQueue(pause+ ejercicioNext); // Speak the text
        }
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Loads the banner with a request built like the interstitial one; both listener callbacks are
     * left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });  ///end setAdListener
    }
    @Override
    public void onResume() {
        super.onResume();
        // Passes resume, pause and destroy on to the banner so it follows this activity's
        // lifecycle.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building one shows the dialog at once; no reference is kept, and the buttons act on the
     * enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just closes it, like the close icon
            // and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this task's activities, opens C5N1E2, shows an interstitial only when
                    // the monthly flag is false, and marks the countdown cancelled so it stops.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //monthly user

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Bi-Yearly user

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Yearly user

                            } // end yearly
                        } // end biyearly
                    } //end monthly
                    else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true; // Set cancel state to true
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the timer stays paused until the continue button on the
                    // screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
