/*
 * Runs a 70-second rest countdown before the next exercise of a giant-set workout, showing that
 * exercise's title, a looping GIF from assets and a draining progress bar. A CountDownTimer
 * ticking every 100 ms drives the display, while the pause, info, share, close and back actions
 * only set the shared isPaused and isCanceled flags, so the running timer cancels itself on its
 * next tick. Resuming builds a fresh timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to pause and resume on their own when the screen is hidden. When the countdown
 * ends, or an arrow is tapped, it may whistle and speak an exercise name, then opens the previous
 * or next workout screen. A bottom ad banner is loaded unless a monthly subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All countdown state lives in fields so that the click listeners, both timers and the lifecycle
 * callbacks read and write the same flags.
 */
public class Pause_16 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * True stops a running timer at its next tick; every pausing action sets it, and only the
     * continuar handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Whole seconds; it also sets the divisor that maps remaining milliseconds onto the progress
     * bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Milliseconds left at the last running tick, used as the length of a resumed timer; it stays
     * 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Holds the subscription flags, kept apart from the default preferences that store the sound
     * and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the preceding exercise, spoken when the left arrow goes back.
     */
    String ejercicio0Name;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /* subscribeItemValue Get from sharedPref */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        // A missing key reads as false, so no subscription is assumed until a flag has been
        // stored.
        return getPreferenceObject().getBoolean(KEY, false);
    }

    /* set subscribeItemValue */
    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        // commit writes synchronously and blocks until the value is saved.
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        Resources resources = getResources();

        ejercicio0Name = resources.getString(R.string.barra_m9_4);
        ejercicioName = resources.getString(R.string.barra_m9_2);
        ejercicioDesc = resources.getString(R.string.Desc_barra_m9_2);
        ejercicioGif = "barra_m9_2.gif";
        ejercicioVideo = "47O2YtExQQg";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {

            // The whole GIF is read into memory and handed to the view; if the asset cannot be
            // opened, the exception is swallowed and setup goes on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer16 = findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final locals captured by the listener below, holding the values set above.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, no automatic resume is
                // arranged, so after returning from the detail screen the countdown stays paused
                // until continuar is tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo",  titulo1);
                intent.putExtra("desc",  desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is false the banner is loaded whatever the
        // biyearly and yearly flags hold, and the nested checks run only after the banner is
        // already hidden.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // shared pref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration
        String duracion = "70";
        // Parses to 70 seconds, which becomes 70 000 ms for the timer below.
        duration = Integer.parseInt(duracion);

        // progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // tts
        ttsManager = new TTSManager();
        // Set up here so the speech engine is ready before a button or the end of the countdown
        // speaks.
        ttsManager.init(this);

        // total duration
        long duration2 = duration * 1000;

        ImageView btn_info = findViewById(R.id.buttonInfoClases);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself from its constructor; the countdown stays paused until
                // continuar is tapped.
                new DialogInfoGiantSet(Pause_16.this);
            }
        });

        // timer
        countDownTimer = new CountDownTimer(duration2, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing and leaving work by setting the flags. The timer then cancels itself on
                // its next tick, at most 100 ms later. timeRemaining is only updated while running,
                // so it holds the point where the pause happened.
                if (!isPaused && !isCanceled) {

                    // Integer division floors the seconds: 69 950 ms shows 69, and the label reads
                    // 0 during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 70 the divisor is 700, so 70 000 ms gives 100, 35 000 ms gives
                    // 50 and anything under 700 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Both the pito and voz settings default to true, so whistle and speech are on
                // unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one in the task, so going
                // back from MainActivity16 does not land on this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // The dialog is shown first, then the flag is set; the timer cancels itself at its
                // next tick.
                new DialogCerrarRutina(Pause_16.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //compartir con..
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick which app receives the shared text.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text0=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text0);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared, or the new timer would cancel itself on its first
                // tick.
                isCanceled = false;

                // For example, paused at 42 300 ms, the new timer runs for 42 300 ms and the bar
                // carries on from 60.
                long duracion = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced, so only one timer drives
                    // the text and bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The divisor still uses the full duration, so the bar continues where
                            // it stopped instead of refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set; the timer notices it and cancels itself within 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well keeps onStop, which runs as this screen leaves, from
                // setting resumeOnStart.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = ejercicio0Name;
                    ttsManager.initQueue(text2);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, this uses finish, so activities beneath stay in
                // the task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skips the rest of the break and announces the exercise that opens next.
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continuar handler, which builds a new timer from
            // timeRemaining and speaks the sn_weiter string when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is resumed automatically; one the user paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the tick check, since ticks may not be
            // wanted while hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and the countdown is paused meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, tapping outside or pressing back dismisses it, which like close
            // and continue leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonCont = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Set before finish so that onStop does not arrange an automatic resume.
                    isCanceled = true;

                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno6.class));
                }
            });

            buttonCont.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Only dismisses; the countdown resumes when the screen's continuar button is
                    // tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The AdView is paused, resumed and destroyed along with the activity; it is null only
            // if the layout has no banner view.
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the AdView releases its resources when the activity goes away.
            mBottomBanner.destroy();
        }
    }
}
