/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise name and animated GIF,
 * counts down 45 seconds with a text readout and a progress bar, and then opens the next step
 * screen. Pausing and stopping work through the isPaused and isCanceled flags, which each running
 * CountDownTimer checks on every 100 ms tick, cancelling itself when either is set. Resuming
 * discards the old timer and starts a new one from timeRemaining, which each tick keeps current.
 * onStop and onStart use resumeOnStart to halt a running count while the screen is hidden and
 * restart it on return. Voice cues, the whistle and the ads depend on stored preference flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Length of the exercise in seconds, set to 45 in onCreate; the timers start from duration *
     * 1000 ms and scale the progress bar with it.
     */
    private int duration;
    String ejercicioNext;
    /**
     * Rotated 180 degrees in onCreate, so as its value falls from about 100 toward 0 the filled
     * part shrinks from the opposite side to the usual one.
     */
    private ProgressBar progressBar;
    public static final String PREF_FILE = "MyPrfDB" ;
    String ejercicioName,ejercicioDesc , ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Default shared preferences, read for the "voz" (spoken cues) and "pito" (whistle) flags,
     * both treated as on when absent; this is a different store from PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and navigation handlers and by onStop; a running timer
     * sees it on its next tick and cancels itself, so the countdown stops within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another step or exiting; like isPaused it makes the running timer
     * cancel itself, and onStop then skips arming resumeOnStart.
     */
    private boolean isCanceled = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Milliseconds left as of the most recent tick; the continue handler starts its new timer from
     * this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a count was actually running, so onStart restarts the timer after a
     * return to the screen but never undoes a pause the user made.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the PREF_FILE store in mode 0 (private); the subscription flags are kept here, not in
     * the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user counts as not subscribed until the
     * flag is written.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(M11.this);
            }
        });

        // Fixed content for this step: name, description, asset GIF file, a video identifier
        // passed on to the detail screen, and the name of the next exercise used in the spoken
        // cue.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; on an IOException
        // the view keeps no animation and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        // Final copies so the click listener below can capture them and pass them as the "titulo",
        // "desc", "gif" and "video" extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden and never loaded,
        // otherwise the banner ad is requested. The biyearly and yearly checks inside change
        // nothing further.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        final ImageView mContinuar = (ImageView) findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resumes the count: any previous timer is cancelled so that two timers never
                // update the same views, then a new one runs for the stored remaining time.
                // Example: paused at 30,000 ms left gives a timer that starts at 30 s with the
                // progress bar at 66.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the isCanceled flag
                final long timeRemaining = M11.this.timeRemaining; // Store the remaining time

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String timer = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(timer);
                            // With duration 45 the divisor is 450, so 45,000 ms gives 100, 22,500
                            // ms gives 50 and under 450 ms gives 0; the bar reads as a percentage
                            // of the full 45 s.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M11.this.timeRemaining = millisUntilFinished; // Update the remaining time

                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    String speak = sn_weiter;
                    ttsManager.initQueue(speak);
                }
            }
        });
        // Sets the pause flag after the spoken cue; the running timer stops on its next tick and
        // timeRemaining keeps the last ticked value for the continue button.
        final ImageView mPausa = (ImageView) findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    String speak = sn_pause;
                    ttsManager.initQueue(speak);
                }
                isPaused = true;
            }
        });

        ImageView mPrev = (ImageView) findViewById(R.id.left);
        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the timer cancels instead of reaching
                // onFinish and opening P12 after the user has already moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioName;
                    String speak = pause + nextExercise;
                    ttsManager.initQueue(speak);
                }

                // Goes back to step P11 with no transition animation and finishes this screen, so
                // it does not stay on the back stack.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mNext = (ImageView) findViewById(R.id.right);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    String speak = pause + nextExercise;
                    ttsManager.initQueue(speak);
                }

                // Skips ahead to P12, the same screen onCountdownFinish opens when the 45 seconds
                // run out.
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses the count; choosing to continue in the
                // dialog only closes it, so the user resumes with the continue button.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser to share a plain-text link to the app while the count
                // is paused.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);



        // Created before the first timer starts; the handlers above call ttsManager.initQueue, so
        // they depend on this having run in onCreate.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 s gives 45,000 ms with a tick every 100 ms; the text shows whole seconds by integer
        // division, so 44,950 ms is shown as "44".
        long timeLeft = duration * 1000;
        countDownTimer = new CountDownTimer(timeLeft, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    String timer = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(timer);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    M11.this.timeRemaining = millisUntilFinished; // Update the remaining time

                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The full-screen ad is loaded now and shown only when the user exits through the close
        // dialog without the monthly subscription flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Requests a fresh ad after each one is closed, so a loaded ad is ready for the next show.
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
        // The GIF restarts whenever the activity becomes visible, including after onStop stopped
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a tap on continue reuses its handler, which restarts the animation,
            // clears both flags and starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is halted and marked for resuming; if the user had
        // paused or was leaving, nothing is restarted on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * The back key does not leave the step; it opens the same exit confirmation as the close
     * button and pauses the count.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish once the time runs out: it empties the bar, plays the
     * whistle and speaks the pause cue plus the next exercise name when those flags are on, then
     * replaces this screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            String speak = pause + nextExercise;
            ttsManager.initQueue(speak);
        }
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Builds a request with DEVICE_ID registered as a test device and loads the bottom banner; the
     * listener callbacks do nothing.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Forwards the activity lifecycle to the banner; the null check covers a banner that was never
     * looked up.
     */
    public void onResume() {
        super.onResume();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed, so creating an instance is
     * all the callers do; its buttons act on this activity's state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the workout overview screen is started, leaving that screen on top.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // when that flag is false, and nothing is shown when it is true.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step as cancelled so any timer still running stops on its next
                    // tick and does not open P12.
                    isCanceled = true;
                }
            });

            // Only closes the dialog; the count stays paused until the continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
