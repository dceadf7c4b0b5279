/*
 * Runs a 70-second rest countdown before one giant-set exercise, showing that exercise's title, a
 * looping GIF loaded from assets and a progress bar, then opens the exercise screen when time runs
 * out. Pausing works through flags: the click handlers and onStop set isPaused or isCanceled, and
 * the running timer cancels itself on its next tick. The last ticked millisecond count, kept in
 * timeRemaining, seeds a fresh timer when continue is tapped. onStop and onStart share
 * resumeOnStart, so a countdown cut off by leaving the screen starts again on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode; subscription flags live in this named file, apart from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();}
    /**
     * Missing keys read as false, so a device that never saved a subscription is treated as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {return getPreferenceObject().getBoolean(itemName, false);}
    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean subscribeItemValue) {getPreferenceEditObject().putBoolean(subscribeItemName, subscribeItemValue).commit();}

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Total countdown length in seconds; the progress formula divides by duration*10, so this must
     * stay nonzero.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicioName;
    /**
     * Name of the previous exercise, spoken only when the left arrow is used.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; onTick reads it and cancels the timer
     * instead of updating the view.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen; it also stops onStop from scheduling an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; continue restarts from this value, so it must
     * be updated on every live tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, telling onStart to replay the continue
     * button.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m7_5);
        ejercicioName = getResources().getString(R.string.man_m7_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_16);
        ejercicioGif = "man_m7_16.gif";
        ejercicioVideo = "6CIwDijVLuQ";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView  = findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable GIF is silently skipped, leaving the image view empty while
            // the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView ejercicios = findViewById(R.id.ejer22);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen  = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_04);

        // Final copies let the anonymous click listener below capture the current exercise data.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown; it stays paused until continue
                // is tapped, since onStop sees isPaused already set and does not arrange a resume.
                Intent intentDetails = new Intent(Pause_22.this, DetailActCls.class);
                intentDetails.putExtra("titulo", titulo1);
                intentDetails.putExtra("desc", desc1);
                intentDetails.putExtra("gif", gif1);
                intentDetails.putExtra("video", video1);
                startActivity(intentDetails);
            }});

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only hide it again, and any other case loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { setUpBottomBanner(); }

        TextView textPausa =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 70 seconds gives millisInFuture = 70000 and a progress divisor of 700.
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180f);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = (long) duration * 1000;

        ImageView info_tiempo = findViewById(R.id.buttonInfoClases);
        info_tiempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_22.this);
            }});

        // Ticks every 100 ms; the timer cannot be suspended in place, so pausing cancels it and
        // continue builds a new one.
        countDownTimer = new CountDownTimer(millisInFuture,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 69999 ms shows as 69 and the display reads 0
                    // for the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the total duration
                    int decrement = (int) (millisUntilFinished / (duration*10));
                    // Example: 35000 ms left gives 35000 / 700 = 50, half the bar; 70000 ms gives
                    // 100.
                    progressBar.setProgress(decrement);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A single tick after a pause or a screen change is enough to stop the timer,
                    // so the flag only has to be set, not acted on elsewhere.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cue flags default to true, so whistle and voice play until the user turns
                // them off.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String dataToPlay = ejercicioName;
                    // Announces the exercise that is about to start, matching the screen opened
                    // next.
                    ttsManager.initQueue(dataToPlay);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the exercise screen does not return to this pause.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown is paused behind it
                // and only resumes through continue.
                new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other overlays; it is not resumed
                // automatically afterwards.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before restarting, so a resume triggered from onStart
                // is also announced when voice is on.
                if(sharedPref.getBoolean("voz", true)) {
                    String dataToPlay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(dataToPlay);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled, so the new countdown continues from
                // the last processed tick rather than from 70 seconds.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first prevents two timers from ticking and both firing onFinish
                    // if continue is tapped while one is still running.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; both use duration*10 so the bar
                // keeps its scale against the full 70 seconds, not against startTime.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int decrement = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(decrement);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String dataToPlay = ejercicioName;
                            ttsManager.initQueue(dataToPlay);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }});

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer stops at its next tick within about 100
                // ms, and timeRemaining keeps that tick's value.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String dataToPlay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(dataToPlay);
                }
            }});

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and keeps onStop from
                // scheduling a resume while this activity is finishing.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String dataToPlay = ejercicio0Name;
                    ttsManager.initQueue(dataToPlay);
                }
                Intent intent = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish(), unlike the timeout path, leaves earlier activities in the task
                // in place.
                finish();
            }});

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead goes to the same exercise screen the timeout opens, without the
                // whistle.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String dataToPlay = ejercicioName;
                    ttsManager.initQueue(dataToPlay);
                }
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation restarts on every return, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue click reuses its restart logic, including the voice cue,
            // instead of duplicating it here.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is auto-resumed; one the user paused stays paused after the screen
        // comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since no ticks should arrive
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses and asks for confirmation through the close
        // dialog.
        new DialogCerrarRutina(Pause_22.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirms leaving the routine; the buttons are wired and the dialog shown inside the
     * constructor, so creating an instance is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Marks the countdown cancelled so a pending tick stops it and onStop does not
                    // schedule a resume.
                    isCanceled = true;
                    finish();
                    // Returns to the level's class list; the workout screens already finished by
                    // finishAffinity are not shown again.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));

                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }});

            dialog.show();
        }
    }

    /**
     * Called only when the user is not subscribed; it sends one banner request, and the listener's
     * callbacks take no action.
     */
    private void setUpBottomBanner(){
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks matter because these lifecycle methods run even if onCreate failed
        // before the banner was found.
        if (mBottomBanner!= null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
