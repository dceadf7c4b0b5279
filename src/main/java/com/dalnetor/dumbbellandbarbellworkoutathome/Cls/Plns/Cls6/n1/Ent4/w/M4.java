/*
 * Runs one timed exercise screen: it shows a title, an animated GIF read from assets and a
 * countdown with a progress bar, and it links to the neighbouring screens P4 and P5. One
 * CountDownTimer drives the display, and actions that pause only set isPaused, so the next tick
 * cancels the timer while timeRemaining keeps the last value. The play button builds a fresh timer
 * from timeRemaining, and onStop and onStart reuse that path. At zero, onCountdownFinish can
 * whistle and speak the next exercise, then replaces this screen with P5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.DialogInfoClases6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Flags isPaused, isCanceled and resumeOnStart are shared between click listeners, timer callbacks
 * and lifecycle methods, all run on the main thread.
 */
public class M4 extends AppCompatActivity {


    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds the subscription flags; sound settings are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;

    private GifImageView gifImageView;

    private TextView textView;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * When true, the next onTick cancels the running timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen so that a tick still pending never updates the views; the play
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; it is the length of the timer that the play button
     * rebuilds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes the countdown once
     * and never starts one the user had paused.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context keeps the lookup independent of this
     * activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a subscription never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String settingName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(settingName, false);
    }
    /**
     * Uses commit, which writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String settingName, boolean status) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(settingName, status).commit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is not cancelled here directly; isPaused makes the next tick
                // cancel it, and play resumes from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(M4.this);
            }
        });



        // The exercise shown here and the one announced as next are fixed for this screen;
        // ejercicioNext names the exercise on P5.
        ejercicioName = M4.this.getResources().getString(R.string.z39);
        ejercicioDesc = M4.this.getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = M4.this.getResources().getString(R.string.z43);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
        // empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Final copies so that the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        // Opens the detail screen with the same title, description, GIF name and video id used
        // here, and pauses the countdown first.
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);

            }
        });



        // Voice ("voz") and whistle ("pito") settings come from the default preferences and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M4.this);

        // Exercise length in seconds; durationInMillis and the progress divisor below are both
        // derived from it.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden and no ad is requested; otherwise
        // setUpBottomBanner loads one, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }


        // Resume path, also triggered from onStart through performClick, so any change here
        // affects returning to the screen as well.
        ImageView btnPlay = (ImageView) findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the cancellation flag
// Resume the countdown
                long remainingDuration = timeRemaining;

                // Resuming cancels any timer still running and builds a new one from the last
                // stored tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer's total is the remaining time, but progress still divides by the
                // full duration, so the bar continues from where it stopped rather than refilling.
                countDownTimer = new CountDownTimer(remainingDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Check if the activity is paused or canceled
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 equals the full length in ms divided by 100, so
                            // progress runs from 100 down to 0; with duration 20, 10000 ms left
                            // gives 10000 / 200 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the progress
                            progressBar.setProgress(progress); // Update the progress bar
                            timeRemaining = millisUntilFinished; // Store the remaining time
                        } else {
                            cancel(); // Stop the timer
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start(); // Start the timer

                // Speech is queued after the timer starts, so the countdown does not wait for the
                // announcement.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M4.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Only stops the animation and sets the flag; the timer object is cancelled on its next
        // tick, at most 100 ms later.
        ImageView btnpause = (ImageView) findViewById(R.id.pausa);
        btnpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M4.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });


        ImageView btnleft = (ImageView) findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so that the old timer cannot fire
                // onCountdownFinish and open P5 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M4.this.getResources().getString(R.string.pausa);
                    text += ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Transition (0, 0) turns off the animation, and finish removes this screen so
                // going back does not return to it.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                M4.this.overridePendingTransition(0, 0);
                M4.this.finish();
            }
        });

        // Same as the left button, but moves to P5 and announces ejercicioNext.
        ImageView btnright = (ImageView) findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M4.this.getResources().getString(R.string.pausa);
                    text += ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                M4.this.overridePendingTransition(0, 0);
                M4.this.finish();
            }
        });

        // The confirmation dialog is shown first; the countdown pauses in either case and resumes
        // only through the play button.
        ImageView btnclose = (ImageView) findViewById(R.id.buttonClose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses the exercise before the system chooser covers the screen.
        ImageView btnshare = (ImageView) findViewById(R.id.buttonShare);
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar appears to empty from the other side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS engine is started here, after the click listeners are set but before any user
        // click can call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // For duration 20 this is 20000 ms; the text starts at 19 because 19999 / 1000 truncates.
        long durationInMillis = duration * 1000;
        // Initial timer, started as soon as the screen is created; its tick body matches the
        // resume timer built by the play button.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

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
     * Confirmation dialog for leaving the workout; creating an instance shows it at once, and no
     * reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap just dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView ButtonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ButtonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            ButtonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stops the countdown from acting, closes every activity in this task, then
                    // starts the workout overview screen as a new entry.
                    isCanceled = true;
                    M4.this.finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class);
                    startActivity(intent);


                }
            });
            ButtonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }

    }


    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Called from either timer's onFinish; it is reached only if no tick saw isPaused or
     * isCanceled before zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle uses the application context so playback does not hold this activity,
            // which finishes just below.
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = M4.this.getResources().getString(R.string.pausa);
            // The spoken text is the "pausa" string followed directly by the next exercise name,
            // with no separator added.
            text += ejercicioNext;
            ttsManager.initQueue(text);

        }

        // Automatic advance always goes forward to P5, the same target as the right button.
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        M4.this.overridePendingTransition(0, 0);
        M4.this.finish();
    }

    private void setUpBottomBanner() {
        // Adds DEVICE_ID as a test device to the request; the listener callbacks below take no
        // action.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
