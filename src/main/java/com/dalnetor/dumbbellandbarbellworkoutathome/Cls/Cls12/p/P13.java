/*
 * A single timed exercise screen. It loads an animated GIF from assets, runs a 40-second countdown
 * shown as whole seconds and on a rotated progress bar, and when time runs out it whistles and
 * speaks the exercise name (if the "pito" and "voz" preferences allow) before opening M13. The
 * pause, continue, close and lifecycle handlers share isPaused, isCanceled and timeRemaining. A
 * timer that sees either flag cancels itself on its next tick, and continue builds a fresh timer
 * from the last stored remaining time. The left and right buttons jump to M12 or M13. A bottom
 * banner ad is loaded unless a monthly subscription flag is stored in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Every tick reads these flags, so setting either one stops the running timer at its next 100
     * ms tick rather than at once.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue handler restarts the
     * countdown from this value, and it stays 0 until the first tick stores something.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to restart it; a timer the
     * user had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Holds only the subscription flags; the "pito" and "voz" switches come from the default
     * shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicio0Name is spoken when the left button goes back; ejercicioName is spoken on finish
     * and on the right button.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is used in portrait only, so rotation does not recreate the activity and
        // restart the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z68); //Ejercicio anterior
        ejercicioName = getResources().getString(R.string.z69); //Ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z69); //Desc
        // Asset file name, read below for the animation and also passed to the detail screen.
        ejercicioGif = "z69.gif";
        ejercicioVideo = "KgbXYG50FC0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before playback; on IOException nothing is shown
            // and the screen carries on without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicioActualiconImageView = findViewById(R.id.ejer13);
        ejercicioActualiconImageView.setImageResource(R.drawable.ic_ejercicios);
        ejercicioActualiconImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_12);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses first; because isPaused is already true when onStop
        // runs, the timer is not marked for resumption and the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner shows; the nested biyearly and yearly
        // checks run only when it is already true and set the same GONE state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Get the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the duration value
        String durationStr = "40";
        // Duration in seconds; 40 gives millisInFuture = 40 * 1000 = 40000.
        duration = Integer.parseInt(durationStr);

        // Get the progress bar and text view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Create a new TTS Manager
        ttsManager = new TTSManager();
        // One TTS instance is created here and reused by every initQueue call in this screen.
        ttsManager.init(P13.this);

        // Set up the countdown
        long millisInFuture = duration * 1000;

        // The info dialog pauses the countdown, which then waits for the continue button.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases12NoEquip(P13.this);
            }
        });

        // Ticks come every 100 ms, so the stored remaining time is never more than about one tick
        // stale.
        countDownTimer = new CountDownTimer(millisInFuture, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                // When paused or canceled the tick neither updates the views nor stores time; it
                // cancels this timer instead, leaving timeRemaining at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // Set the text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Set the progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is the remaining share of the full duration: with 40 s, 40000 / 400
                    // = 100 at the start and 20000 / 400 = 50 halfway, falling to 0 at the end.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // El contador se pausó o canceló
                    this.cancel();
                }
            }

            public void onFinish() {

                // Both the whistle and the voice default to on when the user never set them.
                boolean playWhistle = sharedPref.getBoolean("pito", true);
                if (playWhistle) {
                    SoundPool.playWhistle(P13.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                // Forces an empty bar, since the last tick may have left a small nonzero value.
                progressBar.setProgress(0);

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so
                // pressing back from M13 does not return here.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown paused; leaving or staying is decided
                // inside the dialog.
                new P13.DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Get the share button and set an onClickListener
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text share goes through a system chooser; the countdown is paused first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Get the continuar button and set an onClickListener
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When voice is on, the resume phrase is spoken before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String tvTimerStr = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tvTimerStr);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would see them and cancel it.
                isPaused = false;
                isCanceled = false;
                // This is a new timer built from the remaining time. Any earlier timer is cancelled
                // first.
                long millisInFuture = timeRemaining;
                // Cancelling the old timer keeps two timers from ticking against the same views
                // and fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its tick and finish logic repeats the first timer's, so any change to one must
                // be made in both.
                countDownTimer = new CountDownTimer(millisInFuture, 100) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Set the text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Set the progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // El contador se pausó o canceló
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        boolean playWhistle = sharedPref.getBoolean("pito", true);
                        if (playWhistle) {
                            SoundPool.playWhistle(P13.this.getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // As in the first timer, this ends the task below so M13 starts clean.
                        finishAffinity();
                    }

                }.start();
            }
        });


        // Get the pause button and set an onClickListener
        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not call cancel directly; the timer stops itself at its next tick
                // once it sees isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tvTimerStr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tvTimerStr);
                }
            }
        });

        // Get the left button and set an onClickListener
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer stops at its next tick and onStop does not mark
                // it for resumption.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // finish removes only this screen, unlike finishAffinity when the countdown ends.
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Get the right button and set an onClickListener
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                // Skips straight to M13 without waiting for the countdown, and with no whistle.
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarted on every start because onStop always stops the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The continue handler is reused to rebuild the timer from timeRemaining; it also
            // speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still running is cancelled and flagged for onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the file as private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing flag reads as false, so an unknown subscription counts as not subscribed and
        // the banner shows.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean isSubscribed) {
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, isSubscribed).commit();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the close dialog and pauses meanwhile.
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine, built and shown entirely in its constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or outside touch leaves isPaused true, so the countdown stays
            // paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonOui = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonNon = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonOui.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so any pending tick cancels the timer;
                    // Cl12Act is then opened as a new screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl12Act.class));
                }
            });
            buttonNon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Staying only closes the dialog; the countdown still needs the continue
                    // button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty; loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Call AdView methods to keep track of ad status
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle so it can resume its work when the screen is
        // visible.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused together with the activity so the ad does no work while the screen is in the
        // background.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed with the activity to release the ad view's resources.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
