/*
 * Runs a 70-second get-ready countdown before the ninth exercise of a superset routine, showing
 * the exercise title, its looping GIF from assets and a progress bar. The countdown is a
 * CountDownTimer whose ticks read the shared isPaused and isCanceled flags: the pause, info,
 * share, close and back actions set isPaused, and the continue button replaces the timer with a
 * fresh one built from timeRemaining. When a timer finishes it whistles and speaks the exercise
 * name, as the "pito" and "voz" preferences allow, then opens MainActivity9. onStop pauses a
 * running countdown and sets resumeOnStart, so onStart can resume it through the continue button.
 * A bottom ad banner loads unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Any handler that sets this true stops the running countdown. Only the continue button sets
     * it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit actions, which leave the screen. It stops the timer like
     * isPaused does, and it also keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Holds the subscription flags. The "pito" and "voz" switches are read from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * The countdown length in seconds. The progress arithmetic divides by it, so it must stay
     * above zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Holds the milliseconds left at the last displayed tick, and the continue button starts its
     * new timer from this value. It is 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown. onStart reads it once, clears it
     * and resumes.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode. The application context is used, so every activity reads the
        // same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        // An absent key reads as false, so a product never stored counts as not subscribed.
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes to disk before it returns, so a read that follows sees the new value.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The same resource fills both names. ejercicio0Name is the one spoken by the left button.
        ejercicio0Name = getResources().getString(R.string.man_m2_9);
        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        // The name of an asset file. It is loaded into the GIF view below and is also passed to
        // the detail screen.
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If the read fails, the exception is dropped and
            // the view stays empty, but later startAnimation calls still run on it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView img = findViewById(R.id.ejer9);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_02);
        // Final copies, so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused after returning from the detail screen. Because the
                // flag is already set, onStop arms no automatic resume, and the user must press
                // continue.
                isPaused = true;
                        Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
            }
        });
                        mBottomBanner = findViewById(R.id.av_bottom_banner);
                        // Only the monthly flag decides here. When it is true the banner is
                        // hidden, and the nested checks just hide it again. Otherwise the ad is
                        // requested.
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
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 70 seconds. With this value millisInFuture is 70000 and the progress divisor is 700.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips the side it fills from as progress drops toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed as an int, then widened to long. That is 70000 for 70
        // seconds.
        long millisInFuture = duration * 1000;
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused while and after the dialog shows, until continue is
                // pressed.
                new DialogInfoSuperSet(Pause_9.this);
            }
        });

        // Ticks every 100 ms. Each tick updates the seconds label and the progress bar while the
        // flags allow it.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Setting either flag makes the timer cancel itself on its next tick, at most 100
                // ms later. timeRemaining keeps the last value shown, and the continue button
                // resumes from that value.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value, so 69999 ms shows as 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives 0–100 of the full duration: 70000 / (70 * 10) = 100, 35000 / 700 = 50,
                    // 0 / 700 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true when they were never stored.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this screen and the activities under it in the task, so going back from
                // MainActivity9 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the countdown while the close dialog is open. Its close and continue
                // buttons only dismiss it, so the countdown stays paused until continue is
                // pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens. Like info, this leaves the countdown
                // paused when the user comes back.
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

                        });

        // Restarts the GIF and starts a fresh timer from timeRemaining. The earlier timer is
        // cancelled first, so only the new one runs.
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onStart also reaches this path through performClick, so an automatic resume
                // speaks the same cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts. Otherwise its first tick
                // would see a flag still set and cancel itself.
                isCanceled = false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down only what was left. The ticks still divide by the full duration, so
                // the bar goes on from where it stopped: 35000 ms left gives 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The same 0–100 scale as the first timer.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        // This finish does the same as the first timer's: whistle, speech, then
                        // MainActivity9 with the task cleared.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the last shown value for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before leaving, so the pending timer cancels on its next tick
                // instead of firing onFinish and opening MainActivity9.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicio0Name);
                        Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finish closes only this screen, unlike the finishAffinity used when the
                        // countdown ends.
                        finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the countdown. The timer is stopped by the flags, and
                // MainActivity9 opens at once.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue handler, so it rebuilds the timer from timeRemaining and
            // clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Arms a resume only when the countdown was actually running. A pause the user chose
        // survives going to the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick. That way no tick or finish
            // runs while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action. The screen only closes through the dialog's exit
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor. Creating an instance is all a
     * caller needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or a tap outside it. Like the
            // close and continue buttons, that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the cancel flag before finishing, so the paused timer cannot fire
                    // later. The routine's overview screen then opens.
                    isCanceled = true;
                    finish();
                            startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));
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

    private void setUpBottomBanner() {
        // The request is tagged with the DEVICE_ID constant through addTestDevice before loading.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad in the background
        mBottomBanner.loadAd(adRequest);
        // Create ad listener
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
        // The null check guards a layout without the banner view. Hidden banners are still paused,
        // resumed and destroyed with the activity.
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
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
