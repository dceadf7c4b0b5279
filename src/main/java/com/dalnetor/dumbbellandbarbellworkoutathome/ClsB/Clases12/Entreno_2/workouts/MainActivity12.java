/*
 * Runs one timed exercise screen: it plays the exercise's animation from app assets, counts down
 * 35 seconds with a text counter and a reversed progress bar, and then moves on to the pause
 * screen before the next exercise. Every control shares the isPaused and isCanceled flags; buttons
 * only set these flags, and each tick of the running timer reads them and cancels itself when
 * either is set. Resuming always builds a new timer from timeRemaining, the value the last tick
 * saved. Spoken prompts and a whistle depend on the "voz" and "pito" preferences, and the bottom
 * ad banner is loaded only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "voz" (speech) and "pito" (whistle) switches;
     * subscription flags live in the separate PREF_FILE store instead.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets both the timer's starting length and the divisor that
     * scales the remaining time onto the progress bar.
     */
    private int duration;

    /**
     * Both flags are checked inside onTick, so setting either one stops a running timer at its
     * next tick; isCanceled also marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds saved by the last tick that ran unpaused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can resume it by itself.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to the ad request builder as a test device id on every banner request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, which means not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and blocks until the value is stored on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho";

        ejercicioNext = getResources().getString(R.string.barra_m2_15);

        ImageView intro = findViewById(R.id.image);
        intro.setImageResource(R.drawable.clases_b_02);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset can't be read the exception is swallowed, and the screen still runs with an
        // empty animation view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below capture the values it sends to the
        // detail screen.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        // Opening the details stops the animation and sets isPaused, so the timer cancels itself
        // at its next tick; it resumes only through the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent DetailAct = new Intent(MainActivity12.this, DetailActCls.class);
                DetailAct.putExtra("titulo", titulo2);
                DetailAct.putExtra("desc", desc);
                DetailAct.putExtra("gif", gif);
                DetailAct.putExtra("video", video);
                MainActivity12.this.startActivity(DetailAct);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With "35", the countdown starts at 35000 ms.
        String dura = "35";
        duration = Integer.parseInt(dura);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity12.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when any one of the monthly, biyearly or yearly flags is true; only
        // when all three read false is an ad requested.
        boolean subscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subscribed) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            subscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribed) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                subscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView continuar = findViewById(R.id.continuar);
        // The continue button restarts the countdown. A cancelled timer can't be restarted, so it
        // cancels any existing timer and starts a new one from timeRemaining, with the same tick
        // logic as the first timer. It also restarts the animation and clears both flags.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long new_remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(new_remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the progress bar and timer text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The remaining time scales to roughly 0 to 100: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10L));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown timer
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Call a method to handle the end of the countdown
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is assigned later in onCreate; this still works because clicks are
                // only delivered after onCreate has returned.
                if (sharedPref.getBoolean("voz", true)) {
                    String cuenta = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cuenta);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer sees it on its next tick and cancels
        // itself, keeping the last saved timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String cuenta = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cuenta);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // The left button goes back to the Pause_12 screen. It first sets both flags so the
        // running timer cancels itself, and it speaks the pause prompt followed by this exercise's
        // name.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String cuenta = getResources().getString(R.string.pausa);
                    String cuenta2 = ejercicioName;
                    ttsManager.initQueue(cuenta + cuenta2);

                }
                Intent nextAct = new Intent(MainActivity12.this, Pause_12.class);
                MainActivity12.this.startActivity(nextAct);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // The right button skips ahead to Pause_13, the same screen the natural end of the
        // countdown leads to. Here the spoken prompt names the next exercise rather than this one.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String cuenta = getResources().getString(R.string.pausa);
                    String cuenta2 = ejercicioNext;
                    ttsManager.initQueue(cuenta + cuenta2);

                }
                Intent nextAct = new Intent(MainActivity12.this, Pause_13.class);
                MainActivity12.this.startActivity(nextAct);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog is shown first and the timer is then paused; leaving the dialog without
        // exiting keeps the countdown paused until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and opens the system chooser with a plain-text message.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                MainActivity12.this.startActivity(shareIntent);
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty from the opposite side as the progress value
        // falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Speech is initialised here, before the first timer starts, because the finish handler
        // may speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convert the duration to milliseconds
        long durationMs = duration * 1000L;


        // The first countdown uses the same flag checks as the timer built by the continue button,
        // so pause, leave and stop behave the same whichever timer is running.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the progress bar and timer text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10L));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown timer
                    cancel();
                }
            }

            public void onFinish() {
                // Call a method to handle the end of the countdown
                onCountdownFinish();
            }
        }.start();

    }

    /**
     * Restarts the animation each time the screen becomes visible. If onStop interrupted a running
     * countdown, it clicks continue so the timer restarts from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running is marked for resumption. Because isPaused is set
     * here, onTick stops updating timeRemaining, and a countdown the user had already paused stays
     * paused after the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back doesn't leave straight away; it pauses and asks for confirmation through the same
     * dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the confirmation dialog, so creating an instance is all a
     * caller does. A transparent window background lets the layout draw its own shape.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exiting sets isCanceled, which stops both the timer and any resume attempt, then
            // opens the workout screen and finishes this one.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    MainActivity12.this.startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; isPaused stays true, so the user must still press
            // the continue button to restart the countdown.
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
     * Called from the timer's onFinish. It empties the bar, plays the whistle and speaks the next
     * exercise when those settings allow, then replaces this screen with Pause_13 without a
     * transition animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // Both settings default to true when the user has never changed them.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String cuenta = getResources().getString(R.string.pausa);
            String cuenta2 = ejercicioNext;
            ttsManager.initQueue(cuenta + cuenta2);
        }

        Intent nextAct = new Intent(MainActivity12.this, Pause_13.class);
        MainActivity12.this.startActivity(nextAct);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The listener's callbacks are empty, so loading the ad changes nothing else on the screen.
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

    /**
     * These overrides pass the activity lifecycle on to the banner so that it pauses, resumes and
     * is released together with the screen; each null check skips the call if the layout had no
     * banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume Banner
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause Banner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Banner destroy
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
