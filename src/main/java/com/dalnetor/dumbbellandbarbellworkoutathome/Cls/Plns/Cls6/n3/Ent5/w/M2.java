/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF read from assets, counts down 45 seconds with a text timer and a progress bar, and then
 * moves on to the next step screen. A CountDownTimer drives the display, while the shared flags
 * isPaused and isCanceled make a running timer cancel itself on its next tick. timeRemaining holds
 * the last ticked value, so the continue button can start a fresh timer from there, and onStop and
 * onStart use resumeOnStart to pause and restart a countdown the system interrupted. Spoken cues
 * and a whistle are each gated by default preferences, and a bottom banner ad loads unless a
 * stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Set once in onCreate. ejercicioName and ejercicioNext are appended to the spoken
     * announcements when leaving this step.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Set by every control that pauses or leaves the screen. A running timer checks it on each
     * tick and cancels itself, so no control has to cancel the timer directly.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another step or exiting. Only the continue button clears it again,
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. The continue button builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running. This lets onStart resume a countdown the
     * system interrupted while leaving a user pause alone.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the step in seconds. It sets both the timer length (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    /**
     * Default preference store holding the "voz" and "pito" switches. Subscription flags live in
     * the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;

    /**
     * Registered as a test device on every banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the private preferences file (mode 0) that holds the subscription flags read in
     * onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never written, so an install with no stored flags counts as
     * not subscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening the info dialog pauses the workout: the GIF stops and
                                // the timer cancels on its next tick.
                                gifImageView.stopAnimation();
                                isPaused = true;

                                DialogInfoClases6Nivel3Entreno5 dialogInfo = new DialogInfoClases6Nivel3Entreno5(M2.this);

                            }
                        });

        // These resource ids and the asset name fix which exercise this step shows. ejercicioNext
        // is the name announced when moving forward.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before it is handed to the view. On an
        // IOException nothing is shown, and onCreate carries on, so the timer still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pauses before opening the detail screen. Because isPaused is already
                        // true when onStop runs, resumeOnStart stays false, and on return the user
                        // must press continue.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent intent = new Intent(M2.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so every step here lasts 45 seconds.
        String d = "45";
        duration = Integer.parseInt(d);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Checks the monthly, then bi-yearly, then yearly flags. The first true one hides the
        // banner, and an ad is requested only when all three are false.
        final boolean isMonthlySubs = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (isMonthlySubs) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            final boolean isBiYearlySubs = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (isBiYearlySubs) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                final boolean isYearlySubs = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if (isYearlySubs) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ((ImageView) findViewById(R.id.continuar))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Resume works by starting a new timer from timeRemaining.
                                gifImageView.startAnimation();
                                isPaused = false;
                                isCanceled = false;

                                long remainingTime = timeRemaining;
                                // isPaused has just been cleared, so an old timer that has not yet
                                // seen a paused tick would keep running alongside the new one
                                // unless it is cancelled here.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                countDownTimer = new CountDownTimer(remainingTime, 100) {

                                    public void onTick(long millisUntilFinished) {
                                        if (isPaused || isCanceled) {
                                            cancel();
                                        } else {

                                            // Whole seconds are truncated, so 44,999 ms shows as
                                            // 44.
                                            textView.setText("" + millisUntilFinished / 1000);
                                            // progress runs from 100 down to 0 over the full duration
                                            int progress = (int) (millisUntilFinished / (duration * 10));
                                            progressBar.setProgress(progress);
                                            timeRemaining = millisUntilFinished;
                                        }
                                    }

                                    public void onFinish() {
                                        onCountdownFinish();
                                    }
                                }.start();

                                // "voz" defaults to true, so spoken cues play unless the user
                                // turned them off.
                                if (sharedPref.getBoolean("voz", true)) {

                                    String text = getResources().getString(R.string.sn_weiter);
                                    ttsManager.initQueue(text);
                                }
                            }
                        });

        ((ImageView) findViewById(R.id.pausa))
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Pausing only sets the flag. The timer stops on its next tick,
                                // and timeRemaining keeps the value the continue button needs.
                                gifImageView.stopAnimation();

                                if (sharedPref.getBoolean("voz", true)) {

                                    String text = getResources().getString(R.string.sn_pause);
                                    ttsManager.initQueue(text);
                                }

                                isPaused = true;
                            }
                        });

        ((ImageView) findViewById(R.id.left))
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Setting both flags stops the timer on its next tick, and onStop
                                // will not schedule a resume. P2 then opens with no transition
                                // animation and this screen finishes.
                                isPaused = true;
                                isCanceled = true;

                                if (sharedPref.getBoolean("voz", true)) {

                                    ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioName);
                                }

                                Intent intent = new Intent(M2.this, P2.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });

        ((ImageView) findViewById(R.id.right))
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Same navigation as the end of the countdown, to P3, but
                                // triggered by hand, with the same spoken cue naming the next
                                // exercise.
                                isPaused = true;
                                isCanceled = true;

                                if (sharedPref.getBoolean("voz", true)) {

                                    ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioNext);
                                }

                                Intent intent = new Intent(M2.this, P3.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });

        ((ImageView) findViewById(R.id.buttonClose))
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {

                                // Shows the exit confirmation and pauses the workout while it is
                                // open.
                                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
                                gifImageView.stopAnimation();
                                isPaused = true;
                            }
                        });

        ((ImageView) findViewById(R.id.buttonShare))
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                gifImageView.stopAnimation();
                                // Pauses before the chooser covers the screen, so the countdown
                                // does not run on while sharing.
                                isPaused = true;

                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                                startActivity(Intent.createChooser(share, "Share with"));
                            }
                        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation flips the bar, so it drains from the opposite end to its default direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created here, before any click can be delivered, so the listeners above always find it
        // set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 45 this is 45,000 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 45 the divisor is 450: 45,000 ms gives 100, 22,500 gives 50,
                    // and anything under 450 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Both timers end here, so finishing by countdown and pressing continue lead to the
            // same exit path.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including the first start after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates the continue button, so an interrupted countdown resumes through the same
            // path: a new timer from timeRemaining plus the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; a paused or cancelled one stays as
        // it is. The timer is cancelled right away instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never leaves directly. It shows the same confirmation as the
     * close button and pauses.
     */
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Zeroes the bar, plays the whistle if "pito" is on (default true), announces the next
     * exercise, then opens P3 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioNext);
        }

        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Builds a request with the test device, starts loading, then attaches a listener whose
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        final AdRequest adRequestBottomBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad for the bottom banner.
        mBottomBanner.loadAd(adRequestBottomBanner);

        // Add a listener for loading ad for bottom banner.
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
    }

    public void onResume() {
        super.onResume();
        // The banner view exists even when it is hidden for subscribers, so these lifecycle calls
        // reach it in both cases. The null check covers a layout without it.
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
     * An inner class, so its listeners can set isCanceled and call activity methods. The dialog is
     * built and shown entirely in the constructor, so creating an instance is enough to display
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog and leaves the workout paused.
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Like continue, this only dismisses. The timer stays paused until the
                            // main continue button is pressed.
                            dialog.dismiss();
                        }
                    });

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // isCanceled keeps onStop from scheduling a resume. finishAffinity
                            // closes this task's activities of the same affinity, and the routine
                            // overview screen is then started fresh.
                            isCanceled = true;

                            finishAffinity();
                            Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class);
                            startActivity(intent);
                        }
                    });

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        }
    }
}
