/*
 * Runs a ten-second get-ready countdown for one superset exercise, showing its title and an
 * animated GIF read from assets, then opens MainActivity12 and finishes this screen together with
 * the activities below it of the same affinity. A timer started in onCreate updates the seconds
 * label and progress bar and stores the remaining time. The pause, close, info, share and back
 * actions set isPaused instead of touching that timer, so it cancels itself on its next tick. The
 * resume button builds a fresh timer from timeRemaining, and onStart clicks it when onStop
 * interrupted a running countdown. Subscription flags in the MyPrfDB preferences decide whether
 * the banner and interstitial ads are used, and the default preferences decide whether the whistle
 * and voice cues play.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Name of the preferences file holding the subscription flags; both helper methods open it in
     * mode 0, which is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to each AdRequest builder as a test device, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //Check subscribe status from preferences
    public boolean getSubscribeItemValueFromPref(String item) {
        // A key that was never saved reads as false, so a missing flag counts as not subscribed.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item,false);
    }
    //Save subscribe status to preferences
    public void saveSubscribeItemValueToPref(String item,boolean value) {
        // commit() writes synchronously before returning, so a read right after sees the new
        // value.
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(item,value);
        edit.commit();
    }

    /**
     * Builds and shows the confirmation dialog from its constructor, so callers only create it and
     * drop the reference; its buttons act on the activity's isCanceled and mInterstitialAd.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own background show around
            // the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bExit = dialog.findViewById(R.id.buttonCerrar);
            Button bYes = dialog.findViewById(R.id.buttonSalir);
            Button bNo = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing through this icon or the No button leaves the countdown stopped, because
            // the caller already set isPaused; only the resume button restarts it.
            bExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CERRAR DIALOG ¡
                    dialog.dismiss();
                }
            });
            bYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CERRAR RUTINA
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
                    // The interstitial is shown only when the monthly subscription flag is false,
                    // after the class list activity has been started.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes the running timer cancel itself on its next tick, and keeps onStop
                    // from scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() closes only this screen, leaving Clase5ActivityNivel_2 on top.
                    finish();
                }
            });
            bNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CERRAR DIALOG ¡
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and navigation controls. The timer reads it on
     * each tick and cancels itself, so a pause takes effect at the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned (close confirmed, left or right). Like isPaused it stops
     * the timer, and onStop then leaves resumeOnStart false; only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by onTick; resume starts the new timer from it, so a pause loses
     * at most the time since the last tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes that
     * countdown once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @SuppressLint({"WrongViewCast", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait for the life of this activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is only spoken by the left button, which goes back to MainActivity11;
        // ejercicioName is the title and is spoken when moving on to MainActivity12.
        ejercicio0Name = getResources().getString(R.string.man_m8_9);
        ejercicioName = getResources().getString(R.string.man_m8_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_15);
        // Asset file name, read below for the animation and also passed to DetailActCls.
        ejercicioGif = "man_m8_15.gif";
        ejercicioVideo = "ClC3hbqmor0";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; an IOException is swallowed
            // and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills its pixels with colorRojo.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejer6 = findViewById(R.id.image);
        ejer6.setImageResource(R.drawable.clases_b_05);

        // Final copies so the info listener's anonymous class can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused before opening the detail screen means
                // onStop will not schedule a resume, so the user resumes by hand on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video",video1);
                startActivity(intent);
            }
        });

        mBottomBanner=findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true and loaded otherwise; the biyearly
        // and yearly flags are read only inside that branch.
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

        TextView t = findViewById(R.id.textPausa);
        t.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches, separate from MyPrfDB; every
        // read below defaults them to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds: totalTimeMillis below is 10 * 1000 = 10000, and the
        // progress divisor is 10 * 10 = 100.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills and drains from the side opposite its default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised with this activity before any initQueue call in the listeners or timer
        // callbacks.
        ttsManager.init(this);
        final long totalTimeMillis = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown in the same way; it resumes only through
                // the resume button.
                new DialogInfoSuperSet(Pause_12.this);
            }
        });

        // Created with a 100 ms tick interval so the label and bar follow closely; it starts as
        // soon as onCreate reaches this line.
        countDownTimer = new CountDownTimer(totalTimeMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick leaves timeRemaining at the previous tick's
                    // value, which resume then uses.
                    cancel();
                } else {
                    // Integer division truncates: 9999 ms shows 9 and 999 ms shows 0, so the label
                    // reads 0 during the last second.
                    long secUntilFinished = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secUntilFinished));

                    //Convert the millis to Int and put it to the ProgressBar
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    // progress = millis / (duration * 10): 10000 ms gives 100, 5000 ms gives 50
                    // and 850 ms gives 8.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The whistle plays unless "pito" has been switched off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // The next exercise's name is passed to the speech queue unless "voz" is switched
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Together with the zero transition above, this swaps screens without animation,
                // and back from MainActivity12 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears before isPaused is set, but both happen in the same click, so
                // the timer still stops at its next tick.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser; the countdown stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the sn_weiter string when "voz" is on, then restarts the animation and
                // clears both flags.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Taken before the old timer is cancelled, so the new one starts from the last
                // ticked value.
                long remainingTimeMillis = timeRemaining;

                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from driving the same views when
                    // resume is pressed twice.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; it reads the shared flags, so
                // later pauses stop it the same way.
                countDownTimer = new CountDownTimer(remainingTimeMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long secUntilFinished = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secUntilFinished));

                            //Convert the millis to Int and put it to the ProgressBar
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first countdown, the whistle plays when a resumed countdown ends if
                    // "pito" is on.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_12.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        // As at the first countdown's end, MainActivity12 opens without animation
                        // and finishAffinity clears this screen and those below it.
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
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
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; the timer notices on its next tick and stays cancelled until
                // resume.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the timer stops and the onStop caused by leaving does not
                // schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }

                // finish() drops only this screen, unlike the countdown's end, which uses
                // finishAffinity.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the countdown and goes straight to MainActivity12, speaking
                // its exercise name first when "voz" is on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a later show() from the close dialog uses a
        // fresh load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load at creation, so an ad can be ready by the time the user confirms closing.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, while the countdown itself resumes only when
        // resumeOnStart is set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the resume button's logic, including its spoken cue when "voz"
            // is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resume; one already paused or cancelled stays
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back only opens the close dialog and pauses the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Same request setup as the interstitial, with the test device registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so banner events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner; the null check covers a layout without it.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
        {
            // Pauses the banner together with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            // Destroys the banner together with the activity.
            mBottomBanner.destroy();
        }
    }
}
