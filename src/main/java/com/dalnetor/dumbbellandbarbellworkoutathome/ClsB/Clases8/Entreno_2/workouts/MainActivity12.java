/*
 * Runs one timed exercise step of a workout: it shows a title, an animated GIF from assets, a
 * countdown text and a progress bar, then moves to Pause_13 when time runs out. A 35-second
 * countdown ticks every 100 ms. Pause, info, share, close and back actions set isPaused, the next
 * tick then cancels the timer, and timeRemaining keeps the last value seen. The continue button
 * starts a fresh timer from timeRemaining, and onStop/onStart reuse that path to resume a timer
 * stopped by leaving the screen. Spoken cues and a whistle play only when the voz and pito
 * preferences are on, and the banner is hidden when any stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Exercise length in seconds; it sets the first timer length and is the divisor in the
     * progress formula.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Read on every tick: once true, the running timer cancels itself on its next tick, so pausing
     * takes effect within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another activity; like isPaused, it makes the next
     * tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Last tick value of a running timer, which the code treats as remaining milliseconds;
     * continue restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart restarts the timer
     * exactly once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Separate preferences file holding subscription flags, apart from the default preferences
     * used for voz and pito.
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
     * Returns false when the flag was never stored, so a user with no saved subscription sees the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * Writes synchronously with commit, so the value is on disk when the call returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Current and next exercise names are resource strings; the next name is spoken when
        // moving forward to the following pause screen.
        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";
        ejercicioNext = getResources().getString(R.string.barra_m2_14);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored, which leaves the GIF view empty while the rest
        // of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String t = ejercicioName;
        final String d = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        // Opening the details screen pauses the countdown first, so time does not run while the
        // user reads; it restarts only through the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent abrirInfoTwo = new Intent(MainActivity12.this, DetailActCls.class);
                abrirInfoTwo.putExtra("titulo", t);
                abrirInfoTwo.putExtra("desc", d);
                abrirInfoTwo.putExtra("gif", g);
                abrirInfoTwo.putExtra("video", v);
                startActivity(abrirInfoTwo);
            }
        });

        // Default preferences hold the user settings voz (spoken cues) and pito (whistle), each
        // read with true as its default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, giving a first timer of 35000 ms.
        duration = Integer.parseInt("35");

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Showing the info dialog pauses the countdown the same way the pause button does.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity12.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        // Continue resumes both the GIF and the countdown; it is also triggered from onStart after
        // the app returns from the background.
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the saved remainder, after cancelling the
                // paused one.
                long countDownTimerDuration = timeRemaining;
                // Cancelling the old timer prevents two timers from updating the same views when
                // continue is pressed while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countDownTimerDuration, 100) {
                    @Override
                    public void onTick(long arg) {
                        // Cancel from inside the tick is how a pause takes effect; timeRemaining
                        // keeps the value from the previous tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(arg / 1000));
                            // Progress is remaining time as a share of the full time: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50.
                            int progress = (int) (arg / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = arg;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cue only when voz is enabled; ttsManager is already set because it is
                // created later in onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringToSpeak);
                }
            }
        });

        final ImageView pausas = findViewById(R.id.pausa);
        // Pause only sets the flag; the timer stops itself on its next tick and can be resumed
        // with continue.
        pausas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringToSpeak);
                }

                isPaused = true;

            }
        });

        final ImageView left = findViewById(R.id.left);
        // Going back leaves for Pause_12 and speaks the pause text followed by the current
        // exercise name; both flags are set so the old timer stops.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String e = ejercicioName;
                    ttsManager.initQueue(s + e);
                }
                Intent backIntent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(backIntent);
                // Passing 0, 0 removes the transition animation, so the step change looks instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView right = findViewById(R.id.right);
        // Skipping forward mirrors what happens when the countdown finishes, minus the whistle: it
        // goes to Pause_13 and announces the next exercise.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String e = ejercicioNext;
                    ttsManager.initQueue(s + e);
                }
                Intent backIntent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(backIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The close button only pauses and shows a confirmation dialog; the workout ends only
        // through its exit button.
        final ImageView buttonCerrarClases = findViewById(R.id.buttonClose);
        buttonCerrarClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and sends the store listing link as plain text through a
        // system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                String title = ("Share with");
                Intent chooser = Intent.createChooser(sendIntent, title);
                startActivity(chooser);
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the direction in which it fills.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Count down from the exercise duration, ticking every 100 ms
        long countDownTimerDuration = duration * 1000;
        // First timer of the step; it uses the same tick logic as the one created by the continue
        // button.
        countDownTimer = new CountDownTimer(countDownTimerDuration, 100) {
            @Override
            public void onTick(long arg) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(arg / 1000));
                    int progress = (int) (arg / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = arg;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        // Clearing the flag before performClick keeps a later onStart from restarting the timer a
        // second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is stopped and marked for resume; a user-paused or
        // cancelled step stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Progress is set to 0 explicitly because the last tick may have left a small nonzero
        // value.
        progressBar.setProgress(0);

        // Whistle only when pito is on; the next-exercise announcement is controlled separately by
        // voz.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            String e = ejercicioNext;
            ttsManager.initQueue(s + e);
        }
        // Natural completion always leads to Pause_13, and this activity is finished so it is not
        // kept on the back stack.
        Intent backIntent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(backIntent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds and shows the confirmation dialog as a side effect of construction; the instance is
     * not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with back or an outside tap only closes the dialog, and the countdown
            // stays paused until continue is pressed.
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
                public void onClick(View view) {
                    // Exit marks the step cancelled so no tick can resume, returns to
                    // Clase8ActivityEntreno2 and finishes this activity.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno2.class));
                    dialog.dismiss();
                    finish();
                }
            });

            // Both close and continue only dismiss the dialog; the timer does not resume by
            // itself.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad for the bottom banner.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events cause no change on this screen.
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
        // The null check covers the banner view being absent; the calls pass lifecycle changes on
        // to the ad view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the ad view while the activity is in the background.
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
