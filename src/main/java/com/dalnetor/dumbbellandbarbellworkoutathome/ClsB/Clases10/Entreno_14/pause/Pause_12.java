/*
 * Runs a ten-second countdown before a fixed step of a routine. It shows that step's title and
 * animated GIF, then opens the next screen when time runs out. The countdown is a CountDownTimer
 * ticking every 100 ms that writes the seconds left, the progress bar and timeRemaining. Pausing
 * only sets a flag and the next tick cancels the timer, so resuming builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to carry a running count across the screen
 * being hidden. Subscription flags in a private preferences file decide whether ads appear, and
 * default preferences switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every AdRequest built here, both for the banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Name of the preferences file that holds the subscription flags; it is opened with mode 0,
     * which is Context.MODE_PRIVATE.
     */
    final public static String PREF_FILE = "MyPrfDB";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        prefEditor.putBoolean(item, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * Acts as the pause signal: once it is true, the running timer cancels itself on its next
     * tick. It is set by pause, info, share, close and back.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog; like isPaused it stops the timer,
     * and it keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value, so
     * up to one 100 ms interval is counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart clears it and restarts the
     * count through the continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Total length in seconds, kept after start so the progress formula stays relative to the full
     * length after a resume.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m3_11);
        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
        // Asset file name; it is loaded here into the GIF view and also passed to the detail
        // screen as the "gif" extra.
        ejercicioGif = "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";


        TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen carries on
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView exerciseIcon = findViewById(R.id.ejer12);
        exerciseIcon.setImageResource(R.drawable.ic_ejercicios);
        exerciseIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the details pauses the count, and it stays paused on return: onStop sees
        // isPaused already set, so it does not set resumeOnStart.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Subscribers get no banner ad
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

        final TextView textView1 = findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        // Default preferences hold the sound settings, "pito" for the whistle and "voz" for spoken
        // cues; both count as on unless stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ten seconds of rest, which with the 100 ms tick below gives about 100 ticks.
        String time = "10";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, which flips the direction in which the shrinking progress is drawn.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised once here and reused by every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 s becomes 10000 ms, the length of the first timer.
        long minToMilis = duration * 1000;

        ImageView buttonInfoGiantSets = findViewById(R.id.buttonInfoClases);
        buttonInfoGiantSets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoGiantSet(Pause_12.this);

            }
        });

        // Ticks every 100 ms. This timer is not paused in place: pausing cancels it and continue
        // later replaces it.
        countDownTimer = new CountDownTimer(minToMilis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining time in hundredths of the total, millis / (10 *
                    // 10) for a 10 s run; for example, 7450 ms left shows "7" and sets progress
                    // 74.
                    int progress = ((int) (millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Runs on the first tick after either flag is set, leaving timeRemaining at
                    // its last unpaused value.
                    cancel();
                }
            }

            // Reached only when no flag stopped the timer. The whistle and the spoken title, each
            // if enabled, come before moving on.
            public void onFinish() {
                boolean beepSound = sharedPref.getBoolean("pito", true);
                if (beepSound) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides between leaving and staying; staying keeps the count paused
                // until continue is pressed.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the count while the share chooser is open.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                // Both flags are cleared before the new timer starts; if either stayed set, the
                // timer's first tick would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming builds a new timer from the saved time left, after the old one is
                // cancelled.
                long minToMilis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but its length is the saved
                // remainder; for example, 4300 ms resumes showing "4" and progress 43.
                countDownTimer = new CountDownTimer(minToMilis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = ((int) (millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {


                        boolean beepSound = sharedPref.getBoolean("pito", true);
                        if (beepSound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only flips the flag; the timer stops itself on its next tick, within
                // about 100 ms.
                isPaused = true;

                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the timer cancels itself and onStop does not arrange a
                // resume while the other screen opens.
                isCanceled = true;

                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    // Announces ejercicio0Name, the title of the screen being opened, not this
                    // screen's title.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish, unlike the timer's finishAffinity, so earlier activities in the
                // task remain.
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }


                // Skips the rest of the countdown and opens the same screen the timer opens when
                // it finishes.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        // Created and loaded up front so the exit dialog can show it without waiting for a
        // request.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close, because an interstitial that has been shown
                // cannot be shown again.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the count is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its logic: it speaks the cue if enabled, clears both flags
            // and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a count the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: like the close button, it pauses the count and opens the
        // exit dialog.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog from the constructor, so callers create it with new and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just like the continue button does, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonStop = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Returns to the routine screen and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));
                    // Only non-subscribers see the interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the run as abandoned so onStop, which follows finish(), does not set
                    // resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that includes the test device and loads it into the shared interstitial; it
     * runs once at creation and again after each close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed along with the activity, including when it
        // was hidden for subscribers.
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
