/*
 * Runs one timed exercise screen of a workout: it shows the exercise name, an animated GIF read
 * from assets and a 45-second countdown drawn as seconds and a progress bar. Pausing works through
 * the shared isPaused and isCanceled flags: the next timer tick sees a flag and cancels the timer,
 * and the continue button builds a new timer from timeRemaining. When the countdown ends, or the
 * right arrow is pressed, the app moves on to P15. The left arrow goes back to P9, and the exit
 * dialog returns to C5N3E7. Subscription flags kept in a private preference file decide whether
 * ads are loaded. The voice and whistle settings come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags. These are kept apart
     * from the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the screen. The running timer checks it on
     * each tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when the user leaves the screen (the arrows or the exit dialog), so onStop does not
     * schedule a resume. The continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused. The continue button restarts the
     * countdown from this value, so a pause resumes where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running. onStart reads it to restart the countdown once the
     * activity is visible again.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds. It is also the divisor that scales the progress bar to 0
     * to 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Returns false when the key was never stored, so a user with no saved purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productIdKey) {
        return getPreferenceObject().getBoolean(productIdKey, false);
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The application context is used so the lookup does not
        // depend on this activity instance.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public void saveSubscribeItemValueToPref(String productIdKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes the value at once, so a read that follows sees the new flag.
        editor.putBoolean(productIdKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so the activity is not recreated on rotation and the countdown is
        // not restarted from scratch.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and flags the timer as paused. The user
                // resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno7(M9.this);
            }
        });

        // These fields describe the exercise on this screen. ejercicioNext is spoken when the
        // screen hands off to the next exercise.
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z99);

        // The shared layout has slots ejer8 to ejer15. This screen hides ejer11 to ejer15 and sets
        // an icon on ejer9.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole into memory and handed to the view as bytes. If the asset
            // cannot be read, the screen goes on without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies are made so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video. Leaving this screen pauses the timer, and the user resumes it with
                // continue.
                Intent in = new Intent(M9.this, DetailActCls.class);
                in.putExtra("titulo", title);
                in.putExtra("desc", desc);
                in.putExtra("gif", gif);
                in.putExtra("video", video);
                startActivity(in);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The step length is fixed at 45 seconds. At 1000 ms per second the first timer runs for
        // 45000 ms.
        String timerString = "45";
        duration = Integer.parseInt(timerString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthlyId flag is true. Otherwise setUpBottomBanner
        // requests an ad.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume starts a fresh timer for timeRemaining milliseconds, ticking every 100
                // ms. Any old timer is cancelled first so that two timers never update the same
                // views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local duration is in milliseconds and shadows the field. That is why the
                // progress formula below names M9.this.duration, which is in seconds.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // With duration 45 the divisor is 450. 45000 ms left gives 100, 22500
                            // gives 50, and values under 450 give 0, so the bar drains from 100 to
                            // 0.
                            int progress = (int) (millisUntilFinished / (M9.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick arriving after a pause or cancel stops this timer.
                            // timeRemaining keeps the value from the last tick that was not
                            // paused.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" setting defaults to true, so announcements are spoken unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Pause the timer
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving. The timer then cancels itself, and onStop
                // does not schedule a resume for an activity that is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // The announcement is the pausa string followed by the name of this exercise.
                    String buffer = text + ejercicioName;
                    ttsManager.initQueue(buffer);
                }

                Intent in = new Intent(M9.this, P9.class);
                startActivity(in);
                // Passing 0 for both animations switches between exercise screens without a
                // transition animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Skipping forward speaks and opens the same next exercise as a finished
                    // countdown does in onCountdownFinish.
                    String buffer = text + ejercicioNext;
                    ttsManager.initQueue(buffer);
                }

                Intent in = new Intent(M9.this, P15.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor. The timer is paused whatever
                // the user picks, and closing the dialog leaves it paused.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser to share a plain-text store link for the app.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it empties from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech manager is set up before any listener can fire, because clicks are handled
        // only after onCreate returns.
        ttsManager.init(this);

        long duration = this.duration * 1000;
        // This is the first run of the countdown: 45000 ms with a tick every 100 ms. The tick
        // logic matches the continue button so that pause and resume act the same on both timers.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (M9.this.duration * 10));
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
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so an ad can be ready the
        // next time the exit dialog shows one.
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
        // The flag is cleared before the click so the resume runs once per return to the
        // foreground. performClick reuses the continue logic, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is stopped only if it was running. A screen that was already paused by the
        // user stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It opens the same exit confirmation as the close
     * button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog built and shown entirely in its constructor. Only Salir leaves the
     * screen. Cerrar and Continuar just dismiss the dialog, and the timer stays paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout set the dialog's visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The workout's start screen opens before the interstitial is shown. The
                    // interstitial is shown only when the monthlyId flag is false.
                    Intent intent = new Intent(getApplicationContext(), C5N3E7.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish so that onStop, which runs as the activity
                    // closes, does not mark the timer for resumption.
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

            dialog.show(); // Showing the dialog here
        }
    }

    /**
     * Called when the countdown runs out. It empties the bar, plays the whistle if "pito" is on
     * (default true), announces the next exercise if voice is on, then replaces this screen with
     * P15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String buffer = text + ejercicioNext;
            ttsManager.initQueue(buffer);
        }

        Intent in = new Intent(M9.this, P15.class);
        startActivity(in);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers the DEVICE_ID constant as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(M9.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        };
        mBottomBanner.setAdListener(adListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view follows the activity's lifecycle, so banner work pauses and resumes with the
        // screen and is released in onDestroy.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(M9.DEVICE_ID)
                .build();
        // Loads the next interstitial. It is called once from onCreate and again after each
        // interstitial closes.
        mInterstitialAd.loadAd(adRequest);
    }
}
