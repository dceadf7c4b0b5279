/*
 * Runs a 60-second rest countdown before one exercise in a workout sequence and then opens the
 * next exercise screen. onCreate fills the screen with the upcoming exercise's title, looping GIF
 * and description, then starts a CountDownTimer that updates a seconds label and a progress bar.
 * The flags isPaused and isCanceled are shared by every button handler and both timer instances:
 * setting either makes the running timer cancel itself on its next tick, and the continue button
 * starts a new timer from timeRemaining. onStop and onStart use resumeOnStart to stop a running
 * countdown while the activity is hidden and resume it when it returns. A bottom ad banner is
 * shown unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (spoken cue) switches;
     * both default to true when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; the progress formula divides by duration * 10, so it must not
     * be zero.
     */
    private int duration;
    /**
     * ejercicioName and ejercicio0Name are set from the same string resource in onCreate, so both
     * the left and right buttons speak the same title.
     */
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicio0Name;
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    /**
     * Set by every button that interrupts the rest; the active timer sees it on its next 100 ms
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves toward another exercise or exits the routine, so onStop does not
     * mark the countdown for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button builds a new timer from this value,
     * so a resume can lose up to one 100 ms tick.
     */
    private long timeRemaining =0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a countdown that was running, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    //SUBSCRIBE
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in the separate private file PREF_FILE, not in the default
        // preferences held in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String keyFlag){
        // An unset subscription key reads as false, so a new install is treated as unsubscribed.
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag,boolean value){
        // commit writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, so rotation cannot recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m1_2);
        ejercicioName = getResources().getString(R.string.barra_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_2);
        ejercicioGif = "barra_m1_2.gif";
        ejercicioVideo = "Pq9ggVDsro4";

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // A missing or unreadable GIF asset is ignored and the rest of the screen still loads; the
        // view is just left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView imageView = (ImageView) findViewById(R.id.ejer21);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView pic1 = findViewById(R.id.image);
        pic1.setImageResource(R.drawable.clases_b_14);

        //EJERCICIO
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttService2 = findViewById(R.id.info);
        // Opening the detail screen pauses the GIF and the countdown; the user resumes with the
        // continue button.
        buttService2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_21.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_21.this.startActivity(myIntent);
            }
        });

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is hidden; the nested biyearly and
        // yearly checks run only when monthly is already true and set the same GONE state again.
        // Without the monthly flag the banner is loaded.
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

        final TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal always yields 60, so the countdown lasts 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisTotal = duration * 1000;

        ImageView buttInfo = findViewById(R.id.buttonInfoClases);
        buttInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's constructor shows it; the reference is not kept, and the countdown
                // stays paused after the dialog closes.
                DialogInfoClase14 dialog = new DialogInfoClase14(Pause_21.this);
            }

        });

        // Ticks every 100 ms. Cancelling from inside onTick means pausing takes effect at the next
        // tick and onFinish is not called.
        countDownTimer = new CountDownTimer(millisTotal, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                } else{
                    // Integer division floors the value: 59999 ms shows 59, and the last second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to a 0–100 scale: with duration 60 the divisor is
                    // 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // When the countdown ends, the whistle and the spoken exercise name each play only
                // if their preference is on.
                final boolean beep = sharedPref.getBoolean("pito", true);
                if (beep) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                Pause_21.this.startActivity(intent);
                Pause_21.this.overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // next exercise screen becomes the root and back does not return to this rest.
                Pause_21.this.finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button shows the exit-confirmation dialog and pauses the countdown;
                // choosing continue in the dialog only dismisses it, so the user must still press
                // the continue button to restart the timer.
                final DialogCerrarRutina dialog = new DialogCerrarRutina( Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttShare = findViewById(R.id.buttonShare);
        buttShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses first. Because isPaused is already true when onStop runs, the
                // countdown is not auto-resumed on return.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Pause_21.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView go = findViewById(R.id.continuar);
        go.setOnClickListener(new View.OnClickListener() {
            // Resumes the rest. It clears both flags and replaces any existing timer with a new
            // one for timeRemaining ms; onStart also calls this through performClick.
            public void onClick(View v) {
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;

                // Cancelling first makes sure only one timer drives the label and bar, even if the
                // button is pressed while a countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, but counts down from
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        final boolean beep = sharedPref.getBoolean("pito", true);
                        if (beep) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        Pause_21.this.startActivity(intent);
                        Pause_21.this.overridePendingTransition(0,0);
                        Pause_21.this.finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the last tick.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView ant = findViewById(R.id.left);
        ant.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from scheduling a resume,
                // since this screen is being finished.
                isPaused = true;
                isCanceled=true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to the previous exercise's screen and closes only this activity,
                // unlike onFinish, which clears the task.
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                Pause_21.this.startActivity(intent);
                Pause_21.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView pass = findViewById(R.id.right);
        pass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the next exercise at once, without the
                // whistle.
                isPaused = true;
                isCanceled=true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                Pause_21.this.startActivity(intent);
                Pause_21.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    /**
     * On the first start resumeOnStart is false, so only the GIF restarts; after onStop
     * interrupted a running countdown, clicking continue rebuilds the timer.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked for resuming; one the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back shows the exit dialog instead of closing the screen, and pauses the countdown while the
     * dialog is open.
     */
    @Override
    public void onBackPressed() {
        final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows its dialog in the constructor, so each new instance opens a dialog; callers
     * do not keep the reference.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it the same way as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit marks the rest as canceled, finishes this screen and opens the class screen;
            // isCanceled keeps onStop from scheduling a resume.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    isCanceled=true;
                    Pause_21.this.finish();
                    Intent intent = new Intent(getApplicationContext(), ClaseB_14Activity.class);
                    Pause_21.this.startActivity(intent);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //BANNER
    private AdView mBottomBanner;
    /**
     * Loads one banner request that lists DEVICE_ID as a test device; the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });
    }
    @Override public void onResume() {
        super.onResume();
        // The banner field is assigned in onCreate before these callbacks run, but the null checks
        // keep the pause, resume and destroy calls safe if that assignment has not happened.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Destroying the AdView releases the banner when the activity ends.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}
