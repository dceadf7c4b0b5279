/*
 * Runs a 10-second "get ready" countdown before one exercise of a workout. It shows the upcoming
 * exercise's name and animated GIF, ticks down a rotated progress bar, then plays a whistle and/or
 * speaks the exercise name and opens MainActivity20. Every interrupting control sets isPaused, and
 * the running timer cancels itself on its next tick. The continue button replaces that timer with
 * a new one built from timeRemaining. onStop and onStart use resumeOnStart to pause and resume the
 * countdown when the screen is hidden. A banner ad is loaded only when none of three subscription
 * flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Shared pause signal: the info, pause, share and close controls, the back press and onStop
     * set it, and each timer checks it on every 100 ms tick and cancels itself, so a pause takes
     * effect within one tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through back, next or the exit dialog; onStop checks it alongside
     * isPaused so it does not arm a resume for a screen being left.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by an unpaused tick; the continue button starts its new
     * timer from this value, so a resumed countdown picks up where the last recorded tick left
     * off.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop, and only when the countdown was actually running, so onStart resumes
     * just a countdown the user had not paused themselves.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds subscription flags and is separate from the
     * default preferences in sharedPref, which hold the "pito" and "voz" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An Id that was never stored reads as false, so a user with no saved subscription is treated
     * as unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String Id) {
        return getPreferenceObject().getBoolean(Id, false);
    }

    /**
     * commit() writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String Id, boolean value) {
        getPreferenceEditObject().putBoolean(Id, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is spoken only by the back button; ejercicioName is shown as the title
        // and spoken when the countdown ends or next is pressed.
        ejercicio0Name = getResources().getString(R.string.barra_m2_14);
        ejercicioName = getResources().getString(R.string.man_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_8);
        ejercicioGif = "man_m2_8.gif";
        ejercicioVideo = "UsZvVJwWlQw";

        TextView titulo0 = findViewById(R.id.titulo);
        titulo0.setText(ejercicioName);

        // Ruta gifImageView
        gifImageView = findViewById(R.id.gifImageView);

        byte[] bytes = null;

        try {

            // The GIF is read whole into a byte array because GifImageView is fed bytes rather
            // than a stream.
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        ImageView ejercicios_img = findViewById(R.id.ejer20);
        ejercicios_img.setImageResource(R.drawable.ic_ejercicios);
        ((ImageView) ejercicios_img).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView logoImg = findViewById(R.id.image);
        logoImg.setImageResource(R.drawable.clases_b_02);

        // Final copies let the anonymous info listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout button_info2 = findViewById(R.id.info);
        button_info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen stops the countdown while the user
                // reads; it only restarts through the continue button.
                isPaused = true;
                Intent i = new Intent(Pause_20.this, DetailActCls.class);

                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Waiting
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; both timers also divide by it to scale the progress bar.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it drains from the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Text To Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long secondsInMilli = 1000;
        // 10 s × 1000 gives a 10000 ms timer.
        long timerDuration = duration * secondsInMilli;

        ImageView pause_info = findViewById(R.id.buttonInfoClases);
        pause_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_20.this);
            }
        });

        countDownTimer = new CountDownTimer(timerDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The timer cancels itself here instead of holding its place; resuming always
                // creates a fresh timer from timeRemaining.
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    // Integer division truncates, e.g. 9950 ms shows "9".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    long millis = millisUntilFinished;
                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 4500 ms gives
                    // 45; the bar value runs from 100 down toward 0 over the countdown.
                    int seconds = (int) (millis / (duration * 10));
                    progressBar.setProgress(seconds);
                    timeRemaining = millisUntilFinished;

                }

            }

            @Override
            public void onFinish() {

                // Both the whistle ("pito") and voice ("voz") settings count as on when they have
                // never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text2speak = ejercicioName;
                    ttsManager.initQueue(text2speak);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so backing out of MainActivity20 does not return to this countdown.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the helper shows the dialog; the countdown stays paused whatever
                // the user picks, except exit, which leaves the screen.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first, so it does not run out while the chooser is
                // open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Announces the resume before the countdown restarts when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {

                    String text2speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text2speak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so that two timers never tick together or both
                // reach onFinish and launch the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same logic as the first timer but started from timeRemaining; the progress
                // divisor still uses the full duration, so a resume at 4500 ms puts the bar back
                // at 45 rather than 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int seconds = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(seconds);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text2speak = ejercicioName;
                            ttsManager.initQueue(text2speak);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Stops the GIF and flags the pause; the timer notices on its next tick.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text2speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2speak);
                }
            }
        });

        // Returns to the previous exercise screen, MainActivity19; finish() closes only this
        // activity, unlike the finishAffinity used when the countdown ends.
        ImageView backButton = findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text2speak = ejercicio0Name;
                    ttsManager.initQueue(text2speak);
                }

                Intent i = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and opens MainActivity20 directly, speaking the exercise
        // name but without the whistle.
        ImageView nextButton = findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text2speak = ejercicioName;
                    ttsManager.initQueue(text2speak);
                }

                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses the continue logic, including the spoken resume cue when
            // voice is on, instead of duplicating the timer setup.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; if the user had already
        // paused, it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour: a confirmation dialog appears and the countdown
        // pauses instead of the activity finishing.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine confirmation dialog; its constructor installs all three
     * button handlers and calls show().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or outside touch dismisses it like the close and
            // continue buttons do; none of these restart the countdown.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar2 = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen canceled keeps onStop from arming resumeOnStart as this
                    // activity goes away before Clase13ActivityEntreno2 opens.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno2.class));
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

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device with AdRequest.Builder.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing an ad triggers nothing here.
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
     * Resumes the banner's own activity in step with the activity lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Set in onCreate before either timer is built; its value scales every progress calculation.
     */
    private int duration; // time duration in seconds

    private ProgressBar progressBar;
    private TextView textView;

}
