/*
 * Runs one timed exercise screen of a workout routine. It loads the exercise's title, description,
 * animated GIF and video id, counts down 35 seconds with a text readout and a progress bar, and
 * then moves on to P11. Every click listener, both timer instances and the lifecycle callbacks
 * share the fields isPaused, isCanceled and timeRemaining. A running timer checks the two flags on
 * each tick and cancels itself when either is set, and the continue button later rebuilds a timer
 * from timeRemaining. The "voz" and "pito" default preferences gate spoken cues and a whistle, and
 * a bottom ad banner loads only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {


    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    /**
     * Opens PREF_FILE with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing subscription flag counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String itemNameKey) {
        return getPreferenceObject().getBoolean(itemNameKey, false);
    }

    /**
     * commit() writes synchronously and blocks until the file is saved, unlike apply().
     */
    public void saveSubscribeItemValueToPref(final String itemNameKey, final boolean pValue) {
        getPreferenceEditObject().putBoolean(itemNameKey, pValue).commit();
    }

    /**
     * Exercise data filled in onCreate; ejercicioNext is the spoken name of the following
     * exercise, announced when leaving toward P11.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise; a running timer only notices it on its next
     * tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts from this
     * value. It starts at 0 and only ticks update it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the timer was running, so onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Initialize and set OnClickListener for ImageView
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause before the dialog is built, so the countdown
                // halts on its next tick while the dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno1 dialogInfo = new DialogInfoClases4Nivel1Entreno1(M10.this);
            }
        });

        // Get the exercise details from resources
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        // Set background image
        ImageView ejercicio_img = findViewById(R.id.image);
        ejercicio_img.setImageResource(R.drawable.clases_04);

        // Set the exercise title
        TextView ejercicio_title = findViewById(R.id.titulo);
        ejercicio_title.setText(ejercicioName);

        // Load and start the GIF animation
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if it cannot be opened the exception is swallowed
            // and the view is left without an animation.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Set tool image
        ImageView check_list_img = findViewById(R.id.ejer10);
        check_list_img.setImageResource(R.drawable.ic_tool_8);

        // Initialize and set click listener for info button
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Count down timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so duration is always 35 here.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check subscription status
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // When the monthly flag is true the banner is hidden and no ad is requested; the
            // biyearly and yearly flags are read only in that case and also only hide it. When it
            // is false, setUpBottomBanner runs whatever the other two flags hold.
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

        // Start timer on continue button click
        ImageView continuar = findViewById(R.id.continuar);
        // After any pause (dialog, info, share, pause button), this is the only control that
        // restarts the countdown.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is built from the last saved remaining time. The old one is cancelled
                // first, so only the new one runs.
                long streamTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(streamTime, 100) {
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: l = 12345 shows 12.
                            textView.setText(String.valueOf(l / 1000));
                            // duration * 10 is 350, so l = 35000 gives 100, l = 17500 gives 50,
                            // and the value falls toward 0 as time runs out.
                            int currentProgress = (int) (l / (duration * 10));
                            progressBar.setProgress(currentProgress);
                            timeRemaining = l;
                        } else {
                            // The flagged timer stops itself here, so timeRemaining keeps the
                            // value from the last unpaused tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so cues are spoken unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pause timer on pause button click
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after the spoken cue; the timer stops at its next tick.
                isPaused = true;
            }
        });

        // Navigate to previous class on left button click
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick
                // instead of updating views of this finishing activity or reaching
                // onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(text + nombre);
                }
                // Opens P10 with no transition animation and finishes this screen so it is not
                // left on the back stack.
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                M10.this.finish();
            }
        });

        // Navigate to next class on right button click
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(text + nombre);
                }
                // Same as the left button but goes to P11, the screen onCountdownFinish also
                // opens, and announces the next exercise's name.
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                M10.this.finish();
            }
        });

        // Show dialog on Close button click
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Construction shows the dialog; the timer then stays paused until the continue
                // button is pressed, since dismissing the dialog does not resume it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share app link
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text send intent through the system chooser; the timer stays paused when
                // the user returns.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Initialize progress bar and text view
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains from the opposite side as
        // progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize text-to-speech manager
        ttsManager = new TTSManager();
        // Created after all listeners are registered but before any can fire, since clicks only
        // arrive after onCreate returns.
        ttsManager.init(this);

        // 1000 * 35 = 35000 ms, ticking every 100 ms. This first timer starts only after
        // progressBar, textView and ttsManager are set, because onTick and onCountdownFinish use
        // them.
        long streamTime = 1000 * duration;
        countDownTimer = new CountDownTimer(streamTime, 100) {
            public void onTick(long l) {
                // Same tick logic as the timer the continue button builds.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int currentProgress = (int) (l / (duration * 10));
                    progressBar.setProgress(currentProgress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    // Started
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate already started the
        // animation, and after returning from another screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button so resuming takes the same path: a new timer from
            // timeRemaining plus the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    // Stopped
    protected void onStop() {
        super.onStop();
        // Only a running timer is recorded for resumption; one the user had paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Override BackPressed
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the close dialog and pauses like the close
        // button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog to close the routine
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog in the constructor, so callers only need to create an
         * instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Initialize dialog views
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Set OnClickListener for Cerrar button
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Set OnClickListener for Salir button
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer canceled, clears this task's activities with finishAffinity,
                    // then opens C4N1E1.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E1.class));
                }
            });

            // Set OnClickListener for Continuar button
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; isPaused stays true, so the countdown resumes only through
                    // the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Completed
    private void onCountdownFinish() {
        // Update progress bar and play whistle
        progressBar.setProgress(0);
        // "pito" defaults to true, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Play text-to-speech
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(text + nombre);
        }

        // Navigate to the next activity
        Intent intent = new Intent(M10.this, P11.class);
        // Same destination as the right button; finish() removes this screen so back does not
        // return to a completed exercise.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * set up the bottom banner
     */

    private void setUpBottomBanner() {

        // Builds the request with DEVICE_ID registered as a test device, then loads the ad into
        // the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();
        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both callbacks are empty, so ad events change
        // nothing on this screen.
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
     * Device id for testing Ads
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Pauses the banner while the screen is not in the foreground; the null check guards the
        // case where findViewById found no banner view.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        // Counterpart of onPause, letting the banner continue once the screen is back in front.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
