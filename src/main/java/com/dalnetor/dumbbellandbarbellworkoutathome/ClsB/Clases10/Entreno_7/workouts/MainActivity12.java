/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from assets and a
 * 35-second countdown, with a progress bar and a seconds readout updated every 100 ms. The pause,
 * info, share and close actions set isPaused, and each timer's onTick cancels itself once isPaused
 * or isCanceled is true. Continuing builds a new timer from the saved timeRemaining. onStop pauses
 * a running countdown and onStart resumes it by clicking the continue button. When the countdown
 * ends, or an arrow is pressed, it may whistle and speak, opens a pause screen and finishes
 * itself, and a bottom banner is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Reads the private preferences file PREF_FILE (mode 0) that holds the subscription flags;
     * this is separate from the default preferences later read into sharedPref.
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
     * Returns false when the key was never stored, so a missing flag counts as no subscription.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean purchased) {

        getPreferenceEditObject().putBoolean(key, purchased).commit();
    }

    public static final String PREF_FILE= "MyPrfDB";

    private GifImageView gifImageView;
    /**
     * Set once in onCreate; ejercicioName is spoken by the left arrow, and ejercicioNext by the
     * right arrow and at countdown end.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so progress runs
     * from 100 at the start down to 0.
     */
    private int duration;
    /**
     * Set by every action that stops the countdown; the running timer sees it on its next tick and
     * cancels itself, at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it stops the timer, and it also keeps onStop from
     * arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = this.getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";
        ejercicioNext = this.getResources().getString(R.string.man_m3_21);

        ImageView clasePic = (ImageView) findViewById(R.id.image);
        clasePic.setImageResource(R.drawable.clases_b_09);

        TextView claseTit = (TextView) findViewById(R.id.titulo);
        claseTit.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream gifInputStream;

        try {

            // If the asset is missing or unreadable, the IOException is swallowed and the view
            // stays without animation.
            gifInputStream = this.getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(gifInputStream);

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the countdown on its next tick. On return from the detail screen it does
                // not resume, because onStop saw isPaused set and left resumeOnStart false, so the
                // user must press continue.
                isPaused = true;
                Intent detailActIntent = new Intent(MainActivity12.this, DetailActCls.class);
                detailActIntent.putExtra("titulo", titu);
                detailActIntent.putExtra("desc", des);
                detailActIntent.putExtra("gif", g);
                detailActIntent.putExtra("video", v);
                startActivity(detailActIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String d = "35";
        duration = Integer.parseInt(d);

        ImageView infoClasesButton = (ImageView) findViewById(R.id.buttonInfoClases);

        infoClasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only constructed; the reference is not kept.
                DialogInfoClase9Entreno3 infoClase9Entreno3Dialog = new DialogInfoClase9Entreno3(MainActivity12.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            mBottomBanner.setVisibility(View.GONE);

        } else {
            setUpBottomBanner();
        }

        ImageView continueButton = (ImageView) findViewById(R.id.continuar);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick rather than the full duration; an older
                // timer is cancelled first so two timers do not update the views together.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 17500 ms left gives progress
                            // 50 and the readout shows 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on when the voz preference was never set.
                if (sharedPref.getBoolean("voz", true)) {

                    String textoweiter = MainActivity12.this.getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(textoweiter);
                }
            }
        });

        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String textopausa = MainActivity12.this.getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(textopausa);
                }

                isPaused = true;
            }
        });

        ImageView leftButton = (ImageView) findViewById(R.id.left);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the current timer and keeps onStop from arming a resume
                // before finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textopausa = MainActivity12.this.getResources().getString(R.string.pausa);

                    String textopausa2 = textopausa + ejercicioName;

                    ttsManager.initQueue(textopausa2);
                }

                // The left arrow opens Pause_12 and announces the current exercise; the right
                // arrow and the natural end open Pause_13 and announce the next one.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Zero animations make the switch between screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightButton = (ImageView) findViewById(R.id.right);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textopausa = MainActivity12.this.getResources().getString(R.string.pausa);

                    String textopausa2 = textopausa + ejercicioNext;

                    ttsManager.initQueue(textopausa2);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so nothing more is done with the
                // instance.
                new MainActivity12.DialogCerrarRutina(MainActivity12.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);

        shareButton.setOnClickListener(new View.OnClickListener() {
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
        // Rotated 180 degrees so the bar is drawn mirrored and empties from the other end as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, since onCountdownFinish may speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms, counted down in 100 ms ticks.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        gifImageView.startAnimation();
        // Cleared before the click so that a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which clears isPaused and restarts the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user already paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The explicit cancel stops the timer at once, without waiting for its next tick to
            // see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it asks through the close dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog from its constructor. Exit goes to
     * Clase10ActivityEntreno7 and finishes this screen. The close icon and the continue button
     * only dismiss the dialog, so the countdown stays paused until continue is pressed on the
     * screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses it without leaving the screen.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before leaving, so no tick updates the views
                    // and onStop does not arm a resume.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));
                    dialog.dismiss();
                    finish();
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

    /**
     * Runs when a timer reaches zero. It resets the bar, plays the whistle if pito is on (default
     * true) and speaks the next exercise if voz is on. It then replaces this screen with Pause_13,
     * the same target as the right arrow.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String textopausa = MainActivity12.this.getResources().getString(R.string.pausa);

            String textopausa2 = textopausa + ejercicioNext;

            ttsManager.initQueue(textopausa2);
        }

        startActivity(new Intent(this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Registers DEVICE_ID as a test device for this request.
        com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing on this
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

    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused, resumed and destroyed in step with the activity, even when it was
        // hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
