/*
 * Runs a 60-second countdown before the next exercise, showing a looping GIF from assets, a
 * countdown number and a reversed progress bar. When the timer ends it can whistle and speak the
 * exercise name, depending on the "pito" and "voz" settings. It then opens MainActivity13 and
 * finishes the activity affinity. Every button that leaves or interrupts the screen sets the
 * shared isPaused flag, which makes the running timer cancel itself on its next tick. Play
 * rebuilds the timer from timeRemaining, and onStop/onStart use resumeOnStart to pause and restart
 * a countdown that was running when the screen was hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Pause/rest screen activity whose countdown state lives in isPaused, isCanceled, timeRemaining
 * and countDownTimer, shared by the timer callbacks, the button listeners and the lifecycle
 * methods.
 */
public class Pause_13 extends AppCompatActivity {
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches; subscription
     * flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds; the progress formula divides by duration * 10, so it must
     * stay non-zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Polled by onTick every 100 ms: once true, the current timer cancels itself within one tick,
     * and timeRemaining keeps the last value it recorded.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still left at the last tick; the play button starts the replacement timer from
     * this value, so it must not be reset between pause and resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was actually running, so that onStart resumes it; a
     * countdown paused by the user stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Subscription flags are read from the private PREF_FILE store, not from the default
     * preferences used for sound settings.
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
     * Missing keys read as false, so a user with no stored flag is treated as unsubscribed and
     * sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the value is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * Builds the whole screen and starts the first countdown immediately; all listeners close over
     * the fields above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m1_20);
        ejercicioName = getResources().getString(R.string.man_m8_1);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);

        // Asset file name and video id are passed to DetailActCls by the info button; the GIF is
        // loaded from assets, not from drawable resources.
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is swallowed, leaving the GIF view empty while the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icon_activity = findViewById(R.id.ejer13);
        icon_activity.setImageResource(R.drawable.ic_ejercicios);
        icon_activity.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView image_ejercicio = findViewById(R.id.image);
        image_ejercicio.setImageResource(R.drawable.clases_b_09);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout boton_info = findViewById(R.id.info);
        boton_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }});

        // The banner is only loaded for users without a monthly subscription
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch; the biyearly and yearly checks run only when
        // monthly is already true and set the same GONE state, so a user with only a yearly flag
        // still gets setUpBottomBanner().
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string to an int: "60" gives duration 60 and millisInFuture 60 * 1000 =
        // 60000.
        String seconds = "60";
        duration = Integer.parseInt(seconds);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visually drains in the opposite direction while progress
        // counts down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;

        ImageView button_info_clases = findViewById(R.id.buttonInfoClases);
        button_info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_13.this);
            }});

        // Ticks every 100 ms so a pause request is noticed quickly and timeRemaining stays within
        // about 100 ms of the real remaining time.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer is never cancelled directly by the pause button; it stops itself here,
                // so one more tick may fire after isPaused is set.
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Maps remaining time to a percentage: 60000 / (60 * 10) = 100 at the start, 30000
                // / 600 = 50 halfway, falling toward 0.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Both sound switches default to true, so a fresh install whistles and speaks.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // finishAffinity() clears this activity and those below it in the task, unlike the
                // left/right buttons, which only finish this one.
                final Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView button_cerrar = findViewById(R.id.buttonClose);
        button_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView button_share = findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String App = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, App);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // Resumes by replacing the timer rather than restarting it, because the helper timer is
        // started with a fixed duration; onStart also triggers this listener through
        // performClick(), so a lifecycle resume also speaks the continue phrase.
        ImageView button_play = findViewById(R.id.continuar);
        button_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long continueRemainingTime = timeRemaining;
                // Cancels any previous instance so two timers never tick and write timeRemaining
                // at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer, but the total is the saved remaining time;
                // progress is still divided by the full duration, so the bar resumes where it
                // stopped, e.g. 42000 / 600 = 70.
                countDownTimer = new CountDownTimer(continueRemainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_13.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pausing only sets the flag and stops the GIF; timeRemaining keeps the last tick's value
        // for the play button.
        ImageView button_pause = findViewById(R.id.pausa);
        button_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Setting both flags before navigating makes the running timer cancel itself and keeps
        // onStop from scheduling a resume for this finished activity.
        ImageView button_left = findViewById(R.id.left);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // Skips the rest of the pause: it announces ejercicioName and opens MainActivity13 without
        // waiting for the countdown.
        ImageView button_right = findViewById(R.id.right);
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    /**
     * Restarts the GIF on every start; the countdown is resumed only if onStop interrupted a
     * running one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Pauses a running countdown when the screen is hidden, so the timer does not finish and
     * navigate while the activity is invisible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Skipped when already paused or cancelled; opening the info screen, dialog or share sheet
        // pauses first, so returning from them leaves the timer paused until play is pressed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never closes the screen directly; it pauses and asks for
     * confirmation instead.
     */
    @Override
    public void onBackPressed() {
        new Pause_13.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built and shown entirely in its constructor; callers create it and discard the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView boton_cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button boton_salir = dialog.findViewById(R.id.buttonSalir);
            Button boton_continuar = dialog.findViewById(R.id.buttonContinuar);

            boton_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Marks the countdown cancelled so the lifecycle code will not resume it, then leaves
            // for Clase12ActivityEntreno13.
            boton_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno13.class));
                }
            });
            // Only dismisses the dialog; the countdown stays paused until the play button is
            // pressed.
            boton_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only for users without the monthly flag; the request registers DEVICE_ID as a test
     * device before loading.
     */
    private void setUpBottomBanner() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();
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

    /**
     * Forwards activity lifecycle to the banner; the null checks cover a layout without the ad
     * view.
     */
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

    /**
     * Name of the preferences file holding the subscription flags, shared with any code that
     * writes them through saveSubscribeItemValueToPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
