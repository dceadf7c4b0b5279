/*
 * Shows a ten-second rest screen before the next exercise, counting down with a text timer and a
 * progress bar while that exercise's GIF plays. Countdown state lives in shared flags: isPaused
 * and isCanceled make the running timer cancel itself on its next tick, and timeRemaining records
 * the last tick so the continue button can start a fresh timer from that point. When a timer
 * reaches its end it may whistle and speak the exercise name, following the "pito" and "voz"
 * settings, and then it opens MainActivity20 and closes the activities below it. Other buttons
 * pause, share, show info, leave the routine, or jump to the previous or next exercise screen, and
 * onStop and onStart pause and resume a running countdown while the screen is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags; the whistle and voice
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as the test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager tts = null;
    /**
     * Set by every pause-like action; a running timer checks it on each tick and cancels itself,
     * so the countdown stops on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or quitting the routine; besides stopping the timer, it
     * keeps onStop from scheduling an automatic resume, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    public void onBackPressed() {

        Pause_20.DialogCerrarRutina dialog = new Pause_20.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit dialog from its constructor, so creating an instance is the whole
     * call, and the caller sets the pause itself. Closing or continuing only dismisses the dialog,
     * which leaves the countdown paused until the continue view on the screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled before finishing, so onStop will not schedule
                    // a resume while the activity goes away.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));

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

    /**
     * Mode 0 is private mode; every subscription read and write goes through the MyPrfDB file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an unknown subscription leaves the banner showing.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds; it also scales the progress value in both timers.
     */
    private int duration;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Name of the previous exercise, spoken when the left button returns to MainActivity19.
        ejercicio0Name = getResources().getString(R.string.man_m1_16);

        // Name, description, GIF asset file and video id of the exercise that comes next; they
        // fill the title, the extras for the detail screen and the spoken announcement at the end.
        ejercicioName = getResources().getString(R.string.man_m1_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_21);
        ejercicioGif = "man_m1_21.gif";
        ejercicioVideo = "HOXAjee0ASw";

        TextView titulojer = (TextView) findViewById(R.id.titulo);
        titulojer.setText(ejercicioName);

        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened or
        // read, the exception is swallowed and the screen runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer20);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        // Final copies so that the click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses first so the countdown is halted while the detail screen is up; on
                // return, onStart restarts only the GIF because resumeOnStart was not set.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The banner is hidden if any of the monthly, biyearly or yearly subscription flags is
        // true; an ad is requested only when all three are false.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {

            setUpBottomBanner();

        }

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // The default preferences hold the pito and voz switches, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 10 gives a 10000 ms countdown.
        String durationString = "10";
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so that the falling progress value empties the bar from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Set up here so it is ready for the pause, continue and exercise-name announcements.
        tts = new TTSManager();
        tts.init(Pause_20.this);

        // Set the total time for the countdown in milliseconds
        final long totalTime = (long) duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown and the GIF before the giant set info dialog opens;
                // resuming still needs the continue view.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfoRutCls = new DialogInfoGiantSet(Pause_20.this);
            }
        });

        // Start the countdown
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick either refreshes the display or, once a pause or cancel flag is set,
                // cancels this timer, so the last unpaused millisUntilFinished stays in
                // timeRemaining. For example, with 7450 ms left it shows 7, and with duration 10
                // the progress is 7450 / 100 = 74.
                if (!isPaused && !isCanceled) {
                    // Calculate the remaining seconds
                    long remainingSeconds = millisUntilFinished / 1000;

                    // Update the text view with the remaining seconds
                    textView.setText(String.valueOf(remainingSeconds));

                    // Calculate the progress based on the remaining time
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Update the progress bar
                    progressBar.setProgress(progress);

                    // Update the timeRemaining variable
                    timeRemaining = millisUntilFinished;
                } else {
                    // If the timer has been paused or cancelled, cancel this CountDownTimer instance
                    cancel();
                }
            }


            @Override
            public void onFinish() {

                // Both settings default to on when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTTSName = ejercicioName;
                    tts.initQueue(ejercicioTTSName);
                }

                // Reset the progress when the timer finishes
                progressBar.setProgress(0);

                // No transition animation is used, and finishAffinity closes this activity
                // together with the activities below it in the task that share its affinity.
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same as back: pause, then offer to quit the routine.
                Pause_20.DialogCerrarRutina dialog = new Pause_20.DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses before opening the share chooser; the countdown stays paused on return.
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store listing as plain text through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Announces the resume before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts_continue = getResources().getString(R.string.sn_weiter);
                    tts.initQueue(tts_continue);
                }

                gifImageView.startAnimation();
                // Clears both flags so that the new timer's ticks are not stopped at once.
                isPaused = false;
                isCanceled = false;

                // Resume starts a new timer for the remaining time instead of restarting the old
                // one, which is cancelled first.
                long timerLeft = timeRemaining;

                // Start the countdown
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only the saved remainder. For example, after a pause at 6300
                // ms it counts down 6300 ms, while the progress divisor still uses the full
                // duration, so the bar continues from 63 instead of refilling.
                countDownTimer = new CountDownTimer(timerLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same check as the first timer: a pause or cancel flag makes it cancel
                        // itself.
                        if (!isPaused && !isCanceled) {
                            // Calculate the remaining seconds
                            long remainingSeconds = (millisUntilFinished / 1000);

                            // Update the text view with the remaining seconds
                            textView.setText(String.valueOf(remainingSeconds));

                            // Calculate the progress based on the remaining time
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Update the progress bar
                            progressBar.setProgress(progress);

                            // Update the timeRemaining variable
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If the timer has been paused or cancelled, cancel this CountDownTimer instance
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioTTSName = ejercicioName;
                            tts.initQueue(ejercicioTTSName);
                        }

                        // Reset the progress when the timer finishes
                        progressBar.setProgress(0);

                        // Same hand-off as the first timer: no animation, and finishAffinity
                        // closes the activities below this one.
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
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
            public void onClick(View view) {

                // Pause only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the last tick before that.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts_pause = getResources().getString(R.string.sn_pause);
                    tts.initQueue(tts_pause);
                }
            }
        });

        ImageView buttonInfoLeft = findViewById(R.id.left);
        buttonInfoLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the countdown and keeps onStop from scheduling a resume
                // as this activity closes.
                isPaused = true;
                isCanceled = true; // Set this flag to true to break out of the countdown loop

                if (sharedPref.getBoolean("voz", true)) {
                    tts.initQueue(ejercicio0Name);
                }

                // Returns to the previous exercise screen; plain finish closes only this activity,
                // unlike the timer's finishAffinity.
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonInfoRight = findViewById(R.id.right);
        buttonInfoRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and goes straight to the next exercise, announcing
                // its name.
                isPaused = true;
                isCanceled = true; // Set this flag to true to break out of the countdown loop

                if (sharedPref.getBoolean("voz", true)) {
                    tts.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Shows whole seconds left; it is set in onCreate and updated on every unpaused tick.
     */
    private TextView textView;

    private AdView mBottomBanner;

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays
        // paused after returning.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so a resume after onStop also speaks the
            // continue prompt when voz is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted; the last tick has already
        // saved its remainder in timeRemaining.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }


    private void setUpBottomBanner() {
        // Builds a request that also registers DEVICE_ID as a test device, then loads it; both
        // listener callbacks do nothing.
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

    @Override
    public void onResume() {
        // The banner is resumed, paused and destroyed along with the activity, and each call is
        // skipped when the banner reference is null.
        super.onResume();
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
