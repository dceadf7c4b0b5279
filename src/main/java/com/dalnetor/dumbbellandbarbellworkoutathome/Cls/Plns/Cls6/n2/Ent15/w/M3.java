/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's GIF and title and
 * counts down 40 seconds, updating a seconds label and a progress bar every 100 ms. When the
 * countdown ends it whistles and announces the next exercise by speech, depending on two
 * default-preference switches, and then moves on. The isPaused and isCanceled flags are shared by
 * the buttons, the lifecycle callbacks and the timers: a running timer stops itself on its next
 * tick once either flag is set, and "continue" restarts from timeRemaining. Subscription flags
 * kept in a separate preference file decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds subscription flags, kept apart from the
     * default preferences used for the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress bar value.
     */
    private int duration;

    private AdView mBottomBanner;
    /**
     * Passed as the test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";  // Test device id.
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;
    /**
     * Set by any action that should halt the countdown; a running timer checks it on each tick and
     * cancels itself.
     */
    private boolean isPaused =false;
    /**
     * Set when the screen is being left for good, so no later tick updates the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran, and the starting point when the countdown is
     * resumed. It stays at the value from before a pause because paused ticks no longer write it.
     */
    private long timeRemaining =0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so onStart can resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait before the layout is inflated, so the activity is not recreated on
        // rotation and the countdown is not restarted.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses both the animation and the countdown. The dialog
                // object is not kept, so its constructor presumably shows it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno15 dialogInfoClases6Nivel2Entreno15 = new DialogInfoClases6Nivel2Entreno15(M3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z07);

        ImageView imageOrigen = findViewById(R.id.image);
        imageOrigen.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. If the asset cannot be read, the
        // image stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

// Local copies, so the click listener below captures fixed values for the detail screen's extras.
String title= ejercicioName;
String desc= ejercicioDesc;
String gif= ejercicioGif;
String video= ejercicioVideo;

        ImageView imagenEj3 = findViewById(R.id.ejer3);
        imagenEj3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout ejer3 = findViewById(R.id.info);
        ejer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen, so the countdown does not run out while
                // that screen is in front.
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a 40-second countdown.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. If it is true the banner is hidden whatever
        // the other two flags hold; if it is false the banner is loaded.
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

        ImageView buttonInicio = findViewById(R.id.continuar);
        buttonInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes the countdown. Both flags are cleared before the new timer starts,
                // because a set flag would make its first tick cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer first, so two timers never write to the label and bar
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the remaining time instead of the full duration. For example,
                // pausing at 23400 ms resumes a 23.4-second countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0 to 100. With duration 40 the divisor
                            // is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update time remaining
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speech plays only while the "voz" preference is on; it is on by default.
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeaks = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeaks);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeakss = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeakss);
                }
                // Pausing only sets the flag. The running timer cancels itself on its next tick,
                // up to 100 ms later, and timeRemaining keeps the last value it wrote.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so any tick still queued cancels instead of
                // touching the views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String da = ejercicioName;
                    // Announces the current exercise's name after the pause phrase before going
                    // back to P3.
                    ttsManager.initQueue(textToSpeak + da);
                }
                Intent intentLeft = new Intent(M3.this, P3.class);
                startActivity(intentLeft);
                // Switches screens without a transition animation, so the sequence looks like one
                // continuous screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String da = ejercicioNext;
                    // Announces the next exercise, the one P4 shows, before switching to it.
                    ttsManager.initQueue(textToSpeak + da);
                }
                Intent intentRight = new Intent(M3.this, P4.class);
                startActivity(intentRight);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrarRutina = findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown from its constructor. The countdown is paused
                // while it is open, and choosing continue in it does not restart the timer.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the workout, because the chooser covers this screen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so that it drains toward the other side as the progress value falls from
        // 100 to 0.
        progressBar.setRotation(180); // rotate 180 degrees
        textView = findViewById(R.id.timer);

        // Initialize TextToSpeech
        ttsManager = new TTSManager();
        // The TTS manager exists before any click handler can run, because clicks are only
        // delivered after onCreate returns.
        ttsManager.init(this);

        // First run of the countdown: 40000 ms with a 100 ms tick, so the label begins at 39
        // (39999 / 1000 on the first tick) and reaches 0 in the final second.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update time remaining
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Loads an interstitial up front, so one can be ready when the user exits through the
        // close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after one is closed, because a shown interstitial cannot be
                // shown again.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, including the first start
        // after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the continue button, which rebuilds the timer from
            // timeRemaining and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. A countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the close dialog and pauses the
        // workout.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small value above zero.
        progressBar.setProgress(0);
        // The whistle depends on the "pito" preference, which is on by default.
        if (sharedPref.getBoolean("pito", true)){
            Context applicationContext = getApplicationContext();
            SoundPool.playWhistle(applicationContext);}
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String da = ejercicioNext;
            ttsManager.initQueue(textToSpeak + da);
        }
        Intent intent = new Intent(this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so back from P4 does not return to
        // a completed countdown.
        finish();
    }

    /**
     * Confirmation dialog for leaving the routine. Its constructor builds, wires and shows the
     * dialog, and no instance is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside tap; like the close
            // and continue buttons, that only dismisses it and leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine's overview screen, then finishes this activity so that the
                    // exercise sequence is abandoned.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class);
                    startActivity(intent);
                    // Only the monthly flag decides here too: the interstitial is shown only when
                    // that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled, so no tick runs against the finishing
                    // activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Every banner request is tagged with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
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
        // The banner is assigned in onCreate before this can run; the null check keeps these
        // lifecycle forwards from failing if the view is missing.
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
     * Loads into the single interstitial instance. Called from onCreate and again after each
     * close, so at most one ad is requested at a time per show.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

}
